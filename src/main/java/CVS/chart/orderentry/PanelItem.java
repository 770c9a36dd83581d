package CVS.chart.orderentry;

import CVS.chart.LayoutRects;

import java.awt.Component;

/**
 *  The chart side of the quick order column: its price range, component and layout.
 *
 */
interface PanelItem {

    /**
     * Highest price of the chart's value range.
     */
    double getMaxPrice();

    /**
     * Lowest price of the chart's value range.
     */
    double getMinPrice();

    /**
     * The chart's last price, NaN when it has none.
     */
    double getCachedPrice();

    /**
     * The AWT component the chart is shown in.
     */
    Component getComponent();

    /**
     * Called when the column's size changed and the chart must lay out again.
     */
    void revalidate();

    /**
     * Asks the chart to repaint.
     */
    void repaint();

    /**
     * Rectangles describing the chart's current layout.
     */
    LayoutRects getPlotArea();

}
