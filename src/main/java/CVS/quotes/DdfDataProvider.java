/*
 * Serves chart, session and time-and-sales requests by turning each into a symbol, a time
 * adjustment and a start date, calling DdfHistoricalApi, and wrapping the returned comma-separated
 * lines. Chart requests become a SymbolSetSource over the lines, session requests return the last
 * non-null bar of such a source, and createRegistry parses tick lines into PriceData. The date
 * formats are created once and shared with DdfBar, which reads minuteFormat and tickFormat through
 * its provider reference. Several factory methods always return null, and release releases the api
 * and drops the reference.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * CVS Data Provider for the Barchart DDF data
 *
 */
public class DdfDataProvider extends LifecycleObject implements MdpFactory
{

  /**
   * DdfBar parses minute timestamps with this instance, so its pattern must match the first column
   * of minute lines.
   */
  SimpleDateFormat minuteFormat;
  /**
   * DdfBar and createRegistry parse tick timestamps with this instance, so tick text must carry
   * seconds and milliseconds.
   */
  SimpleDateFormat tickFormat;
  /**
   * Day-precision bounds for chart tick requests, eight digits as yyyyMMdd.
   */
  private SimpleDateFormat dayFormat;
  /**
   * Second-precision bounds for time and sales: createRegistry formats its window with it and
   * fetchTicksSplit parses the text back.
   */
  private SimpleDateFormat timestampFormat;

  /**
   * Every data request goes through this; release nulls it.
   */
  private DdfHistoricalApi api;

