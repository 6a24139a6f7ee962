/*
 * Lists the positions of a document, one row per ResponseDocumentPosition in the wrapped
 * documentPositionList. Document settings read from Session on every bind decide which text fills
 * the code, the name and the third line. The type badge is coloured by product type id. A row tap
 * goes to the OnItemClickListener, which is told either that the product is inactive or which
 * position was tapped.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class DocumentPositionsRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionsRecyclerAdapter.DocumentPositionsViewHolder> {

    /**
     * A null wrapper gives zero rows. Otherwise documentPositionList must not be null.
     */
    private ResponseDocumentPositionList mOriginalList;
    private Context mContext;

    private OnItemClickListener mListener;

    public DocumentPositionsRecyclerAdapter(Context context, ResponseDocumentPositionList originalList) {
        this.mContext = context;
        this.mOriginalList = originalList;
    }

    public void setListeners(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public DocumentPositionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_document_positions_element, parent, false);
        return new DocumentPositionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentPositionsViewHolder holder, int position) {
        final ResponseDocumentPosition row = mOriginalList.documentPositionList.get(position);

        // Settings 1701, 1702 and 1703 are read for each row during binding. When a setting's
        // value is 1, the field shows getProductDisplayCustomField for that same setting id.
        // Otherwise the row's plain name or code is used, and the third line is hidden.
        if (Session.getDocumentSetting(1703).getIntValue() == 1) {
            holder.tvThirdRow.setText(CommonFunctions.getProductDisplayCustomField(row, 1703));
        } else {
            holder.tvThirdRow.setVisibility(View.GONE);
        }

        if (Session.getDocumentSetting(1702).getIntValue() == 1) {
            holder.tvProductName.setText(CommonFunctions.getProductDisplayCustomField(row, 1702));
        } else {
            holder.tvProductName.setText(row.product_name);
        }

        if (Session.getDocumentSetting(1701).getIntValue() == 1) {
            holder.tvProductCode.setText(CommonFunctions.getProductDisplayCustomField(row, 1701));
        } else {
            holder.tvProductCode.setText(row.product_code);
        }

        holder.tvType.setText(row.product_type_short_code);

        BigDecimal sumAmount = (row.sum_amount != null ? row.sum_amount : BigDecimal.ZERO);
        String sumAmountFormated = CommonFunctions.getFormatedValue(sumAmount);

        // Only the collected amount is shown, and a null amount is treated as zero.
        holder.tvAmount.setText(String.format("%s", sumAmountFormated));

        // Types 1 to 4 each get their own badge colours. Blue and yellow badges use black text,
        // and green and orange badges use white text. Other type ids leave the badge colours as
        // they are.
        if (row.product_type_id == 1) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
        } else if (row.product_type_id == 2) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_yellow));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
        } else if (row.product_type_id == 3) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
        } else if (row.product_type_id == 4) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_orange));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
        }

        // The status is checked at the time of the tap, so a position with status 702 never
        // reaches onPositionClicked.
        holder.rlContainer.setOnClickListener(v -> {
            if (mListener != null) {
                // 702: product status that marks an inactive product
                if (row.product_id_status == 702) {
                    mListener.onProductInactive(row);
                } else {
                    // getAdapterPosition is read at the time of the tap, so it gives the row's
                    // current place even if items moved after binding. It can be
                    // RecyclerView.NO_POSITION while a layout update is pending.
                    mListener.onPositionClicked(row, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mOriginalList != null ? mOriginalList.documentPositionList.size() : 0);
    }

    /**
     * A static nested class, so it holds no reference to the adapter.
     */
    static class DocumentPositionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rlContainer;
        TextView tvProductCode, tvProductName, tvThirdRow, tvType, tvAmount;

        DocumentPositionsViewHolder(View itemView) {
            super(itemView);
            tvProductCode = itemView.findViewById(R.id.rv_document_positions_element_tv_product_code);
            tvProductName = itemView.findViewById(R.id.rv_document_positions_element_tv_product_name);
            tvThirdRow = itemView.findViewById(R.id.rv_document_positions_element_tv_third_row);
            tvAmount = itemView.findViewById(R.id.rv_document_positions_element_tv_amount);
            tvType = itemView.findViewById(R.id.rv_document_positions_element_tv_type);
            rlContainer = itemView.findViewById(R.id.rv_document_positions_element_rl_rowcontainer);
        }
    }

    /**
     * onProductInactive receives positions with status 702. onPositionClicked receives every other
     * position together with its adapter position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onProductInactive(ResponseDocumentPosition position);

        void onPositionClicked(ResponseDocumentPosition position, int jumpToPosition);
    }

}
