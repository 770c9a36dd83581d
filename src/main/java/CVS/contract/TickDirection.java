/*
 * Maps each tick direction one to one onto the PriceDirection of the same name.
 */
package CVS.contract;

public enum TickDirection {
  TOWARD_A_LOWER_PRICE(PriceDirection.TOWARD_A_LOWER_PRICE), 
  TOWARD_A_HIGHER_PRICE(PriceDirection.TOWARD_A_HIGHER_PRICE), 
  AT_PRICE(PriceDirection.AT_PRICE);

  private PriceDirection mappedValue;
  TickDirection(PriceDirection ag) {
    mappedValue = ag;
  }
  
  public PriceDirection getMapped() {
    return mappedValue;
  }
}
