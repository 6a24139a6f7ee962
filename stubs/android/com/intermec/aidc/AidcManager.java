// Stand-in (stubs/): the Intermec AIDC device SDK, which cannot be had. Only the members the app calls.
// No AIDC service runs here, so connectService never connects and the reader is never created.
package com.intermec.aidc;

import android.content.Context;

public class AidcManager {

    public interface IServiceListener {
        void onConnect();

        void onDisconnect();
    }

    public static void connectService(Context context, IServiceListener listener) {
    }

    public static void disconnectService() {
    }
}
