/*
 * Holds one price bar (open, high, low, close, volume, timestamp in milliseconds and trading
 * status) and serves it through the DailyBarRecord accessors. The loader fills it either cell by
 * cell from CSV text with setFromText, or from numbers with setLongField and setDoubleField. A
 * price cell that cannot be parsed is stored as NaN. fillMissingValues then derives the gaps from
 * the close. Fields never set keep their defaults: 0 for numbers and TRADING for the status.
 */
package CVS.yahoo;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateFormatter;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.text.SimpleDateFormat;

/**
* Bar istoricheskogo grafika Yahoo.
 */
class ChartBar implements DailyBarRecord {

	/**
	 * Shared by every bar to turn DATE cells written as year-month-day into epoch milliseconds.
	 */
	private static final DateFormatter dateFormat = new DateFormatter(new SimpleDateFormat("yyyy-MM-dd"));

	private double			open;
	private double			high;
	private double			low;
	private double			close;
	private long			volume;
	private long			timestamp;
	/**
	 * Stays TRADING until the loader calls setStatus, which it does with SETTLED for each parsed
	 * row.
	 */
	private TradingStatus2	status = TradingStatus2.TRADING;

	/**
	 * Zapolnit' pole iz teksta.
	 */
	void setFromText(ChartField field, String value) {
		// Each field is tested on its own. A null field, TIMESTAMP or ADJ_CLOSE matches none of
		// the branches and leaves the bar unchanged.
		if (field == ChartField.OPEN) {
			try {
				open = Double.parseDouble(value);
			}
			catch (Throwable ex) {
				// Null or non-numeric text becomes NaN, so fillMissingValues and the loader's
				// close check can see the gap.
				open = Double.NaN;
			}
		}
		if (field == ChartField.HIGH) {
			try {
				high = Double.parseDouble(value);
			}
			catch (Throwable ex) {
				high = Double.NaN;
			}
		}
		if (field == ChartField.LOW) {
			try {
				low = Double.parseDouble(value);
			}
			catch (Throwable ex) {
				low = Double.NaN;
			}
		}
		if (field == ChartField.CLOSE) {
			try {
				close = Double.parseDouble(value);
			}
			catch (Throwable ex) {
				close = Double.NaN;
			}
		}
		if (field == ChartField.VOLUME) {
			try {
				// A failed volume parse keeps the previous value, which is 0 for a new bar.
				volume	= Long.parseLong(value);
			}
			catch (Throwable ex) { }
		}
		if (field == ChartField.DATE) {
			try {
				// Any failure while parsing the date keeps the previous timestamp, which is 0 for
				// a new bar.
				timestamp	= dateFormat.parseDate(value).getTime();
			}
			catch (Throwable ex) { }
		}
	}

	void setLongField(ChartField field, long value) {
		if (field == ChartField.VOLUME)
			volume = value;
		// DATE and TIMESTAMP both write the same epoch-millisecond field.
		if (field == ChartField.DATE || field == ChartField.TIMESTAMP)
			timestamp = value;
	}

	void setDoubleField(ChartField field, double value) {
		if (field == ChartField.OPEN)	open	= value;
		if (field == ChartField.HIGH)	high	= value;
		if (field == ChartField.LOW)	low		= value;
		if (field == ChartField.CLOSE)	close	= value;
		// Rounds to the nearest whole volume, so 1234.6 becomes 1235.
		if (field == ChartField.VOLUME)	volume	= Math.round(value);
	}

	/**
	 * Vozvrashchaet cenu po polyu.
	 */
	@Override
	public double getPrice(PriceField2 field) {
		switch (field) {
			case PRICE_OPEN:	return open;
			case PRICE_HIGH:	return high;
			case PRICE_LOW:		return low;
			case PRICE_CLOSE:	return close;
		}
		// Any other PriceField2 constant yields NaN.
		return Double.NaN;
	}

	/**
	 * Vozvrashchaet vremya ili ob"em po polyu.
	 */
	@Override
	public long getBarLong(BarField field) {
		switch (field) {
			case TIMESTAMP:		return timestamp;
			case VOLUME:		return volume;
		}
		// Any other BarField constant yields 0.
		return 0L;
	}

	/**
	 * Torgovye daty ne podderzhivayutsya.
	 */
	@Override
	public DateTime getTradingDate(TradingDateField field) {
		return null;
	}

	/**
	 * Dannye rollovera ne podderzhivayutsya.
	 */
	@Override
	public String getRolloverData(RolloverField field) {
		return null;
	}

	/**
	 * Vozvrashchaet status.
	 */
	@Override
	public TradingStatus2 getTradingStatus() {
		return status;
	}

	/**
	 * Ustanavlivaet status.
	 */
	public void setStatus(TradingStatus2 status) {
		this.status = status;
	}

	/**
	 * Zapolnyaet nedostayushchie ceny bara po cene zakrytiya.
	 */
	public void fillMissingValues() {
		try {
			/** net zakrytiya - berem seredinu mezhdu low i high **/
			if (Double.isNaN(close) && !Double.isNaN(low) && !Double.isNaN(high))
				close = (low + high) / 2.0;
			if (!Double.isNaN(close)) {
				if (Double.isNaN(open))
					open = close;
				if (Double.isNaN(low))
					low = close;
				if (Double.isNaN(high))
					high = close;
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"YAH - fill the missing values in the chart bar");
		}
	}

	/**
	 * Vozvrashchaet vremya bara.
	 */
	public long getTimestamp() {
		return timestamp;
	}
}
