/*
 * Keeps filled trades for one position either as a single lot or as a list of lots, and reports
 * their combined quantity, trade-weighted average price and security. The first addLot stores its
 * values directly in aggregate; the second moves that into a two-entry list alongside the new lot;
 * later calls append. Once the list exists, aggregate is only a cache that computeAggregate
 * rebuilds on demand and that adding a lot clears. reserveLots can switch to list form early.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

public class AggregatedPosition extends LifecycleObject
{
  /**
   * Holds the only lot while lots is null; otherwise a cached sum over lots, null until a getter
   * needs it.
   */
  private PositionLot aggregate;
  private ObjectList lots;

  public void release()
  {
    if (isReleased2())
      return;

    if (lots != null)
      lots.release();

    super.release();
  }

  private void computeAggregate()
  {
    if (aggregate != null)
      return;

    if (lots == null)
      return;

    double quantity = 0;
    int tradeCount = 0;
    double avgProductPrice = 0;

    for (int cntr = 0; cntr < lots.size(); cntr++)
    {
      PositionLot lot = (PositionLot) lots.get(cntr);
      quantity += lot.quantity;
      tradeCount += lot.count;
      // Price is weighted by trade count, not quantity: lots (count 2, price 100) and (count 1,
      // price 103) give (200 + 103) / 3 = 101.
      avgProductPrice += lot.averagePrice * lot.count;
    }

    aggregate = new PositionLot (this);
    aggregate.count = tradeCount;
    aggregate.quantity = quantity;
    if (lots.size() > 0)
      aggregate.security = ((PositionLot) lots.get(0)).security;

    // With no trades the average price stays at the field default 0.0; an empty list made by
    // reserveLots therefore reports quantity 0 and price 0 rather than NaN.
    if (tradeCount > 0)
      aggregate.averagePrice = avgProductPrice / tradeCount;
  }

  public void onInit() {
    // NOOP
  }

  public double getQuantity()
  {
    computeAggregate();
    return (aggregate != null) ? aggregate.quantity : Double.NaN;
  }

  public double getAveragePrice()
  {
    computeAggregate();
    return (aggregate != null) ? aggregate.averagePrice : Double.NaN;
  }

  public OrderState getSecurity()
  {
    computeAggregate();
    return (aggregate != null) ? aggregate.security : null;
  }

  public double getLotCount()
  {
    // Single-lot form reports one lot even before any add; lotAt(0) then yields null and the lot
    // getters return their fallbacks.
    return lots == null ? 1 : lots.size ();
  }

  private PositionLot lotAt(
    final int lot)
  {
    if (lots != null)
      return (PositionLot)lots.get (lot);

    // Without a list only index 0 exists.
    if (lot != 0)
      return null;

    return aggregate;
  }

  public double getLotQuantity(
    final int lot)
  {
    final PositionLot pl = lotAt(lot);
    return pl != null ?
        pl.quantity :
        Double.NaN;
  }

  public int getLotTradeCount(
    final int lot)
  {
    final PositionLot pl = lotAt(lot);
    return pl != null ?
        pl.count :
        0;
  }

  public double getLotPrice(
    final int lot)
  {
    final PositionLot pl = lotAt(lot);
    return pl != null ?
        pl.averagePrice :
        Double.NaN;
  }

  public OrderState getLotSecurity(
    final int lot)
  {
    final PositionLot pl = lotAt(lot);
    return pl != null ?
        pl.security :
        null;
  }

  public void addLot(
    final double quantityFilled,
    final int quantityOfTrades,
    final double avgPrice,
    final OrderState security)
  {
    try
    {
      if (lots == null)
      {
        if (aggregate == null)
        {
          aggregate = new PositionLot (this);

          aggregate.quantity = quantityFilled;
          aggregate.count = quantityOfTrades;
          aggregate.averagePrice = avgPrice;
          aggregate.security = security;
        }
        else
        {
          // Second lot: the stored aggregate becomes lot 0 so both lots keep their own values.
          lots = new ObjectList (2);

          PositionLot lot = new PositionLot (this);

          lot.quantity = aggregate.quantity;
          lot.count = aggregate.count;
          lot.averagePrice = aggregate.averagePrice;
          lot.security = aggregate.security;

          lots.add (lot);

          lot = new PositionLot (this);

          lot.quantity = quantityFilled;
          lot.count = quantityOfTrades;
          lot.averagePrice = avgPrice;
          lot.security = security;

          lots.add (lot);

          aggregate = null;
        }
      }
      else
      {
        final PositionLot lot = new PositionLot (this);

        lot.quantity = quantityFilled;
        lot.count = quantityOfTrades;
        lot.averagePrice = avgPrice;
        lot.security = security;

        lots.add (lot);

        aggregate = null;
      }
    }
    catch (final Throwable e)
    {
      // Failures are reported and swallowed, so adding a lot never throws.
      ErrorReporter.report(e, this.getClass(), "PL - append to profit");
    }
  }

  /**
   * Pre-allocate storage for the given number of additional lots. The
   * aggregate, if any, is considered to be the first lot.
   *
   * @param   lotsAllowance
   *          Number of lots to accommodate.
   */

  public void reserveLots(
    final int lotsAllowance)
  {
    final ObjectList tmp = this.lots;

    // The aggregate counts as one existing lot: aggregate present and allowance 3 gives 4.
    final int lots =
      lotsAllowance +
      (tmp != null ?
        tmp.size () :
        aggregate != null ? 1 : 0);

    // Two lots need no reservation, as addLot already sizes its list for two.
    if (lots <= 2)
      return;

    if (tmp == null)
    {
      this.lots = new ObjectList (lots);

      if (aggregate != null)
      {
        final PositionLot zero = new PositionLot (this);

        zero.quantity = aggregate.quantity;
        zero.count = aggregate.count;
        zero.averagePrice = aggregate.averagePrice;
        zero.security = aggregate.security;

        this.lots.add (zero);

        aggregate = null;
      }
    }
    else
      tmp.ensureCapacity (lots);
  }
}
