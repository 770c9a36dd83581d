/*
 * Adds an order-entry layer to a chart by passing painting, mouse input, bar updates and
 * value-range queries to a renderer. rebuildRenderer picks that renderer from the pane's
 * order-entry settings. It builds one only after the layout host, pane, data source and model are
 * all set, so setModel must be called before anything is drawn. setTheme and setModel both
 * rebuild, and the old renderer is released first. After release the renderer and its inputs are
 * dropped, and most entry points return at once.
 */
package CVS.chart.orderentry;

import CVS.chart.AbstractChartComponent;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.PriceBar;
import CVS.chart.order.LayerFacade;
import CVS.chart.positions.OrderLayer;

import java.awt.Graphics;
import java.util.Vector;

public class ChartOverlay
        extends AbstractChartComponent {
    /**
     * These four references are the inputs rebuildRenderer needs, and release clears them all.
     */
    private ChartLayoutHost chart;
    private OrderEntryDataSource cache;
    private DataSource2 model;
    private ChartSettings2 pane;
    private Drawable renderer;

    public ChartOverlay(ChartLayoutHost paramChartLayoutHost, ChartSettings2 paramChartPane, OrderEntryDataSource paramOrderEntryDataSource) {
        super(paramChartLayoutHost, paramChartPane);
        chart = paramChartLayoutHost;
        pane = paramChartPane;
        cache = paramOrderEntryDataSource;

        model = null;

        // setTheme stores the pane and runs rebuildRenderer, which returns early here because
        // model is still null; a renderer appears only once setModel is called.
        setTheme(paramChartPane);
    }

    @Override
    public void release() {
        // Repeated calls are ignored, so the renderer and super.release are released only once.
        if (isReleased2()) {
            return;
        }
        // The renderer is released while the inputs it was built from are still referenced, and
        // super.release runs last.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        model = null;
        cache = null;
        pane = null;
        chart = null;

        super.release();
    }

    @Override
    public void onTheme(ChartSettings2 paramChartPane) {
        if (isReleased2()) {
            return;
        }
        super.onTheme(paramChartPane);
        // Only an existing renderer hears about the theme change; nothing is rebuilt here.
        if (renderer != null) {
            renderer.detach(paramChartPane);
        }
    }

    @Override
    public void setTheme(ChartSettings2 paramChartPane) {
        if (isReleased2()) {
            return;
        }
        super.setTheme(paramChartPane);
        // pane must be assigned before rebuildRenderer, which reads the fields rather than the
        // argument.
        pane = paramChartPane;

        rebuildRenderer();
        // attach goes to the freshly built renderer, or to the old one when rebuildRenderer
        // returned early because an input was missing.
        if (renderer != null) {
            renderer.attach(paramChartPane);
        }
    }

    public void setModel(DataSource2 paramChartTheme) {
        if (isReleased2()) {
            return;
        }
        // Passing null keeps the current renderer, because rebuildRenderer returns before touching
        // it.
        model = paramChartTheme;

        rebuildRenderer();
    }

    @Override
    public synchronized void paint(Graphics paramGraphics, InteractionMode paramInteractionMode) {
        if (isReleased2()) {
            return;
        }
        if (renderer != null) {
            renderer.paint(paramGraphics, paramInteractionMode);
        }
    }

    public void paintOverlay(Graphics g) {
        if (isReleased2()) {
            return;
        }
        if (renderer != null) {
            renderer.draw(g);
        }
    }

    @Override
    public boolean handlePress(int paramInt1, int paramInt2) {
        if (isReleased2()) {
            return false;
        }
        // The renderer gets the first claim on the press. The superclass handles it only when the
        // renderer returns false or there is no renderer, and the other mouse handlers below
        // follow the same pattern.
        boolean bool = false;
        if (renderer != null) {
            bool = renderer.handleMousePress(paramInt1, paramInt2);
        }
        if (!bool) {
            return super.handlePress(paramInt1, paramInt2);
        }
        return bool;
    }

    @Override
    public boolean handleRelease(int paramInt1, int paramInt2) {
        if (isReleased2()) {
            return false;
        }
        boolean bool = false;
        if (renderer != null) {
            bool = renderer.handleMouseRelease(paramInt1, paramInt2);
        }
        if (!bool) {
            return super.handleRelease(paramInt1, paramInt2);
        }
        return bool;
    }

    @Override
    public boolean handleDrag(int paramInt1, int paramInt2) {
        if (isReleased2()) {
            return false;
        }
        boolean bool = false;
        if (renderer != null) {
            bool = renderer.handleDrag(paramInt1, paramInt2);
        }
        if (!bool) {
            return super.handleDrag(paramInt1, paramInt2);
        }
        return bool;
    }

    @Override
    public boolean handleHover(int paramInt1, int paramInt2) {
        if (isReleased2()) {
            return false;
        }
        boolean bool = false;
        if (renderer != null) {
            bool = renderer.handleMouseMove(paramInt1, paramInt2);
        }
        if (!bool) {
            return super.handleHover(paramInt1, paramInt2);
        }
        return bool;
    }

    @Override
    public boolean handleClick(int paramInt1, int paramInt2) {
        if (isReleased2()) {
            return false;
        }
        boolean bool = false;
        if (renderer != null) {
            bool = renderer.handleClick(paramInt1, paramInt2);
        }
        if (!bool) {
            return super.handleClick(paramInt1, paramInt2);
        }
        return bool;
    }

    @Override
    public boolean handleDoubleClick(int paramInt1, int paramInt2) {
        if (isReleased2()) {
            return false;
        }
        boolean bool = false;
        if (renderer != null) {
            bool = renderer.handleDoubleClick(paramInt1, paramInt2);
        }
        if (!bool) {
            return super.handleDoubleClick(paramInt1, paramInt2);
        }
        return bool;
    }

    public void resetRenderer() {
        if (isReleased2()) {
            return;
        }
        if (renderer != null) {
            renderer.update();
        }
    }

    public double getOverlayMin() {
        if (isReleased2()) {
            return Double.NaN;
        }
        // NaN is returned when released or without a renderer, so every comparison against it is
        // false; Double.isNaN is the way to detect it.
        double d = Double.NaN;
        if (renderer != null) {
            d = renderer.getMinValue();
        }
        return d;
    }

    public double getOverlayMax() {
        if (isReleased2()) {
            return Double.NaN;
        }
        double d = Double.NaN;
        if (renderer != null) {
            d = renderer.getMaxValue();
        }
        return d;
    }

    @Override
    public void onBarAdded(PriceBar paramPriceBar) {
        // The superclass is updated before the renderer. These bar callbacks do not check the
        // released state, but after release renderer is null, so only the superclass call runs.
        super.onBarAdded(paramPriceBar);
        if (renderer != null) {
            renderer.addPoint(paramPriceBar);
        }
    }

    @Override
    public void onBarsAdded(Vector paramVector) {
        super.onBarsAdded(paramVector);
        if (renderer != null) {
            renderer.addPoints(paramVector);
        }
    }

    @Override
    public void onBarUpdated(PriceBar paramPriceBar) {
        super.onBarUpdated(paramPriceBar);
        if (renderer != null) {
            renderer.updatePoint(paramPriceBar);
        }
    }

    @Override
    public void onBarsUpdated(Vector paramVector) {
        super.onBarsUpdated(paramVector);
        if (renderer != null) {
            renderer.updatePoints(paramVector);
        }
    }

    // Recreates the renderer for the configured orders presentation once all collaborators are set.
    private void rebuildRenderer() {
        ChartSettings2 localChartPane = pane;
        ChartLayoutHost localChartLayoutHost = chart;
        DataSource2 localChartTheme = model;
        OrderEntryDataSource localOrderEntryDataSource = cache;
        // If any input is missing, the current renderer is kept and not released.
        if ((localChartPane == null) || (localChartLayoutHost == null) || (localChartTheme == null) || (localOrderEntryDataSource == null)) {
            return;
        }
        // From here the old renderer is always released, so when orders are hidden or no style
        // branch matches, the overlay is left with no renderer.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        ChartPluginSettings localChartPluginSettings = localChartPane.getOrderEntrySettings();
        if (localChartPluginSettings.isShowOrders()) {
            PresentationStyle localPresentationStyle = localChartPluginSettings.getOrdersStyle();
            // LEGACY always builds an OrderLayer; MODERN builds a LayerFacade only when the model
            // reports non-null colors, otherwise renderer stays null.
            if (localPresentationStyle == PresentationStyle.LEGACY) {
                renderer = new OrderLayer(localChartLayoutHost, localChartPane, localOrderEntryDataSource, localChartTheme);
            } else if (localPresentationStyle == PresentationStyle.MODERN && localChartTheme.getColors() != null) {
                // a spread chart has no quote source of its own to take the orders' contract from
                renderer = new LayerFacade(localChartLayoutHost, localChartPane, localOrderEntryDataSource, localChartTheme);
            }
        }
    }
}
