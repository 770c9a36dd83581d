package CVS.chart.positions;

import CVS.quotes.Bar;

/**
 * Returns true to keep the markers starting at that bar.
 */
public interface PositionFilter {
    boolean matches(Bar startBar);
}
