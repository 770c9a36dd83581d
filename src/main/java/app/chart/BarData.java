/*
 * Stores one bar's values in arrays sized by the number of constants of PriceField2, BarField and
 * TradingDateField, each indexed by the constant's ordinal. The DailyBarRecord getters read these
 * arrays, and matching setters overwrite them in place, so a bar is filled field by field after
 * construction.
 */
package app.chart;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateTime;

class BarData implements DailyBarRecord {

    private double[] prices;

    private long[] timestamps;

    private DateTime[] tradingDates;

    private TradingStatus2 status;

    /**
     * Unset slots read as 0.0 prices, 0 timestamps and null trading dates. The status starts as
     * SETTLED until setStatus changes it.
     */
    public BarData () {
        prices = new double[PriceField2.values().length];
        timestamps = new long[BarField.values().length];
        tradingDates = new DateTime[TradingDateField.values().length];
        status = TradingStatus2.SETTLED;
    }

    @Override
    public double getPrice(PriceField2 f) {
        return prices[f.ordinal()];
    }

    public void setPrice(PriceField2 f, double v) {
        prices[f.ordinal()] = v;
    }

    @Override
    public long getBarLong(BarField f) {
        return timestamps[f.ordinal()];
    }

    public void setTimestamp(BarField f, long ts) {
        timestamps[f.ordinal()] = ts;
    }

    @Override
    public DateTime getTradingDate(TradingDateField f) {
        return tradingDates[f.ordinal()];
    }

    @Override
    public String getRolloverData(RolloverField f) {
        return null;
    }

    public void setTradingDate(TradingDateField f, DateTime d) {
        tradingDates[f.ordinal()] = d;
    }

    @Override
    public TradingStatus2 getTradingStatus() {
        return status;
    }

    public void setStatus(TradingStatus2 s) {
        status = s;
    }
}
