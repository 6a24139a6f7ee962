/*
 * Holds an immutable snapshot of stock amounts from a quick-scan response and binds it to a panel
 * of up to three columns: warehouse, location and lot. from() decides which values are kept: a
 * null response or missing warehouse stock yields no panel, free location stock is kept only with
 * location stock, and lot values only when a serial is given and serial warehouse stock exists.
 * The getters derive display amounts, "on pallets" differences and empty-state flags from those
 * fields. bind() writes them into the layout and hides columns, dividers and subtitles with
 * nothing to show. bindRow() wraps this for a titled row and hides the row when no panel exists.
 */
package si.garleno.moboswms.SupportClasses;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseQuickScan;

/**
 * Info panel stanja iz ResponseQuickScan (warehouse / location / lot).
 * Skladen do treh stolpcev; stolpec brez vsebine (brez lokacije/lota) se ne prikaže.
 */
public final class QuickStockPanel {

    private final String unit;

    /**
     * Never null for a panel built by from(), which returns null instead.
     */
    private final BigDecimal warehouse;

    private final String locationCode;
    private final BigDecimal location;
    /**
     * Null whenever location is null, as set in from().
     */
    private final BigDecimal locationFree;

    private final String lotCode;
    private final BigDecimal lotLocation;
    private final BigDecimal lotLocationFree;
    /**
     * These four lot fields are null unless from() found a serial and serial warehouse stock;
     * lotLocationFree is also null when lotLocation is.
     */
    private final BigDecimal lotWarehouse;

    private QuickStockPanel(String unit, BigDecimal warehouse,
                            String locationCode, BigDecimal location, BigDecimal locationFree,
                            String lotCode, BigDecimal lotLocation, BigDecimal lotLocationFree, BigDecimal lotWarehouse) {
        this.unit = unit;

        this.warehouse = warehouse;

        this.locationCode = locationCode;
        this.location = location;
        this.locationFree = locationFree;

        this.lotCode = lotCode;
        this.lotLocation = lotLocation;
        this.lotLocationFree = lotLocationFree;
        this.lotWarehouse = lotWarehouse;
    }

    /** Izgradi panel; serial se uporabi samo, kadar je stanje po šarži postavljeno. */
    public static QuickStockPanel from(ResponseQuickScan response, String serial) {
        return from(response, serial, null);
    }

    public static QuickStockPanel from(ResponseQuickScan response, String serial, String unitOfMeasure) {
        if (response == null || response.getStockWarehouse() == null) {
            return null;
        }

        ResponseProduct product = response.getProduct();
        // A non-empty explicit unit wins over the product's unit_of_measure; with neither
        // available the unit is null and getUnit() returns "".
        String unit = (unitOfMeasure != null && !unitOfMeasure.isEmpty())
                ? unitOfMeasure
                : (product == null ? null : product.unit_of_measure);

        // The serial doubles as the lot code, so hasLot() is true exactly when this flag was true.
        boolean hasLot = serial != null && !serial.isEmpty() && response.getStockSerialWarehouse() != null;

        return new QuickStockPanel(unit, response.getStockWarehouse(),
                response.getStockLocationCode(), response.getStockLocation(), response.getStockLocation() == null ? null : response.getStockLocationFree(),
                hasLot ? serial : null,
                hasLot ? response.getStockSerialLocation() : null, hasLot && response.getStockSerialLocation() == null ? null : hasLot ? response.getStockSerialLocationFree() : null,
                hasLot ? response.getStockSerialWarehouse() : null);
    }

    /**
     * Null amounts render as an empty string, so absent values leave their text view blank.
     */
    private static String format(BigDecimal value) {
        return value == null ? "" : CommonFunctions.getFormatedValue(value);
    }

    /** Količina lokacije minus dostopna količina = količina na paletah, če je razlika pozitivna. */
    private static BigDecimal onPallets(BigDecimal location, BigDecimal free) {
        if (location == null || free == null) {
            return null;
        }

        // For example, location 10 and free 7 give 3 on pallets; free 10 gives 0 and free 12 gives
        // -2, both reported as null.
        BigDecimal pallets = location.subtract(free);

        return pallets.signum() > 0 ? pallets : null;
    }

    /* --------------------------------------------------------------------- */

