/*
 * Bridges the radio editor's item events to its editor listeners: any item change, to selected or
 * deselected, calls fireEditingStopped on the non-null editor given to the constructor.
 */
package CVS.contract.lookup2;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class RadioItemListener implements ItemListener
{
  final RadioCellEditor radioButton;
  
  RadioItemListener(RadioCellEditor radioButton)
  {
    Objects.requireNonNull(radioButton);
    this.radioButton=radioButton;
  }
  
  public void itemStateChanged(ItemEvent event)
  {
    try
    {
      radioButton.fireEditingStopped();
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass());
    }
  }
  
}
