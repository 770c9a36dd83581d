/*
 * Derives Heikin-Ashi bars from four source value functions and stores each derived value per
 * point in the supplied ValueStore, under keys unique to this instance. The close is the mean of
 * the four sources. The open is the mean of the previous bar's open and close, filled forward from
 * the last cached open. High and low take the extreme of the source value and the derived open and
 * close. Callers reach these through the adapters returned by getOpen, getHigh, getLow and
 * getClose.
 */
package CVS.candle.pattern;

import CVS.quotes.Bar;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.indicators.ValueStore;
import CVS.collections.ObjectListView;

public class HeikinAshiBars extends SeriesBase {

    /**
     * Counts constructions across the class so each instance gets its own numbered cache keys; for
     * example, the second instance built uses HA_op2.
     */
    private static int refCount = 0;

    private ValueFunction closeSrc;

    private ValueFunction openSrc;

    private ValueFunction highSrc;

    private ValueFunction lowSrc;

    private ValueFunction closeAdapter;

    private ValueFunction openAdapter;

    private ValueFunction highAdapter;

    private ValueFunction lowAdapter;

    private ValueStore h;

    private String opKey;

    private String clKey;

    private String hgKey;

    private String lwKey;

    public HeikinAshiBars(SeriesAccessor ss, ValueFunction opF, ValueFunction hgF, ValueFunction lwF, ValueFunction clF, ValueStore h) {
        super(ss);
        openSrc = opF;
        highSrc = hgF;
        lowSrc = lwF;
        closeSrc = clF;
        this.h = h;
        ++refCount;
        opKey = "HA_op" + refCount;
        clKey = "HA_cl" + refCount;
        hgKey = "HA_hg" + refCount;
        lwKey = "HA_lw" + refCount;
        openAdapter = new OpenAdapter(this);
        highAdapter = new HighAdapter(this);
        lowAdapter = new LowAdapter(this);
        closeAdapter = new CloseAdapter(this);
    }

    public ValueFunction getOpen() {
        return openAdapter;
    }

    public ValueFunction getHigh() {
        return highAdapter;
    }

    public ValueFunction getLow() {
        return lowAdapter;
    }

    public ValueFunction getClose() {
        return closeAdapter;
    }

    // Walks back to the last cached open, then fills the open cache forward up to the requested point
    private double computeSmoothed(Object pt) {
        try {
            ObjectListView pts1 = getSeries().getPointFor(pt);
            if (pts1 == null || pts1.size() == 0) {
                return computeClose(pt);
            }
            double curOp = Double.NaN;
            double curCl = Double.NaN;
            int pos = -1;
            Bar b0 = null;
            // Scanning from the end, the first point with a cached open ends the search. The
            // stored failure marker is turned into NaN here, so failed points are passed over like
            // uncached ones.
            for (int i = pts1.size() - 1; i >= 0; --i) {
                b0 = (Bar) pts1.get(i);
                curOp = readCache(b0, opKey);
                if (Double.isInfinite(curOp)) {
                    curOp = Double.NaN;
                }
                if (!Double.isNaN(curOp)) {
                    curCl = computeClose(b0);
                    pos = i + 1;
                    break;
                }
            }
            // No cached open was found, so the first point whose close is a number is seeded with
            // open equal to close. Points before it get the failure marker, and if no point has a
            // close the result is NaN.
            if (Double.isNaN(curOp)) {
                for (int i = 0; i < pts1.size(); ++i) {
                    b0 = (Bar) pts1.get(i);
                    curCl = computeClose(b0);
                    curOp = curCl;
                    if (!Double.isNaN(curOp)) {
                        writeCache(b0, opKey, curOp);
                        pos = i + 1;
                        break;
                    } else {
                        writeCache(b0, opKey, Double.NEGATIVE_INFINITY);
                    }
                }
                if (Double.isNaN(curOp)) {
                    return curOp;
                }
            }
            for (int i = pos; i < pts1.size(); ++i) {
                b0 = (Bar) pts1.get(i);
                // Each bar's open is the mean of the previous bar's open and close. For example, a
                // seed close of 10 gives the next bar an open of 10; if that bar closes at 12, the
                // one after opens at 11.
                double op = (curOp + curCl) / 2;
                double vop = op;
                if (Double.isNaN(vop)) {
                    vop = Double.NEGATIVE_INFINITY;
                }
                writeCache(b0, opKey, vop);
                curOp = op;
                curCl = computeClose(b0);
            }
            return curOp;
        } catch (Throwable ex) {
            return Double.NaN;
        }
    }

    // A cached NEGATIVE_INFINITY marks a value that could not be computed
    final double computeOpen(Object pt) {
        // NaN in the store means the value was never computed, so only that case runs
        // computeSmoothed. A stored marker returns as NaN, so a failed point is not recomputed.
        double v = readCache(pt, opKey);
        if (Double.isNaN(v)) {
            v = computeSmoothed(pt);
            if (Double.isNaN(v)) {
                v = Double.NEGATIVE_INFINITY;
            }
            writeCache(pt, opKey, v);
        }
        if (Double.isInfinite(v)) {
            v = Double.NaN;
        }
        return v;
    }

    final double computeHigh(Object pt) {
        double v = readCache(pt, hgKey);
        if (Double.isNaN(v)) {
            double op = computeOpen(pt);
            double cl = computeClose(pt);
            // Math.max yields NaN if any input is NaN, and that result is cached as the failure
            // marker.
            double m = Math.max(highSrc.value(pt), op);
            m = Math.max(m, cl);
            v = m;
            if (Double.isNaN(v)) {
                v = Double.NEGATIVE_INFINITY;
            }
            writeCache(pt, hgKey, v);
        }
        if (Double.isInfinite(v)) {
            v = Double.NaN;
        }
        return v;
    }

    final double computeLow(Object pt) {
        double v = readCache(pt, lwKey);
        if (Double.isNaN(v)) {
            double op = computeOpen(pt);
            double cl = computeClose(pt);
            // Mirrors computeHigh, with Math.min over the source low and the derived open and
            // close.
            double m = Math.min(lowSrc.value(pt), op);
            m = Math.min(m, cl);
            v = m;
            if (Double.isNaN(v)) {
                v = Double.NEGATIVE_INFINITY;
            }
            writeCache(pt, lwKey, v);
        }
        if (Double.isInfinite(v)) {
            v = Double.NaN;
        }
        return v;
    }

    final double computeClose(Object pt) {
        double v = readCache(pt, clKey);
        if (Double.isNaN(v)) {
            // For example, sources 10, 14, 9 and 12 give 11.25; a NaN in any source makes the
            // close NaN.
            double cl = (openSrc.value(pt) + highSrc.value(pt) + lowSrc.value(pt) + closeSrc.value(pt)) / 4;
            v = cl;
            if (Double.isNaN(v)) {
                v = Double.NEGATIVE_INFINITY;
            }
            writeCache(pt, clKey, v);
        }
        if (Double.isInfinite(v)) {
            v = Double.NaN;
        }
        return v;
    }

    private double readCache(Object pt, String name) {
        // A failing store read is swallowed and returns NaN, which callers treat as uncached and
        // so recompute.
        try {
            return h.getValue(pt, name);
        } catch (Throwable ex) {
        }
        return Double.NaN;
    }

    private void writeCache(Object pt, String name, double v) {
        try {
            h.setValue(pt, name, v);
        } catch (Throwable ex) {
        }
    }

}
