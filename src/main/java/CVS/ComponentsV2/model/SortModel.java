/*
 * Keeps an ordered list of sort keys for a table; list position is the sort priority, reported as
 * ColumnSlot FIRST, SECOND or THIRD. Callers add, reorder or drop columns through sortBy,
 * toggleOrder and the slot setters, and the list is refilled with empty keys so its length stays
 * at keyCount. Most queries treat a disabled model as unsorted, and the editing methods do nothing
 * for a column that isAllowed rejects. load and save move the non-empty keys to and from
 * TableSettings as ColumnInfo entries.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;

public class SortModel implements Cloneable {
	/**
	 * Raw Vector of SortKey; index 0 has the highest priority.
	 */
	private Vector keys;
	/**
	 * Target length of keys; setKeyCount and compactKeys bring the list to this size.
	 */
	private int keyCount = 3;
	/**
	 * Built with UNSORTED order, for which its paintIcon draws nothing.
	 */
	public Icon icon;
	public boolean enabled;
	/**
	 * Maps column name to Boolean; an entry replaces the default that a column may be sorted.
	 */
	protected HashMap overrides;

	public SortModel(int keyCount) {
		super();
		this.keys = new Vector();
		this.icon = new SortIcon(this, SortOrder3.UNSORTED, 0);

		overrides = new HashMap();

		setEnabled(true);
		setKeyCount(keyCount);
	}
	
	public void putOverride(String column, Boolean x) {
		overrides.put(column, x);
	}
	
	/**
	 * Disabled overrides any entry; a column without an entry is allowed.
	 */
	public boolean isAllowed(String column) {
		if (!enabled) return false;
		Boolean b = (Boolean) overrides.get(column);
		if (b != null) return b.booleanValue();
		return true;
	}

	/**
	 * Discards all current keys, so any existing sort is lost; a count of zero or less leaves the
	 * list empty.
	 */
	public void setKeyCount(int keyCount) {
		this.keyCount = keyCount;

		keys.clear();
		for (int i = 0; i < keyCount; i++) {
			SortKey k = new SortKey(this);
			keys.add(k);
		}
	}

	public int getKeyCount() {
		return keyCount;
	}
	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the order of the first key naming the column; keys with a null column are skipped.
	 */
	public SortOrder3 getOrder(String msn) {
		if (!enabled)
			return SortOrder3.UNSORTED;
		if (msn == null || msn.equals("")) {
			return SortOrder3.UNSORTED;
		}
		for (int i = 0; i < keys.size(); i++) {
			if (((SortKey) keys.get(i)).getColumn() == null) {
				continue;
			}
			if (((SortKey) keys.get(i)).getColumn().equals(msn)) {
				return ((SortKey) keys.get(i)).getOrder();
			}
		}
		return SortOrder3.UNSORTED;
	}

	/**
	 * A match at index 3 or beyond maps to UNSORTED through positionOf.
	 */
	public ColumnSlot getColumnPosition(String msn) {
		if (!enabled)
			return ColumnSlot.UNSORTED;
		if (msn == null || msn.equals("")) {
			return ColumnSlot.UNSORTED;
		}
		for (int i = 0; i < keys.size(); i++) {
			if (((SortKey) keys.get(i)).getColumn() == null) {
				continue;
			}
			if (((SortKey) keys.get(i)).getColumn().equals(msn)) {
				return positionOf(i);
			}
		}
		return ColumnSlot.UNSORTED;
	}

	/**
	 * Unknown slots give an empty string, but an in-range key with no column gives null.
	 */
	public String getColumnName(ColumnSlot slot) {
		if (!enabled)
			return "";
		int index = indexOf(slot);
		if ((index < 0) || keys.size() <= index) {
			return "";
		} else {
			return ((SortKey) keys.get(index)).getColumn();
		}
	}

	public SortOrder3 getOrderAt(ColumnSlot slot) {
		if (!enabled)
			return SortOrder3.UNSORTED;
		int index = indexOf(slot);
		if ((index < 0) || keys.size() <= index) {
			return SortOrder3.UNSORTED;
		} else {
			return ((SortKey) keys.get(index)).getOrder();
		}
	}

	/**
	 * A new column takes the 0th position and the keys behind it slide down
	 * the list.
	 */
	public void sortBy(String msn, SortOrder3 order) {
		if (msn == null || msn.equals("")) {
			return;
		}
		if (!isAllowed(msn)) {
			return;
		}
		// Removing a key shifts the keys behind it forward and appends an empty key, so the list
		// length stays the same.
		if (order == SortOrder3.UNSORTED) {
			// attempt to remove msn, if it's there
			for (int i = keys.size() - 1; i >= 0; i--) {
				if (((SortKey) keys.get(i)).getColumn() == null) {
					continue;
				}
				if (((SortKey) keys.get(i)).getColumn().equals(msn)) {
					keys.remove(i);
					// put a new, empty one at the back to keep the keycount the
					// same
					keys.add(new SortKey(this));
					return;
				}
			}
		}

		// An existing key keeps its position; only its order is replaced.
		boolean haveOne = false;
		for (int i = 0; i < keys.size(); i++) {
			if (((SortKey) keys.get(i)).getColumn() == null) {
				continue;
			}
			if (((SortKey) keys.get(i)).getColumn().equals(msn)) {
				((SortKey) keys.get(i)).setOrder(order);
				haveOne = true;
				break;
			}
		}
		if (haveOne) {
			// Already a key; only its order changed
			return;
		}

		// Ok, now I know I'm new
		SortKey newKey = new SortKey(this);
		newKey.setColumn(msn);
		newKey.setOrder(order);

		// Example with keyCount 3: [A,B,empty] has 2 active keys, so C goes in at 0 and the
		// trailing empty key is dropped, giving [C,A,B]. With [A,B,D] all active, C replaces A,
		// giving [C,B,D].
		if (countActiveKeys() == keyCount) {
			// Replace the first key
			keys.set(0, newKey);
		} else {
			// Insert me in the beginning of the set
			keys.insertElementAt(newKey, 0);
			// remove the last key
			keys.remove(keys.size() - 1);
		}
	}

	/**
	 * A listed column flips between ASCENDING and DESCENDING in place; an unlisted column is added
	 * at the front as ASCENDING through sortBy.
	 */
	public void toggleOrder(String msn) {
		if (msn == null || msn.equals("")) {
			return;
		}
		if (!isAllowed(msn)) {
			return;
		}
		
		for (int i = 0; i < keys.size(); i++) {
			if (((SortKey) keys.get(i)).getColumn() == null) {
				continue;
			}
			if (((SortKey) keys.get(i)).getColumn().equals(msn)) {
				// toggle me and return
				SortOrder3 currOrder = ((SortKey) keys.get(i)).getOrder();
				if (currOrder == SortOrder3.ASCENDING) {
					currOrder = SortOrder3.DESCENDING;
				} else if (currOrder == SortOrder3.DESCENDING) {
					currOrder = SortOrder3.ASCENDING;
				}
				// An unsorted key keeps its order.
				((SortKey) keys.get(i)).setOrder(currOrder);
				return;
			}
		}
		sortBy(msn, SortOrder3.ASCENDING);
	}

	/**
	 * A null or empty name resets the key at the slot, and compactKeys then removes it, so the
	 * keys behind it move forward.
	 */
	public void setColumnName(ColumnSlot slot, String msn) {
		if (!isAllowed(msn)) {
			return;
		}
		int index = indexOf(slot);
		if ((index < 0) || keys.size() <= index) {
			// No key at this position
		} else {
			if (msn == null || msn.length() == 0) {
				((SortKey) keys.get(index)).reset();
			} else {
				((SortKey) keys.get(index)).setColumn(msn);

				// A column without a sort order defaults to ascending
				if (((SortKey) keys.get(index)).getOrder() == SortOrder3.UNSORTED) {
					((SortKey) keys.get(index)).setOrder(SortOrder3.ASCENDING);
				}
			}
		}
		// Runs even for an unknown slot, dropping empty keys and padding back to keyCount.
		compactKeys();
	}

	/**
	 * Like setColumnName, except that an UNSORTED order also resets the slot instead of being
	 * stored.
	 */
	public void setColumn(ColumnSlot slot, String msn, SortOrder3 so) {
		if (!isAllowed(msn)) {
			return;
		}
		
		int index = indexOf(slot);
		if ((index < 0) || keys.size() <= index) {
			// No key at this position
		} else {
			if (msn == null || msn.length() == 0 || so == SortOrder3.UNSORTED) {
				((SortKey) keys.get(index)).reset();
			} else {
				((SortKey) keys.get(index)).setColumn(msn);
				((SortKey) keys.get(index)).setOrder(so);
			}
		}
		compactKeys();
	}

	/**
	 * Resets keys in place; the list length does not change.
	 */
	public void clearKeys() {
		for (int i = 0; i < keys.size(); i++) {
			((SortKey) keys.get(i)).reset();
		}
	}

	/**
	 * Unlike the other slot setters, this checks neither enabled nor the overrides and does not
	 * compact the list.
	 */
	public void setOrderAt(SortOrder3 order, ColumnSlot slot) {
		int index = indexOf(slot);
		if ((index < 0) || keys.size() <= index) {
			// No key at this position
		} else {
			((SortKey) keys.get(index)).setOrder(order);
		}
	}

	/**
	 * Walks backwards so removals do not shift indexes still to be visited. Example with keyCount
	 * 3: [empty,A,empty] becomes [A], then is padded to [A,empty,empty]. A list longer than
	 * keyCount is not trimmed.
	 */
	public void compactKeys() {
		// Remove the empty keys
		for (int i = keys.size() - 1; i >= 0; i--) {
			if (((SortKey) keys.get(i)).isEmpty()) {
				keys.remove(i);
			}
		}

		// Then fill up if required
		while (keys.size() < keyCount) {
			keys.add(new SortKey(this));
		}
	}

	/**
	 * Only three slots map to indexes; any other slot gives -1, which callers treat as out of
	 * range.
	 */
	private static int indexOf(ColumnSlot slot) {
		int index = -1;
		if (slot == ColumnSlot.FIRST) {
			index = 0;
		} else if (slot == ColumnSlot.SECOND) {
			index = 1;
		} else if (slot == ColumnSlot.THIRD) {
			index = 2;
		}
		return index;
	}

	public static ColumnSlot positionOf(int index) {
		if (index == 0) {
			return ColumnSlot.FIRST;
		} else if (index == 1) {
			return ColumnSlot.SECOND;
		} else if (index == 2) {
			return ColumnSlot.THIRD;
		} else {
			return ColumnSlot.UNSORTED;
		}
	}

	/**
	 * Keys are copied one by one; the new model starts enabled with no overrides rather than
	 * taking this model's.
	 */
	public SortModel copy() {
		SortModel x = new SortModel(getKeyCount());

		Vector keys2 = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			keys2.add(((SortKey) keys.get(i)).copy());
		}
		x.keys = keys2;
		return x;
	}

	/**
	 * Saved entries past keyCount are ignored, and each ColumnInfo's getColumn value is used as
	 * the order. compactKeys then drops empty keys and pads the list to keyCount.
	 */
	public void load(TableSettings options) {
		keys.removeAllElements(); // All keys

		ObjectListView savedKeys = options.getSortOrder();
		for (int i = 0; i < savedKeys.size(); i++) {
			if (i < getKeyCount()) {
				ColumnInfo cmi = (ColumnInfo) savedKeys.get(i);
				
				SortKey k = new SortKey(this);
				k.setColumn(cmi.getName());
				k.setOrder(cmi.getColumn());
				keys.add(k);
			}
		}
		compactKeys();
	}

	/**
	 * Writes only non-empty keys, each with its list index as the third ColumnInfo value.
	 */
	public void save(TableSettings options) {
		ObjectList savedKeys = new ObjectList();
		for (int i = 0; i < keys.size(); i++) {
			if (!((SortKey) keys.get(i)).isEmpty()) {
				savedKeys.add(new ColumnInfo(
					((SortKey) keys.get(i)).getColumn(),
					((SortKey) keys.get(i)).getOrder(),
					i));
			}
		}
		options.setSortOrder(savedKeys.getView());
	}

	/**
	 * A key counts only if it has both a column and an order other than UNSORTED.
	 */
	public int countActiveKeys() {
		int x = 0;
		for (int i = 0; i < keys.size(); i++) {
			if (((SortKey) keys.get(i)).getOrder() == SortOrder3.UNSORTED) {
				continue;
			}
			if (((SortKey) keys.get(i)).getColumn() == null) {
				continue;
			}
			x++;
		}
		return x;
	}
	@Override
	public Object clone() {
		return copy();
	}
}
