package CVS.chart;

/**
 * Converts between screen, chart and index coordinates and snaps positions.
 */
public interface ScaleMapper {
    double ratio(int v1, int v2);
    int offset(int v1, double v2);
    int toIndex(int x);
    int toScreen(int x);
    int toChart(int x);
    int snap(int x);
}
