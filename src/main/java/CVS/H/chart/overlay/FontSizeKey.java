package CVS.H.chart.overlay;

/** Simple enumeration of the font sizes. */
public enum FontSizeKey {

  /** Font size of the position labels. */
  FONT_SIZE

}
