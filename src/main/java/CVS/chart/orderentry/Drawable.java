package CVS.chart.orderentry;

import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.PriceBar;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Every chart object should implement this interface defining
 * the behavior of the object on changes to the chart
 * state. For example: chart range.
 *
 */

public interface Drawable {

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

    /**
     * Like handleMouseMove, these return true when the object needs repainting.
     */
    boolean handleDrag(int x, int y);

    boolean handleMousePress(int x, int y);

    boolean handleMouseRelease(int x, int y);

    /**
     * Called after mouse button click.
     * @return True if object consumed the event.
     */
    boolean handleClick(int x, int y);

    /**
     * Called after mouse button double click.
     * @return True if object consumed the event.
     */
    boolean handleDoubleClick(int x, int y);

    /**
     *  event update from incoming quotes
     */

    void update();

    /**
     * The value range this object adds to the chart scale. addPoint, addPoints, removePoint and
     * removePoints may change it, so read it again after calling them.
     */
    double getMinValue();

    double getMaxValue();


    /**
     * add point which may change chart properties like
     *  minValue and maxValue, etc...
     */
    public void addPoint(PriceBar point);

    /**
     * add points which may change chart properties like
     *  minValue and maxValue
     */
    public void addPoints(Vector points);

    /**
     * remove point which may change chart properties like
     *  minValue and maxValue
     */
    public void updatePoint(PriceBar point);

    /**
     * remove points which may change chart properties like
     *  minValue and maxValue
     */
    public void updatePoints(Vector points);

}
