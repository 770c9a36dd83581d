/*
 * Holds one snapshot of a book: an ordered list of Quote rows plus price, volume and count
 * statistics. copyFrom refreshes a layer from another one by locking the source, then this layer.
 * It updates the rows in place when the counts match and replaces them with clones otherwise. It
 * then copies every statistic and moves the pending mark from the source to the target.
 * findRowIndex and findRow binary-search the rows by value with the contract's compareValues, so
 * the rows must be kept in ascending order by that comparison.
 */
package CVS.book.proxy;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.ladder.view2.Quote;
import CVS.util.ErrorReporter;

public class BookLayer extends LifecycleObject {

    /**
     * Contract whose compareValues orders and matches row values; when it is null, both price
     * lookups return no result without reading the rows.
     */
    private Contract book;

    private ObjectList rows;

    /**
     * Set on the target by copyFrom and cleared on its source, so a true value means this layer
     * received data that has not yet been passed on.
     */
    public boolean pending;

    public boolean complete;

    public double lastPrice;

    public long lastVolume;

    public double openPrice;

    public double highPrice;

    public double lowPrice;

    public double closePrice;

    public double vwap;

    public double midPrice;

    public double marketPrice;

    public int tradeCount;

    public int updateCount;

    public int rowCount;

    public int bidCount;

    public int askCount;

    public int bidTotal;

    public int askTotal;

    public long bidVolume;

    public long askVolume;

    public BookLayer(Contract book) {
        this.book = book;
        this.rows = new ObjectList();
        // Prices start as NaN so an unfilled layer can be told apart from one holding a zero
        // price; counts and volumes start at zero.
        this.marketPrice = Double.NaN;
        this.lastPrice = Double.NaN;
        this.openPrice = Double.NaN;
        this.highPrice = Double.NaN;
        this.lowPrice = Double.NaN;
        this.closePrice = Double.NaN;
        this.vwap = Double.NaN;
        this.midPrice = Double.NaN;
    }

    @Override
    public void release() {
        // A second release returns here, so the row list is released only once.
        if (isReleased2()) return;
        rows.release();
        super.release();
    }

    public int getRowCount() {
        return rows.size();
    }

    public Quote getRow(int index) {
        return (Quote) rows.get(index);
    }

    public Quote getFirstRow() {
        return (Quote) rows.first();
    }

    public Quote getLastRow() {
        return (Quote) rows.last();
    }

    public void addRow(Quote row) {
        rows.add(row);
    }

    public void insertRow(Quote row, int index) {
        rows.insert(row, index);
    }

    public void removeRow(Quote row) {
        rows.remove(row);
    }

    public void removeRows(int begin, int count) {
        rows.removeRange(begin, count);
    }

    public void clearRows() {
        rows.clear();
    }

    public void clearPending() {
        pending = false;
    }

    /**
     * Hook run on the source layer after another layer has copied from it; it does nothing here.
     */
    public void onCopied() {

    }

    /**
     * Hook run on the target layer before copyFrom copies anything; it does nothing here.
     */
    public void onCopying() {

    }

