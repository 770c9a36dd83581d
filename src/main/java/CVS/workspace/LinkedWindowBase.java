/*
 * Base for a linked window that collects group change sources and passes every group change on to
 * them. attachGroup appends a source to a list and detachGroup takes it out with removeIdentity.
 * unsubscribeChange hands the change to each non-null source through notifyChange, naming this
 * window as the origin. Any failure is reported rather than thrown.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.M.linked.GroupChange;
import CVS.M.linked.GroupChangeSource;
import CVS.M.linked.GroupFrameListener;

public abstract class LinkedWindowBase extends ObservableBase 
      implements GroupFrameListener {

  public LinkedWindowBase(ResourceDescriptor resourceDescriptor, SettingsStore settingsStore)
  {
    super(resourceDescriptor, settingsStore);
  }

  @Override
  public void dispose()
  {
    // If canClose() is true, dispose leaves at once, keeping the list and skipping super.dispose.
    if (canClose()) return;

    if (listeners25 != null)
    {
      listeners25.release();
      listeners25 = null;
    }
    super.dispose();
  }

  /**
   * Starts with capacity 1; it becomes null after dispose, and from then on attachGroup and
   * detachGroup skip it.
   */
  private ObjectList listeners25 = new ObjectList(1);

  @Override
  public void attachGroup(GroupChangeSource groupSource)
  {
    if (listeners25 != null)
      listeners25.add(groupSource);
  }

  @Override
  public void detachGroup(GroupChangeSource groupSource)
  {
    if (listeners25 != null)
      listeners25.removeIdentity(groupSource);
  }

  @Override
  public void unsubscribeChange(GroupChange groupChange)
  {
    if (canClose()) return;
    
    try
    {
      for (int i=0; i<listeners25.size(); ++i)
      {
        GroupChangeSource groupSource = (GroupChangeSource)listeners25.get(i);
        if (groupSource != null) groupSource.notifyChange(this, groupChange);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "Linked Frames - notify registered frames that a changed occurred");
    }
  }

}
