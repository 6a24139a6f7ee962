/*
 * Asks for one SSCC and hands it to a lookup-then-update chain: the OK handler reads the field,
 * takes the SSCC out of a GS1 barcode when the parser finds one, and calls returnSscc. returnSscc
 * fetches the document's SSCC list, matches the code and passes the SSCC's id to requestReturn,
 * which sends the status change. While the dialog is open, the scanner writes into the field and
 * presses OK. The screen's scan listener is suspended when the dialog is built and restored on
 * dismiss. returnIssuedSscc enters the same chain without the dialog.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.databinding.DialogSsccReturnInputBinding;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseBoolean;

/**
 * Takes the items of an SSCC back off the document: the SSCC is scanned or typed, looked up among
 * the document's SSCCs in force (getSsccList) and closed without a breakdown (status 1309), which
 * takes its items off the document. The listener hears true once the document has changed.
 */
public class SSCCReturnDialog extends AlertDialog {

    /**
     * Each return attempt ends in exactly one call: true only when the status update answers a
     * true boolVal, false on an error answer, an unmatched code or a network failure. Cancelling
     * the dialog calls nothing.
     */
    public interface OnSsccReturned {
        void onSsccReturned(boolean refreshed);
    }

    private final DialogSsccReturnInputBinding binding;

    /**
     * documentPositionId limits the lookup to the SSCCs of one position (null: the whole document).
     * The locations are the document's; the return itself does not need them.
     */
    public SSCCReturnDialog(Activity activity, int documentHeadId, Integer documentTypeId, Integer documentPositionId,
                            Integer locationFromId, Integer locationToId, OnSsccReturned listener) {
        super(activity);
        binding = DialogSsccReturnInputBinding.inflate(LayoutInflater.from(activity));
        setTitle(R.string.action_return_sscc);
        setMessage(activity.getString(R.string.sscc_return_popup_hint));
        setView(binding.getRoot());
        // A null listener only makes the OK button exist; its click handler is replaced when the
        // dialog is shown.
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), (DialogInterface.OnClickListener) null);
        // Cancel only dismisses, which runs the dismiss listener below; the OnSsccReturned
        // listener is not called.
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (d, w) -> {});

        // Scans go to this dialog while it is open; the screen's listener comes back on dismiss.
        BarcodeScanFlow.suspendBarcodeListener();
        // Captured before this dialog's own listener is installed, so the dismiss listener can
        // write the same suspended interface back before restoring it.
        final BarcodeScanInterface suspended = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
        // The scan callback may come off the UI thread, so the field and button are touched
        // through runOnUiThread. A scan replaces anything already typed and goes through the same
        // empty check as a manual OK.
        BarcodeScanFlow.setBarcodeListener(barcode -> activity.runOnUiThread(() -> {
            binding.dialogSsccReturnInputEtSscc.setText(barcode);
            getButton(BUTTON_POSITIVE).performClick();
        }), activity);
        // OK, Cancel and back all dismiss the dialog, so each of them restores the screen's scan
        // listener.
        setOnDismissListener(d -> {
            BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(suspended);
            BarcodeScanFlow.restoreBarcodeListener();
        });

        // The OK listener is set once shown, so an empty input keeps the dialog open.
        setOnShowListener(d -> getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            String input = binding.dialogSsccReturnInputEtSscc.getText().toString().trim();
            if (input.isEmpty()) {
                binding.dialogSsccReturnInputEtSscc.setError(activity.getString(R.string.sscc_return_popup_empty_error));
                return;
            }
            // Dismissing before the asynchronous lookup gives scanning back to the screen, so a
            // further scan cannot submit this dialog a second time.
            dismiss();
            GS1 gs1 = new GS1Parser().parse(input, activity);
            // A barcode that the parser reads as GS1 with an SSCC gives that SSCC. Any other
            // input, such as a typed bare code, is used exactly as entered.
            String sscc = gs1 != null && gs1.getSscc() != null && !gs1.getSscc().isEmpty() ? gs1.getSscc() : input;
            returnSscc(activity, documentHeadId, documentTypeId, documentPositionId, sscc, listener);
        }));
    }

    /**
     * Returns an issued SSCC of the document without asking for it.
     */
    public static void returnIssuedSscc(Activity activity, int documentHeadId, String ssccCode, OnSsccReturned listener) {
        // Passing no type and no position searches the whole document, and the status update is
        // then sent without a document type.
        returnSscc(activity, documentHeadId, null, null, ssccCode, listener);
    }

    private static void returnSscc(Activity activity, int documentHeadId, Integer documentTypeId, Integer documentPositionId,
                                   String ssccCode, OnSsccReturned listener) {
        // One service instance serves both the list request and the status update that follows it.
        RestInterface rest = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity);
        rest.getSsccList(documentHeadId, documentPositionId, null, false).enqueue(new Callback<List<RequestSsccData>>() {
            @Override
            public void onResponse(Call<List<RequestSsccData>> call, Response<List<RequestSsccData>> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    listener.onSsccReturned(false);
                    return;
                }
                // Only SSCCs kept by getActiveSsccList can match. The comparison is exact and
                // case-sensitive, and the first match wins.
                for (RequestSsccData sscc : CommonFunctions.getActiveSsccList(response.body())) {
                    if (sscc.Code.equals(ssccCode)) {
                        requestReturn(activity, rest, sscc.Id, documentHeadId, documentTypeId, listener);
                        return;
                    }
                }
                // The alert is skipped while the activity is finishing, but the listener is still
                // told false.
                if (!activity.isFinishing()) {
                    CommonFunctions.getAlertWithMessage(activity.getString(R.string.sscc_breakdown_sscc_not_found), ssccCode,
                            R.drawable.ic_warning_white_48dp, activity, null).show();
                }
                listener.onSsccReturned(false);
            }

            @Override
            public void onFailure(Call<List<RequestSsccData>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                listener.onSsccReturned(false);
            }
        });
    }

    private static void requestReturn(Activity activity, RestInterface rest, int idSscc, int documentHeadId, Integer documentTypeId,
                                      OnSsccReturned listener) {
        rest.updateSsccStatus(idSscc, 1309, false, false, documentHeadId, documentTypeId).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                // An error answer, an empty body or a false boolVal all report false, so the
                // caller refreshes only when the server confirmed the change.
                listener.onSsccReturned(!CommonFunctions.requestIsErrorJson(activity, response)
                        && response.body() != null && response.body().boolVal);
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                listener.onSsccReturned(false);
            }
        });
    }
}
