package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.buttons.ActionButtonBase;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Narrow button shown on a collapsed bar; a click sends its action command to the listeners so
 * the owner can switch to the expanded layout. It draws an arrow pointing where the bar expands.
 */
public class ExpandedButton extends ActionButtonBase
{
  private final ExpandDirection direction;

  public ExpandedButton(String actionCommand)
  {
    this(actionCommand, ExpandDirection.EXPAND_TO_RIGHT);
  }

  public ExpandedButton(String actionCommand, ExpandDirection direction)
  {
    super(actionCommand);
    this.direction = direction;
  }

  public ExpandDirection getDirection()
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
    CompressedButton.paintArrow(g, getWidth(), getHeight(), direction == ExpandDirection.EXPAND_TO_RIGHT);
  }
}
