package CVS.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws text according to the requesting graphics classes.
 *
 */
public interface TextRenderer {
  /**
   * Renders the text string at the top-left corner of the given container with
   * the given font.
   *
   * @param g          specifies the graphics context on which to draw.
   * @param container  the rectangle in which to fill the text.
   * @param hAlignment specifies how the text is to be aligned horizontally
   * with the given container, left aligned, centered, or right justified. This
   * horizontal alignment specification is used for strings.
   * @param vAlignment specifies how the text is to be aligned vertically.
   * @param text       the text string to fill in the container.
   */
  public void drawText(Graphics g, Rectangle container, int hAlignment, int vAlignment, Color color, char code,
                       String text);

  /**
   * Renders the number at the top-left corner of the given container.
   *
   * @param g          specifies the graphics context on which to draw.
   * @param container  the rectangle in which to fill the text.
   * @param vAlignment the text is aligned in the container top, middle, or
   * bottom. This vertical alignment specification is used for numbers.
   * @param number     the number to fill in the container.
   *
   */
  public void drawNumber(Graphics g, Rectangle container, int hAlignment, int vAlignment, Color color, char code,
                         double number);

  /**
   * Renders the text string at the top-left corner of the given container with
   * the given font.
   *
   * @param g          specifies the graphics context on which to draw.
   * @param container  the rectangle in which to fill the text.
   * @param font       the font in which to draw text on the given graphics context.
   * @param hAlignment specifies how the text is to be aligned horizontally
   * with the given container, left aligned, centered, or right justified. This
   * horizontal alignment specification is used for strings.
   * @param vAlignment the text is aligned in the container top, middle, or bottom. This vertical alignment
   * specification is used for numbers.
   * @param text       the text string to fill in the container.
   */
  public void drawTextInFont(Graphics g, Rectangle container, Font font, int hAlignment, int vAlignment, Color color,
                             char code,
                             String text, boolean isSpecial);

  /**
   * @param g          specifies the graphics context on which to draw.
   * @param container  the rectangle in which to fill the text.
   * @param font       the font in which to draw the whole portion of the number.
   * @param fontSmall  the font in which to draw the suffix string.
   * @param vAlignment the text is aligned in the container top, middle, or
   * bottom. This vertical alignment specification is used for numbers.
   * @param color      the color in which to show the text.
   * @param text       the text string to fill in the container.
   *
   */
  public void drawTextWithFonts(Graphics g, Rectangle container, Font font, Font fontSmall, int hAlignment,
                                int vAlignment, Color color, char code, String text, boolean isSpecial);

  /**
   * Retrieves the width for the string depending on the format to be used with
   * the string and its length
   *
   */
  public int measureWidth(String text, Font font, boolean isSpecial, char code);

  /**
   * Retrieves the height for displaying text in the given font.
   */
  public int measureHeight(Font font);
}
