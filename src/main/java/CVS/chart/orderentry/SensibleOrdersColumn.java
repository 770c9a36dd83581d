package CVS.chart.orderentry;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.quotes.QuoteModel;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.q.c.hotkeys.HotkeyAction;
import CVS.q.c.hotkeys.KeyBinding;
import app.chart.popup.ChartColors;
import CVS.workspace.KeyStrokes;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.client.orderentry.entry.OrderBuilder;
import CVS.orderentry3.OrderDetailsPanel;
import CVS.orderentry3.OrderMenu;
import CVS.orderentry3.OrderTypeUtil;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.tooltip.CancelOrdersTooltip;
import CVS.order.tooltip.CancelReplaceTooltip;
import CVS.order.tooltip.ClickActionTooltip;
import CVS.order.tooltip.RefreshableTooltip;
import CVS.order.tooltip.Tooltip;
import app.order.text.OrderStatusHelper;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.accounts.combo.PreviewMode;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.text.OrderEntryUtilities;
import CVS.action.Action2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceTicks;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * This class is used to render the "quick order" column.
 */
class SensibleOrdersColumn extends HotkeyAction{

    private ChartSettings2 chartStyle;
    /**
     * Bounds (window coordinates) for this column.
     */
    private Rectangle bounds;
    /**
     * Bounds (window coordinates) for tool tip
     */
    private Rectangle tooltipBounds;
    /**
     * The background color.
     */
    private Color backgroundColor;
    /**
     * The chart background color.
     */
    private Color backgroundName;
    /**
     * The Buy color.
     */
    private Color buyColor;
    /**
     * The Sell color.
     */
    private Color sellColor;
    /**
     * The Aggregate color.
     */
    private Color aggregateColor;
    /**
     * Hover color.
     */
    private Color hoverColor;
    /**
     * Horizontal line color.
     */
    private Color hrLineColor;
    /**
     * Horizontal line width.
     */
    private int hrLineWidth;
    /**
     * The width of the buy/sell buttons.
     */
    private int buttonWidth;
    /**
     * The width of the column.
     */
    private int columnWidth;
    /**
     * If to use an unique slider.
     */
    private boolean singleSlider;
    /**
     * The label font.
     */
    private Font labelFont;
    /**
     * The aggregated (with dimming) composite.
     */
    private Composite dimComposite;

    /**
     * The order entry data source providing the contract.
     */
    private OrderEntryDataSource priceAxisHolder;
    /**
     * The snapshot listener.
     */
    private SnapshotListener chartListener;
    /**
     * The order labels painted in this column.
     */
    private OrderLabelList orderSource;
    /**
     * The current tool tip contents.
     */
    Tooltip tooltip;
    /**
     * The price of the quick trade order.
     */
    double orderPrice;
    /**
     * Hover flags for buy and sell prices.
     */
    private boolean buyHover, sellHover, mouseOverOrder;
    /**
     * Set by the mouse wheel; while true, mouse moves keep orderPrice instead of taking the price
     * under the pointer. Cleared when hover ends or the pointer leaves the column.
     */
    private boolean priceChanged;
    /**
     * The source of the quote used for the market price.
     */
    private DataSource2 positionSource;
    /**
     * The top-level container (window) where this column is located.
     */
    PanelItem chart;

    private OrderEntryPopupMenu popupMenu;
    private DefaultMenuModel actionGroup;
    private DialogButtons popupListener;

    /**
     * The dragging information.
     */
    PressState dragState;
    private WindowFocusHandler focusListener;

    /**
     * The shared popup info.
     */
    private OrderHolder menuState;
    /**
     * The column position on the screen
     */
    private app.chart.side.Side columnAlignment;

    /**
     * Column constructor.
     * @param chart the chart window containing the column.
     * @param chartStyle the style for the column.
     * @param llistener the order entry data source.
     * @param orders the order labels of the column.
     */
    public SensibleOrdersColumn(PanelItem chart, ChartSettings2 chartStyle, OrderEntryDataSource llistener, OrderLabelList orders) {
        this.chart = chart;
        this.chartListener = new SnapshotListener(this);
        this.priceAxisHolder = llistener;
        // A null data source is accepted; no listener is registered then.
        if (priceAxisHolder != null) priceAxisHolder.addListener(chartListener);
        this.orderSource = orders;

        // Allocate the column.
        columnWidth = 20;
        // The slider between the buy and sell columns is one pixel narrower than a column: 19 px.
        buttonWidth = columnWidth - 1;
        // Layout the column at the origin - to be updated when the
        // column rectangle is provided.
        bounds = new Rectangle();
        tooltipBounds = new Rectangle(bounds);
        buyHover = false;
        sellHover = false;
        mouseOverOrder = false;
        priceChanged = false;

        tooltip = null;
        orderPrice = Double.NaN;
        positionSource = null;
        singleSlider = false;

        // 60% opacity over existing pixels, used to dim the header when neither side is hovered.
        dimComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.6f);
        // Paint the column based on the properties.
        applyStyle(chartStyle);

        // Key strokes active while the chart has the focus.
        bind( new KeyBinding( KeyEvent.VK_ENTER, true ), "Show Popup" );

        bind( new KeyBinding( KeyEvent.VK_UP, true ), "Move Up Unit" );
        bind( new KeyBinding( KeyEvent.VK_PAGE_UP, true ), "Move Up Page" );
        bind( new KeyBinding( KeyEvent.VK_DOWN, true ), "Move Down Unit" );
        bind( new KeyBinding( KeyEvent.VK_PAGE_DOWN, true ), "Move Down Page" );

        bind( new KeyBinding( KeyStrokes.ctrlLeft.getKeyCode(), KeyStrokes.ctrlLeft.getModifiers(), true ), "Place Buy Order" );
        bind( new KeyBinding( KeyStrokes.ctrlRight.getKeyCode(), KeyStrokes.ctrlRight.getModifiers(), true ), "Place Sell Order" );

        setLevel((byte) 3);

