/*
 * Supplies the chart style names allowed for a chart type, selected by a type byte. It answers
 * membership and default-style queries against those names through one lazily created shared
 * instance.
 */
package CVS.chart;

class ChartStyleNames {
  private static ChartStyleNames instance = null;
  private static String [] barStyleNames   = {"Bars", "Candles", "Lines", "Area" };
  private static String [] lineStyleNames  = {"Lines", "Area", "Candles", "Bars" };
  private static String [] pnfStyleNames      = {"Points And Figure" };

  private ChartStyleNames() {
  }

  /**
   * Creates the instance on the first call and returns that same instance afterwards.
   */
  static public ChartStyleNames getInstance() {
    if (instance == null) {
      instance = new ChartStyleNames();
    }
    return instance;
  }

  // type 0 selects the bar styles, type 2 the line styles, any other type point and figure
  public String[] getStyleNames(byte type, String pageName) {
    // pageName is not read, so this returns the same arrays as the private overload, and callers
    // receive the shared static array itself.
    if (type == 0)
      return barStyleNames;

    if (type == 2)
      return lineStyleNames;

    return pnfStyleNames;
  }

  private String[] getStyleNames(byte type) {
    if (type == 0)
      return barStyleNames;

    if (type == 2)
      return lineStyleNames;

    return pnfStyleNames;
  }

  /**
   * Uses an exact, case-sensitive match against the names for the type.
   */
  public boolean isStyleName(byte type, String pageName, String styleName) {
    String styleNames[] = getStyleNames(type, pageName);

    for (int i = 0; i < styleNames.length; i++) {
      if (styleNames[i].equals(styleName))
        return true;
    }

    return false;
  }

  public boolean hasStyleName(byte type, String styleName) {
    String styleNames[] = getStyleNames(type);

    for (int i = 0; i < styleNames.length; i++) {
      if (styleNames[i].equals(styleName))
        return true;
    }

    return false;
  }

  /**
   * The first name is the default: Bars for type 0, Lines for type 2 and Points And Figure for any
   * other type.
   */
  public String getDefaultStyle(byte type, String pageName) {
    String styleNames[] = getStyleNames(type,  pageName);

    if (styleNames.length > 0)
      return styleNames[0];

    return "Lines";
  }

  public String getDefaultStyle(byte type) {
    String styleNames[] = getStyleNames(type);

    if (styleNames.length > 0)
      return styleNames[0];

    return "Lines";
  }
}
