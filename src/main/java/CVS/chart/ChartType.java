/*
 * Chart types with byte codes for storage: REGULAR 0, POINTS_AND_FIGURE 1, SPREAD 2.
 */
package CVS.chart;

/**
 * Enumeration of supported chart types.
 */
public enum ChartType {
    REGULAR((byte) 0), SPREAD((byte) 2), POINTS_AND_FIGURE((byte) 1);
    private byte value;

    private ChartType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Returns the type for a code; an unknown code such as 3 gives null.
     */
    static ChartType fromValue(byte value) {
        if (value == REGULAR.getValue()) {
            return REGULAR;
        } else if (value == SPREAD.getValue()) {
            return SPREAD;
        } else if (value == POINTS_AND_FIGURE.getValue()) {
            return POINTS_AND_FIGURE;
        }
        return null;
    }
}
