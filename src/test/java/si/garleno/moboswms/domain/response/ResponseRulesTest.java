/*
 * Checks how two server answer types read their data. The SSCC job status is parsed from JSON with
 * Gson, and its state is checked to end only on some codes. The document's extra data is written
 * to a Parcel and read back, and set and unset fields must come back as they were.
 */
package si.garleno.moboswms.domain.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the server's answers: the SSCC job's end states, and a document's extra data across a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

    @Test
    public void ssccJobEndsOnCompletedFailedCanceledOrAmountConfirmation() {
        Gson gson = new Gson();
        // Codes 0 to 6 span both sides of the terminal range. For example, 1 and 6 must stay
        // non-terminal, while 2 and 5 must end the job.
        for (int code = 0; code <= 6; code++) {
            // Only statusCode changes between passes. boolval and progressPercent stay fixed, so
            // they cannot decide the result.
            ResponseIssueSsccJobStatus status = gson.fromJson(
                    "{\"boolval\":true,\"statusCode\":" + code + ",\"progressPercent\":50}", ResponseIssueSsccJobStatus.class);
            assertEquals("code " + code, code >= 2 && code <= 5, status.isTerminal());
        }
        assertEquals(ResponseIssueSsccJobStatus.IssueSsccJobState.NeedsAmountConfirmation,
                ResponseIssueSsccJobStatus.IssueSsccJobState.Companion.fromCode(5));
        // an unknown code is taken as still running
        assertEquals(ResponseIssueSsccJobStatus.IssueSsccJobState.Running,
                ResponseIssueSsccJobStatus.IssueSsccJobState.Companion.fromCode(9));
    }

    @Test
    public void documentAddInfoKeepsNullAndSetIdsAcrossParcel() {
        // customer_required, department_id and custom_field_list are never set. They must come
        // back as false, null and null.
        ResponseDocumentAddInfo info = new ResponseDocumentAddInfo();
        info.document_type_id = 3;
        info.location_to_required = true;
        info.customer_id = 42;
        info.customer_name = "Customer";
        info.location_from_id = null;
        info.location_to_id = 7;
        info.location_to_code = "A-01";

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel's position sits after the written data. Without the rewind, createFromParcel
        // would read from the end.
        parcel.setDataPosition(0);
        ResponseDocumentAddInfo copy = ResponseDocumentAddInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3, copy.document_type_id);
        assertTrue(copy.location_to_required);
        assertFalse(copy.customer_required);
        assertEquals(Integer.valueOf(42), copy.customer_id);
        assertEquals("Customer", copy.customer_name);
        assertNull(copy.department_id);
        assertNull(copy.location_from_id);
        assertEquals(Integer.valueOf(7), copy.location_to_id);
        assertEquals("A-01", copy.location_to_code);
        assertNull(copy.custom_field_list);
    }
}
