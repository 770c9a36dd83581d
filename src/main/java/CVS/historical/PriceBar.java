/*
 * Holds one OHLC bar with volume, timestamp and trading status, filled either from CSV text
 * through parseField or directly through the set methods, and read back through the DailyBarRecord
 * getters. fillMissingPrices then derives missing prices from those that parsed.
 */
package CVS.historical;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateFormatter;
import CVS.util.DateTime;

import java.text.SimpleDateFormat;

class PriceBar implements DailyBarRecord {
    /**
     * Parses day, abbreviated month and two-digit year, the layout of the Date column; this one
     * formatter is shared by every bar.
     */
    private static final DateFormatter dateFormat = new DateFormatter(new SimpleDateFormat("dd-MMM-yy"));
    /**
     * Prices start at 0.0, not NaN; only a failed parse marks one NaN, so a column absent from the
     * CSV reads as zero.
     */
    private double open;
    private double high;
    private double low;
    private double close;
    private long volume;
    private long timestamp;
    private TradingStatus2 status = TradingStatus2.TRADING;

    void parseField(CsvField field, String value) {
        if (field == CsvField.OPEN) try {
            open = Double.parseDouble(value);
        } catch (Throwable error) {
            open = Double.NaN;
        }
        if (field == CsvField.HIGH) try {
            high = Double.parseDouble(value);
        } catch (Throwable error) {
            high = Double.NaN;
        }
        if (field == CsvField.LOW) try {
            low = Double.parseDouble(value);
        } catch (Throwable error) {
            low = Double.NaN;
        }
        if (field == CsvField.CLOSE) try {
            close = Double.parseDouble(value);
        } catch (Throwable error) {
            close = Double.NaN;
        }
        // A bad volume or date leaves the previous value, zero for a new bar, instead of a NaN
        // marker.
        if (field == CsvField.VOLUME) try {
            volume = Long.parseLong(value);
        } catch (Throwable error) {
        }
        if (field == CsvField.DATE) try {
            timestamp = dateFormat.parseDate(value).getTime();
        } catch (Throwable error) {
        }
    }

    void setLongField(CsvField field, long value) {
        if (field == CsvField.VOLUME) volume = value;
        // DATE and TIMESTAMP both write the one timestamp field.
        if (field == CsvField.DATE || field == CsvField.TIMESTAMP) timestamp = value;
    }

    void setDoubleField(CsvField field, double value) {
        if (field == CsvField.OPEN) open = value;
        if (field == CsvField.HIGH) high = value;
        if (field == CsvField.LOW) low = value;
        if (field == CsvField.CLOSE) close = value;
        // Volume given as a double is rounded, e.g. 2.5 becomes 3.
        if (field == CsvField.VOLUME) volume = Math.round(value);
    }

    @Override
    public double getPrice(PriceField2 field) {
        switch (field) {
            case PRICE_OPEN: return open;
            case PRICE_HIGH: return high;
            case PRICE_LOW: return low;
            case PRICE_CLOSE: return close;
        }
        // Any other price field reads as NaN.
        return Double.NaN;
    }

    @Override
    public long getBarLong(BarField field) {
        switch (field) {
            case TIMESTAMP: return timestamp;
            case VOLUME: return volume;
        }
        return 0;
    }

    /**
     * Trading dates and rollover data are not kept, so both getters return null.
     */
    @Override
    public DateTime getTradingDate(TradingDateField field) {
        return null;
    }

    @Override
    public String getRolloverData(RolloverField field) {
        return null;
    }

    @Override
    public TradingStatus2 getTradingStatus() {
        return status;
    }

    public void setStatus(TradingStatus2 status) {
        this.status = status;
    }

    /**
     * Example: low 10, high 12 and close NaN give close 11, then a NaN open becomes 11; when close
     * stays NaN nothing changes.
     */
    public void fillMissingPrices() {
        if (Double.isNaN(close) && !Double.isNaN(low) && !Double.isNaN(high)) {
            close = (low + high) / 2;
        }
        if (!Double.isNaN(close)) {
            if (Double.isNaN(open)) open = close;
            if (Double.isNaN(low)) low = close;
            if (Double.isNaN(high)) high = close;
        }
    }
}