    public void markPending() {
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    public void copyFrom(BookLayer src) {
        // A null or already released source leaves this layer and both pending flags unchanged.
        if ((src == null) || src.isReleased2()) return;
        // Both locks are held for the whole copy, so neither layer's rows or statistics change
        // midway.
        synchronized (src) {
            synchronized (this) {
                src.clearPending();
                onCopying();
                try {
                    // With equal row counts each existing Quote copies its values in place and
                    // keeps its identity; otherwise the list is rebuilt from clones, so the rows
                    // are new objects rather than the source's.
                    if (rows.size() == src.rows.size()) {
                        for (int i = 0; i < src.rows.size(); i++) {
                            Quote level = (Quote) src.rows.get(i);
                            Quote myLevel = (Quote) rows.get(i);
                            myLevel.copyFrom(level);
                        }
                    } else {
                        rows.clear();
                        for (int i = 0; i < src.rows.size(); i++) {
                            Quote level = (Quote) ((Quote) src.rows.get(i)).clone();
                            rows.add(level);
                        }
                    }
                    lastPrice = src.lastPrice;
                    marketPrice = src.marketPrice;
                    lastVolume = src.lastVolume;
                    openPrice = src.openPrice;
                    highPrice = src.highPrice;
                    lowPrice = src.lowPrice;
                    closePrice = src.closePrice;
                    vwap = src.vwap;
                    midPrice = src.midPrice;
                    tradeCount = src.tradeCount;
                    updateCount = src.updateCount;
                    rowCount = src.rowCount;
                    bidCount = src.bidCount;
                    askCount = src.askCount;
                    bidTotal = src.bidTotal;
                    askTotal = src.askTotal;
                    bidVolume = src.bidVolume;
                    askVolume = src.askVolume;
                    complete = src.complete;
                } catch (Throwable t) {
                    // An exception is reported and swallowed; whatever was copied before it stays,
                    // and the pending mark and onCopied still follow.
                    ErrorReporter.report(t, getClass(), "PL Data Layer: update from another layer");
                }
                // Runs even after a failed copy.
                markPending();
                src.onCopied();
            }
        }
    }

    // Find the row index by price
    //
    public int findRowIndex(double price) {
        // Read once into a local so the whole search uses the same contract.
        Contract book = this.book;
        if (book == null) return -1;
        try {
            synchronized (this) {
                // An empty list gives -1 before any row is read.
                if (rows.size() == 0) return -1;
                int b = 0;
                int e = rows.size() - 1;
                int m = 0;

                // Try to check the first and the last rows
                Quote level = (Quote) rows.first();
                // A match at either end is returned without searching.
                if ((level != null) && (book.compareValues(level.getValue(), price) == 0)) return 0;
                level = (Quote) rows.last();
                if ((level != null) && (book.compareValues(level.getValue(), price) == 0)) return rows.size() - 1;

                // Binary search over ascending rows: a row value above the target moves the upper
                // bound down. Example: values 10, 11, 12, 13, 14 and target 13 miss both ends,
                // then m=2 (12, less) sets b=3, m=3 (13) matches and 3 is returned.
                while (b <= e) {
                    m = (b + e) >> 1;
                    level = (Quote) rows.get(m);
                    // A null row or a NaN value ends the search with -1, since it cannot be
                    // ordered against the target.
                    if (level == null) return -1;
                    double levPrice = level.getValue();
                    if (Double.isNaN(levPrice)) return -1;
                    int compareValue = book.compareValues(levPrice, price);
                    if (compareValue > 0) // greater than
                        e = m - 1;
                    else if (compareValue < 0) // less than
                        b = m + 1;
                    else
                        return m;
                }
            }
        } catch (Throwable t) {
            // Any exception, including one from compareValues, is reported and the method falls
            // through to -1.
            ErrorReporter.report(t, getClass(), "PL - data layer - find row index by price");
        }
        return -1;
    }

    /**
     * Same search as findRowIndex, returning the matching Quote itself, or null wherever that
     * method returns -1.
     */
    public Quote findRow(double price) {
        Contract book = this.book;
        if (book == null) return null;
        try {
            synchronized (this) {
                if (rows.size() == 0) return null;
                int b = 0;
                int e = rows.size() - 1;
                int m = 0;

                // Try to check the first and the last rows
                Quote level = (Quote) rows.first();
                if ((level != null) && (book.compareValues(level.getValue(), price) == 0)) return level;
                level = (Quote) rows.last();
                if ((level != null) && (book.compareValues(level.getValue(), price) == 0)) return level;

                while (b <= e) {
                    m = (b + e) >> 1;
                    level = (Quote) rows.get(m);
                    if (level == null) return null;
                    double levPrice = level.getValue();
                    if (Double.isNaN(levPrice)) return null;
                    int compareValue = book.compareValues(levPrice, price);
                    if (compareValue > 0) // greater than
                        e = m - 1;
                    else if (compareValue < 0) // less than
                        b = m + 1;
                    else
                        return level;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - data layer - find row by price");
        }
        return null;
    }
}
