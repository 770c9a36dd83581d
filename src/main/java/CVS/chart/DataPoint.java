package CVS.chart;

import java.util.Objects;

/**
 * a class that hold a pair of values (x,y) and their sync mode
 */
class DataPoint {
    double x;
    double y;
    SyncMode type;

    DataPoint(BatchLock h, double v1, double v2, SyncMode t) {
        super();
        Objects.requireNonNull(h);
        this.x = v1;
        this.y = v2;
        this.type = t;
    }

    final void setXY(double v1, double v2) {
        this.x = v1;
        this.y = v2;
    }

    /**
     * True only when both coordinates are exactly zero. -0.0 also counts, NaN does not.
     */
    final boolean isZero() {
        return (this.x == 0) && (this.y == 0);
    }
}
