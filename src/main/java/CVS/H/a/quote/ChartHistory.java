/*
 * Loads one bar series from the historical API in the constructor, keeps only the bars timestamped
 * between fromDate and toDate, and serves them through ReportBarReader. The request bounds are
 * shifted by the contract's time offset, but the filter uses the unshifted dates. Any failure is
 * reported, and whatever bars were already added are kept.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.HistoricalApi;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ServerAPI;
import CVS.algo.AlgoLogger;
import CVS.util.ErrorReporter;

import java.util.Date;

class ChartHistory extends LifecycleObject implements ReportBarReader {

	private ObjectList bars = new ObjectList();

	public ChartHistory(Contract contract, BarType2 barType, int interval, Date fromDate, Date toDate, AlgoLogger log) {
		try {
			long from = fromDate.getTime()+TimeOffsets.offsetDifferenceForContract(fromDate.getTime(), contract);
			long to = toDate.getTime()+TimeOffsets.offsetDifferenceForContract(toDate.getTime(), contract);
			log.log("Chart - start date: " + fromDate);
			log.log("Chart - stop date: " + toDate);
			HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
			ReportBarReader chart = api.requestChart(api.getLabel(contract), contract, barType, interval, from, to,
					RefreshMode.REALTIME);
			long fromMillis = fromDate.getTime(), toMillis = toDate.getTime();
			for (int i = 0; i < chart.getBarCount(); i++) {
				DailyBarRecord bar = chart.getBarRecord(i);
				long time = bar.getBarLong(BarField.TIMESTAMP);
				// Both bounds are inclusive.
				if (time < fromMillis || time > toMillis)
					continue;
				bars.add(bar);
			}
			// The source reader is released after its records have been added to bars.
			chart.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - request chart data");
		}
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		bars.release();
		super.release();
	}

	@Override
	public int getDelayedCount(DelayField field) {
		// This in-memory series never reports delayed bars.
		return 0;
	}

	@Override
	public int getBarCount() {
		return bars.size();
	}

	@Override
	public DailyBarRecord getBarRecord(int position) {
		return (DailyBarRecord) bars.get(position);
	}

}
