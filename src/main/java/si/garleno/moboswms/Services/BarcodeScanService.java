/*
 * Routes scanned barcodes from several hardware sources to one static BarcodeScanInterface
 * callback. start registers a BroadcastReceiver on the given activity for a set of scan broadcast
 * actions. It also connects to the Intermec AIDC service, whose reader calls barcodeRead, which
 * posts the value to the UI thread of each tracked activity. All state is static, so a new start
 * first unregisters the receivers of the previous one. stop unregisters, restores the virtual
 * wedge, closes the reader and clears the callback.
 */
package si.garleno.moboswms.Services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.VirtualWedge;
import com.intermec.aidc.VirtualWedgeException;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.SupportClasses.IFC;

/**
 * One instance is attached to the Intermec reader as its listener; everything else lives in static
 * fields shared across start and stop calls.
 */
public class BarcodeScanService implements BarcodeReadListener {
    private static BarcodeReader bcr;
    private static BarcodeScanService scanService;
    private static VirtualWedge wedge;
    private static BarcodeScanInterface barcodeScanInterface;
    private static IntentFilter intentFilter = new IntentFilter();
    /**
     * Kept in step with activities so every receiver can be unregistered from every activity; both
     * lists are emptied by start and stop.
     */
    private static List<BroadcastReceiver> scannBroadcastReceivers = new ArrayList<>();
    private static List<Activity> activities = new ArrayList<>();

    @Override
    public void barcodeRead(BarcodeReadEvent barcodeReadEvent) {
        // Scans are dropped while the global hook flag is off or after stop has cleared the
        // callback.
        if (IFC.scanDispatchHookEnabled && barcodeScanInterface != null) {
            if (activities != null) {
                String scanValue = barcodeReadEvent.getBarcodeData().trim();

                for (Activity act : activities) {
                    // After start exactly one activity is tracked, so the callback runs once per
                    // scan, on that activity's UI thread.
                    act.runOnUiThread(() -> barcodeScanInterface.onBarcodeScanned(scanValue));
                }
            }
        }
    }

