package CVS.chart;

/**
 * Direction is either up to down, down to up, left to right or right to left.
 */
public enum Direction {
    /**
     * Horizontal values put alarms beside the body, vertical ones below or above it.
     */
    LEFT_TO_RIGHT, RIGHT_TO_LEFT, UP_TO_DOWN, DOWN_TO_UP;
}
