/*
 * Decides, for the bar where a group of position markers starts, whether that group stays.
 */
package CVS.chart.positions;

import CVS.chart.PriceBar;

public interface PositionFilter {
    boolean matches(PriceBar startBar);
}
