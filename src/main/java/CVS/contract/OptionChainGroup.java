/*
 * Holds the options that share one underlying, one second contract and one option root. The
 * splitter fills it through add, and getItems hands the options out in sorted order. Sorting is
 * put off until items are read after a change.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Sorter;
import java.util.Objects;

public class OptionChainGroup {
  private Contract first;
  private Contract second;
  private OptionRoot type;
  private ObjectList items;
  private boolean dirty;
  private OptionEntryComparator sorter;
  
  OptionChainGroup(final OptionChainSplitter parent, final Contract A, final Contract B, final OptionRoot settlement) {
    Objects.requireNonNull(parent);
    
    first = A;
    second = B;
    type = settlement;
    
    items = new ObjectList();
    
    sorter = new OptionEntryComparator(parent);
  }
  
  final void clear() {
    items.release();
  }
  
  public Contract getFirst() {
    return first;
  }
  
  public Contract getSecond() {
    return second;
  }
  
  public OptionRoot getType() {
    return type;
  }
  
  /**
   * Sorting is lazy: add only sets the dirty flag, so a run of adds costs a single sort at the
   * next read. Both methods are synchronized on this object, so a sort never overlaps an append.
   */
  public synchronized ObjectListView getItems() {
    if (dirty) {
      dirty = false;
      Sorter.sort(items, sorter);
    }
    
    return items.getView();
  }
  
  final synchronized void add(ContractDetails option) {
    items.add(option);
    dirty = true;
  }
  
}
