package CVS.rfq;

/**
 * The RFQ type flags and filter text a data set is built from. The is*On names are the ones
 * saved to xml; each reads the matching flag.
 */
interface AlgoStateStore {
  String getName();

  /** Futures. */
  boolean allowGroups();

  /** Options. */
  boolean allowFutures();

  /** Futures strategies. */
  boolean allowSingles();

  /** Options strategies. */
  boolean allowMulti();

  /** Covered strategies. */
  boolean allowPairs();

  /** Only the current user's RFQs. */
  boolean ownOnly();

  default String getFilterExpression() {
    return getName();
  }

  default boolean isFuturesOn() {
    return allowGroups();
  }

  default boolean isOptionsOn() {
    return allowFutures();
  }

  default boolean isFuturesStrategiesOn() {
    return allowSingles();
  }

  default boolean isOptionsStrategiesOn() {
    return allowMulti();
  }

  default boolean isCoveredStrategiesOn() {
    return allowPairs();
  }

  /**
   * Saved as "allRfqOn", which setXmlData reads back into the "all RFQ" box.
   */
  default boolean isAllRfqOn() {
    return !ownOnly();
  }
}
