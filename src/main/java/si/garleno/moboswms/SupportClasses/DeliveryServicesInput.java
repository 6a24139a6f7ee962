package si.garleno.moboswms.SupportClasses;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;

/**
 * Choice of the carrier's delivery services for a document: those of the services that the chosen
 * package type supports, with the ones already checked on the document (and UPN when its default
 * setting is 1) ticked; the document's note stands above them. OK hands the ticked services to the
 * listener; Cancel and back run the cancel callback.
 */
public class DeliveryServicesInput {

    public interface ServicesListener {
        void onServicesChosen(List<ResponseAdditionalServices> services);
    }

    private final AlertDialog dialog;
    private final Map<String, CheckBox> boxes;

    public DeliveryServicesInput(List<ResponseAdditionalServices> services, String noteMessage, List<String> checkedServices,
                                 List<String> supportedServices, int numberOfPackages, int packageType, int upnDefaultSetting,
                                 int deliveryCarrierId, Context context, ServicesListener listener, Runnable cancelListener) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, 0);
        if (noteMessage != null && !noteMessage.isEmpty()) {
            TextView note = new TextView(context);
            note.setText(noteMessage);
            view.addView(note);
        }
        boxes = addServiceBoxes(view, services, supportedServices, checkedServices, upnDefaultSetting);
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.package_types_input_title,
                        context.getString(R.string.delivery_services_input_header), numberOfPackages))
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> listener.onServicesChosen(checked(services, boxes)))
                .setNegativeButton(R.string.cancel, (d, which) -> cancelListener.run())
                .setOnCancelListener(d -> cancelListener.run())
                .create();
    }

    /**
     * Adds a check box per service whose code is supported, ticked when checked (or UPN with its
     * default setting 1); gives the boxes by service code.
     */
    public static Map<String, CheckBox> addServiceBoxes(LinearLayout parent, List<ResponseAdditionalServices> services,
                                                        List<String> supported, List<String> checked, int upnDefaultSetting) {
        Map<String, CheckBox> boxes = new LinkedHashMap<>();
        for (ResponseAdditionalServices service : services) {
            if (supported == null || !supported.contains(service.Code)) continue;
            CheckBox box = new CheckBox(parent.getContext());
            box.setText(service.Name);
            box.setChecked((checked != null && checked.contains(service.Code))
                    || (upnDefaultSetting == 1 && PostalDeliveryFunctions.SERVICE_UPN.equals(service.Code)));
            parent.addView(box);
            boxes.put(service.Code, box);
        }
        return boxes;
    }

    /** The services whose boxes are ticked. */
    public static List<ResponseAdditionalServices> checked(List<ResponseAdditionalServices> services, Map<String, CheckBox> boxes) {
        List<ResponseAdditionalServices> chosen = new ArrayList<>();
        for (ResponseAdditionalServices service : services) {
            CheckBox box = boxes.get(service.Code);
            if (box != null && box.isChecked()) chosen.add(service);
        }
        return chosen;
    }

    /** The goods are fragile: ticks the fragile parcel service. */
    public void isFragile() {
        CheckBox box = boxes.get(PostalDeliveryFunctions.SERVICE_FRAGILE);
        if (box != null) box.setChecked(true);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
