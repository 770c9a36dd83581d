/*
 * Receives the matched condition, its bar and explanation text, possibly null.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

public interface ContingencyField {
    public void onTriggered(FileUtils condition, PriceBar pointContext,
        String explanation);
}
