package CVS.H.chart.overlay;

/** Simple enumeration of the plugin colors. */
public enum ColorKey {

  /** Position label text color. */
  TEXT,
  /** Color for the long position. */
  LONG,
  /** Color for the short position. */
  SHORT,
  /** Position label border color. */
  BORDER,
  /** Position label box color. */
  BOX
  
}
