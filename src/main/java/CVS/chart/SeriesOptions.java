package CVS.chart;

import java.util.Objects;

/**
 * Series Options.
 *
 * Holds customizable properties for a "subject" series
 */
public class SeriesOptions{
    public boolean showLine;
    public boolean showLabels;
    public boolean showMarkers;
    public boolean showGrid;
    public boolean showAxis;
    public boolean smoothed;

    public String name;
    public PlotItem style;
    public DataSetProvider range;
    public ValueStore scale;
    /**
     * Create instance.
     *
     * @param series container for series options.
     */
    protected SeriesOptions( AbstractIndicator series ){
        // series is only checked, not kept. showMarkers defaults to false, and name, style, range
        // and scale stay null until assigned.
        Objects.requireNonNull( series );
        showLine = true;
        showLabels = true;
        showGrid = true;
        showAxis = true;
        smoothed = false;
    }
}
