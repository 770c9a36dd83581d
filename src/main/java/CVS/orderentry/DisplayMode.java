package CVS.orderentry;

/**
 * Which accounts the combo displays.
 */
public enum DisplayMode {
  /** show all accounts */
  ALL,
  /** onlyTrading accounts */
  TRADING,
  /** Trade or care accounts */
  TRADING_OR_CARE,
  /** Trade or care or EFP accounts */
  TRADING_OR_CARE_OR_EFP,
  /** Trade or care or view accounts */
  TRADING_OR_CARE_OR_VIEW,
  /** Trade or care or EFP or view accounts */
  TRADING_OR_CARE_OR_EFP_OR_VIEW,
  /** only risk accounts */
  RISK
}
