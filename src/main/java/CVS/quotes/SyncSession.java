/*
 * Buffers price, timestamp, size and trading-flag updates for a QuoteModel. flush applies them
 * together and then notifies the model once with the keys it changed. The constructor takes a copy
 * of the model's settings, and release writes that copy back into the model before releasing it.
 * After release the store reference is null, so flush does nothing. The add methods, flush and
 * release synchronize on the session.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

public class SyncSession extends LifecycleObject {
	private QuoteModel store;
	private QuoteModel settings;
	private ObjectList numericEntries;
	private ObjectList textEntries;
	private ObjectList rangeEntries;
	private FlagRecord pendingFlag;

	protected SyncSession(QuoteModel store) {
		this.store = store;
		settings = store.copy();
		numericEntries = new ObjectList();
		textEntries = new ObjectList();
		rangeEntries = new ObjectList();
	}

	@Override
	protected synchronized void release() {
		if (isReleased2()) {
			return;
		}
		numericEntries.release();
		textEntries.release();
		rangeEntries.release();
		// The settings are written back before they are released, so these two steps must stay in
		// this order.
		store.copyFrom(settings);
		settings.release();
		store = null;
		super.release();
	}

	public QuoteModel getSettings() {
		return settings;
	}

	public synchronized void addNumeric(String symbol, double amount) {
		SymbolPriceRecord entry = new SymbolPriceRecord(this);
		entry.symbol = symbol;
		entry.price = amount;
		numericEntries.add(entry);
	}

	public synchronized void addTimestamp(String label, long time) {
		LabelTimeRecord entry = new LabelTimeRecord(this);
		entry.label = label;
		entry.timestamp = time;
		textEntries.add(entry);
	}

	public synchronized void addRange(String symbol, double low) {
		CodeAmountRecord entry = new CodeAmountRecord(this);
		entry.code = symbol;
		entry.amount = low;
		rangeEntries.add(entry);
	}

	public synchronized void setPendingFlag(boolean v) {
		// Only the latest flag is kept; each call replaces the one before it.
		pendingFlag = new FlagRecord(this);
		pendingFlag.enabled = v;
	}

	public synchronized void flush() {
		if (store == null) {
			return;
		}
		LabelTimeRecord marketSession = null;
		// Finds the first timestamp entry labelled "TS", which serves below as the default time.
		for (int i = 0; i < textEntries.size(); i++) {
			LabelTimeRecord entry = (LabelTimeRecord) textEntries.get(i);
			if (entry.label.equals("TS")) {
				marketSession = entry;
				break;
			}
		}
		// Numeric entries whose timestamp field has no entry of its own inherit the "TS" time
		for (int i = 0; i < numericEntries.size(); i++) {
			SymbolPriceRecord numeric = (SymbolPriceRecord) numericEntries.get(i);
			String key = store.getTimestampKey(numeric.symbol);
			// Symbols for which the store has no timestamp key are skipped.
			if (key == null) {
				continue;
			}
			LabelTimeRecord textEntry = null;
			for (int k = 0; k < textEntries.size(); k++) {
				LabelTimeRecord entry = (LabelTimeRecord) textEntries.get(k);
				if (entry.label.equals(key)) {
					textEntry = entry;
					break;
				}
			}
			if (textEntry == null && marketSession != null) {
				textEntry = new LabelTimeRecord(this);
				textEntry.label = key;
				textEntry.timestamp = marketSession.timestamp;
				// The new entry is appended to textEntries, so the apply loop below sets it like
				// any other timestamp; a key that already has an entry is left unchanged.
				textEntries.add(textEntry);
			}
		}
		// Sized for one key per buffered entry. Keys are added with no duplicate check, and keys
		// whose field the store lacks are left out.
		ObjectList afterList = new ObjectList(numericEntries.size() + textEntries.size() + rangeEntries.size());
		for (int i = 0; i < numericEntries.size(); i++) {
			SymbolPriceRecord numeric = (SymbolPriceRecord) numericEntries.get(i);
			NumericCell cell = store.getField(numeric.symbol);
			if (cell != null) {
				cell.setValue(numeric.price);
				afterList.add(numeric.symbol);
			}
		}
		for (int i = 0; i < textEntries.size(); i++) {
			LabelTimeRecord entry = (LabelTimeRecord) textEntries.get(i);
			TimeValue field = store.getTimestampField(entry.label);
			// Labels the store does not know are ignored, including a plain "TS" entry if the
			// store has no such field.
			if (field != null) {
				field.setTimestamp(entry.timestamp);
				afterList.add(entry.label);
			}
		}
		for (int i = 0; i < rangeEntries.size(); i++) {
			CodeAmountRecord entry = (CodeAmountRecord) rangeEntries.get(i);
			DoubleValue sizeField = store.getSize(entry.code);
			if (sizeField != null) {
				sizeField.setValue(entry.amount);
				afterList.add(entry.code);
			}
		}
		// The trading flag is applied only if setPendingFlag was called since the last flush.
		if (pendingFlag != null) {
			store.setTrading(pendingFlag.enabled);
		}
		// The notification comes after every field has been set. The list is released right after
		// this call, so the view is only good during it.
		store.notifyUpdated(afterList.getView());
		afterList.release();
		// All buffers are emptied, including records whose field the store lacked, so the next
		// flush starts fresh.
		numericEntries.clear();
		textEntries.clear();
		rangeEntries.clear();
		pendingFlag = null;
	}
}
