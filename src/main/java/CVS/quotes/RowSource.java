/*
 * Fixed cursor over the given rows with a count, a size and a timestamp. The panel is only
 * null-checked.
 */
package CVS.quotes;

import CVS.orderentry.ContractCursor;

import java.util.Iterator;
import java.util.Objects;

class RowSource implements ContractCursor {
    private Iterator rows;
    private int index;
    private int size;
    private long timestamp;

    public RowSource(UpdatesSimulatorPanel panel, Iterator rows, int index, int size, long timestamp) {
        Objects.requireNonNull(panel);
        this.rows = rows;
        this.index = index;
        this.size = size;
        this.timestamp = timestamp;
    }

    @Override
    public Iterator iterator() {
        return this.rows;
    }

    @Override
    public int count() {
        return this.size;
    }

    /**
     * size() returns index and count() returns size, as wired here.
     */
    @Override
    public int size() {
        return this.index;
    }

    @Override
    public long timestamp() {
        return this.timestamp;
    }
}
