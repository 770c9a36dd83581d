package CVS.order.entry.crossorder;

import CVS.Provisioning;
import CVS.contract.Contract;

/**
 * Decides whether a contract may be traded as a cross order: the provisioned "enableCrossOrders"
 * feature must be on.
 */
public class CrossEligibility {
    /** Provisioning feature bit loaded from "enableCrossOrders". */
    static final long CROSS_ORDERS_FEATURE = 3458764513824735232L;

    private static final CrossEligibility instance = new CrossEligibility();

    public static CrossEligibility getInstance() {
        return instance;
    }

    private CrossEligibility() {
    }

    public boolean isEligible(final Contract contract) {
        return contract != null && Provisioning.getInstance().hasFeature(CROSS_ORDERS_FEATURE);
    }
}
