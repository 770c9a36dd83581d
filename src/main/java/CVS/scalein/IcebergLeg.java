/*
 * Holds one leg of a scale-in iceberg: side, contract, price, quantity and lots, of which only
 * quantity and lots can change. Equality and hashing use the price alone, so legs at the same
 * price are equal whatever their side or contract.
 */
package CVS.scalein;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.util.BitFlags;

class IcebergLeg
{
  private Side side;
  private Contract instrument;
  private int quantity;
  private int lots;
  private double price;

  public IcebergLeg(Side side, Contract instrument, double price, int quantity, int lots)
  {
    this.side = side;
    this.instrument = instrument;
    this.price = price;
    this.quantity = quantity;
    this.lots = lots;
  }

  public Side getSide() {
    return this.side;
  }

  public Contract getInstrument() {
    return this.instrument;
  }

  public Contract resolveInstrument() {
    long flags = BitFlags.clearFlags(31L, 18L);
    // The contract is resolved through the shared ContractFactory with flags derived by
    // BitFlags.clearFlags.
    return ContractFactory.getInstance().resolveWithFlags(this.instrument, flags);
  }

  public int getQuantity() {
    return this.quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public int getLots() {
    return this.lots;
  }

  public void setLots(int lots) {
    this.lots = lots;
  }

  public double getPrice() {
    return this.price;
  }

  public String formatPrice() {
    return PriceConverter.formatPrice(this.instrument, this.price);
  }

  /**
   * The hash depends only on the price, matching equals.
   */
  @Override
  public int hashCode()
  {
    return Double.valueOf(this.price).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }if (obj == this) {
      return true;
    }
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
    // Double.hashCode used above.
    if (((obj instanceof IcebergLeg)) && 
      (Double.compare(((IcebergLeg)obj).getPrice(), this.price) == 0))
    {
      return true;
    }
    return false;
  }
}
