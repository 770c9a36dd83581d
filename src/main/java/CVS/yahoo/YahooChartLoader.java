/*
 * Loads Yahoo daily history for a contract as CSV and parses each row into a ChartBar. It moves
 * every bar but the last to the session close time and returns them as a ChartBarList. Weekly and
 * monthly charts are built from a freshly requested daily chart by merging consecutive daily bars
 * that share a calendar week or month. getLastBar stores its parameters and chart in the shared
 * RequestCache, and requestChart returns that chart when all five arguments match. The single
 * lazily created instance owns the cache and the request log.
 */
package CVS.yahoo;

import CVS.A.stock.RequestTimeout;
import CVS.A.stock.SymbolMapper;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBarReader;
import CVS.quotes.TradingStatus2;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TimeOfDay;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.LogFile;
import CVS.util.StringBuilderPool;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Yahoo-uslugi: polyuchenie istoricheskih dannyh.
*/
public class YahooChartLoader {
	private RequestCache	cache;
	private LogFile			log			= new LogFile("YAH_historical");

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built loader to
	 * other threads.
	 */
	private static volatile YahooChartLoader instance	= null;

	/**
	 * Singleton
	 */
	public static YahooChartLoader getInstance() {
		// The unsynchronized first check skips locking once the instance exists. The second check,
		// inside the lock, stops two threads from both creating one.
		if (instance == null) {
			synchronized (YahooChartLoader.class) {
				if (instance == null)
					instance = new YahooChartLoader();
			}
		}
		return instance;
	}

	private YahooChartLoader() {
		cache = new RequestCache(this);
	}

