/*
 * Draws order and position lines over a price chart and reports their price range for axis
 * scaling. rebuildOrders turns the model's open orders into OrderLine objects keyed by the
 * PriceBar at each order's source time, and merges an order into an existing line on the same bar
 * when that line matches it. Model callbacks and point updates trigger that rebuild and then ask
 * the view to redo its layout. update collects the lowest and highest bounds of lines on plotted
 * bars for getMinValue and getMaxValue. paint places each line in pixels and marks only the drawn
 * lines visible, so draw and the mouse handlers act only on lines shown by the last paint.
 */
package CVS.chart.positions;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.chart.InteractionMode;
import CVS.chart.SeriesAccessor;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.Drawable;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.ValueListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Acts as a listener on the order-entry model for account, position and list changes, and as a
 * chart Drawable that takes paint, range and mouse hooks from the chart.
 */
public class OrderLayer extends LifecycleObject implements ValueListener, Drawable
{
    private OrderEntryDataSource model;
    private DataSource2 data;
    private Font font;
    /**
     * Lines grouped by the bar they start on. Each rebuild clears it and fills it again from
     * scratch.
     */
    private OrderLineIndex orders;
    private ChartSettings2 context;
    /**
     * This and maxValue stay NaN when there is no range to report; only update changes them.
     */
    private double minValue;
    private double maxValue;
    /**
     * When set, the next addPoint or addPoints rebuilds the lines. It is set by attach and by
     * rebuilds that could not find a bar for an order.
     */
    private boolean needsRefresh;
    /**
     * The plot area inside the view's insets, recomputed on each paint and passed to every line it
     * paints.
     */
    private Rectangle bounds;
    private ChartLayoutHost view;

    public OrderLayer(ChartLayoutHost view, ChartSettings2 context, OrderEntryDataSource model, DataSource2 data)
    {
        this.view = view;
        this.context = context;
        this.model = model;
        this.data = data;
        // orders must exist before attach runs, because attach walks it. attach sets needsRefresh,
        // and rebuildOrders may clear it again.
        bounds = new Rectangle();
        // Starts as a bold copy of the view's font; updateFont replaces it when the size or family
        // changes.
        font = FontFactory.deriveFontByStyle(view.getFontSizeController().getFont(), FontStyle.STYLE_BOLD);
        maxValue = Double.NaN;
        minValue = Double.NaN;
        orders = new OrderLineIndex();
        needsRefresh = false;
        attach(context);
        model.addListener(this);
        rebuildOrders();
    }

    @Override
    public void release()
    {
        // A second release does nothing. The listener is removed first so no model callback
        // rebuilds lines during teardown.
        if (isReleased2())
        {
            return;
        }
        model.removeListener(this);
        orders.release();
        // view is kept, but with data nulled, paint and rebuildOrders return early from now on.
        font = null;
        data = null;
        model = null;
        context = null;
        super.release();
    }

    @Override
    public void detach(ChartSettings2 context2)
    {
        // Hands the settings being detached to each line's updateTooltipBounds, and skips empty
        // slots.
        if (orders == null)
        {
            return;
        }
        int count = orders.size();
        for (int i = 0; i < count; i++)
        {
            OrderLine order = orders.get(i);
            if (order == null)
            {
                continue;
            }
            order.updateTooltipBounds(context2);
        }
    }


    @Override
    public void attach(ChartSettings2 context2)
    {
        // The new settings are stored even when there are no lines, and each existing line gets
        // them too.
        context=context2;
        if (orders == null)
        {
            return;
        }
        int count = orders.size();
        for (int i = 0; i < count; i++)
        {
            OrderLine order = orders.get(i);
            if (order == null)
            {
                continue;
            }
            order.setContext(context2);
        }
        // The lines are not rebuilt here. The flag makes the next addPoint or addPoints do it.
        needsRefresh = true;
    }

    /**
     * Account changes are ignored; lines change only on position or list changes or bar updates.
     */
    @Override
    public void onAccountChanged(AccountDescription reason)
    {
    }

    @Override
    public void onPositionChanged(NetPosition reason)
    {
        // Any position change rebuilds all lines and asks the view to relayout.
        refresh();
    }

