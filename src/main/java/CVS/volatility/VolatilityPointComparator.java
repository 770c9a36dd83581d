/*
 * Orders VolatilityPoints by their option's timestamp, ascending, which the binary search in
 * SettlementVolatilities relies on; equal timestamps compare as 0.
 */
package CVS.volatility;

import CVS.util.ObjectComparator;

import java.util.Objects;

class VolatilityPointComparator implements ObjectComparator {

  VolatilityPointComparator(SettlementVolatilities settlementVolatilities) {
    Objects.requireNonNull(settlementVolatilities);
  }

  public int compareByTime(VolatilityPoint x, VolatilityPoint y) {
    // Identical references return 0 before any timestamps are read.
    if (x == y) return 0;

    long time1 = x.quote.getTimestamp();
    long time2 = y.quote.getTimestamp();
    if (time1 < time2) return -1;
    if (time1 > time2) return 1;
    return 0;
  }

  @Override
  public int compare(Object first, Object second) {
    return compareByTime((VolatilityPoint) first, (VolatilityPoint) second);
  }
}
