package CVS.whatif.plotter;

import java.util.Objects;

/**
 * The value bounds that AxisMapper maps onto the plot area's pixels.
 */
class ValueRange {
    private final double minX;
    private final double maxX;
    private final double minY;
    private final double maxY;

    ValueRange(AxisMapper owner, double minX, double maxX, double minY, double maxY) {
        Objects.requireNonNull(owner);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }
}
