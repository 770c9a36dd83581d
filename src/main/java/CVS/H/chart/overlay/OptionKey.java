package CVS.H.chart.overlay;

/** Simple enumeration of the plugin options. */
public enum OptionKey {

  /** Flag to show positions markers. */
  SHOW_POSITIONS,
  /** Flag to show labels for long and short positions. */
  SHOW_LABELS,
  /** Flag to show quantity values of the corresponding orders. */
  SHOW_QUANTITIES
  
}
