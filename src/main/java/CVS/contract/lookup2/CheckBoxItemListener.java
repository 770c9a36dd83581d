/*
 * Bridges the check box editor's item events to its editor listeners: any item change, to checked
 * or unchecked, calls fireEditingStopped on the non-null editor given to the constructor.
 */
package CVS.contract.lookup2;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class CheckBoxItemListener implements ItemListener
{
  final CheckBoxCellEditor checkBox;
  
  CheckBoxItemListener(CheckBoxCellEditor checkBox)
  {
    Objects.requireNonNull(checkBox);
    this.checkBox=checkBox;
  }
  
  public void itemStateChanged(ItemEvent event)
  {
    try
    {
      checkBox.fireEditingStopped();
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass());
    }
  }

}
