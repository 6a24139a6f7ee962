/*
 * Displays the positions of a picking document as RecyclerView rows, each showing product code,
 * name, an optional third row, a type badge and a scanned/expected amount. onBindViewHolder reads
 * per-document display settings from Session to choose between custom fields and plain product
 * fields. It then picks the row background from how the amounts compare and whether a navigated
 * location exists. Row taps, the no-stock overlay and the expand button report through the two
 * listener interfaces set by setListeners, so those listeners should be set before rows are bound.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;

/**
 * Keeps the caller's position list by reference, so changes to it show once the owner notifies the
 * adapter.
 */
public class PickingDocumentPositionsRecyclerAdapter extends RecyclerView.Adapter<PickingDocumentPositionsRecyclerAdapter.DocumentPositionsViewHolder> {
    private OnItemClickListener mListener;
    private OnExpandDetailInformationListener mExpandListener;
    private ResponseDocumentPositionList mOriginalList;
    /**
     * Captured in onCreateViewHolder and later used as the color source for row backgrounds in
     * onBindViewHolder, so binding relies on a holder having been created first, as RecyclerView
     * does.
     */
    private ViewGroup parentViewGroup;
    private Context mContext;

    public PickingDocumentPositionsRecyclerAdapter(Context context, ResponseDocumentPositionList list) {
        mContext = context;
        mOriginalList = list;
    }

    /** The receive picking positions' form; the rows show as the two-argument form shows them. */
    public PickingDocumentPositionsRecyclerAdapter(Context context, ResponseDocumentPositionList list, boolean showPickingHeadNumber, IFC.AllowedLocationUsageType allowedLocationUsageType) {
        this(context, list);
    }

    /**
     * Either listener may be null; row and overlay clicks then do nothing, and a null expand
     * listener hides the expand button on the next bind.
     */
    public void setListeners(OnItemClickListener mListener, OnExpandDetailInformationListener expListen) {
        this.mListener = mListener;
        this.mExpandListener = expListen;
    }

