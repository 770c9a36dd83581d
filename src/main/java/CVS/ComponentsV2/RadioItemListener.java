package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Forwards every item state change of its button to fireAction, selection and deselection alike,
 * and reports any Throwable instead of letting it reach Swing.
 */
class RadioItemListener implements ItemListener
{
  final RadioButton button;
  RadioItemListener(RadioButton button)
  {
    Objects.requireNonNull(button);
    this.button = button;
  }
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    try
    {
      button.fireAction();
    }
     catch (Throwable e)
    {
      ErrorReporter.report(e, getClass());
    }
  }
}
