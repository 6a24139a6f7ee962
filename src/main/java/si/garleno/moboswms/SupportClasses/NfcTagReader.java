/*
 * Reads NFC-A tag UIDs in reader mode and passes them to a listener on the UI thread as uppercase
 * hex, playing its own vibration and beep instead of the system sound. Static helpers report
 * whether an adapter exists and is switched on, and treat any platform exception as no NFC. start
 * enables reader mode on the held activity and sets readerModeEnabled only on success. stop
 * disables it once and clears that flag.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

/**
 * Branje NFC značke v Reader Mode (NfcAdapter.enableReaderMode).
 */
public class NfcTagReader {

    private static final String TAG = "NfcTagReader";

    /** Trajanje vibracije ob prepoznani znački. */
    private static final int READ_VIBRATION_MS = 100;

    /** Trajanje/glasnost potrdilnega piska ob branju. */
    private static final int READ_BEEP_MS = 150;
    private static final int READ_BEEP_VOLUME = 80;

    public interface OnTagListener {
        /** UID značke kot HEX (velike črke, `02X`). Kliče se na MAIN threadu. */
        void onTag(String idHex);
    }

    private final Activity activity;
    /**
     * True only after enableReaderMode succeeded; it lets stop skip disabling when nothing was
     * enabled.
     */
    private boolean readerModeEnabled;

    public NfcTagReader(Activity activity) {
        this.activity = activity;
    }

    private static NfcAdapter getAdapter(Context context) {
        try {
            // An exception here is logged and mapped to null, which callers treat as a device
            // without NFC.
            return NfcAdapter.getDefaultAdapter(context.getApplicationContext());
        } catch (Exception ignored) {
            // Obravnavaj kot "ni NFC".
            Log.w(TAG, "NfcAdapter ni na voljo", ignored);
            return null;
        }
    }

    /** Ali naprava sploh podpira NFC branje. */
    public static boolean isAvailable(Context context) {
        return getAdapter(context) != null;
    }

    /** Ali je NFC vklopljen v nastavitvah naprave. */
    public static boolean isEnabled(Context context) {
        try {
            NfcAdapter adapter = getAdapter(context);
            // isEnabled may also throw; that case also answers false.
            return adapter != null && adapter.isEnabled();
        } catch (Exception ignored) {
            return false;
        }
    }

    /** UID značke → "04A1B2C3" (velike črke). */
    public static String toHex(byte[] id) {
        // A null id yields "", which start treats as no tag.
        if (id == null) return "";
        StringBuilder sb = new StringBuilder(id.length * 2);
        for (byte b : id) {
            // Masking with 0xFF keeps negative bytes as two digits, e.g. (byte) 0xA1 gives "A1"
            // rather than a sign-extended value; {0x04, (byte) 0xA1} gives "04A1".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Vibracija + kratek potrdilni pisk ob prepoznani znački.
     */
    public static void playReadFeedback(Context context) {
        boolean vibrated = false;
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // VibrationEffect exists from API 26; older devices use the duration-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(READ_VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //noinspection deprecation
                    vibrator.vibrate(READ_VIBRATION_MS);
                }
                vibrated = true;
            }
        } catch (Exception ignored) {
            Log.w(TAG, "vibracija ob branju značke ni uspela", ignored);
        }
        // Po uspešni vibraciji pisk upošteva nastavitev zvočnih obvestil.
        if (vibrated && !CommonFunctions.getSoundNotificationsPreference(context)) {
            return;
        }
        playReadBeep();
    }

    /**
     * Potrdilni pisk ob branju na STREAM_NOTIFICATION.
     */
    private static void playReadBeep() {
        try {
            // Volume 80 on ToneGenerator's 0–100 scale.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, READ_BEEP_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, READ_BEEP_MS);
            // Sprosti šele, ko ton odzveni.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, READ_BEEP_MS + 200);
        } catch (Exception ignored) {
            Log.w(TAG, "pisk ob branju značke ni uspel", ignored);
        }
    }

    /**
     * Vklopi Reader Mode.
     */
    public void start(final OnTagListener listener) {
        // Nothing happens without a listener or with NFC off, and readerModeEnabled then stays
        // false.
        if (listener == null || !isEnabled(activity)) return;
        NfcAdapter adapter = getAdapter(activity);
        if (adapter == null) return;
        try {
            adapter.enableReaderMode(
                    activity,
                    new NfcAdapter.ReaderCallback() {
                        @Override
                        public void onTagDiscovered(Tag tag) {
                            // Callback ne pride na UI nit — UID prenesi na main.
                            final String tagId = toHex(tag != null ? tag.getId() : null);
                            // Tags without a readable UID are dropped silently, with no feedback.
                            if (tagId.isEmpty()) return;
                            // Feedback plays on the reader thread before the listener call is
                            // posted to the UI thread.
                            playReadFeedback(activity);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTag(tagId);
                                }
                            });
                        }
                    },
                    NfcAdapter.FLAG_READER_NFC_A
                            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                            | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    null);
            readerModeEnabled = true;
        } catch (Exception ignored) {
            Log.w(TAG, "enableReaderMode ni uspel", ignored);
        }
    }

    /** Ugasne Reader Mode. */
    public void stop() {
        if (!readerModeEnabled) return;
        // Cleared before disabling, so a failing disable is not retried on the next stop.
        readerModeEnabled = false;
        try {
            NfcAdapter adapter = getAdapter(activity);
            if (adapter != null) adapter.disableReaderMode(activity);
        } catch (Exception ignored) {
            Log.w(TAG, "disableReaderMode ni uspel", ignored);
        }
    }
}
