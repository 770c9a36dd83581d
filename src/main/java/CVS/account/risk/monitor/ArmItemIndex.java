/*
 * Indexes account rows by account description. view keeps top-level keys in insertion order,
 * itemsByKey maps every key, including the children of groups, to its row, and ownerByKey maps
 * each group child to its group's key. Adding a group row registers the group in view and
 * itemsByKey, but its children only in the two maps, so count includes children while view does
 * not. getGroup follows ownerByKey back to the group's row.
 */
package CVS.account.risk.monitor;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.collections.ObjectList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class ArmItemIndex {

  private ObjectList view;
  private Hashtable itemsByKey;
  Hashtable ownerByKey;

  /**
   * Requires a non-null owner, which is not stored.
   */
  ArmItemIndex(ArmAccountList owner) {
    Objects.requireNonNull(owner);
    this.view = new ObjectList();
    this.itemsByKey = new Hashtable();
    this.ownerByKey = new Hashtable();
  }

  final void clear() {
    this.view.clear();
    this.itemsByKey.clear();
    this.ownerByKey.clear();
  }

  /**
   * Counts group children as well as top-level rows.
   */
  final int count() {
    return this.itemsByKey.size();
  }

  private boolean containsKey(AccountDescription key) {
    return this.itemsByKey.containsKey(key);
  }

  /**
   * The snapshot is taken while holding the table's lock, because iterating a Hashtable's entry
   * set needs external synchronization.
   */
  final List values() {
    List list = new ArrayList(this.itemsByKey.size());
    synchronized (itemsByKey) {
      Iterator iter = itemsByKey.entrySet().iterator();
      Map.Entry entry;
      while (iter.hasNext()) {
        entry = (Map.Entry) iter.next();
        if ((entry != null) && (entry.getValue() != null)) {
          list.add((AccountRiskData) entry.getValue());
        }
      }
    }
    return list;
  }

  /**
   * Resolves a position in view to its row through the key stored at that position.
   */
  private AccountRiskData findByIndex(int index) {
    AccountDescription key = (AccountDescription) this.view.get(index);
    if (key != null) {
      return (AccountRiskData) this.itemsByKey.get(key);
    }
    return null;
  }

  final AccountRiskData get(AccountDescription key) {
    return (AccountRiskData) this.itemsByKey.get(key);
  }

  /**
   * Children are copied from the group's list at this moment; later changes to that list do not
   * reach the index.
   */
  private void putGroup(AccountGroup2 key, GroupRow group) {
    if (key == null) return;
    this.view.add(key);
    this.itemsByKey.put(key, group);
    Iterator iter = group.getChildren().iterator();
    AccountRiskData child;
    while (iter.hasNext()) {
      child = (AccountRiskData) iter.next();
      this.itemsByKey.put(child.getAccount(), child);
      this.ownerByKey.put(child.getAccount(), key);
    }
  }

  private void put(AccountDescription key, AccountRiskData value) {
    if (key == null) return;
    if ((key instanceof AccountGroup2) && (value instanceof GroupRow)) {
      putGroup((AccountGroup2) key, (GroupRow) value);
    } else {
      this.view.add(key);
      this.itemsByKey.put(key, value);
    }
  }

  /**
   * Removes only this key's own entries; removing a group key leaves its children mapped.
   */
  final void remove(AccountDescription key) {
    this.itemsByKey.remove(key);
    this.view.removeIdentity(key);
    this.ownerByKey.remove(key);
  }

  /**
   * Returns null for an ungrouped key, or when the owner's row is not a GroupRow.
   */
  final GroupRow getGroup(AccountDescription key) {
    if (key == null) return null;
    AccountGroup2 group = (AccountGroup2) this.ownerByKey.get(key);
    if (group == null) return null;
    AccountRiskData row = (AccountRiskData) this.itemsByKey.get(group);
    if (row instanceof GroupRow) {
      return (GroupRow) row;
    }
    return null;
  }

}
