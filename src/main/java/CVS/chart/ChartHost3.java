package CVS.chart;

import java.awt.Component;

/**
 * Defines the API of the host a view delegates to
 * 
 */
public interface ChartHost3 {

    /**
     * Returns the host AWT component
     * 
     * @return The host AWT component
     */
    public Component getComponent();


    /**
     * Returns the request descriptor used as the primary selection by the host
     * 
     * @return The request descriptor used as the primary selection by the host
     */
    public SeriesDescriptor getSelection();


    /**
     * Returns the configuration object of the host
     * 
     * @return The configuration object of the host
     */
    public ContinuationRegistry getConfig();


    /**
     * Updates the selection for the view
     * 
     * @param selection The new selection
     */
    public void setSelection(SeriesDescriptor selection);


    /**
     * Returns the current scale of the chart
     * 
     * @return The current scale of the chart
     */
    public float getScale();


    /**
     * Repaints the current view
     */
    public void refresh();


    /**
     * Adds the tooltip to the view
     * 
     * @param tooltip The tooltip to add
     */
    public void addItem(ChartTooltip2 tooltip);


    /**
     * Removes the tooltip from the view
     * 
     * @param tooltip The tooltip to remove
     */
    public void removeItem(ChartTooltip2 tooltip);
}
