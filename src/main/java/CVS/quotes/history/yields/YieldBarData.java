/*
 * Holds one converted bar. Prices, long values and trading dates sit in arrays sized by how many
 * constants each field enum has, and each value is stored at its constant's ordinal, so every
 * field has a slot from construction. Unset prices and longs read as 0, and the status reads as
 * SETTLED until setStatus replaces it.
 */
package CVS.quotes.history.yields;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateTime;

class YieldBarData implements DailyBarRecord {

	private double[] prices;
	private long[] timestamps;
	private DateTime[] values;
	private TradingStatus2 status;

	public YieldBarData() {
		this.prices = new double[PriceField2.values().length];
		this.timestamps = new long[BarField.values().length];
		this.values = new DateTime[TradingDateField.values().length];
		this.status = TradingStatus2.SETTLED;
		return;
	}

	// *** getters ***

	@Override
	public double getPrice(PriceField2 index) {
		// Each getter and setter finds its slot through ordinal(), so a null field argument throws
		// NullPointerException.
		double value = this.prices[index.ordinal()];

		return value;
	}

	@Override
	public long getBarLong(BarField index) {
		long value = this.timestamps[index.ordinal()];

		return value;
	}

	@Override
	public DateTime getTradingDate(TradingDateField index) {
		DateTime value = this.values[index.ordinal()];

		return value;
	}

	@Override
	public String getRolloverData(RolloverField rollover) {
		String value = null;

		return value;
	}

	@Override
	public TradingStatus2 getTradingStatus() {
		TradingStatus2 value = this.status;

		return value;
	}

	// *** setters ***

	public void setPrice(PriceField2 index, double price) {
		this.prices[index.ordinal()] = price;
		return;
	}

	public void setTimestamp(BarField index, long timestamp) {
		this.timestamps[index.ordinal()] = timestamp;
		return;
	}

	public void setStatus(TradingStatus2 status) {
		this.status = status;
		return;
	}

}