  public DdfDataProvider(DdfHistoricalApi api)
  {
    this.api = api;

    try
    {
      // Parsing formated date method
      minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      tickFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      dayFormat = new SimpleDateFormat("yyyyMMdd");
      timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * @see CVS.quotes.MdpFactory#getState()
   */
  @Override
  public String getState()
  {
    // Built from the current time in milliseconds, so calls made in different milliseconds get
    // different values.
    return "DDF_" + System.currentTimeMillis();
  }

  @Override
  public void setName(String name)
  {
  }

  @Override
  public ReportBarReader createProcess(String srcId,
                                       Contract contract,
                                       BarType2 barType2,
                                       int aggrPeriod,
                                       long firstBarTime,
                                       long lastBarTime,
                                       RefreshMode refreshMode,
                                       SeriesSettings settings,

                                       SessionOptions sessionOptions,
                                       Boolean marketClosedToo)
  {
    // lastBarTime is not passed on, so the series starts at the day containing firstBarTime and
    // the request carries no end date.
    return createPooledProcess(srcId,
                               contract,
                               barType2,
                               aggrPeriod,
                               RangeUnit.TIMESTAMP,
                               firstBarTime,
                               refreshMode,
                               settings,
                               sessionOptions,
                               marketClosedToo);
  }

  @Override
  public ReportBarReader createPooledProcess(String srcId,
                                             Contract contract,
                                             BarType2 barType2,
                                             int aggrPeriod,
                                             RangeUnit barReference,
                                             long barReferenceValue,
                                             RefreshMode refreshMode,
                                             SeriesSettings settings,

                                             SessionOptions sessionOptions,
                                             Boolean marketClosedToo)
  {
    // Returns null for a missing contract or bar type, a failed fetch, tick aggregation above one,
    // any other BarType2, or any exception; otherwise a SymbolSetSource over the raw lines.
    try
    {
      // Return if miss params
      if (contract == null || barType2 == null)
        return null;

      // The adjustment is handed to SymbolSetSource with the lines, for the minute and tick
      // timestamps it turns into milliseconds.
      String exch_symbol = SymbolConverter.toSymbol(contract);
      long time_adjustment = SymbolConverter.getTimeAdjustment(contract);

      if (barType2 == BarType2.DAILY || barType2 == BarType2.WEEKLY || barType2 == BarType2.MONTHLY)
      {
        // Get DDF end-of-day
        BarType dataType = BarType.END_OF_DAY;
        EodPeriod eodPeriod;
        switch (barType2)
        {
          case DAILY:
            eodPeriod = EodPeriod.DAILY;
            break;
          case WEEKLY:
            eodPeriod = EodPeriod.WEEKLY;
            break;
          case MONTHLY:
            eodPeriod = EodPeriod.MONTHLY;
            break;
          default:
            eodPeriod = EodPeriod.DAILY;
            break;
        }
        // A RangeUnit that buildStartDate does not handle gives null, which getEodData replaces
        // with its fixed default start.
        String ddfStartDate = buildStartDate(barReference, barReferenceValue);
        // A null end leaves the end parameter out, so the request has no end bound.
        Vector<String> data = api.getEodData(exch_symbol, ddfStartDate, null, eodPeriod);
        if (data == null)
          return null;

        // Create data source
        return new SymbolSetSource(this, data, dataType, time_adjustment);
      }
      else if (barType2 == BarType2.MINUTELLY)
      {
        // Get DDF minute data
        BarType dataType = BarType.MINUTE;
        String ddfStartDate = buildStartDate(barReference, barReferenceValue);
        // aggrPeriod goes out as the interval parameter only when positive; zero or a negative
        // period sends none.
        Vector<String> data = api.getMinuteData(exch_symbol, ddfStartDate, null, aggrPeriod);
        if (data == null)
          return null;

        // Create data source
        return new SymbolSetSource(this, data, dataType, time_adjustment);
      }
      else if (barType2 == BarType2.TICKS)
      {
        // Ticks start at buildStartDate, or four days back when it gives null, and run to now in
        // ascending order, one request per day.
        BarType dataType = BarType.TICK;
        // Tick aggregation is not supported
        if (aggrPeriod > 1)
          return null;

        // Get data from starting date
        Vector<String> data = fetchTicks(exch_symbol, buildStartDate(barReference, barReferenceValue), null);
        if (data == null)
          return null;

        return new SymbolSetSource(this, data, dataType, time_adjustment);
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }

    // Reached for any BarType2 other than the daily, weekly, monthly, minute and tick values.
    return null;
  }

  /**
   * Returns the newest single bar rather than a series: it fetches a recent window and walks the
   * source backwards to the first non-null record. Only end-of-day and minute types are handled;
   * any other type, a missing contract or bar type, a failed fetch or an exception gives null.
   * aggrPeriod is used only for minute requests, and the refresh, ticked and session arguments are
   * not read.
   */
  @Override
  public DailyBarRecord createSession(Contract contract,
                                      BarType2 barType2,
                                      int aggrPeriod,    // for minutes
                                      RangeUnit barReference,
                                      long barReferenceValue,
                                      RefreshMode refreshMode,
                                      boolean useTicked,
                                      SeriesSettings settings,

                                      SessionOptions sessionOptions,
                                      Boolean marketClosedToo)
  {
    try
    {
      // Return if miss params
      if (contract == null || barType2 == null)
        return null;

      String exch_symbol = SymbolConverter.toSymbol(contract);
      long time_adjustment = SymbolConverter.getTimeAdjustment(contract);


      if (barType2 == BarType2.DAILY || barType2 == BarType2.WEEKLY || barType2 == BarType2.MONTHLY)
      {
        //---------------------------------------------------------------------------------
        // Get DDF end-of-day
        //---------------------------------------------------------------------------------
        BarType dataType = BarType.END_OF_DAY;
        EodPeriod eodPeriod;
        String ddfStartDate;
        switch (barType2)
        {
          case DAILY:
            eodPeriod = EodPeriod.DAILY;
            // Last 1 minute timestamp
            ddfStartDate = getLastMinuteTimestamp(exch_symbol);
            break;
          case WEEKLY:
            eodPeriod = EodPeriod.WEEKLY;
            // Offset to week far from last day
            CalendarClock cal = CalendarClock.getServerCalendar();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.addToField(Calendar.DAY_OF_YEAR, -7);
            // Format date: yyyymmdd
            String yy = String.valueOf(cal.getField(Calendar.YEAR));
            String mm = String.valueOf(cal.getField(Calendar.MONTH) + 1);
            if (mm.length() == 1)
              mm = "0" + mm;
            String dd = String.valueOf(cal.getField(Calendar.DAY_OF_MONTH));
            if (dd.length() == 1)
              dd = "0" + dd;
            ddfStartDate = yy + mm + dd;

            // The calendar from getServerCalendar is passed back to setServerCalendar once its
            // date has been read, the same pairing every calendar use in this class follows on its
            // normal path.
            CalendarClock.setServerCalendar(cal);
            break;
          case MONTHLY:
            eodPeriod = EodPeriod.MONTHLY;
            // Offset to month far from last day
            cal = CalendarClock.getServerCalendar();
            cal.setTimeInMillis(System.currentTimeMillis());
            // 31 days back always lands in an earlier month, whatever the current day is.
            cal.addToField(Calendar.DAY_OF_YEAR, -31);
            // Format date: yyyymmdd
            yy = String.valueOf(cal.getField(Calendar.YEAR));
            mm = String.valueOf(cal.getField(Calendar.MONTH) + 1);
            if (mm.length() == 1)
              mm = "0" + mm;
            dd = String.valueOf(cal.getField(Calendar.DAY_OF_MONTH));
            if (dd.length() == 1)
              dd = "0" + dd;
            ddfStartDate = yy + mm + dd;

            CalendarClock.setServerCalendar(cal);
            break;
          default:
            ddfStartDate = getLastMinuteTimestamp(exch_symbol);
            eodPeriod = EodPeriod.DAILY;
            break;
        }
        Vector<String> data = api.getEodData(exch_symbol, ddfStartDate, null, eodPeriod);
        if (data == null)
          return null;

        // Get last eod bar
        SymbolSetSource src = new SymbolSetSource(this, data, dataType, time_adjustment);
        // Walking from the last index down makes the newest bar win; nulls are skipped, and an
        // empty source returns null.
        for (int i = src.getBarCount(); i > 0; i--)
        {
          DdfBar bar = (DdfBar)src.getBarRecord(i - 1);
          if (bar != null)
            return bar;
        }

        return null;
      }
      else if (barType2 == BarType2.MINUTELLY)
      {
        //--------------------------------------------------------------------------------------------------------------
        // Get DDF minute data
        //--------------------------------------------------------------------------------------------------------------
        BarType dataType = BarType.MINUTE;

        // Last 1 minute timestamp
        String ddfStartDate = getLastMinuteTimestamp(exch_symbol);

        // Here aggrPeriod is the interval, sent only when positive, and the request starts at the
        // end of the available minute range.
        Vector<String> data = api.getMinuteData(exch_symbol, ddfStartDate, null, aggrPeriod);
        if (data == null)
          return null;

        // Create data source
        // Get last bar
        SymbolSetSource src = new SymbolSetSource(this, data, dataType, time_adjustment);
        for (int i = src.getBarCount(); i > 0; i--)
        {
          DdfBar bar = (DdfBar)src.getBarRecord(i - 1);
          if (bar != null)
            return bar;
        }

        return null;
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }

    // Tick and any other bar type fall through to null.
    return null;
  }

  @Override
  public IntervalSource createConnector(String srcId, Contract contract, double price, int maxRefillDistance, RefreshMode refreshMode)
  {
    return null;
  }

  /**
   * Builds the time-and-sales list for a timestamp window: both ends are formatted as
   * yyyyMMddHHmmss, fetched in descending order one day-sized request at a time, and each priced
   * line becomes one PriceData. tickFilter is not read. Null comes back for a null contract, no
   * lines or a failure of the whole fetch, while a bad single line is reported and skipped.
   */
  @Override
  public ObjectList createRegistry(String srcId,
                                   Contract contract,
                                   long firstTimestamp,
                                   long lastTimestamp,
                                   TradeSetSelection tickFilter)
  {
    if (contract == null)
      return null;

    try
    {
      //---------------------------------------------------------------------------------
      // Get DDF tick data: time & sales
      //---------------------------------------------------------------------------------
      String exch_symbol = SymbolConverter.toSymbol(contract);
      long time_adjustment = SymbolConverter.getTimeAdjustment(contract);

      Vector<String> data = fetchTicksSplit(exch_symbol, // Contract symbol
              timestampFormat.format(firstTimestamp),
              timestampFormat.format(lastTimestamp),
              true);
      if (data == null || data.size() == 0)
        return null;

      ObjectList parsedData = new ObjectList(data.size());
      String rawTickLine;
      for (String aTickLine : data)
      {
        rawTickLine = aTickLine;
        try
        {
          // Split fields
          String[] fields = rawTickLine.split(",");

          // Fill 1 tick = PriceData (std)
          PriceData priceData = new PriceData();

          // Column order here is timestamp, session, flag, price, volume; a line with fewer than
          // five columns throws out of bounds and is reported and skipped.
          String timestampText = fields[0];
          String sessionText = fields[1];
          String flagText = fields[2];
          String tickPriceText = fields[3];
          String volumeText = fields[4];

          // Ticks without a price are skipped
          if (tickPriceText == null || tickPriceText.equals(""))
          {
            // A blank price drops the line silently, without a report.
            ;
          }
          else
          {
            // Tick price - very important
            priceData.value = Double.parseDouble(tickPriceText);

            // Tick volume
            priceData.timestamp = (volumeText == null || volumeText.equals("")) ? 0 : Integer.parseInt(volumeText);

            // Tick price type - bid,open,last,close...
            priceData.priceField = PriceField.SETTLEMENT;
            // Flags P and Q mark the tick as LAST and any other flag leaves SETTLEMENT; after this
            // the timestamp must parse with tickFormat, to which the time adjustment is added, and
            // the session column must be an integer, or the line is reported and skipped.
            if (flagText != null && (flagText.equals("P") || flagText.equals("Q")))
              priceData.priceField = PriceField.LAST;

            // Tick time
            priceData.tradingDay = tickFormat.parse(timestampText).getTime() + time_adjustment;

            // Session number
            priceData.session = Integer.parseInt(sessionText);

            // Add parsed tick
            parsedData.add(priceData);
          }
        }
        catch (Exception e)
        {
          // Only this line is lost; the loop goes on with the next one.
          ErrorReporter.report(e,
                  getClass(),
                  "Bad DDF trade/tick data");
        }
      }

      // Can be empty when every line was skipped, unlike the null returned when no lines arrived.
      return parsedData;
    }
    catch (Exception e)
    {
      ErrorReporter.report(e,
              this.getClass(),
              "DDF error while getting trade/tick data (for Time & Salse)");
      return null;
    }
  }

  /**
   * Item, range, command and handle lookups are not served by this provider and return null.
   */
  @Override
  public QuoteAccessor getItem(Contract contract, int intervalIndex)
  {
    return null;
  }

  @Override
  public QuoteAccessor getItemRange(Contract contract, long indexA, long indexB)
  {
    return null;
  }


  @Override
  public VolumeResult createCommand(String name, Contract contract, BarType2 barType2, int aggrPeriod, RangeUnit range, long rangeValue, RefreshMode refreshMode, SeriesSettings settings, SessionOptions flags38, boolean bidOn, boolean data_req, boolean pCached)
  {
    return null;
  }

  @Override
  public ReportBlockReader createHandle(String name,
                                        Security security,
                                        RangeUnit barReference,
                                        long barReferenceValue)
  {
    return null;
  }


  // Builds the DDF start date (yyyyMMdd) for the given range
  private String buildStartDate(RangeUnit barReference, long barReferenceValue)
  {
    // Stays null for RangeUnit values other than DAYS, TIMESTAMP and SESSIONS, or when the
    // calendar work throws.
    String date = null;
    try
    {
      // DAYS counts calendar days back from now: 0 gives today, 3 gives three days ago.
      if (barReference == RangeUnit.DAYS)
      {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        int n_days = (int)barReferenceValue;
        if (n_days != 0)
          cal.addToField(Calendar.DAY_OF_YEAR, -1 * n_days);
        date = "";
        date += cal.getField(Calendar.YEAR);
        // Calendar months are zero-based, hence the increment; month index 8 becomes "09" and day
        // 12 stays "12".
        int month = cal.getField(Calendar.MONTH);
        month++;
        date += month < 10 ? "0" + month : month + "";
        int day = cal.getField(Calendar.DAY_OF_MONTH);
        date += day < 10 ? "0" + day : day + "";

        CalendarClock.setServerCalendar(cal);
        return date;
      }
      else if (barReference == RangeUnit.TIMESTAMP)
      {
        // Only the day containing the given epoch milliseconds is kept, as the server calendar
        // reads it; hours and minutes are dropped.
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(barReferenceValue);
        date = "";
        date += cal.getField(Calendar.YEAR);
        int month = cal.getField(Calendar.MONTH);
        month++;
        date += month < 10 ? "0" + month : month + "";
        int day = cal.getField(Calendar.DAY_OF_MONTH);
        date += day < 10 ? "0" + day : day + "";

        CalendarClock.setServerCalendar(cal);
        return date;

      }
      else if (barReference == RangeUnit.SESSIONS)
      {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Sessions become calendar days at seven per five, rounded: 10 sessions go back
        // round(14.0) = 14 days, 2 go back round(2.8) = 3.
        int n_days = (int)Math.round((7.0 * barReferenceValue) / 5.0);
        // On Mondays go back at least over the weekend
        if (cal.getField(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && n_days < 3)
          n_days = 3;
        // One session on a Monday gives round(1.4) = 1, raised to 3 above, which reaches the
        // previous Friday.
        if (n_days != 0)
          cal.addToField(Calendar.DAY_OF_YEAR, -1 * n_days);
        date = "";
        date += cal.getField(Calendar.YEAR);
        int month = cal.getField(Calendar.MONTH);
        month++;
        date += month < 10 ? "0" + month : month + "";
        int day = cal.getField(Calendar.DAY_OF_MONTH);
        date += day < 10 ? "0" + day : day + "";

        CalendarClock.setServerCalendar(cal);
        return date;
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return date;
  }

  // Returns the end of the available minute data range, digits only
  private String getLastMinuteTimestamp(String exch_symbol)
  {
    // Only the first response line is read, and its third comma-separated column is taken as the
    // range end; a null, empty or short response gives null.
    Vector<String> data = api.getMinuteDateRange(exch_symbol);
    if (data != null)
    {
      try
      {
        String strDate = data.get(0);
        String[] dateFields = strDate.split(",");

        String endDate = dateFields[2];
        // Format for parsing with timestamp!
        endDate = endDate.replace(" ", "").replace("-", "").replace(":", "");
        // With text shaped like yyyy-MM-dd HH:mm the result is the twelve digits yyyyMMddHHmm, the
        // same shape as getMinuteData's default start.
        return endDate;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    return null;
  }


  // Fetches chart ticks day by day
  public Vector<String> fetchTicks(String exch_symbol, String ddfStartDate, String ddfEndDate)
  {
    // Chart requests use day-precision yyyyMMdd bounds and ascending order.
    return fetchTicksSplit(exch_symbol, ddfStartDate, ddfEndDate, false);
  }

  // Splits multiple days request into per day requests
  public Vector<String> fetchTicksSplit(String exch_symbol, String ddfStartDate, String ddfEndDate, boolean isTnS)
  {
    // Issues one service request per day between the bounds and concatenates the results in
    // request order; a day that returns null adds nothing. isTnS switches the bounds to
    // yyyyMMddHHmmss and clips the last request at the end time. Any parse or request failure is
    // reported and returns null.
    try
    {
      // Default start: four days ago
      if (ddfStartDate == null)
      {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.addToField(Calendar.DAY_OF_YEAR, -4);
        ddfStartDate = dayFormat.format(cal.getTime());
        CalendarClock.setServerCalendar(cal);
      }
      Date dayStart, dayEnd;
      if (isTnS)
      {
        dayStart = timestampFormat.parse(ddfStartDate);
      }
      else
      {
        dayStart = dayFormat.parse(ddfStartDate);
      }
      if (ddfEndDate != null)
      {
        if (isTnS)
        {
          dayEnd = timestampFormat.parse(ddfEndDate);
        }
        else
        {
          dayEnd = dayFormat.parse(ddfEndDate);
        }
      }
      else
      {
        // By default from day start till NOW
        dayEnd = new Date();
      }

      // cal marks the start of each request and clc the end of the whole range; the loop runs
      // while cal is not after clc.
      CalendarClock cal = CalendarClock.getServerCalendar();
      cal.setTime(dayStart);

      CalendarClock clc = CalendarClock.getServerCalendar();
      clc.setTime(dayEnd);

      // calc is the end bound of each request: the next day for chart ticks, one day after the
      // request start for time & sales, capped at the end time plus one hour.
      CalendarClock calc = CalendarClock.getServerCalendar();
      if (isTnS)
      {
        // Time & sales: shift both bounds by one hour
        calc.setTime(dayStart);
        // For time and sales from 09:00 to 17:00 on one day, cal becomes 10:00, calc 10:00 the
        // next day and clc 18:00, so one request covers 10:00 to 18:00 and the next cal, a day
        // later, ends the loop.
        cal.addToField(Calendar.HOUR, 1);
        calc.addToField(Calendar.HOUR, 1);
        calc.addToField(Calendar.DAY_OF_YEAR, 1);
        clc.addToField(Calendar.HOUR, 1);
      }
      else
      {
        calc.setTime(dayStart);
        // Each chart request spans from one day to the next.
        calc.addToField(Calendar.DAY_OF_YEAR, 1);
      }

      Vector<String> parsedTicks = new Vector<String>();
      // Query all days individually
      while (cal.getTimeInMillis() <= clc.getTimeInMillis())
      {
        String currentDayStart;
        String currentDayEnd;
        if (isTnS)
        {
          currentDayStart = timestampFormat.format(cal.getTimeInMillis());
          currentDayEnd = timestampFormat.format(Math.min(calc.getTimeInMillis(), clc.getTimeInMillis()));
        }
        else
        {
          currentDayStart = dayFormat.format(cal.getTimeInMillis());
          // Chart requests are not clipped, so the last one can name the day after the end bound.
          currentDayEnd = dayFormat.format(calc.getTimeInMillis());
        }

        Vector<String> chartTicks = api.getTickData(exch_symbol, // Contract symbol
                currentDayStart,
                currentDayEnd,
                isTnS);
        if (chartTicks != null)
          parsedTicks.addAll(chartTicks);

        // Both calendars advance together, keeping each request's end one day after its start
        // until clipping.
        cal.addToField(Calendar.DAY_OF_YEAR, 1);

        calc.addToField(Calendar.DAY_OF_YEAR, 1);
      }

      CalendarClock.setServerCalendar(cal);
      CalendarClock.setServerCalendar(clc);
      CalendarClock.setServerCalendar(calc);

      return parsedTicks;
    }
    catch (Exception e)
    {
      ErrorReporter.report(e,
              this.getClass(),
              "DDF tick chart proxy (splitiing multiple days into multiple DDF requests)");
      return null;
    }
  }

  /**
   * @see CVS.LifecycleObject#release()
   */
  @Override
  public void release()
  {
    // A second call does nothing once isReleased2 reports true; the api is released before its
    // reference is dropped.
    if (isReleased2())
      return;

    if (this.api != null)
      api.release();
    this.api = null;
  }

  /**
   * Feeder lookups are not served either and return null.
   */
  @Override
  public QuoteAccessor findItem(Contract contract, String feeder)
  {
    return null;
  }
}
