/*
 * Reserves a band above the row at adapter position 0 and paints two column titles into it.
 * getItemOffsets opens the space, and onDraw fills it beneath the rows with a grey background and
 * one left-aligned and one right-aligned title. Sizes are given in dp and sp and converted to
 * pixels once, in the constructor. Subclasses pass other title strings through the protected
 * constructor.
 */
package si.garleno.moboswms.adapterheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import si.garleno.moboswms.R;

/**
 * Column header above the first row of a position's SSCC list: "SSCC" on the left, "Amount" on the
 * right. The header follows whichever row is first, so the list invalidates its decorations after
 * rows move.
 */
public class PositionDetailsSSCCHeaderDecoration extends RecyclerView.ItemDecoration {

    private final String leftTitle;
    private final String rightTitle;
    /**
     * Band height in pixels; the cast truncates, so 28 dp at density 2.75 gives 77.
     */
    private final int height;
    private final int padding;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PositionDetailsSSCCHeaderDecoration(Context context) {
        this(context, R.string.header_decoration_sscc, R.string.header_decoration_amount);
    }

    protected PositionDetailsSSCCHeaderDecoration(Context context, int leftTitle, int rightTitle) {
        float density = context.getResources().getDisplayMetrics().density;
        this.leftTitle = context.getString(leftTitle);
        this.rightTitle = context.getString(rightTitle);
        height = (int) (28 * density);
        padding = (int) (8 * density);
        backgroundPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views with no adapter position (-1 while being removed) get no offset, like every row
        // other than position 0.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? height : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // When the first row has scrolled out of view, no header is drawn.
            if (parent.getChildAdapterPosition(child) != 0) continue;
            // Adding the translation makes the band move with the row during item animations.
            float top = child.getTop() - height + child.getTranslationY();
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, backgroundPaint);
            // ascent is negative, so subtracting half of descent plus ascent centres the text on
            // the middle of the band.
            float baseline = top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            textPaint.setTextAlign(Paint.Align.LEFT);
            c.drawText(leftTitle, parent.getPaddingLeft() + padding, baseline, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(rightTitle, parent.getWidth() - parent.getPaddingRight() - padding, baseline, textPaint);
        }
    }
}
