/*
 * Base for a downloadable stock list that is cached as XML and refreshed on a schedule.
 * Construction loads the cached file through fetchStocks and downloads a fresh list only when the
 * cache has no rows or no timestamp, then sorts the list by id for the binary search in
 * StockInfoManager. refresh replaces the list only with a non-empty, newer download, and
 * nextUpdateDelay together with markFetched tells StockUpdater how long to wait. Subclasses supply
 * the cache file name, the URL, the download and the hook for a download that brings no rows.
 */
package CVS.A.stock;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

abstract class StockListSource extends LifecycleObject {

    /**
     * The current list, sorted by id. refresh replaces it as a whole rather than editing it, and
     * release sets it to null.
     */
    protected SymbolBatch stocks;

    /**
     * Set by markFetched after each updater pass; it stays zero until then, which nextUpdateDelay
     * treats as never fetched.
     */
    private long lastFetched;

    protected StockListSource() {
        super();
        // Runs from the base constructor, so the subclass's overrides run before the subclass's
        // own field initializers.
        load();
    }

    private void load() {
        try {
            stocks = fetchStocks();
            // no usable cached list: download a fresh one
            if (stocks.getTimestamp() == 0 || stocks.size() == 0) {
                stocks = downloadStocks();
                // Only a non-empty download is written, so a download that brings nothing never
                // overwrites the cache file.
                if (stocks.size() > 0) saveStocks(stocks);
            }
            // Sorting is needed for the prefix binary search in StockInfoManager.searchStocksIn.
            stocks.sortById();
        } catch (Exception e) {
            // A failure is reported and leaves stocks as last assigned, which may be null.
            ErrorReporter.report(e, getClass());
        }
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
        stocks = null;
    }

    public SymbolBatch getStocks() {
        return stocks;
    }

    public void refresh() {
        SymbolBatch oldStocks = stocks;
        SymbolBatch newStocks = downloadStocks();
        if (newStocks != null && newStocks.size() > 0) {
            // A download is adopted only if it is strictly newer than the current list; an equal
            // timestamp keeps the old list.
            if (oldStocks == null || newStocks.getTimestamp() > oldStocks.getTimestamp()) {
                newStocks.sortById();
                saveStocks(newStocks);
                stocks = newStocks;
            }
        } else {
            // Empty or null download: the subclass hook runs first, so any timestamp it sets is
            // included when the old list is saved again.
            onFetchChecked();
            saveStocks(oldStocks);
        }
    }

    /**
     * Returns -1 when empty and never fetched, and one hour when empty after a fetch. Otherwise it
     * returns the time left until the list timestamp plus three days (3 × 86,400,000 = 259,200,000
     * ms), counting from the last fetch instead when that fetch came after this point.
     */
    public long nextUpdateDelay() {
        if (isEmpty()) {
            if (lastFetched <= 0) return -1L;
            // one hour
            return 3600000L;
        }
        // three days
        long nextFetch = stocks.getTimestamp() + 259200000L;
        if (nextFetch <= lastFetched) nextFetch = lastFetched + 259200000L;
        return nextFetch - System.currentTimeMillis();
    }

    public void markFetched() {
        lastFetched = System.currentTimeMillis();
    }

    private boolean isEmpty() {
        return (stocks == null || stocks.size() == 0);
    }

    /**
     * An absent cache file yields an empty batch with timestamp 0, which makes load download; a
     * missing or non-numeric time attribute throws to load's handler.
     */
    protected SymbolBatch fetchStocks() {
        SymbolBatch stocks = new SymbolBatch();
        XmlNode symbolsNode = new XmlFile(getCacheFileName()).load();
        if (symbolsNode == null) return stocks;
        stocks.setTimestamp(Long.parseLong(symbolsNode.getAttribute("time")));
        for (XmlNode stockNode : (Vector<XmlNode>) symbolsNode.getChildren()) {
            SymbolRecord symbolRecord = new SymbolRecord();
            symbolRecord.setField(SymbolField.ID, stockNode.getAttribute("id"));
            symbolRecord.setField(SymbolField.NAME, stockNode.getAttribute("name"));
            symbolRecord.setField(SymbolField.SECTOR, stockNode.getAttribute("sector"));
            symbolRecord.setField(SymbolField.EXCHANGE, stockNode.getAttribute("exchange"));
            stocks.add(symbolRecord);
        }
        return stocks;
    }

    /**
     * Writes one stock element per record, with its four fields, under a stock_symbols root that
     * carries the list time; errors are reported, not thrown.
     */
    protected void saveStocks(SymbolBatch stocks) {
        try {
            XmlNode symbolsNode = new XmlNode("stock_symbols");
            symbolsNode.setAttribute("time", String.valueOf(stocks.getTimestamp()));
            for (int i = 0; i < stocks.size(); i++) {
                SymbolRecord symbolRecord = stocks.get(i);
                XmlNode stockNode = new XmlNode("stock");
                stockNode.setAttribute("id", symbolRecord.getField(SymbolField.ID));
                stockNode.setAttribute("name", symbolRecord.getField(SymbolField.NAME));
                stockNode.setAttribute("sector",symbolRecord.getField(SymbolField.SECTOR));
                stockNode.setAttribute("exchange", symbolRecord.getField(SymbolField.EXCHANGE));
                symbolsNode.addChild(stockNode);
            }
            new XmlFile(getCacheFileName()).saveWithRetry(symbolsNode, true);
        } catch (Exception e) {
            ErrorReporter.report(e, StockInfoManager.class);
        }
    }

    protected HttpURLConnection openConnection(String param) {
        try {
            // getUrl may return null, which makes the URI constructor throw; the error is reported
            // and null is returned.
            URL url = new URI(getUrl(param)).toURL();
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Only the read timeout is set here, at LONG_REQUEST's 5000 ms; no connect timeout is
            // set.
            connection.setReadTimeout((int)RequestTimeout.LONG_REQUEST.getTimeoutMillis());
            connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            connection.addRequestProperty("User-Agent", "Mozilla");
            connection.addRequestProperty("Referer", "google.com");
            // getResponseCode sends the request; a single 301 is followed by opening the Location
            // URL with the first response's cookies and the same three headers.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String originalUrl = connection.getHeaderField("Location");
                url = new URI(originalUrl).toURL();
                String cookies = connection.getHeaderField("Set-Cookie");
                connection.disconnect();
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestProperty("Cookie", cookies);
                connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                connection.addRequestProperty("User-Agent", "Mozilla");
                connection.addRequestProperty("Referer", "google.com");
            }
            return connection;
        } catch (Exception e) {
            ErrorReporter.report(e, StockInfoManager.class);
        }
        return null;
    }

    protected abstract String getCacheFileName();

    protected abstract String getUrl(String param);

    protected abstract SymbolBatch downloadStocks();

    protected abstract void onFetchChecked();

}
