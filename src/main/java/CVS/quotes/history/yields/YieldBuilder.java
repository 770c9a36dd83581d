/*
 * Converts bars of a source (twin) series into yield bars. Each bar's open, high, low and close
 * prices go through a YieldsComputer built for the contract, and the timestamp and trading status
 * are copied unchanged. buildYieldBar handles one bar with its own computer, while buildYieldData
 * shares one computer over a whole series and releases it at the end. Failures are reported
 * through ErrorReporter instead of being thrown, so callers get back the bar or series created up
 * front, possibly unfilled or holding NaN prices.
 */
package CVS.quotes.history.yields;

import CVS.LifecycleObject;
import CVS.contract.GoContract;
import CVS.pricing2.YieldsComputer;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.ReportBarReader;
import CVS.quotes.TradingStatus2;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

class YieldBuilder extends LifecycleObject {

	public YieldBuilder() {
		super();
		return;
	}

	// *** release ***

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}

		super.release();
		return;
	}

	// *** build ***

	public DailyBarRecord buildYieldBar(BarType2 barType, GoContract contract, DailyBarRecord twinBar) {
		YieldBarData bar;

		bar = new YieldBarData();

		try {
			YieldsComputer computer;

			computer = new YieldsComputer(contract);
			this.fillYieldBar(barType, contract, computer, twinBar, bar);
			computer.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - build yield bar for " + contract);
		}

		return bar;
	}

	private void fillYieldBar(BarType2 barType, GoContract contract, YieldsComputer computer, DailyBarRecord twinBar,
			YieldBarData yieldBar) {
		try {
			long timestamp;
			double priceClose, priceOpen, priceHigh, priceLow;

			timestamp = this.timestampOf(contract, twinBar);

			// When a conversion fails, computePrice returns NaN, so the other fields are still
			// computed and stored.
			priceClose = this.computePrice(contract, computer, twinBar, PriceField2.PRICE_CLOSE);
			priceOpen = this.computePrice(contract, computer, twinBar, PriceField2.PRICE_OPEN);
			priceHigh = this.computePrice(contract, computer, twinBar, PriceField2.PRICE_HIGH);
			priceLow = this.computePrice(contract, computer, twinBar, PriceField2.PRICE_LOW);

			// update bar

			yieldBar.setPrice(PriceField2.PRICE_CLOSE, priceClose);
			yieldBar.setPrice(PriceField2.PRICE_OPEN, priceOpen);
			// The converted prices are not assumed to keep their order, so high and low are the
			// max and min of all four converted values. For example, open 4.1, high 3.9, low 4.3
			// and close 4.0 store high 4.3 and low 3.9.
			yieldBar.setPrice(PriceField2.PRICE_HIGH, MathUtil.maxIgnoringNaN(priceHigh, priceLow, priceOpen, priceClose));
			yieldBar.setPrice(PriceField2.PRICE_LOW, MathUtil.minIgnoringNaN(priceHigh, priceLow, priceOpen, priceClose));

			yieldBar.setTimestamp(BarField.TIMESTAMP, timestamp);

			this.copyStatus(twinBar, yieldBar);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - build yield bar for " + contract);
		}
		return;
	}

	private double computePrice(GoContract contract, YieldsComputer computer, DailyBarRecord twinBar, PriceField2 priceField) {
		double price;

		// NaN stays as the result if reading or converting the twin price throws; the error is
		// reported, not rethrown.
		price = Double.NaN;
		try {
			price = computer.computeYield(twinBar.getPrice(priceField));
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - compute yield bar price for " + contract);
		}

		return price;
	}

	private long timestampOf(GoContract contract, DailyBarRecord twinBar) {
		long timestamp;

		timestamp = twinBar.getBarLong(BarField.TIMESTAMP);
		return timestamp;
	}

	public ReportBarReader buildYieldData(BarType2 barType, GoContract contract, ReportBarReader twinData) {
		YieldSeries series;

		series = new YieldSeries();

		try {
			this.fillYieldData(barType, contract, twinData, series);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - build yield data for " + contract);
		}

		return series;
	}

	private void fillYieldData(BarType2 barType, GoContract contract, ReportBarReader twinData, YieldSeries series) {
		try {
			YieldsComputer computer;

			computer = new YieldsComputer(contract);

			try {
			// A bar is added even when its own fill failed, because fillYieldBar catches its
			// errors. The series therefore keeps one bar per twin bar in the same order, and only
			// a failure outside fillYieldBar ends the loop early.
			for (int i = 0; i < twinData.getBarCount(); i++) {
				DailyBarRecord twinBar;
				YieldBarData bar;

				twinBar = twinData.getBarRecord(i);
				bar = new YieldBarData();

				this.fillYieldBar(barType, contract, computer, twinBar, bar);

				series.addBar(bar);
			}

			} finally {
				// Done in finally so the shared computer is freed even when the loop stops on an
				// error.
				computer.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HIS - build yield data for " + contract);
		}
		return;
	}

	private void copyStatus(DailyBarRecord twinBar, YieldBarData yieldBar) {
		TradingStatus2 oldValue;

		oldValue = twinBar.getTradingStatus();
		yieldBar.setStatus(oldValue);
		return;
	}

}
