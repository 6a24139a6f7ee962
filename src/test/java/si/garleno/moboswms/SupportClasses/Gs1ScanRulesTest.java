package si.garleno.moboswms.SupportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.GS1;

/** Scanned GS1 codes as the quick scan reads them: parsed, then assembled from several scans of one article. */
@RunWith(RobolectricTestRunner.class)
public class Gs1ScanRulesTest {

    private static final String GS = "\u001D";
    private final Context context = ApplicationProvider.getApplicationContext();
    private final List<GS1> assembled = new ArrayList<>();
    private final List<String> conflicts = new ArrayList<>();
    private final QuickScanGs1Assembler assembler = new QuickScanGs1Assembler(context, new QuickScanGs1Assembler.Listener() {
        @Override public void onAssembled(GS1 gs1, String barcodeCode) { assembled.add(gs1); }
        @Override public void onPendingChanged(String barcodeCode, int secondsRemaining) { }
        @Override public void onConflict(String message) { conflicts.add(message); }
    });

    private GS1 scan(String code) {
        return new GS1Parser().parse(code, context);
    }

    @Test
    public void scansOfOneArticleAreAssembledIntoOneCode() {
        // GTIN, expiry with day 00 and a variable lot ended by GS: no amount yet, so the code waits
        GS1 first = scan("]C101095011010209171728020010LOT-7" + GS + "21SN42");
        assertTrue(first.isGS1());
        assertEquals("09501101020917", first.getGtin());
        assertEquals("LOT-7", first.getLot());
        assertEquals("SN42", first.getSerial());
        Calendar due = Calendar.getInstance();
        due.setTime(first.getSerialDueDate());
        assertEquals(29, due.get(Calendar.DAY_OF_MONTH)); // day 00: the last day of February 2028
        assertTrue(assembler.offer(first, first.getOriginalInput()));
        assertTrue(assembler.hasPending());

        // the amount comes with a second scan, in the bracketed human-readable form
        GS1 second = scan("(01)09501101020917(30)12");
        assertTrue(assembler.offer(second, second.getOriginalInput()));
        assertEquals(1, assembled.size());
        GS1 code = assembled.get(0);
        assertEquals("12", code.getCount());
        assertEquals("LOT-7", code.getLot());
        assertEquals("280200", code.getExpirationDate());
        assertFalse(assembler.hasPending());
        assertEquals(code.toGS1String(), code.getOriginalInput());
    }

    @Test
    public void aConflictingForeignOrBrokenScanEndsOrSkipsThePendingCode() {
        GS1 first = scan("010950110102091710LOT-1");
        assembler.offer(first, first.getOriginalInput());
        // another lot of the same article: the pending code is dropped with a message
        GS1 other = scan("010950110102091710LOT-2");
        assertTrue(assembler.offer(other, other.getOriginalInput()));
        assertEquals(1, conflicts.size());
        assertTrue(conflicts.get(0).startsWith(context.getString(R.string.quick_issue_gs1_discarded).split("%")[0]));
        // an SSCC ends the pending code and is left to the caller
        GS1 sscc = scan("00395011010000000019");
        assertEquals("395011010000000019", sscc.getSscc());
        assertFalse(assembler.offer(sscc, sscc.getOriginalInput()));
        assertEquals("LOT-2", assembled.get(0).getLot());

        // a plain EAN-13 product code and a truncated GS1 are no GS1 and start nothing
        GS1 ean = scan("3830001234565");
        assertFalse(ean.isGS1());
        assertEquals("3830001234565", ean.getOriginalInput());
        assertFalse(assembler.offer(ean, ean.getOriginalInput()));
        assertFalse(scan("01095011010209").isGS1());
        assertNull(scan("01095011010209").getGtin());
    }
}
