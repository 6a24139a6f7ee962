package si.garleno.moboswms.domain.response;

/**
 * ERP setting of a picking document type, passed on to the picking document list.
 */
public class ResponseDocumentErpSetting {
}
