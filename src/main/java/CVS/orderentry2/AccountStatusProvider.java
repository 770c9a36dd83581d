/*
 * Wraps a replaceable ObservableDataSet for one contract and presents it to its own listeners
 * under this object's identity. setSource detaches a DataSetForwarder built on this object from
 * the old source. It then pushes the new source's current fields to the listeners and attaches the
 * forwarder to the new source. getFields reads through to whatever source is current. A counter is
 * kept for callers through retain and releaseRef. getSource returns the owning DataSource2, not
 * the wrapped data set.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.DataSource2;
import CVS.quotes.ObservableDataSet;

import java.util.Iterator;

class AccountStatusProvider extends LifecycleObject implements ObservableDataSet {
  private Contract account;
  private ObservableDataSet source;
  private ObjectList listeners;
  /**
   * Changed only by retain and releaseRef; nothing in this class acts on its value.
   */
  private long refCount;
  private DataSource2 owner;
  private DataSetForwarder sourceListener;

  public AccountStatusProvider(final Contract account, final DataSource2 owner) {
    super();
    this.account = account;
    this.owner = owner;
    listeners = new ObjectList(2);
    sourceListener = new DataSetForwarder(this);
    refCount = 0L;
  }
  
  @Override
  public void release() {
  if(isReleased2()) return;
  // Passing null detaches the forwarder from the current source and sends no notification, because
  // the notify step only runs for a non-null source.
  setSource((ObservableDataSet) null);
  listeners.release();
  super.release();
  }
 
  public void retain() {
    refCount++;
  }

  
  public void releaseRef() {
    refCount--;
  }

  public long getRefCount() {
    return refCount;
  }

  public void setSource(final ObservableDataSet source) {
    if(this.source != null) {
      this.source.removeListener(sourceListener);
    }
    this.source = source;
    // Listeners get the new source's current fields at once, before the forwarder is attached, so
    // they see the switch even if the new source never fires.
    if(source != null) {
      notifyListeners(source.getFields());
    }
    if(this.source != null) {
      this.source.addListener(sourceListener);
    }
  }

  @Override
  public void addListener(final DataSetListener listener) { 
    listeners.add(listener);
  }

  @Override
  public void removeListener(final DataSetListener listener) {
    listeners.removeIdentity(listener);
  }
  
  final void notifyListeners(final DataSetFields fields) {
    DataSetListener listener;
    // Each listener is called with this wrapper, not the underlying source, as the data set
    // argument.
    for(Iterator li = listeners.iterator(); li.hasNext();) {
      listener = (DataSetListener) li.next();
      listener.onDataSetUpdated(this, fields);
    }
  }


  @Override
  public DataSource2 getSource() {
    return owner;
  }

  @Override
  public DataSetFields getFields() {
    // This is null while no source is attached, including after release.
    return source != null ? source.getFields() : null;
  }

  public boolean hasSource() {
    return source != null;
  }

  @Override
  public boolean checkFormatChanged() {
    // The format is always reported as unchanged.
    return false;
  }

}
