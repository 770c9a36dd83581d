/*
 * Replays a deque of XML result entries into the test panel at a paced rate. For each entry it
 * waits, feeds the last price and timestamps into the panel's quote record, and appends a table
 * row. It runs on the calling thread and blocks for the whole replay.
 */
package CVS.quotes;

import CVS.collections.LinkedDeque;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.contract.PriceCodec;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Objects;

public class ResultLoader {
    private LinkedDeque results;
    final CommodityUpdateTestPanel owner;

    public ResultLoader(CommodityUpdateTestPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void setResults(LinkedDeque results) {
        this.results = results;
    }

    private void addRow(String lastValue, String timeStamp) {
        Object[] rowValues = new Object[owner.updateTable.getColumnCount()];
        rowValues[0] = lastValue;
        rowValues[5] = timeStamp;
        ((BaseTableModel) owner.updateTable.getModel()).addRow(rowValues);
    }

    public void processResults() {
        // A null or empty deque, including one that was never set, makes this a no-op.
        if (results != null && results.size() != 0) {
            Iterator it = results.iterator();
            while (it.hasNext()) {
                try {
                    // Waits before each entry, including the first. An interrupt restores the flag
                    // and stops the replay. Any other failure, such as a negative delay, is
                    // ignored and the entry still runs.
                    Thread.sleep(CommodityUpdateTestPanel.counter);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception ignored) {

                }
                XmlNode entry = (XmlNode) it.next();
                String timeStamp = entry.getAttribute(CommodityUpdateTestPanel.timestampField);
                String lastValue = entry.getAttribute(CommodityUpdateTestPanel.valueKey);

                double rawLs = PriceCodec.parsePrice(lastValue);
                // A timestamp that is not a number throws here and ends the whole replay; rows
                // already added are kept.
                long ts = Long.parseLong(timeStamp);
                long gmtMillis = ServerTime.getInstance().toGmtMillis(ts);
                owner.quoteRecord.addNumeric("ls", rawLs);
                owner.quoteRecord.addTimestamp("lsts", gmtMillis);
                owner.quoteRecord.addTimestamp("ts", gmtMillis);
                owner.quoteRecord.flush();

                addRow(lastValue, timeStamp);
                owner.addTableRow();

            }
        }
    }
}
