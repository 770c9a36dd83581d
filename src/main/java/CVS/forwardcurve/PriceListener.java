/*
 * Quote listener that raises a flag when an update touches "ls", "st" or "ps", the fields
 * TodayCurve reads; RefreshTask polls the flag with isChanged and clears it with reset. Only
 * onUnderlyingUpdated reacts; the other callbacks do nothing.
 */
package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

class PriceListener extends LifecycleObject implements SyntheticQuoteListener {
	private boolean changed;

	public PriceListener(TodayCurve owner) {
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView updatedFields) {
		// Once set, the flag stays set and further updates are not scanned until reset.
		if (this.changed)
			return;
		for (int i = 0; i < updatedFields.size(); ++i) {
			String field = (String) updatedFields.get(i);
			if (field == "ls" || field == "st" || field == "ps") {
				this.changed = true;
				break;
			}
		}
	}

	@Override
	public void onFieldReplaced(QuoteModel quote, String field, double oldVal, double newVal, long updated,
			int index) {
	}

	@Override
	public void onFieldInserted(QuoteModel quote, String field, double value, long updated, int index) {
	}

	@Override
	public void onFieldDeleted(QuoteModel quote, String field, double oldVal, long updated, int index) {
	}

	public boolean isChanged() {
		return this.changed;
	}

	public void reset() {
		this.changed = false;
	}
}
