package CVS.contract.lookup;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Enter in the strategies search field: the pane runs the search at once.
 */
class StrategiesTextHandler implements StringActionListener
{
  final StrategiesPane pane;

  StrategiesTextHandler(StrategiesPane pane)
  {
    this.pane = Objects.requireNonNull(pane);
  }

  @Override
  public void actionPerformed(String fieldId)
  {
    this.pane.onTextEvent(fieldId);
  }
}
