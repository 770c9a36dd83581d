/*
 * Downloads stock prices from a public finance web service through one shared off-screen browser
 * and returns them as comma-separated text lines, the first of which is a header. getInstance
 * builds the single instance on the browser runner thread through YahooLoader, and the constructor
 * fetches a crumb token that later request URLs carry. fetchChart asks for twenty years of daily
 * candles and, when only one candle comes back, falls back to fetchQuote for the latest quote.
 * Both fetch methods load a URL, poll the browser until loading ends or the timeout passes, strip
 * markup from the page and parse the remaining text as JSON. They are synchronized, so requests on
 * the shared browser run one at a time.
 */
package CVS.yahoo;

import CVS.util.CalendarClock;
import CVS.util.StringBuilderPool;
import CVS.collections.ObjectList;
import CVS.A.stock.RequestTimeout;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.JXBrowserImpl;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.net.HttpHeader;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class YahooDownloader {

    /**
     * Volatile so that the double-checked test in getInstance cannot see a reference to a
     * downloader whose fields another thread has not finished writing.
     */
    private static volatile YahooDownloader instance 	= null;		// singleton

    /**
     * Token appended to each request URL; it stays null or empty until a fully loaded crumb page
     * has been read, and refreshCrumb loads it again only in that case.
     */
    private String crumb;

    /**
     * One browser serves every request and each load replaces the main frame's page, so a read
     * must follow its own load with no other request in between; the synchronized fetch methods
     * keep that order.
     */
    private Browser  browser;

    /**
     * Counts successful chart downloads per ticker symbol; fetchQuote does not add to it.
     */
    private RequestTally	tallies;

    // singleton
    public static YahooDownloader getInstance() {

        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops a thread that waited on it from building another downloader.
        if (instance == null) {
            synchronized(YahooDownloader.class) {
                if (instance == null) {
                    // Creating the loader starts construction on the browser runner thread, or at
                    // once if already on it, and awaitDownloader blocks until that ends. If
                    // construction threw, null comes back, instance stays null and the next call
                    // tries again.
                    YahooLoader loader = new YahooLoader();
                    instance = loader.awaitDownloader();
                    // Drops the loader's reference to the downloader once the field here holds it.
                    loader.reset();
                }
            }
        }
        return instance;
    }


    YahooDownloader() {
        // The browser renders off screen, with no window.
        browser			= ((IBrowserImpl)new JXBrowserImpl(false, RenderingMode.OFF_SCREEN)).getInternalBrowser();
        tallies 		= new RequestTally();
        // The crumb is fetched once here with the long timeout; the fetch methods call
        // refreshCrumb again, which returns at once while a crumb is held.
        refreshCrumb(RequestTimeout.LONG_REQUEST);
    }

    private void refreshCrumb(RequestTimeout timeout) {

        String result = "";

        try {

            if (crumb != null && !crumb.isEmpty()) {
                return;
            }

            // Create extra HTTP header
            HttpHeader plainTextHeader = HttpHeader.of("Content-Type","text/html; charset=UTF-8");
            // The crumb request carries an extra Content-Type header for HTML in UTF-8.
            LoadUrlParams crumbParams = LoadUrlParams.newBuilder("https://query2.finance.yahoo.com/v1/test/getcrumb").addExtraHeader(plainTextHeader).build();

            browser.navigation().loadUrl(crumbParams);
            // wait for the load of the html data to complete
            long startTime = System.currentTimeMillis();
            long stopTime  = startTime + timeout.getTimeoutMillis();

            // Polls every 10 ms until loading ends or the deadline passes, and an interrupt ends
            // the wait early. A page still loading at the deadline is not kept as the crumb.
            while (browser.navigation().isLoading() && System.currentTimeMillis() < stopTime) {
                try {
                    Thread.sleep(10);
                } catch (Throwable e)	{
                    break;
                }
            }

            String html = browser.mainFrame().get().html();
            // Removes every tag so only the page text is left; for example "<pre>abc</pre>"
            // becomes "abc".
            html = html.replaceAll("<[^>]*>", "");

            // The text of a fully loaded page becomes the crumb. An empty result makes the next
            // call load the page again.
            if (!browser.navigation().isLoading()) {
                crumb = html;
            }

        }  catch (Throwable e)	{
            CVS.util.ErrorReporter.report(e, this.getClass(), "YAH - reloading the crumb for the json data / different crumb");
        }

        return;
    }


    // note: synchronized as single instance
    public synchronized ObjectList fetchQuote(String tickerSymbol, RequestTimeout timeout) {

        // Capacity two because the list ends up either empty or holding a header and one data
        // line; it stays empty on a null symbol, a timeout, an empty result array or any failure
        // the catch reports.
        ObjectList result = new ObjectList(2);

        if (tickerSymbol != null) {
            try {
                refreshCrumb(timeout);

                String downloadUrl = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&crumb=" + crumb +
                        "&symbols=" + tickerSymbol;

                browser.navigation().loadUrl(downloadUrl);
                // wait for the load of the html data to complete
                long startTime = System.currentTimeMillis();
                long stopTime  = startTime + timeout.getTimeoutMillis();

                while (browser.navigation().isLoading() && System.currentTimeMillis() < stopTime) {
                    try {
                        Thread.sleep(10);
                    } catch (Throwable e)	{
                        break;
                    }
                }

                // A page still loading at the deadline is not parsed, so a timeout yields an empty
                // list.
                if (!browser.navigation().isLoading()) {
                    String html = browser.mainFrame().get().html();
                    html = html.replaceAll("<[^>]*>", "");

                    JsonReader reader = Json.createReader(new StringReader(html));
                    JsonObject object1 = reader.readObject();
                    // A missing "quoteResponse" or "result" key gives null here, and the next call
                    // on it throws; the catch reports it and the list stays empty.
                    JsonObject object2 = object1.getJsonObject("quoteResponse");
                    JsonArray jsonArray = object2.getJsonArray("result");

                    if (jsonArray.size() > 0) {
                        // Only the first entry of the result array is used, matching the single
                        // symbol requested.
                        JsonObject aboutCompany = jsonArray.getJsonObject(0);

                        // Each field is an object whose "raw" member holds the number, and that
                        // number's text is what goes into the data line.
                        JsonNumber dateValue = aboutCompany.getJsonObject("regularMarketTime").getJsonNumber("raw");

                        JsonNumber openValue = aboutCompany.getJsonObject("regularMarketOpen").getJsonNumber("raw");
                        JsonNumber closeValue = aboutCompany.getJsonObject("regularMarketPrice").getJsonNumber("raw");
                        JsonNumber highValue = aboutCompany.getJsonObject("regularMarketDayHigh").getJsonNumber("raw");
                        JsonNumber lowValue = aboutCompany.getJsonObject("regularMarketDayLow").getJsonNumber("raw");
                        JsonNumber volumeValue = aboutCompany.getJsonObject("regularMarketVolume").getJsonNumber("raw");
                        JsonNumber changeValue = aboutCompany.getJsonObject("regularMarketChange").getJsonNumber("raw");
                        JsonNumber changePercentValue = aboutCompany.getJsonObject("regularMarketChangePercent").getJsonNumber("raw");

                        String line1 = "Date,Open,Close,High,Low,Volume,NetChange,NetChangePercent";
                        result.add(line1);

                        // Values follow the header's column order, with no date formatting, so the
                        // date column holds the raw time value as sent.
                        String line2 = "" + dateValue + "," + openValue + "," + closeValue + "," + highValue + "," + lowValue +
                                "," + volumeValue + "," + changeValue + "," + changePercentValue;
                        result.add(line2);

                        long startTimeClearTime = System.currentTimeMillis();
                        // The HTTP cache is cleared after each quote that yields a data line;
                        // clearing that takes over one second is logged with the symbol.
                        browser.engine().httpCache().clear();
                        long stopTimeClearTime = System.currentTimeMillis();

                        if (stopTimeClearTime - startTimeClearTime > 1000L) {
                            CVS.util.DebugLogger.archiveLog("YAH - time needed to clear the browser cache:" + (stopTimeClearTime - startTimeClearTime) + "ms for:" + tickerSymbol);
                        }
                    }
                }
            }  catch (Throwable e)	{
                CVS.util.ErrorReporter.report(e, this.getClass(), "YAH - determine the quote info for: " + tickerSymbol);
            }

        }

        return result;
    }


    // note: synchronized as single instance
    public synchronized ObjectList fetchChart(String tickerSymbol, RequestTimeout timeout) {

        ObjectList result = new ObjectList();

        if (tickerSymbol != null) {
            try {
                CVS.util.DebugLogger.archiveLog("YAH - JSON retrieval started for: " + tickerSymbol);
                CalendarClock timeClock = CVS.util.CalendarClock.getServerCalendar();

                long todayInMilli = timeClock.getTimeInMillis();

                // The clock is moved back twenty years; its time before the shift is the period
                // end and after it the period start.
                timeClock.addToField(GregorianCalendar.YEAR, -20);
                long twentyOfMilli = timeClock.getTimeInMillis();
                // Stores the shifted clock through setServerCalendar.
                CVS.util.CalendarClock.setServerCalendar(timeClock);

                refreshCrumb(timeout);

                String downloadUrl = buildDownloadURL(tickerSymbol, twentyOfMilli, todayInMilli, crumb);

                browser.navigation().loadUrl(downloadUrl);
                // wait for the load of the html data to complete
                long startTime = System.currentTimeMillis();
                long stopTime  = startTime + timeout.getTimeoutMillis();

                while (browser.navigation().isLoading() && System.currentTimeMillis() < stopTime) {
                    try {
                        Thread.sleep(10);
                    } catch (Throwable e)	{
                        break;
                    }
                }

                // The page is read here even if loading has not ended; text that is not a JSON
                // object makes readObject throw, and since the header is added only after parsing,
                // the list stays empty.
                String html = browser.mainFrame().get().html();
                html = html.replaceAll("<[^>]*>", "");

                JsonReader reader = Json.createReader(new StringReader(html));
                JsonObject object = reader.readObject();
                JsonObject object1 = object.getJsonObject("chart");
                JsonArray jsonArray = object1.getJsonArray("result");
                // Only the first chart result is used, and only its first quote block below.
                JsonObject aboutCompany = jsonArray.getJsonObject(0);
                JsonArray jsonArrayTime = aboutCompany.getJsonArray("timestamp");

                JsonObject object2 = aboutCompany.getJsonObject("indicators");
                JsonArray jsonSubArray = object2.getJsonArray("quote");
                JsonObject aboutCompany2 = jsonSubArray.getJsonObject(0);
                JsonArray jsonOpen = aboutCompany2.getJsonArray("open");
                JsonArray jsonClose = aboutCompany2.getJsonArray("close");
                JsonArray jsonHigh = aboutCompany2.getJsonArray("high");
                JsonArray jsonLow = aboutCompany2.getJsonArray("low");
                JsonArray jsonVolume = aboutCompany2.getJsonArray("volume");

                String line1 = "Date,Open,Close,High,Low,Volume";
                result.add(line1);

                // Each price array is read at the same index as the timestamp; a shorter array
                // throws, the catch reports it, and the lines added so far are kept.
                for (int i=0; i<jsonArrayTime.size(); i++) {
                    String candleTime = "" + jsonArrayTime.get(i);
                    // A JSON null price prints as the text "null" in the line.
                    String candleOpen = "" + jsonOpen.get(i);
                    String candleClose = "" + jsonClose.get(i);
                    String candleHigh = "" + jsonHigh.get(i);
                    String candleLow = "" + jsonLow.get(i);
                    String candleVolume = "" + jsonVolume.get(i);

                    // Timestamps are seconds, so they are multiplied by 1000 for Date; for example
                    // 1,700,000,000 becomes 1,700,000,000,000 ms, then formatted as year-month-day
                    // in the default time zone.
                    long seconds = Long.parseLong(candleTime);
                    java.util.Date d = new java.util.Date(seconds * 1000);

                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    String candleDate = f.format(d);

                    String line2 = candleDate + "," + candleOpen + "," + candleClose + "," + candleHigh + "," + candleLow + "," + candleVolume;

                    result.add(line2);
                }

                CVS.util.DebugLogger.archiveLog("YAH - Chart download succeeded for: " + tickerSymbol);

                // Reached only when every candle line has been built without an exception.
                tallies.tally(tickerSymbol);
            }  catch (Throwable e)	{
                CVS.util.ErrorReporter.report(e, this.getClass(), "YAH - download Chart");
            }

        }

        // fall back to the current quote when the chart holds only a single row
        if (result.size() == 2) {
            // A header plus one candle gives size two; the call into fetchQuote reuses the lock
            // this thread already holds.
            result = fetchQuote(tickerSymbol, timeout);
        }

        return result;
    }


    /**
     * Builds the chart URL for daily candles between two times given in milliseconds, with the
     * crumb as the last parameter.
     */
    private String buildDownloadURL(String tickerSymbol, long minDate, long maxDate, String yahooCrumb) {
        StringBuilder buffer = StringBuilderPool.borrow();

        try {
            buffer.append("https://query1.finance.yahoo.com/v8/finance/chart/");
            buffer.append(tickerSymbol);
            buffer.append("?period1=");
            // The service takes seconds, so milliseconds are divided by 1000; for example
            // 1,700,000,000,000 becomes 1,700,000,000.
            buffer.append(minDate / 1000L);
            buffer.append("&period2=");
            buffer.append(maxDate / 1000L);
            buffer.append("&interval=1d&events=history&crumb=");
            buffer.append(yahooCrumb);
        }  catch (Throwable e)	{
            CVS.util.ErrorReporter.report(e, this.getClass(), "YAH - build the download URL");
        }

        String result = buffer.toString();
        // The string is taken before the buffer goes back to the pool, since the pool may hand it
        // to another caller.
        StringBuilderPool.recycle(buffer);

        return result;
    }
}
