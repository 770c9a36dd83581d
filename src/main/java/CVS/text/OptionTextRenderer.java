package CVS.text;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.quotes.PriceConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Draws text and numbers, drawing the fractional part of fraction-coded
 * prices in a smaller font.
 *
 */
public class OptionTextRenderer extends BaseTextRenderer {
  /**
   * Maps a font size to the smaller size used for the fractional suffix, for example 20 to 18.
   * Only sizes 9 to 36 are listed.
   */
  private static Map fontSizeMap = Stream.of(new Integer[][]{
          { 9,  9 },
          {10, 10 },
          {11, 10 },
          {12, 11 },
          {13, 11 },
          {14, 12 },
          {15, 13 },
          {16, 14 },
          {17, 14 },
          {18, 15 },
          {19, 17 },
          {20, 18 },
          {21, 19 },
          {22, 20 },
          {23, 20 },
          {24, 21 },
          {25, 22 },
          {26, 23 },
          {27, 24 },
          {28, 24 },
          {29, 25 },
          {30, 25 },
          {31, 27 },
          {32, 29 },
          {33, 30 },
          {34, 31 },
          {35, 32 },
          {36, 32 }
      })
      .collect(Collectors.toMap(integers -> integers[0], integers -> integers[1]));

  /**
   * Renders the text string at the top-left corner of the given container with the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param hAlignment specifies how the text is to be aligned horizontally with the given container, left aligned,
   * centered, or right justified. This horizontal alignment specification is used for strings.
   * @param vAlignment specifies how the text is to be aligned vertically.
   * @param text       the text string to fill in the container.
   */
  @Override
  public void drawText(Graphics g, Rectangle container, int hAlignment, int vAlignment, Color color, char code,
                       String text) {
    drawTextInFont(g, container, g.getFont(), hAlignment, vAlignment, color, code, text, false);
  }

  /**
   * Renders the text string at the top-left corner of the given container with the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param font        the font with which to draw the text string.
   * @param hAlignment specifies how the text is to be aligned horizontally with the given container.
   * @param text        the text string to fill in the container.
   */
  @Override
  public void drawTextInFont(Graphics g, Rectangle container, Font font, int hAlignment, int vAlignment, Color color,
                             char code, String text, boolean isSpecial) {
    // The suffix font is derived at the scaled size, so both fonts here come from the one given
    // font.
    Font suffixFont = FontFactory.deriveFontBySize(font, scaleFontSize(font.getSize()));
    drawTextWithFonts(g, container, font, suffixFont, hAlignment, vAlignment, color, code, text, isSpecial);
  }

