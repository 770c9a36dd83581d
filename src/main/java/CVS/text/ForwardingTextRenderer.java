package CVS.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws text and numbers of the plain text kind, as used for words and messages.
 *
 */
public class ForwardingTextRenderer extends BaseTextRenderer {
  /**
   * Renders the text string at the top-left corner of the given container with the given font.
   *
   * @param g           specifies the graphics context on which to draw.
   * @param container   the rectangle in which to fill the text.
   *
   * @param hAlignment specifies how the text is to be aligned horizontally with the given container, left aligned,
   * centered, or right justified. This horizontal alignment specification is used for strings.
   * @param vAlignment specifies how the text is to be aligned vertically.
   * @param text       the text string to fill in the container.
   */
  @Override
  public void drawText(Graphics g, Rectangle container, int hAlignment, int vAlignment, Color color, char code,
                       String text) {
    // Only forwards to BaseTextRenderer.drawText, so the string is drawn in the context's current
    // font as a single piece, with no smaller suffix font.
    super.drawText(g, container, hAlignment, vAlignment, color, code, text);
  }
}
