/*
 * Fetches source chart series or single bars from a HistoricalApi for the contract's
 * getContract(), then has a YieldBuilder convert them into yield form. The four series methods
 * differ only in which service request they make, and each releases the fetched series after
 * conversion. The three bar methods do the same for one bar but release nothing. Every method
 * catches and reports any Throwable, and returns null when the failure comes before a result is
 * built.
 */
package CVS.quotes.history.yields;

import CVS.LifecycleObject;
import CVS.contract.FutureMonthCode;
import CVS.contract.GoContract;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.HistoricalApi;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.util.ErrorReporter;

public class YieldRequester extends LifecycleObject {

	/**
	 * Set to null by release; any later request then throws inside its try block, reports the
	 * error and returns null.
	 */
	private HistoricalApi service;
	private YieldBuilder builder;

	public YieldRequester(HistoricalApi service) {
		super();

		this.service = service;
		this.builder = new YieldBuilder();
		return;
	}

	// *** release ***

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}

		// The builder is owned by this requester and released with it; the service is only
		// dropped, not released.
		this.builder.release();
		this.service = null;

		super.release();
		return;
	}

	// *** requesting ***

	public ReportBarReader requestYield(//
			String message, //
			GoContract contract, BarType2 barType, //
			int size, long baseTime, long bitCount, //
			RefreshMode refreshmode) {
		// Null comes back only if fetching fails. If the service returns null, the builder still
		// makes an empty series, which is assigned before twinData.release() throws, so the caller
		// receives that empty series.
		ReportBarReader result = null;

		try {
			ReportBarReader twinData;

			// twin data
			twinData = this.service.requestChart(message, contract.getContract(), //
					barType, size, baseTime, bitCount, refreshmode);

			// build yield
			result = this.builder.buildYieldData(barType, contract, twinData);
			// The source series is released only after conversion because the builder reads its
			// bars directly; the yield series holds new YieldBarData objects, not the source bars.
			twinData.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield for " + contract);
		}
		return result;
	}

	public ReportBarReader requestYield(//
			String message, //
			GoContract contract, BarType2 barType, //
			int size, RangeUnit rangeUnit, long baseTime, //
			RefreshMode refreshmode) {
		ReportBarReader result = null;

		try {
			ReportBarReader twinData;

			// twin data
			twinData = this.service.requestChartByEvent(message, contract.getContract(), //
					barType, size, rangeUnit, baseTime, refreshmode);

			// build yield
			result = this.builder.buildYieldData(barType, contract, twinData);
			twinData.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield for " + contract);
		}
		return result;
	}

	/**
	 * Same flow as requestYield, with the flag arguments passed through unchanged to
	 * requestChartWithFlags.
	 */
	public ReportBarReader requestYieldWithFlags(//
			String message, //
			GoContract c, BarType2 barType, //
			int nBars, RangeUnit rU, long baseTime, //
			RefreshMode refreshmode, //
			boolean isDays, boolean isData, int dTR) {
		ReportBarReader result = null;

		try {
			ReportBarReader twinData;

			// twin data
			twinData = this.service.requestChartWithFlags(message, c.getContract(), //
					barType, nBars, rU, baseTime, refreshmode, //
					isDays, isData, dTR);

			// build yield
			result = this.builder.buildYieldData(barType, c, twinData);
			twinData.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield for " + c);
		}
		return result;
	}

	public ReportBarReader requestYieldWithOptions(//
			String message, //
			GoContract c, //
			BarType2 barType, int size, RangeUnit rU, long baseTime, //
			RefreshMode refreshMode, //
			boolean isDays, int dTR, FutureMonthCode f, boolean isData//
	) {
		ReportBarReader result = null;

		try {
			ReportBarReader twinData;

			// twin data
			twinData = this.service.requestChartWithOptions(message, c.getContract(), //
					barType, size, rU, baseTime, refreshMode, isDays, dTR, f, isData, null);

			// build yield
			result = this.builder.buildYieldData(barType, c, twinData);
			twinData.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield for " + c);
		}
		return result;
	}

	public DailyBarRecord requestYieldBar(//
			GoContract c, BarType2 barType, int size, RangeUnit rU, long baseTi, RefreshMode refreshMode, //
			boolean isTrades) {
		// buildYieldBar always returns a bar, so null comes back only when getContract or the
		// service call throws. A null twin bar gives a bar with zero prices, zero timestamp and
		// SETTLED status.
		DailyBarRecord result = null;

		try {
			DailyBarRecord twinBar;

			twinBar = this.service.requestCrBar(//
					c.getContract(), barType, size, rU, baseTi, refreshMode, isTrades);

			// Unlike the series methods, the twin bar is not released here.
			result = this.builder.buildYieldBar(barType, c, twinBar);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield bar for " + c);
		}
		return result;
	}

	public DailyBarRecord requestYieldBarWithFlags(//
			GoContract c, BarType2 barType, int size, RangeUnit rU, long baseTime, //
			RefreshMode refreshmode, //
			boolean isDays, boolean isData, boolean thirdFlag, int dTR) {
		DailyBarRecord result = null;

		try {
			DailyBarRecord twinBar;

			twinBar = this.service.requestCrBarWithFlags(//
					c.getContract(), barType, size, rU, baseTime, refreshmode, //
					isDays, isData, thirdFlag, dTR);

			result = this.builder.buildYieldBar(barType, c, twinBar);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield bar for " + c);
		}
		return result;
	}

	public DailyBarRecord requestYieldBarWithOptions(//
			GoContract c, //
			BarType2 barType, int size, //
			RangeUnit rU, long baseTi, RefreshMode refreshMode, //
			boolean isDays, boolean isData, int dTR, FutureMonthCode fmc, boolean lastFlag) {
		DailyBarRecord result = null;

		try {
			DailyBarRecord twinBar;

			twinBar = this.service.requestCrBarWithOptions(//
					c.getContract(), barType, size, rU, baseTi, refreshMode, //
					isDays, isData, dTR, fmc, lastFlag, null);

			result = this.builder.buildYieldBar(barType, c, twinBar);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - request yield bar for " + c);
		}
		return result;
	}

}