  /**
   * Renders the text string at the top-left corner of the given container with the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   * @param font        the font with which to draw the whole value of the number.
   * @param suffixFont  the font with which to draw the fractional suffix.
   * @param hAlignment specifies how the text is to be aligned horizontally with the given container.
   * @param text        the text string to fill in the container.
   */
  @Override
  public void drawTextWithFonts(Graphics g, Rectangle container, Font font, Font suffixFont, int hAlignment,
                                int vAlignment, Color color, char code, String text, boolean isSpecial) {
    // Test for improper input.
    if (text == null || text.length() == 0) {
      return;
    }

    // Codes that are not fractions use the base single-font drawing path.
    if (PriceConverter.isFractionCode(code)) {
      String prefix = "";
      String whole = "";
      String suffix = "";
      String extra = "";

      int n = 0;
      // Collects the leading non-digits as the prefix. The text is known to be non-empty here, so
      // charAt(0) is safe. All-digit-free text becomes a prefix only.
      while (!Character.isDigit(text.charAt(n))) {
        prefix += text.charAt(n);
        n++;
        if (n >= text.length()) {
          break;
        }
      }

      // The text after the prefix.
      String temp = text.substring(n);
      // Example: "$12 3/8 ABC" gives prefix "$" and temp "12 3/8 ABC". The slash is at 4 and the
      // next space at 6, so number is "12 3/8", whole "12", suffix " 3/8" with its leading space,
      // and extra " ABC".
      int limit = temp.indexOf('/');

      // Determine the end of the number, after the fraction if any.
      int end = temp.indexOf(' ');
      // Without a slash, the number ends at the first space: in "12 ABC", number is "12" and "
      // ABC" is extra.
      if (limit != -1) {
        end = temp.indexOf(' ', limit);
        if (end == -1) {
          end = temp.length();
        }
      } else if (end == -1) {
        end = temp.length();
      }
      String number = temp.substring(0, end);

      // Separate whole value from the fractional part.
      int space = number.indexOf(' ');
      if (space == -1) {
        whole = number;
      } else {
        whole = number.substring(0, space);

        // Test for fractional sign.
        if (space < number.length()) {
          if (number.indexOf('/') >= 0) {
            suffix = number.substring(space, number.length());
          }
        }
      }

      // Determine the extra values after the number.
      if (number.length() < temp.length()) {
        extra = temp.substring(number.length(), temp.length());
      }

      Graphics2D g2 = (Graphics2D) g;
      Font currentFont = g2.getFont();
      Color currentColor = g2.getColor();
      g2.setColor(color);

      // Set the rendering hints to enable anti-aliasing and store the current one.
      Map value = RenderingHintsCache.getInstance().getHints(g2);
      RenderingHintsCache.getInstance().setHints(g2, RenderingHintsCache.getInstance().getDesktopHints());

      FontMetrics metrics = g2.getFontMetrics(font);
      int widthPrefix = metrics.stringWidth(prefix);
      int widthWhole = metrics.stringWidth(whole);
      int widthSuffix = 0;
      int widthExtra = metrics.stringWidth(extra);

      FontMetrics metricsSuffix = g2.getFontMetrics(suffixFont);
      // With isSpecial, the suffix width comes from the code's price pattern rather than from the
      // actual suffix. Values with and without a fraction then take the same width.
      if (isSpecial) {
        widthSuffix = measureSuffix(code, metricsSuffix);
      } else {
        widthSuffix = metricsSuffix.stringWidth(suffix);
      }

      // Position the whole string in the container.
      int left = alignHorizontal(container, hAlignment, widthWhole + widthSuffix + widthExtra + widthPrefix);
      int bottom = alignVertical(container, vAlignment, font);

      int widthTmp = 0;

      // Draw the prefix string.
      if ((prefix != null) && !prefix.isEmpty()) {
        g2.setFont(font);
        // Each part is truncated against container.width, using its offset within the string as
        // the starting position.
        g2.drawString(truncateText(widthTmp, g2, prefix, container.width, hAlignment), left + widthTmp, bottom);

        // Increase the width by the necessary amount.
        widthTmp += widthPrefix;
      }

      // Draw the whole portion of the number.
      if (whole != null && !whole.isEmpty()) {
        g2.setFont(font);
        g2.drawString(truncateText(widthTmp, g2, whole, container.width, hAlignment), left + widthTmp, bottom);

        // Increase the width by the necessary amount.
        widthTmp += widthWhole;
      }

      // Draw the suffix portion of the number.
      if ((suffix != null && !suffix.isEmpty()) || widthSuffix != 0) {
        g2.setFont(suffixFont);
        g2.drawString(truncateText(widthTmp, g2, suffix, container.width, hAlignment), left + widthTmp, bottom);

        // Increase the width by the necessary amount.
        widthTmp += widthSuffix;
      }

      // Draw the extra portion of the number.
      if (extra != null && !extra.isEmpty()) {
        g2.setFont(font);
        // Last part, so the offset is not advanced.
        g2.drawString(truncateText(widthTmp, g2, extra, container.width, hAlignment), left + widthTmp, bottom);
      }

      // Restore the current values for font and color.
      g2.setColor(currentColor);
      g2.setFont(currentFont);

      // Get back the rendering hints we changed above.
      RenderingHintsCache.getInstance().setHints(g2, value);
    } else {
      super.drawTextWithFonts(g, container, font, suffixFont, hAlignment, vAlignment, color, code, text, isSpecial);
    }
  }

