/*
 * Splits a total quantity across time slices between a start time and an end time. Each slice is
 * weighted by values taken from a cached 5-minute chart for the contract. computeSlices validates
 * the period against the exchange session and builds one empty slot per minute. It files each
 * complete chart bar into the slot with the matching hour and minute, and averages each filled
 * slot into a VwapBar. It then groups those bars into chunks of the given period and gives each
 * chunk a share of the quantity. The result is computed once and cached in resultSeries, and
 * status records the outcome. The server calendar is borrowed and handed back around each use.
 */
package CVS.contingency;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesCollection;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.LifecycleObject;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.util.Calendar;

//---------------------------------------------------
// Class : VwapSplitter
//---------------------------------------------------

/**
 * this class is responsible for 'slicing' the quantity of a volume-weighted order into pieces <br>
 * given popular prices for a contract during a period, the quantity is distributed by <br>
 * slices of proportional minutes
 */
public class VwapSplitter extends LifecycleObject {
	private ObjectList resultSeries;
	private Contract contract;
	private long start;
	private long end;
	/**
	 * Slice length in minutes; 1 keeps each minute bar as its own slice.
	 */
	private int period;
	private int quantity;
	/**
	 * Null until computeSlices has run.
	 */
	private ExpiringContract status;

	public VwapSplitter(Contract contract, long start, long end, int period, int quantity) {
		this.contract = contract;
		this.start = start;
		this.end = end;
		this.period = period;
		this.quantity = quantity;
		this.status = null;
	}
	
	@Override
	public void release(){
		// A second release returns before touching the cached slices.
		if (isReleased2()){
			return;
		}
		if (resultSeries != null){
			resultSeries.release();
		}
		super.release();
	}
	

	/**
	 * Asks the chart cache whether the 5-minute chart, the sampling computeSlices uses, is loaded
	 * for the contract.
	 */
	public static boolean hasHistoricalData(Contract contract) {
		VwapChartCache chartsCache = VwapChartCache.getInstance();
		return chartsCache.isChartLoaded(contract, 5);
	}

	public ExpiringContract getStatus() {
		return status;
	}

