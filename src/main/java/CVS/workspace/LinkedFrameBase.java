/*
 * Base for a linked frame that keeps a list of group change sources and forwards each group change
 * to them. attachGroup appends a source and detachGroup removes it with removeIdentity.
 * unsubscribeChange walks the list in attach order, skips null entries, and calls notifyChange
 * with this frame as the sender. After dispose has released the list, attach and detach do
 * nothing.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.M.linked.GroupChange;
import CVS.M.linked.GroupChangeSource;
import CVS.M.linked.MasterListener;

public abstract class LinkedFrameBase extends ObservableBase 
      implements MasterListener {

  public LinkedFrameBase(ResourceDescriptor resourceDescriptor, SettingsStore settingsStore)
  {
    super(resourceDescriptor, settingsStore);
  }

  @Override
  public void dispose()
  {
    // When canClose() returns true, dispose returns before releasing the list or calling
    // super.dispose.
    if (canClose()) return;

    if (listeners24 != null)
    {
      listeners24.release();
      listeners24 = null;
    }
    super.dispose();
  }

  /**
   * Created with capacity 1 and set to null once dispose releases it, which the attach and detach
   * guards check.
   */
  private ObjectList listeners24 = new ObjectList(1);

  @Override
  public void attachGroup(GroupChangeSource groupSource)
  {
    if (listeners24 != null)
      listeners24.add(groupSource);
  }

  @Override
  public void detachGroup(GroupChangeSource groupSource)
  {
    if (listeners24 != null)
      listeners24.removeIdentity(groupSource);
  }

  @Override
  public void unsubscribeChange(GroupChange groupChange)
  {
    if (canClose()) return;
    
    try
    {
      for (int i=0; i<listeners24.size(); ++i)
      {
        GroupChangeSource groupSource = (GroupChangeSource)listeners24.get(i);
        if (groupSource != null) groupSource.notifyChange(this, groupChange);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "Linked Frames - notify registered frames that a changed occurred");
    }
  }

}