        this.focusListener = new WindowFocusHandler(this);
        // Removed again in release.
        this.chart.getComponent().addFocusListener(this.focusListener);
    }

    /**
     * Release the column.
     */
    @Override
    public void release() {
        // A second call does nothing.
        if (this.isReleased2() == true) return;
        // Listeners are removed before chart and data source are nulled, since both are needed to
        // reach them.
        this.chart.getComponent().removeFocusListener(this.focusListener);
        if (popupMenu != null) popupMenu.dispose();
        if(tooltip!=null){
            tooltip.release();
            tooltip = null;
        }
        this.positionSource = null;
        this.orderSource = null;
        if (priceAxisHolder != null) priceAxisHolder.removeListener(chartListener);
        this.priceAxisHolder = null;

        this.chart = null;
        super.release();
    }

    /**
     * Set the column bounds.
     *
     * @param x the column x position (window).
     * @param y the column y position (window).
     * @param width the column width.
     * @param height the column height.
     */
    public void setBounds(int x, int y, int width, int height) {
        if (this.isReleased2() == true) return;
        bounds.setBounds(x, y, width, height);
        // This is extension of the plot area to the right; the
        // tooltip will be placed within this rectangle.

        int plotX = chart.getPlotArea().getBounds().x + chart.getPlotArea().getAxisWidth() + 1;
        // The tooltip region starts one pixel right of the plot's price axis and has the column's
        // height.
        tooltipBounds.setBounds(plotX,
                                y, bounds.x + bounds.width, height);
    }

    /**
     * Get the resource bounds.
     *
     * @return the column bound rectangle.
     */
    public Rectangle getBounds() {
        return bounds;
    }
    /**
     * Update the column width; depending on the slider type, the
     * column is expanded or shrunk.
     */
    private void updateWidth(){
        if (this.isReleased2() == true) return;
        // Dual-slider width is two columns plus the slider: (20 << 1) + 19 = 59; single-slider is
        // just 20. Relayout happens only when the width actually changes.
        int newWidth = singleSlider? columnWidth : (columnWidth << 1) + buttonWidth;

        if (newWidth != bounds.width) {
            bounds.setBounds(bounds.x, bounds.y,
                             newWidth, bounds.height);
            chart.revalidate();
        }
    }

    /**
     * Paint the column header.
     *
     * @param g Graphics
     * @param mode the current shared interaction mode.
     * @param x the x position of the slider.
     */
    private void paintHeader(Graphics g, InteractionMode mode, int x) {
        try {
            String sideBText = "B";
            String sideSText = "S";
            g.setFont(FallbackFont.deriveSize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12f));

            int bw = g.getFontMetrics().stringWidth(sideBText);
            int sw = g.getFontMetrics().stringWidth(sideSText);

            int bx,sx;

            int xx = bounds.x + 1;
            int yy = bounds.y;
            int ww = bounds.width -1;
            if (singleSlider) {
                // Single slider: B is centered on the quarter point and S on the three-quarter
                // point of the width.
                bx = xx + ww / 4 - bw / 2;
                sx = xx + 3 * ww / 4 - sw / 2;

            } else {
                // Shift binds after subtraction: the letter is centered in the 20 px buy column,
                // e.g. a 7 px glyph starts 6 px in, and never closer than 2 px to the left edge.
                bx = bounds.x + (columnWidth - bw >> 1);
                if (bx < bounds.x + 2) bx = bounds.x + 2;

                // S is centered in the sell column that starts right after the slider at x, then
                // pulled back to end 2 px inside the right edge.
                sx = x + buttonWidth + (columnWidth - sw >> 1);

                if (sx + sw > bounds.x + bounds.width)
                    sx = bounds.x + bounds.width - sw - 2;

            }
            Graphics2D g2d = (Graphics2D) g;
            // Dim the header when neither side is hovered.
            boolean dimText = !buyHover && !sellHover;
            // Only the band fill is dimmed; the composite is restored before the letters, so they
            // stay fully opaque.
            Composite c = g2d.getComposite();
            if (dimText) {
                g2d.setComposite(dimComposite);
            }

            int fh = g.getFontMetrics().getHeight();

            int fa = g.getFontMetrics().getAscent();
            int fd = fh - fa;
            // Since fd = fh - fa this is fd - fd/2 + 1; height 15 and ascent 12 give descent 3 and
            // a baseline 3 px above the column top, inside the header band.
            int vc = fh - fa - fd/2+1;

            // Draw the header background
            if (mode == InteractionMode.SELECTION) {
                g.setColor(ChartColors.BACKGROUND);
                // The header band is the fh pixels just above bounds.y, outside the column
                // rectangle; the right half takes ww - ww / 2 so an odd pixel is not lost.
                g.fillRect(xx, yy - fh, ww / 2, fh);
                g.setColor(ChartColors.BACKGROUND);
                g.fillRect(xx + ww / 2, yy - fh, ww - ww / 2, fh);
            } else {
                g.setColor(buyColor);
                g.fillRect(xx, yy - fh, ww / 2, fh);
                g.setColor(sellColor);
                g.fillRect(xx + ww / 2, yy - fh, ww - ww / 2, fh);
            }

            if (dimText)
                g2d.setComposite(c);

            if (mode == InteractionMode.SELECTION)
                g.setColor(ChartColors.FOREGROUND);
            else
                g.setColor(Color.WHITE);

            g.drawString(sideBText, bx,   yy - vc);
            g.drawString(sideSText, sx,   yy - vc);
        } catch (Throwable e) {
             ErrorReporter.report(e, getClass(), "Chart - OE: paint the header for the sensible column");
        }
    }
    /**
     * Paint the column.
     * @param g the current graphics context (window).
     * @param mode the current shared interaction mode.
     * @param font the font to be used to paint the column contents.
     */
    public void paint(Graphics g, InteractionMode mode, Font font) {
        if (this.isReleased2() == true) return;
        try {
            double maxPrice = chart.getMaxPrice(); // take the max value from the main chart
            double minPrice = chart.getMinPrice();
            // Shift binds after subtraction, so this is (width - buttonWidth) / 2: with width 59
            // and buttonWidth 19 the slider starts 20 px in, right after one column.
            int ww = bounds.width - buttonWidth >> 1;
            int bx = bounds.x + ww;
            labelFont = font;
            // Paint the column header.
            paintHeader(g, mode, bx);
            // Paint the column.
            g.setFont(font);

            Color oeBackgroundColor = backgroundColor;

            if (buyHover || sellHover) oeBackgroundColor = hoverColor;
            if(mode == InteractionMode.SELECTION){
                g.setColor(ChartColors.BACKGROUND);
            }else{
                g.setColor(oeBackgroundColor);
            }

            g.fillRect(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height);// this is the solid background of the OE

            if (singleSlider == false) {
                // Paint the slider background.
                if(mode== InteractionMode.SELECTION){
                    g.setColor(ChartColors.FOREGROUND);
                }else{
                    g.setColor(backgroundName);
                }
                g.fillRect(bx, bounds.y + 1, buttonWidth, bounds.height - 2);// middle panel

                // Paint the slider separating line.
                if(mode== InteractionMode.SELECTION){
                    g.setColor(ChartColors.BACKGROUND);
                }else{
                    g.setColor(oeBackgroundColor);
                }
                int xx = bounds.x + (bounds.width >> 1);
                g.drawLine(xx, bounds.y + 1, xx, bounds.y + bounds.height - 1);
            }
            if (buyHover || sellHover || this.isActive()) {
                if (dragState != null) {// paint the drag marker
                    // Diamond 10 px wide and 10 px tall centered on pressY; (20 >> 1) - 5 = 5
                    // centers it in a 20 px column, and sell hover moves it to the sell column.
                    int x = (columnWidth >> 1) - 5;
                    int xx = bounds.x + x;
                    if (!singleSlider) {
                        if (sellHover) xx = bx + buttonWidth + x;
                    }
                    if(mode == InteractionMode.SELECTION){
                        g.setColor(ChartColors.FOREGROUND);
                    }else{
                        g.setColor(dragState.target.getTextColor());
                    }

                    g.drawLine(xx, dragState.pressY, xx + 5, dragState.pressY - 5);
                    g.drawLine(xx + 5, dragState.pressY - 5, xx + 10, dragState.pressY);
                    g.drawLine(xx + 10, dragState.pressY, xx + 5, dragState.pressY + 5);
                    g.drawLine(xx + 5, dragState.pressY + 5, xx, dragState.pressY);
                } else if ( !mouseOverOrder && tooltip!=null) {// draw the horizontal price line
                    // A zero range would divide by zero in the Y mapping.
                    if (Double.compare(maxPrice, minPrice) != 0) {
                        int xx1 = bounds.x;
                        int xx2 = bounds.x + bounds.width;
                        if (singleSlider) {
                            g.setColor(hrLineColor);
                        } else {
                            if (sellHover) {
                                g.setColor(sellColor);
                                // Sell hover covers only the sell column, from (width +
                                // buttonWidth) / 2 to the right edge; buy hover runs from the left
                                // edge to (width - buttonWidth) / 2.
                                xx1 = bounds.x + (bounds.width + buttonWidth >> 1);
                                xx2 = bounds.x + bounds.width;
                            } else if (buyHover) {
                                g.setColor(buyColor);
                                xx1 = bounds.x;
                                xx2 = bounds.x + (bounds.width - buttonWidth >> 1);
                            }
                        }
                        if(mode==InteractionMode.SELECTION ){
                            g.setColor(ChartColors.FOREGROUND);
                        }
                        // Within this class the value from getMinPrice maps to the top edge
                        // (bounds.y) and getMaxPrice to the bottom, so a price is on screen only
                        // when maxPrice <= price <= minPrice.
                        if (Double.compare(orderPrice,minPrice)<=0 && Double.compare(orderPrice,maxPrice)>=0) {
                            // Top-down linear map: with minPrice 110, maxPrice 100, height 200 and
                            // orderPrice 105, y = bounds.y + 200 * (-5) / (-10) = bounds.y + 100.
                            int y = (int) Math.round(bounds.y + bounds.height * (orderPrice - minPrice) / (maxPrice - minPrice));
                            // Draws hrLineWidth one-pixel rows downward from y. The plot extension
                            // runs from the tooltip region to the column for a right-hand column,
                            // otherwise from the column to the plot width minus the axis.
                            for (int i = 0; i < hrLineWidth; i++) {
                                g.drawLine(xx1, y + i, xx2, y + i);
                                if(app.chart.side.Side.isRight(this.columnAlignment)){
                                    g.drawLine(tooltipBounds.x, y + i, bounds.x-1, y + i);
                                }else{
                                    int plotAreaWidth = chart.getPlotArea().getBounds().width;
                                    int axisWidth = chart.getPlotArea().getAxisWidth();
                                    int maxX = plotAreaWidth - axisWidth -1;
                                    g.drawLine(bounds.x, y + i, maxX, y + i);
                                }

                            }
                            // Second pass repaints the plot-area part in the line color, so only
                            // the part over the column keeps the side color.
                            if(mode==InteractionMode.SELECTION ){
                            g.setColor(ChartColors.FOREGROUND);
                            }else{
                                g.setColor(hrLineColor);
                            }
                            for (int i = 0; i < hrLineWidth; i++) {
                                if(app.chart.side.Side.isRight(this.columnAlignment)){
                                    g.drawLine(tooltipBounds.x, y + i, bounds.x-1, y + i);
                                }else{
                                    int plotAreaWidth = chart.getPlotArea().getBounds().width;
                                    int axisWidth = chart.getPlotArea().getAxisWidth();
                                    int maxX = plotAreaWidth - axisWidth -1;
                                    g.drawLine(bounds.x, y + i, maxX, y + i);
                                }
                            }
                        }
                    }
                }
            }
            if (Double.compare(maxPrice, minPrice) != 0) {
                int n = orderSource.size();
                // this block draws the order labels.
                for (int i = 0; i < n; i++) {
                    OrderLabel label = orderSource.get(i);
                    if (!label.isVisible()) continue;

                    double price = label.getAveragePrice();
                    // Pixels per price unit; with height 200, min 110 and max 100 this is 20, so a
                    // label at 105 lands at bounds.y + 200 - 5 * 20 = bounds.y + 100, the same row
                    // as the price line.
                    double delta = bounds.height / (minPrice - maxPrice);

                    // NaN prices and prices outside [maxPrice, minPrice] are skipped, not clamped
                    // to an edge.
                    if (Double.isNaN(price) || Double.compare(price, maxPrice) < 0 || Double.compare(price, minPrice) > 0) continue;
                   // paint the orders label
                    int x = (columnWidth >> 1) - 5;
                    int xx = bounds.x + x;
                    int yy = bounds.y + bounds.height - (int) ((price - maxPrice) * delta);

                    // In dual-slider mode sell labels move right by (width + buttonWidth) / 2;
                    // with 59 and 19 that is 39 px, where the sell column starts.
                    if (!singleSlider && label.getSide() == Side.SELL)// if this order is sell then put it on the right
                        xx += (bounds.width
                                + buttonWidth) >> 1;

                    label.paintAt(g, xx, yy);
                }
            }

            // && binds before ||: the tooltip is painted when no label is hovered, or during an
            // active drag even over a label.
            if (tooltip != null && (!mouseOverOrder || dragState != null && dragState.active)) {
                // Paint the tool tip.

                tooltip.setFont(font);

                tooltip.positionWithin(bounds.x - tooltip.getBounds().width,
                                       tooltip.getBounds().y,
                                       tooltipBounds);
                tooltip.paintContents(g);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - OE: paint sensible orders column");
        }
    }

    /**
     * Set the chart style; this does nothing.
     *
     * @param s the current chart style.
     */
    public void setChartStyle(ChartSettings2 s) {
    }

    /**
     * Apply a style to the column.
     *
     * @param s the chart style.
     */
    public void applyStyle(ChartSettings2 s) {
        chartStyle = s;
        backgroundName = s.getDrawing().getColor("Background");
        // Light backgrounds are dimmed twice for the column and once more for hover; dark ones are
        // lightened once and once more for hover.
        if(!ColorUtils.isDark(backgroundName)){
            backgroundColor = ColorUtils.dim(backgroundName);
            backgroundColor = ColorUtils.dim(backgroundColor);
            hoverColor = ColorUtils.dim(backgroundColor);
        }else{
            backgroundColor = ColorUtils.lighten(backgroundName);
            hoverColor = ColorUtils.lighten(backgroundColor);
        }

        // Load the Order Entry settings of the chart.
        buyColor = s.getOrderEntrySettings().getColor("Buy");
        sellColor = s.getOrderEntrySettings().getColor("Sell");
        aggregateColor = s.getOrderEntrySettings().getColor("Agregate");
        hrLineColor = s.getOrderEntrySettings().getColor("Hr Line Color");
        hrLineWidth = s.getOrderEntrySettings().getInt("Hr Line Width");
        if (tooltip!=null) tooltip.loadSettings(s.getTooltipSettings());
        singleSlider = s.getOrderEntrySettings().getBoolean("Orders Scale Single Slider");

        int fontSize = s.getDrawing().getInt("Font size");
        labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Load the default label font.
        labelFont = FontFactory.deriveFontBySize(labelFont, 12f);
        // Update the font size
        labelFont = FontFactory.deriveFontBySize(labelFont, fontSize);

        // Runs after singleSlider is read, so the width matches the new slider mode.
        updateWidth();

        // Preventing the contrast between the color and the background.
        buyColor = ensureContrast(buyColor,backgroundName);
        sellColor = ensureContrast(sellColor,backgroundName);
        aggregateColor = ensureContrast(aggregateColor,backgroundName);
        hrLineColor = ensureContrast(hrLineColor,backgroundName);
    }
    /**
     * Check if the current color has any contrast agains the background.
     *
     * @param fcolr the foreground color to be adjusted.
     * @param bgcolr the background color.
     * @return the fcolor or the adjusted color for contrase if they are the same.
     */
    private Color ensureContrast(Color fcolr, Color bgcolr){
        // Near-identical colors pass unchanged; a null background leaves the color as given.
        if( bgcolr != null && bgcolr.equals(fcolr)){// if the background and the foreground color are the same then adjust it
            fcolr = ColorUtil.adjustColor(fcolr);
        }
        return fcolr;
    }
    /**
     * Handle a mouse move event.
     *
     * @param x the mouse x position (window).
     * @param y the mouse y position (window).
     * @return true if the event was handled.
     */
    public boolean onMouseMove(int x, int y) {
        boolean mouseMoved = false;
        try {
            // Previous label-hover state; mouseMoved becomes true only when the pointer enters a
            // label, not while it stays on one.
            boolean mouseOver = mouseOverOrder;
            mouseOverOrder = false;
            // Check if any visible order label is hovered.
            int n = orderSource.size();
            for (int i = 0; i < n; i++) {
                OrderLabel label = orderSource.get(i);
                if (!label.isVisible()) continue;
                if (label.contains(x, y)) {
                    mouseOverOrder = true;
                    mouseMoved = !mouseOver;
                    break;
                }
            }

            if (!mouseOverOrder) {
                if (bounds.contains(x, y)) {
                    // The first entry into the column creates the shared popup info and notifies
                    // the owner; later moves skip this while the column is active.
                    if (!this.isActive()){
                        menuState = new OrderHolder(this);
                        this.menuState.component = getOwner().getTarget();
                        this.notifyOwner();
                    }
                    // A fresh hover resets priceChanged, so a wheel-chosen price survives only
                    // moves within the same hover.
                    if(!buyHover && !sellHover){
                        priceChanged = false;
                    }
                    if(!priceChanged){
                        orderPrice = priceAt(x, y); // calculate the price with the Y coordinate of the mouse pointer.
                        showTooltip(orderPrice); // update the tooltip with the price.
                    }
                    // Every move inside the column is reported as handled, even when nothing
                    // changed.
                    return true;
                } else { // mouse neither over an order nor in the bounds of the quick order column
                    // Leaving the column drops the wheel lock; hover state and shared popup info
                    // are cleared only if a side was hovered.
                    priceChanged = false;
                    if (buyHover || sellHover) {
                        clearHoverState();
                        // Clear state.
                        if (menuState!=null && menuState.component!=null){
                            menuState.component.notifyOwner();
                            menuState = null;
                        }
                        mouseMoved = true;
                    }
                }
            }
            return mouseMoved;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - OE: mouse moved over sensible column");
        }
        return mouseMoved;
    }

    /**
     * Clear the hover state and hide the tool tip if needed.
     *
     * @return true when the column was updated.
     */
    public boolean clearHover() {
        // True when a side was hovered or a tooltip was released, i.e. when a repaint is needed.
        boolean update = buyHover || sellHover;
        buyHover = false;
        sellHover = false;
        priceChanged = false;
        if (tooltip != null) {
            tooltip.release();
            tooltip = null;
            update = true;
        }
        return update;
    }

    /**
     * Handle a double mouse click event.
     *
     * @param x the mouse x position.
     * @param y the mouse y position.
     * @return true when the event was handled.
     */
    public boolean onDoubleClick(int x, int y) {
        int n = orderSource.size();
        for (int i = 0; i < n; i++) {
            OrderLabel label = orderSource.get(i);
            if (!label.isVisible()) continue;

            // A click on a visible label is left to the label handling, so no order is placed from
            // it.
            if (label.contains(x, y)) return false;
        }

        if (bounds.contains(x, y)&&OrderTypeUtil.isDoubleClickEnabled()) {
            double price = priceAt(x, y);
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();
            // The side comes from buyHover and the price is re-read from Y, ignoring any wheel or
            // key adjustment.
            placeOrder(buyHover, price, false,  new OrderEvent(account, null,
                "Charts -> OE Bar -> mouseDoubleClicked at x = " + x + " y = " +y,
                "user action",
                "Charts"));
            return true;
        }
        return false;
    }

    /**
     * Handle a single mouse click event.
     *
     * @param x the mouse x position.
     * @param y the mouse y position.
     * @return true when the event was handled.
     */
    public boolean onLeftClick(int x, int y) {
        int n = orderSource.size();
        for (int i = 0; i < n; i++) {
            OrderLabel label = orderSource.get(i);
            if (!label.isVisible()) continue;
            if (label.contains(x, y)) return false;
        }
        if(bounds.contains(x, y) && OrderTypeUtil.isSingleClickEnabled()){
            // Unlike a double click, this keeps wheel or key adjustments; the Y price is used only
            // when orderPrice is NaN.
            double price = orderPrice;
            if (Double.isNaN(price))
                price = priceAt(x, y);

            MessageView account = OrderEntryController.getInstance().getCurrentAccount();

            // In single-slider mode a left click always buys; a right click sells.
            placeOrder(singleSlider?true:buyHover, price, false,
            new OrderEvent(account, null,
                "Charts -> OE Bar -> mouseLeftClicked -> price " + priceAt(x, y) + " at x= " + x + " y= " +y,
                "user action",
                "Charts"));
            return true;
        }
        return false;
    }

    /**
     * Handle a right click event.
     *
     * @param x the mouse x position.
     * @param y the mouse y position.
     * @return true when the event was handled.
     */
    public boolean onRightClick(int x, int y){
       // A right click during a drag aborts it: drag info and tooltip are dropped and no order is
       // changed.
       if (dragState!=null){
           clearDrag();
           chart.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
           return true;
       }
       int n = orderSource.size();
       for (int i = 0; i < n; i++) {
            OrderLabel label = orderSource.get(i);
            if (!label.isVisible()) continue;
            if (label.contains(x, y)){
                showPopup(label, x, y);
                return true;
            }
        }
        // Single slider: right click sells at the Y price, only when single-click is enabled; dual
        // slider opens the popup instead.
        if (singleSlider) {
            if(bounds.contains(x, y)&& OrderTypeUtil.isSingleClickEnabled() ){
                double price = priceAt(x, y);
                MessageView account = OrderEntryController.getInstance().getCurrentAccount();
                placeOrder(false, price, false, new OrderEvent(account, null,
                "Charts -> OE Bar -> mouseRightClicked -> price " + priceAt(x, y) + " at x= " + x + " y= " +y,
                "user action",
                "Charts"));
                return true;
            }
        } else {
            if (bounds.contains(x, y)){
                showPopupAt(x, y);
                return true;
            }
        }
        return false;
    }

    /**
     * Handle a pressed event on the column.
     *
     * @param x the mouse x position.
     * @param y the mouse y position.
     * @return true when the event was handled.
     */
    public boolean onPress(int x, int y) {
        dragState = null;
        int n = orderSource.size();
        for(int i=0;i<n;i++){
            OrderLabel label1 = orderSource.get(i);
            if(!label1.isVisible()) continue;

            if(label1.contains(x,y) && label1.getOrderInfo()!=null){
                // Only labels with at least one workable or pending order can be dragged; other
                // labels still consume the press.
                boolean enabled = false;
                ObjectList orders = label1.getOrders();
                for(int j=0;j<orders.size();j++){
                    CVSOrder order = (CVSOrder)orders.get(j);
                    if(OrderStatusHelper.isWorkableOrPending(order)){
                        enabled = true;
                        break;
                    }
                }
                if(!enabled) return true;
                dragState = new PressState(this);
                // The label is copied so the drag target stays fixed while the column's labels
                // change; clearDrag releases the copy.
                dragState.target = new OrderLabel(label1);
                dragState.reset();
                clampDragPosition(dragState,x,y);
                return true;
            }
        }
        // Presses inside the column are consumed even when no drag starts.
        if (bounds.contains(x, y))
            return true;
        return false;
    }

    /**
     * Handle a release event: cancel the dragged orders when dropped
     * outside the column, otherwise replace them at the drop price.
     *
     * @param x the mouse x position (window).
     * @param y the mouse y position (window).
     * @return true if the event was handled.
     */
    public boolean onRelease(int x, int y) {
        if (dragState != null) {
            // A press with no drag event leaves active false, so nothing is sent.
            if (dragState.active) {
                if (dragState.pressed) {
                    // pressed picks the cancel branch; clampDragPosition passes press() whether X
                    // left the column horizontally.
                    cancelDraggedOrders(dragState.target);
                } else {
                    // Update/modify the orders of the label.
                    // The order label is fixed - created while pressing.
                    // The price is defined by the drop point Y.
                    double price = priceAt(dragState.pressX, dragState.pressY);
                    // Uses the clamped drop Y; must run before clearDrag because replaceOrdersAt
                    // reads dragState for its event text.
                    replaceOrdersAt(dragState.target, price);
                }
            }
            // Release the drag info.
            clearDrag();
            // Restore the cursor.
            chart.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return true;
        }
        if (bounds.contains(x, y))
            return true;
        return false;
    }

    /**
     * The column dragging support: start and continue dragging
     * over the chart canvas/window; clear the drag info on a release event (#onRelease).
     * This is needed to switch the cursor to some active state/look.
     *
     * @param x the mouse x position (window).
     * @param y the mouse y position (window).
     * @return true if the event was handled.
     */
    public boolean onDrag(int x, int y) {
        if (dragState != null) {
            // Drop the hover tooltip when the drag starts.
            if (!dragState.active && tooltip!=null) {
                tooltip.release();
                tooltip=null;
            }
            // The first drag event drops the hover tooltip; after that the tooltip is rebuilt on
            // every event to match the drop state.
            dragState.active = true;

            clampDragPosition(dragState,x,y);

            // Update the tooltip.
            if(tooltip!=null){
                tooltip.release();
            }
            tooltip = null;
            // Outside the column the tooltip lists the orders to cancel; inside it shows the
            // replace at the drop price, which is also kept in orderPrice.
            if( dragState.pressed ){
                tooltip = new CancelOrdersTooltip(dragState.target.getOrders().getView(), chartStyle.getTooltipSettings());
            } else{
                tooltip = new CancelReplaceTooltip(priceAxisHolder.getContract(), dragState.target.getOrders(), chartStyle.getTooltipSettings());
                orderPrice = priceAt(dragState.pressX, dragState.pressY);
                ((RefreshableTooltip)tooltip).update(buyHover, orderPrice, currentPrice());
            }
            tooltip.setFont(labelFont);
            // The tooltip rectangle can span out of the instrument plot area.
            tooltip.positionWithin(bounds.x - tooltip.getBounds().width,
                    y,
                    tooltipBounds);

            // Update the cursor - change to some sort of active state.
            chart.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
            return true;
        }
        return false;
    }
    /**
     * Handle a mouse wheel event.
     *
     * @param x the mouse x position (window).
     * @param y the mouse y position (window).
     * @param clicks the ammunt of clicks - positive (up) and negative (down).
     * @return true if the event was handled.
     */
    public boolean onMouseWheel(int x, int y, int clicks) {
        // Wheel input counts only while the column is active or a tooltip is shown.
        if(bounds.contains(x, y) && (this.isActive() || tooltip!=null)){
            // Locks the price so following mouse moves don't snap it back to the pointer.
            priceChanged = true;
            if(priceAxisHolder.getContract()!=null){
                // Negative clicks raise the price and positive clicks lower it: -2 adds 2 ticks, 3
                // subtracts 3.
                if(clicks < 0){
                    orderPrice  = PriceTicks.addTicks(priceAxisHolder.getContract(), orderPrice, -clicks);
                }else{
                    orderPrice  = PriceTicks.subtractTicks(priceAxisHolder.getContract(), orderPrice, clicks);
                }

            }else{
                // Without a contract, one PriceCodec unit per click with the same sign rule.
                double step = PriceCodec.getUnit(' ');
                orderPrice -= clicks*step;
            }

            showTooltip(orderPrice);

            return true;
        }

        return false;
    }

    /**
     * Translate the window coordinate Y to the model price.
     * @return the price corresponding to Y on this chart.
     */
    private double priceAt(int x, int y) {
        if(this.isReleased2()) return Double.NaN;

        // Use the cached chart price when it maps exactly to this Y.
        double price = chart.getCachedPrice();
        if (!Double.isNaN(price)) {
            Point p = pointFor(price);
            if (p != null && p.y == y)
                return price;
        }

        double maxPrice = chart.getMaxPrice();
        double minPrice = chart.getMinPrice();
        // A NaN range or a zero-height column yields NaN.
        if (Double.isNaN(minPrice) || Double.isNaN(maxPrice) || bounds.height == 0)
            return Double.NaN;
        // Inverse of the paint mapping: the top row gives minPrice and the bottom row gives
        // maxPrice; with 110/100, height 200 and y 100 below the top, 110 + (-10) * 0.5 = 105
        // before rounding.
        price = minPrice + (maxPrice - minPrice) * (y - bounds.y) / bounds.height;
        // Results are snapped to the contract tick, or to the nearest PriceCodec unit when there
        // is no contract.
        if(priceAxisHolder.getContract()!=null){
            price = PriceTicks.roundToTick(priceAxisHolder.getContract(), price);
        }else{
            double unit = PriceCodec.getUnit(' ');
            price = (Math.round(price / unit)) * unit;
        }
        return price;
    }

    /**
     * Translate the model price to the current Y coordinate.
     * @param price the current model price to convert.
     * @return the Y coordinate for the price taken into the range (chart - OE).
     */
    private Point pointFor(double price) {
        if(this.isReleased2()) return null;
        double maxPrice = chart.getMaxPrice();
        double minPrice = chart.getMinPrice();

        // Can't get the price.
        if (Double.isNaN(minPrice) || Double.isNaN(maxPrice) || Double.compare(maxPrice, minPrice) == 0)
            return null;

        // Same top-down mapping: price == minPrice gives bounds.y, price == maxPrice gives the
        // bottom edge.
        double rY = bounds.y + bounds.height * (minPrice - price) / (minPrice - maxPrice);
        int y = (int)Math.round(rY);
        return new Point(bounds.x, y);
    }

    /**
     * Clamp the pressed position to the column bounds.
     */
    private void clampDragPosition(PressState dragListener,int x, int y){

        if(this.isReleased2()) return;
        if(dragListener == null) return;
        boolean outside = false;
        // outside is decided on the raw X before clamping; X and Y are then clamped to the column
        // rectangle, edges included.
        if( x < bounds.x || x > bounds.x + bounds.width) outside = true;
        dragListener.pressX = Math.max(x,bounds.x);
        dragListener.pressX = Math.min(dragListener.pressX,bounds.x + bounds.width);
        dragListener.pressY = Math.max(y,bounds.y);
        dragListener.pressY = Math.min(dragListener.pressY,bounds.y + bounds.height);
        dragState.press(outside);
    }

    /**
     * Show the column popup at the specified location - bypassing the existing
     * popup events.
     *
     * @param x the X coordinate.
     * @param y the Y coordinate.
     */
    public void showPopupAt(int x, int y) {
        showPopup((OrderLabel)null,x,y);
    }

    /**
     * Show the column popup at the specified location.
     *
     * @param x the X coordinate.
     * @param y the Y coordinate.
     */
    public void showPopup(OrderLabel label,int x, int y) {
        if (this.isReleased2() == true) return;
        if (popupListener == null) {
            popupListener = new DialogButtons(this);
        }
        // The listener is reused; price, half and target are refreshed on every call so runCommand
        // acts on the latest click.
        popupListener.price = priceAt(x, y);
        // True when the click falls in the left (B) half of the column.
        popupListener.left = x < bounds.x + (bounds.width >> 1);
        popupListener.target = label;
        // The menu and its items are built only once; "Show Details" exists only if the first
        // popup was opened on a label.
        if (popupMenu == null) {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            ActionPermissionChecker permChecker = api!=null? api.getOrdersManager():null;
            popupMenu = new OrderEntryPopupMenu(permChecker);
            popupMenu.addActionHandler(new OrderMenu());

            popupMenu.addActionListener((ActionListener) popupListener);
            popupMenu.setKeepItems(true);
            actionGroup = new DefaultMenuModel("SensibleOrdersColumn/Charts");
            actionGroup.setMode(MenuMode.CHARTS);

            actionGroup.addItem("Place Buy Order", Messages.getMessage("OrderEntry","Place Buy Order"), IconLoader.loadIcon("oe buy order"));
            actionGroup.addItem("Place Sell Order", Messages.getMessage("OrderEntry","Place Sell Order"), IconLoader.loadIcon("oe sell order"));


            if( label != null){
                actionGroup.addItem("Show Details", Messages.getMessage("OrderEntry","Show Details"),IconLoader.loadIcon("Contract Details"));
            }
            popupMenu.setModelAndRefresh(actionGroup);// this puts the items inside the menu
        }

        // Update the menu model instrument.
        Contract contract = (priceAxisHolder!=null)? priceAxisHolder.getContract() : null;
        // The menu targets the clicked label's orders, otherwise the chart contract, which may be
        // null.
        actionGroup.setValue(label!=null?label.getOrders().getView():contract);
        popupMenu.trimSelectedPath();
        popupMenu.show(chart.getComponent(), x, y);
    }

    /**
     * Run a popup menu command.
     */
    void runCommand(String command) {
        if(this.isReleased2()) return;
        // Labels are disabled while the command runs and re-enabled afterwards.
        notifyPopupStart();
        if (command.equals("Place Buy Order")) {
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();

            placeOrder(true, popupListener.price, false,
            new OrderEvent(account,
                "Charts -> OE Bar -> " + command,
                "user action",
                "Charts"));

        } else if (command.equals("Place Sell Order")) {
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();

            placeOrder(false, popupListener.price, false,
            new OrderEvent(account,
                "Charts -> OE Bar -> " + command,
                "user action",
                "Charts"));

        } else if(command.equals("Show Details")){
            showOrderDetails(popupListener.target);
        }

        notifyPopupEnd();
    }

    /**
     * Retrieve the model cancelable orders.
     *
     * @param target the target for to retrieve the cancelable children.
     * @return all orders of the target if all are cancelable,
     * otherwise the non-cancelable orders are discarded.
     */
    private ObjectListView getCancelableOrders(OrderLabel target){

        // An empty list counts as all cancelable and is returned as is.
        boolean allCancelable = true;
        ObjectList srcOrders = target.getOrders();
        for( int i=0;i<srcOrders.size();i++)
            if(!OrderStatusHelper.isPendingOrActive((CVSOrder)srcOrders.get(i))){
                allCancelable  = false;
                break;
            }

        if(allCancelable==false){
            // At least one order failed the check, so size - 1 is enough capacity; 3 orders with
            // one not pending or active give a list of 2.
            ObjectList cancelable = new ObjectList(srcOrders.size()-1);
            for(int i = 0; i < srcOrders.size();i++){
                CVSOrder o = (CVSOrder)srcOrders.get(i);
                if( OrderStatusHelper.isPendingOrActive(o)==true){
                    cancelable.add(o);
                }
            }
            srcOrders = cancelable;
        }

        return srcOrders.getView();
    }
    /**
     * Re-enable the order labels after a popup command.
     */
    private void notifyPopupEnd(){
        for (int i = 0; i < this.orderSource.size(); i++) {
            this.orderSource.get(i).enable();
        }
    }
    /**
     * Disable the order labels while a popup command runs.
     */
    private void notifyPopupStart(){
        for (int i = 0; i < this.orderSource.size(); i++) {
            this.orderSource.get(i).disable();
        }
    }

    /**
     * Create the MultiLegOrder from the current state.
     * @return the placed OD.
     */
    private MultiLegOrder createOrder(boolean buy, double price){

        Contract contract = priceAxisHolder.getContract();
        MultiLegOrder ord = null;
        double marketPrice = currentPrice();

        Side side = buy? Side.BUY : Side.SELL;

        StopTrigger trigger = StopTrigger.AT_MARKET;
        // Double.compare orders NaN above every number, so with no market price any real price
        // gets BELOW_MARKET; equal prices give AT_MARKET.
        if(Double.compare(  price, marketPrice) < 0){
            trigger = StopTrigger.BELOW_MARKET;
        }else if(Double.compare(  price, marketPrice) > 0){
            trigger = StopTrigger.ABOVE_MARKET;
        }

        // Base quantity for side and trigger, scaled by the contract factor: 2 with a factor of
        // 100 gives 200.
        int quantity = OrderTypeUtil.getOrderQuantity(contract,side,trigger) * OrderEntryUtilities.getQuantityFactor(contract);
        ord =  OrderBuilder.createLimitOrder(
                    OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract,trigger)),
                    buy, quantity, contract, price,marketPrice);
        return ord;
    }

    private double currentPrice(){
        // NaN without a source or quote; otherwise the first non-NaN of "ls", "st", "ps", in that
        // order.
        double marketPrice = Double.NaN;
        if(positionSource!= null){
            QuoteModel model = positionSource.getColors();
            if(model == null){
                return marketPrice;
            }
            marketPrice = model.getValueFor("ls");
            if(!Double.isNaN(marketPrice)){
               return marketPrice;
            }
            marketPrice = model.getValueFor("st");
            if(!Double.isNaN(marketPrice)){
                return marketPrice;
            }
            marketPrice = model.getValueFor("ps");
            if(!Double.isNaN(marketPrice)){
                return marketPrice;
            }
        }
        return marketPrice;
    }

    /**
     * Place a Limit order at the specified price.
     * @param buy <code>true</code> for the Buy side or <code>false</code> for Sell side.
     * @param price the Limit Order Stop price.
     */
    private void placeOrder(boolean buy, double price, boolean preview, OrderEvent orderEvent) {
        if(this.isReleased2()) return;

        MultiLegOrder ord = null;
        ord = createOrder(buy, price);
        if(ord == null) return;
        // Unrecognized setting values fall back to NO_PREVIEW, both here and for the deferred
        // Order Entry setting.
        PreviewMode mode = PreviewMode.NO_PREVIEW;
        String placeType = (String)chartStyle.getOrderEntrySettings().getSettings().getProperty("Place Order Type").getValue();
        if(placeType.equals("Preview the order")){
            mode = PreviewMode.PREVIEW;
        }else if(placeType.equals("Show order ticket")){
            mode = PreviewMode.ORDER_TICKET;
        }else if(placeType.equals("Use setting from Order Entry Properties")){
            String orderEntryPlaceType = (String)OrderEntrySettings.getInstance().getSettings().getProperty("Place Order").getValue();
            if(orderEntryPlaceType.equals("Preview the order")){
                mode = PreviewMode.PREVIEW;
            } else if(orderEntryPlaceType.equals("Show the Order Ticket")){
                mode = PreviewMode.ORDER_TICKET;
            }
        }

        AccountDescription acct = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(ord.getCurrentLegSecurity()));

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // preview forces the order ticket regardless of the setting; every call in this class
        // passes false.
        Action2 action = OrderActionFactory.createAction(preview?PreviewMode.ORDER_TICKET:mode,acct,ord,null,orderEvent);
        api.getSession().execute(action, null);
    }

    /**
     * Cancel the dragged order.
     *
     * @param target the target order label to be canceled.
     */
    private void cancelDraggedOrders(OrderLabel target){
        if(this.isReleased2()) return;
        try{
            ObjectListView srcOrders = getCancelableOrders(target);
            ObjectList cords = new ObjectList(srcOrders.size());
            cords.addAll(srcOrders);
            // Nothing is sent when no order can be canceled; failures are reported, not thrown.
            if(cords.size()==0){
                return;
            }

            OrderEntryAPI api = OrderEntryAPI.getInstance();
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();

            Action2 action = OrderActionFactory.createAction(cords.getView(), PreviewMode.CUSTOM,
            new OrderEvent(account,
                "Charts -> OE Bar -> dragged outside -> size = " + cords.size(),
                "user action",
                "Charts"));
            api.getSession().execute(action, null);
        }catch(Throwable thr){
            ErrorReporter.report(thr,getClass(), "cancel orders");
        }
    }

    private void showOrderDetails(OrderLabel target){
        if(this.isReleased2()) return;
        if(target == null) return;
        ObjectList orders = target.getOrders();
        if(orders==null) return;
        if(orders.size() == 0) return;
        OrderDetailsPanel detailsPanel = new OrderDetailsPanel(orders.getView());
        detailsPanel.show(chart.getComponent(),true);
        detailsPanel.release();
    }

    /**
     * Update the dragged order.
     *
     * @param target the target order label to be canceled.
     * @param newPrice the new price to be set for the target.
     */
    private void replaceOrdersAt(OrderLabel target,double newPrice){
        if(this.isReleased2()) return;

        ObjectListView srcOrders = getCancelableOrders(target);

        // The warning appears only when none of the orders is pending or active.
        if(srcOrders.size()==0){
            MessageWindow msg = new MessageWindow(Messages.getMessage("OrderEntry","The order cannot be canceled."),MessageWindow.warningLevel);
            msg.showDialog(chart.getComponent(),Messages.getMessage("OrderEntry","Cancel")+" / "+Messages.getMessage("OrderEntry","Replace"),true);
            return;
        }

        ObjectList cords = new ObjectList(srcOrders.size());
        ObjectList urders = new ObjectList();
        // The new price is applied to every working order.
        for(int i = 0; i < srcOrders.size();i++){
            CVSOrder o = (CVSOrder)srcOrders.get(i);
            // Only working orders are replaced; an order with no buildable replacement is counted
            // in cords but left out of the request.
            if(o == null || !OrderStatusHelper.isWorking(o)) continue;

            cords.add(o);
            MultiLegOrder mlord = OrderBuilder.createOrder(o, newPrice);
            if(mlord!=null ) urders.add(new Pair2(o,mlord));
        }
        // Nothing is sent when no order is working.
        if(cords.size()==0 ) return;

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        MessageView account = OrderEntryController.getInstance().getCurrentAccount();

        Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, urders.getView(),
        new OrderEvent(account,
            "Charts -> OE Bar -> drag and drop -> new price " + orderPrice +" at x = " + dragState.pressX + " y = " + dragState.pressY +
            "-> size = " + urders.size(),
            "user action",
            "Charts"));
        api.getSession().execute(action, null);
    }

    public void setPositionSource(DataSource2 source) {
        this.positionSource = source;
    }

    @Override
    protected void invoke( String command ) {
        // When the chart window is not active, tooltip is not visible.
        if ( tooltip == null){
            // Every hotkey, order placement included, is ignored until a tooltip exists.
            return;
        }

        if ( command.equals( "Show Popup" ) ) {
            final Point p = pointFor(orderPrice);
            // Check if there are working orders with this tool tip price.
            OrderLabel target = null;
            int n = orderSource.size();
            for (int i = 0; i < n; i++) {
                OrderLabel label = orderSource.get(i);
                if (!label.isVisible()) continue;

                double price = label.getAveragePrice();
                // A label matches only when its average price equals orderPrice exactly; otherwise
                // the popup opens without a target.
                if (Double.compare(price, orderPrice) == 0) {
                    target = label;
                    break;
                }
            }
            if(target != null){
                showPopup(target,p.x,p.y);
            }else{
                showPopupAt(p.x,p.y);
            }
        }else if ( command.equals( "Move Up Unit" ) ) {
        	if (this.priceAxisHolder ==  null) {
        		return;
        	}
            Contract contract = this.priceAxisHolder.getContract();
            if(  contract ==  null){
            	return;
            }
            orderPrice = PriceTicks.addTicks( contract, orderPrice, 1 );
            showTooltip( orderPrice );

        }else if (command.equals("Move Up Page")){
        	if (this.priceAxisHolder ==  null) {
        		return;
        	}
            Contract contract = this.priceAxisHolder.getContract();
            if(  contract ==  null){
            	return;
            }
            // A page step is 10 ticks and a unit step 1; key moves are ignored without a contract.
            orderPrice = PriceTicks.addTicks( contract, orderPrice, 10 );
            showTooltip( orderPrice );

        } else if ( command.equals( "Move Down Unit" ) ) {
        	if (this.priceAxisHolder ==  null) {
        		return;
        	}
        	Contract contract = this.priceAxisHolder.getContract();
            if(  contract ==  null){
            	return;
            }
            orderPrice = PriceTicks.subtractTicks( contract, orderPrice, 1 );
            showTooltip( orderPrice );
        }else if (command.equals("Move Down Page")){
        	if (this.priceAxisHolder ==  null) {
        		return;
        	}
        	Contract contract = this.priceAxisHolder.getContract();
            if(  contract ==  null){
            	return;
            }
            orderPrice = PriceTicks.subtractTicks( contract, orderPrice, 10 );
            showTooltip( orderPrice );
        } else if ( command.equals( "Place Buy Order" ) ) {
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();
            placeOrder( true, orderPrice, false,  new OrderEvent(account,
                "Charts -> OE Bar -> " + command,
                "user action",
                "Charts"));

        } else if (command.equals("Place Sell Order")){
            MessageView account = OrderEntryController.getInstance().getCurrentAccount();
            placeOrder(false, orderPrice, false, new OrderEvent(account,
                "Charts -> OE Bar -> " + command,
                "user action",
                "Charts"));
        }

    }

    @Override
    public void activate() {
        super.activate();
        if (this.isReleased2() == true) return;
        // The keyboard price starts at the market price, which may be NaN.
        orderPrice =  currentPrice();
        showTooltip( orderPrice );
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (this.isReleased2() == true) return;
        // Runs after super.deactivate, so isActive is false and clearHoverState releases the
        // tooltip.
        clearHoverState();
    }

    /**
     * Show the tooltip for the price; a new tooltip is created on a separate thread.
     */
    final void showTooltip(double price) {
        // With no tooltip the work is handed to a FrameTree started with this price; an existing
        // tooltip is updated in place.
        if(tooltip==null) new FrameTree(this, "showTooltip", price).start();
        else updateTooltip(price);
    }

    void updateTooltip(final double price) {
        if(this.isReleased2()) return;
        if (this.priceAxisHolder !=  null) {
            if(this.chart==null) return;

            Tooltip updateTooltip1 = tooltip;
            // Showing a tooltip marks both sides hovered, which drives the hover background and
            // the price line.
            buyHover = true;
            sellHover = true;
            if(updateTooltip1==null){
                updateTooltip1 = new ClickActionTooltip(priceAxisHolder.getContract(), chartStyle.getTooltipSettings(), singleSlider);
            }
            updateTooltip1.setFont(labelFont);
            if(updateTooltip1 instanceof RefreshableTooltip) ((RefreshableTooltip)updateTooltip1).update(buyHover, price, currentPrice());
            int y = (int)Math.round(bounds.y + bounds.height * (price - chart.getMinPrice()) / (chart.getMaxPrice() - chart.getMinPrice()));

            // Fit the tool tip inside the x bounds, below the price line.
            updateTooltip1.positionWithin(bounds.x - updateTooltip1.getBounds().width,
                                         y+hrLineWidth,
                                         tooltipBounds);
            // positionWithin pushed it up to or over the line, so there was no room below; with
            // the line at 100 and width 2 it first tries a top of 102, and a 30 px tooltip then
            // goes to 69.
            if(updateTooltip1.getBounds().y <=y){
                // Otherwise put it above the price line.
                updateTooltip1.positionWithin(bounds.x - updateTooltip1.getBounds().width,
                                         y-updateTooltip1.getBounds().height-1,
                                         tooltipBounds);
            }
            // Assigned only if the column was not released while the tooltip was being built.
            if(!this.isReleased2()) this.tooltip = updateTooltip1;
            // During a drag the marker follows the tooltip price, clamped to the column.
            if(dragState!=null){
                dragState.pressY = Math.max(y,bounds.y);
                dragState.pressY = Math.min(dragState.pressY,bounds.y+bounds.height);
            }
            chart.repaint();
        }

    }

    // clean the tooltip.
    private void clearHoverState() {
        if(this.isReleased2()) return;
        // While the column is active the tooltip is kept; only the hover flags are reset.
        if (!this.isActive() && tooltip != null) {
       	 	tooltip.release();
            tooltip = null;
        }
        buyHover = false;
        sellHover = false;
        chart.repaint();
    }

    final void clearDrag(){
        try{
            if(dragState!=null){
                dragState.reset();
                // Releases the label copy made in onPress, then any drag tooltip; errors are
                // reported, not thrown.
                if(dragState.target!=null) dragState.target.release();
                dragState = null;
                if(tooltip!=null) {
                    tooltip.release();
                    tooltip = null;
                }
            }
        }catch(Throwable thr){
            ErrorReporter.report(thr,getClass());
        }
    }

    /**
     * Set the desired OE column position.
     * @param side the desired position.
     */
    void setAlignment(app.chart.side.Side side) {
        columnAlignment = side;
    }
}
