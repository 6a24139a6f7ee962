/*
 * Lists menu groups as tappable rows and sends each tap to a listener. The rows show either one
 * menu or a collapsed group of several menus. onCreateViewHolder inflates the row layout and binds
 * its views. onBindViewHolder then chooses a single or a group presentation from the size of the
 * group's menu list and wires the click. setAnimation shares lastPosition across binds so that
 * each position slides in at most once while scrolling forward.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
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

import si.garleno.moboswms.domain.GroupWorkerMenu;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.Enumerators.EnumDocumentTypeSelector;
import si.garleno.moboswms.R;

public class ActionGroupMenuRecyclerAdapter extends RecyclerView.Adapter<ActionGroupMenuRecyclerAdapter.ActionGroupMenuViewHolder> {

    private Context mContext;
    private List<GroupWorkerMenu> mOriginalList;
    private OnMenuClickListener mListener;

    /**
     * Highest position animated so far; -1 means none yet, so position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    /**
     * Implemented by the host. onMenuClick receives the single menu of a one-item group, and
     * onGroupClick receives the full list of a larger group.
     */
    public interface OnMenuClickListener {
        void onMenuClick(WorkerMenu menu);
        void onGroupClick(List<WorkerMenu> groupMenuList);
    }

    public ActionGroupMenuRecyclerAdapter(Context context, List<GroupWorkerMenu> menuList) {
        this.mContext = context;
        this.mOriginalList = menuList;
    }

    public void setListeners(OnMenuClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ActionGroupMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_action_group_menu_element, parent, false);
        return new ActionGroupMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ActionGroupMenuViewHolder holder, final int position) {
        // Throws if the list is null, though getItemCount reports 0 in that case, so no bind
        // should be requested then.
        final GroupWorkerMenu menu = mOriginalList.get(position);

        if (menu != null) {
            // Rows whose group is null or has no menus get no text, no click listener and no
            // animation.
            if (menu.workerMenuList != null && menu.workerMenuList.size() > 0) {

                // Exactly one menu: show the selector title as the document type, the menu's own
                // title and ERP type, and hand that menu to the listener on tap.
                if (menu.workerMenuList != null && menu.workerMenuList.size() == 1) {
                    holder.tvDocumentType.setVisibility(View.VISIBLE);
                    holder.tvDocumentType.setText(EnumDocumentTypeSelector.getSelectorTitle(mContext, menu.documentTypeSelector));
                    holder.tvTitle.setText(menu.workerMenuList.get(0).getTitle());
                    holder.tvErpDocumentType.setText(menu.workerMenuList.get(0).getErpDocumentType());
                    holder.rlContainer.setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.onMenuClick(menu.workerMenuList.get(0));
                        }
                    });
                }
                else {
                    // Two or more menus: hide the document-type line, use the selector title as
                    // the row title and "..." in place of an ERP type, then pass the whole list on
                    // tap.
                    holder.tvDocumentType.setVisibility(View.GONE);
                    holder.tvTitle.setText(EnumDocumentTypeSelector.getSelectorTitle(mContext, menu.documentTypeSelector));
                    holder.tvErpDocumentType.setText("...");
                    holder.rlContainer.setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.onGroupClick(menu.workerMenuList);
                        }
                    });
                }

                setAnimation(holder.rlContainer, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    class ActionGroupMenuViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_action_group_menu_element_rl_container) RelativeLayout rlContainer;
        @BindView(R.id.rv_action_group_menu_element_tv_document_type) TextView tvDocumentType;
        @BindView(R.id.rv_action_group_menu_element_tv_title) TextView tvTitle;
        @BindView(R.id.rv_action_group_menu_element_tv_erp_document_type) TextView tvErpDocumentType;

        ActionGroupMenuViewHolder(View view) {
            super(view);

            // Fills the @BindView fields from the inflated row so that onBindViewHolder can use
            // them.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Animates only positions beyond lastPosition. For example, binds at 0, 1 and 2 each slide in
     * and leave lastPosition at 2. Scrolling back to 1 shows it without animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
