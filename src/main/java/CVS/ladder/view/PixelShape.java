package CVS.ladder.view;

import CVS.LifecycleObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Small interactive shape, drawn using a predefined pixel pattern.
 */
public class PixelShape
extends LifecycleObject {
  // shape info
  private byte       type;
  private byte[][]   pattern;
  private Rectangle  bounds;

  // interaction info
  private boolean  hovered;

  /**
   * Each row of shape is a pixel row and may differ in length; bounds add 2 pixels per side, so a
   * 5x3 pattern gives 9x7 bounds.
   */
  public PixelShape (byte type, byte[][] shape) {
    this.type = type;
    pattern = shape;

    // compute shape area
    int height = shape.length;
    int width = 0;
    // Width is the longest row, so ragged patterns still fit inside the bounds.
    for (int i = 0; i < pattern.length; i++)
      width = Math.max(width, shape[i].length);

    // store area size
    bounds = new Rectangle(width + 4, height + 4);
  }

  @Override
  public void release () {
    if (isReleased2()) return;

    // After release the pattern is gone, so paint must not be called again.
    pattern = null;
    super.release();
  }

  public byte getType () {
    return type;
  }

  public Rectangle getBounds () {
    return bounds;
  }

  public void setLocation (int x, int y) {
    bounds.setLocation(x, y);
  }

  /* paint shape at specified location (x / y) */

  public void paint (Graphics g, Color c, Color borderC) {
    // compute margin where shape is located in bounds
    int x = bounds.x + 2;
    // The pattern starts 2 pixels inside the bounds, leaving a one-pixel border and a one-pixel
    // gap.
    int y = bounds.y + 2;

    // draw pixels
    g.setColor(c);
    // Only non-zero bytes are drawn; zero bytes stay transparent.
    for (int h = 0; h < pattern.length; h++) {
      for (int w = 0; w < pattern[h].length; w++) {
        // if pixel is active, draw it
        if (pattern[h][w] != 0)
          g.drawLine(x + w, y + h, x + w, y + h);
      }
    }

    // draw border
    g.setColor(borderC);
    // t / b
    g.drawLine(bounds.x + 1, bounds.y, bounds.x + bounds.width - 2, bounds.y);
    // Each border line stops one pixel short of the corners, so the four corner pixels stay
    // undrawn.
    g.drawLine(bounds.x + 1, bounds.y + bounds.height - 1,
        bounds.x + bounds.width - 2, bounds.y + bounds.height - 1);
    // l / r
    g.drawLine(bounds.x, bounds.y + 1, bounds.x, bounds.y + bounds.height
        - 2);
    g.drawLine(bounds.x + bounds.width - 1, bounds.y + 1,
        bounds.x + bounds.width - 1, bounds.y + bounds.height - 2);
  }

  /**
   * Returns true only when the hover state flips, so callers repaint only on enter or leave.
   */
  public boolean updateHover (int x, int y) {
    // check if new hovered area contains location
    boolean contains = bounds.contains(x, y);
    if (contains) {
      // check if already hovered
      if (!hovered) {
        hovered = true;
        return true;
      }
    } else {
      // if hovered, mark not hovered
      if (hovered) {
        hovered = false;
        return true;
      }
    }

    return false;
  }

  public boolean contains (int x, int y) {
    // test if bounds contain coordinate
    return bounds.contains(x, y);
  }

  public boolean isHovered () {
    return hovered;
  }

}
