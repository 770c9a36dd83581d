package app.chart.toolpad.model;

/**
 * Abstract property listener of the floating pad.
 * Shared between floating toolbar and chart tools pad.
 */
public interface PropertyListener {

    /**
     * Change property.
     */
    void propertyChanged(String name, boolean actived);

    
}
