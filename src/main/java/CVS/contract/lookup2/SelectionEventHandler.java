package CVS.contract.lookup2;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Hands the strategies table's selection and row changes to the selector, except while the
 * selector rebuilds the selection itself (between disableEvents and enableEvents).
 */
class SelectionEventHandler implements ListSelectionListener, TableModelListener
{
  final StrategiesSelector owner;
  private boolean enabled = true;

  SelectionEventHandler(StrategiesSelector owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  public void disableEvents()
  {
    this.enabled = false;
  }

  public void enableEvents()
  {
    this.enabled = true;
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Only the final event of a drag or a key repeat is handed on.
    if (this.enabled && !e.getValueIsAdjusting())
      this.owner.selectionChanged(e.getFirstIndex(), e.getLastIndex());
  }

  @Override
  public void tableChanged(TableModelEvent e)
  {
    if (this.enabled)
      this.owner.tableChanged(e);
  }
}
