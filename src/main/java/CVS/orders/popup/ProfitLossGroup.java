/*
 * Holds a labelled group of profit and loss entries in insertion order, plus one optional summary
 * entry that each setSummary call replaces. Entries are read back by index, and release also
 * releases the entry list.
 */
package CVS.orders.popup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class ProfitLossGroup extends LifecycleObject {
	private String label;
	private ProfitLossEntry summary;
	private ObjectList entries;

	public ProfitLossGroup(String label) {
		this.label = label;
		entries = new ObjectList(2);
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		entries.release();
		super.release();
	}

	public String getLabel() {
		return label;
	}

	public void addBlankEntry() {
		entries.add(new ProfitLossEntry(this, true));
	}

	/**
	 * The time argument becomes the entry's detail text.
	 */
	public void addEntry(String label, String value, String time) {
		entries.add(new ProfitLossEntry(this, label, value, time));
	}

	public void setSummary(String label, String value, String time) {
		// getSummary returns null until this has been called.
		summary = new ProfitLossEntry(this, label, value, time);
	}

	public ProfitLossEntry getSummary() {
		return summary;
	}

	public ProfitLossEntry getEntry(int i) {
		return (ProfitLossEntry)entries.get(i);
	}

	public int getEntryCount() {
		return entries.size();
	}
}
