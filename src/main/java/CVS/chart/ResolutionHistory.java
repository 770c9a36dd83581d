/*
 * Remembers, per chart contract, which resolutions were used, and keeps the last ten descriptors.
 * addDescriptor sets the current descriptor and records its instrument. add records further
 * resolutions under that descriptor's contract, so it needs addDescriptor first. Adds, removals
 * and getResolutions stamp the contract's ResolutionSet with the current time. trimHistory uses
 * those stamps through HistoryOrder to cut back to ten contracts whenever more are held.
 * saveHistory and loadHistory map the table to contract and resolution XML elements, reporting
 * errors instead of throwing them.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class ResolutionHistory extends LifecycleObject {
  
  /**
   * Set by addDescriptor; add files resolutions under this descriptor's contract and does nothing
   * while it is null.
   */
  private SeriesDescriptor currentDescriptor;
  /**
   * Last descriptors pushed by addDescriptor, held to ten.
   */
  private Queue2 recentDescriptors;
  /**
   * Maps contract.toString() to its ResolutionSet; the add, remove, save and trim paths lock on
   * this table.
   */
  private Hashtable entries;

  public ResolutionHistory() {
    recentDescriptors = new Queue2();
    entries = new Hashtable();
  }
  
  @Override
  public void release() {
    if (isReleased2())
      return;
    
    synchronized (entries) {
      for (ResolutionSet entry : (Collection<ResolutionSet>)entries.values())
        entry.release();
      
      entries.clear();
    }
    
    recentDescriptors.destroy();
    
    super.release();
  }
  
  public void addDescriptor(SeriesDescriptor descriptor) {
    if (descriptor == null)
      return;
    
    try {
      // Repeating the current descriptor changes nothing, not even the timestamp.
      if (currentDescriptor != null && currentDescriptor.equals(descriptor))
        return;
      
      this.currentDescriptor = descriptor;
      
      // At ten entries one is popped first, so the queue never exceeds ten.
      if (recentDescriptors.size() == 10) 
        recentDescriptors.pop();
          
      recentDescriptors.push(descriptor);
      
      // The instrument supplies the stored type and range; without it, or without a contract key,
      // only the descriptor queue is updated.
      NamedItem instrument = descriptor.getInstrument();
      if (instrument == null)
        return;
      
      ChartKey contract = ChartKey.fromChart(descriptor);
      if (contract == null)
        return;
      
      Resolution2 resolution = new Resolution2(instrument.getType(), instrument.getRange(), SeriesUtils.isUniqueEntry(instrument));
      
      synchronized (entries) {
      // A new contract starts with this one resolution; an eleventh contract makes trimHistory cut
      // the table back to ten.
      ResolutionSet entry = (ResolutionSet)entries.get(contract.toString());
      if (entry == null) {
        entry = new ResolutionSet(this, System.currentTimeMillis());
        entry.addResolution(resolution);
        
        entries.put(contract.toString(), entry);
        
        if (entries.size() > 10)
          trimHistory();
      }
      else {
        // Containment uses equality on type and range, so a repeat only refreshes the timestamp.
        if (!entry.containsResolution(resolution))
          entry.addResolution(resolution);
        
        entry.setTimestamp(System.currentTimeMillis());
      }
      }
    }
    catch (Throwable cause) {
      // Failures are reported rather than thrown, so the current descriptor and the queue may
      // already be updated.
      ErrorReporter.report(cause, getClass(), "QCC2 - add descriptor to history: " + descriptor);
    }
  }
  
  /**
   * Adds a resolution to the contract of the current descriptor. Without a current descriptor
   * nothing is stored.
   */
  public void add(NamedItem resolution) {
    if (resolution == null || currentDescriptor == null)
      return;
    
    try {
      ChartKey contract = ChartKey.fromChart(currentDescriptor);
      if (contract == null)
        return;
      
      // Stored as a new Resolution2 with its custom flag from SeriesUtils, and filed exactly as in
      // addDescriptor.
      Resolution2 item = new Resolution2(resolution.getType(), resolution.getRange(), SeriesUtils.isUniqueEntry(resolution));
      
      synchronized (entries) {
        ResolutionSet entry = (ResolutionSet)entries.get(contract.toString());
        if (entry == null) {
          entry = new ResolutionSet(this, System.currentTimeMillis());
          entry.addResolution(item);
          
          entries.put(contract.toString(), entry);
          
          if (entries.size() > 10)
            trimHistory();
        }
        else {
          if (!entry.containsResolution(item))
            entry.addResolution(item);
          
          entry.setTimestamp(System.currentTimeMillis());
        }
      }
    }
    catch (Throwable cause) {
      ErrorReporter.report(cause, getClass(), "QCC2 - add resolution to history: " + resolution);
    }
  }
  
  /**
   * Reads without the lock, and the contract must be non-null. A hit counts as use and refreshes
   * the timestamp, so the contract ranks newer in trimming; an unknown contract gives null.
   */
  public Iterator getResolutions(ChartKey contract) {
    ResolutionSet entry = (ResolutionSet)entries.get(contract.toString());
    if (entry != null) {
      entry.setTimestamp(System.currentTimeMillis());
      return entry.resolutionIterator();
    }
    
    return null;
  }

  public void removeResolutionEverywhere(NamedItem resolution) {
    if (resolution == null)
      return;
    
    try {
      synchronized (entries) {
        // Emptied keys are gathered here and removed after the loop, because removing from a
        // Hashtable during keySet iteration throws ConcurrentModificationException.
        ObjectList emptyKeys = new ObjectList(0);
        
        for (String key : (Set<String>)entries.keySet()) {
          ResolutionSet entry = (ResolutionSet)entries.get(key);
          
          // Matches by type and range, then removes the instance found in the set rather than the
          // argument.
          NamedItem fresh = entry.findResolution(resolution.getType(), resolution.getRange());
          if (fresh != null) {
            entry.removeResolution(fresh);
            entry.setTimestamp(System.currentTimeMillis());
            
            if (0 == entry.getResolutionCount())
              emptyKeys.add(key);
          }
        }
        
        for (String key : (Iterable<String>)emptyKeys) {
          ResolutionSet entry = (ResolutionSet)entries.remove(key);
          if (entry == null)
            continue;
          
          entry.release();
        }
        
        emptyKeys.release();
      }
    }
    catch (Throwable cause) {
      ErrorReporter.report(cause, getClass(), "QCC2 - remove chart resolution from history");
    }
  }
  
  public void removeResolution(ChartKey contract, NamedItem resolution) { 
    if (contract == null || resolution == null)
      return;
    
    try {
      synchronized (entries) {
        ResolutionSet entry = (ResolutionSet)entries.get(contract.toString());
        
        if (entry != null) {
          // Passes the given object straight to ResolutionSet.removeResolution, while
          // removeResolutionEverywhere first looks up the stored instance by type and range. The
          // timestamp is refreshed even if nothing was removed.
          entry.removeResolution(resolution);
          entry.setTimestamp(System.currentTimeMillis());
          
          // A set left empty is dropped from the table and released.
          if (0 == entry.getResolutionCount()) {
            entries.remove(contract.toString());
            entry.release();
          }
        }
      }
    }
    catch (Throwable cause) {
      ErrorReporter.report(cause, getClass(), "QCC2 - remove resolution from history");
    }
  }
  
  public void saveHistory(XmlNode options) {
    try {
      synchronized (entries) {
        for (Map.Entry item : (Set<Map.Entry>)entries.entrySet()) {
          String key = (String)item.getKey();
          ResolutionSet entry = (ResolutionSet)item.getValue();
          
          // Empty sets are skipped, so they are not written.
          if (0 == entry.getResolutionCount())
            continue;
            
          XmlNode source = new XmlNode("contract");
          
          source.setAttribute("id", key);
          // access stores the last-use time, so loadHistory can restore the ranking used by
          // trimming.
          source.setAttribute("access", CVS.util.Timestamps.timestampFor(entry.getTimestamp()));
          
          Iterator iterator = entry.resolutionIterator();
          while (iterator.hasNext()) {
            NamedItem resolution = (NamedItem)iterator.next();
            
            boolean isCustom = false;
            
            // Items that are not Resolution2 are written with isCustom false.
            if (resolution instanceof Resolution2) {
              isCustom = ((Resolution2)resolution).isCustom();
            }
            
            XmlNode data = new XmlNode("resolution");
            
            data.setAttribute("range", String.valueOf(resolution.getRange()));
            data.setAttribute("type", resolution.getType());
            data.setAttribute("isCustom", String.valueOf(isCustom));
            
            source.addChild(data);
          }
          
          options.addChild(source);
        }
      }
    }
    catch (Throwable cause) {
      ErrorReporter.report(cause, getClass(), "QCC2 - save settings for history");
    }
  }
  
  public void loadHistory(XmlNode options) {
  
    try {
      for (XmlNode source : (Vector<XmlNode>)options.getChildren()) {
        // Only contract elements are read, and one without an id is skipped; a missing access
        // attribute makes the entry count as used now.
        if (!source.getCode().equals("contract"))
          continue;
        
        String key = source.getAttribute("id");
        if (key == null)
          continue;
        
        String value = source.getAttribute("access");
        
        long timestamp;
        if (value != null)
          timestamp = CVS.util.Timestamps.parseCompactTimestamp(value);
        else 
          timestamp = System.currentTimeMillis();
        
        ResolutionSet entry = new ResolutionSet(this, timestamp);
        
        for (XmlNode data : (Vector<XmlNode>)source.getChildren()) {
          String stored = data.getAttribute("range");
          if (stored == null)
            continue;
          
          // A non-numeric range throws NumberFormatException, which ends the whole load in the
          // catch; contracts put before it stay.
          int range = Integer.parseInt(stored);
          
          String type = data.getAttribute("type");
          if (type == null)
            continue;
          
          stored = data.getAttribute("isCustom");
          
          boolean isCustom;
          // Without an isCustom attribute, the flag is derived from SeriesUtils.isUnique.
          if (stored != null)
            isCustom = Boolean.parseBoolean(stored);
          else
            isCustom = SeriesUtils.isUnique(range, type);
          
          entry.addResolution(new Resolution2(type, range, isCustom));
        }
        
        // A loaded key replaces any entry already held under it, and the table is trimmed once
        // after all contracts are read.
        entries.put(key, entry);
      }
      
      if (entries.size() > 10)
        trimHistory();
    }
    catch (Throwable cause) {
      ErrorReporter.report(cause, getClass(), "QCC2 - load settings for history");
    }
  }
  
  // keeps the ten entries that HistoryOrder ranks highest
  private void trimHistory() {
    try {
      synchronized (entries) {
        // Wraps each key and set in a HistoryEntry so the pair can be sorted together.
        ObjectList items = new ObjectList(entries.size());
        
        for (Map.Entry item : (Set<Map.Entry>)entries.entrySet()) {
          String key = (String)item.getKey();
          ResolutionSet value = (ResolutionSet)item.getValue();
          
          HistoryEntry entry = new HistoryEntry(this);

          entry.key = key;
          entry.value = value;

          items.add(entry);
        }
        
        // HistoryOrder ranks recently used entries higher, and the loop below keeps from the end
        // of the sorted list.
        CVS.util.Sorter.sort(items, new HistoryOrder(this));

        entries.clear();
        
        // Keeps the first ten met from the end and releases the rest; with twelve entries, indices
        // 11 down to 2 stay, and 1 and 0 are released.
        for (int i = items.size() - 1; i >= 0; i--) {
          HistoryEntry entry = (HistoryEntry)items.get(i);
          
          if (entries.size() < 10)
            entries.put(entry.key, entry.value);
          else
            entry.value.release();
        }
        
        items.release();
      }
    }
    catch (Throwable cause) {
      ErrorReporter.report(cause, getClass(), "QCC2 - cleanup history");
    }
  }

}
