/*
 * Maps stock instruments to extended entries in a Hashtable and keeps the same keys in a sorted
 * KeyList3 for indexed access; add, remove and clear each change both so they stay in step.
 * copyFrom walks another map's keys in order and adds each of its entries here.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StockInstrument;
import java.util.Hashtable;
import java.util.Iterator;

public class KeyedEntryMap extends LifecycleObject {
  private Hashtable entries;
  private KeyList3 keys;

  KeyedEntryMap() {
    this.keys = new KeyList3(this);
    this.entries = new Hashtable();
  }

  KeyedEntryMap(int capacity) {
    this.keys = new KeyList3(this, capacity);
    this.entries = new Hashtable(capacity);
  }

  @Override
  protected void release() {
    // A second release returns early, so the table and key list are released once.
    if (isReleased2()) {
      return;
    }
    this.entries.clear();
    this.keys.release();
    super.release();
  }

  public KeyList3 getKeys() {
    return this.keys;
  }

  /*package*/ Iterator valueIterator() {
    return this.entries.values().iterator();
  }

  /*package*/ void addEntry(StockInstrument key, ExtendedEntry entry) {
    // A null key or entry is ignored, so neither structure changes.
    if (key == null) {
      return;
    }
    if (entry == null) {
      return;
    }
    this.entries.put(key, entry);
    this.keys.add(key);
  }

  /*package*/ void copyFrom(KeyedEntryMap other) {
    if (other == null) {
      return;
    }
    if (other == this) {
      return;
    }
    KeyList3 list = other.getKeys();
    // Iterates the other map's keys by index; a key with no entry gives null, which addEntry
    // skips.
    for (int i = 0; i < list.size(); i++) {
      StockInstrument key = list.get(i);
      ExtendedEntry entry = other.getEntry(key);
      addEntry(key, entry);
    }
  }

  public ExtendedEntry getEntry(StockInstrument key) {
    return (ExtendedEntry) this.entries.get(key);
  }

  /*package*/ ExtendedEntry removeEntry(StockInstrument key) {
    // Removes the key from both structures and returns the removed entry, or null if absent.
    this.keys.remove(key);
    return (ExtendedEntry) this.entries.remove(key);
  }

  /*package*/ void clearAll() {
    this.entries.clear();
    this.keys.clear();
  }
}
