package CVS.order.entry.widgets;

import CVS.contract.OrderStyle;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Orders the books of a MarketPanel by their quantity factor, largest first, so the first book
 * whose factor divides the quantity is the coarsest that fits.
 */
class QuantityFactorComparator implements ObjectComparator
{
  final MarketPanel owner;

  QuantityFactorComparator(MarketPanel owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public int compare(Object a, Object b)
  {
    return Integer.compare(owner.computeQuantityFactor((OrderStyle)b), owner.computeQuantityFactor((OrderStyle)a));
  }
}
