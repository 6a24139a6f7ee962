/*
 * Holds three integer inventory counters: total items, matched items and affected items.
 */
package si.garleno.moboswms.domain.response;

public class ResponseInventoryStatistics {
    public int items_count;
    public int items_matched;
    public int items_affected;
}
