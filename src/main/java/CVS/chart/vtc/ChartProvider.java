package CVS.chart.vtc;

import CVS.chart.BoundsProvider;

/**
 * Provides read-only geometry context for the VTC (Volume Trade Clusters)
 * subsystem.
 */
public interface ChartProvider {

    /**
     * Geometry source; VtcSizing reads the tooltip font size from it.
     */
    BoundsProvider getProvided();
}
