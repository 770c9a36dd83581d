package CVS.orderentry2;

import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.collections.ObjectListView;

import java.util.Objects;

// Collects the records whose "ls" attribute was updated so the orders
// manager can process them later

class RecordListener implements SyntheticQuoteListener {
	final OrdersManager owner;

	/**
	 * The owner is required, because its lock and id set are used on every update.
	 */
	RecordListener(OrdersManager owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void onUnderlyingUpdated(QuoteModel model, ObjectListView attributes) {
		// Ignore updates that list attributes without "ls"
		if ((attributes != null) && (attributes.indexOfEqual("ls") < 0)) return;
		// Ensure synchronized access from here on
		synchronized(owner.lock) {
			// Remember the updated record
			owner.orderIds.add(model.getUnderlying());
		}
	}
	/**
	 * Field-level changes are ignored; only underlying updates are collected.
	 */
	@Override
	public void onFieldReplaced(QuoteModel model, String fieldName, double ov, double nv, long fieldIndex, int rowIndex) { }
	@Override
	public void onFieldDeleted(QuoteModel model, String fieldName, double oldValue, long fieldIndex, int rowIndex) { }
	@Override
	public void onFieldInserted(QuoteModel model, String fieldName, double value, long fieldIndex, int rowIndex) { }
}
