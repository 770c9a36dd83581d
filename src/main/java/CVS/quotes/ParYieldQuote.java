/*
 * Holds the latest daily par-yield values of one contract as named quote fields and refreshes them
 * from YieldFetcher. The constructor fetches a series, fills the fields from its first two points
 * without tracking changes, and joins the scheduler's listener list. refresh later fetches again
 * and writes through the compare-and-set helpers, which collect the names of fields that really
 * changed, so only those are announced. release leaves the scheduler so it can stop its daily task
 * when its last listener goes, and copies made by copy() carry no scheduler and are never
 * refreshed.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.y.yields.ParYield;
import yieldcurve.YieldFetcher;
import yieldcurve.YieldPoint;
import yieldcurve.YieldSeries;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

public class ParYieldQuote extends QuoteModel implements Refreshable {
	private UpdateScheduler scheduler;

	protected ParYieldQuote(ParYield yield, UpdateScheduler scheduler) {
		super(yield);
		// Point 0 is used as the latest value and point 1 as the one before it; the series is
		// released as soon as both have been read.
		YieldSeries yields = YieldFetcher.getInstance().fetchYield(yield, 10);
		initQuotes(yields.getPoint(0), yields.getPoint(1));
		yields.release();
		this.scheduler = scheduler;
		// A null scheduler is allowed; such a quote is filled once here and never refreshed.
		if (this.scheduler != null) {
			this.scheduler.addListener(this);
		}
	}

	/**
	 * Snapshot copy: copyFrom takes over the field values while the scheduler field stays null, so
	 * release later skips the listener removal.
	 */
	private ParYieldQuote(ParYieldQuote other) {
		super(other.getUnderlying());
		copyFrom(other);
	}

	@Override
	protected void release() {
		// The guard makes repeated release calls no-ops.
		if (!isReleased2()) {
			if (this.scheduler != null) {
				this.scheduler.removeListener(this);
				this.scheduler = null;
			}
			super.release();
		}
	}

	@Override
	protected QuoteModel copy() {
		return new ParYieldQuote(this);
	}

	/**
	 * The date is placed at 15:30:00 on the shared server calendar, which is borrowed and then
	 * handed back with setServerCalendar after the millisecond value is read.
	 */
	private long toTimestamp(int year, int month, int day) {
		CalendarClock calendar = CalendarClock.getServerCalendar();
		calendar.setDateTime(year, month - 1, day, 15, 30, 0);
		calendar.setField(14, 0);
		long timestamp = calendar.getTimeInMillis();
		CalendarClock.setServerCalendar(calendar);
		return timestamp;
	}

	/**
	 * Writes the fields directly, recording no changes. The previous point sets ps and psts; the
	 * latest sets ls, lsts, the day number td and the date dttd, and seeds hg and lw with that
	 * same value and timestamp. An error is reported and leaves whatever fields were already
	 * written.
	 */
	private void initQuotes(YieldPoint last, YieldPoint previous) {
		try {
			if (previous != null) {
				long timestamp = toTimestamp(previous.getYear(), previous.getMonth(), previous.getDay());
				double value = previous.getYield();
				getTimestampField("psts").setTimestamp(timestamp);
				getField("ps").setValue(value);
			}
			if (last != null) {
				long timestamp = toTimestamp(last.getYear(), last.getMonth(), last.getDay());
				double value = last.getYield();
				int tradeDay = last.getDay();
				setTrading(true);
				getTimestampField("lsts").setTimestamp(timestamp);
				getField("ls").setValue(value);
				getSize("td").setValue(tradeDay);
				getDateField("dttd").setContract(new DateTime(timestamp));
				getTimestampField("hgts").setTimestamp(timestamp);
				getField("hg").setValue(value);
				getTimestampField("lwts").setTimestamp(timestamp);
				getField("lw").setValue(value);
			}
			double netChange;
			// Change fields need both points; e.g. previous 2.00 and latest 2.50 give nc 0.50 and
			// pnc 100 * 0.50 / 2.00 = 25.0.
			if (!((previous == null) || (last == null))) {
				netChange = (last.getYield() - previous.getYield());
				getField("nc").setValue(netChange);
				double percentChange = Double.NaN;
				double previousValue = previous.getYield();
				// A zero or NaN previous value leaves pnc as NaN rather than dividing by it.
				if (!(Double.isNaN(netChange) || Double.isNaN(previousValue) || Double.compare(previousValue, 0) == 0)) {
					percentChange = ((100.0d * netChange) / previousValue);
				}
				getSize("pnc").setValue(percentChange);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - init quote");
		}
	}

	/**
	 * Returns true only when at least one field actually changed. The beginUpdate set is cleared
	 * first so names from an earlier round are not announced again, and endUpdate still runs after
	 * a failure because the catch swallows it. UpdateScheduler uses this result to decide whether
	 * polling may stop.
	 */
	@Override
	public boolean refresh() {
		boolean updated = false;
		StringSet updatedFields = beginUpdate();
		ObjectListView changed;
		try {
			updatedFields.clear();
			ParYield yield = (ParYield) getUnderlying();
			YieldSeries yields = YieldFetcher.getInstance().fetchYield(yield, 10);
			updateQuotes(yields.getPoint(0), yields.getPoint(1), updatedFields);
			yields.release();
			changed = updatedFields.toArray();
			if (changed.size() > 0) {
				updated = true;
				notifyUpdated(changed);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - updated quote");
		}
		endUpdate(updatedFields);
		return updated;
	}

	/**
	 * Mirrors initQuotes field by field but goes through the set helpers below, so a fetch
	 * returning the same points leaves updatedFields empty and refresh returns false.
	 */
	private void updateQuotes(YieldPoint last, YieldPoint previous, StringSet updatedFields) {
		try {
			if (previous != null) {
				long timestamp = toTimestamp(previous.getYear(), previous.getMonth(), previous.getDay());
				double value = previous.getYield();
				setTimestamp("psts", timestamp, updatedFields);
				setValue("ps", value, updatedFields);
			}
			if (last != null) {
				long timestamp = toTimestamp(last.getYear(), last.getMonth(), last.getDay());
				double value = last.getYield();
				int tradeDay = last.getDay();
				setTrading(true);
				setTimestamp("lsts", timestamp, updatedFields);
				setValue("ls", value, updatedFields);
				setNumber("td", tradeDay, updatedFields);
				setDateTime("dttd", new DateTime(timestamp), updatedFields);
				setTimestamp("hgts", timestamp, updatedFields);
				setValue("hg", value, updatedFields);
				setTimestamp("lwts", timestamp, updatedFields);
				setValue("lw", value, updatedFields);
			}
			double netChange;
			if (!((previous == null) || (last == null))) {
				netChange = (last.getYield() - previous.getYield());
				setValue("nc", netChange, updatedFields);
				double percentChange = Double.NaN;
				double previousValue = previous.getYield();
				if (!(Double.isNaN(netChange) || Double.isNaN(previousValue) || Double.compare(previousValue, 0) == 0)) {
					percentChange = ((100.0d * netChange) / previousValue);
				}
				setNumber("pnc", percentChange, updatedFields);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - init quote");
		}
	}

	/**
	 * A missing field is skipped silently; a field is written, and its name recorded once, only
	 * when the stored value differs.
	 */
	private void setTimestamp(String name, long timestamp, StringSet updatedFields) {
		TimeValue field = getTimestampField(name);
		if (!(field == null || field.getTimestamp() == timestamp)) {
			field.setTimestamp(timestamp);
			updatedFields.addIfAbsent(name);
		}
	}

	private void setValue(String name, double value, StringSet updatedFields) {
		NumericCell field = getField(name);
		// Double.compare counts NaN as equal to NaN, so a pnc that stays NaN is not reported every
		// round, while 0.0 and -0.0 count as different.
		if (!(field == null || Double.compare(field.getValue(), value) == 0)) {
			field.setValue(value);
			updatedFields.addIfAbsent(name);
		}
	}

	private void setNumber(String name, double value, StringSet updatedFields) {
		DoubleValue field = getSize(name);
		if (!(field == null || Double.compare(field.getValue(), value) == 0)) {
			field.setValue(value);
			updatedFields.addIfAbsent(name);
		}
	}

	private void setDateTime(String name, DateTime value, StringSet updatedFields) {
		ContractLabel field = getDateField(name);
		// A field holding no date yet always counts as changed.
		if (field != null && (field.getContract() == null || !field.getContract().equals(value))) {
			field.setContract(value);
			updatedFields.addIfAbsent(name);
		}
	}
}
