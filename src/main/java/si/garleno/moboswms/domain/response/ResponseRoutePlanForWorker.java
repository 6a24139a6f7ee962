/*
 * Plain nested holder read by the delivery sync: storeRoutePlan in SyncManager turns a plan, each
 * of its documents and each document's positions and contacts into database rows, looked up by the
 * ids held here.
 */
package si.garleno.moboswms.domain.response;

import java.util.List;

/**
 * A route plan of the worker with the documents to deliver, each with its customer, the
 * customer's contacts and the document's positions, as the delivery sync stores them.
 */
public class ResponseRoutePlanForWorker {
    /**
     * Used as the key of the stored plan and of the list of plans that the old-plan cleanup keeps.
     */
    public int id_route_plan;
    /**
     * The sync stores each plan under the worker id it asked for and does not read this field.
     */
    public int id_worker;
    public int id_truck;
    public String name;
    public String route_date;
    public List<Document> documents;

    public static class Document {
        public int id_document_head;
        /**
         * Applied to a stored document only while its device row is still at status 1001 and not
         * uploaded.
         */
        public int delivery_order;
        public String wms_head_number;
        public String erp_head_number;
        public Integer number_of_packages;
        /**
         * Written by its own query after the head row has been stored.
         */
        public String courier_package_number;
        public int status;
        public String note;
        public String created_date_time;
        public String customer_erp_code;
        public String customer_name;
        public String customer_address;
        public String customer_city;
        public String customer_postal_code;
        public String customer_country;
        public String customer_country_code;
        public String customer_contact;
        public String customer_phone;
        public String customer_email;
        /**
         * A null list is treated by the sync as empty.
         */
        public List<Contact> contacts;
        public List<Position> positions;
    }

    public static class Contact {
        public int id_customer_contact;
        public String contact_name;
        public String contact_last_name;
        public String contact_email;
        public String contact_phone;
        public String contact_mobile_phone;
        public String contact_function;
        public String contact_address;
        public String contact_note;
    }

    public static class Position {
        public int id_document_position;
        public String product_code;
        public String product_name;
        public String product_serial;
        public String note;
        /**
         * A float, unlike the BigDecimal amounts of the other responses.
         */
        public float amount;
    }
}
