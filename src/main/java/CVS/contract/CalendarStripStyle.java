/*
 * Display style for the strip item: text is shown bold, and every color is passed through
 * unchanged.
 */
package CVS.contract;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

class CalendarStripStyle implements PopupItemStyle
{
  private Font boldFont;
  private Color redColor, whiteColor, darkRedColor;

  /**
   * The handler is only null-checked; it is not stored.
   */
  public CalendarStripStyle(AbstractQuoteHandler handler) {
    Objects.requireNonNull(handler);

    redColor = Color.RED;
    whiteColor = Color.WHITE;
    darkRedColor = new Color(146, 50, 50);
  }

  @Override
  public Font deriveFont(Font font) {
    // The bold font is derived once from the first font passed in; later calls return it whatever
    // font they receive.
    if (boldFont == null) {
      boldFont = FontFactory.deriveFontByStyle(font,
                                               FontStyle.STYLE_BOLD);
    }
    return boldFont;
  }

  @Override
  public Color deriveForeground(Color foreground) {
    return foreground;
  }

  @Override
  public Color deriveSelectedForeground(Color foreground) {
    return foreground;
  }

  @Override
  public Color deriveSelectedBackground(Color background) {
    return background;
  }

}
