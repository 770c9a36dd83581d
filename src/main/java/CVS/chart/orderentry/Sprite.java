package CVS.chart.orderentry;

import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;

import java.awt.Graphics;

/**
 *  Chart object with lifecycle, painting and mouse move handling.
 */
public interface Sprite {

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
     * Draw this object on chart axis/scaling changes.
     */
    void draw(Graphics g);

    /**
     * Determinate if we should repaint object.
     * @return True if object has been redrawn
     */
    boolean handleMouseMove(int x, int y);

}
