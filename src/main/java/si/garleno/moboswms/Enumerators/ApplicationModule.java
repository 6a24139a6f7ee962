package si.garleno.moboswms.Enumerators;

/**
 * The two modules a worker logs in to; value is what the preference last_used_application_module keeps.
 */
public enum ApplicationModule {
    WMS(1),
    ProofOfDelivery(2);

    public final int value;

    ApplicationModule(int value) {
        this.value = value;
    }
}
