/*
 * Column key for one curve. Its toString is the column header, and its ordering sorts columns by
 * contract time only, ignoring the market. Because equals is not overridden, keys in a HashMap
 * match by identity.
 */
package CVS.chart.export;

import CVS.contract.Security;
import CVS.util.DateTime;

class SeriesKey implements Comparable {
    private final DateTime contract;
    private final Security market;

    public SeriesKey(DateTime contract, Security market) {
        this.contract = contract;
        this.market = market;
    }

    @Override
    public String toString() {
        return this.market.getNameLong() + " ~ " + this.contract.getDateString();
    }

    public DateTime getContract() {
        return this.contract;
    }

    public int compareByContract(SeriesKey key) {
        DateTime time = this.getContract();
        DateTime other = key.getContract();
        // Two keys with equal millis compare as 0 whatever their markets.
        if (time.getMillis() > other.getMillis()) {
            return 1;
        } else {
            return time.getMillis() == other.getMillis() ? 0 : -1;
        }
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByContract((SeriesKey) o);
    }
}
