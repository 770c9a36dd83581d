package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.buttons.ActionButtonBase;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Button shown on an expanded bar; a click sends its action command to the listeners so the
 * owner can switch to the compressed layout. It draws an arrow pointing where the bar collapses.
 */
public class CompressedButton extends ActionButtonBase
{
  private final CompressDirection direction;

  public CompressedButton(String actionCommand)
  {
    this(actionCommand, CompressDirection.COMPRESS_TO_LEFT);
  }

  public CompressedButton(String actionCommand, CompressDirection direction)
  {
    super(actionCommand);
    this.direction = direction;
  }

  public CompressDirection getDirection()
  {
    return direction;
  }

  public void removeActionListener(StringActionListener listener)
  {
    removeActionListener2(listener);
  }

  public void setButtonWidth(int width)
  {
    setWidth(width);
  }

  public void setButtonHeight(int height)
  {
    setHeight(height);
  }

  public void setFixedWidth(int width)
  {
    setFixedSize(new Dimension(width, getPreferredSize().height));
  }

  public void setFixedHeight(int height)
  {
    setFixedSize(new Dimension(getPreferredSize().width, height));
  }

  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g.setColor(isEnabled() ? getForeground() : getDisabledTextColor());
    paintArrow(g, getWidth(), getHeight(), direction == CompressDirection.COMPRESS_TO_RIGHT);
  }

  /**
   * Draws a small filled triangle in the middle of a width x height area, pointing right or left.
   */
  static void paintArrow(Graphics g, int width, int height, boolean pointsRight)
  {
    int size = Math.max(2, Math.min(width, height) / 4);
    int cx = width / 2;
    int cy = height / 2;
    for (int i = 0; i < size; i++) {
      // Columns shrink by one pixel above and below at each step toward the tip.
      int x = pointsRight ? cx - size / 2 + i : cx + size / 2 - i;
      int half = size - 1 - i;
      g.drawLine(x, cy - half, x, cy + half);
    }
  }
}
