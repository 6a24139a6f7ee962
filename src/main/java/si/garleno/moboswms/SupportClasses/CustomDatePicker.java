/*
 * Shows a caller's DatePicker inside an AlertDialog that is built anew on each show() call.
 * Because show() reads the title and the GS1 flag, set both before calling it. The static
 * getDateFromDatePicker turns the picker's fields into a Date, both for the GS1 label and for
 * callers. Nullable callbacks are skipped.
 */
package si.garleno.moboswms.SupportClasses;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.R;

/**
 * A date dialog around the caller's DatePicker (already set to the date to start from). OK hands
 * the picker to the listener, Cancel and back run the cancel callback, and the dismiss callback
 * runs whenever the dialog closes. With setShowGs1Format(true) the chosen date is also shown in
 * GS1 form (yyMMdd) above the picker.
 */
public class CustomDatePicker {

    public interface DatePickerListener {
        void onDatePicked(DatePicker datePicker);
    }

    private final DatePicker datePicker;
    private final Context context;
    private final DatePickerListener listener;
    private final Runnable cancelListener;
    private final Runnable dismissListener;
    private String title;
    /**
     * Read only in show(), so changing it while a dialog is open has no effect on that dialog.
     */
    private boolean showGs1Format = false;

    public CustomDatePicker(DatePicker datePicker, Context context, DatePickerListener listener,
                            Runnable cancelListener, Runnable dismissListener) {
        this.datePicker = datePicker;
        this.context = context;
        this.listener = listener;
        this.cancelListener = cancelListener;
        this.dismissListener = dismissListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowGs1Format(boolean showGs1Format) {
        this.showGs1Format = showGs1Format;
    }

    /**
     * The picked day at 00:00 in the device's time zone.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // Without clear() the Calendar would keep the current time of day and milliseconds from
        // getInstance(). DatePicker's zero-based month matches Calendar's, so it is passed through
        // unchanged.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // A view can have only one parent, so the picker is detached from any earlier dialog's
        // layout before it is added again, or addView would throw.
        if (datePicker.getParent() != null) {
            ((ViewGroup) datePicker.getParent()).removeView(datePicker);
        }
        if (showGs1Format) {
            TextView tvGs1 = new TextView(context);
            tvGs1.setTextSize(18);
            // Converts 16dp to pixels; at a density of 2.0 this gives 32 px.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            tvGs1.setPadding(padding, padding, padding, 0);
            // Locale.US keeps the six digits in ASCII whatever the device language is.
            SimpleDateFormat gs1Format = new SimpleDateFormat("yyMMdd", Locale.US);
            tvGs1.setText(context.getString(R.string.custom_date_picker_gs1_format, gs1Format.format(getDateFromDatePicker(datePicker))));
            // init keeps the picker's current date and installs a change listener that replaces
            // any earlier one, so the label follows each change the user makes.
            datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    (view, year, month, day) -> tvGs1.setText(context.getString(R.string.custom_date_picker_gs1_format,
                            gs1Format.format(getDateFromDatePicker(view)))));
            content.addView(tvGs1);
        }
        content.addView(datePicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Clearing focus commits a value still being typed into the picker's fields
                    // before the listener reads it.
                    datePicker.clearFocus();
                    if (listener != null) listener.onDatePicked(datePicker);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (cancelListener != null) cancelListener.run();
                })
                .setOnCancelListener(dialog -> {
                    // Back or a tap outside cancels the dialog, and the dismiss callback still
                    // runs afterwards.
                    if (cancelListener != null) cancelListener.run();
                })
                .setOnDismissListener(dialog -> {
                    if (dismissListener != null) dismissListener.run();
                });
        if (title != null) builder.setTitle(title);
        builder.show();
    }
}
