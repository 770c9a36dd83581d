package CVS.orderentry.watermark;

/**
 * Price basis of the simulation
 */
public enum PriceBasis
  {
  //Price
  CURRENT_PRICE,
  //Settlement
  PREVIOUS_SETTLEMENT,
  }
