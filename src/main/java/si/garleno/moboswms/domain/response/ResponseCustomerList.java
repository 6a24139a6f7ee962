/*
 * Wraps a list of customers, and that list starts empty.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseCustomerList {
    public List<ResponseCustomer> customer_list = new ArrayList<>();
}
