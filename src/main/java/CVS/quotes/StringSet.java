/*
 * Keeps an insertion-ordered list of distinct strings and can hand out a view of them. release is
 * guarded so it takes effect only once.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

public class StringSet extends LifecycleObject {
	private ObjectList entries;

	public StringSet(QuoteModel store) {
		super();
		entries = new ObjectList(3);
		Objects.requireNonNull(store);
	}

	@Override
	public void release() {
		// Returning early stops a second release from releasing the list again.
		if (isReleased2()) {
			return;
		}
		entries.release();
		super.release();
	}

	public ObjectListView toArray() {
		return entries.getView();
	}

	public void clear() {
		entries.clear();
	}

	/**
	 * Only reserves room for the given count of entries; no string is added.
	 */
	public void addInt(int capacity) {
		entries.ensureCapacity(capacity);
	}

	public void addIfAbsent(String value) {
		// The value is appended only when indexOf finds no match, so duplicates are dropped.
		int index = entries.indexOf(value);
		if (index < 0) {
			entries.add(value);
		}
	}

	public boolean contains(String value) {
		int index = entries.indexOf(value);
		return index >= 0;
	}
}