    @Override
    public void onListChanged(ObjectListView reason)
    {
        refresh();
    }

    @Override
    public synchronized void paint(Graphics g, InteractionMode mode)
    {
        if (data == null || !data.isEmpty())
        {
            return;
        }
        if (view == null)
        {
            return;
        }
        double minv = view.getMin();
        double maxv = view.getMax();
        // Equal min and max would make the pixels-per-price scale below divide by zero, so nothing
        // is painted.
        if (Double.compare(minv, maxv) == 0)
        {
            return;
        }
        Rectangle vb = view.getBounds();
        Insets insets = view.getInsets();
        int candleWidth = view.getWidth();
        int candleSpacing = view.getY();
        int offsetX = view.getX();
        // The clip becomes the overlap of the current clip and the view bounds. When there is no
        // current clip, or no overlap, the view bounds are used alone.
        Rectangle clip = g.getClipBounds();
        Rectangle chartClip = vb;
        if (clip != null && clip.intersects(chartClip))
        {
            chartClip = clip.intersection(chartClip);
        }
        g.setClip(chartClip.x, chartClip.y, chartClip.width, chartClip.height);
        try
        {
            updateFont();
            int count = orders.size();
            for (int i = 0; i < count; i++)
            {
                OrderLine order = orders.get(i);
                if (order == null)
                {
                    continue;
                }
                // Every line is hidden first, so lines filtered out below stay hidden for draw and
                // the mouse handlers.
                order.setVisible(false);
            }
            SeriesAccessor newData = data.getSettings();
            // Example: vb.x=10, width=500, insets left 5 and right 15 give x0=15 and
            // xw=510-15-15=480.
            int x0 = vb.x + insets.left;
            int xw = (vb.x + vb.width) - insets.right - x0;
            int y0 = vb.y + insets.top;
            int yh = (vb.y + vb.height) - insets.bottom - y0;
            bounds.setBounds(x0, y0, xw, yh);
            // Pixels per price unit. For example, yh=300 over prices 100 to 110 gives 30.
            double scale = yh / (maxv - minv);
            ObjectListView model = newData.getPlotModel();
            // When this setting is on, lines whose start bar comes before the first plotted bar
            // are still considered.
            boolean legacy = context.getOrderEntrySettings().getBoolean("Show Orders And Positions Outside Visible Timeframe");
            if (model.size() > 0)
            {
                PriceBar minBar = null;
                PriceBar maxBar = null;
                synchronized (model)
                {
                    minBar = (PriceBar) model.first();
                    maxBar = (PriceBar) model.last();
                }
                for (int i = 0; i < orders.size(); i++)
                {
                    OrderLine order = orders.get(i);
                    if (order == null)
                    {
                        continue;
                    }
                    PriceBar key = orders.findKey(order);
                    if (key == null || maxBar == null)
                    {
                        continue;
                    }
                    // A line starting past the last plotted bar is skipped, unless its bar is that
                    // last bar.
                    if ((key.openInterest > maxBar.openInterest) && (key != maxBar))
                    {
                        continue;
                    }
                    if ((key.openInterest < minBar.openInterest) && (!legacy))
                    {
                        continue;
                    }
                    PriceBar to = null;
                    // Integer.MAX_VALUE marks a line with no end bar. Otherwise the end bar is
                    // looked up that many steps from the start bar, and the line is skipped if
                    // that bar is missing or lies before the first plotted bar.
                    if (order.getQuantity() != Integer.MAX_VALUE)
                    {
                        to = (PriceBar) newData.getValue(key, order.getQuantity());
                        if (to == null)
                        {
                            continue;
                        }
                        if ((to.openInterest < minBar.openInterest) && (to != minBar))
                        {
                            continue;
                        }
                    }
                    int index1 = -1;
                    int index2 = -1;
                    // Both index lookups run under the plot model's lock, so they see the same
                    // list. An index of -1 means the bar is not plotted.
                    synchronized (model)
                    {
                        index1 = model.indexOf(key);
                        if (to != null)
                        {
                            index2 = model.indexOf(to);
                        }
                    }
                    double price = order.getAveragePrice();
                    // A line is drawn when its start bar is plotted, or when its price is a number
                    // within the visible range.
                    if (index1 >= 0 || (!Double.isNaN(price) && (Double.compare(price, minv) >= 0) && (Double.compare(price, maxv) <= 0)))
                    {
                        order.setVisible(true);
                        // Example: yh=300, y0=20, minv=100, scale=30 and price 105 give
                        // y=320-150=170.
                        int y = (yh + y0) - (int) ((price - minv) * scale);
                        int x = 0;
                        if (index1 < 0)
                        {
                            // When the start bar is not plotted, the line starts 100 pixels left
                            // of the plot area, so it enters from off-screen.
                            x = x0 - 100;
                        } else
                        {
                            // Center of candle index1, for example x0=15, width 6, spacing 2,
                            // index 3, offset 0 gives 15+24+3=42.
                            x = x0 + (candleSpacing + candleWidth) * (index1) + (candleWidth >> 1) + offsetX;
                        }
                        if (index2 < 0)
                        {
                            // Without a plotted end bar, the line runs to the plot area's right
                            // edge and the boolean passed is false.
                            order.paint(g, mode, x, (x0 + xw), y, false, bounds, font);
                        } else
                        {
                            order.paint(g, mode, x, x0 + (candleSpacing + candleWidth) * (index2) + (candleWidth >> 1) + offsetX, y, true, bounds, font);
                        }
                    }
                }
            }
        } catch (Throwable t)
        {
            // A failure here is reported, and the clip is still restored below because that step
            // sits outside the try.
            ErrorReporter.report(t, getClass(), "paint");
        }
        if (clip != null)
        {
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        } else
        {
            g.setClip(null);
        }
    }


