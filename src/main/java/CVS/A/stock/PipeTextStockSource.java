/*
 * Base for stock sources that download a pipe-delimited text file. The first line names the
 * columns, the last line carries the file's creation time, and each line between them is turned
 * into a record by the subclass's parseRow. The header builds a column-name-to-index map that
 * parseRow reads through getField. A download whose time is not newer than the current list yields
 * null, which refresh treats like an empty download.
 */
package CVS.A.stock;

import CVS.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class PipeTextStockSource extends StockListSource {

    /**
     * Parses the timestamp text taken from the last line; the pattern itself contains a colon,
     * which is why parseTimestamp cuts from the first colon in the line.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHH:mm");

    @Override
    protected SymbolBatch downloadStocks() {
        SymbolBatch batch = new SymbolBatch();
        // Null parameter: these sources build their URL without an exchange name.
        HttpURLConnection connection = openConnection(null);
        if (connection == null) {
            return batch;
        }
        BufferedReader reader = null;
        try {
            // A response other than 200 gives an empty batch without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return batch;
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            HashMap fieldIndex = new HashMap(1);
            List rows = reader.lines().collect(java.util.stream.Collectors.toList());
            reader.close();
            // An empty response makes rows.get(-1) throw, which is reported and gives the empty
            // batch. A timestamp parse failure gives -1, which no stored time can fall below, so
            // that download is dropped as not newer.
            if (getStocks().getTimestamp() >= parseTimestamp((String) rows.get(rows.size() - 1))) {
                return null;
            }
            for (int r = 0; r < rows.size(); r++) {
                String row = (String) rows.get(r);
                String[] commas = row.split("\\|");
                if (r == 0) {
                    for (int i = 0; i < commas.length; i++) {
                        String key = commas[i];
                        fieldIndex.put(key, (Integer) i);
                    }
                } else if (r == rows.size() - 1) {
                    batch.setTimestamp(parseTimestamp(row));
                } else {
                    // Rows the subclass rejects by returning null are skipped.
                    SymbolRecord symbolRecord = parseRow(commas, fieldIndex);
                    if (symbolRecord != null) batch.add(symbolRecord);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
            connection.disconnect();
        }
        return batch;
    }

    /**
     * Returns null for null arguments or an index outside the row, such as column 5 asked of a row
     * with 3 cells.
     */
    protected String getField(String[] commas, Map fieldIndex, String field) {
        if (commas == null || fieldIndex == null || field == null) {
            return null;
        }
        int index = (Integer) fieldIndex.get(field);
        if (index < 0 || index >= commas.length) {
            return null;
        }
        return commas[index];
    }
    /**
     * Replaces each '$' with '^' and each '.' with '/', so XY$A becomes XY^A and XY.B becomes
     * XY/B.
     */
    protected String sanitizeSymbol(String symbol) {
        if (symbol == null) return null;
        String output = symbol;
        if (output.indexOf('$') != -1) {
            output = output.replace('$', '^');
        }
        if (output.indexOf('.') != -1) {
            output = output.replace('.', '/');
        }
        return output;
    }

    private long parseTimestamp(String timeRow) {
        if (timeRow == null) return -1;
        long timestamp = -1;
        try {
            // Takes the text between the first ':' and the first '|' and trims it; a line lacking
            // either character throws, is reported and gives -1.
            String str = timeRow.substring(timeRow.indexOf(':')+1, timeRow.indexOf('|')).trim();
            timestamp = dateFormat.parse(str).getTime();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ATextStocksInfoManager - Parse list update TS");
        }
        return timestamp;
    }

    protected abstract SymbolRecord parseRow(String[] commas, Map fieldIndex);

    @Override
    protected void onFetchChecked() {}

}
