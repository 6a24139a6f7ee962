/*
 * Asks the user for a numeric PIN in a modal dialog and sends it, with an NFC tag id, to the
 * server to link the tag to a worker. showPinPromptAndPair builds the dialog and, for a non-empty
 * PIN, calls requestPair, which passes the returned worker to OnPairedListener. Each way of
 * leaving the dialog (the Cancel button, back press, or a finished request) calls onFinished once
 * through finish, while an empty PIN keeps the dialog open.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.request.RequestNfcPair;
import si.garleno.moboswms.domain.response.ResponseWorker;

/**
 * Pomožnik za privezavo NFC značke na delavca z vnosom PIN-kode.
 */
public class NfcPairingHelper {

    public static final String ERROR_TAG_NOT_LINKED = "BLX_154";

    public interface OnPairedListener {
        void onPaired(ResponseWorker worker);
    }

    /**
     * Vnesi PIN v modalnem dialogu → zahteva za privezavo → onPaired v primeru
     * uspeha → onFinished ob vsakem zaključku.
     */
    public static void showPinPromptAndPair(final Activity activity, final String nfcTag,
                                            final OnPairedListener onPaired, final Runnable onFinished) {
        final EditText input = new EditText(activity);
        // Digits only, shown masked, with at most 4 characters.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        input.setGravity(Gravity.CENTER);
        input.setHint(R.string.content_login_password_edit_text_hint);

        FrameLayout container = new FrameLayout(activity);
        // 20 dp converted to pixels; at density 2.0 this gives 40 px on the sides and 20 px on
        // top.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad / 2, pad, 0);
        container.addView(input);

        // The positive button gets a null listener here and its real handler in onShow, so an
        // empty PIN does not trigger the button's default dismissal.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.nfc_pair_pin_title)
                .setMessage(R.string.nfc_pair_pin_message)
                .setView(container)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, w) -> finish(onFinished))
                .setCancelable(true)
                .create();
        // Only back press or a touch outside cancels; the Cancel button and the OK path dismiss
        // instead, so onFinished is not run twice.
        dialog.setOnCancelListener(d -> finish(onFinished));
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pin = input.getText().toString().trim();
            if (pin.isEmpty()) {
                Toast.makeText(activity, R.string.login_pin_empty_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Dismiss does not fire the cancel listener, so calling onFinished is left to
            // requestPair.
            dialog.dismiss();
            requestPair(activity, pin, nfcTag, onPaired, onFinished);
        }));
        dialog.show();
        if (dialog.getWindow() != null) {
            // Keeps the keyboard open so the PIN can be typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        input.requestFocus();
    }

    private static void requestPair(final Activity activity, String pin, String nfcTag,
                                    final OnPairedListener onPaired, final Runnable onFinished) {
        RequestNfcPair body = new RequestNfcPair();
        body.pin = pin;
        body.nfc_id = nfcTag;
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity);
        restService.pairNfc(body).enqueue(new Callback<ResponseWorker>() {
            @Override
            public void onResponse(Call<ResponseWorker> call, Response<ResponseWorker> response) {
                try {
                    // onPaired runs only when requestIsErrorJson returns false and a body is
                    // present; the finally block calls onFinished even if onPaired throws.
                    if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null && onPaired != null) {
                        onPaired.onPaired(response.body());
                    }
                } finally {
                    finish(onFinished);
                }
            }

            @Override
            public void onFailure(Call<ResponseWorker> call, Throwable t) {
                // The failure is shown first, then onFinished runs, as on the success path.
                CommonFunctions.requestShowFailure(activity, t);
                finish(onFinished);
            }
        });
    }

    /**
     * Null-tolerant wrapper, so callers may pass no completion callback.
     */
    private static void finish(Runnable onFinished) {
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
