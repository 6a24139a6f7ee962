package si.garleno.moboswms.Services

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import si.garleno.moboswms.Interfaces.BarcodeScanInterface

/**
 * The barcode input of every screen, started at login. The screen in front sets its listener;
 * BarcodeScanService brings the scans (scanner broadcasts, the Intermec reader) and they go to that
 * listener only. A dialog may suspend the screen's listener and restore it when it closes.
 */
class BarcodeScanFlow : Service() {

    fun interface BarcodeListener : BarcodeScanInterface

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onDestroy() {
        BarcodeScanService.stop()
        running = false
        super.onDestroy()
    }

    companion object {
        private var running = false

        var barcodeScanInterface: BarcodeScanInterface? = null
            private set

        var suspendedBarcodeScanInterface: BarcodeScanInterface? = null

        private val dispatcher = BarcodeScanInterface { barcode -> barcodeScanInterface?.onBarcodeScanned(barcode) }

        @JvmStatic
        fun setBarcodeListener(listener: BarcodeScanInterface?, activity: Activity) {
            barcodeScanInterface = listener
            BarcodeScanService.start(activity, dispatcher)
        }

        @JvmStatic
        fun clearBarcodeListener() {
            barcodeScanInterface = null
        }

        /**
         * Keeps the current listener aside; scans reach nobody until a new one is set or it is restored.
         */
        @JvmStatic
        fun suspendBarcodeListener() {
            suspendedBarcodeScanInterface = barcodeScanInterface
            barcodeScanInterface = null
        }

        @JvmStatic
        fun restoreBarcodeListener() {
            if (suspendedBarcodeScanInterface != null) {
                barcodeScanInterface = suspendedBarcodeScanInterface
                suspendedBarcodeScanInterface = null
            }
        }

        @JvmStatic
        fun isBarcodeScanServiceRunning(context: Context): Boolean = running
    }
}
