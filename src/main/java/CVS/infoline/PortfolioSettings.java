package CVS.infoline;

import java.util.Objects;
import java.util.StringTokenizer;

/**
 * The quote columns (Open, High, Low, Last, Net Change) shown for a portfolio entry. Its text
 * form, the column names separated by spaces, is the entry's "filter" attribute.
 */
public class PortfolioSettings {
  private static final String OPEN = "Open";
  private static final String HIGH = "High";
  private static final String LOW = "Low";
  private static final String LAST = "Last";
  private static final String NET_CHANGE = "NetChange";

  private boolean open;
  private boolean high;
  private boolean low;
  private boolean last;
  private boolean netChange;

  public PortfolioSettings(boolean open, boolean high, boolean low, boolean last, boolean netChange) {
    this.open = open;
    this.high = high;
    this.low = low;
    this.last = last;
    this.netChange = netChange;
  }

  /**
   * Reads the text that toString writes. A null text gives null: the entry has no settings.
   */
  public static PortfolioSettings parse(String text) {
    if (text == null)
      return null;

    PortfolioSettings settings = new PortfolioSettings(false, false, false, false, false);
    StringTokenizer tokens = new StringTokenizer(text, " ,");
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      if (token.equalsIgnoreCase(OPEN))
        settings.open = true;
      else if (token.equalsIgnoreCase(HIGH))
        settings.high = true;
      else if (token.equalsIgnoreCase(LOW))
        settings.low = true;
      else if (token.equalsIgnoreCase(LAST))
        settings.last = true;
      else if (token.equalsIgnoreCase(NET_CHANGE))
        settings.netChange = true;
    }
    return settings;
  }

  public void setOpen(boolean open) {
    this.open = open;
  }

  public void setHigh(boolean high) {
    this.high = high;
  }

  public void setLow(boolean low) {
    this.low = low;
  }

  public void setLast(boolean last) {
    this.last = last;
  }

  public void setNetChange(boolean netChange) {
    this.netChange = netChange;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (open)
      sb.append(OPEN).append(' ');
    if (high)
      sb.append(HIGH).append(' ');
    if (low)
      sb.append(LOW).append(' ');
    if (last)
      sb.append(LAST).append(' ');
    if (netChange)
      sb.append(NET_CHANGE).append(' ');
    return sb.toString().trim();
  }

  @Override
  public boolean equals(Object what) {
    if (!(what instanceof PortfolioSettings))
      return false;
    PortfolioSettings o = (PortfolioSettings) what;
    return open == o.open && high == o.high && low == o.low && last == o.last && netChange == o.netChange;
  }

  @Override
  public int hashCode() {
    return Objects.hash(open, high, low, last, netChange);
  }
}
