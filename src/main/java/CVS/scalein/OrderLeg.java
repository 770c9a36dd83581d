package CVS.scalein;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.util.BitFlags;

/**
 * One price level of a scale-in. Side, instrument and price are fixed; the quantity can still be
 * changed after construction.
 */
public class OrderLeg {

  /** the side */
  private Side side;

  /** the symbol */
  private Contract instrument;

  /** the quantity */
  private int qty;

  /** the price */
  private double price;

  public OrderLeg(Side side, Contract instrument, double price, int qty) {
    super();
    this.side = side;
    this.instrument = instrument;
    this.price = price;
    this.qty = qty;
  }

  /**
   * Return the side.
   * @return the side
   */
  public Side getSide() {
    return this.side;
  }

  /**
   * Return the instrument.
   * @return the instrument
   */
  public Contract getInstrument() {
    // Resolved through the contract factory on every call, with flags computed from fixed values,
    // rather than returned from the field.
    long flags = BitFlags.clearFlags(31L, 18L);
    return ContractFactory.getInstance().resolveWithFlags(this.instrument, flags);
  }

  /**
   * Return the quantity.
   * @return the quantity
   */
  public int getQty() {
    return this.qty;
  }

  /**
   * Set the quantity.
   * @param qty the quantity
   */
  public void setQty(int qty) {
    this.qty = qty;
  }

  /**
   * Return the price.
   * @return the price
   */
  public double getPrice() {
    return this.price;
  }

  /**
   * Return the formatted price.
   * @return the formatted price
   */
  public String formatPrice() {
    // Formats with the stored instrument, not the one getInstrument() resolves.
    return PriceConverter.formatPrice(this.instrument, this.price);
  }

  @Override
  public int hashCode() {
    return Double.hashCode(this.price);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (obj == this)
      return true;
    // Equality looks only at price; side, instrument and quantity are ignored.
    if (obj instanceof OrderLeg) {
      OrderLeg leg = (OrderLeg) obj;
      if (Double.compare(leg.getPrice(), this.price) == 0)
        return true;
    }
    return false;
  }

}
