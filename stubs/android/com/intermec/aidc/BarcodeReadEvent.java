// Stand-in (stubs/): the Intermec AIDC device SDK, which cannot be had. Only the members the app calls.
// No AIDC service runs here, so connectService never connects and the reader is never created.
package com.intermec.aidc;

public class BarcodeReadEvent {
    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
