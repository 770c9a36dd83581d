package CVS.ladder.view;

import CVS.order.Side;
import CVS.orderentry2.NetPosition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * The position field of the order position bar. While clicking on it is enabled (select), a click
 * on a non-flat position toggles it selected, and the bar's depth modules hear the new state so
 * the position quantity is used temporarily as the order quantity.
 */
class PositionCaptionPanel extends CaptionedTextPanel {
  final OrderPositionBar bar;
  private boolean selectable;
  private boolean selected;
  private ClickHandler clickHandler = new ClickHandler();

  PositionCaptionPanel (OrderPositionBar bar, String label) {
    super(label);
    Objects.requireNonNull(bar);
    this.bar = bar;
    addMouseListener(clickHandler);
  }

  @Override
  public void dispose () {
    removeMouseListener(clickHandler);
    super.dispose();
  }

  /** Enables the click selection. */
  public void select () {
    selectable = true;
  }

  /** Disables the click selection and clears a current one. */
  public void deselect () {
    selectable = false;
    setSelected(false);
  }

  public boolean isSelected () {
    return selected;
  }

  public void setSelected (boolean selected) {
    if (this.selected == selected)
      return;
    this.selected = selected;
    repaint();
    bar.setModulesSelected(selected);
  }

  /**
   * The signed quantity of the bar's net position: positive long, negative short, 0 when flat or
   * unknown.
   */
  public int getIndex () {
    NetPosition position = bar.order;
    if (position == null)
      return 0;
    int quantity = (int) Math.round(position.getQuantity());
    return (position.getSide() == Side.BUY) ? quantity : -quantity;
  }

  private class ClickHandler extends MouseAdapter {
    @Override
    public void mouseClicked (MouseEvent e) {
      if (!selectable)
        return;
      if (!selected && getIndex() == 0)
        return;
      setSelected(!selected);
    }
  }
}
