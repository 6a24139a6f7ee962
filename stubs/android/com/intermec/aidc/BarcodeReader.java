// Stand-in (stubs/): the Intermec AIDC device SDK, which cannot be had. Only the members the app calls.
// No AIDC service runs here, so connectService never connects and the reader is never created.
package com.intermec.aidc;

public class BarcodeReader {
    public BarcodeReader() throws BarcodeReaderException {
    }

    public void setScannerEnable(boolean enable) throws BarcodeReaderException {
    }

    public void addBarcodeReadListener(BarcodeReadListener listener) {
    }

    public void close() {
    }
}
