/*
 * Keeps at most one OperationEntry per target and merges repeated requests for the same target by
 * OR-ing their change flags into the first entry. Iteration follows the entries' compareTo order:
 * priority, then target hash. The add... helpers walk from a node's parent up to the root and add
 * one flagged entry for each ancestor, so a change in a leaf marks every enclosing row. Both maps
 * are created on the first add; until then isEmpty is true and iterator returns the shared empty
 * iterator.
 */
package CVS.q.u.v.opm;

import CVS.deviations.table.TreeNode2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class OperationTree implements Iterable {
  /**
   * Shared because it holds no state; every tree with no entries yet returns this one instance.
   */
  public final static Iterator EMPTY_ITERATOR = new EmptyOperationIterator();

  /**
   * Each entry is both key and value, so values() come out in entry order, while entriesByTarget
   * finds the existing entry for a target in constant time.
   */
  private TreeMap sortedEntries;
  private HashMap entriesByTarget;

  public OperationTree() {
  }

  public void add(OperationEntry entry) {
    if (entry == null) return;

    if (entriesByTarget == null) {
      entriesByTarget = new HashMap();
    }

    if (sortedEntries == null) {
      sortedEntries = new TreeMap();
    }

    // The lookup uses the target's equals and hashCode, so two equal targets share one entry.
    OperationEntry existing = (OperationEntry)entriesByTarget.get(entry.target);

    // Only the flags listed below are merged, and the existing entry keeps its position in
    // sortedEntries, so its sort key is fixed from the moment it is first inserted.
    if (existing != null) {
      if (entry.fieldsChanged) {
        existing.fieldsChanged = true;
      }

      if (entry.lastTickChanged) {
        existing.lastTickChanged = true;
      }

      if (entry.settingsChanged) {
        existing.settingsChanged = true;
      }

      if (entry.modified) {
        existing.modified = true;
      }

      if (entry.cancelled) {
        existing.cancelled = true;
      }

      if (entry.deviationsChanged) {
        existing.deviationsChanged = true;
      }

      if (entry.priceEstimated) {
        existing.priceEstimated = true;
      }

      if (entry.mmPriceChanged) {
        existing.mmPriceChanged = true;
      }

      if (entry.totalQtyChanged) {
        existing.totalQtyChanged = true;
      }
    }
    else {
      // A new target goes into both maps so later adds for it merge instead of inserting; the
      // target must be a TreeNode2 for the cast below.
      sortedEntries.put(entry, entry);
      entriesByTarget.put((TreeNode2)entry.target, entry);
    }
  }

  @Override
  public Iterator iterator() {
    if (sortedEntries == null) return EMPTY_ITERATOR;

    return sortedEntries.values().iterator();
  }

  public boolean isEmpty() {
    if (sortedEntries == null) {
      return true;
    }

    return sortedEntries.isEmpty();
  }

  /**
   * Starts at the parent, so tn itself is not marked. For a node under P under root R, two entries
   * are added, for P and for R; a node with no parent adds none. The sibling methods below differ
   * only in the flag they set.
   */
  public void addLastTick(TreeNode2 tn) {
    TreeNode2 p = tn.getParent();

    while (p != null) {
      OperationEntry entry = new OperationEntry();

      entry.lastTickChanged = true;
      entry.target = p;

      add(entry);

      p = p.getParent();
    }
  }

  public void addDeviations(TreeNode2 tn) {
    TreeNode2 p = tn.getParent();

    while (p != null) {
      OperationEntry entry = new OperationEntry();

      entry.deviationsChanged = true;
      entry.target = p;

      add(entry);

      p = p.getParent();
    }
  }

  public void addEstimatedPrice(TreeNode2 tn) {
    TreeNode2 p = tn.getParent();

    while (p != null) {
      OperationEntry entry = new OperationEntry();

      entry.priceEstimated = true;
      entry.target = p;

      add(entry);

      p = p.getParent();
    }
  }

  public void addMmPrice(TreeNode2 tn) {
    TreeNode2 p = tn.getParent();

    while (p != null) {
      OperationEntry entry = new OperationEntry();

      entry.mmPriceChanged = true;
      entry.target = p;

      add(entry);

      p = p.getParent();
    }
  }

  public void addTotalQty(TreeNode2 tn) {
    TreeNode2 p = tn.getParent();

    while (p != null) {
      OperationEntry entry = new OperationEntry();

      entry.totalQtyChanged = true;
      entry.target = p;

      add(entry);

      p = p.getParent();
    }
  }

  public void addFields(TreeNode2 tn) {
    TreeNode2 p = tn.getParent();

    while (p != null) {
      OperationEntry entry = new OperationEntry();

      entry.fieldsChanged = true;
      entry.target = p;

      add(entry);

      p = p.getParent();
    }
  }

  @Override
  public String toString() {
    // Lists targets in iteration order, each followed by ", ".
    StringBuffer buff = new StringBuffer();

    buff.append("OperationTree [");

    Iterator i = iterator();

    while (i.hasNext()) {
      OperationEntry entry = (OperationEntry)i.next();

      buff.append(entry.target).append(", ");
    }

    buff.append("]");

    return buff.toString();
  }
}
