package CVS.H.chart.overlay;

/** Simple enumeration of the position sides. */
public enum SideKey {

  /** Long positions. */
  LONG,
  /** Short positions. */
  SHORT;

}
