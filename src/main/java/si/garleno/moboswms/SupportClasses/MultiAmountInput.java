package si.garleno.moboswms.SupportClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseProduct;

/**
 * Amount dialog with two confirming actions on one field: OK (positive) hands the amount to the
 * first listener, Set (neutral) to the second; the caller decides what each means (add to the row
 * or set its total, the position or the detail amount). Up to three units (base, pack, second
 * pack) can be chosen, and a quick stock panel and the customer can be shown above the field.
 */
public class MultiAmountInput extends SimpleAmountInput {

    private final BigDecimal expectedAmount;
    private final BigDecimal amountInPack2;
    private final ResponseProduct product;
    private String unitOfMeasure2;
    private String unitOfMeasure3;
    private String customerName;
    private View stockPanelView;

    /** The field starts at currentAmount. */
    public MultiAmountInput(BigDecimal currentAmount, BigDecimal expectedAmount, BigDecimal amountInPack,
                            BigDecimal amountInPackForBarcode, Context context, AmountListener listener,
                            AmountListener secondListener, Runnable cancelListener, BigDecimal amountInPack2) {
        this(currentAmount, currentAmount, expectedAmount, amountInPack, amountInPackForBarcode, context,
                listener, secondListener, cancelListener, amountInPack2, null);
    }

    /** The field starts at detailAmount when startWithDetailAmount is set, else at currentAmount. */
    public MultiAmountInput(BigDecimal currentAmount, BigDecimal detailAmount, BigDecimal expectedAmount,
                            BigDecimal amountInPack, BigDecimal amountInPackForBarcode, Context context,
                            AmountListener listener, AmountListener secondListener, Runnable cancelListener,
                            BigDecimal amountInPack2, boolean startWithDetailAmount) {
        this(currentAmount, startWithDetailAmount ? detailAmount : currentAmount, expectedAmount, amountInPack,
                amountInPackForBarcode, context, listener, secondListener, cancelListener, amountInPack2, null);
    }

    /** The field starts at defaultAmount; the product's code and name are shown. */
    public MultiAmountInput(BigDecimal currentAmount, BigDecimal expectedAmount, BigDecimal amountInPack,
                            BigDecimal amountInPackForBarcode, Context context, AmountListener listener,
                            AmountListener secondListener, Runnable cancelListener, BigDecimal amountInPack2,
                            BigDecimal defaultAmount, ResponseProduct product) {
        this(currentAmount, defaultAmount, expectedAmount, amountInPack, amountInPackForBarcode, context,
                listener, secondListener, cancelListener, amountInPack2, product);
    }

    private MultiAmountInput(BigDecimal currentAmount, BigDecimal defaultAmount, BigDecimal expectedAmount,
                             BigDecimal amountInPack, BigDecimal amountInPackForBarcode, Context context,
                             AmountListener listener, AmountListener secondListener, Runnable cancelListener,
                             BigDecimal amountInPack2, ResponseProduct product) {
        super(currentAmount, defaultAmount, amountInPack, amountInPackForBarcode, context, null, listener, cancelListener);
        this.expectedAmount = expectedAmount;
        this.amountInPack2 = amountInPack2;
        this.product = product;
        this.neutralListener = secondListener;
        // Attached for real on show, like OK, so a wrong entry keeps the dialog open.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.multi_amount_input_set), (d, which) -> { });
        refreshUnits();
        refreshInfo();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setUnitOfMeasure(String unitOfMeasure, String unitOfMeasure2, String unitOfMeasure3) {
        this.unitOfMeasure2 = unitOfMeasure2;
        this.unitOfMeasure3 = unitOfMeasure3;
        setUnitOfMeasure(unitOfMeasure);
    }

    /** May be called while the dialog is showing. */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
        refreshInfo();
    }

    /** May be called while the dialog is showing, e.g. when the stock arrives; null hides the panel. */
    public void setStockPanel(QuickStockPanel stockPanel) {
        LinearLayout llStock = view.findViewById(R.id.dialog_amount_input_ll_stock);
        if (stockPanelView == null && stockPanel != null) {
            stockPanelView = LayoutInflater.from(context).inflate(R.layout.view_quick_stock_panel, llStock, false);
            llStock.addView(stockPanelView);
        }
        QuickStockPanel.bindRow(llStock, (TextView) view.findViewById(R.id.dialog_amount_input_tv_stock_title),
                stockPanelView, null, stockPanel);
    }

    // Also called from the super constructor, before the fields of this class are set.
    @Override
    protected void addPackUnits(List<String> labels) {
        addPackUnit(labels, unitOfMeasure2, amountInPack);
        addPackUnit(labels, unitOfMeasure3, amountInPack2);
        addPackUnit(labels, null, amountInPackForBarcode);
    }

    @Override
    protected List<String> infoLines() {
        List<String> lines = super.infoLines();
        if (product != null) {
            lines.add(0, (product.code != null ? product.code + " " : "") + (product.name != null ? product.name : ""));
        }
        if (expectedAmount != null && expectedAmount.signum() != 0) {
            lines.add(context.getString(R.string.amount_input_expected, format(expectedAmount), unitOfMeasure != null ? unitOfMeasure : "").trim());
        }
        if (customerName != null && !customerName.isEmpty()) {
            lines.add(customerName);
        }
        return lines;
    }
}
