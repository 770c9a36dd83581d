/*
 * A small string map kept as a list of ErisFieldEntry, each with a marked flag. Every lookup scans
 * the list in order. Setting a null value removes the key, and marking an absent key does nothing.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

class ErisFieldMap
extends LifecycleObject
{
	private ObjectList entries;

	public ErisFieldMap(ErisDataFeed owner)
	{
		super();
		Objects.requireNonNull(owner);
		entries = new ObjectList(0);
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}

		entries.release();
		super.release();
	}

	private ErisFieldEntry findEntry(String key)
	{
		ObjectList entries = this.entries;
		// The linear scan runs under the list's monitor, and the first entry with an equal key is
		// returned.
		synchronized(entries) {
			for(int i = 0; i < entries.size(); i++) {
				ErisFieldEntry entry = (ErisFieldEntry) this.entries.get(i);
				if (entry.key.equals(key)) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * A null value for an absent key does nothing, and for a present key it removes the entry
	 * together with its mark. A new value for a present key keeps the mark.
	 */
	public void setValue(String key, String value)
	{
		ErisFieldEntry entry = findEntry(key);
		if (entry == null) {
			if (value == null) {
				return;
			}
			entry = new ErisFieldEntry(this);
			entry.key = key;
			entry.value = value;
			entries.add(entry);
		} else {
			if (value == null) {
				entries.removeIdentity(entry);
			} else {
				entry.value = value;
			}
		}
	}

	public String getValue(String key)
	{
		ErisFieldEntry entry = findEntry(key);
		return (entry == null) ? null : entry.value;
	}


	public void setMarked(String key)
	{
		ErisFieldEntry entry = findEntry(key);
		if (entry != null) {
			entry.marked = true;
		}
	}

	/**
	 * Absent keys read as unmarked.
	 */
	public boolean isMarked(String key)
	{
		ErisFieldEntry entry = findEntry(key);
		return (entry == null) ? false : entry.marked;
	}

}
