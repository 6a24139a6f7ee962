/*
 * Holds one set of lot details as fields that are set once in the constructor and only read
 * through getters. Values are stored exactly as passed, with no checks, so any reference field may
 * be null. The quarantine flag is a primitive and is always true or false.
 */
package si.garleno.moboswms.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Lot details entered in the lot information dialog.
 */
public class ProductLotInformation {
    private final String description;
    /**
     * The getters return these Date objects themselves, so a caller that changes one changes this
     * object too.
     */
    private final Date dateOfManufacture;
    private final Date dateOfExpiry;
    private final BigDecimal cleanliness;
    private final boolean quarantine;
    private final String note;
    private final String variety;
    private final String countryCode;

    /**
     * The argument order matches the field order; swapping the two dates, or the adjacent strings,
     * would still compile.
     */
    public ProductLotInformation(String description, Date dateOfManufacture, Date dateOfExpiry, BigDecimal cleanliness,
                                 boolean quarantine, String note, String variety, String countryCode) {
        this.description = description;
        this.dateOfManufacture = dateOfManufacture;
        this.dateOfExpiry = dateOfExpiry;
        this.cleanliness = cleanliness;
        this.quarantine = quarantine;
        this.note = note;
        this.variety = variety;
        this.countryCode = countryCode;
    }

    public String getDescription() {
        return description;
    }

    public Date getDateOfManufacture() {
        return dateOfManufacture;
    }

    public Date getDateOfExpiry() {
        return dateOfExpiry;
    }

    public BigDecimal getCleanliness() {
        return cleanliness;
    }

    public boolean isQuarantine() {
        return quarantine;
    }

    public String getNote() {
        return note;
    }

    public String getVariety() {
        return variety;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
