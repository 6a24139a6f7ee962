package si.garleno.moboswms.SupportClasses;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import si.garleno.moboswms.domain.GS1;

/**
 * Shared "fill-only-empty, detect-conflict" merge for GS1 AI values.
 *
 * Semantics:
 * - For each field of GS1 that is NOT one of the fields listed in
 *   NON_AI_FIELDS below: if destination value is null and source value is non-null,
 *   copy source into destination and increment destination's parsedAICount.
 * - If both sides are non-null and not equal:
 *     - manualEdit=true  -> force-overwrite the destination field
 *     - manualEdit=false -> roll back every mutation this call made (including the
 *       parsedAICount increments) and return false.
 * - Returns true on successful fill (parsedAICount may have been incremented).
 *   Returns false on conflict or unexpected IllegalAccessException (rolled back).
 *
 * NON_AI_FIELDS must not be modified by this logic; they store parse metadata
 * and remnants rather than GS1 AI values.
 */
public final class GS1Merge {

    /**
     * Static helpers only; no instances are created.
     */
    private GS1Merge() {}

    // Fields that hold parse metadata / internal state, not GS1 AI values.
    private static final Set<String> NON_AI_FIELDS = new HashSet<>(Arrays.asList(
        "originalInput", "remnants", "gs1Match", "gs1FakeMatch",
        "modifiedAfterParse", "parsedAICount", "countFromBarcode",
        "isEAN13WeightCode"));

    /**
     * Merges non-null fields from {@code source} into {@code destination},
     * filling only fields that are currently null (or whose values are equal).
     *
     * @param destination the GS1 object being built up (accumulator)
     * @param source      the GS1 object whose fields are being merged in
     * @param manualEdit  if true, conflicting non-null values are overwritten
     *                    rather than causing a rollback
     * @return true if the merge succeeded (filled or no-op); false if a conflict
     *         was detected and the destination was rolled back to its pre-call state.
     */
    public static boolean merge(GS1 destination, GS1 source, boolean manualEdit) {
        // Full snapshot of the destination taken before any mutation.
        // On conflict or IllegalAccessException we restore from this map so members
        // written in earlier loop iterations (before a conflict field is reached)
        // are also rolled back.
        Map<Field, Object> rollback = new HashMap<>();
        // parsedAICount is in NON_AI_FIELDS, so it is not in the snapshot and must be saved
        // separately to be restored on rollback.
        int prevParsedAICount = destination.getParsedAICount();

        try {
            // Capture all AI fields before mutation.
            for (Field field : GS1.class.getDeclaredFields()) {
                // Static fields belong to the class, not to destination or source, so they are
                // neither merged nor snapshotted.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Metadata fields are left out of the snapshot too, so restore() never touches
                // them.
                if (NON_AI_FIELDS.contains(field.getName())) {
                    continue;
                }
                // Needed so get/set work on non-public fields; restore() relies on this having run
                // for every snapshotted field.
                field.setAccessible(true);
                rollback.put(field, field.get(destination));
            }

            // HashMap order is unspecified, so fields may be filled before a conflict is found.
            // The full snapshot makes rollback independent of that order.
            for (Map.Entry<Field, Object> entry : rollback.entrySet()) {
                Field field = entry.getKey();
                Object source1Val = field.get(source);
                // Each field is visited once, so the snapshot value is still the destination's
                // current value at this point.
                Object source1Tmp = entry.getValue(); // current value in destination (== rollback snapshot)

                if (source1Val == null) {
                    // Nothing to offer for this field; keep whatever destination already has.
                }
                else if (source1Tmp == null) {
                    // Destination has nothing; fill from source.
                    field.set(destination, source1Val);
                    // One increment per newly filled field. For example, a count of 2 plus 3
                    // non-conflicting new fields gives 5. Equal or force-overwritten values add
                    // nothing.
                    destination.setParsedAICount(destination.getParsedAICount() + 1);
                }
                else if (!source1Val.equals(source1Tmp)) {
                    // Both sides have a value but they differ.
                    if (manualEdit) {
                        // Force-overwrite: user explicitly edited this field.
                        // We do NOT increment parsedAICount here — no "fill" is happening.
                        field.set(destination, source1Val);
                    }
                    else {
                        // Conflict: restore destination and abort.
                        restore(destination, rollback, prevParsedAICount);
                        // Stops at the first conflict; later fields are not examined.
                        return false;
                    }
                }
                // else: values are equal — no-op
            }
            return true;
        }
        catch (IllegalAccessException e) {
            // Should not happen; rollback and return false to prevent a corrupted merge.
            restore(destination, rollback, prevParsedAICount);
            return false;
        }
    }

    /**
     * Writes every snapshotted value back, including fields this call never changed, then resets
     * the count saved before the merge.
     */
    private static void restore(GS1 destination, Map<Field, Object> rollback, int prevParsedAICount) {
        for (Map.Entry<Field, Object> e : rollback.entrySet()) {
            try {
                e.getKey().set(destination, e.getValue());
            }
            catch (IllegalAccessException ignored) {
                // Already accessible; field type is correct by construction.
            }
        }
        destination.setParsedAICount(prevParsedAICount);
    }

    /**
     * Returns true if the GS1 object carries a positive count.
     *
     * A count of zero is treated as absent.
     */
    public static boolean hasCount(GS1 p) {
        // Null, empty or unparsable counts are treated as absent.
        if (p == null || p.getCount() == null || p.getCount().isEmpty()) {
            return false;
        }
        BigDecimal n = CommonFunctions.newBigDecimal(p.getCount());
        // Zero (including "0.000") and negative counts count as absent.
        return n != null && n.signum() > 0;
    }

    /**
     * Sets originalInput from the assembled GS1 string and marks whether the
     * count came from the barcode (a positive count that is not an EAN-13
     * weight code).
     */
    public static void finalizeAssembled(GS1 p) {
        // originalInput is rebuilt from the merged fields, not kept from any single scan.
        p.setOriginalInput(p.toGS1String());
        // The weight-code flag is only read when a positive count exists, because &&
        // short-circuits.
        p.setCountFromBarcode(hasCount(p)
                && !p.getIsEAN13WeightCode());
    }

}
