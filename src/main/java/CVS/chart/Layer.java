package CVS.chart;

/**
 * Load priority of a chart: FORE while its frame is in the foreground, BACK while it is behind.
 */
public enum Layer {
    FORE, BACK;
}
