/*
 * Fetches daily price history for a contract as CSV lines over HTTP, parses them into PriceBar
 * rows, and for weekly or monthly periods folds those daily rows into one bar per calendar week or
 * month. One shared instance keeps in RequestState the parameters and result of the latest lastBar
 * call; requestChart returns that stored result when all five parameters match, and otherwise
 * downloads afresh without touching the state. Failures are reported through ErrorReporter and
 * turned into a null result rather than thrown.
 */
package CVS.historical;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBarReader;
import CVS.quotes.TradingStatus2;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.LogFile;
import CVS.util.StringBuilderPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loads daily history as CSV from Google Finance and aggregates it into weekly or monthly bars.
 */
public class GoogleQuoteSource {
    /**
     * Written only by lastBar and read only by requestChart; it is never cleared.
     */
    private RequestState state;
    /**
     * Receives each request URL and the raw response text.
     */
    private LogFile log = new LogFile("GOOG_historical");

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile GoogleQuoteSource instance = null;

    public static GoogleQuoteSource getInstance() {
        if (instance == null) {
            synchronized (GoogleQuoteSource.class) {
                if (instance == null)
                    instance = new GoogleQuoteSource();
            }
        }
        return instance;
    }

    private GoogleQuoteSource() {
        state = new RequestState(this);
    }
    public DailyBarRecord lastBar(Contract instrument, BarType2 period, int barCount, RangeUnit rangeType, long rangeValue) {
        try {
            // The fetch runs before the state is updated, so a throw here leaves the previous
            // request cached.
            ReportBarReader result = fetchByPeriod(instrument, period, barCount, rangeType, rangeValue);
            state.instrument = instrument;
            state.period = period;
            state.barCount = barCount;
            state.rangeType = rangeType;
            state.rangeValue = rangeValue;
            state.result = result;
            // For a daily request the reader holds rows in reverse CSV order, so the last index is
            // the first data row of the downloaded CSV.
            if (result == null || result.getBarCount() <= 0) return null;
            return result.getBarRecord(result.getBarCount() - 1);
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - request chart current bar");
            return null;
        }
    }

    public ReportBarReader requestChart(Contract instrument, BarType2 period, int barCount, RangeUnit rangeType, long rangeValue) {
        try {
            // The instrument is compared by reference, not equals. Before any lastBar call the
            // state is all null and zero, so a call with null instrument, period and range type,
            // zero count and zero value returns the empty stored result.
            if (state.instrument == instrument &&
                state.period == period &&
                state.barCount == barCount &&
                state.rangeType == rangeType &&
                state.rangeValue == rangeValue)
            {
                return state.result;
            }
            // A miss does not refresh the stored state, so repeating the same call downloads
            // again.
            return fetchByPeriod(instrument, period, barCount, rangeType, rangeValue);
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - request chart");
            return null;
        }
    }

    /**
     * Periods other than DAILY, WEEKLY and MONTHLY yield null.
     */
    private ReportBarReader fetchByPeriod(Contract instrument, BarType2 period, int barCount, RangeUnit rangeType, long rangeValue) {
        ReportBarReader result = null;
        if (period == BarType2.DAILY) {
            result = requestDailyChart(instrument, period, barCount, rangeType, rangeValue);
        } else if (period == BarType2.WEEKLY) {
            result = requestWeeklyChart(instrument, period, barCount, rangeType, rangeValue);
        } else if (period == BarType2.MONTHLY) {
            result = requestMonthlyChart(instrument, period, barCount, rangeType, rangeValue);
        }
        return result;
    }

    private ObjectList downloadCsv(String url) {
        // isLocalSource always returns false, so the network path below is the one taken.
        if (isLocalSource(url)) {
            return loadSampleData(url);
        }

        ObjectList list = new ObjectList();
        try {
            URL url2 = new URL(url);
            // Each line is stored as-is, header included; a read error keeps the lines read so far
            // and still closes the stream, while a failure to open returns an empty list.
            BufferedReader stream = new BufferedReader(new InputStreamReader(url2.openStream()));
            try {
                String line = null;
                while ((line = stream.readLine()) != null) {
                    list.add(line);
                }
            } catch (Throwable error) {
                ErrorReporter.report(error, getClass(), "Google - parse CSV for: " + url);
            }
            stream.close();
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - download CSV for: " + url);
        }
        return list;
    }

