/*
 * Collects consecutive GS1 scans of one item into a single GS1 object, so a GTIN scanned without a
 * count waits until later fragments add the missing data. offer() starts a pending object or
 * merges a new scan into it. When the object becomes complete, a 4-second inactivity deadline
 * passes, an SSCC arrives or a serial-type lookup confirms it, flush() hands it to the listener.
 * Conflicting or unusable scans discard it and report a conflict. A main-thread Handler tick
 * publishes the countdown every 500 ms. All state lives in pending, deadlineMs and
 * lookupRequestedFor.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;

/**
 * Sestavi en GS1 objekt iz več zaporedno skeniranih GS1 kod istega artikla.
 */
public class QuickScanGs1Assembler {
    /**
     * onPendingChanged receives (null, 0) each time the pending object is cleared, and a
     * description with the rounded-up seconds left while one waits; onAssembled receives the
     * merged object and its getOriginalInput(), not the barcode of the last scan.
     */
    public interface Listener {
        void onAssembled(GS1 gs1, String barcodeCode);
        void onPendingChanged(String barcodeCode, int secondsRemaining);
        void onConflict(String message);
    }

    private static final long TICK_MS = 500;

    private final Context context;
    private final Listener listener;
    /**
     * Bound to the main looper, so the tick and every listener call it triggers run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The partial object being assembled; only start() assigns it and only clear() nulls it, so
     * merges keep the same instance and identity checks against it stay meaningful.
     */
    private GS1 pending;
    /**
     * Absolute SystemClock.elapsedRealtime() time in ms; restartTimer() sets it 4000 ms after the
     * latest accepted scan.
     */
    private long deadlineMs;
    private boolean serialCompletes;
    private boolean serialTypeLookup;
    /** Zadnji GS1, za katerega smo že iskali tip artikla. */
    private GS1 lookupRequestedFor;

    /**
     * Reschedules itself every TICK_MS to refresh the countdown until the deadline, then flushes;
     * it stops once pending is null, which makes a tick left over after clear() harmless.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (pending == null) {
                return;
            }

            if (SystemClock.elapsedRealtime() >= deadlineMs) {
                flush();
            } else {
                publish();
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public QuickScanGs1Assembler(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Ko je vklopljeno, serijska številka zadošča za dokončanje kode tudi brez količine. */
    public void setSerialCompletes(boolean serialCompletes) {
        this.serialCompletes = serialCompletes;
    }

    /**
     * Vklopi preverjanje tipa artikla: če so vsi artikli za GTIN serijski (tip 3),
     * se koda s serijsko številko dokonča takoj.
     */
    public void enableSerialTypeLookup() {
        serialTypeLookup = true;
    }

    private static boolean hasSerial(GS1 gs1) {
        return gs1 != null && gs1.getSerial() != null && !gs1.getSerial().isEmpty();
    }

    /**
     * Sends at most one request per pending instance, because lookupRequestedFor holds the last
     * instance asked about; the Activity check guards the cast inside requestSerialType().
     */
    private void lookupSerialType() {
        GS1 candidate = pending;
        if (!serialTypeLookup || candidate == null || candidate == lookupRequestedFor
                || !hasSerial(candidate) || candidate.getGtin() == null || candidate.getGtin().isEmpty()
                || !(context instanceof Activity)) {
            return;
        }

        lookupRequestedFor = candidate;
        requestSerialType(candidate, candidate.getGtin());
    }

