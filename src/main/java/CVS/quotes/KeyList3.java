/*
 * Lifecycle-managed sorted list of stock instruments that serves as the key order for a
 * KeyedEntryMap, which changes it through package-private add, remove and clear while others read
 * it by size and index. The owner is only null-checked and never stored.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.StockInstrument;
import java.util.Objects;

public class KeyList3 extends LifecycleObject {
  private SortedList core;

  /*package*/ KeyList3(KeyedEntryMap owner) {
    Objects.requireNonNull(owner);
    this.core = new SortedList();
  }

  /*package*/ KeyList3(KeyedEntryMap automata, int capacity) {
    Objects.requireNonNull(automata);
    this.core = new SortedList(capacity);
  }

  @Override
  protected void release() {
    if (isReleased2()) {
      return;
    }
    // Releases the underlying list before the base release; repeated calls return early.
    this.core.release();
    super.release();
  }

  public int size() {
    return this.core.size();
  }

  public StockInstrument get(int index) {
    return (StockInstrument) this.core.get(index);
  }

  /*package*/ void add(StockInstrument key) {
    this.core.add(key);
  }

  /*package*/ void remove(StockInstrument key) {
    this.core.remove(key);
  }

  /*package*/ void clear() {
    this.core.clear();
  }
}
