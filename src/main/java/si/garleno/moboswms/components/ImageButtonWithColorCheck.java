package si.garleno.moboswms.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that keeps its image readable on the background it is given: a background colour
 * of perceived brightness above 186 (0.299/0.587/0.114 weights, 0–255) tints the image black,
 * a darker one tints it white.
 */
public class ImageButtonWithColorCheck extends AppCompatImageButton {

    public ImageButtonWithColorCheck(Context context) {
        super(context);
    }

    public ImageButtonWithColorCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButtonWithColorCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        setColorFilter(luminance > 186 ? Color.BLACK : Color.WHITE);
    }
}
