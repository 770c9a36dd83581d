/*
 * Turns mouse wheel unit scrolls into one unit step per event on the owner's page scroll bar.
 * Negative rotation moves up and positive rotation moves down, and block scrolls are ignored.
 */
package CVS.themes;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class WheelScrollListener implements MouseWheelListener
{
  final ThemesManagerDialog owner;

  WheelScrollListener(ThemesManagerDialog _owner)
  {
    owner = _owner;
  }


  public void mouseWheelMoved(MouseWheelEvent e)
  {
    int value = owner.pageScrollBar.getValue();
    // Only the sign of the rotation is used, so a three-notch event still moves by a single unit.
    int amount = e.getWheelRotation();
    int unit = owner.pageScrollBar.getUnitIncrement();
    int min = owner.pageScrollBar.getMinimum();
    // The highest value is the maximum minus the visible amount. Example: with maximum 500,
    // visible amount 100 and unit 10, a value of 400 stays put and a value of 390 moves to 400.
    int max = owner.pageScrollBar.getMaximum() - owner.pageScrollBar.getVisibleAmount();

    if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
    {
      if(amount < 0 && value != min)
        value -= unit;
      if(amount > 0 && value != max)
        value += unit;

      // JScrollBar.setValue keeps the value inside the model's range even when a step overshoots
      // an end.
      owner.pageScrollBar.setValue(value);
    }
  }
}