    /**
     * Replaces any previous callback and receivers; act becomes the only tracked activity.
     */
    public static void start(Activity act, BarcodeScanInterface barcodeScanInterface) {
        BarcodeScanService.barcodeScanInterface = barcodeScanInterface;
        scanService = new BarcodeScanService();

        intentFilter.addAction("si.garleno.action.RECVR");

        intentFilter.addAction("ACTION_BAR_SCAN");
        intentFilter.addAction("com.android.server.scannerservice.broadcast");
        //Cipherlab support
        intentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        intentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");

        // Unregistering a receiver an activity no longer holds throws IllegalArgumentException;
        // such failures are logged and the loop continues.
        if (activities != null) {
            for (Activity a : activities) {
                for (BroadcastReceiver br : scannBroadcastReceivers) {
                    try {
                        a.unregisterReceiver(br);
                    } catch (Exception ex) {
                        Log.e("BarcodeScanService", ex.getMessage() == null ? String.valueOf(ex) : ex.getMessage());
                    }
                }
            }
            activities.clear();
            scannBroadcastReceivers.clear();
        }
        activities.add(act);
        BroadcastReceiver scanReceiver;
        scanReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String source = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.source");
                // Intents whose datawedge source extra is "scanner" (case-insensitive) are read
                // from data_string whatever their action; all others fall through to the
                // per-action extras below.
                if (source != null && source.equalsIgnoreCase("scanner")){
                    String scanValue = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
                    if (scanValue != null && scanValue.length() > 0) {
                        if (IFC.scanDispatchHookEnabled && BarcodeScanService.barcodeScanInterface != null) {
                            // onReceive of a receiver registered this way runs on the main thread,
                            // so no runOnUiThread is needed here.
                            BarcodeScanService.barcodeScanInterface.onBarcodeScanned(scanValue.trim());
                        }
                    }
                } else {
                    String value = null;

                    // Each action has its own extra key; for example ACTION_BAR_SCAN with
                    // EXTRA_SCAN_DATA "  123 " delivers "123". An action matching none of these
                    // leaves value null, and nothing is sent.
                    if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")){
                        value = intent.getStringExtra("Decoder_Data");
                    } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")){
                        value = intent.getStringExtra("Decoder_Data");
                    } else if (intent.getAction().equals("si.garleno.action.RECVR")){
                        value = intent.getStringExtra("data");
                    } else if (intent.getAction().equals("com.android.server.scannerservice.broadcast")){
                        value = intent.getStringExtra("m3scannerdata");
                    } else if (intent.getAction().equals("ACTION_BAR_SCAN")){
                        value = intent.getStringExtra("EXTRA_SCAN_DATA");
                    }
                    // The length check is on the untrimmed value, so whitespace-only data passes
                    // and is delivered as an empty string.
                    if (value != null && value.length() > 0) {
                        if (IFC.scanDispatchHookEnabled && BarcodeScanService.barcodeScanInterface != null) {
                            BarcodeScanService.barcodeScanInterface.onBarcodeScanned(value.trim());
                        }
                    }
                }

            }
        };
        // Stored so the next start or stop can unregister it.
        scannBroadcastReceivers.add(scanReceiver);
        act.registerReceiver(scanReceiver, intentFilter);

        try {
            // An earlier reader is closed and the service disconnected before reconnecting, so
            // repeated start calls don't leave two readers attached.
            if (bcr != null) {
                bcr.close();
                bcr = null;
                AidcManager.disconnectService();
            }
            // The connection completes asynchronously; bcr and wedge are only assigned once
            // onConnect runs.
            AidcManager.connectService(act, new AidcManager.IServiceListener() {
                @Override
                public void onConnect() {
                    try {
                        bcr = new BarcodeReader();
                        wedge = new VirtualWedge();
                        // The wedge is switched off while this reader owns the scanner; stop
                        // switches it back on.
                        wedge.setEnable(false);
                        try {
                            if (bcr != null) {
                                bcr.setScannerEnable(true);
                                bcr.addBarcodeReadListener(scanService);
                            }
                        } catch (BarcodeReaderException e) {
                            e.printStackTrace();
                        }
                    } catch (BarcodeReaderException e) {
                        e.printStackTrace();
                    } catch (VirtualWedgeException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDisconnect() {
                }
            });
        } catch (Exception ex) {
            // Devices without the AIDC service end up here; broadcast scanning registered above
            // stays active.
            Log.i("BSS", "Intermec AidcManager unhandled exception - code probably not executed on intermec device");
        }
    }

    public static void stop(){
        // Captured before the lists are cleared, so disconnectService is only called when start
        // had registered an activity.
        boolean wasStarted = activities != null && activities.size() > 0;
        if (activities != null){
            for (Activity act : activities){
                for (BroadcastReceiver br : scannBroadcastReceivers) {
                    try {
                        act.unregisterReceiver(br);
                    } catch (Exception ex) {
                        Log.e("BarcodeScanService", ex.getMessage() == null ? String.valueOf(ex) : ex.getMessage());
                    }
                }
            }
            activities.clear();
            scannBroadcastReceivers.clear();
        }
        try {
            if (wedge != null){
                wedge.setEnable(true);
                wedge = null;
            }
            if (bcr != null){
                bcr.close();
                bcr = null;
            }
        } catch (VirtualWedgeException e) {
            e.printStackTrace();
        }
        if (wasStarted) {
            try {
                AidcManager.disconnectService();
            } catch (Exception ex) {
                Log.e("BCS->AidcManager", ex.getMessage() == null ? String.valueOf(ex) : ex.getMessage());
            }
        }
        // With the callback gone, any late barcodeRead or broadcast becomes a no-op.
        barcodeScanInterface = null;
    }

    /**
     * Returns null before the first start and after stop.
     */
    public static BarcodeScanInterface getBarcodeScanInterface() {
        return barcodeScanInterface;
    }

}
