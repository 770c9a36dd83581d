/*
 * Holds one contract's list of resolutions and the time it was last used, which ResolutionHistory
 * refreshes on use and HistoryOrder compares when trimming.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Iterator;
import java.util.Objects;

class ResolutionSet extends LifecycleObject {
  
  private long timestamp;
  private ObjectList resolutions;

  public ResolutionSet(ResolutionHistory owner, long timestamp) {
    super();
    
    Objects.requireNonNull(owner);
    
    this.timestamp = timestamp;
    this.resolutions = new ObjectList(1);
  }
  
  @Override
  public void release() {
    if (isReleased2())
      return;
    
    // Releases the list only once; later release calls return early.
    resolutions.release();
    super.release();
  }
  
  public long getTimestamp() {
    return timestamp;
  }
  
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  
  public void addResolution(NamedItem resolution) {
    // Adds without a duplicate check; the add paths in ResolutionHistory call containsResolution
    // first.
    resolutions.add(resolution);
  }
  
  public void removeResolution(NamedItem resolution) {
    resolutions.removeIdentity(resolution);
  }
  
  public boolean containsResolution(NamedItem resolution) {
    // Membership goes through indexOfEqual, while removal goes through removeIdentity.
    return resolutions.indexOfEqual(resolution) >= 0;
  }
  
  /**
   * Linear scan returning the first item with equal range and type, or null.
   */
  public NamedItem findResolution(String type, int range) {
    for (int i = 0; i < resolutions.size(); i++) {
      NamedItem entry = (NamedItem)resolutions.get(i);
      
      if (entry.getRange() == range && entry.getType().equals(type)) {
        return entry;
      }
    }
    
    return null;
  }
  
  public Iterator resolutionIterator() {
    return resolutions.iterator();
  }
  
  public int getResolutionCount() {
    return resolutions.size();
  }
}