    public String getWarehouseText() {
        return format(warehouse);
    }

    public String getUnit() {
        return unit == null ? "" : unit;
    }

    /** Naslov vrstice z enoto mere v oklepaju, če je znana. */
    public String getRowTitle(String rowTitle) {
        // For example, title "Stock" with unit "pcs" gives "Stock  (pcs)", and an empty title
        // gives "(pcs)" after trimming.
        if (rowTitle == null) {
            rowTitle = "";
        }
        if (unit != null && !unit.isEmpty()) {
            return (rowTitle + "  (" + unit + ")").trim();
        }

        return rowTitle;
    }

    /**
     * Poveže vrstico z naslovom in kompaktnim panelom; brez panela se vrstica skrije.
     */
    public static void bindRow(View row, android.widget.TextView rowTV, View pnl, String rowTitle, QuickStockPanel st) {
        if (row == null || rowTV == null || pnl == null) {
            return;
        }

        if (st == null) {
            row.setVisibility(View.GONE);
            return;
        }

        // An empty resulting title hides the title view but the row itself stays visible with its
        // compact panel.
        rowTitle = st.getRowTitle(rowTitle);
        rowTV.setText(rowTitle);
        rowTV.setVisibility(rowTitle.isEmpty() ? View.GONE : View.VISIBLE);
        st.bind(pnl, true);
        row.setVisibility(View.VISIBLE);
    }

    public boolean hasLocation() {
        return location != null;
    }

    /** Oznaka lokacije – koda lokacije, če obstaja, sicer naslov panela. */
    public String getLocationLabel(Context context) {
        if (locationCode != null && !locationCode.isEmpty()) {
            return locationCode;
        }

        return context.getString(R.string.quick_mode_stock_location);
    }

    /** Prikazna količina lokacije je prosta količina, če je znana, sicer skupna količina na lokaciji. */
    private BigDecimal shownLocationAmount() {
        return locationFree == null ? location : locationFree;
    }

    public String getLocationText() {
        return format(shownLocationAmount());
    }

    public boolean isLocationEmpty() {
        // A null amount counts as not empty, so a column without a value keeps the normal color.
        return shownLocationAmount() != null && shownLocationAmount().signum() <= 0;
    }

    public String getLocationSubText(Context context) {
        // Pallet text appears only when both location and free amounts are known and the
        // difference is positive.
        BigDecimal onPallets = onPallets(location, locationFree);

        if (onPallets != null) {
            return String.format(context.getString(R.string.quick_mode_stock_panel_on_pallets), format(onPallets));
        }

        return "";
    }

    /* --------------------------------------------------------------------- */

    public boolean hasLot() {
        return lotCode != null;
    }

    public String getLotCode() {
        return lotCode == null ? "" : lotCode;
    }

    /** Prikazna količina šarže: prosta na lokaciji, sicer skupna na lokaciji, sicer v skladišču. */
    private BigDecimal shownLotAmount() {
        // For example, with no free or location lot amounts but 5 in the warehouse, the lot column
        // shows 5.
        if (lotLocationFree != null) {
            return lotLocationFree;
        }

        return lotLocation == null ? lotWarehouse : lotLocation;
    }

    public String getLotText() {
        return format(shownLotAmount());
    }

    public boolean isLotEmpty() {
        return shownLotAmount() != null && shownLotAmount().signum() <= 0;
    }

    public String getLotSubText(Context context) {
        BigDecimal onPallets = onPallets(lotLocation, lotLocationFree);

        if (onPallets != null) {
            return String.format(context.getString(R.string.quick_mode_stock_panel_on_pallets), format(onPallets));
        }

        // Without a pallet difference, the full view shows the lot's warehouse total whenever both
        // lot location and lot warehouse amounts exist, even if they are equal.
        if (lotLocation != null && lotWarehouse != null) {
            return String.format(context.getString(R.string.quick_mode_stock_panel_lot_in_warehouse), format(lotWarehouse));
        }

        return "";
    }

    /** Kompaktni prikaz pokaže dodatno stanje šarže samo, če je kaj na paletah ali se skupna količina razlikuje. */
    public String getCompactLotSubText(Context context) {
        BigDecimal onPallets = onPallets(lotLocation, lotLocationFree);

        if (onPallets != null) {
            return getLotSubText(context);
        }

        // For example, lot location 4 and lot warehouse 4 give an empty compact subtitle, while 4
        // and 9 show the warehouse total.
        if (lotLocation != null && lotWarehouse != null && lotLocation.compareTo(lotWarehouse) != 0) {
            return getLotSubText(context);
        }

        return "";
    }

