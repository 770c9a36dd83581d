/*
 * Marker for a title row in an info panel, holding its text, a plain 12-point default font and a
 * color that starts black and can be changed.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

public class ChartTitleRow implements Marker {
  private int index;
  private String text;
  private Font font;
  private Color color;

  public ChartTitleRow(ChartInfoPanel panel, String text) {
    Objects.requireNonNull(panel);
    index = 0;
    this.text = text;
    font = FontFactory.deriveFontBySize(
      FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0F
    );
    color = Color.BLACK;
  }

  public void setColor(Color color) {
    this.color = color;
  }
}
