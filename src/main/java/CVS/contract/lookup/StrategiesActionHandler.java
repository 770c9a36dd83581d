package CVS.contract.lookup;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the strategies pane's commands to it: "lookup" and "apply" from the buttons, "text" from
 * typing in the search field, "search" from the mode box, and "checkbox" from any kind box.
 */
class StrategiesActionHandler implements StringActionListener, CheckListener
{
  final StrategiesPane pane;

  StrategiesActionHandler(StrategiesPane pane)
  {
    this.pane = Objects.requireNonNull(pane);
  }

  @Override
  public void actionPerformed(String command)
  {
    this.pane.performAction(command);
  }

  @Override
  public void checkPerformed(String checkboxName, boolean state)
  {
    this.pane.performAction(checkboxName);
  }
}
