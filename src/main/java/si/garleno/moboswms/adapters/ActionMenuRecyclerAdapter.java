/*
 * Shows a flat list of worker menus as tappable rows, each with a title and an ERP document type.
 * onCreateViewHolder inflates and binds a row. onBindViewHolder fills it and forwards taps to the
 * listener set through setListeners. setAnimation keeps lastPosition across binds so each position
 * slides in only the first time it appears while scrolling forward.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.R;

public class ActionMenuRecyclerAdapter extends RecyclerView.Adapter<ActionMenuRecyclerAdapter.ActionMenuViewHolder> {

    private Context mContext;
    private List<WorkerMenu> mOriginalList;
    private OnMenuClickListener mListener;

    /**
     * Highest position animated so far, starting at -1 so the first row animates.
     */
    private int lastPosition = -1;

    public interface OnMenuClickListener {
        void onMenuClick(WorkerMenu menu);
    }

    public ActionMenuRecyclerAdapter(Context context, List<WorkerMenu> menuList) {
        this.mContext = context;
        this.mOriginalList = menuList;
    }

    public void setListeners(OnMenuClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ActionMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_action_menu_element, parent, false);
        return new ActionMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ActionMenuViewHolder holder, final int position) {
        // Expects a non-null list and element, because the title is read from menu without a null
        // check.
        final WorkerMenu menu = mOriginalList.get(position);
        
        String backgroundColor = "#FFBB33";
        int hashBackgroundColor = Color.parseColor(backgroundColor);

        holder.tvTitle.setText(menu.getTitle());
        holder.tvErpDocumentType.setText(menu.getErpDocumentType());
        
        // Taps before setListeners is called, or after it is given null, are ignored.
        holder.rlContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMenuClick(menu);
            }
        });

        setAnimation(holder.rlContainer, position);
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    class ActionMenuViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_action_menu_element_rl_container) RelativeLayout rlContainer;
        @BindView(R.id.rv_action_menu_element_tv_title) TextView tvTitle;
        @BindView(R.id.rv_action_menu_element_tv_erp_document_type) TextView tvErpDocumentType;

        ActionMenuViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Same forward-only rule as elsewhere: after positions 0 to 4 have animated, rebinding 3 does
     * nothing, and binding 5 animates and moves lastPosition to 5.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
