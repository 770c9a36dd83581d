package CVS.chart.orderentry;

import CVS.chart.LayoutRects;

import java.awt.Component;

/**
 *  Used for handling components which are displayed on
 *  the orderentry stacked panel
 *
 */
interface PanelItem {

    /**
     * Current item width.
     */
    double getWidth();

    /**
     * Current item height.
     */
    double getHeight();

    /**
     * Specifies if we need more space for specific purpose.
     */
    double getSpacing();

    /**
     * The AWT component shown for this item in the stacked panel.
     */
    Component getComponent();

    /**
     * This called if properties changed requiring to resize
     * item(s).
     */
    void relayout();

    /**
     * Restores the item's initial state.
     */
    void reset();

    /**
     * Rectangles describing the item's current layout.
     */
    LayoutRects getLayoutRects();

}
