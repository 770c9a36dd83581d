/*
 * Keeps one shared map from chart name (the raw request text before its first "(") to ChartEntry.
 * subscribeTopics schedules a TopicTask per topic, which either stores a failed request in topics
 * or calls subscribe; subscribe creates or joins an entry and tells each KeyListener the chart
 * name. getTopicValue serves bar fields or on-demand indicator values, and getIndex maps a date to
 * a bar offset. Chart changes come back through onTopicsChanged, which passes the entry's raw
 * requests to the listeners.
 */
package CVS.excel.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.FormulaInstrument;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSetListener;
import CVS.chart.DataSource2;
import CVS.chart.IndicatorRegistry;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.chart.SpreadDescriptor;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class ChartManager extends LifecycleObject implements ValueListener
{
  private TimeComparator timeComparator;
  private ChartParser topicMapper;
  private ConcurrentHashMap chartsByTopic;
  private ObjectList listeners;
  private ObjectList topics;
  private String[] fieldNames;

  /**
   * volatile lets the double-checked lock publish a fully built instance. The second null check
   * stops two threads that both saw null from creating two managers.
   */
  private static volatile ChartManager instance = null;
  public static ChartManager getInstance()
  {
    if (instance == null)
    {
      synchronized (ChartManager.class)
      {
        if (instance == null)
        {
          instance = new ChartManager();
        }
      }
    }
    return instance;
  }


  private ChartManager()
  {
    super();
    chartsByTopic = new ConcurrentHashMap();
    listeners = new ObjectList(1);
    topics = new ObjectList();
    fieldNames = new String[IndicatorRegistry.getInstance().getAllNames().size()];
    for (int i = 0; i < IndicatorRegistry.getInstance().getAllNames().size(); i++)
    {
      fieldNames[i] = (String)IndicatorRegistry.getInstance().getAllNames().get(i);
    }
    timeComparator = new TimeComparator(this);
    topicMapper = new ChartParser();
  }


  /**
   * Each topic is parsed and subscribed on the default context, so this returns before any chart
   * exists.
   */
  public void subscribeTopics(ObjectListView topicList)
  {
    int tlSize = topicList.size();
    for (int i = 0; i < tlSize; i++)
    {
      TopicTask util = new TopicTask(this, (String)topicList.get(i));
      ContextRegistry.getOrCreateInstance().getDefaultContext().execute(util);
    }
  }


  /**
   * Requests with the same chart name share one chart, and a later request only joins the existing
   * entry's queue. Listeners get the chart name here, not the raw request.
   */
  public void subscribe(ChartRequest request)
  {
    String chartKey = request.getChartName();
    ChartEntry ce = (ChartEntry)this.chartsByTopic.get(chartKey);
    if (ce == null)
    {
      AbstractChart chartPoints = createChart(request);
      this.chartsByTopic.put(chartKey, new ChartEntry(request, chartPoints, this));
    }
    else
    {
      ce.updateTopic(request);
    }

    HashSet keys = new HashSet();
    keys.add(request.getChartName());
    notifyListeners(keys);
  }
 
  
  /**
   * Holds requests whose parsing failed, so getTopicValue can return their error and unsubscribe
   * can remove them.
   */
  public void addTopic(ChartRequest request)
  {
    this.topics.add(request);
  }


  /**
   * With a live entry, the request leaves the queue, and the entry is removed and disposed once no
   * request remains. Without an entry, the request may be a failed one, which is removed from
   * topics by identity.
   */
  public void unsubscribe(String rawRequest)
  {
    String chartName = extractKey(rawRequest);
    ChartEntry entry = (ChartEntry)chartsByTopic.get(chartName);
    if (entry != null)
    {
      entry.removeTopic(rawRequest);
      if (entry.isUnused())
      {
        chartsByTopic.remove(chartName);
        entry.dispose();
      }
    }
    else
    {
      ChartRequest topic = this.findTopic(rawRequest);
      if (topic != null)
      {
        this.topics.removeIdentity(topic);
      }
    }
  }


  /**
   * The eight bar codes are read from the entry's bar at the parsed index, and any other field is
   * treated as an indicator. If no chart exists yet, a failed request returns its error message.
   * Otherwise the placeholder is "...." for bar fields and "..." from computeValue for indicators.
   */
  public String getTopicValue(String rawRequest, String field)
  {
    //The request is not a field request, may be it is an indicator request.
    if (!isValidField(field))
    {
      //Check if topic is already added, in this case chartPoints will not be created 
      //and only the topic error will be returned
      ChartRequest found = this.findTopic(rawRequest);
      if (found != null)
      {
        return found.getErrorMessage();
      }
      else
      {
        return this.computeValue(rawRequest, field);
      }
    }
    
    int barIndex = (new ChartParser()).parseBarIndex(rawRequest);
    String chartName = extractKey(rawRequest);
    ChartEntry entry = (ChartEntry)chartsByTopic.get(chartName);
    if (entry == null)
    {
      //Check if topic is already added, in this case chartPoints will not be created 
      //and only the topic error will be returned
      ChartRequest found = this.findTopic(rawRequest);
      if (found != null)
      {
        return found.getErrorMessage();
      }
      else
      {
        return "....";
      }
    }

    PriceBar entryPoint = entry.getPoint(barIndex);
    if (entryPoint == null)
    {
      return "No data for the requested chart";
    }

    return formatField(entryPoint, field);
  }


  /**
   * Returns the newest-relative offset of the bar whose day matches date, or -1. With a date but
   * no entry, a new chart is built from the request through getChartForTopic and searched instead.
   */
  public int getIndex(String rawRequest, java.util.Date date)
  {
    try
    {
      String chartName = extractKey(rawRequest);
      ChartEntry entry = (ChartEntry)chartsByTopic.get(chartName);
      if (entry != null && date != null)
      {
        return findIndex(date.getTime(), entry.getProvider());
      }
      else if (entry != null || date == null)
      {
        return -1;
      }

      long time = date.getTime();
      AbstractChart chartPoints = getChartForTopic(rawRequest);
      if (chartPoints == null)
      {
        return -1;
      }

      return findIndex(time, chartPoints);
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, getClass(), "Exception at getting a CharPoint index by date.");
      return -1;
    }
  }


  // Binary search over the bars; the result is counted back from the last bar
  private int findIndex(long time, AbstractChart chartPoints)
  {
    // Needs the series ordered by the openInterest values, which TimeComparator treats as times.
    // Example: 10 bars with a match at mid 7 return 10 - 1 - 7 = 2, the third-newest bar. An empty
    // series or no match returns -1.
    SeriesCollection source = chartPoints.getBarStorage().getSeries();

    int low = 0;
    int high = source.size() - 1;
    while (low <= high)
    {
      // The unsigned shift halves the sum correctly even if low + high overflows int.
      int mid = (low + high) >>> 1;
      long currentKey = source.get(mid).openInterest;

      int comparison = timeComparator.compareTimes(time, currentKey);
      if (comparison < 0)
      {
        high = mid - 1;
      }
      else if (comparison > 0)
      {
        low = mid + 1;
      }
      else
      {
        return source.size() - 1 - mid;
      }
    }

    return -1;
  }


  public void addListener(KeyListener listener)
  {
    listeners.add(listener);
  }


  private void notifyListeners(HashSet keys)
  {
    for (KeyListener listener : (Iterable<KeyListener>) listeners)
    {
      listener.onKeysChanged(keys);
    }
  }


  private ChartRequest findTopic(String rawRequest)
  {
    for (int i = 0; i < topics.size(); i++)
    {
      if (this.topics.get(i) != null)
      {
        if (((ChartRequest)this.topics.get(i)).getRawRequest().equals(rawRequest))
        {
          return (ChartRequest)this.topics.get(i);
        }
      }
    }
    return null;
  }


  /**
   * Looks the indicator up by field name minus any component suffix. If it is absent, the
   * indicator is created from that description, bound to the chart, ranged and stored on the entry
   * so later reads reuse it. The value is read at the parsed bar for the named component, or else
   * the first component that is not hidden. It is then rounded to a multiple of 10^-type, so type
   * 2 rounds to 0.01.
   */
  private String computeValue(String rawRequest, String field)
  {
    String key = extractKey(rawRequest);
    ChartEntry entry = (ChartEntry)chartsByTopic.get(key);
    if (entry == null)
    {
      return "...";
    }

    String fieldName = stripComponent(field);
    AbstractIndicator pi = entry.findIndicator(fieldName);
    PriceBar source = entry.getPoint(topicMapper.parseBarIndex(rawRequest));
    if (pi == null)
    {
      String desiredComponent = null;
      if (hasComponent(field))
      {
        desiredComponent = componentName(field);
      }

      AbstractIndicator newIndicator = IndicatorRegistry.getInstance().createFromDescription(fieldName);
      if(newIndicator == null)
      {
        return "Invalid indicator";
      }
      newIndicator.setDataSet(((ChartEntry)chartsByTopic.get(key)).getProvider());
      newIndicator.updateRange();
      entry.addIndicator(newIndicator);

      if (desiredComponent != null)
      {
        return "" + MathUtil.roundToMultiple(newIndicator.getCache().getValue(desiredComponent, source)
            , Math.pow(10, -newIndicator.getCache().getType()));
      }

      String defaultComponent = null;
      var newCache = newIndicator.getCache();
      for(int i = 0; i < newCache.count(); i++)
      {
        if(!newIndicator.isComponentHidden(newCache.getLabel(i)))
        {
          defaultComponent = newCache.getLabel(i);
          break;
        }
      }
      if(defaultComponent == null)
      {
        return "Invalid indicator component";
      }
      return "" + MathUtil.roundToMultiple(newIndicator.getCache().getValue(defaultComponent, source)
          , Math.pow(10, -newIndicator.getCache().getType()));
    }

    String desiredComponent = null;
    if (hasComponent(field))
    {
      desiredComponent = componentName(field);
    }
    
    if (desiredComponent != null)
    {
      return "" + MathUtil.roundToMultiple(pi.getCache().getValue(desiredComponent, source)
          , Math.pow(10, -pi.getCache().getType()));
    }

    String defaultComponent = null;
    //Get the first valid default component
    var cache = pi.getCache();
    for(int i = 0; i < cache.count(); i++)
    {
      if(!pi.isComponentHidden(cache.getLabel(i)))
      {
        defaultComponent = cache.getLabel(i);
        break;
      }
    }

    if(defaultComponent == null)
    {
      return "Invalid indicator component";
    }

    return "" + MathUtil.roundToMultiple(cache.getValue(defaultComponent, source)
        , Math.pow(10, -cache.getType()));
  }


  /**
   * A request without "(" makes substring throw, which is reported and gives null.
   */
  private String extractKey(String rawRequest)
  {
    try
    {
      return rawRequest.substring(0, rawRequest.indexOf("("));
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, getClass());
      return null;
    }
  }


  private String stripComponent(String indicatorName)
  {
    if (hasComponent(indicatorName))
    {
      return indicatorName.substring(0, indicatorName.lastIndexOf("."));
    }

    return indicatorName;
  }


  private String componentName(String indicatorName)
  {
    return indicatorName.substring(indicatorName.lastIndexOf(".") + 1);
  }


  /**
   * A component is the suffix after the last ".", and it counts only when that dot comes after the
   * first ")", so dots inside the arguments are ignored. Example: "ABC(2.5).upper" has its last
   * dot at 8, after ")" at 7, which gives component "upper" and stripped name "ABC(2.5)".
   * "ABC(2.5)" has no component. Without ")", any dot after position 0 counts.
   */
  private boolean hasComponent(String indicatorName)
  {
    if (indicatorName.indexOf(")") > 0)
    {
      return (indicatorName.lastIndexOf(".") > indicatorName.indexOf(")"));
    }

    return (indicatorName.indexOf(".") > 0);
  }


  private ChartDescriptor newChart(ChartRequest request)
  {
    LookbackLimit period = ChartFactory.buildPeriod(request.getResolution(), request.getInterval());
    return new ChartDescriptor(request.getSymbol(), request.getResolution(), request.getInterval(), period);
  }


  private SpreadDescriptor newCustomChart(ChartRequest request)
  {
    LookbackLimit period = ChartFactory.buildPeriod(request.getResolution(), request.getInterval());
    return new SpreadDescriptor(request.getSymbol(), request.getResolution(), request.getInterval(), period);
  }


  /**
   * FormulaInstrument contracts get a spread chart, and every other symbol, including one with no
   * contract found, gets a plain chart.
   */
  private AbstractChart createChart(ChartRequest request)
  {
    Contract contract = ContractField.findContract(request.getSymbol());
    if (contract != null && contract instanceof FormulaInstrument)
    {
      SpreadDescriptor spread = newCustomChart(request);
      return ChartFactory.getInstance().createSpread(spread, new DataSource2(), ModeFlags.none(), new ChartSettings2());
    }
    else
    {
      ChartDescriptor chart = newChart(request);
      return ChartFactory.getInstance().createChart(chart, new DataSource2(), ModeFlags.none(), new ChartSettings2());
    }
  }


  /**
   * Builds a chart from the symbol and resolution parsed out of the raw request. Unlike
   * createChart, it returns null for a symbol with no contract and on any error.
   */
  private AbstractChart getChartForTopic(String rawRequest)
  {
    try
    {
      String symbol = this.topicMapper.extractSymbol(rawRequest);
      Contract contract = ContractField.findContract(symbol);
      Resolution2 resolution = this.topicMapper.parseResolution(rawRequest);
      String resName = resolution.getName();
      int interval = resolution.getCount();
      LookbackLimit period = ChartFactory.buildPeriod(resName, interval);
      //Create chartPoints points 
      if (contract instanceof FormulaInstrument)
      {
        SpreadDescriptor spread = new SpreadDescriptor(symbol, resName, interval, period);
        return ChartFactory.getInstance().createSpread(spread, new DataSource2(), ModeFlags.none(), new ChartSettings2());
      }
      else if (contract != null)
      {
        ChartDescriptor chart = new ChartDescriptor(symbol, resName, interval, period);
        return ChartFactory.getInstance().createChart(chart, new DataSource2(), ModeFlags.none(), new ChartSettings2());
      }
      else // invalid symbol
      {
        return null;
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "Get chart instance from topic string");
    }

    return null;
  }


  private boolean isValidField(String field)
  {
    if (!field.equals("hg")
        && !field.equals("lw")
        && !field.equals("op")
        && !field.equals("ls")
        && !field.equals("oi")
        && !field.equals("ps")
        && !field.equals("vl")
        && !field.equals("ts"))
    {
      return false;
    }

    return true;
  }


  /**
   * Mapping as coded: hg high, lw low, op first, ls last, oi volume, ps prevSettlement, vl
   * timestamp, and ts the formatted date and time of openInterest, with the day adjusted by
   * status. Any other code gives null.
   */
  private String formatField(PriceBar source, String suffix)
  {
    if (suffix.equals("hg"))
    {
      return "" + source.high;
    }
    else if (suffix.equals("lw"))
    {
      return "" + source.low;
    }
    else if (suffix.equals("op"))
    {
      return "" + source.first;
    }
    else if (suffix.equals("ls"))
    {
      return "" + source.last;
    }
    else if (suffix.equals("oi"))
    {
      return "" + source.volume;
    }
    else if (suffix.equals("ps"))
    {
      return "" + source.prevSettlement;
    }
    else if (suffix.equals("vl"))
    {
      return "" + source.timestamp;
    }
    else if (suffix.equals("ts"))
    {
      return formatDate(source.openInterest, source.status) + " " + formatTime(source.openInterest);
    }

    return null;
  }


  /**
   * Formats time as MM/dd/yyyy on the shared server calendar and hands the calendar back with
   * setServerCalendar. A positive correctDay replaces the day of month, and if the calendar day is
   * later than correctDay, the month advances first. Example: day 30 with correctDay 2 becomes day
   * 2 of the next month. A failure leaves the date unadjusted.
   */
  private String formatDate(long time, int correctDay)
  {
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(time);
    if (correctDay > 0)
    {
      try
      {
        int day = cal.getField(Calendar.DATE);
        if (day != correctDay)
        {
          if (day > correctDay)
          {
            cal.addToField(Calendar.MONTH, 1);
          }

          cal.setField(Calendar.DATE, correctDay);
        }
      }
      catch (Throwable t)
      {
      }
    }


    String date = "";
    int month = cal.getField(Calendar.MONTH) + 1;
    if (month < 10)
    {
      date += "0";
    }
    date += String.valueOf(month) + "/";
    int dayOfMonth = cal.getField(Calendar.DAY_OF_MONTH);
    if (dayOfMonth < 10)
    {
      date += "0";
    }
    date += String.valueOf(dayOfMonth) + "/";
    date += String.valueOf(cal.getField(Calendar.YEAR));
    CalendarClock.setServerCalendar(cal);
    return date;
  }


  /**
   * Produces 12-hour hh:mm:ss, then AM or PM and a trailing space, with hour 0 shown as 12.
   * Example: 13:05:09 gives "01:05:09 PM ".
   */
  private String formatTime(long time)
  {
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(time);
    String formattedTime = "";
    int hours = cal.getField(Calendar.HOUR);
    if (hours == 0)
    {
      hours = 12;
    }

    if (hours > 0 && hours < 10)
    {
      formattedTime += "0" + String.valueOf(hours) + ":";
    }
    else
    {
      formattedTime += String.valueOf(hours) + ":";
    }

    int minutes = cal.getField(Calendar.MINUTE);
    if (minutes < 10)
    {
      formattedTime += "0";
    }
    formattedTime += String.valueOf(minutes) + ":";
    int seconds = cal.getField(Calendar.SECOND);
    if (seconds < 10)
    {
      formattedTime += "0";
    }

    formattedTime += String.valueOf(seconds) + " ";
    if (cal.getField(Calendar.AM_PM) == 0)
    {
      formattedTime += "AM ";
    }
    else
    {
      formattedTime += "PM ";
    }
    CalendarClock.setServerCalendar(cal);
    return formattedTime;
  }

  //ValueListner implementation
  @Override
  public void onTopicsChanged(ObjectList m)
  {
    // Collects the raw request text of every request in the changed entry's queue.
    HashSet keys = new HashSet();
    for (int i = 0; i < m.size(); i++)
    {
      keys.add(((ChartRequest)m.get(i)).getRawRequest());
    }
    notifyListeners(keys);
  }


  /**
   * topic must be a chart name that already has an entry, and the listener is registered directly
   * on that chart.
   */
  public void addChartListener(DataSetListener source, String topic)
  {
    ((ChartEntry)chartsByTopic.get(topic)).getProvider().addModule(source);
  }


  @Override
  public void release()
  {
    // Each entry is disposed before the map is dropped, so each chart is marked done and each
    // queue disposed.
    for (ChartEntry entry : (Collection<ChartEntry>)chartsByTopic.values())
    {
      entry.dispose();
    }
    chartsByTopic = null;
    fieldNames = null;
    topics = null;
    listeners = null;
    timeComparator = null;
    topicMapper = null;
  }
}
