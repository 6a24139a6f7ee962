package si.garleno.moboswms.Interfaces;

/**
 * Receives one scanned barcode.
 */
public interface BarcodeScanInterface {
    void onBarcodeScanned(String barcode);
}
