package CVS.chart;

import CVS.collections.ObjectList;

import java.util.Iterator;
import java.util.Objects;

/**
 * a class that holds data points looked up by their sync mode
 */
class SeriesPointSet {
    /**
     * Lookups return the first point with a given sync mode.
     */
    private ObjectList points;
    private BatchLock lock;

    /**
     * The lock must not be null; the points added later are made under it.
     */
    SeriesPointSet(BatchLock h) {
        super();
        Objects.requireNonNull(h);
        this.lock = h;
        this.points = new ObjectList(2);
    }

    private void addPoint(DataPoint p) {
        this.points.add(p);
    }

    private DataPoint findPoint(SyncMode t) {
        Iterator iter = this.points.iterator();
        DataPoint dp = null;
        while (iter.hasNext()) {
            dp = (DataPoint) iter.next();
            if (dp.type == t) {
                return dp;
            }
        }
        return null;
    }

    /**
     * The first call for a mode adds its point; later calls set that point's values.
     */
    final void setPoint(double v1, double v2, SyncMode t) {
        DataPoint point = this.findPoint(t);
        if (point == null) {
            point = new DataPoint(this.lock, v1, v2, t);
            this.addPoint(point);
        }
        point.setXY(v1, v2);
    }

    /**
     * Copies values mode by mode, and every mode in src must already have a point here.
     */
    private void copyFrom(SeriesPointSet src) {
        Iterator iter = src.points.iterator();
        while (iter.hasNext()) {
            DataPoint src_point = (DataPoint) iter.next();
            DataPoint dst_point = this.findPoint(src_point.type);
            dst_point.setXY(src_point.x, src_point.y);
        }
    }
}
