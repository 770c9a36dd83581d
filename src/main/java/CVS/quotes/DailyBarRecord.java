/*
 * Read-only bar record from ReportBarReader.getBarRecord, queried by enum key for prices, long
 * values, trading date, rollover text and status.
 */
package CVS.quotes;

import CVS.util.DateTime;

    public interface DailyBarRecord
//===========================
{
    double getPrice(PriceField2 priceField2);

    long getBarLong(BarField barField);

    DateTime getTradingDate(TradingDateField tradingDateField);

    String getRolloverData(RolloverField rolloverField);

    TradingStatus2 getTradingStatus();

}
