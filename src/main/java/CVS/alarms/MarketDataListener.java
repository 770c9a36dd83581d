package CVS.alarms;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/** Listens for market data and calls for comparison for trade size alarm */
class MarketDataListener implements SyntheticQuoteListener {
	
	final InstrumentAlarms group;

	MarketDataListener(InstrumentAlarms group) {
		Objects.requireNonNull(group);
		this.group = group;
	}

	/**
	 * Checks the enabled alarms when the last trade size is among the updated fields
	 */
	@Override
	public void onUnderlyingUpdated(QuoteModel qd, ObjectListView fields) {
		// Alarms are checked only when the last trade size field changed, and disabled alarms are
		// skipped. Single field inserts, deletions and replacements trigger nothing.
		if (fields.indexOf("lssz") >= 0) {
			for (int i = 0; i < group.alarms.size(); i++) {
				TradeSizeAlarm alarm = (TradeSizeAlarm)group.alarms.get(i);
				if (alarm.isEnabled())
					group.checkAlarm(alarm);
			}
		}
	}

	@Override
	public void onFieldDeleted(QuoteModel qd, String field, double deleted, long time, int level) {}

	@Override
	public void onFieldInserted(QuoteModel qd, String field, double value, long time, int level) {}

	@Override
	public void onFieldReplaced(QuoteModel qd, String field, double value, double old, long time, int level) {}
}
