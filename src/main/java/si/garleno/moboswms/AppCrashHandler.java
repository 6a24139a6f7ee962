package si.garleno.moboswms;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * An uncaught exception is reported to the crash log, and the program starts again at the login
 * screen, which tells the user that it crashed.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Application application;

    public AppCrashHandler(Application application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
        Intent intent = new Intent(application, LoginTabbedActivity.class);
        intent.putExtra("CRASHED", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