    @NonNull
    @Override
    public DocumentPositionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        parentViewGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_picking_document_positions_element, parent, false);
        return new DocumentPositionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentPositionsViewHolder holder, int position) {
        // Adapter positions index documentPositionList directly, so the wrapper and its list must
        // be non-null here even though getItemCount tolerates a null wrapper.
        final ResponseDocumentPosition documentPosition = mOriginalList.documentPositionList.get(position);

        // Setting 1703: third row
        if (Session.getDocumentSetting(1703).getIntValue() == 1) {
            holder.tvThirdRow.setText(CommonFunctions.getProductDisplayCustomField(documentPosition, 1703));
        } else {
            holder.tvThirdRow.setVisibility(View.GONE);
        }

        // Setting 1702: product name
        if (Session.getDocumentSetting(1702).getIntValue() == 1) {
            holder.tvProductName.setText(CommonFunctions.getProductDisplayCustomField(documentPosition, 1702));
        } else {
            holder.tvProductName.setText(documentPosition.product_name);
        }

        // Setting 1701: product code
        if (Session.getDocumentSetting(1701).getIntValue() == 1) {
            holder.tvProductCode.setText(CommonFunctions.getProductDisplayCustomField(documentPosition, 1701));
        } else {
            holder.tvProductCode.setText(documentPosition.product_code);
        }

        holder.tvType.setText(documentPosition.product_type_short_code);

        // Scanned quantity is the bound plus the unbound amount, with null read as zero; e.g. sum
        // 2 and unbinded 1 give 3, shown against the expected amount.
        BigDecimal sumAmount = documentPosition.sum_amount != null ? documentPosition.sum_amount : BigDecimal.ZERO;
        BigDecimal unbindedSumAmount = documentPosition.unbinded_sum_amount != null ? documentPosition.unbinded_sum_amount : BigDecimal.ZERO;

        String scannedAmount = CommonFunctions.getFormatedValue(sumAmount.add(unbindedSumAmount));

        String expectedAmount = CommonFunctions.getFormatedValue(
                documentPosition.expected_amount != null
                        ? documentPosition.expected_amount
                        : BigDecimal.ZERO);
        // Produces text such as "3/5", scanned first.
        holder.tvAmount.setText(String.format("%s/%s", scannedAmount, expectedAmount));

        // Type ids 1 to 4 get fixed background and text color pairs; other ids set no color here.
        if (documentPosition.product_type_id == 1) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
        } else if (documentPosition.product_type_id == 2) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_yellow));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
        } else if (documentPosition.product_type_id == 3) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
        } else if (documentPosition.product_type_id == 4) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_orange));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
        }

        // The overlay is hidden before the state checks below, because only the missing-location
        // branch shows it again.
        holder.tvOverlayForMissingStock.setVisibility(View.GONE);
        // Recycled rows may have been disabled for a position without stock
        holder.rlContainer.setEnabled(true);

        // Background precedence: matching formatted scanned and expected texts win (dark green).
        // Otherwise a non-zero bound sum_amount gives dark red; the unbound part alone does not
        // count, so sum 0, unbinded 2, expected 5 skips red and reaches the location check. A
        // missing navigated location then greys out and disables the row and shows the no-stock
        // overlay. Everything else gets the primary color.
        if (scannedAmount.compareTo(expectedAmount) == 0) {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_dark_green));
        } else if (scannedAmount.compareTo(expectedAmount) != 0 && (documentPosition.sum_amount != null && (BigDecimal.ZERO.compareTo(documentPosition.sum_amount) != 0))) {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(parentViewGroup.getContext(), R.color.default_dark_red));
        } else if (documentPosition.id_location_navigated == null) {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(parentViewGroup.getContext(), R.color.background_light_gray_overlay));
            holder.rlContainer.setEnabled(false);
            holder.tvOverlayForMissingStock.setVisibility(View.VISIBLE);
            // The overlay has its own click handler because the container under it is disabled; it
            // reports the position through onProductNoStock.
            holder.tvOverlayForMissingStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onProductNoStock(documentPosition);
                    }
                }
            });
        } else {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(parentViewGroup.getContext(), R.color.color_primary_for_transparent));
        }

        // Row taps report the position and its bind-time adapter index, whatever the product
        // status.
        holder.rlContainer.setOnClickListener((v) -> {
            if (mListener != null) {
                if (documentPosition.product_id_status == 702) {
                    mListener.onPositionClicked(documentPosition, position);
                } else {
                    mListener.onPositionClicked(documentPosition, position);
                }
            }
        });

        /**
         * EXPAND DETAIL INFORMATION LISTENER
         * */
        holder.ibExpandDetails.setOnClickListener((v) -> {
            if (mExpandListener != null) {
                // Positions with status 702 can't be expanded
                if (documentPosition.product_id_status != 702) {
                    mExpandListener.onExpandDetailInformationClicked(documentPosition);
                }
            }
        });

        // Button visibility follows the expand listener present at bind time, so setting listeners
        // later needs a rebind to show it.
        if (mExpandListener != null) {
            holder.ibExpandDetails.setVisibility(View.VISIBLE);
        } else {
            holder.ibExpandDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null wrapper reports zero rows.
        return mOriginalList != null ? mOriginalList.documentPositionList.size() : 0;
    }

    /**
     * Looks up each row's views once at inflation, so binding only sets values and listeners.
     */
    class DocumentPositionsViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductCode;
        TextView tvProductName;
        TextView tvThirdRow;
        TextView tvAmount;
        TextView tvType;
        LinearLayout rlContainer;
        TextView tvOverlayForMissingStock;
        ImageButton ibExpandDetails;

        DocumentPositionsViewHolder(View itemView) {
            super(itemView);
            tvProductCode = itemView.findViewById(R.id.rv_picking_document_positions_element_tv_product_code);
            tvProductName = itemView.findViewById(R.id.rv_picking_document_positions_element_tv_product_name);
            tvThirdRow = itemView.findViewById(R.id.rv_picking_document_positions_element_tv_third_row);
            tvAmount = itemView.findViewById(R.id.rv_picking_document_positions_element_tv_amount);
            tvType = itemView.findViewById(R.id.rv_picking_document_positions_element_tv_type);
            rlContainer = itemView.findViewById(R.id.rv_picking_document_positions_element_rl_rowcontainer);
            tvOverlayForMissingStock = itemView.findViewById(R.id.rv_picking_document_positions_overlay);
            ibExpandDetails = itemView.findViewById(R.id.rv_picking_document_positions_expand_details);
        }
    }

    /**
     * Row-level callbacks: onPositionClicked comes from a container tap, onProductNoStock from the
     * missing-stock overlay.
     */
    public interface OnItemClickListener {
        void onPositionClicked(ResponseDocumentPosition position, int index);

        void onProductNoStock(ResponseDocumentPosition position);

        void onProductInactive(ResponseDocumentPosition position);
    }

    // Expand information for product details
    public interface OnExpandDetailInformationListener {
        void onExpandDetailInformationClicked(ResponseDocumentPosition position);
    }
}
