package CVS.text;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

/**
 * Draws text according to its format, such as for words, messages, and
 * numbers.
 *
 */
public class BaseTextRenderer implements TextRenderer {
  /**
   * Renders the text string at the top-left corner of the given container with
   * the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param hAlignment specifies how the text is to be aligned horizontally with
   * the given container, left aligned, centered, or right justified. This
   * horizontal alignment specification is used for strings.
   * @param vAlignment specifies how the text is to be aligned vertically.
   * @param text       the text string to fill in the container.
   */
  @Override
  public void drawText(Graphics g, Rectangle container, int hAlignment, int vAlignment, Color color, char code,
                       String text)
  {
    // Draws in the context's current font and with isSpecial false, so a pattern-width suffix is
    // never reserved here.
    drawTextInFont(g, container, g.getFont(), hAlignment, vAlignment, color, code, text, false);
  }

  /**
   * Renders the text string at the top-left corner of the given container with
   * the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param font        the font with which to draw the text string.
   * @param vAlignment the text is aligned in the container top, middle, or
   * bottom. This vertical alignment specification is used for numbers.
   * @param color       the color in which to render the text.
   * @param text        the text string to fill in the container.
   */
  @Override
  public void drawTextInFont(Graphics g, Rectangle container, Font font, int hAlignment,
                             int vAlignment, Color color, char code, String text, boolean isSpecial)
  {
    // Both body and suffix use the same font; the base drawing path never reads the suffix font.
    drawTextWithFonts(g, container, font, font, hAlignment, vAlignment, color, code, text, isSpecial);
  }

  /**
   * Renders the text string at the top-left corner of the given container with
   * the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param font        the font with which to draw the text string.
   * @param vAlignment the text is aligned in the container top, middle, or
   * bottom. This vertical alignment specification is used for numbers.
   * @param color       the color in which to render the text.
   * @param text        the text string to fill in the container.
   */
  @Override
  public void drawTextWithFonts(Graphics g, Rectangle container, Font font, Font suffixFont,
                                int hAlignment,
                                int vAlignment, Color color, char code, String text, boolean isSpecial)
  {
    // Test for improper input.
    if (text == null)
      return;

    // Empty text draws nothing and leaves the font, color and hints untouched.
    if (text != null && text.length() > 0)
    {
      // The cast requires a Graphics2D context; rendering hints are only available on that type.
      Graphics2D g2 = (Graphics2D)g;
      Font currentFont = g2.getFont();
      Color currentColor = g2.getColor();

      // Set the rendering hints to enable anti-aliasing and store the current one.
      Map value = RenderingHintsCache.getInstance().getHints(g2);
      // The previous hints are read before the desktop hints are set, so they can be put back once
      // the string is drawn.
      RenderingHintsCache.getInstance().setHints(g2, RenderingHintsCache.getInstance().getDesktopHints());

      g2.setColor(color);
      g2.setFont(font);
      FontMetrics metrics = g2.getFontMetrics(font);
      int width = metrics.stringWidth(text);
      // Truncation measures from the position the full text would start at, against the
      // container's right edge. The result is measured again below so the shorter text is aligned
      // on its own width.
      String value2 = truncateText(alignHorizontal(container, hAlignment, width), g2, text,
                                   container.width + container.x, hAlignment);

      // g2's font was just set to font, so this measures in the same font the string is drawn in.
      int textWidth = measureWidth(value2, g2.getFont(), false, code);
      g2.drawString(value2, alignHorizontal(container, hAlignment, textWidth), alignVertical(container, vAlignment, font));

      // Restore the previous values for font and color.
      g2.setFont(currentFont);
      g2.setColor(currentColor);

      // Get back the rendering hints we changed above.
      RenderingHintsCache.getInstance().setHints(g2, value);
    }
  }

  /**
   * Retrieves the left position at which the text is drawn.
   *
   * @param container  the rectangle bounding the text to be drawn.
   * @param hAlignment specifies how the text is to be aligned horizontally with
   * the given container, left aligned, centered, or right justified. This
   * horizontal alignment specification is used for strings.
   *
   */
  protected int alignHorizontal(Rectangle container, int hAlignment, int width) {
    // Any alignment other than LEFT, RIGHT or CENTER returns 0, an absolute x rather than
    // container.x.
    int position = 0;

    if (hAlignment == SwingConstants.LEFT) {
      position = container.x;
    }
    else if (hAlignment == SwingConstants.RIGHT) {
      // Keeps 3 pixels off the right edge. Example: x=10, width 100, text 40 gives 67; text 120
      // would give -13 and is clamped to 10, so overlong text starts at the left edge.
      position = Math.max(container.x+container.width-width - 3, container.x);
    }
    else if (hAlignment == SwingConstants.CENTER) {
      // Example: x=10, width 100, text 40 gives 10+30=40; text wider than the container starts at
      // x.
      position = Math.max(container.x + (container.width - width) / 2, container.x);
    }
    return position;
  }

