/*
 * Holds up to 150 close prices for one contract, loaded once in the background. The constructor
 * submits a ChartLoadTask, whose run calls loadData. loadData fetches daily or monthly bars,
 * copies the closes and their low and high under a lock on the price list, and then notifies every
 * registered ChartListener. reset empties the series and notifies listeners the same way. Readers
 * get a view of the list through getSeries and the cached low and high, which are NaN until a
 * non-NaN close has been seen.
 */
package CVS.contractdetails;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BarType2;
import CVS.quotes.HistoricalApi;
import CVS.quotes.PriceField2;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

public class ChartData extends LifecycleObject {

	private Contract contract;
	private Period period;
	private DoubleList prices; // close prices only
	private double low, high;
	private ObjectList listeners;

	public ChartData(Period period, Contract c) {
		this.period = period;
		this.contract = c;
		high = Double.NaN;
		low = Double.NaN;
		prices = new DoubleList(0);
		listeners = new ObjectList(1);
		// launch chart loading
		ContextRegistry.getOrCreateInstance().getContext("CD").submit(
				new ChartLoadTask(this));
	}

	@Override
	public void release() {
		// A second release is a no-op, so listeners and the price list are closed only once.
		if (isReleased2()) {
			return;
		}
		
		listeners.release();
		prices.close();
		super.release();
	}

	public double getLow() {
		return low;
	}

	public double getHigh() {
		return high;
	}

	public DoubleSlice getSeries() {
		return prices.getView();
	}

	public void addListener(ChartListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ChartListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Listeners are called in registration order; an exception from one is reported and does not
	 * stop the others.
	 */
	private void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			ChartListener l = (ChartListener) listeners.get(i);
			try {
				l.onChartUpdated(this);
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(),
						"Contract Details - Chart Data - updated");
			}
		}
	}

	/**
	 * called from the task in ChartLoadTask
	 */
	final void loadData() {
		try {
			// Both the request size and the cap on kept values: with 200 bars returned, startIdx
			// is 50 and only bars 50 to 199 are kept.
			int nrPrices = 150;
			ReportBarReader rsp = fetchChart(contract, period, nrPrices);
			if (rsp != null) {
				if (rsp.getBarCount() > 0) {
					// Clearing and refilling hold the same lock as reset, so the two cannot
					// interleave on the list.
					synchronized (prices) {
						prices.clear();
						prices.ensureCapacity(nrPrices);

						int startIdx = Math.max(rsp.getBarCount() - nrPrices,
								0);
						int endIdx = rsp.getBarCount();
						high = Double.NaN;
						low = Double.NaN;
						for (int i = startIdx; i < endIdx; i++) {
							double p = rsp.getBarRecord(i)
									.getPrice(PriceField2.PRICE_CLOSE);
							prices.add(p);
							// NaN closes are still appended to the series but are left out of low
							// and high; the first real value seeds both.
							if (!Double.isNaN(p)) {
								if (Double.isNaN(low)) {
									low = p;
								}
								else {
									low = Math.min(low, p);
								}
								if (Double.isNaN(high)) {
									high = p;
								}
								else {
									high = Math.max(high, p);
								}
							}
						}
					}
				}
				rsp.release();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Contract Details - Chart Data - load");
		}
		// Listeners are notified even when the fetch returned null or failed.
		notifyListeners();
	}

	private ReportBarReader fetchChart(Contract c, Period period, int nrPrices) {
		ReportBarReader result = null;
		try {
			// Returns null for any other period or when the request throws; the error is reported
			// rather than rethrown.
			if (period == Period.DAILY) {
				HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
				result = api.requestChartByEvent(api.getLabel(c), c, BarType2.DAILY, 1, RangeUnit.BARS, nrPrices,
						RefreshMode.DEFAULT);
			}
			else if (period == Period.MONTHLY) {
				HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
				result = api.requestChartByEvent(api.getLabel(c), c, BarType2.MONTHLY, 1, RangeUnit.BARS,
						nrPrices, RefreshMode.DEFAULT);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Contract Details - Chart Data - fetch chart for: " + c);
		}
		return result;
	}

	public void reset() {
		synchronized (prices) {
			high = Double.NaN;
			low = Double.NaN;
			prices.clear();
		}
		notifyListeners();
	}

}