    /**
     * Poišče artikle za podano kodo; če so vsi serijskega tipa, čakajočo kodo dokonča.
     */
    private void requestSerialType(final GS1 target, final String code) {
        // Any exception while building or enqueuing the call is swallowed, so the assembly
        // continues as if no lookup existed.
        try {
            WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", (Activity) context)
                    .getProductsAllowEmpty(null, null, code).enqueue(new Callback<ResponseProductList>() {
                @Override
                public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response) {
                    // Drops stale replies: if the pending object was flushed, discarded or
                    // replaced since the request, target no longer matches and nothing happens.
                    if (pending != target || !response.isSuccessful()
                            || response.body() == null || response.body().productList == null) {
                        return;
                    }

                    if (response.body().productList.isEmpty()) {
                        // 14-mestni GTIN z vodilno ničlo poskusimo še kot 13-mestno kodo
                        if (code.length() == 14 && code.startsWith("0")) {
                            // For example, a 14-character code with a leading zero is retried as
                            // its 13-character remainder with the same target, so the staleness
                            // check still applies; a second empty reply is not retried because the
                            // code is then 13 characters long.
                            requestSerialType(target, code.substring(1));
                        }
                        return;
                    }

                    // Every product must be non-null with id_product_type 3; with two results of
                    // which one has another type, the method returns without flushing.
                    for (ResponseProduct product : response.body().productList) {
                        if (product == null || product.id_product_type != 3) {
                            return;
                        }
                    }

                    flush();
                }

                @Override
                public void onFailure(Call<ResponseProductList> call, Throwable t) {
                    // zaradi napake ne zavrzemo že sestavljenega GS1 objekta
                }
            });
        } catch (Exception e) {
            // napaka ob klicu ne vpliva na sestavljanje kode
        }
    }

    /**
     * For example, a GS1 with a serial but no count is complete only when serialCompletes is on.
     */
    private boolean isComplete(GS1 gs1) {
        return GS1Merge.hasCount(gs1)
                || (serialCompletes && gs1.getSerial() != null && !gs1.getSerial().isEmpty());
    }

    public boolean hasPending() {
        return pending != null;
    }

    /**
     * Podatke GS1 kode poveže z aktivnim parcialnim GS1 objektom.
     * @return false, če koda ni del povezovanja
     */
    public boolean offer(GS1 gs1, String barcodeCode) {
        // With nothing pending, only a GS1 that has a GTIN, has no SSCC and is not already
        // complete starts an assembly; anything else returns false so the caller handles the scan
        // normally.
        if (pending == null) {
            if (needsCompletion(gs1)) {
                start(gs1);
                return true;
            }
            return false;
        }

        // Plain scans are reparsed as fragments; a fragment is accepted only if it carries at
        // least one AI and no GTIN, SSCC or content, otherwise the pending object is dropped.
        if (!gs1.isGS1()) {
            gs1 = new GS1Parser().parseGs1Fragment(barcodeCode, context);

            // le fragment brez GTIN, SSCC in vsebine lahko dopolni čakajočo kodo
            if (!gs1.isGS1()
                    || gs1.getGtin() != null || gs1.getSscc() != null
                    || gs1.getContent() != null || gs1.getParsedAICount() <= 0) {
                discardPending();
                return false;
            }
        }

        // Returns false after flushing, so the caller still processes the SSCC scan itself.
        if (gs1.getSscc() != null && !gs1.getSscc().isEmpty()) {
            // SSCC zaključi čakajočo GS1 kodo
            flush();
            return false;
        }

        // The recursive call ends in the pending == null branch, so the new scan may start a fresh
        // assembly.
        if (gs1.getGtin() != null && pending.getGtin() != null
                && !gs1.getGtin().equals(pending.getGtin())) {
            discardPending();
            return offer(gs1, barcodeCode);
        }

        if (!GS1Merge.merge(pending, gs1, false)) {
            // podatki se ne ujemajo, zato začnemo znova z novo kodo
            discardPending();
            return offer(gs1, barcodeCode);
        }

        // An incomplete merge resets the 4-second deadline, so each accepted fragment gives the
        // user another full wait.
        if (isComplete(pending)) {
            flush();
        } else {
            restartTimer();
            publish();
            lookupSerialType();
        }

        return true;
    }

    /** Prisilno dokonča trenutni GS1 paket. */
    public void flush() {
        GS1 complete = pending;
        if (complete == null) {
            return;
        }

        // Clearing first means the listener sees onPendingChanged(null, 0) before onAssembled and
        // can offer new scans without touching the finished object.
        clear();
        GS1Merge.finalizeAssembled(complete);
        listener.onAssembled(complete, complete.getOriginalInput());
    }

    private void discardPending() {
        GS1 discarded = pending;
        if (discarded == null) {
            return;
        }

        // The description is taken from the discarded object; clear() then reports the empty state
        // before the conflict message.
        String info = describe(discarded);
        clear();
        listener.onConflict(String.format(context.getString(R.string.quick_issue_gs1_discarded), info));
    }

    /**
     * Drops the pending object silently: the listener only gets onPendingChanged(null, 0), with no
     * assembled or conflict callback.
     */
    public void cancel() {
        if (pending == null) {
            return;
        }

        clear();
    }

    private boolean needsCompletion(GS1 gs1) {
        return gs1 != null
                && gs1.isGS1()
                && gs1.getGtin() != null
                && !gs1.getGtin().isEmpty()
                && (gs1.getSscc() == null || gs1.getSscc().isEmpty())
                && !isComplete(gs1);
    }

    private void start(GS1 gs1) {
        pending = gs1;
        restartTimer();
        publish();
        lookupSerialType();
    }

    /**
     * Removing the queued tick first keeps a single tick chain alive however often the timer
     * restarts.
     */
    private void restartTimer() {
        handler.removeCallbacks(tick);
        deadlineMs = SystemClock.elapsedRealtime() + 4000L;
        handler.postDelayed(tick, TICK_MS);
    }

    private void clear() {
        pending = null;
        handler.removeCallbacks(tick);
        listener.onPendingChanged(null, 0);
    }

    private void publish() {
        GS1 complete = pending;
        if (complete == null) {
            return;
        }

        // For example, 3200 ms left gives ceil(3.2) = 4 seconds, and a deadline already passed
        // gives 0.
        long remainingMs = Math.max(0, deadlineMs - SystemClock.elapsedRealtime());
        int secondsRemaining = (int) Math.max(0, Math.ceil(remainingMs / 1000.0));
        listener.onPendingChanged(describe(complete), secondsRemaining);
    }

    /**
     * Builds text such as "GTIN g · LOT l · SN s · <date note> · <count text>", where lot, serial
     * and date parts appear only when present, and the count part falls back to the missing-count
     * string.
     */
    private String describe(GS1 gs1) {
        StringBuilder info = new StringBuilder();
        info.append("GTIN ").append(gs1.getGtin());
        if (gs1.getLot() != null && !gs1.getLot().isEmpty()) {
            info.append(" · LOT ").append(gs1.getLot());
        }
        if (gs1.getSerial() != null && !gs1.getSerial().isEmpty()) {
            info.append(" · SN ").append(gs1.getSerial());
        }
        if (gs1.getDueDate() != null || gs1.getExpirationDate() != null || gs1.getBestBeforeDate() != null) {
            info.append(" · ").append(context.getString(R.string.quick_issue_gs1_pending_has_date));
        }
        info.append(" · ");
        if (GS1Merge.hasCount(gs1)) {
            info.append(String.format(context.getString(R.string.quick_issue_gs1_pending_count), gs1.getCount()));
        } else {
            info.append(context.getString(R.string.quick_issue_gs1_pending_count_missing));
        }
        return info.toString();
    }
}
