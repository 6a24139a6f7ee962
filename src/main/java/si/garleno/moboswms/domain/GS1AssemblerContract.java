package si.garleno.moboswms.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import si.garleno.moboswms.GS1AssemblerActivity;

/**
 * Opens the GS1 assembler screen with a partly filled GS1 (or null for an empty one) and gives back
 * the assembled GS1, or null when the screen was left without a result.
 */
public class GS1AssemblerContract extends ActivityResultContract<GS1, GS1> {
    public static final String EXTRA_GS1 = "GS1";

    @Override
    public Intent createIntent(Context context, GS1 input) {
        Intent intent = new Intent(context, GS1AssemblerActivity.class);
        intent.putExtra(EXTRA_GS1, input);
        return intent;
    }

    @Override
    public GS1 parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return (GS1) intent.getSerializableExtra(EXTRA_GS1);
    }
}
