package CVS.chart.orderentry;

import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;

import java.awt.Graphics;

/**
 *
 *  Interface for chart widgets.
 *
 */

public interface Widget {

    /**
     * Free all reserved resources.
     */
    void release();

    /**
     * Attach object to work with specified chart,
     * reserve some resources and start listen events
     * if required.
     */
    void attach(ChartSettings2 chart);

    /**
     * Detach object from the chart, stop listening and
     * freeing resources specific to the chart
     */
    void detach(ChartSettings2 chart);

    /**
     * Paint this object, or its part on the graphics surface.
     */
    void paint(Graphics g, InteractionMode ctx);

    /**
     * Draw this object on every data range or scaling changes.
     */
    void draw(Graphics g);

    /**
     * Perform mouse events processing
     */

    boolean handleMouseMove(int x, int y);

    /**
     * Returns true when the press changed the widget and it needs repainting.
     */
    boolean handleMousePress(int x, int y);

    /**
     *  event update from incoming quotes
     */
    void update();

    /**
     * The value range the widget adds to the chart's value scale. update() may change it.
     */
    double getMinValue();

    double getMaxValue();

}
