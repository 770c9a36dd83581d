/*
 * Builds the stock list from the exchange screener JSON service by downloading the NASDAQ, NYSE
 * and AMEX tables in turn and merging them into one batch. Each table is fetched through the
 * inherited openConnection, its data.rows array is read, and each row becomes a record with id,
 * name, exchange and sector. The list is cached in the settings-folder XML file named by
 * getCacheFileName.
 */
package CVS.A.stock;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.net.HttpURLConnection;

class NasdaqStockSource extends StockListSource {

    @Override
    protected SymbolBatch downloadStocks() {
        SymbolBatch stocks = new SymbolBatch();
        SymbolBatch temp;
        temp = fetchExchange("NASDAQ");
        // An exchange that failed or returned no rows is skipped, so the result holds the
        // exchanges that succeeded and is empty only if all three gave nothing.
        if (temp.size() > 0) stocks.merge(temp);
        temp = fetchExchange("NYSE");
        if (temp.size() > 0) stocks.merge(temp);
        temp = fetchExchange("AMEX");
        if (temp.size() > 0) stocks.merge(temp);
        return stocks;
    }

    private SymbolBatch fetchExchange(String exchange) {
        SymbolBatch stocks = new SymbolBatch();

        try {
            JsonArray jsonRows = parseRows(openConnection(exchange));
            if (jsonRows == null) return stocks;

            for (int i = 0; i < jsonRows.size(); i++) {
                JsonObject jsonRow = jsonRows.getJsonObject(i);
                stocks.add(parseStock(exchange, jsonRow));
            }

        } catch (Throwable e) {
            // Any failure, including a row missing a field, is reported, and the rows added before
            // it are kept.
            ErrorReporter.report(e, StockInfoManager.class);
        }
        // Stamped with the download time even after a failure; refresh still discards a batch with
        // no rows.
        stocks.setTimestamp(System.currentTimeMillis());
        return stocks;
    }

    private JsonArray parseRows(HttpURLConnection connection) {
        if (connection == null) return null;
        try {
            JsonReader reader = Json.createReader(connection.getInputStream());
            // Expects a top-level object whose data member holds a rows array; a missing data
            // member throws, is reported and gives null.
            JsonObject data = reader.readObject().getJsonObject("data");
            reader.close();
            JsonArray array = data.getJsonArray("rows");
            return array;
        } catch (Throwable e) {
            ErrorReporter.report(e, StockInfoManager.class);
        }finally {
            // The connection is closed whether parsing succeeded or not.
            connection.disconnect();
        }
        return null;
    }

    private SymbolRecord parseStock(String exchange, JsonObject rowData) {
        SymbolRecord symbolRecord = new SymbolRecord();
        String symbol = rowData.getString("symbol");
        String name = rowData.getString("name");
        symbolRecord.setField(SymbolField.ID, symbol);
        symbolRecord.setField(SymbolField.NAME, name);
        symbolRecord.setField(SymbolField.EXCHANGE, exchange);
        // getString throws if sector is absent or not a string, which ends parsing for the rest of
        // that exchange in fetchExchange.
        symbolRecord.setField(SymbolField.SECTOR, rowData.getString("sector"));
        return symbolRecord;
    }

    @Override
    protected String getUrl(String exchange) {
        String link = null;
        try {
            // Any exception while building the address is reported and null is returned, which
            // then makes openConnection fail.
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("https://api.nasdaq.com/api/screener/stocks?tableonly=true&exchange=");
            sb.append(exchange).append("&download=true");

            link = sb.toString();
            StringBuilderPool.recycle(sb);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Get Stock infos URL");
        }
        return link;
    }

    @Override
    protected String getCacheFileName() {
        return CVSApplication.getSettingsFolder()+"yahoo_stock_symbols.xml";
    }

    @Override
    protected void onFetchChecked() {
        // Called by refresh when a download brings no rows: restamping the current list with the
        // present time pushes nextUpdateDelay three days out instead of retrying at once, and
        // refresh then saves this timestamp.
        stocks.setTimestamp(System.currentTimeMillis());
    }

}
