/*
 * Holds the per-period ranges and rows for the price panel, plus the fixed list of seven period
 * keys. load fills every key with the shared empty placeholders and notifies the listener so
 * blanks show at once. It then starts a HistoricalPricesTask, whose setData later replaces both
 * maps and notifies again.
 */
package CVS.historicalprices;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.SwingUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

class PricesModel extends LifecycleObject {
    /**
     * Shared all-NaN placeholders, used by load and by the task when it computes nothing.
     */
    static final PriceRange EMPTY_RANGE = new PriceRange(Double.NaN,Double.NaN,Double.NaN,Double.NaN);
    static final PriceRow EMPTY_ROW = new PriceRow(null, Double.NaN,Double.NaN,Double.NaN,Double.NaN);

    private Map ranges;            // PriceRange
    private Map rows;    // PriceRow
    private final List<String> periods;
    private Consumer _listener;


    public PricesModel(Consumer listener) {
        _listener = Objects.requireNonNull(listener);
        ranges = new LinkedHashMap();
        rows = new LinkedHashMap();
        periods = Arrays.asList("lifetime", "one year", "six months", "three months",
                "one month", "session", "previous");
    }

    @Override
    protected void release() {
        // A repeated release returns here without clearing again.
        if (isReleased2()) {
            return;
        }

        if (ranges != null) ranges.clear();
        if (rows != null) rows.clear();
        super.release();
    }

    public void load(Contract instrument) {
        getPeriods().forEach(
                s -> {ranges.put(s, EMPTY_RANGE);
                      rows.put(s, EMPTY_ROW);
                }
        );
        _listener.accept(this);
        SwingUtils.runLargeOperationNamed(new HistoricalPricesTask(this, instrument), "Ins-HistoricalPrices");
    }

    void setData(Map ranges, Map rows) {
        // The task's maps are adopted as they are, so a later clearData clears those same map
        // objects.
        this.ranges = ranges;
        this.rows = rows;
        _listener.accept(this);
    }

    public Map getRanges() {
        return this.ranges;
    }

    public Map getRows() { return this.rows; }

    public List<String> getPeriods() {
        return periods;
    }

    void clearData() {
        ranges.clear();
        rows.clear();
    }
}
