/*
 * Describes a chart bar size as a length and a type string, and turns it into a readable label
 * such as "2 Hours" or "Daily".
 */
package CVS.ui.rules;

import CVS.chart.NamedItem;
import CVS.util.StringBuilderPool;

class BarResolution implements NamedItem {
  private int length;
  private String type;

  public BarResolution(int length, String type) {
    this.length = length;
    this.type = type;
  }

  @Override
  public int getRange() {
    return length;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    // The builder is borrowed from a shared pool, so it must be handed back after its contents are
    // copied into a String.
    StringBuilder sb = StringBuilderPool.borrow();
    // The type is compared with equals, so it must not be null.
    if (type.equals("day")) {
      sb.append("Daily");
    } else if (type.equals("intraday")) {
      // Intraday lengths are minutes: 120 gives "2 Hours" and 90 gives "90 Minutes".
      if (length % 60 == 0) {
        sb.append(length / 60);
        sb.append(" Hours");
      } else {
        sb.append(length);
        sb.append(" Minutes");
      }
    } else if (type.equals("month")) {
      sb.append("Monthly");
    } else if (type.equals("pchange")) {
      sb.append(length);
      sb.append(" Changes");
    } else if (type.equals("prange")) {
      sb.append(length);
      sb.append(" Ticks");
    } else if (type.equals("quarterly")) {
      sb.append("Quarterly");
    } else if (type.equals("yearly")) {
      sb.append("Yearly");
    } else if (type.equals("tick")) {
      sb.append(length);
      sb.append(" Ticks");
    } else if (type.equals("volume")) {
      sb.append(length);
      sb.append(" Volume");
    } else if (type.equals("week")) {
      sb.append("Weekly");
    } else {
      // Any unlisted type is shown as the length, a space and the raw type.
      sb.append(length);
      sb.append(" ");
      sb.append(type);
    }
    String s = sb.toString();
    StringBuilderPool.recycle(sb);
    return s;
  }
}
