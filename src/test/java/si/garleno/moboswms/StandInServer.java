package si.garleno.moboswms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import si.garleno.moboswms.SupportClasses.CommonFunctions;
import wmsstandin.WmsStandIn;

/** Test helper: the stand-in WMS server on a free loopback port, with the app's settings pointed at it. */
public final class StandInServer {

    private StandInServer() {
    }

    public static WmsStandIn start(Context context) throws IOException {
        WmsStandIn server = WmsStandIn.start(0, Path.of("stubs/server/wms-data.json"));
        CommonFunctions.setStringPreference(context, "server_url", "http://127.0.0.1:" + server.port() + "/");
        CommonFunctions.setStringPreference(context, "server_path", "WMS/");
        CommonFunctions.setStringPreference(context, "username", "android");
        CommonFunctions.setStringPreference(context, "password", "android");
        return server;
    }

    /** Runs the main looper until the condition holds (calls answer on other threads); fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
