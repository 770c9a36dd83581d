/*
 * Turns one-minute chart bars into a stream of synthetic single-tick trades for a time range. The
 * constructor loads minute bars once into a ChartHistory that the builder owns and frees in
 * release(). getBars finds the first and last bars whose minute overlaps the range, then expands
 * each bar with synthesizeBars into PriceBar entries that walk its open, high, low and close one
 * tick at a time. The bar searches assume the bars are sorted by ascending timestamp.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.algo.AlgoLogger;

import java.util.Date;

class ChartBarBuilder extends LifecycleObject {

	private Contract instrument;
	private ChartHistory chart;

	public ChartBarBuilder(Contract contract, long startTime, long endTime, AlgoLogger log) {
		instrument = contract;
		// MINUTELLY with interval 1 gives one record per minute, which the minute-bucket helpers
		// below rely on when they match a time to a bar.
		chart = new ChartHistory(contract, BarType2.MINUTELLY, 1, new Date(startTime), new Date(endTime), log);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		chart.release();
		super.release();
	}

	/**
	 * Moves from forward to the first bar at or after it, and to back to the last bar at or before
	 * it, so only overlapping bars are expanded. Example: with bars at 10:00, 10:01 and 10:05,
	 * from 10:02:30 and to 10:04, from lands on index 2 and to on index 1; since 2 > 1 the list
	 * comes back empty.
	 */
	public ObjectList getBars(long from, long to) {
		// find chart part for time range
		ObjectList bars = new ObjectList();
		int from_pos = findBarIndex(from);
		int to_pos = findBarIndex(to);
		// With no exact match, findBarIndexOrPrev gives 0 when from precedes every bar and -1 when
		// it follows every bar.
		if (from_pos < 0)
			from_pos = findBarIndexOrPrev(from);
		// With no exact match, findBarIndexOrNext gives the last index when to follows every bar
		// and -1 when it precedes every bar.
		if (to_pos < 0)
			to_pos = findBarIndexOrNext(to);
		if (from_pos < 0 || to_pos < 0 || from_pos > to_pos)
			return bars;
		// build ladder
		for (int p = from_pos; p <= to_pos; p++) {
			ObjectList step = synthesizeBars(chart.getBarRecord(p));
			bars.addAll(step.getView());
			// The per-bar list is released once its entries have been added to bars.
			step.release();
		}
		return bars;
	}

	private boolean isInMinute(DailyBarRecord bar, long time) {
		// Floors the timestamp to its minute: 125000 ms gives 120000, so times from 120000 through
		// 179999 match.
		long minBar = bar.getBarLong(BarField.TIMESTAMP) / 60000 * 60000;
		return time >= minBar && time <= minBar + 60000 - 1;
	}

	private boolean isAfterMinute(DailyBarRecord bar, long time) {
		return time > bar.getBarLong(BarField.TIMESTAMP) / 60000 * 60000 + 60000 - 1;
	}

	private boolean isBeforeMinute(DailyBarRecord bar, long time) {
		return time < bar.getBarLong(BarField.TIMESTAMP) / 60000 * 60000;
	}

	/**
	 * Gives the index of the bar whose minute contains time, or -1. Both ends are checked
	 * directly, and the binary search runs only when time lies strictly between them.
	 */
	private int findBarIndex(long time) {
		int ind = -1;
		if (chart.getBarCount() > 0) {
			int from = 0, to = chart.getBarCount() - 1;
			DailyBarRecord bar = chart.getBarRecord(from);
			if (isInMinute(bar, time))
				return from;
			bar = chart.getBarRecord(to);
			if (isInMinute(bar, time))
				return to;
			bar = chart.getBarRecord(from);
			if (isAfterMinute(bar, time)) {
				bar = chart.getBarRecord(to);
				if (isBeforeMinute(bar, time)) {
					ind = binarySearchBar(from, to, time);
				}
			}
		}
		return ind;
	}

	/**
	 * Returns -1 when time falls in a gap between bars, because then no bar's minute contains it.
	 */
	private int binarySearchBar(int from, int to, long time) {
		int index = -1;
		if (from <= to) {
			int middle = (from + to) / 2;
			DailyBarRecord bar = chart.getBarRecord(middle);
			if (isInMinute(bar, time))
				index = middle;
			else if (isBeforeMinute(bar, time))
				index = binarySearchBar(from, middle - 1, time);
			else
				index = binarySearchBar(middle + 1, to, time);
		}
		return index;
	}

	/**
	 * Gives the last bar that starts at or before time. Returns the last index when time is after
	 * every bar, and -1 when time is before the first bar or there are no bars.
	 */
	private int findBarIndexOrNext(long time) {
		// find index of nearest bar (including exact match);
		int ind = -1;
		if (chart.getBarCount() > 0) {
			int from = 0, to = chart.getBarCount() - 1;
			DailyBarRecord bar = chart.getBarRecord(from);
			if (isInMinute(bar, time))
				return from;
			bar = chart.getBarRecord(to);
			if (isInMinute(bar, time))
				return to;
			bar = chart.getBarRecord(to);
			if (isAfterMinute(bar, time))
				return to;
			bar = chart.getBarRecord(from);
			if (isAfterMinute(bar, time)) {
				bar = chart.getBarRecord(to);
				if (isBeforeMinute(bar, time)) {
					ind = binarySearchBarNext(from, to, time);
				}
			}
		}
		return ind;
	}

	private int binarySearchBarNext(int from, int to, long time) {
		int index = -1;
		// Unlike binarySearchBar, this stops at a single bar and picks a neighbour there instead
		// of returning -1.
		if (from < to) {
			int middle = (from + to) / 2;
			DailyBarRecord bar = chart.getBarRecord(middle);
			if (isInMinute(bar, time))
				index = middle;
			else if (isBeforeMinute(bar, time))
				index = binarySearchBarNext(from, middle - 1, time);
			else
				index = binarySearchBarNext(middle + 1, to, time);
		} else {
			DailyBarRecord bar = chart.getBarRecord(from);
			// When the search narrows to one bar, this picks that bar if time lies in or after it,
			// otherwise the one before it.
			if (!isBeforeMinute(bar, time))
				index = from;
			else
				index = from - 1;
		}
		return index;
	}

	/**
	 * Gives the first bar whose minute ends at or after time. Returns 0 when time is before the
	 * first bar, and -1 when time is after the last bar or there are no bars.
	 */
	private int findBarIndexOrPrev(long time) {
		// find index of nearest bar (including exact match);
		int ind = -1;
		if (chart.getBarCount() > 0) {
			int from = 0, to = chart.getBarCount() - 1;
			DailyBarRecord bar = chart.getBarRecord(from);
			if (isInMinute(bar, time))
				return from;
			if (isBeforeMinute(bar, time))
				return from;
			bar = chart.getBarRecord(to);
			if (isInMinute(bar, time))
				return to;
			bar = chart.getBarRecord(from);
			if (isAfterMinute(bar, time)) {
				bar = chart.getBarRecord(to);
				if (isBeforeMinute(bar, time)) {
					ind = binarySearchBarPrev(from, to, time);
				}
			}
		}
		return ind;
	}

	private int binarySearchBarPrev(int from, int to, long time) {
		int index = -1;
		if (from < to) {
			int middle = (from + to) / 2;
			DailyBarRecord bar = chart.getBarRecord(middle);
			if (isInMinute(bar, time))
				index = middle;
			else if (isBeforeMinute(bar, time))
				index = binarySearchBarPrev(from, middle - 1, time);
			else
				index = binarySearchBarPrev(middle + 1, to, time);
		} else {
			DailyBarRecord bar = chart.getBarRecord(from);
			// When time is past this bar, the result moves to the next index. It stays in range
			// because the search only starts when time precedes the last bar.
			if (isAfterMinute(bar, time))
				index = from + 1;
			else
				index = from;
		}
		return index;
	}

	/**
	 * Each tick becomes one PriceBar with volume 1, and each leg starts where the last one ended,
	 * so endpoints repeat. Example: tick 0.25, open 10.00, low 9.75, high 10.50, close 10.25 gives
	 * 10.00, 9.75; then 9.75 up to 10.50; then 10.50, 10.25. That makes eight entries.
	 */
	private ObjectList synthesizeBars(DailyBarRecord bar) {// create synthetic transactions assuming that price range is traversed
															// one tick by one tick
		double open = bar.getPrice(PriceField2.PRICE_OPEN), close = bar.getPrice(PriceField2.PRICE_CLOSE),
				high = bar.getPrice(PriceField2.PRICE_HIGH), low = bar.getPrice(PriceField2.PRICE_LOW),
				inc = instrument.getTickSize();
		CVS.util.DateTime tradeDateTime = bar.getTradingDate(TradingDateField.TRADING_DATE);
		int tradeDate = tradeDateTime == null ? 0 : tradeDateTime.getYear();
		ObjectList res = new ObjectList();
		// When open equals close, the down path is taken.
		if (instrument.compareValues(open, close) < 0) {
			// up
			for (double p = open; instrument.compareValues(p, low) >= 0; p -= inc) {
				PriceBar pbar = new PriceBar();
				pbar.source = BarSource.SYNTHESIZED;// synthesized
				pbar.type = BarType.LAST;
				pbar.price = p;
				pbar.volume = 1;
				pbar.tradeDate = tradeDate;
				res.add(pbar);
			}
			for (double p = low; instrument.compareValues(p, high) <= 0; p += inc) {
				PriceBar pbar = new PriceBar();
				pbar.source = BarSource.SYNTHESIZED;// synthesized
				pbar.type = BarType.LAST;
				pbar.price = p;
				pbar.volume = 1;
				pbar.tradeDate = tradeDate;
				res.add(pbar);
			}
			for (double p = high; instrument.compareValues(p, close) >= 0; p -= inc) {
				PriceBar pbar = new PriceBar();
				pbar.source = BarSource.SYNTHESIZED;// synthesized
				pbar.type = BarType.LAST;
				pbar.price = p;
				pbar.volume = 1;
				pbar.tradeDate = tradeDate;
				res.add(pbar);
			}
		} else {
			// down
			for (double p = open; instrument.compareValues(p, high) <= 0; p += inc) {
				PriceBar pbar = new PriceBar();
				pbar.source = BarSource.SYNTHESIZED;// synthesized
				pbar.type = BarType.LAST;
				pbar.price = p;
				pbar.volume = 1;
				pbar.tradeDate = tradeDate;
				res.add(pbar);
			}
			for (double p = high; instrument.compareValues(p, low) >= 0; p -= inc) {
				PriceBar pbar = new PriceBar();
				pbar.source = BarSource.SYNTHESIZED;// synthesized
				pbar.type = BarType.LAST;
				pbar.price = p;
				pbar.volume = 1;
				pbar.tradeDate = tradeDate;
				res.add(pbar);
			}
			for (double p = low; instrument.compareValues(p, close) <= 0; p += inc) {
				PriceBar pbar = new PriceBar();
				pbar.source = BarSource.SYNTHESIZED;// synthesized
				pbar.type = BarType.LAST;
				pbar.price = p;
				pbar.volume = 1;
				pbar.tradeDate = tradeDate;
				res.add(pbar);
			}
		}
		if (res.size() > 0) {
			// Spreads timestamps evenly over the bar's minute, from tLow for the first entry to
			// tHigh for the last. With 8 entries, entry i gets tHigh - 59999 * (7 - i) / 7.
			long tLow = bar.getBarLong(BarField.TIMESTAMP) / 60000 * 60000, tHigh = tLow + 60000 - 1;
			int last_ind = res.size();
			for (int i = 0; i < res.size(); i++) {
				PriceBar pb = (PriceBar) res.get(i);
				pb.timestamp = tHigh - (tHigh - tLow) * (last_ind - 1 - i) / (last_ind - 1);
			}
		}
		// res.last() is null for an empty list, so the null check covers bars that produced no
		// ticks.
		if (bar.getTradingStatus() == TradingStatus2.SETTLED) {
			PriceBar last = (PriceBar) res.last();
			if (last != null)
				last.type = BarType.SETTLEMENT;
		}
		return res;
	}
}
