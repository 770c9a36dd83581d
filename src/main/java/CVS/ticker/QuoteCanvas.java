/*
 * Paints a preview of two sample ticker quotes, one rising and one falling, using the colors and
 * per-field font sizes held in the preferences dialog's properties. paintComponent chooses a
 * one-row or a two-row layout from whether the dialog's description panel is enabled, and
 * updateSize makes the same choice to set a preferred width. updateSize measures the same sample
 * strings in bold Arial at the configured sizes. Every property is read again on each call, so a
 * changed setting shows only after updateSize and a repaint.
 */
package CVS.ticker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Objects;

class QuoteCanvas
  extends ComponentPanel
{
  /**
   * A null dialog fails here with a NullPointerException, so the paint and size methods can
   * dereference view without checks.
   */
  QuoteCanvas(PreferencesDialog preferencesDialog)
  {
    this.view = Objects.requireNonNull(preferencesDialog);
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    // Uses the same test as updateSize: an enabled description panel selects the two-row layout,
    // otherwise one row.
    if (this.view.descriptionPanel.isEnabled()) {
      paintStacked(graphics);
    } else {
      paintSingleRow(graphics);
    }
  }

  public void updateSize()
  {
    int singleRow;
    // A null description panel counts as disabled, which gives the single-row width.
    if ((this.view.descriptionPanel == null) || (!this.view.descriptionPanel.isEnabled())) {
      singleRow = 1;
    } else {
      singleRow = 0;
    }
    // These must equal the gap and arrow width used by the paint methods, or the computed width
    // will not match what is drawn.
    int gap = 10;
    int arrowWidth = 16;
    int width;
    if (singleRow != 0)
    {
      // The width is the four sample fields plus a gap after each, plus the arrow; for example,
      // fields measuring 200 pixels in total give 200 + 40 + 16 = 256.
      width = measureWidth("Symbol", "BOH04") + gap + measureWidth("Last Price", "33.70 S") + gap + 
        measureWidth("Net Change", "+1.50") + gap + measureWidth("Net Change Percent", "+4.6 %") + gap + arrowWidth;
      // Adds a 5% margin, doubles it for the two quotes and adds 32 pixels of spacing: 256 * 1.05
      // = 268.8, rounded up to 269, then 269 * 2 + 32 = 570.
      width = (int)Math.ceil(width * 1.05D) * 2 + 32;
    }
    else
    {
      String descriptionKey;
      int topRowWidth;
      // When no Description property exists, the description is measured at the Last Price size,
      // which is the same fallback paintStacked uses.
      if (this.view.properties.getProperty("Description") != null) {
        descriptionKey = "Description"; } else {
        descriptionKey = "Last Price";
      }
      // The top row holds the description, the price and the arrow; the bottom row holds the
      // symbol and both changes, each followed by a gap.
      topRowWidth = measureWidth(descriptionKey, "Soybean Oil(Day)") + gap + measureWidth("Last Price", "33.70 S") + gap + arrowWidth + gap;
      width = measureWidth("Symbol", "BOH04") + gap + measureWidth("Net Change", "+1.50") + gap + 
        measureWidth("Net Change Percent", "+4.6 %") + gap;
      // The wider of the two rows gets a 10% margin and is then doubled, so rows of 300 and 250
      // give ceil(330) * 2 + 32 = 692.
      width = (int)Math.ceil(Math.max(topRowWidth, width) * 1.1D) * 2 + 32;
    }
    // The width never goes below 400 pixels, even when every measurement is 0.
    setWidth2(Math.max(width, 400));
  }

  private int measureWidth(String key, String sample)
  {
    // The property named by key must exist and hold an Integer font size; any other value type
    // fails this cast.
    Integer fontSize = (Integer)this.view.properties.getProperty(key).getValue();
    FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getFontByFamily(
      FontFamily.FAMILY_ARIAL, fontSize.intValue(), FontStyle.STYLE_BOLD));
    // Null metrics count as zero width, which leaves only the gaps, the margins and the 400 floor.
    return metrics != null ? metrics.stringWidth(sample) : 0;
  }

  // Draws two sample quotes side by side: the left one rising, the right one falling.
  private void paintSingleRow(Graphics graphics) {
    Graphics2D g2d = (Graphics2D)graphics;
    Color background = (Color)this.view.properties.getProperty("Background").getValue();
    Color foreground = (Color)this.view.properties.getProperty("Foreground").getValue();
    Color lowerColor = (Color)this.view.properties.getProperty("Lower Value").getValue();
    Color higherColor = (Color)this.view.properties.getProperty("Higher Value").getValue();
    int symbolSize = ((Integer)this.view.properties.getProperty("Symbol").getValue()).intValue();
    int lastPriceSize = ((Integer)this.view.properties.getProperty("Last Price").getValue()).intValue();
    int netChangeSize = ((Integer)this.view.properties.getProperty("Net Change").getValue()).intValue();
    int percentSize = ((Integer)this.view.properties.getProperty("Net Change Percent").getValue()).intValue();
    int arrowWidth = 16;
    int arrowHeight = 10;
    Font lastPriceFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, lastPriceSize, 
      FontStyle.STYLE_BOLD);
    Font symbolFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, symbolSize, 
      FontStyle.STYLE_BOLD);
    Font netChangeFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, netChangeSize, 
      FontStyle.STYLE_BOLD);
    Font percentFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, percentSize, 
      FontStyle.STYLE_BOLD);
    FontMetrics lastPriceMetrics = graphics.getFontMetrics(lastPriceFont);
    FontMetrics netChangeMetrics = graphics.getFontMetrics(netChangeFont);
    FontMetrics percentMetrics = graphics.getFontMetrics(percentFont);
    FontMetrics symbolMetrics = graphics.getFontMetrics(symbolFont);
    int gap = 10;
    String symbol = "BOH04";
    String lastPrice = "33.70 S";
    String netChange = "+1.50";
    String percent = "+4.6 %";
    int symbolWidth = symbolMetrics.stringWidth(symbol);
    int lastPriceWidth = lastPriceMetrics.stringWidth(lastPrice);
    int netChangeWidth = netChangeMetrics.stringWidth(netChange);
    int percentWidth = percentMetrics.stringWidth(percent);
    // Each quote's width includes a trailing gap after the arrow; both quotes share this width and
    // are placed as mirror copies.
    int rowWidth = symbolWidth + gap + lastPriceWidth + gap + netChangeWidth + gap + percentWidth + gap + arrowWidth + gap;
    int height = getHeight();
    // The tallest of the four fonts sets the text height, and top centers that band vertically.
    int textHeight = Math.max(
      Math.max(symbolMetrics.getHeight(), lastPriceMetrics.getHeight()), 
      Math.max(netChangeMetrics.getHeight(), percentMetrics.getHeight()));
    int top = (getHeight() - textHeight) / 2;
    Graphics g = graphics;
    g.setColor(background);
    // drawRect covers one pixel more than its width and height, so the -1 keeps the black border
    // inside the component.
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(Color.BLACK);
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

    int leftStart;
    int rightStart;
    // If both quotes plus 32 pixels do not fit, they are packed from x = 16 with 16 pixels between
    // them; otherwise each is centered in its half, e.g. width 600 and rowWidth 200 give starts of
    // 50 and 350.
    if (rowWidth + rowWidth + 32 > getWidth())
    {
      leftStart = 16;
      rightStart = rowWidth + 32; } else {
      leftStart = getWidth() / 4 - rowWidth / 2;
      rightStart = getWidth() * 3 / 4 - rowWidth / 2;
    }
    g.setColor(foreground);
    g.setFont(symbolFont);

    int leftX = leftStart;
    int rightX = rightStart;
    // Each baseline is top plus that font's ascent, so all fields share one top edge whatever
    // their sizes.
    g.drawString(symbol, leftX, top + symbolMetrics.getAscent());
    g.drawString(symbol, rightX, top + symbolMetrics.getAscent());

    leftX += symbolWidth + gap;
    rightX += symbolWidth + gap;
    // Only the last price takes the trend color: the higher color on the left quote and the lower
    // color on the right.
    g.setColor(higherColor);
    g.setFont(lastPriceFont);
    g.drawString(lastPrice, leftX, top + lastPriceMetrics.getAscent());
    g.setColor(lowerColor);
    g.drawString(lastPrice, rightX, top + lastPriceMetrics.getAscent());

    leftX += lastPriceWidth + gap;
    rightX += lastPriceWidth + gap;
    g.setColor(foreground);
    g.setFont(netChangeFont);
    g.drawString(netChange, leftX, top + netChangeMetrics.getAscent());
    g.drawString(netChange, rightX, top + netChangeMetrics.getAscent());

    leftX += netChangeWidth + gap;
    rightX += netChangeWidth + gap;
    g.setFont(percentFont);
    g.drawString(percent, leftX, top + percentMetrics.getAscent());
    g.drawString(percent, rightX, top + percentMetrics.getAscent());

    leftX += percentWidth + gap;
    rightX += percentWidth + gap;

    // The left arrow points up: its base lies on the lower edge at height / 2 + 5 and its apex at
    // height / 2 - 5, centered on the component's midline.
    int[] xs = new int[3];
    int[] ys = new int[3];
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(higherColor);
    xs[0] = leftX;
    ys[0] = (height / 2 + arrowHeight / 2);
    xs[1] = (leftX + arrowWidth + 2);
    ys[1] = (height / 2 + arrowHeight / 2);
    xs[2] = (leftX + arrowWidth / 2 + 1);
    ys[2] = (height / 2 - arrowHeight / 2);
    g.fillPolygon(xs, ys, 3);
    g.setColor(Color.WHITE);
    // A white line along the left side of the triangle serves as a highlight.
    g.drawLine(xs[0] + 4, ys[0] - 2, xs[2], ys[2] + 2);

    // The right arrow points down, with its base on the upper edge and its apex below it, filled
    // with the lower color.
    g.setColor(lowerColor);
    xs[0] = rightX;
    ys[0] = (height / 2 - arrowHeight / 2);
    xs[1] = (rightX + arrowWidth + 1);
    ys[1] = (height / 2 - arrowHeight / 2);
    xs[2] = (rightX + arrowWidth / 2);
    ys[2] = (height / 2 + arrowHeight / 2);
    g.fillPolygon(xs, ys, 3);
    g.setColor(Color.LIGHT_GRAY);
    g.drawLine(xs[0] + 2, ys[0] + 1, xs[2], ys[2] - 2);
    // Antialiasing is returned to the default so that other drawing done with this Graphics does
    // not keep the setting.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_DEFAULT);
  }

  // Draws two sample quotes side by side in two rows: description, price and arrow on top,
  // symbol and changes below.
  private void paintStacked(Graphics graphics)
  {
    Graphics2D g2d = (Graphics2D)graphics;
    Color background = (Color)this.view.properties.getProperty("Background").getValue();
    Color foreground = (Color)this.view.properties.getProperty("Foreground").getValue();
    Color lowerColor = (Color)this.view.properties.getProperty("Lower Value").getValue();
    Color higherColor = (Color)this.view.properties.getProperty("Higher Value").getValue();
    int symbolSize = ((Integer)this.view.properties.getProperty("Symbol").getValue()).intValue();
    int lastPriceSize = ((Integer)this.view.properties.getProperty("Last Price").getValue()).intValue();
    int netChangeSize = ((Integer)this.view.properties.getProperty("Net Change").getValue()).intValue();
    int percentSize = ((Integer)this.view.properties.getProperty("Net Change Percent").getValue()).intValue();
    // Without a Description property, the description font takes the Last Price size, matching
    // what updateSize measures.
    int descriptionSize = this.view.properties.getProperty("Description") != null ? ((Integer)this.view
      .properties.getProperty("Description").getValue()).intValue() : lastPriceSize;
    int arrowWidth = 16;
    int arrowHeight = 10;
    Font descriptionFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, descriptionSize, 
      FontStyle.STYLE_BOLD);
    Font lastPriceFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, lastPriceSize, 
      FontStyle.STYLE_BOLD);
    Font symbolFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, symbolSize, 
      FontStyle.STYLE_BOLD);
    Font netChangeFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, netChangeSize, 
      FontStyle.STYLE_BOLD);
    Font percentFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, percentSize, 
      FontStyle.STYLE_BOLD);
    FontMetrics descriptionMetrics = graphics.getFontMetrics(descriptionFont);
    FontMetrics lastPriceMetrics = graphics.getFontMetrics(lastPriceFont);
    FontMetrics netChangeMetrics = graphics.getFontMetrics(netChangeFont);
    FontMetrics percentMetrics = graphics.getFontMetrics(percentFont);
    FontMetrics symbolMetrics = graphics.getFontMetrics(symbolFont);
    int gap = 10;
    String description = "Soybean Oil(Day)";
    String symbol = "BOH04";
    String lastPrice = "33.70 S";
    String netChange = "+1.50";
    String percent = "+4.6 %";
    // These row widths use the same formula as updateSize's two-row branch, including the trailing
    // gaps.
    int topRowWidth = descriptionMetrics.stringWidth(description) + gap + lastPriceMetrics.stringWidth(lastPrice) + gap + arrowWidth + gap;
    int bottomRowWidth = symbolMetrics.stringWidth(symbol) + gap + netChangeMetrics.stringWidth(netChange) + gap + percentMetrics.stringWidth(percent) + gap;
    // The top row is at least as tall as the arrow, so the triangle always fits inside it.
    int topRowHeight = Math.max(Math.max(descriptionMetrics.getHeight(), lastPriceMetrics.getHeight()), arrowHeight);
    int bottomRowHeight = Math.max(Math.max(symbolMetrics.getHeight(), netChangeMetrics.getHeight()), percentMetrics.getHeight());
    int rowSpacing = 6;
    int totalHeight = topRowHeight + rowSpacing + bottomRowHeight;
    Graphics g = graphics;
    g.setColor(background);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(Color.BLACK);
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

    // Subtraction binds tighter than >>, so this shifts by (height - totalHeight) / 2 and centers
    // the two-row block; for example, 80 and 50 give 15.
    graphics.translate(0, getHeight() - totalHeight >> 1);

    int topLeftX;
    int topRightX;
    // Each row is placed independently by the same fit-or-pack rule, so the top and bottom rows
    // can start at different x positions.
    if (topRowWidth + topRowWidth + 32 > getWidth())
    {
      topLeftX = 16;
      topRightX = topRowWidth + 32; } else {
      topLeftX = getWidth() / 4 - topRowWidth / 2;
      topRightX = getWidth() * 3 / 4 - topRowWidth / 2;
    }
    int bottomLeftX;
    int bottomRightX;
    if (bottomRowWidth + bottomRowWidth + 32 > getWidth())
    {
      bottomLeftX = 16;
      bottomRightX = bottomRowWidth + 32; } else {
      bottomLeftX = getWidth() / 4 - bottomRowWidth / 2;
      bottomRightX = getWidth() * 3 / 4 - bottomRowWidth / 2;
    }
    g.setColor(foreground);
    g.setFont(descriptionFont);
    // The baseline is 1 + (rowHeight + fontHeight / 2) / 2; with a row height of 20 and a font
    // height of 16 that gives 1 + 28 / 2 = 15.
    g.drawString(description, topLeftX, 1 + (topRowHeight + descriptionMetrics.getHeight() / 2) / 2);
    g.drawString(description, topRightX, 1 + (topRowHeight + descriptionMetrics.getHeight() / 2) / 2);

    topLeftX += descriptionMetrics.stringWidth(description) + gap;
    topRightX += descriptionMetrics.stringWidth(description) + gap;
    g.setColor(higherColor);
    g.setFont(lastPriceFont);
    g.drawString(lastPrice, topLeftX, 1 + (topRowHeight + lastPriceMetrics.getHeight() / 2) / 2);
    g.setColor(lowerColor);
    g.drawString(lastPrice, topRightX, 1 + (topRowHeight + lastPriceMetrics.getHeight() / 2) / 2);

    topLeftX += lastPriceMetrics.stringWidth(lastPrice) + gap;
    topRightX += lastPriceMetrics.stringWidth(lastPrice) + gap;

    // These starting values are all replaced below before the arrays are used.
    int[] xs = { 1, 2, 3 };
    int[] ys = { 4, 5, 6 };
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_ON);
    // The falling arrow on the right is drawn first; both arrows are centered vertically on
    // topRowHeight / 2 within the top row.
    g.setColor(lowerColor);
    xs[0] = topRightX;
    ys[0] = (topRowHeight / 2 - arrowHeight / 2);
    xs[1] = (topRightX + arrowWidth + 1);
    ys[1] = (topRowHeight / 2 - arrowHeight / 2);
    xs[2] = (topRightX + arrowWidth / 2);
    ys[2] = (topRowHeight / 2 + arrowHeight / 2 - 1);
    g.fillPolygon(xs, ys, 3);
    g.setColor(Color.LIGHT_GRAY);
    g.drawLine(xs[0] + 2, ys[0] + 1, xs[2], ys[2] - 2);
    xs[0] = topLeftX;
    ys[0] = (topRowHeight / 2 + arrowHeight / 2);
    xs[1] = (topLeftX + arrowWidth + 2);
    ys[1] = (topRowHeight / 2 + arrowHeight / 2);
    xs[2] = (topLeftX + arrowWidth / 2 + 1);
    ys[2] = (topRowHeight / 2 - arrowHeight / 2 + 1);
    g.setColor(higherColor);
    g.fillPolygon(xs, ys, 3);
    g.setColor(Color.WHITE);
    g.drawLine(xs[0] + 4, ys[0] - 2, xs[2], ys[2] + 2);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_DEFAULT);

    // In this layout the symbol also takes the trend color, the higher color on the left and the
    // lower color on the right.
    g.setColor(higherColor);
    g.setFont(symbolFont);
    // Bottom-row baselines use the same formula as the top row, shifted down by topRowHeight +
    // rowSpacing.
    g.drawString(symbol, bottomLeftX, topRowHeight + rowSpacing + 1 + (bottomRowHeight + symbolMetrics.getHeight() / 2) / 2);
    g.setColor(lowerColor);
    g.drawString(symbol, bottomRightX, topRowHeight + rowSpacing + 1 + (bottomRowHeight + symbolMetrics.getHeight() / 2) / 2);

    bottomLeftX += symbolMetrics.stringWidth(symbol) + gap;
    bottomRightX += symbolMetrics.stringWidth(symbol) + gap;
    g.setColor(foreground);
    g.setFont(netChangeFont);
    int netChangeLeftY = topRowHeight + rowSpacing + 1 + (bottomRowHeight + netChangeMetrics.getHeight() / 2) / 2;
    int netChangeRightY = topRowHeight + rowSpacing + 1 + (bottomRowHeight + netChangeMetrics.getHeight() / 2) / 2;
    g.drawString(netChange, bottomLeftX, netChangeLeftY);
    g.drawString(netChange, bottomRightX, netChangeRightY);

    bottomLeftX += netChangeMetrics.stringWidth(netChange) + gap;
    bottomRightX += netChangeMetrics.stringWidth(netChange) + gap;
    g.setFont(percentFont);
    int percentLeftY = topRowHeight + rowSpacing + 1 + (bottomRowHeight + percentMetrics.getHeight() / 2) / 2;
    int percentRightY = topRowHeight + rowSpacing + 1 + (bottomRowHeight + percentMetrics.getHeight() / 2) / 2;
    g.drawString(percent, bottomLeftX, percentLeftY);
    g.drawString(percent, bottomRightX, percentRightY);

    bottomLeftX += percentMetrics.stringWidth(percent) + gap;
    bottomRightX += percentMetrics.stringWidth(percent) + gap;

    // This undoes the earlier translate with the same expression, so whatever is painted later
    // with this Graphics is not shifted.
    graphics.translate(0, -(getHeight() - totalHeight >> 1));
  }

  /**
   * The dialog that supplies the properties and the description panel; the constructor guarantees
   * it is non-null.
   */
  final PreferencesDialog view;
}
