/*
 * Holds one serial's stock entry: its due date text, amount, and an optional SSCC id and code.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

public class ResponseStockAllSerials {
    public String serial;
    public String serial_due_date;
    public BigDecimal amount;
    public Integer id_SSCC;
    public String SSCC_code;
}
