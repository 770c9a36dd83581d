package CVS.order;

/**
 * Enumeration for all the possible TradeType field values.
 */
public enum TradeType
{
  /**
   * EFP, EFR and ENLT share names with OrderFeature constants but are a separate type.
   */
  PIT_TRADED,
  ELECTRONIC,
  EFP,
  EFR,
  ENLT
}