	/**
	 * Zaprashivaet grafik, zapominaet ego v keshe i vozvrashchaet poslednij bar
	 * ili NULL.
	 */
	public DailyBarRecord getLastBar(Contract source, BarType2 period, int index, RangeUnit priceType, final long timestamp) {
		try {
			ReportBarReader chart = requestChartForPeriod(source,period,index,priceType,timestamp);
			// The cache is overwritten even when chart is null, so a later requestChart with the
			// same arguments returns null without fetching again.
			synchronized (cache) {
				cache.source	= source;
				cache.period	= period;
				cache.index		= index;
				cache.priceType	= priceType;
				cache.timestamp	= timestamp;
				cache.chart		= chart;
			}
			if (chart == null || chart.getBarCount() <= 0)
				return null;
			// The last bar is at index count-1, for example index 29 of 30 bars.
			return chart.getBarRecord(chart.getBarCount()-1);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"Yahoo - request chart current bar");
		}
		return null;
	}

	/**
	 * Zaprashivaet istoricheskie bary (dnevnye, nedel'nye ili mesyachnye) dlya kontrakta.
	 * Pri tekh zhe parametrah, chto i v poslednem getLastBar(), vozvrashchaet grafik iz kesha.
	 *
	 * VOSVRASHAET: potoki barov ili NULL (v sluchae oshibki)
	 */
	public ReportBarReader requestChart(Contract source, BarType2 period, int index, RangeUnit priceType, final long timestamp) {
		try {
			synchronized (cache) {
				// source is compared by reference, so an equal but different Contract object
				// misses the cache and triggers a fresh download.
				if(	cache.source	== source	&&
					cache.period	== period	&&
					cache.index		== index	&&
					cache.priceType	== priceType&& cache.timestamp == timestamp)
					return cache.chart;
			}
			// A fresh result is not stored, so only getLastBar updates the cache.
			return requestChartForPeriod(source,period,index,priceType,timestamp);
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"Yahoo - request chart");
			return null;
		}
	}

	/**
	 * Vybiraet sootvetstvuyushchij metod v zavisimosti ot Period'a:
	 * - daily bar period
	 * - weekly bar period
	 * - monthly bar period
	 */
	private ReportBarReader requestChartForPeriod(Contract source, BarType2 period, int index, RangeUnit priceType, final long timestamp) {
		ReportBarReader	chart = null;
		// Any period other than DAILY, WEEKLY or MONTHLY leaves chart null.
		if (period == BarType2.DAILY)
			chart = requestDailyChart(source,period,index,priceType,timestamp);
		else if (period == BarType2.WEEKLY)
			chart	= requestWeeklyChart(source,period,index,priceType,timestamp);
		else if (period == BarType2.MONTHLY)
			chart = requestMonthlyChart(source,period,index,priceType,timestamp);
		return chart;
	}

	/**
	 * VOSVRASHAET: potoki barov ili NULL (v sluchae oshibki)
	 */
	private ReportBarReader requestDailyChart(Contract source, BarType2 period, int index, RangeUnit priceType, final long timestamp) {
		ChartBarList	chart = null;
		try {
			String symbol = source.getName();
			// When no mapped symbol comes back, the method returns null without downloading.
			String yahSymbol	= SymbolMapper.fromYahooSymbol(symbol);
			if (yahSymbol == null)
				return null;
			ObjectList csvData	= loadCsv(yahSymbol);
			StringBuilder	text	= StringBuilderPool.borrow();
			try {
				/** obrabotaem CSV-zagolovok **/
				Vector	fields	= new Vector();
				// Element 0 of the CSV list is the header line. If loadCsv returned null, this
				// throws and the outer catch returns null.
				String	head	= (String)csvData.first();
				if (head != null) {
					/** v nachale zagolovka byvayut lishnie simvoly;
					propuskaem ih do pervoj bukvy **/
					int tax = 0;
					// tax stops at the first ASCII letter, so "#Date,Open" becomes "Date,Open". A
					// header with no letters leaves tax at its length and ends up empty.
					for (; tax < head.length(); tax++) {
						char s = head.charAt(tax);
						if (s >= 'a' && s <= 'z' || s >= 'A' && s <= 'Z')
							break;
					}
					if(tax > 0) head	= head.substring(tax);
					/** zagolovok - log **/
					text.append('\n');
					// text gathers the header and every row so the whole response is logged once
					// after parsing.
					text.append(head);
					/** razbiraem polya zagolovka po zapyatym **/
					StringTokenizer	tok = new StringTokenizer(head, ",");
					// Position k in fields matches column k of each row. An unknown label is
					// stored as null, and setFromText ignores that column.
					while (tok.hasMoreTokens())
						fields.addElement(ChartField.fromLabel(tok.nextToken()));
				}
				ObjectList	bars	= new ObjectList();
				/** obrabotaem stroki CSV nachinaya s #1 **/
				ChartBar		bar;
				ChartField		field;
				String			text1;
				// Starts at 1 to skip the header row.
				for (int ix=1; ix<csvData.size(); ix++) {
					text1 = (String)csvData.get(ix);
					text.append('\n');
					text.append(text1);
					bar	= new ChartBar();
					StringTokenizer	tok = new StringTokenizer(text1, ",");
					int	k = 0;
					while (tok.hasMoreTokens()) {
						String s = tok.nextToken();
						// A row with more cells than the header makes elementAt throw. The inner
						// catch then ends parsing with chart still null.
						field = (ChartField)fields.elementAt(k++);
						bar.setFromText(field, s);
					}
					// Filling runs before the close check, so a row with no close but both low and
					// high is kept with the midpoint as its close.
					bar.fillMissingValues();
					bar.setStatus(TradingStatus2.SETTLED);
					// Rows whose close is still NaN after filling are dropped.
					if (Double.isNaN(bar.getPrice(PriceField2.PRICE_CLOSE)))
						continue;
					bars.add(bar);
				}
				log	.log(symbol+" [RESPONSE]: "+text);
				int count = bars.size();
				if (count > 1) {
					ChartBar	last	= (ChartBar)bars.last();
					ChartBar	before	= (ChartBar)bars.get(count-2);
					if(last != null && before != null) {
						// If the last two bars have the same timestamp, only the last one is
						// removed. For example, two rows of the same date leave a single bar for
						// that day.
						if(last.getTimestamp() == before.getTimestamp()) {
							bars.removeIdentity(last);
							log	.log("[RESPONSE]: Duplicate last bar for "+symbol+" will be ignored.");
						}
					}
				}
				/** vremya vseh barov, krome poslednego, beretsya iz raspisaniya sessii **/
				SessionSchedule	mill = ExchangesData.getInstance().getIconFor(source.getInstrument());
				chart	= new ChartBarList();
				int	size	= bars.size(), last = size-1;
				for (int ix=0; ix<size; ix++) {
					bar	= (ChartBar)bars.get(ix);
					// Only the last bar keeps its parsed time. Each earlier bar keeps its date but
					// gets the primary session's close time of day.
					if (ix<last && mill != null) {
						setBarTimestamp(bar,mill.getPrimary().getClose());
					}
					chart.addBar(bar);
				}
				// Only the temporary list is released; the bars themselves now live in chart.
				bars.release();
			}
			catch (Throwable ex) {
				ErrorReporter.report(ex,getClass(),"Yahoo - parse the downloaded data");
			}
			// Runs after the inner try, so the pooled builder and the CSV list are returned even
			// when parsing failed.
			StringBuilderPool.recycle(text);
			csvData.release();
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"Yahoo - request daily chart");
			chart = null;
		}
		return chart;
	}

	/**
	 * VOSVRASHAET: potoki barov ili NULL (v sluchae oshibki)
	 */
	private ReportBarReader requestWeeklyChart(Contract source, BarType2 period, int index, RangeUnit priceType, final long timestamp) {
		ChartBarList	chart = null;
		try {
			/** polyuchaem dnevnoj grafik **/
			ReportBarReader	daily	= requestDailyChart(source,BarType2.DAILY,1,priceType,timestamp);
			if (daily == null)
				return chart;
			/** konstruiruem iz dnevnogo nedel'nyj grafik **/
			ChartBarList	week	= new ChartBarList();
			// One borrowed calendar is reused for every bar and handed back with setServerCalendar
			// after the loop.
			CalendarClock	now	  = CalendarClock.getServerCalendar();
			DailyBarRecord	dbar;
			ChartBar		bar = null;
			int				wyc = -1;
			for (int ix=0; ix<daily.getBarCount(); ix++) {
				dbar	= daily.getBarRecord(ix);
				double	high	= dbar.getPrice(PriceField2.PRICE_HIGH);
				double	low		= dbar.getPrice(PriceField2.PRICE_LOW);
				double	open	= dbar.getPrice(PriceField2.PRICE_OPEN);
				double	close	= dbar.getPrice(PriceField2.PRICE_CLOSE);
				long	volume	= dbar.getBarLong(BarField.VOLUME);
				long	time	= dbar.getBarLong(BarField.TIMESTAMP);
				now.setTimeInMillis(time);
				// Consecutive daily bars with equal week numbers merge. For example, Monday to
				// Friday become one bar with Monday's open, Friday's close and timestamp, the
				// highest high, the lowest low and the summed volume.
				int tok = now.getField(Calendar.WEEK_OF_YEAR);
				// Only the previous bar's week is compared, so grouping follows the order of the
				// daily chart.
				if (tok == wyc) {
					/** etot den' - chast' tekushchego nedel'nogo bara,
					vklyuchaem dnevnoj v nedel'nyj bar **/
					bar.setDoubleField(ChartField.HIGH,Math.max(high,bar.getPrice(PriceField2.PRICE_HIGH)));
					bar.setDoubleField(ChartField.LOW,Math.min(low,bar.getPrice(PriceField2.PRICE_LOW)));
					bar.setDoubleField(ChartField.CLOSE,close);
					bar.setLongField(ChartField.VOLUME,volume + bar.getBarLong(BarField.VOLUME));
					bar.setLongField(ChartField.TIMESTAMP,time);
				}
				else {
					/** nachinaem novyj bar, predydushchij dobavlyaem v grafik **/
					if(bar != null)
						week.addBar(bar);
					wyc		= tok;
					bar		= new ChartBar();
					bar.setDoubleField(ChartField.OPEN, open);
					bar.setDoubleField(ChartField.HIGH, high);
					bar.setDoubleField(ChartField.LOW, low);
					bar.setDoubleField(ChartField.CLOSE, close);
					bar.setLongField(ChartField.VOLUME, volume);
					bar.setLongField(ChartField.TIMESTAMP, time);
				}
			}
			// Adds the bar still open when the loop ends. An empty daily chart gives an empty
			// weekly chart.
			if (bar != null)
				week.addBar(bar);
			CalendarClock.setServerCalendar(now);
			chart = week;
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"Yahoo - request weekly chart");
		}
		return chart;
	}

	/**
	 * VOSVRASHAET: potoki barov ili NULL (v sluchae oshibki)
	 */
	private ReportBarReader requestMonthlyChart(Contract source, BarType2 period, int index, RangeUnit priceType, final long timestamp) {
		ChartBarList	chart = null;
		try {
			/** polyuchaem dnevnoj grafik **/
			ReportBarReader	daily	= requestDailyChart(source, BarType2.DAILY, 1, priceType, timestamp);
			if (daily == null)
				return chart;
			/** konstruiruem iz dnevnogo mesyachnyj grafik **/
			ChartBarList	month	= new ChartBarList();
			// One borrowed calendar is reused for every bar and handed back with setServerCalendar
			// after the loop.
			CalendarClock	now	  = CalendarClock.getServerCalendar();
			DailyBarRecord	dbar;
			ChartBar		bar = null;
			int				wyc = -1;
			for (int ix=0; ix<daily.getBarCount(); ix++) {
				dbar	= daily.getBarRecord(ix);
				double	high	= dbar.getPrice(PriceField2.PRICE_HIGH);
				double	low		= dbar.getPrice(PriceField2.PRICE_LOW);
				double	open	= dbar.getPrice(PriceField2.PRICE_OPEN);
				double	close	= dbar.getPrice(PriceField2.PRICE_CLOSE);
				long	volume	= dbar.getBarLong(BarField.VOLUME);
				long	time	= dbar.getBarLong(BarField.TIMESTAMP);
				now.setTimeInMillis(time);
				// Calendar.MONTH counts from 0. Consecutive daily bars in the same month merge the
				// same way the weekly chart merges its weeks.
				int tok = now.getField(Calendar.MONTH);
				if (tok == wyc) {
					/** etot den' - chast' tekushchego mesyachnogo bara,
					vklyuchaem dnevnoj v mesyachnyj bar **/
					bar.setDoubleField(ChartField.HIGH,Math.max(high,bar.getPrice(PriceField2.PRICE_HIGH)));
					bar.setDoubleField(ChartField.LOW,Math.min(low,bar.getPrice(PriceField2.PRICE_LOW)));
					bar.setDoubleField(ChartField.CLOSE,close);
					bar.setLongField(ChartField.VOLUME,volume + bar.getBarLong(BarField.VOLUME));
					bar.setLongField(ChartField.TIMESTAMP,time);
				}
				else {
					/** nachinaem novyj bar, predydushchij dobavlyaem v grafik **/
					if(bar != null)
						month.addBar(bar);
					wyc		= tok;
					bar		= new ChartBar();
					bar.setDoubleField(ChartField.OPEN, open);
					bar.setDoubleField(ChartField.HIGH, high);
					bar.setDoubleField(ChartField.LOW, low);
					bar.setDoubleField(ChartField.CLOSE, close);
					bar.setLongField(ChartField.VOLUME, volume);
					bar.setLongField(ChartField.TIMESTAMP, time);
				}
			}
			// Adds the bar still open when the loop ends. An empty daily chart gives an empty
			// monthly chart.
			if (bar != null)
				month.addBar(bar);
			CalendarClock.setServerCalendar(now);
			chart = month;
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"Yahoo - request monthly chart");
		}
		return chart;
	}

	/**
	 * Zaprosit' CSV.
	 */
	private ObjectList loadCsv(String symbol) {
		// isLocalSymbol returns false, so each request is downloaded with the long timeout.
		if (isLocalSymbol(symbol))
			return createSampleData(symbol);
		return YahooDownloader.getInstance().fetchChart(symbol,RequestTimeout.LONG_REQUEST);
	}

	/**
	 * Ustanavlivaet vremya bara (chasy, minuty, sekundy) po zadannomu vremeni sutok.
	 */
	private void setBarTimestamp(ChartBar warBar, TimeOfDay time) {
		// Keeps the bar's date in the server calendar and replaces its time of day. For example, a
		// bar at 00:00 with a close of 16:00:00 becomes 16:00:00.000 of the same day.
		long timestamp = warBar.getBarLong(BarField.TIMESTAMP);
		CalendarClock now = CalendarClock.getServerCalendar();
		now.setTimeInMillis(timestamp);
		now.set(Calendar.HOUR_OF_DAY,	time.getHour());
		now.set(Calendar.MINUTE,		time.getMinute());
		now.set(Calendar.SECOND,		time.getSecond());
		now.set(Calendar.MILLISECOND,	0);
		timestamp = now.getTimeInMillis();
		CalendarClock.setServerCalendar(now);
		warBar.setLongField(ChartField.TIMESTAMP, timestamp);
	}
	
	/**
	 * Ispol'zovat' li mestnye dannye CSV dlya simvola?
	 */
	private boolean isLocalSymbol(String symbol) {
		return false;
	}

	/**
	 * Primer dannyh CSV.
	 */
	private ObjectList createSampleData(String symbol) {
		// Returns an in-memory CSV shaped like a download: a header line first, then one
		// comma-separated row per bar.
		ObjectList	data	= new ObjectList();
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
