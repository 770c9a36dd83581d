/*
 * Year and month pair that keys a StripBucket. It defines no equals, so StripsBuilder compares its
 * fields itself.
 */
package CVS.contractview;

import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

public class StripKey {
    private YearCode first;
    private FutureMonthCode second;

    public StripKey(YearCode first, FutureMonthCode second) {
        this.first = first;
        this.second = second;
    }

    public YearCode getFirst() {
        return first;
    }

    public FutureMonthCode getSecond() {
        return second;
    }
}
