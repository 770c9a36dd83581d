package CVS.orderentry2;

/**
 * Plain per-lot record; the fields are written directly by AggregatedPosition.
 */
class PositionLot
{
  public double quantity;
  public int count;
  public double averagePrice;
  public OrderState security;

  /**
   * Constructor. Requires the owning aggregated position.
   *
   * @param owner
   *        The owning aggregated position.
   */

  PositionLot(
    final AggregatedPosition owner)
  {
    // The owner is required to be non-null but is not kept.
    if (owner == null)
      throw new NullPointerException();
  }
}