    private ReportBarReader requestDailyChart(Contract instrument, BarType2 period, int barCount, RangeUnit rangeType, long rangeValue) {
        try {
            // Build request
            String symbol = SymbolNames.stripPrefix(instrument.getName());
            // A null symbol, from a name with a dot right after the S. prefix, ends the request
            // with null.
            if (symbol == null) return null;
            long now = System.currentTimeMillis();
            long day = 86400000L;
            // Without a range type the start defaults to one day back, but it is then left out of
            // the URL.
            long start = now - day;
            if (rangeType != null) switch (rangeType) {
                case DAYS: case SESSIONS: {
                    // Example: rangeValue 30 gives start = now - 30 * 86,400,000 = now -
                    // 2,592,000,000 ms.
                    start = now - rangeValue * day;
                } break;
                case TIMESTAMP: {
                    // Here rangeValue is already a span in milliseconds.
                    start = now - rangeValue;
                } break;
                case BARS: {
                    // BARS keeps the one-day window whatever rangeValue holds.
                    start = now - day;
                } break;
            }
            String dateStart = buildDateParam(start);
            String dateEnd = buildDateParam(now);
            StringBuilder b = new StringBuilder("https://finance.google.com/finance/historical?q=");
            b.append(symbol);
            if (rangeType != null) {
                b.append("&startdate=");
                b.append(dateStart);
            }
            b.append("&enddate=");
            b.append(dateEnd);
            b.append("&output=csv");
            String url = b.toString();

            log.log("[REQUEST]: " + url);

            // Download data
            ObjectList csv = downloadCsv(url);
            // r gathers the header and every data line for the response log; it goes back to the
            // pool after parsing, whether or not parsing failed.
            StringBuilder r = StringBuilderPool.borrow();
            BarList baz = null;
            try {
                Vector header = new Vector();
                String h = (String)csv.first();
                if (h != null) {
                    int k = 0;
                    // Skips any characters before the first ASCII letter of the header so the
                    // first label can match a CsvField name.
                    for (; k < h.length(); k++) {
                        char ch = h.charAt(k);
                        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) break;
                    }
                    if (k > 0) {
                        h = h.substring(k);
                    }

                    r.append('\n');
                    r.append(h);
                    // Each header token becomes its column's CsvField, or null for an unknown
                    // label, which parseField then ignores.
                    StringTokenizer t = new StringTokenizer(h, ",");
                    while (t.hasMoreTokens()) {
                        header.addElement(CsvField.fromLabel(t.nextToken()));
                    }
                }
                ObjectList bars = new ObjectList();
                // Row 0 is the header, so data starts at index 1.
                for (int i = 1; i < csv.size(); i++) {
                    String line = (String)csv.get(i);
                    r.append('\n');
                    r.append(line);

                    PriceBar bar = new PriceBar();
                    // StringTokenizer merges adjacent commas, so an empty field shifts later
                    // values one column left; a row with more tokens than header columns makes
                    // elementAt throw, and the catch below then returns null for the whole chart.
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    int j = 0;
                    while (tokenizer.hasMoreTokens()) {
                        String f = tokenizer.nextToken();
                        bar.parseField((CsvField)header.elementAt(j++), f);
                    }
                    // Rows are kept only when a close survives fillMissingPrices; a close that
                    // failed to parse is rescued when both high and low parsed.
                    bar.fillMissingPrices();
                    bar.setStatus(TradingStatus2.SETTLED);
                    double p = bar.getPrice(PriceField2.PRICE_CLOSE);
                    if (!Double.isNaN(p)) bars.add(bar);
                }
                log.log("[RESPONSE]: " + r);
                baz = new BarList();
                // Adds the kept rows in reverse of their CSV order.
                for (int i = bars.size() - 1; i >= 0; i--) {
                    baz.addBar((PriceBar)bars.get(i));
                }
                bars.release();
            } catch (Throwable error) {
                ErrorReporter.report(error, getClass(), "Google - parse the downloaded data");
            }
            StringBuilderPool.recycle(r);
            csv.release();
            return baz;
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - request daily chart");
            return null;
        }
    }

    private ReportBarReader requestWeeklyChart(Contract instrument, BarType2 period, int barCount, RangeUnit rangeType, long rangeValue) {
        BarList baz = null;
        try {
            // Fetches daily bars over the same range; grouping follows the order the daily reader
            // returns, which is reversed CSV order.
            ReportBarReader rep = requestDailyChart(instrument, BarType2.DAILY, 1, rangeType, rangeValue);
            if (rep == null) return baz;
            BarList weeks = new BarList();
            // The calendar is taken from CalendarClock and handed back with setServerCalendar
            // after the loop.
            CalendarClock calendar = CalendarClock.getServerCalendar();
            PriceBar w = null;
            int prevWeek = -1;
            for (int i = 0; i < rep.getBarCount(); i++) {
                DailyBarRecord rec = rep.getBarRecord(i);
                double h = rec.getPrice(PriceField2.PRICE_HIGH);
                double l = rec.getPrice(PriceField2.PRICE_LOW);
                double o = rec.getPrice(PriceField2.PRICE_OPEN);
                double c = rec.getPrice(PriceField2.PRICE_CLOSE);
                long v = rec.getBarLong(BarField.VOLUME);
                long t = rec.getBarLong(BarField.TIMESTAMP);
                calendar.setTimeInMillis(t);
                // A new weekly bar starts whenever the week number differs from the previous daily
                // bar's, so only consecutive rows merge.
                int tm = calendar.getField(Calendar.WEEK_OF_YEAR);
                if (tm == prevWeek) {
                    // Merging keeps the first row's open, widens high and low, takes the latest
                    // close and timestamp, and sums volume; e.g. three days with volumes 100, 200
                    // and 300 give one bar with volume 600.
                    w.setDoubleField(CsvField.HIGH, Math.max(h, w.getPrice(PriceField2.PRICE_HIGH)));
                    w.setDoubleField(CsvField.LOW, Math.min(l, w.getPrice(PriceField2.PRICE_LOW)));
                    w.setDoubleField(CsvField.CLOSE, c);
                    w.setLongField(CsvField.VOLUME, v + w.getBarLong(BarField.VOLUME));
                    w.setLongField(CsvField.TIMESTAMP, t);
                } else {
                    if (w != null) weeks.addBar(w);
                    w = new PriceBar();
                    w.setDoubleField(CsvField.OPEN, o);
                    w.setDoubleField(CsvField.HIGH, h);
                    w.setDoubleField(CsvField.LOW, l);
                    w.setDoubleField(CsvField.CLOSE, c);
                    w.setLongField(CsvField.VOLUME, v);
                    w.setLongField(CsvField.TIMESTAMP, t);
                    prevWeek = tm;
                }
            }
            // Flushes the last open group, which the loop only adds when a new period begins.
            if (w != null) weeks.addBar(w);
            CalendarClock.setServerCalendar(calendar);
            baz = weeks;
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - request weekly chart");
        }
        return baz;
    }

    private ReportBarReader requestMonthlyChart(Contract instrument, BarType2 period, int barCount, RangeUnit rangeType, long rangeValue) {
        BarList baz = null;
        try {
            // Same grouping as requestWeeklyChart, keyed on Calendar.MONTH instead of
            // WEEK_OF_YEAR.
            ReportBarReader rep = requestDailyChart(instrument, BarType2.DAILY, 1, rangeType, rangeValue);
            if (rep == null) return baz;
            BarList months = new BarList();
            CalendarClock calendar = CalendarClock.getServerCalendar();
            PriceBar w = null;
            int prevMonth = -1;
            for (int i = 0; i < rep.getBarCount(); i++) {
                DailyBarRecord rec = rep.getBarRecord(i);
                double h = rec.getPrice(PriceField2.PRICE_HIGH);
                double l = rec.getPrice(PriceField2.PRICE_LOW);
                double o = rec.getPrice(PriceField2.PRICE_OPEN);
                double c = rec.getPrice(PriceField2.PRICE_CLOSE);
                long v = rec.getBarLong(BarField.VOLUME);
                long t = rec.getBarLong(BarField.TIMESTAMP);
                calendar.setTimeInMillis(t);
                // MONTH carries no year, so two adjacent rows a year apart in the same month would
                // merge.
                int tm = calendar.getField(Calendar.MONTH);
                if (tm == prevMonth) {
                    w.setDoubleField(CsvField.HIGH, Math.max(h, w.getPrice(PriceField2.PRICE_HIGH)));
                    w.setDoubleField(CsvField.LOW, Math.min(l, w.getPrice(PriceField2.PRICE_LOW)));
                    w.setDoubleField(CsvField.CLOSE, c);
                    w.setLongField(CsvField.VOLUME, v + w.getBarLong(BarField.VOLUME));
                    w.setLongField(CsvField.TIMESTAMP, t);
                } else {
                    if (w != null) months.addBar(w);
                    w = new PriceBar();
                    w.setDoubleField(CsvField.OPEN, o);
                    w.setDoubleField(CsvField.HIGH, h);
                    w.setDoubleField(CsvField.LOW, l);
                    w.setDoubleField(CsvField.CLOSE, c);
                    w.setLongField(CsvField.VOLUME, v);
                    w.setLongField(CsvField.TIMESTAMP, t);
                    prevMonth = tm;
                }
            }
            if (w != null) months.addBar(w);
            CalendarClock.setServerCalendar(calendar);
            baz = months;
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - request monthly chart");
        }
        return baz;
    }

    /**
     * Formats as month name, '+', day of month, "%2C+" (an encoded comma and space), then year; on
     * error it returns whatever was appended so far.
     */
    private String buildDateParam(long time) {
        StringBuilder b = new StringBuilder();
        CalendarClock calendar = CalendarClock.getServerCalendar();
        try {
            calendar.setTimeInMillis(time);
            int m = calendar.getField(Calendar.MONTH);
            String month = calendar.getMonthName(m);
            b.append(month);
            b.append('+');
            b.append(calendar.getField(Calendar.DAY_OF_MONTH));
            b.append("%2C+");
            b.append(calendar.getField(Calendar.YEAR));
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "Google - build date for " + time);
        }
        // Returns the borrowed calendar even when formatting failed.
        CalendarClock.setServerCalendar(calendar);
        return b.toString();
    }

    /**
     * Always false, which sends every download to the network.
     */
    private boolean isLocalSource(String url) {
        return false;
    }

    /**
     * Returns fixed lines in the same header-then-rows layout downloadCsv produces, in
     * Date,Open,High,Low,Close,Volume order.
     */
    private ObjectList loadSampleData(String url) {
        ObjectList data = new ObjectList();
        data.add("Date,Open,High,Low,Close,Volume");
        data.add("1-Dec-17,1172.05,1179.65,1152.00,1162.35,4107094");
        data.add("30-Nov-17,1167.10,1178.57,1160.00,1176.75,4509208");
        data.add("29-Nov-17,1194.80,1194.80,1145.19,1161.27,9257512");
        data.add("28-Nov-17,1204.88,1205.34,1188.52,1193.60,4559449");
        data.add("27-Nov-17,1202.66,1213.41,1191.15,1195.83,6744045");
        data.add("24-Nov-17,1160.70,1186.84,1160.70,1186.00,3528011");
        data.add("22-Nov-17,1141.00,1160.27,1141.00,1156.16,3555273");
        data.add("21-Nov-17,1132.86,1140.00,1128.20,1139.49,2479397");
        data.add("20-Nov-17,1129.77,1133.42,1122.55,1126.31,2163855");
        data.add("17-Nov-17,1138.28,1138.80,1125.81,1129.88,2413388");
        data.add("16-Nov-17,1130.16,1138.16,1130.05,1137.29,2213322");
        data.add("15-Nov-17,1127.01,1131.75,1121.63,1126.69,3928680");
        data.add("14-Nov-17,1130.11,1138.00,1123.89,1136.84,3138423");
        data.add("13-Nov-17,1123.00,1139.90,1122.34,1129.17,2918439");
        data.add("10-Nov-17,1126.10,1131.75,1124.06,1125.35,2179937");
        data.add("9-Nov-17,1125.96,1129.62,1115.77,1129.13,3732732");
        data.add("8-Nov-17,1122.82,1135.54,1119.11,1132.88,2581451");
        data.add("7-Nov-17,1124.74,1130.60,1117.50,1123.17,2688977");
        data.add("6-Nov-17,1109.15,1125.41,1108.77,1120.66,3381138");
        data.add("3-Nov-17,1091.15,1112.68,1088.52,1111.60,3751480");
        data.add("2-Nov-17,1097.81,1101.94,1086.87,1094.22,3684876");
        data.add("1-Nov-17,1105.40,1108.97,1096.74,1103.68,3755511");
        data.add("31-Oct-17,1109.00,1110.54,1101.12,1105.28,3476967");
        data.add("30-Oct-17,1095.01,1122.79,1093.56,1110.85,6613064");
        data.add("27-Oct-17,1058.14,1105.58,1050.55,1100.95,16565021");
        data.add("26-Oct-17,980.33,982.90,968.55,972.43,5618675");
        data.add("25-Oct-17,978.00,984.44,966.24,972.91,3033113");
        data.add("24-Oct-17,969.00,979.85,965.00,975.90,2723935");
        data.add("23-Oct-17,986.73,986.78,962.50,966.30,3494100");
        data.add("20-Oct-17,993.53,994.62,982.00,982.91,2365122");
        data.add("19-Oct-17,990.00,991.05,980.24,986.61,3108197");
        return data;
    }
}
