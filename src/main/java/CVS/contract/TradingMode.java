package CVS.contract;

/**
* Represents a stock exchange's trading mode value.
* Used to organize the data within the exchanges/quotes sets.
*/
public enum TradingMode
{
// ------------------------------------------------------------
// public enums
// ------------------------------------------------------------
  ELECTRONIC,
  /**
   * Declaration order fixes ordinal() and compareTo. Reordering the constants changes both.
   */
  PIT_TRADED,
  CONTINUOUS;
}
