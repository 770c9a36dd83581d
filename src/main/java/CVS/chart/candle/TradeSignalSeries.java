/*
 * Draws a marker for each plot item that the data source flags as a buy (an arrow below the point)
 * or a sell (an arrow above it), with an optional text label. The constructor publishes two
 * boolean and three color properties, and draw and getColor read those properties back from the
 * attribute container on each call; attach does nothing, so the settings object keeps its initial
 * values. Items are laid out left to right in slots as in the other series, and getValueAt
 * hit-tests against the item's value. Without a data source that is a TextValueProvider, nothing
 * is drawn and getColor returns null.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.chart.InteractionMode;
import CVS.chart.SeriesAccessor;
import CVS.chart.TextValueProvider;
import CVS.chart.PaintFlags;
import CVS.chart.DataSetProvider;
import CVS.chart.PlotItem;
import CVS.chart.GraphicsState;
import CVS.indicator.formula.FunctionContext;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The renderer / series.
 *
 */
class TradeSignalSeries extends PlotItem {

    private TradeSignalSettings settings;
    private FunctionContext indicatorData;

    public TradeSignalSeries(
        TradeSignalSettings settings,
        DataSetProvider indicatorData,
        FunctionContext data) {

        super("TradeSignal", indicatorData);
        // Kept by reference, unlike the stick series, so a clone shares this settings object.
        this.settings = settings;
        this.indicatorData = data;

        PropertyFactory pf = PropertyFactory.getInstance();
        PropertyVisitor attr = attributes.getChangeListener();
        Property p;

        // The property names registered here are the keys that draw and getColor later look up, so
        // they must stay identical.
        p =
            (BoolProperty) pf.boolProperty(
                "Show Buy / Sell Labels",
                settings.isShowBuySellLabels());
        p.addChangeListener(getDataAccess());
        attr.visit(p);

        p =
            (BoolProperty) pf.boolProperty(
                "Show indicator name",
                settings.isShowIndicatorName());
        p.addChangeListener(getDataAccess());
        attr.visit(p);

        p =
            pf.colorProperty(
                "Buy Color",
                settings.getBuyColor());
        p.addChangeListener(getDataAccess());
        attr.visit(p);

        p =
            pf.colorProperty("Sell Color", settings.getSellColor());
        p.addChangeListener(getDataAccess());
        attr.visit(p);

        p =
            pf.colorProperty("Current Color", settings.getCurrentColor());
        p.addChangeListener(getDataAccess());
        attr.visit(p);
    }

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }

        indicatorData = null;
        super.release();
    }

    @Override
    public Object clone() {
        // The clone gets the same settings, data source and function context objects.
        return new TradeSignalSeries(settings, dataSource, indicatorData);
    }

    @Override
    protected void applyAttributes(PropertyVisitor attributes) {
        // nop
    }

    @Override
    protected void attach(Property p) {
        // nop
    }

    /**
     * Paints the graph.
     *
     * @param g Canvas on which to paint the graph.
     */
    @Override
    public void draw(
        Graphics g,
        InteractionMode mode,
        GraphicsState state,
        PaintFlags flags) {

        try {
            Rectangle bounds = state.getBounds();
            int offsetX = state.getOffsetX();
            int offsetY = state.getOffsetY();
            double valueLow = state.getValueLow();
            double valueHigh = state.getValueHigh();
            // The background color is used further down to avoid drawing a marker in the same
            // color as the background.
            Color bgColor = state.getColor();

            int x = bounds.x;
            int y1 = bounds.y;
            int y2 = bounds.y + bounds.height;

            double r = (y2 - y1) / (valueHigh - valueLow);

            Object item;
            double valueAt;
            TextValueProvider dsv = null;

            Color c;
            StringBuilder lab;

            try {
                // A data source of the wrong type is caught and leaves dsv null; a null data
                // source also gives null, and both lead to the return below.
                dsv = (TextValueProvider) dataSource;
            } catch(Throwable t) {
                // ignore
            }

            if(dsv == null) {
                return;
            }

            Property pro;
            PropertyContainer pc = getAttributes();
            // The flags are read from the live properties on every paint, so property edits show
            // without touching the settings.
            boolean showBuySellLabels =
                ((Boolean
                    )(pc.getProperty("Show Buy / Sell Labels").getValue())
                   )
                .booleanValue();
            boolean showIndicatorName =
                ((Boolean
                    )(pc.getProperty("Show indicator name").getValue())
                   )
                .booleanValue();

            SeriesAccessor d = dataSource.getSeries();

            if(d == null) {
                return;
            }

            ObjectListView items = d.getPlotModel();
            boolean isBuy, isSell;

            for(int t = 0; t < items.size(); t++) {
                item = items.get(t);
                isBuy = dsv.isBuy(item);
                isSell = dsv.isSell(item);
                valueAt = dsv.getPointValue(item);

                // Items without a value draw nothing but still move x on, keeping later markers in
                // their slots.
                if(Double.isNaN(valueAt)) {
                    x += offsetX + offsetY;
                    continue;
                }

                int realX = x + (offsetX >> 1);
                // Same value-to-pixel mapping as the stick series; with r 2, valueLow 0 and y2
                // 200, a value of 30 lands at y 140.
                int realY = y2 - (int) ((valueAt - valueLow) * r);

                // Reset for each item, so a color is only set for buy, sell or current items;
                // other items leave the canvas color unchanged.
                pro = null;
                if(isBuy) {
                    pro = pc.getProperty("Buy Color");
                } else if(isSell) {
                    pro = pc.getProperty("Sell Color");
                }

                // When the last item is the series' first element, the current color replaces the
                // buy or sell color.
                if((t == items.size() - 1) && (item == d.getFirst())) {
                    pro = pc.getProperty("Current Color");
                }

                if(pro != null) {
                    c = (Color) pro.getValue();
                    // A marker color equal to the background is swapped for a contrasting one so
                    // it stays visible.
                    if((bgColor != null) && bgColor.equals(c)) {
                        c = ColorUtil.contrastingColor(c);
                    }

                    if(mode == InteractionMode.SELECTION) {
                        g.setColor(ChartColors.FOREGROUND);
                    } else {
                        g.setColor(c);
                    }
                }

                // Borrowed from a pool and recycled at the end of each pass; both marker methods
                // catch their own errors, so the recycle line is always reached.
                lab = StringBuilderPool.borrow();
                if(showIndicatorName) {
                    // The name is followed by a space so a following "Buy" or "Sell" is separated
                    // from it.
                    lab.append(dsv.getName()).append(" ");
                }

                // With both flags off the label is an empty string, which is still drawn.
                if(isBuy) {
                    if(showBuySellLabels) {
                        lab.append("Buy");
                    }
                    drawBuyMarker(
                        g,
                        realX,
                        realY,
                        lab.toString());
                } else if(isSell) {
                    if(showBuySellLabels) {
                        lab.append("Sell");
                    }
                    drawSellMarker(
                        g,
                        realX,
                        realY,
                        lab.toString());
                }
                StringBuilderPool.recycle(lab);

                x += offsetX + offsetY;
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "paint");
        }
    }

    /**
     * With y 100, the triangle rows run from 102 to 107, each row t spanning x-t to x+t, so it
     * widens downward; the 5-pixel-wide stem fills 108 to 112 and the label baseline ends at 127,
     * 6 pixels left of x.
     */
    private void drawBuyMarker(Graphics g, int x, int y, String text) {
        try {
            y += 2;
            int h = 6;
            for(int t = 0; t < h; t++) {
                g.drawLine(x - t, y + t, x + t, y + t);
            }

            y += h;
            h = 5;
            g.fillRect(x - 2, y, 5, h);

            y += h;
            if(text != null) {
                y += 14;
                g.drawString(text, x - 6, y);
            }

        } catch(Throwable e) {
            // A drawing failure is reported here instead of breaking the loop in draw.
            ErrorReporter.report(e, getClass(), "paint");
        }
    }

    /**
     * Mirror of the buy marker above the point: with y 100, the triangle rows run from 98 up to
     * 93, the stem fills 88 to 92 and the label baseline sits at 83.
     */
    private void drawSellMarker(Graphics g, int x, int y, String text) {
        try {
            y -= 2;
            int h = 6;
            for(int t = 0; t < h; t++) {
                g.drawLine(x - t, y - t, x + t, y - t);
            }

            y -= h;
            h = 5;
            g.fillRect(x - 2, y - h + 1, 5, h);

            y -= h;
            if(text != null) {
                y -= 4;
                g.drawString(text, x - 6, y);
            }

        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "paint");
        }
    }

    /**
     * Finds the objects displayed at a particular point.
     *
     * @param x Horizontal position.
     * @param y Vertical position.
     * @return <code>Object</code> if item corresponds to (x, y), otherwise
     * returns <code>null</code>                
     */
    @Override
    public Object getValueAt(int x, int y) {
        // The nearest item by x is taken first; the vertical distance then decides the hit.
        Object item = getNearestValue(x);

        if(item == null) {
            return item;
        }

        GraphicsState state = getGraphicsState();
        Rectangle bounds = state.getBounds();
        double of = dataSource.getPointValue(item);

        if(Double.isNaN(of)) {
            return null;
        }

        double valueLow = state.getValueLow();
        double valueHigh = state.getValueHigh();

        int y1 = bounds.y;
        int y2 = bounds.y + bounds.height;
        double r = (y2 - y1) / (valueHigh - valueLow);

        // Only the value's own pixel row is computed here, because the markers have no vertical
        // span in this test.
        y1 = y2 - (int) ((of - valueLow) * r);

        int threshold = 5;

        // A click within 5 pixels above or below that row returns the item; with the value at y
        // 140, y from 135 to 145 hits.
        if(((y1 - threshold) <= y) && (y <= (y1 + threshold))) {
            return item;
        }
        return null;
    }

    @Override
    public Color getColor(Object value) {
        // Same type check as draw: without a TextValueProvider there is no color to give.
        TextValueProvider dsv = null;
        try {
            dsv = (TextValueProvider) dataSource;
        } catch(Throwable t) {
            // ignore
        }

        if(dsv == null) {
            return null;
        }

        // Colors are read from the live properties; an item that is neither buy nor sell gets
        // null, and the current color is not used here.
        if(dsv.isBuy(value)) {
            return (Color)
                (getAttributes().getProperty("Buy Color").getValue());
        } else if(dsv.isSell(value)) {
            return (Color)
                (getAttributes().getProperty("Sell Color").getValue());
        }

        return null;
    }

}
