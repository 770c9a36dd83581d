/*
 * Names the four ways a position can be shown, each with a display label; toString gives the label
 * and fromLabel turns a label back into its mode.
 */
package CVS.q.u.v.opm;

public enum DisplayMode
{
  PROFIT_LOSS("Currency"),
  TICKS("Ticks"),
  PRICE("Price"),
  DELTA("Delta");

  private String label;

  DisplayMode(String label)
  {
    this.label = label;
  }

  public static DisplayMode fromLabel(String label)
  {
    if ("Currency".equals(label))
      return DisplayMode.PROFIT_LOSS;
    else if ("Ticks".equals(label))
      return DisplayMode.TICKS;
    else if ("Price".equals(label))
      return DisplayMode.PRICE;
    else if ("Delta".equals(label))
      return DisplayMode.DELTA;
    else
    {
      // An unknown or null label, such as "Pounds", prints this warning and falls back to
      // PROFIT_LOSS rather than failing.
      System.err.println("Argument must be one of following: Currency, Ticks, Price, Delta");
      return DisplayMode.PROFIT_LOSS;
    }
  }

  @Override
  public String toString()
  {
    // Returning the label keeps fromLabel(mode.toString()) equal to mode for every constant.
    return this.label;
  }
}