	/**
	 * Runs at most once per instance: later calls return the cached view even if the first run
	 * failed, so a new splitter is needed to retry. Errors leave an empty series with a failure
	 * status. It is asserted to run off the Swing event thread.
	 */
	public ObjectListView computeSlices() // **** THOU SHALL NOT RUN THIS METHOD
											// ON THE EDT! ***
	{
		assert !SwingUtils.isOnEventThread();
		if (resultSeries != null){
			return resultSeries.getView();
		}
		resultSeries = new ObjectList();
		try // *** return empty series if an error occurs ***
		{
			if (contract == null) {
				status = ExpiringContract.FAILURE_NO_CONTRACT;
			} else {
				if (!validPeriod(contract, start, end)) {
					status = ExpiringContract.FAILURE_INVALID_PERIOD;
				} else {
					long verifyStart = start;
					long verifyEnd = end;
					// Sampling 5 selects the 5-minute chart and also sizes each minute slot to
					// hold up to five chart bars.
					int sampling = 5;
					ObjectList bars = loadMinuteBars(contract, verifyStart, verifyEnd, sampling);
					// loadMinuteBars returns null only after an exception; a missing chart gives
					// an empty list instead.
					if (bars == null) {
						status = ExpiringContract.FAILURE_NO_CHARTS;
					} else {
						// *** the first bar is kept out of the condensing and put back in front
						VwapBar partialBar = (VwapBar) bars.first();
						ObjectList chunks = condenseChunks(bars.slice(1, bars.size()), period);
						chunks.insert(partialBar, 0);
						distributeQuantity(chunks.getView(), quantity);
						synchronized (resultSeries) {
							resultSeries.addAll(chunks.getView());
						}
						// The intermediate lists are released once their bars have been added to
						// resultSeries.
						bars.release();
						chunks.release();
						status = ExpiringContract.SUCCESS;
					}
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAP - quantity splitter");
			status = ExpiringContract.FAILURE_EXCEPTION;
		}
		return resultSeries.getView();
	}

	/**
	 * The period is valid when start is not after end and both fall within one session. That
	 * session runs from the open that previousSessionTime finds for end to the next close after
	 * that open. Any exception counts as invalid.
	 */
	private boolean validPeriod(Contract contract, long start, long end) {
		boolean validPeriod = false;
		try // *** return false if an error occurs ***
		{
			if (start <= end) {
				SessionSchedule sessionInfo = ExchangesData.getInstance().getIconFor(contract.getInstrument());
				long firstMarketOpen = sessionInfo.previousSessionTime(end, SessionEvent.OPEN);
				long nextMarketClose = sessionInfo.nextSessionTime(firstMarketOpen, SessionEvent.CLOSE);
				if ((start >= firstMarketOpen) && (end <= nextMarketClose)) {
					validPeriod = true;
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAP - check timestamps");
		}
		return validPeriod;
	}

	/**
	 * this method creates an empty set of minute slots, then clusters into these slots <br>
	 * chunks from a 5-minutes series <br>
	 * <p>
	 * the prices of the minute bars are average, based on the chunks within a full <br>
	 * incomplete chunks are ignored
	 */
	private ObjectList loadMinuteBars(Contract contract, long start, long end, int sampling) {
		ObjectList bars = null;
		// The shared server calendar is borrowed here and handed back through setServerCalendar at
		// the end, on both the success path and the error path.
		CalendarClock calendar = CalendarClock.getServerCalendar();
		try // *** return null if an error occurs ***
		{
			ObjectList slots = createMinuteBars(start, end, sampling);
			VwapChartCache barsCache = VwapChartCache.getInstance();
			// A missing chart is not an error: every slot stays empty and an empty list is
			// returned.
			AbstractChart chart = barsCache.getChart(contract, sampling);
			if (chart != null) {
				SeriesCollection b = chart.getBars();
				int j = 0;
				int n = b.size();
				// The last chart bar is skipped as incomplete, so a chart with one bar contributes
				// nothing.
				for (j = 0; j < n - 1; j++) // *** last chunk (incomplete) is
											// ignored
				{
					PriceBar chunk = b.get(j);
					if (chunk != null) {
						// The slot is picked by the hour and minute of the bar's openInterest
						// field. Bars from other days at the same clock time land in the same
						// slot, and bars outside the window are dropped.
						calendar.setTimeInMillis(chunk.openInterest);
						int hour = calendar.getField(Calendar.HOUR_OF_DAY);
						int minute = calendar.getField(Calendar.MINUTE);
						MinuteSlot slot = findBucket(hour, minute, slots.getView());
						if (slot != null) {
							addToWindow(slot.ticks, chunk);
						}
					}
				}
			}
			bars = new ObjectList(slots.size());
			for (int j = 0; j < slots.size(); j++) {
				MinuteSlot slot = (MinuteSlot) slots.get(j);
				// Slots that received no bar are left out, so the list can be shorter than the
				// minute window and its times need not be consecutive.
				if (slot.ticks[0] != null) {
					double price = averagePrice(slot.ticks);
					VwapBar bar = new VwapBar(price, slot.time, slot.hour, slot.minute);
					bars.add(bar);
				}
			}
			slots.release();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAP - one minute chunks");
		}
		CalendarClock.setServerCalendar(calendar);
		return bars;
	}

	/**
	 * Builds one slot per minute, from start's hour:minute through end's hour:minute inclusive,
	 * with each slot's time 60000 ms after the previous one. For example, 23:58 to 00:01 crosses
	 * midnight: hour2 becomes 24, giving 23:58, 23:59, 24:00 and 24:01, and the last two are
	 * folded back to hour 0. An exception returns the slots built so far.
	 */
	private ObjectList createMinuteBars(long start, long end, int sampling) {
		ObjectList slots = new ObjectList();
		CalendarClock calendar = CalendarClock.getServerCalendar();
		try {
			calendar.setTimeInMillis(start);
			int hour1 = calendar.getField(Calendar.HOUR_OF_DAY);
			int minute1 = calendar.getField(Calendar.MINUTE);
			calendar.setTimeInMillis(end);
			int hour2 = calendar.getField(Calendar.HOUR_OF_DAY);
			int minute2 = calendar.getField(Calendar.MINUTE);
			long time = start;
			int M = 60 * 1000; // *** one minute ***
			int j, k;
			if (hour1 == hour2) {
				// Same-hour case, with minutes from minute1 to minute2 inclusive: 10:15 to 10:20
				// gives six slots.
				for (j = hour1, k = minute1; k <= minute2; k++, time += M) {
					MinuteSlot slot = new MinuteSlot(this);
					slot.time = time;
					slot.hour = j;
					slot.minute = k;
					// The array length equals the sampling, which caps how many chart bars a slot
					// keeps.
					slot.ticks = new PriceBar[sampling];
					slots.add(slot);
				}
			} else {
				if (hour2 < hour1) // *** 00:00 < 23:59 ***
				{
					hour2 = hour2 + 24;
				}
				for (j = hour1, k = minute1; k < 60; k++, time += M) {
					MinuteSlot slot = new MinuteSlot(this);
					slot.time = time;
					slot.hour = j;
					slot.minute = k;
					slot.ticks = new PriceBar[sampling];
					slots.add(slot);
				}
				for (j = hour1 + 1; j < hour2; j++) {
					for (k = 0; k < 60; k++, time += M) {
						MinuteSlot slot = new MinuteSlot(this);
						slot.time = time;
						slot.hour = j;
						slot.minute = k;
						slot.ticks = new PriceBar[sampling];
						slots.add(slot);
					}
				}
				for (j = hour2, k = 0; k <= minute2; k++, time += M) {
					MinuteSlot slot = new MinuteSlot(this);
					slot.time = time;
					slot.hour = j;
					slot.minute = k;
					slot.ticks = new PriceBar[sampling];
					slots.add(slot);
				}
				for (j = 0; j < slots.size(); j++) {
					MinuteSlot slot = (MinuteSlot) slots.get(j);
					if (slot.hour >= 24) {
						slot.hour -= 24;
					}
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAP - create minute bars set");
		}

		CalendarClock.setServerCalendar(calendar);
		return slots;
	}

	/**
	 * Linear search that returns the first slot with the same hour and minute, or null. The date
	 * plays no part in the match.
	 */
	private MinuteSlot findBucket(int hour, int minute, ObjectListView slots) {
		MinuteSlot slotFound = null;
		for (int j = 0; j < slots.size(); j++) {
			MinuteSlot branch = (MinuteSlot) slots.get(j);
			if ((branch.hour == hour) && (branch.minute == minute)) {
				slotFound = branch;
				break;
			}
		}
		return slotFound;
	}

	/**
	 * Fills the first empty position. Once the array is full, it shifts everything left and puts
	 * the new bar last, keeping the latest bars in arrival order; with length 5, a sixth bar drops
	 * the first.
	 */
	private void addToWindow(PriceBar[] queue, PriceBar newBar) {
		for (int j = 0; j < queue.length; j++) {
			if (queue[j] == null) {
				queue[j] = newBar;
				return;
			}
		}
		for (int j = 1; j < queue.length; j++) {
			queue[j - 1] = queue[j];
		}
		queue[queue.length - 1] = newBar;
	}

	/**
	 * Averages the timestamp field of the leading non-null entries and stops at the first null; an
	 * empty array gives 0.0. addToWindow packs entries from the front, so no bar is skipped.
	 */
	private double averagePrice(PriceBar[] queue) {
		double sum = 0.0;
		int count = 0;
		for (int j = 0; j < queue.length; j++) {
			if (queue[j] == null) {
				break;
			}
			sum += queue[j].timestamp;
			count++;
		}
		if (count > 0) {
			sum = sum / count;
		}
		return sum;
	}

	/**
	 * Merges consecutive bars into groups of size period. Each group's price is the sum, not the
	 * mean, of its bars' prices, and it takes the time, hour and minute of its last bar. A short
	 * final group is kept: 7 bars with period 3 give groups of 3, 3 and 1. A period of 0 throws
	 * when the capacity is computed, before the try.
	 */
	private ObjectList condenseChunks(ObjectListView unit, int period) {
		ObjectList chunks = new ObjectList(unit.size() / period + 1);
		try // *** return a partially processed set if an error occurs ***
		{
			if (period == 1) {
				chunks.addAll(unit);
			} else {
				int j = 0;
				while (j < unit.size()) {
					int from = j;
					int to = Math.min(j + period - 1, unit.size() - 1);
					long time = 0;
					int hour = 0;
					int minute = 0;
					double price = 0.0;
					for (int k = from; k <= to; k++) {
						VwapBar bars = (VwapBar) unit.get(k);
						price += bars.getPrice();
						time = bars.getTime();
						hour = bars.getHour();
						minute = bars.getMinute();
					}
					VwapBar slot = new VwapBar(price, time, hour, minute);
					chunks.add(slot);
					j += period; // *** skip to next ***
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAP - condense chunks");
		}
		return chunks;
	}

	/**
	 * Hands out quantity in proportion to each bar's share of the price total, highest price
	 * first. Each share is rounded and capped at what is left, and a zero share is raised to 1
	 * while quantity remains. Counts add to existing counts. For example, 10 over three equal
	 * prices gives 3, 3, 3, and the recursive call then adds the remaining 1 to the first bar in
	 * sorted order.
	 */
	private void distributeQuantity(ObjectListView units, int quantity)
// *** distribute the quantity for each slot of the set so that the SUM of ALL
// slots equals the TOTAL quantity ***
	{
		try {
			if (quantity == 0) {
				return;
			}
			if ((units == null) || (units.size() == 0)) {
				return;
			}
			double totalPrice = 0.0;
			for (int j = 0; j < units.size(); j++) {
				totalPrice += ((VwapBar) units.get(j)).getPrice();
			}
			// A zero price total returns without assigning anything, so every count stays 0.
			if (Double.compare(totalPrice, 0.0) == 0) {
				return;
			}
			ObjectList list = new ObjectList(units.size());
			list.addAll(units);
			// Sorting a copy keeps units in chronological order while quantity goes out from the
			// highest price down.
			Sorter.sort(list, new BarPriceComparator(this));
			list.reverse();
			int totalDistributed = 0;
			for (int j = 0; j < list.size(); j++) {
				VwapBar bar = (VwapBar) list.get(j);
				int qty = (int) Math.round(quantity * (bar.getPrice() / totalPrice));
				if ((quantity - totalDistributed) < qty) {
					qty = quantity - totalDistributed;
				}
				if ((qty == 0) && (quantity > totalDistributed)) {
					qty = 1;
				}
				bar.setCount(bar.getCount() + qty);
				totalDistributed += qty;
				if (totalDistributed == quantity) {
					break;
				}
			}
			// Round-robin fallback that gives one unit per bar in turn, used only when the
			// proportional pass assigned nothing.
			if (totalDistributed == 0) {
				while (totalDistributed < quantity) {
					for (int j = 0; j < list.size(); j++) {
						VwapBar bar = (VwapBar) list.get(j);
						bar.setCount(bar.getCount() + 1);
						totalDistributed++;
						if (totalDistributed == quantity) {
							break;
						}
					}
				}
			}
			list.release();
			// The remainder left by rounding is handed out again. For a positive quantity each
			// pass places at least one unit, so the recursion ends.
			if (totalDistributed < quantity) {
				distributeQuantity(units, quantity - totalDistributed);
			}
		}

		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAP - distribute quantity");
		}
	}
}
