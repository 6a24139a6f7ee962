package si.garleno.moboswms.domain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import si.garleno.moboswms.R;

/**
 * Swipe-to-reveal for list rows. Swiping a row to the left by more than the button width and
 * letting go keeps it open on a button at its right edge; a tap on that button calls
 * SwipeControllerActions.onRightClicked with the row's adapter position, and any tap closes the
 * row again. Rows are never swiped away. The list must call onDraw from an ItemDecoration, which
 * draws the button under the row.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions buttonsActions;
    private final Context context;
    private final float buttonWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder currentItemViewHolder;
    private float lastActiveDx = 0;
    private boolean buttonShown = false;
    private RectF buttonInstance;

    // While the button is shown every gesture belongs to it, so no row is clicked or scrolled.
    private final RecyclerView.OnItemTouchListener buttonTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            return buttonShown;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_UP) return;
            boolean onButton = buttonInstance != null && buttonInstance.contains(e.getX(), e.getY());
            int position = currentItemViewHolder != null ? currentItemViewHolder.getAdapterPosition() : RecyclerView.NO_POSITION;
            Reset();
            if (onButton && position != RecyclerView.NO_POSITION && buttonsActions != null) {
                buttonsActions.onRightClicked(position);
            }
        }
    };

    public SwipeController(SwipeControllerActions buttonsActions, Context context) {
        this.buttonsActions = buttonsActions;
        this.context = context;
        this.buttonWidth = 96 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return buttonShown ? 0 : makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // A swipe never completes, so a released row always returns (or stops at the button).
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (this.recyclerView != recyclerView) {
                recyclerView.addOnItemTouchListener(buttonTouchListener);
                this.recyclerView = recyclerView;
            }
            currentItemViewHolder = viewHolder;
            if (isCurrentlyActive) {
                lastActiveDx = dX;
            } else if (lastActiveDx <= -buttonWidth) {
                // Released far enough: the row stops at the button instead of returning fully.
                dX = Math.min(dX, -buttonWidth);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder != currentItemViewHolder) return;
        if (lastActiveDx <= -buttonWidth) {
            buttonShown = true;
            viewHolder.itemView.setTranslationX(-buttonWidth);
            recyclerView.invalidate();
        } else {
            currentItemViewHolder = null;
        }
    }

    public void onDraw(Canvas c) {
        if (currentItemViewHolder == null) return;
        View itemView = currentItemViewHolder.itemView;
        if (itemView.getTranslationX() >= 0) return;

        RectF button = new RectF(itemView.getRight() - buttonWidth, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        paint.setColor(ContextCompat.getColor(context, android.R.color.holo_blue_dark));
        c.drawRect(button, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(context.getString(R.string.swipe_controller_note), button.centerX(), button.centerY() - (paint.descent() + paint.ascent()) / 2, paint);

        buttonInstance = buttonShown ? button : null;
    }

    /**
     * Closes an open row. Called when the list is reloaded or a row is opened.
     */
    public void Reset() {
        if (currentItemViewHolder != null) {
            currentItemViewHolder.itemView.setTranslationX(0);
        }
        currentItemViewHolder = null;
        buttonShown = false;
        buttonInstance = null;
        lastActiveDx = 0;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }
}
