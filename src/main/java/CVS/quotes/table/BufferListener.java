/*
 * Callback contract a quote buffer uses to hand over buffered quotes and signal completion.
 */
package CVS.quotes.table;

import CVS.appearance.rows.LogBuffer;

public interface BufferListener {
    void onQuotesBuffered(LogBuffer quotes);

    void onFlushed();
}
