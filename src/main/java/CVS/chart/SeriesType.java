package CVS.chart;

/**
 * constants for series types
 */
public enum SeriesType {
    /**
     * Returned by SeriesDescriptor.getType when no descriptor is set.
     */
    UNDEFINED,
    REGULAR,
    PF,
    SPREAD
}
