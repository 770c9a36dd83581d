package CVS.chart.gann;

/**
 * Represents a single segment point read from a {@link java.awt.geom.PathIterator}.
 */
class PathPoint {

    /**
     * Coordinates are cast to int, so fractional path positions are truncated.
     */
    int x;
    int y;
    int segmentType;
}
