/*
 * Sends form-encoded POST requests for end-of-day, minute, tick and minute-range data to scripts
 * under baseUrl plus "historical/", and returns the non-empty response lines. Each query method
 * builds a parameter list that starts with the credentials and the symbol, and postRequest writes
 * it, logs the request and response, and counts requests. setBaseUrl must run before the first
 * query, since buildUrl reads baseUrl without a null check. An hourly RequestCounterReset,
 * attached on the first request, zeroes the per-hour count under counterLock.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class DdfHistoricalApi extends LifecycleObject {

  // AuthParams
  private String username = "sampleuser";
  private String password = "PASSWORD_PLACEHOLDER";

  // Base URL
  private String baseUrl;


  // Total request counter
  private int requestCount = 0;

  // Set once the hourly reset task has been attached
  private boolean hourlyResetScheduled = false;

  /**
   * Both writers, postRequest and RequestCounterReset, hold counterLock when changing it.
   */
  int                 hourlyRequestCount = 0;
  Object              counterLock        = new Object();
  /**
   * Created with the instance but attached to the timer group only by the first postRequest.
   */
  RequestCounterReset hourlyResetTask    = new RequestCounterReset(this);


  public void setUsername(String username)
  {
    this.username = username;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }


  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;

    if (this.baseUrl != null)
    {
      if (!this.baseUrl.startsWith("http://") && !this.baseUrl.startsWith("https://"))
        this.baseUrl = "http://" + this.baseUrl;

      if (!this.baseUrl.endsWith("/"))
        this.baseUrl += "/";
    }
  }

  /**
   * Synchronized, so one request per instance runs at a time and requestCount and
   * hourlyResetScheduled change only under this lock. Returns null when the response is a single
   * line starting with Error or when any step throws.
   */
  private synchronized Vector postRequest(String urlStr, Vector<RequestParam> parameters)
  {
    OutputStreamWriter wr = null;
    BufferedReader rd = null;
    try
    {
      StringBuilder postParams = StringBuilderPool.borrow();
      if (parameters != null)
      {
        for (int i = 0, n = parameters.size(); i < n; i++)
        {
          // Each parameter's string form is joined with &, with no separator after the last.
          postParams.append(parameters.get(i));
          if (i != n - 1)
            postParams.append("&");
        }
      }

      // Schedule the hourly counter reset on the first request
      if (!hourlyResetScheduled)
      {
        // Both the first delay and the repeat interval are 3600000 ms, one hour.
        TimerRegistry.getInstance().getGroup("CVS").attachRepeating(hourlyResetTask, 3600000, 3600000);
        hourlyResetScheduled = true;
      }

      URL url = new URL(urlStr);
      URLConnection connection = url.openConnection();
      // A body written to a URLConnection with output enabled goes out as a POST.
      connection.setDoOutput(true);

      wr = new OutputStreamWriter(connection.getOutputStream());
      wr.write(postParams.toString());

      wr.flush();

      // Write request to log
      requestCount++;
      // requestCount is already guarded by the method lock; the hourly count also needs
      // counterLock because the reset task changes it.
      synchronized (counterLock)
      {
        hourlyRequestCount++;
        IsrcLogger.log("Request(totalNo=" + requestCount + "; thisHourNo=" + hourlyRequestCount + "):" + urlStr);
      }

      // Get the response
      Vector buf = new Vector();
      rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      IsrcLogger.log("Response:");
      // Blank lines are dropped, so a response of only blank lines returns an empty Vector rather
      // than null.
      while ((line = rd.readLine()) != null)
        if (line != null && !line.equals(""))
        {
          buf.add(line);
          IsrcLogger.log(line);
        }

      wr.close();
      rd.close();

      IsrcLogger.log("-------------------------------------------");

      // Error response
      if (buf != null && buf.size() == 1 && ((String)buf.get(0)).startsWith("Error"))
        return null;

      StringBuilderPool.recycle(postParams);
      return buf;
    }
    catch (Exception e)
    {
      ErrorReporter.report(e, getClass(), "Exception in: DDFHistoricalDataAPI -> getResponse");
      return null;
    }
    finally
    {
      // Also runs after the explicit closes; any failure while closing is ignored.
      closeQuietly(wr);
      closeQuietly(rd);
    }
  }

  private static void closeQuietly(Closeable c)
  {
    if (c == null)
      return;
    try
    {
      c.close();
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * A null, empty or literal "null" start becomes the fixed default start; end is sent only when
   * non-empty, and volume is always requested as contract.
   */
  public Vector getEodData(String symbol, String startDate, String endDate, EodPeriod eodPeriod)
  {
    IsrcLogger.log("Request EOD Data: symbol:" + symbol + " start:" + startDate + " end:" + endDate + " data_type:" + eodPeriod);

    Vector<RequestParam> params = new Vector<RequestParam>();

    params.add(new RequestParam("username", username));
    params.add(new RequestParam("password", password));
    params.add(new RequestParam("symbol", symbol));
    if (startDate == null || startDate.equals("") || startDate.equals("null"))
      params.add(new RequestParam("start", "19000101"));
    else
      params.add(new RequestParam("start", startDate));
    if (endDate != null && !endDate.equals(""))
      params.add(new RequestParam("end", endDate));

    params.add(new RequestParam("data", eodPeriod.toString()));
    params.add(new RequestParam("volume", "contract"));

    return postRequest(buildUrl("queryeod.ashx"), params);
  }

  /**
   * Same start and end handling with a twelve-digit default start; interval is sent only when
   * positive.
   */
  public Vector getMinuteData(String symbol, String startDate, String endDate, int intervalseconds)
  {
    IsrcLogger.log("Request Minute Data: symbol:" + symbol + " start:" + startDate + " end:" + endDate + " step:" + intervalseconds);

    Vector params = new Vector();

    params.add(new RequestParam("username", username));
    params.add(new RequestParam("password", password));
    params.add(new RequestParam("symbol", symbol));
    if (startDate == null || startDate.equals("") || startDate.equals("null"))
      params.add(new RequestParam("start", "200001011630"));
    else
      params.add(new RequestParam("start", startDate));
    if (endDate != null && !endDate.equals(""))
      params.add(new RequestParam("end", endDate));

    if (intervalseconds > 0)
      params.add(new RequestParam("interval", "" + intervalseconds));

    return postRequest(buildUrl("queryminutes.ashx"), params);
  }

  /**
   * Time and sales asks for descending order, chart ticks for ascending; here only a null or empty
   * start takes the default, not the literal "null".
   */
  public Vector getTickData(String symbol, String startDate, String endDate, boolean timeAndSales)
  {
    if (timeAndSales)
      IsrcLogger.log("Request Tick Data for T&S: symbol:" + symbol + " start:" + startDate + " end:" + endDate);
    else
      IsrcLogger.log("Request Tick Data: symbol:" + symbol + " start:" + startDate + " end:" + endDate);

    Vector params = new Vector();

    params.add(new RequestParam("username", username));
    params.add(new RequestParam("password", password));
    params.add(new RequestParam("symbol", symbol));
    if (startDate == null || startDate.equals(""))
      params.add(new RequestParam("start", "20000101"));
    else
      params.add(new RequestParam("start", startDate));
    if (endDate != null && !endDate.equals(""))
      params.add(new RequestParam("end", endDate));

    if (timeAndSales)
      params.add(new RequestParam("order", "desc"));
    else
      params.add(new RequestParam("order", "asc"));

    return postRequest(buildUrl("queryticks.ashx"), params);
  }

  /**
   * The symbol goes out under the key symbols; DdfDataProvider reads the third column of the first
   * line as the range end.
   */
  public Vector getMinuteDateRange(String symbol)
  {
    IsrcLogger.log("Request Range For Minute Data: symbol:" + symbol);

    Vector params = new Vector();

    params.add(new RequestParam("username", username));
    params.add(new RequestParam("password", password));
    params.add(new RequestParam("symbols", symbol));

    return postRequest(buildUrl("queryminutedaterange.ashx"), params);
  }


  /**
   * Guards the trailing-slash append in buildUrl.
   */
  private Object urlLock = new Object();

  private String buildUrl(String script)
  {
    synchronized (urlLock)
    {
      if (!baseUrl.endsWith("/"))
        baseUrl += "/";
    }
    return baseUrl + "historical/" + script;
  }

  /**
   * @see CVS.LifecycleObject#release()
   */
  @Override
  public void release()
  {
    // Both lock fields end up null, and synchronizing on null throws NullPointerException, so
    // neither postRequest's counter update nor buildUrl may run on a released instance.
    if (isReleased2())
      return;

    if (hourlyResetTask != null)
      hourlyResetTask.cancel();

    this.counterLock = null;
    this.urlLock = null;
  }

}