  /**
   * Retrieves the bottom position at which the text is drawn within the given container.
   *
   * @param container  the rectangle bounding the text to be drawn.
   * @param vAlignment the text is aligned in the container top, middle, or bottom.
   *
   */
  protected int alignVertical(Rectangle container, int vAlignment, Font font)
  {
    int position = 0;
    // Get the metrics of the given font.
    FontMetrics metrics = FallbackFont.getMetrics(font);

    // Returns a baseline y for drawString. CENTER example: y=0, height 30, font height 16, ascent
    // 12 gives 7+12=19. An unknown alignment returns 0.
    if (vAlignment == SwingConstants.TOP)
      position = container.y + metrics.getHeight();
    else if (vAlignment == SwingConstants.BOTTOM)
      position = container.y + container.height - metrics.getHeight();
    else if (vAlignment == SwingConstants.CENTER)
      position = container.y + (container.height - metrics.getHeight()) / 2 + metrics.getAscent();
    return position;
  }

  /**
   * Truncates the quote's text based on the available space. Inserts '...' if
   * the string of characters is truncated.
   *
   */
  protected String truncateText(int initial, Graphics g, String text, int width, int justification)
  {
    String mirror = "";
    String replica = String.copyValueOf(text.toCharArray());
    FontMetrics metrics = g.getFontMetrics();
    // Text that fits is returned unchanged, and no ellipsis is added.
    if (initial + metrics.stringWidth(replica) > width)
    {
      try
      {
        // Remove the last two characters from the given string.
        int length = replica.length();
        // Drops two characters at a time from the end, prepending them to mirror, until the text
        // plus " ... " fits. Mirror therefore keeps the removed characters in their original
        // order.
        while (initial + metrics.stringWidth(replica) + metrics.stringWidth(" ... ") > width && length > 0)
        {
          // Retrieve the length
          length = replica.length();
          if (length == 0)
            break;

          // Copy the last two characters.
          int end = 2;
          // When only one character is left, just that one is removed.
          int begin = length <= 1 ? length - 1 : length - end;
          mirror = replica.substring(begin).concat(mirror);

          // Redefine the new string removing the two characters.
          replica = replica.substring(0, begin);
        }

        // Puts removed characters back one at a time, in order, while the text with the ellipsis
        // still stays under the width.
        for (int n = 1; initial + metrics.stringWidth(replica + mirror.substring(n-1, n)) + metrics.stringWidth(" ... ") < width; n++) {
          replica += mirror.substring(n-1, n);
        }

        replica += "...";
      } catch (Throwable x) {
        // A failure is reported and the partly shortened text is returned, so drawing still goes
        // on.
        ErrorReporter.report(x, getClass());
      }
    }
    return replica;
  }

  /**
   * Renders the number at the top-left corner of the given container with the
   * given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param vAlignment the text is aligned in the container top, middle, or
   * bottom. This vertical alignment specification is used for numbers.
   * @param value       the number to fill in the container.
   *
   */
  @Override
  public void drawNumber(Graphics g, Rectangle container, int hAlignment,
                         int vAlignment, Color color, char code, double value)
  {
    // NaN draws nothing; every other value is formatted according to the price code.
    if (Double.isNaN(value))
      return;

    drawText(g, container, hAlignment, vAlignment, color, code, PriceCodec.formatValue(code, value));
  }

  /**
   * Retrieves the width for the string depending on the format to be used with the string and its length
   *
   */
  @Override
  public int measureWidth(String text, Font font, boolean isSpecial, char code)
  {
    int width = 0;

    // A null font or null text measures 0 wide.
    if (font != null && text != null)
      width = FallbackFont.getMetrics(font).stringWidth(text);

    return width;
  }

  /**
   * Retrieves the height for displaying the text.
   *
   */
  @Override
  public int measureHeight(Font font)
  {
    int height = 0;

    if (font != null)
      height = FallbackFont.getMetrics(font).getHeight();

    return height;
  }
}
