/*
 * Holds the single selected RFQ row and notifies registered listeners when it changes. Selecting
 * the row that is already selected clears the selection, so a second click on the same row toggles
 * it off. Listeners get onSelected with the new row, and refresh when the selection is cleared.
 */
package CVS.rfq;

import CVS.quotes.Rfq;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class RowSelection extends LifecycleObject
{
  /**
   * Compared by reference, not with equals.
   */
  private Rfq selected;
  private ObjectList listeners;
  
  public RowSelection()
  {
    listeners = new ObjectList(1);
  }

  @Override
  public void release()
  {
    // Repeated calls after the first do nothing.
    if (isReleased2())
      return;

    listeners.release();
    selected = null;

    super.release();
  }
  
  public void setSelected(Rfq selected)
  {
    // Passing the same reference again, including null when nothing is selected, clears the
    // selection and sends refresh.
    if (this.selected == selected)
    {
      this.selected = null;
      notifyCleared();
    }
    else
    {
      this.selected = selected;
      notifySelected();
    }
  }
  
  public Rfq getSelected()
  {
    return selected;
  }
  
  public void addListener(RowSelectionListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(RowSelectionListener feed)
  {
    listeners.removeIdentity(feed);
  }
  
  private void notifySelected()
  {
    // Reads the field once so that every listener in the loop receives the same row.
    Rfq selected = this.selected;
    for (int i = 0; i < listeners.size(); i++)
      ((RowSelectionListener)listeners.get(i)).onSelected(selected);
  }
  
  private void notifyCleared()
  {
    for (int i = 0; i < listeners.size(); i++)
      ((RowSelectionListener)listeners.get(i)).refresh();
  }
}
