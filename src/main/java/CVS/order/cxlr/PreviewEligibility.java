/*
 * Lazily created singleton that decides whether an order can be previewed. Only a non-null
 * single-leg order whose first leg has a contract accepted by CrossEligibility qualifies.
 */
package CVS.order.cxlr;

import CVS.contract.Contract;
import CVS.order.entry.crossorder.CrossEligibility;
import CVS.q.u.crossorder.CrossOrder;
import CVS.r.order.MultiLegOrder;

public class PreviewEligibility {
    private static volatile PreviewEligibility instance;

    static {
        PreviewEligibility.instance = null;
    }

    public static PreviewEligibility getInstance() {
        // Double-checked locking on the volatile field creates exactly one instance across
        // threads.
        if (PreviewEligibility.instance == null) {
            synchronized (PreviewEligibility.class) {
                if (PreviewEligibility.instance == null) {
                    PreviewEligibility.instance = new PreviewEligibility();
                }
            }
        }
        return PreviewEligibility.instance;
    }

    private PreviewEligibility() {
    }

    public boolean canPreview(final MultiLegOrder s) {
        if (s == null) {
            return false;
        }
        // Orders with zero or several legs are rejected before leg 0 is read.
        if (s.getLegCount() != 1) {
            return false;
        }
        final Contract securityDefinition = s.getLegSecurity(0);
        if (securityDefinition == null) {
            return false;
        }
        final CrossEligibility instance = CrossEligibility.getInstance();
        return instance.isEligible(securityDefinition);
    }

    /**
     * True only when no cross order is given.
     */
    public boolean isNullSource(final CrossOrder r) {
        return r == null;
    }
}
