/*
 * Shows a list of picking documents as RecyclerView rows. Each row's text fields are filled, the
 * labels to show are chosen, and the row is colored by its link state. The adapter keeps the
 * caller's list by reference, and sortByParameters reorders that same list in place with one of
 * five comparators before refreshing all rows. onCreateViewHolder stores the parent ViewGroup, and
 * onBindViewHolder later takes its Context for colors and the click animation, so binding relies
 * on a holder having been created first. Row taps go to the listener given to setListeners, if
 * any.
 */
package si.garleno.moboswms.adapters;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class BatchPickingDocumentRecyclerAdapter extends RecyclerView.Adapter<BatchPickingDocumentRecyclerAdapter.ProductViewHolder> {
    /**
     * The caller's list, not a copy: sorting here reorders it for the caller too, and getItemCount
     * treats null as an empty list.
     */
    private List<ResponsePickingDocument> mOriginalList;
    private OnItemClickListener mItemClickListener;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder and its click listener, where it
     * supplies the Context for colors and animation.
     */
    private ViewGroup parentViewGroup;

    public BatchPickingDocumentRecyclerAdapter(List<ResponsePickingDocument> originalList) {
        super();
        this.mOriginalList = originalList;
    }

    public void setListeners(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * sortVariable: 0 - id, 1 - wms_head_number, 2 - erp_head, 3 - percent_complete, 4 - document_details_max_idt
     */
    public void sortByParameters(Integer sortVariable, Integer orderDirection){
         // The switch unboxes sortVariable, so a null throws NullPointerException, and a null
         // orderDirection throws the same way when a comparator is built. A value outside 0 to 4
         // leaves the order unchanged, but the rows are still refreshed. orderDirection 0 sorts
         // descending and any other value sorts ascending.
         switch(sortVariable){
            case 0: //creationComparator
                Collections.sort(mOriginalList, new CreationComparator(orderDirection));
                break;
            case 1: //wmsHeadCompator
                Collections.sort(mOriginalList, new WMSHeadComparator(orderDirection));
                break;
            case 2: //erpHeadComparator
                Collections.sort(mOriginalList, new ERPHeadComparator(orderDirection));
                break;
            case 3: //PercentComparator
                Collections.sort(mOriginalList, new PercentComparator(orderDirection));
                break;
            case 4: //LastChangeComparator
                Collections.sort(mOriginalList, new LastChangeComparator(orderDirection));
                break;
         }

        // Every row is redrawn, since a sort can move any item to any position.
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs a Context but receives only the holder and the
        // position.
        parentViewGroup = parent;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_picking_batch_document_element, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder viewHolder, int position) {
        final ResponsePickingDocument object = mOriginalList.get(position);

        viewHolder.tvWmsHead.setText(object.wms_head_number);

        // The arrow suffix is added only when both heads exist and the predetermined one is
        // non-empty. For example, erp_head "E1" with predetermined head "P9" shows "E1 -> P9",
        // while a null erp_head shows nothing.
        String erp_head = object.erp_head;
        if (object.predetermined_document_erp_head != null && !object.predetermined_document_erp_head.isEmpty() && erp_head != null) {
            erp_head = erp_head.concat(" -> ").concat(object.predetermined_document_erp_head);
        }

        viewHolder.tvErpHead.setText(erp_head);
        viewHolder.tvCustomerName.setText(object.customer_name);
        viewHolder.tvDate.setText(object.insert_date);
        viewHolder.tvDeliveryMethod.setText(object.delivery_method_code);

        // Formats with a medium date and a short time in the default locale. When the date is
        // null, old text from a recycled row stays, but the block below hides the view, so it
        // never shows.
        if (object.expected_delivery_date != null) {
            viewHolder.tvExpectedDeliveryDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(object.expected_delivery_date));
        }

        viewHolder.tvNote.setText(object.note);
        viewHolder.tvInternalNote.setText(object.internal_note);

        // The WMS head, its title and the link icon appear only for linked documents; the title
        // copies the head's visibility, so the two always switch together.
        viewHolder.tvWmsHead.setVisibility(object.linked ? View.VISIBLE : View.GONE);
        viewHolder.tvWmsHeadTitle.setVisibility(viewHolder.tvWmsHead.getVisibility());
        viewHolder.ivLinked.setVisibility(object.linked ? View.VISIBLE : View.GONE);

        if (object.expected_delivery_date != null) {
            viewHolder.tvExpectedDeliveryDate.setVisibility(View.VISIBLE);
            viewHolder.tvExpectedDeliveryDateTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvExpectedDeliveryDate.setVisibility(View.GONE);
            viewHolder.tvExpectedDeliveryDateTitle.setVisibility(View.GONE);
        }

        // Only the titles of note, internal note and delivery method are hidden for null or empty
        // values; the value views keep their visibility and just show empty text.
        if (object.note != null && !object.note.isEmpty()) {
            viewHolder.tvNoteTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvNoteTitle.setVisibility(View.GONE);
        }

        if (object.internal_note != null && !object.internal_note.isEmpty()) {
            viewHolder.tvInternalNoteTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvInternalNoteTitle.setVisibility(View.GONE);
        }

        if (object.delivery_method_code != null && !object.delivery_method_code.isEmpty()) {
            viewHolder.tvDeliveryTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDeliveryTitle.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so that it captures this position's document.
        // With no listener set, a tap does nothing. Otherwise, a linked document whose linked
        // status is not 101 first flashes the row red, and the listener is then called in every
        // case.
        viewHolder.rlContainer.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                if (object.linked && object.linked_document_id_status != 101) {
                    CommonFunctions.animateView(parentViewGroup.getContext(), viewHolder.rlContainer, R.color.default_red);
                }
                mItemClickListener.onItemClick(object);
            }
        });

        // MessageFormat uses the default locale's number format, so 75 shows as "75 %" and 1234
        // gets a grouping separator, as "1,234 %" in an English locale.
        viewHolder.tvPercent.setText(MessageFormat.format("{0} %", object.percent_complete));
        // Linked with status 101 gives dark green when incomplete_positions_count is 0 and dark
        // red otherwise. Linked with any other status gives gray, and unlinked gives black. Every
        // branch sets a color, so a recycled row never keeps its previous background.
        if (object.linked) {
            if (object.linked_document_id_status == 101) {
                viewHolder.rlContainer.setBackgroundColor(object.incomplete_positions_count == 0
                        ? ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_dark_green)
                        : ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_dark_red));
            } else {
                viewHolder.rlContainer.setBackgroundColor(ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_gray));
            }
        } else {
            viewHolder.rlContainer.setBackgroundColor(ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_black));
        }

        //set white text
        int white = ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_white);
        // Applied on every bind; tvWmsHead, tvWmsHeadTitle, tvErpHead and the expected delivery
        // views are not recolored here and keep their layout colors.
        viewHolder.tvCustomerName.setTextColor(white);
        viewHolder.tvDate.setTextColor(white);
        viewHolder.tvDeliveryMethod.setTextColor(white);
        viewHolder.tvNoteTitle.setTextColor(white);
        viewHolder.tvNote.setTextColor(white);
        viewHolder.tvInternalNoteTitle.setTextColor(white);
        viewHolder.tvInternalNote.setTextColor(white);
        viewHolder.tvDeliveryTitle.setTextColor(white);
        viewHolder.tvPercent.setTextColor(white);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are requested.
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    public interface OnItemClickListener {

        void onItemClick(ResponsePickingDocument item);

    }

    /**
     * ButterKnife.bind fills the annotated fields through ProductViewHolder_ViewBinding; the
     * fields are package-private so that class can assign them.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_picking_batch_document_element_rl_rowcontainer)
        RelativeLayout rlContainer;

        @BindView(R.id.rv_picking_batch_document_element_tv_picking_batch_document_wms_head_title)
        TextView tvWmsHeadTitle;

        @BindView(R.id.rv_picking_batch_document_element_tv_picking_batch_document_wms_head)
        TextView tvWmsHead;

        @BindView(R.id.rv_picking_batch_document_element_tv_picking_batch_document_erp_head)
        TextView tvErpHead;

        @BindView(R.id.rv_picking_batch_document_element_tv_customer_name)
        TextView tvCustomerName;

        @BindView(R.id.rv_picking_batch_document_element_tv_date)
        TextView tvDate;

        @BindView(R.id.rv_picking_batch_document_element_tv_delivery_method)
        TextView tvDeliveryMethod;

        @BindView(R.id.rv_picking_batch_document_element_tv_expected_delivery_date)
        TextView tvExpectedDeliveryDate;

        @BindView(R.id.rv_picking_batch_document_element_tv_expected_delivery_date_title)
        TextView tvExpectedDeliveryDateTitle;

        @BindView(R.id.rv_picking_batch_document_element_tv_note)
        TextView tvNote;

        @BindView(R.id.rv_picking_batch_document_element_tv_note_title)
        TextView tvNoteTitle;

        @BindView(R.id.rv_picking_batch_document_element_rl_sixth_row)
        RelativeLayout rlInternalNoteTitle;

        @BindView(R.id.rv_picking_batch_document_element_tv_internal_note_title)
        TextView tvInternalNoteTitle;

        @BindView(R.id.rv_picking_batch_document_element_tv_internal_note)
        TextView tvInternalNote;

        @BindView(R.id.rv_picking_batch_document_element_tv_delivery_method_title)
        TextView tvDeliveryTitle;

        @BindView(R.id.rv_picking_batch_document_element_tv_picking_batch_document_percent)
        TextView tvPercent;

        @BindView(R.id.rv_picking_batch_document_element_iv_linked)
        ImageView ivLinked;

        ProductViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Orders by id. With orderDirection 0 the larger id compares as smaller, so ids 3, 5 sort as
     * 5, 3; with 1 the same pair sorts as 3, 5. Equal ids return 0 and keep their relative order,
     * because Collections.sort is stable.
     */
    private class CreationComparator implements Comparator<ResponsePickingDocument> {
        private int orderDirection;  //0 descending, 1 ascending
        private CreationComparator(int orderDirection) {
            this.orderDirection = orderDirection;
        }

        @Override
        public int compare(ResponsePickingDocument item1, ResponsePickingDocument item2) {
            if(item1.id == item2.id){
                return 0; //ni premika
            }
            if(item1.id > item2.id){
                return this.orderDirection == 0 ? -1 : 1;
            }
            return this.orderDirection != 0 ? -1 : 1;
        }
    }

    /**
     * Direction 0 swaps the arguments to compareTo, which gives descending order, for example "B"
     * before "A".
     */
    private class WMSHeadComparator implements Comparator<ResponsePickingDocument> {
        private int orderDirection;
        private WMSHeadComparator(int orderDirection){
            this.orderDirection = orderDirection;
        }
        @Override
        public int compare(ResponsePickingDocument item1, ResponsePickingDocument item2) {
            // A null head sorts after every non-null head in either direction. String compareTo orders by UTF-16 code
            // unit, so case matters: "B" sorts before "a".
            if(item1.wms_head_number == null || item2.wms_head_number == null){ return item1.wms_head_number == item2.wms_head_number ? 0 : (item1.wms_head_number == null ? 1 : -1);}
            return this.orderDirection == 0 ? item2.wms_head_number.compareTo(item1.wms_head_number) : item1.wms_head_number.compareTo(item2.wms_head_number);
        }
    }

    private class ERPHeadComparator implements Comparator<ResponsePickingDocument> {
        private int orderDirection;
        private ERPHeadComparator(int orderDirection){
            this.orderDirection= orderDirection;
        }

        @Override
        public int compare(ResponsePickingDocument item1, ResponsePickingDocument item2) {
            // A null ERP head sorts after every non-null head in either direction. The ordering is case-sensitive, as
            // for the WMS head.
            if(item1.erp_head == null || item2.erp_head == null){return item1.erp_head == item2.erp_head ? 0 : (item1.erp_head == null ? 1 : -1);}
            return this.orderDirection == 0 ? item2.erp_head.compareTo(item1.erp_head) : item1.erp_head.compareTo(item2.erp_head);
        }
    }

    /**
     * Uses the same scheme as CreationComparator on percent_complete: direction 0 puts 80 before
     * 20, and any other value puts 20 first.
     */
    private class PercentComparator implements Comparator<ResponsePickingDocument> {
        private int orderDirection;
        private PercentComparator(int orderDirection){
            this.orderDirection = orderDirection;
        }

        @Override
        public int compare(ResponsePickingDocument item1, ResponsePickingDocument item2) {
            if(item1.percent_complete == item2.percent_complete){
                return 0; //ni premika
            }
            if(item1.percent_complete > item2.percent_complete){
                return this.orderDirection == 0 ? -1 : 1;
            }
            return this.orderDirection != 0 ? -1 : 1;
        }
    }

    /**
     * Uses the same scheme on document_details_max_idt, so direction 0 lists the highest value
     * first.
     */
    private class LastChangeComparator implements Comparator<ResponsePickingDocument> {
        private int orderDirection;
        private LastChangeComparator(int orderDirection){this.orderDirection=orderDirection;}

        @Override
        public int compare(ResponsePickingDocument item1, ResponsePickingDocument item2) {
            if(item1.document_details_max_idt==item2.document_details_max_idt){return 0;}
            if(item1.document_details_max_idt>item2.document_details_max_idt){
                return this.orderDirection == 0 ? -1 : 1;
            }
            return this.orderDirection != 0 ? -1 : 1;
        }
    }


}
