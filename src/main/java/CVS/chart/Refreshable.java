/*
 * A single-method contract for one no-argument refresh call.
 */
package CVS.chart;

public interface Refreshable {
    void refresh();
}