    /**
     * The bold font is re-derived only when its size or family differs from the view's current
     * font settings.
     */
    private void updateFont()
    {
        if(view==null)
        {
            return;    
        }
        FontSizeController settings = view.getFontSizeController();
        Font base=settings.getFont();
        if (Float.compare(font.getSize2D(),settings.getSize())!=0 || !FontFactory.isSameFamily(font, base))
        {
            font = FontFactory.deriveFontBySizeAndStyle(base,settings.getSize(), FontStyle.STYLE_BOLD);
        }
    }

    @Override
    public void draw(Graphics g)
    {
        // Paints tooltips only for lines the last paint made visible. It clips to the view bounds
        // and then puts back the caller's clip, which may be null.
        if(view==null)
        {
            return;    
        }
        updateFont();
        Rectangle vb = view.getBounds();
        Rectangle clip = g.getClipBounds();
        g.setClip(vb);
        try
        {
            int count = orders.size();
            for (int i = 0; i < count; i++)
            {
                OrderLine order = orders.get(i);
                if (order == null || !order.isVisible())
                {
                    continue;
                }
                order.paintTooltip(g,font);
            }            
        } catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "paint tooltips");
        }
        g.setClip(clip);
    }

    private void refresh()
    {
        // The view is read into a local once, so the null check and the call use the same
        // reference.
        if (isReleased2())
        {
            return;
        }
        rebuildOrders();
        ChartLayoutHost view2=view;
        if(view2!=null)
        {
            view2.updateLayout();
        }
    }


    private void rebuildOrders()
    {
        // The list is cleared before the checks below, so a released or disabled layer holds no
        // lines.
        orders.clear();
        if (isReleased2())
        {
            return;
        }
        if (data == null || !data.isEmpty())
        {
            return;
        }
        needsRefresh = false;
        // With order entry disabled, the list stays empty and needsRefresh stays false.
        if (!context.getOrderEntrySettings().isEnabled())
        {
            return;
        }
        ObjectListView cpy = model.getOpenOrders();
        for (int i = 0; i < cpy.size(); i++)
        {
            CVSOrder order = (CVSOrder) cpy.get(i);
            if (order == null)
            {
                continue;
            }
            // Only working, filled or partially filled, and unplaced orders get a line; orders
            // without a source time are skipped next.
            if (!OrderStatusHelper.isWorking(order) && !OrderStatusHelper.isFilledOrPartiallyFilled(order) && !OrderStatusHelper.isUnplaced(order))
            {
                continue;
            }
            Timestamp2 date = order.getSourceTime();
            if (date == null)
            {
                continue;
            }
            long time = date.getLocalTime();
            PriceBar item = data.getByTime(time);
            if (item == null && data.getCount() > 0)
            {
                // If no bar matches the order time, the order is placed on getLast() when its
                // time is at or past getFirst() (so past the last bar), and a rebuild is
                // requested. Otherwise only working or unplaced orders fall back to getFirst();
                // filled orders with no bar are dropped.
                if (time >= data.getFirst().openInterest)
                {
                    item = data.getLast();
                    needsRefresh = true;
                } else if (OrderStatusHelper.isWorking(order) || OrderStatusHelper.isUnplaced(order))
                {
                    item = data.getFirst();
                }
            }
            if (item == null)
            {
                continue;
            }
            PriceBar item2 = null;
            double avgPrice = Double.NaN;
            // For filled orders, the end time starts at the order time and moves to the latest
            // position timestamp. avgPrice is taken from the entry holding the latest timestamp so
            // far, and on equal timestamps the later entry wins.
            if (OrderStatusHelper.isFilledOrPartiallyFilled(order))
            {
                ObjectListView positions = model.getPositionsFor(order);
                long endTime = 0;
                if (order.getSourceTime() != null)
                {
                    endTime = order.getSourceTime().getLocalTime();
                }
                if (positions != null)
                {
                    for (int k = 0; k < positions.size(); k++)
                    {
                        OrderEntry item3 = (OrderEntry) positions.get(k);
                        if (item3 != null)
                        {
                            if (item3.getTimestamp() != null)
                            {
                                endTime = Math.max(endTime, item3.getTimestamp().getLocalTime());
                                if (endTime == item3.getTimestamp().getLocalTime())
                                {
                                    avgPrice = item3.getQuantity();
                                }
                            }
                        }
                    }
                }
                item2 = data.getByTime(endTime);
                if (item2 == null)
                {
                    // If the end time has no bar, the second-to-last bar decides whether to fall
                    // back to getLast(). In either case a rebuild is requested.
                    PriceBar item3 = data.getItem(data.getCount() - 2);
                    if (item3 != null)
                    {
                        if (item3.openInterest < endTime)
                        {
                            item2 = data.getLast();
                        }

                    }
                    needsRefresh = true;
                }
            }
            // The bar count from start to end. For example, start index 3 and end index 7 give 4.
            // When the end bar is not found scanning forward, the count runs to the end of the
            // data.
            int quantity = Integer.MAX_VALUE;
            if (item != null && item2 != null)
            {
                int index = data.indexOf(item);
                int index2 = index;
                while (index2 < data.getCount() && data.getItem(index2) != item2)
                {
                    index2++;
                }
                quantity = index2 - index;
            }
            boolean added = false;
            // Lines on the same bar are tried in order, and the order joins the first whose
            // matches accepts it with avgPrice.
            ObjectList values = orders.getOrders(item);
            if (values != null)
            {
                for (int j = 0; j < values.size(); j++)
                {
                    OrderLine order2 = (OrderLine) values.get(j);
                    if (order2 == null)
                    {
                        continue;
                    }
                    if (order2.matches(order,avgPrice))
                    {
                        order2.addOrder(order, quantity);
                        added = true;
                        break;
                    }
                }
            }
            if (!added)
            {
                // An order that matches no line on its bar gets a new line under that bar.
                OrderLine orderPosition = new OrderLine(view, order,quantity, model, context);
                orders.addOrder(item, orderPosition);
            }
        }
    }


    /**
     * Single clicks are never consumed by this layer.
     */
    @Override
    public boolean handleClick(int x, int y)
    {
        return false;
    }

    @Override
    public boolean handleMousePress(int x, int y)
    {
        // Returns true for the first visible line under the point. Errors are reported and treated
        // as a miss.
        try
        {
            int count = orders.size();
            for (int i = 0; i < count; i++)
            {
                OrderLine op = orders.get(i);
                if (op == null || !op.isVisible())
                {
                    continue;
                }
                boolean isOver = op.isPointOver(x, y);
                if (isOver)
                {
                    return true;
                }
            }
            
        } catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "mouse right clicked");
        }
        return false;
    }


    @Override
    public boolean handleMouseMove(int x, int y)
    {
        try
        {
            // Stops at the first visible line whose hover state changed, so lines after it are not
            // updated on that move.
            int count = orders.size();
            for (int i = 0; i < count; i++)
            {
                OrderLine op = orders.get(i);
                if (op == null || !op.isVisible())
                {
                    continue;
                }
                boolean ch = op.updateHover(x, y);
                if (ch)
                {
                    return true;
                }
            }
        } catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "mouse moved");
        }
        return false;
    }

    @Override
    public boolean handleDrag(int x, int y)
    {
        return false;
    }

    @Override
    public boolean handleMouseRelease(int x, int y)
    {
        return false;
    }

    @Override
    public boolean handleDoubleClick(int x, int y)
    {
        return false;
    }

    @Override
    public void update()
    {
        // Every early exit stores NaN for both ends, so a range from an earlier call does not
        // linger.
        double minValueV = Double.NaN;
        double maxValueV = Double.NaN;
        DataSource2 input = data;
        try
        {
            if (!context.getOrderEntrySettings().isEnabled())
            {
                minValue = minValueV;
                maxValue = maxValueV;
                return;
            }

            if (!context.getOrderEntrySettings().isShowOrders())
            {
                minValue = minValueV;
                maxValue = maxValueV;
                return;
            }
            if (input == null)
            {
                minValue = minValueV;
                maxValue = maxValueV;
                return;
            }
            SeriesAccessor newData = input.getSettings();
            if (newData == null)
            {
                minValue = minValueV;
                maxValue = maxValueV;
                return;
            }
            if (orders.size() == 0)
            {
                minValue = minValueV;
                maxValue = maxValueV;
                return;
            }
            ObjectListView model = newData.getPlotModel();
            // Only lines whose start bar is in the plot model count, and the scan holds the
            // model's lock.
            synchronized (model)
            {
                for (int i = 0; i < model.size(); i++)
                {
                    PriceBar item = (PriceBar) model.get(i);
                    ObjectList values = orders.getOrders(item);
                    if (values != null)
                    {
                        for (int j = 0; j < values.size(); j++)
                        {
                            OrderLine order = (OrderLine) values.get(j);
                            if (order == null)
                            {
                                continue;
                            }

                            // NaN bounds are skipped, and the first number found seeds the minimum
                            // or maximum.
                            double o1 = order.getLowerBound();
                            if (!Double.isNaN(o1))
                            {
                                if (Double.isNaN(minValueV))
                                {
                                    minValueV = o1;
                                } else
                                {
                                    minValueV = Math.min(minValueV, o1);
                                }
                            }
                            o1 = order.getUpperBound();
                            if (!Double.isNaN(o1))
                            {
                                if (Double.isNaN(maxValueV))
                                {
                                    maxValueV = o1;
                                } else
                                {
                                    maxValueV = Math.max(maxValueV, o1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t)
        {
            // After an error, whatever was collected before it is still stored below.
            ErrorReporter.report(t, getClass(), "update min & max");
        }
        minValue = minValueV;
        maxValue = maxValueV;
    }

    @Override
    public double getMinValue()
    {
        return minValue;
    }

    @Override
    public double getMaxValue()
    {
        return maxValue;
    }

    @Override
    public void addPoint(PriceBar item)
    {
        // A new bar rebuilds only when an earlier step flagged a missing bar or new settings.
        if (needsRefresh)
        {
            refresh();
        }
    }

    @Override
    public void addPoints(Vector items)
    {
        if (needsRefresh)
        {
            refresh();
        }
    }

    @Override
    public void updatePoint(PriceBar item)
    {
        // A changed bar always rebuilds, because order and position placement can depend on it.
        refresh();
    }

    @Override
    public void updatePoints(Vector items)
    {
        refresh();
    }
}
