package CVS.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws text and numbers of the plain text kind, that is, words and messages.
 *
 */
public class PlainTextRenderer extends BaseTextRenderer {
  /**
   * Renders the text string at the top-left corner of the given container with
   * the given font.
   *
   * @param graphics   specifies the graphics context on which to draw.
   * @param container  the rectangle in which to fill the text.
   *
   * @param hAlignment specifies how the text is to be aligned
   * horizontally with the given container, left aligned, centered, or right
   * justified. This horizontal alignment specification is used for strings.
   * @param vAlignment specifies how the text is to be aligned vertically.
   * @param text       the text string to fill in the container.
   */
  @Override
  public void drawText(Graphics graphics, Rectangle container, int hAlignment, int vAlignment, Color color, char code,
                       String text)
  {
    // Only forwards to BaseTextRenderer.drawText, which draws in the graphics context's current
    // font and uses one font for the whole string, with no separate suffix size.
    super.drawText(graphics, container, hAlignment, vAlignment, color, code, text);
  }
}
