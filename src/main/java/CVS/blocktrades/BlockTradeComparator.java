/*
 * Orders block trades by up to three named keys, each with its own direction, for use through the
 * generic ObjectComparator interface. compareTrades asks compareByKey for the primary key and
 * falls to the secondary, then the tertiary key, only on a tie. When the deciding level is
 * descending, the result is negated. Without a primary key it sorts ascending by sort time. Any
 * exception during comparison is reported and the pair counts as equal.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.SortOrder3;
import CVS.contract.ContractNames;
import CVS.quotes.BlockTrade;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

public class BlockTradeComparator implements ObjectComparator {

  private String primarySortKey = null;

  private String secondarySortKey = null;

  private String tertiarySortKey = null;

  private SortOrder3 primaryOrder = SortOrder3.UNSORTED;

  private SortOrder3 secondaryOrder = SortOrder3.UNSORTED;

  private SortOrder3 tertiaryOrder = SortOrder3.UNSORTED;

  public BlockTradeComparator(final String key1, final String key2, final String key3,
      final SortOrder3 order1, final SortOrder3 order2, final SortOrder3 order3) {

    primaryOrder = order1;
    secondaryOrder = order2;
    tertiaryOrder = order3;
    primarySortKey = key1;
    secondarySortKey = key2;
    tertiarySortKey = key3;
  }

  public int compareTrades(BlockTrade tr1, BlockTrade tr2) {
    int ret = 0;

    try {

      if (primarySortKey != null) {
        // The primary key is compared even when its order is UNSORTED, which sorts ascending. For
        // example, primary Qty descending with sizes 5 and 3 gives 1, negated to -1, so the larger
        // size comes first.
        ret = compareByKey(tr1, tr2, primarySortKey);
        // A secondary or tertiary key is used only if it is set and its order is not UNSORTED.
        if (ret == 0 && secondarySortKey != null && !secondaryOrder.equals(SortOrder3.UNSORTED)) {
          ret = compareByKey(tr1, tr2, secondarySortKey);
          if (ret == 0 && tertiarySortKey != null && !tertiaryOrder.equals(SortOrder3.UNSORTED)) {
            ret = compareByKey(tr1, tr2, tertiarySortKey);
            // tertiary is always the last sorting strategy
            if (tertiaryOrder.equals(SortOrder3.DESCENDING)) ret *= -1;
          }
          else if (secondaryOrder.equals(SortOrder3.DESCENDING)) ret *= -1;
        }
        else if (primaryOrder.equals(SortOrder3.DESCENDING)) ret *= -1;
      }
      // use default sorting
      else {
        ret = Long.compare(tr1.getSortTime(), tr2.getSortTime());
      }
    } catch (Throwable th) {
      ErrorReporter.report(th, getClass(), "Exception in BT's sorting strategy");
      ret = 0;
    }

    return ret;
  }

  /**
   * Returns a negative, zero or positive result for the named key. A null or unknown key gives 0,
   * and Time and Date both compare the full timestamps.
   */
  public int compareByKey(final BlockTrade n1, final BlockTrade n2, String key) {
    int ret = 0;

    if (key == null) {

    } else if (key.equals("Contract")) {
      ret = n1.getContract().getName().compareTo(n2.getContract().getName());
    } else if (key.equals("Qty")) {
      final Integer oi1 = Integer.valueOf(n1.getSize());
      final Integer oi2 = Integer.valueOf(n2.getSize());
      ret = Integer.compare(oi1.intValue(), oi2.intValue());

    } else if (key.equals("Price")) {
      // A NaN price sorts below any number, and two NaN prices are equal, so unpriced trades come
      // first in ascending order.
      if (!Double.isNaN(n1.getPrice()) && !Double.isNaN(n2.getPrice())) {
        final Double od1 = Double.valueOf(n1.getPrice());
        final Double od2 = Double.valueOf(n2.getPrice());
        ret = Double.compare(od1.doubleValue(), od2.doubleValue());
      } else if (Double.isNaN(n1.getPrice()) && !Double.isNaN(n2.getPrice())) {
        ret = -1;
      } else if (!Double.isNaN(n1.getPrice()) && Double.isNaN(n2.getPrice())) {
        ret = 1;
      } else {
        ret = 0;
      }
    } else if (key.equals("Time") || key.equals("Date")) {
      final Long ot1 = Long.valueOf(n1.getTimestamp());
      final Long ot2 = Long.valueOf(n2.getTimestamp());
      ret = Long.compare(ot1.longValue(), ot2.longValue());
    } else if (key.equals("Full Name")) {
      final String ft1 = ContractNames.fullName(n1.getContract());
      final String ft2 = ContractNames.fullName(n2.getContract());
      // If either full name is null, the trades count as equal on this key.
      if (ft1 != null && ft2 != null) {
        ret = ft1.compareTo(ft2);
      }
    }

    return ret;

  }

  @Override
  public int compare(Object _t1, Object _t2) {
    return compareTrades((BlockTrade) _t1, (BlockTrade) _t2);
  }

}
