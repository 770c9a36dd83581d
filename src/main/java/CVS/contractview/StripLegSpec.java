/*
 * One leg of a strip: the month bound that feeds StripBucket's high and low, and the security
 * whose trading months are loaded.
 */
package CVS.contractview;

import CVS.contract.FutureMonthCode;
import CVS.contract.Security;

public class StripLegSpec {
    private FutureMonthCode bound;
    private Security source;

    public StripLegSpec(FutureMonthCode bound, Security source) {
        this.bound = bound;
        this.source = source;
    }

    public FutureMonthCode getBound() {
        return bound;
    }

    public Security getSource() {
        return source;
    }
}