    /* --------------------------------------------------------------------- */

    /** Napihne in v celoti poveže standalone pregledni panel. */
    public View inflate(Context context, ViewGroup parent) {
        // Inflated without attaching to the parent; the caller adds the returned view.
        View panel = LayoutInflater.from(context).inflate(R.layout.view_quick_stock_panel, parent, false);

        bind(panel);

        return panel;
    }

    public void bind(View panel) {
        bind(panel, false);
    }

    /** compact=true uporabi manjšo pisavo in odmike ter skrije enoto pod skladiščem. */
    public void bind(View panel, boolean compact) {
        Context context = panel.getContext();
        float valueSize = compact ? 20f : 24f;
        // Converts dp to pixels with truncation: at density 2.0 compact gives 4 px and normal
        // gives 12 px.
        int paddingVertical = (int) ((compact ? 2 : 6) * context.getResources().getDisplayMetrics().density);

        panel.setPadding(panel.getPaddingLeft(), paddingVertical, panel.getPaddingRight(), paddingVertical);

        // warehouse
        TextView warehouseValue = panel.findViewById(R.id.quick_stock_panel_tv_warehouse_value);
        warehouseValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueSize);
        warehouseValue.setText(getWarehouseText());
        // The compact layout leaves the warehouse subtitle empty, so setSub hides it.
        setSub((TextView) panel.findViewById(R.id.quick_stock_panel_tv_warehouse_sub), compact ? "" : getUnit());

        // location stolpec (in njegov predhodni separator) se skrije, če nima lokacije
        panel.findViewById(R.id.quick_stock_panel_col_location).setVisibility(hasLocation() ? View.VISIBLE : View.GONE);
        panel.findViewById(R.id.quick_stock_panel_divider_location).setVisibility(hasLocation() ? View.VISIBLE : View.GONE);

        if (hasLocation()) {
            ((TextView) panel.findViewById(R.id.quick_stock_panel_tv_location_label)).setText(getLocationLabel(context));
            TextView locationValue = panel.findViewById(R.id.quick_stock_panel_tv_location_value);
            locationValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueSize);
            locationValue.setText(getLocationText());
            // Orange marks a location amount of zero or less; any other amount is white.
            locationValue.setTextColor(ContextCompat.getColor(context, isLocationEmpty() ? R.color.default_orange : R.color.default_white));
            setSub((TextView) panel.findViewById(R.id.quick_stock_panel_tv_location_sub), getLocationSubText(context));
        }

        // lot stolpec (in njegov predhodni separator) se skrije, če nima šifre šarže
        panel.findViewById(R.id.quick_stock_panel_col_lot).setVisibility(hasLot() ? View.VISIBLE : View.GONE);
        panel.findViewById(R.id.quick_stock_panel_divider_lot).setVisibility(hasLot() ? View.VISIBLE : View.GONE);

        if (hasLot()) {
            ((TextView) panel.findViewById(R.id.quick_stock_panel_tv_lot_label)).setText(getLotCode());
            TextView lotValue = panel.findViewById(R.id.quick_stock_panel_tv_lot_value);
            lotValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueSize);
            lotValue.setText(getLotText());
            // Same color rule for the lot amount, using the fallback chain of shownLotAmount().
            lotValue.setTextColor(ContextCompat.getColor(context, isLotEmpty() ? R.color.default_orange : R.color.default_white));
            // The compact view uses the narrower subtitle rule that omits an equal warehouse
            // total.
            setSub((TextView) panel.findViewById(R.id.quick_stock_panel_tv_lot_sub), compact ? getCompactLotSubText(context) : getLotSubText(context));
        }
    }

    /** Podnaslov je skrit, če je prazen. */
    private static void setSub(TextView sub, String text) {
        // Null and empty text are treated alike: the view is emptied and set to GONE, so stale
        // text never shows when it is made visible again.
        boolean visible = text != null && !text.isEmpty();

        sub.setText(visible ? text : "");
        sub.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