  /**
   * Retrieves the width for the string depending on the format to be used with the string and its length
   */
  @Override
  public int measureWidth(String text, Font font, boolean isSpecial, char code) {
    int width = 0;

    // Test for improper input.
    if ((text == null) || (text.length() == 0))
      return width;

    String prefix = "";
    String whole = "";
    String suffix = "";
    String extra = "";

    // This parsing matches drawTextWithFonts, so the measured width equals the width that method
    // advances through.
    if (PriceConverter.isFractionCode(code)) {
      int n = 0;
      while (!Character.isDigit(text.charAt(n))) {
        prefix += text.charAt(n);
        n++;
        if (n >= text.length()) {
          break;
        }
      }

      // The text after the prefix.
      String temp = text.substring(n);
      int limit = temp.indexOf('/');

      // Determine the end of the number, after the fraction if any.
      int end = temp.indexOf(' ');
      if (limit != -1) {
        end = temp.indexOf(' ', limit);
        if (end == -1) {
          end = temp.length();
        }
      }
      else if (end == -1) {
        end = temp.length();
      }
      String number = temp.substring(0, end);

      // Separate whole value from the fractional part.
      int space = number.indexOf(' ');
      if (space == -1) {
        whole = number;
      } else {
        whole = number.substring(0, space);

        // Test for fractional sign.
        if (space < number.length()) {
          if (number.indexOf('/') >= 0) {
            suffix = number.substring(space, number.length());
          }
        }
      }

      // Determine the extra values after the number.
      if (number.length() < temp.length()) {
        extra = temp.substring(number.length(), temp.length());
      }
    } else {
      // Non-fraction text splits at its first space into whole and extra. The suffix stays empty,
      // but isSpecial still adds the pattern's suffix width.
      whole = text;

      int space = text.indexOf(' ');

      // Determine the end of the whole number string.
      if (space != -1) {
        whole = text.substring(0, space);
        extra = text.substring(space, text.length());
      }
    }

    Font suffixFont = FontFactory.deriveFontBySize(font, scaleFontSize(font.getSize()));
    // Retrieves the metrics for the regular and the suffix fonts.
    FontMetrics metrics = FallbackFont.getMetrics(font);
    FontMetrics metricsSuffix = FallbackFont.getMetrics(suffixFont);

    int widthSuffix = 0;
    if (isSpecial) {
      widthSuffix = measureSuffix(code, metricsSuffix);
    } else {
      widthSuffix = metricsSuffix.stringWidth(suffix);
    }

    return metrics.stringWidth(prefix) + metrics.stringWidth(whole) + widthSuffix + metrics.stringWidth(extra);
  }

  /**
   * The width of the price pattern from its first space, upper-cased, in the suffix font; a
   * pattern with no space gives 0.
   */
  private int measureSuffix(char code, FontMetrics metricsSuffix) {
    int width = 0;

    String format = PriceConverter.getPricePattern(code);
    // The suffix starts at the first space of the pattern.
    int space = format.indexOf(' ');

    // Suffix present?
    if (space != -1) {
      String suffix = format.substring(space).toUpperCase();

      width = metricsSuffix.stringWidth(suffix);
    }

    return width;
  }

    int scaleFontSize(int originalFontSize) {
      int calcedFontSize = originalFontSize;

      // Sizes outside the table are returned as given: 8 stays 8 and 40 stays 40.
      if (fontSizeMap.containsKey(originalFontSize)) {
        calcedFontSize = (int) fontSizeMap.get(originalFontSize);
      }

      return calcedFontSize;
  }
}
