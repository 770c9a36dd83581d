/*
 * Chart layer that paints working orders as lines, paints the tooltip of a line that offers one,
 * routes mouse events to the lines, and reports a price range the chart can rescale to. The
 * constructor resolves the chart's contract, acquires a SessionPool entry for it, attaches the
 * OrderStateListener and loads the current session's orders into an OrderComponentHolder. Session,
 * order and position changes come in through setCurrentOrders, refreshOrders and refreshStyle,
 * which rebuild the lines and ask the view to relayout or repaint. One OrdersStyle, refreshed on
 * attach, supplies colors, flags, composites and fonts to every line.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.LayoutRects;
import CVS.chart.PriceBar;
import CVS.chart.SizeProvider;
import CVS.q.c.r.b.cache.Instrument;
import CVS.q.c.r.b.cache.OrderView;
import CVS.q.c.r.b.cache.PositionView;
import CVS.q.c.r.b.cache.SessionPool;
import CVS.q.c.r.b.cache.TradingSession;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.Drawable;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

class OrdersChartLayer extends LifecycleObject implements Drawable {

    /**
     * Wraps the layout host and settings; supplies bounds, axis, host component and the relayout
     * and refresh calls.
     */
    private ViewContext context;
    private OrdersStyle style;
    private OrderComponentHolder orderComponents;
    private OrderStateListener listener;
    /**
     * Pool entry acquired in the constructor and handed back to SessionPool.release in release().
     */
    private SessionPool orderSource;
    private Instrument orderModel;
    /**
     * Session currently carrying the listener; swapped only through setCurrentOrders.
     */
    private TradingSession currentOrders;
    private OverlayHolder tooltip;
    /**
     * Price range of the order lines computed by update(); NaN when there is nothing to fit.
     */
    private double minValue;
    private double maxValue;

    private DataSource2 chartData;

    public OrdersChartLayer(ChartLayoutHost layoutHost,
                            ChartSettings2 settings,
                            OrderEntryDataSource orderEntryDataSource,
                            DataSource2 chartData)
    {
        this.chartData = chartData;

        context = new ViewContext(layoutHost, settings);
        style = new OrdersStyle();
        style.update(context);
        minValue = Double.NaN;
        maxValue = Double.NaN;

        // The contract is fully resolved before the Instrument is built, so the pool entry is
        // acquired for the resolved contract.
        Contract contract = chartData.getColors().getUnderlying();
        contract = ContractFactory.getInstance().resolveFully(contract);

        orderModel = new Instrument(contract);

        // The holder shares this style object, so flags changed by style.update apply to its next
        // rebuild.
        orderComponents = new OrderComponentHolder(style);
        tooltip = new OverlayHolder();
        listener = new OrderStateListener(this);
        orderSource = SessionPool.acquire(orderModel);
        orderSource.addListener(listener);
        // setPriceScale already triggers a rebuild, but with no order view yet it yields an empty
        // list; setCurrentOrders then attaches the session listener and fills it.
        orderComponents.setPriceScale(orderSource.getSession(), chartData.getDrawState());
        setCurrentOrders(orderSource.getSession());
    }

    @Override
    public void release() {
        // Detaches the listener from the session and the pool before releasing the pool entry;
        // paint and draw return early afterwards because chartData is null.
        if (isReleased2()) return;
        if (currentOrders != null) {
            currentOrders.removeListener(listener);
            currentOrders = null;
        }
        orderSource.removeListener(listener);
        SessionPool.release(orderSource);
        orderComponents.release();
        tooltip.release();
        style.release();
        context.release();
        chartData = null;
        super.release();
    }

    @Override
    public void detach(ChartSettings2 settings) {
    }

    @Override
    public void attach(ChartSettings2 settings) {
        // Points the context at the new settings and rereads the style, which reloads only when a
        // settings start time changed.
        context.setViewport(settings);
        style.update(context);
    }

    @Override
    public void paint(Graphics graphics, InteractionMode interactionMode) {

        // Fields are copied to locals and null-checked; any missing piece skips the whole paint.
        ViewContext context = this.context;
        if (context == null) return;

        DataSource2 chartData = this.chartData;
        if (chartData == null) return;

        if (chartData.getDrawState() == null) return;

        OrderComponentHolder orderComponents = this.orderComponents;
        if (orderComponents == null) return;

        SizeProvider sizeProvider = context.getAxis();
        if (sizeProvider == null) return;

        LayoutRects layoutRects = context.getChart();
        if (layoutRects == null) return;
        Rectangle rectangle = layoutRects.getPlotBounds();

        Graphics2D g2 = (Graphics2D) graphics;
        // The orders composite, with alpha from the transparency setting, applies to all lines;
        // the previous one is restored after, even when a line throws, since the catch swallows
        // it.
        Composite composite = g2.getComposite();
        g2.setComposite(style.compositeFor(CompositeRole2.ORDERS));

        try {
            ObjectListView components = orderComponents.getComponents();

            // Iteration holds the backing list's lock so no writer synchronizing on that list can
            // change it mid-loop.
            synchronized (components.getList()) {
                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    line.paint(graphics, rectangle, context, sizeProvider, style);
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Modern Orders Disaplayer - paint the new orders");
        }
        g2.setComposite(composite);
    }

    @Override
    public void draw(Graphics graphics) {
        DataSource2 chartData = this.chartData;
        if (chartData == null) return;
        if (chartData.getDrawState() == null) return;
        ViewContext context = this.context;
        if (context == null) return;
        // The caller's clip is saved, narrowed to the layer bounds for the tooltip, and restored
        // at the end.
        Rectangle clipBounds = graphics.getClipBounds();
        graphics.setClip(context.getBounds());

        try {
            OrderTooltip tooltipPainter = null;
            ObjectListView components = orderComponents.getComponents();

            synchronized (components.getList()) {
                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    // When several lines offer a tooltip the last in list order wins; with none,
                    // null is passed to the holder.
                    if (line.getTooltip() != null) {
                        tooltipPainter = line.getTooltip();
                    }
                }
            }
            tooltip.setPainter(tooltipPainter, "Orders");
            tooltip.paint(graphics);

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Modern Orders Disaplayer - paint the tooltip");
        }
        graphics.setClip(clipBounds);
    }

    @Override
    public boolean handleDoubleClick(int x, int y) {

        // Only points inside the first column's bounds are handled. Because processed || ...
        // short-circuits, lines after the first one that accepts the event are not called; click,
        // press, release and drag work the same way. Unlike paint, these loops take no lock.
        if (!context.getChart().getColumnBounds(0).contains(x, y)) {
            return false;
        }
        boolean processed = false;
        ViewContext context = this.context;
        OrderComponentHolder orderComponents = this.orderComponents;

        if (orderComponents != null) {
            if (context != null) {
                Component component = context.getComponent();

                ObjectListView components = orderComponents.getComponents();

                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    processed = processed || line.onDoubleClick(component, x, y);
                }
            }
        }
        return processed;
    }

    @Override
    public boolean handleClick(int x, int y) {

        if (!context.getChart().getColumnBounds(0).contains(x, y)) {
            return false;
        }
        boolean processed = false;
        ViewContext context = this.context;
        OrderComponentHolder orderComponents = this.orderComponents;

        if (orderComponents != null) {
            if (context != null) {
                Component component = context.getComponent();
                ObjectListView components = orderComponents.getComponents();
                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    processed = processed || line.onMouseClicked(component, x, y);
                }
            }
        }
        return processed;
    }

    @Override
    public boolean handleMouseMove(int x, int y) {
        // No column-bounds check here, and hitTest sits before || so every line is hit-tested on
        // each move, not just those up to the first hit; the result is true if any line was hit.
        boolean processed = false;
        ViewContext context = this.context;
        OrderComponentHolder orderComponents = this.orderComponents;

        if (orderComponents != null) {
            if (context != null) {

                Rectangle rectangle = context.getChart().getColumnBounds(0);
                ObjectListView components = orderComponents.getComponents();

                synchronized (components.getList()) {
                    for (int index = 0; index < components.size(); index++) {
                        OrderLine line = (OrderLine) components.get(index);
                        processed = line.hitTest(rectangle, x, y) || processed;
                    }
                }
            }
        }
        return processed;
    }

    @Override
    public boolean handleMousePress(int x, int y) {

        if (!context.getChart().getColumnBounds(0).contains(x, y)) {
            return false;
        }
        boolean processed = false;
        ViewContext context = this.context;
        OrderComponentHolder orderComponents = this.orderComponents;

        if (orderComponents != null) {
            if (context != null) {
                Component component = context.getComponent();
                ObjectListView components = orderComponents.getComponents();
                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    processed = processed || line.onMousePressed(component, x, y);
                }
            }
        }
        return processed;
    }

    @Override
    public boolean handleMouseRelease(int x, int y) {
        if (!context.getChart().getColumnBounds(0).contains(x, y)) {
            return false;
        }
        boolean processed = false;
        ViewContext context = this.context;
        OrderComponentHolder orderComponents = this.orderComponents;

        if (orderComponents != null) {
            if (context != null) {
                Component component = context.getComponent();
                ObjectListView components = orderComponents.getComponents();

                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    processed = processed || line.onMouseReleased(component, x, y);
                }
            }
        }
        return processed;
    }


    @Override
    public boolean handleDrag(int x, int y) {
        if (!context.getChart().getColumnBounds(0).contains(x, y)) {
            return false;
        }
        boolean processed = false;
        ViewContext context = this.context;
        OrderComponentHolder orderComponents = this.orderComponents;

        if (orderComponents != null) {
            if (context != null) {
                Component component = context.getComponent();

                ObjectListView components = orderComponents.getComponents();

                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);
                    processed = processed || line.onMouseDragged(component, x, y);
                }
            }
        }
        return processed;
    }

    /**
     * Recomputes the range the chart may rescale to. It stays NaN when orders are hidden,
     * rescale-to-fit is off, or chart data or its settings are missing. Otherwise NaN bounds are
     * skipped and the rest folded with min and max: lower bounds 101.5, NaN, 99 give minValue 99.
     * If a line throws, the error is reported and whatever was folded so far is still stored.
     */
    @Override
    public void update() {
        double workingMin = Double.NaN;
        double workingMax = Double.NaN;

        DataSource2 chartData = this.chartData;

        try {
            if (!style.isEnabled(DisplayOption.SHOW_ORDERS)) {
                minValue = workingMin;
                maxValue = workingMax;
                return;
            }

            if (!style.isEnabled(DisplayOption.SHOULD_RESCALE_TO_FIT)) {
                minValue = workingMin;
                maxValue = workingMax;
                return;
            }

            if (chartData == null) {
                minValue = workingMin;
                maxValue = workingMax;
                return;
            }

            if (chartData.getSettings() == null) {
                minValue = workingMin;
                maxValue = workingMax;
                return;
            }

            ObjectListView components = orderComponents.getComponents();
            synchronized (components.getList()) {

                for (int index = 0; index < components.size(); index++) {
                    OrderLine line = (OrderLine) components.get(index);

                    double minBound = line.getLowerBound();
                    if (!Double.isNaN(minBound)) {
                        workingMin = Double.isNaN(workingMin) ? minBound :
                                Math.min(workingMin, minBound);
                    }

                    double maxBound = line.getUpperBound();
                    if (!Double.isNaN(maxBound)) {
                        workingMax = Double.isNaN(workingMax) ? maxBound :
                                Math.max(workingMax, maxBound);
                    }
                }
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Modern Orders Displayer - update min & max");
        }

        minValue = workingMin;
        maxValue = workingMax;
    }

    @Override
    public double getMinValue() {
        return minValue;
    }

    @Override
    public double getMaxValue() {
        return maxValue;
    }

    /**
     * No-op: price bars do not change this layer.
     */
    @Override
    public void addPoint(PriceBar bar) {
    }

    @Override
    public void addPoints(Vector bars) {
    }

    @Override
    public void updatePoint(PriceBar bar) {

    }


    @Override
    public void updatePoints(Vector bars) {

    }

    /**
     * Moves the listener from the old session to the new one, then loads its orders and positions;
     * a null session only detaches and leaves the existing lines in place.
     */
    void setCurrentOrders(TradingSession session) {
        if (currentOrders != null) {
            currentOrders.removeListener(listener);
        }
        currentOrders = session;
        if (currentOrders != null) {
            currentOrders.addListener(listener);
            refreshOrders(currentOrders.getOrderView());
            refreshStyle(currentOrders.getPositionView());
        }
    }

    /**
     * Uses currentOrders as the session, so it must already be assigned; with no current session
     * the rebuild yields an empty list. Relayout follows the rebuild, then refresh repaints.
     */
    void refreshOrders(OrderView orderView) {
        TradingSession session = currentOrders;
        orderComponents.setOrders(session, orderView);
        context.relayout();
        context.refresh();
    }

    /**
     * Forwards positions to the holder and repaints without a relayout.
     */
    void refreshStyle(PositionView positionView) {
        TradingSession session = currentOrders;
        orderComponents.setPositions(session, positionView);
        context.refresh();
    }
}
