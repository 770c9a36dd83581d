/*
 * Read-only view of an entry's instrument, qualifier, price, quantity, side and RFQ type.
 */
package CVS.rfq2;

import CVS.contract.Contract;

public interface OrderEntryModel {
  public Contract getInstrument();

  public char getQualifier();

  public double getPrice();

  public int getQuantity();

  public Side getSide();

  public RfqType getRfqType();
}
