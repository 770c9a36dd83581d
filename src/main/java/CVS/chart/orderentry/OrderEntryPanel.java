/*
 * Holds the row of order buttons drawn under the chart's order entry bar: offset, an optional
 * reverse button, cancel buy, cancel all and cancel sell. The host places the row with
 * setPosition, draws it with paint, and passes mouse events to the handlers, which update hover,
 * tooltips and presses. A press leads to perform, which sends a cancel, offset or reverse request
 * through the OrderPlacer with the current account. loadSettings copies settings and colors and
 * decides visibility from the trading pad state. A LoadingListener registered on the OrderEntryAPI
 * bus disables the three cancel buttons while data loads, and release unregisters it.
 */
package CVS.chart.orderentry;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import app.chart.side.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTypeSettings;
import CVS.order.tooltip.Tooltip;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Draws & handles order entry buttons.
 *
 */

class OrderEntryPanel extends LifecycleObject implements ActionTarget {

    private boolean visible;

    /**
     * When false, setVisible always forces visible to false; loadSettings sets it to the inverse
     * of the trading pad's maximized flag, and setMaximized sets it directly.
     */
    private boolean autoHide;

    private Rectangle bounds;

    private ObjectList buttons;

    private Color backgroundColor;

    private Color aggregateColor;

    private Color buyColor;

    private Color sellColor;

    private Color cancelColor;

    private Color accentColor;

    /**
     * Hover tip associatd with a button
     */
    private Tooltip tooltip;

    private ChartSettings2 settings;

    private ChartLayoutHost chart;

    private Font font;

    private OrderPlacer orderActions;

    private OrderEntryAPI eventBus;

    private Side tradeInfo;

    private LoadingListener busListener;

    public OrderEntryPanel(ChartLayoutHost chart, ChartSettings2 settings, OrderPlacer orderActions) {
        this.chart = chart;
        this.settings = settings;
        this.orderActions = orderActions;

        visible = false;
        autoHide = true;

        // The panel is one plot height tall and five plot heights wide; setPosition recomputes
        // this from the current plot.
        int rowHeight = chart.getLayoutRects().getPlotBounds().height;
        bounds = new Rectangle(rowHeight * 5, rowHeight);
        backgroundColor = Color.LIGHT_GRAY;
        aggregateColor = Color.GREEN;
        buyColor = Color.BLUE.brighter();
        sellColor = Color.RED;
        cancelColor = Color.RED;
        accentColor = Color.BLUE.brighter();
        // The initial capacity is 5, one slot for each button type.
        buttons = new ObjectList(5);

        busListener = new LoadingListener(this);
        eventBus = OrderEntryAPI.getInstance();

        // getInstance may return null; then no listener is added and loading events never toggle
        // the buttons.
        if (eventBus != null) {
            eventBus.addEventListener(busListener);
        }

        // button types: 0 cancel buy, 1 cancel all, 2 cancel sell, 3 offset, 4 reverse
        IconButton button = new IconButton((byte) 3, this, "Offset Positions",
                "Offset Positions large", settings);
        // List order is the paint and hit-test order, while layoutButtons places the buttons by
        // type.
        buttons.add(button);

        // The reverse button exists only when this setting is on; getButton and layoutButtons
        // treat type 4 as optional.
        if (OrderTypeSettings.isReverseEnabled()) {
            button = new IconButton((byte) 4, this, "Reverse Positions",
                    "Reverse Positions large", settings);
            buttons.add(button);
        }

        button = new IconButton((byte) 0, this, "oe cancel buy orders",
                "oe cancel buy orders large", settings);
        buttons.add(button);

        button = new IconButton((byte) 1, this, "Cancel Orders", "Cancel Orders large", settings);
        buttons.add(button);

        button = new IconButton((byte) 2, this, "oe cancel sell orders",
                "oe cancel sell orders large", settings);
        buttons.add(button);

        // Laying out here gives every button a position even if loadSettings fails, since
        // loadSettings catches its own errors before reaching its second layout pass.
        layoutButtons();
        loadSettings(settings);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        // Each button is released before the list itself, while the list still holds them.
        for (int i = 0; i < buttons.size(); i++) {
            ((OrderButton) buttons.get(i)).release();
        }

        buttons.release();
        hideTooltip();
        settings = null;
        chart = null;

        // The listener is removed only if the bus was present at construction, mirroring the
        // conditional add.
        if (eventBus != null) {
            eventBus.removeEventListener(busListener);
        }
        busListener = null;

        super.release();
    }


    public boolean isVisible() {
        return visible;
    }


    public void setVisible(boolean visible) {

        if (!autoHide) {
            this.visible = false;
            return;
        }

        // this product type never shows the buttons
        if (AppVersion.getProductType() == 18) {
            this.visible = false;
        } else {
            this.visible = visible;
        }

    }


    public void setPosition(int x, int y, int width, int xbound, int wbound) {

        int rowHeight = chart.getLayoutRects().getPlotBounds().height;
        bounds.setSize(rowHeight * 5, rowHeight);
        // center on x
        int xpos = x - ((bounds.width - width) >> 1) + 10;
        if(tradeInfo != null && Side.isLeft(tradeInfo))
            xpos = x - ((bounds.width - width) >> 1) - 10;

        int ypos = y + 1;

        // Clamps the right edge first and the left edge second, so a panel wider than the bound
        // sticks to xbound. With xbound 50, the example xpos of 35 becomes 50.
        if (xpos + bounds.width > xbound + wbound)
            xpos = xbound + wbound - bounds.width;

        if (xpos < xbound)
            xpos = xbound;

        bounds.setLocation(xpos, ypos);

        layoutButtons();
    }

    private void layoutButtons() {
        OrderButton cancelAllBtn = getButton((byte) 1);
        OrderButton cancelBuyBtn = getButton((byte) 0);
        OrderButton cancelSellBtn = getButton((byte) 2);
        OrderButton flattenBtn = getButton((byte) 3);
        OrderButton reverseBtn = getButton((byte) 4);

        // The four required button types must exist; reverse is the only one that may be missing.
        if (cancelAllBtn == null || cancelBuyBtn == null || cancelSellBtn == null || flattenBtn == null) {
            return;
        }

        int padding = 2;
        int gap = 2;

        int x = bounds.x + padding + gap;
        int y = bounds.y + padding;
        // Button size is the panel height minus the top and bottom padding, clamped to 17..35. A
        // 40 pixel panel gives 36, which becomes 35, and each following button starts height + gap
        // pixels further right.
        int height = bounds.height - (padding << 1);

        if (height > 35) {
            height = 35;
        } else if (height < 17) {
            height = 17;
        }

        // Buttons are laid out in a fixed left-to-right order: offset, reverse, cancel buy, cancel
        // all, cancel sell.
        flattenBtn.setLocation(x, y);
        flattenBtn.resize(height, height);
        if (reverseBtn != null) {

            x += height + gap;
            reverseBtn.setLocation(x, y);
            reverseBtn.resize(height, height);
        }
        x += height + gap;
        cancelBuyBtn.setLocation(x, y);
        cancelBuyBtn.resize(height, height);

        x += height + gap;
        cancelAllBtn.setLocation(x, y);
        cancelAllBtn.resize(height, height);

        x += height + gap;
        cancelSellBtn.setLocation(x, y);
        cancelSellBtn.resize(height, height);
    }


    /**
     * Linear search by type; returns null if no button of that type exists, which happens for type
     * 4 when reverse is disabled.
     */
    private OrderButton getButton(byte type) {
        for (int i = 0; i < buttons.size(); i++) {
            OrderButton button = (OrderButton) buttons.get(i);

            if (button.getType() == type)
                return button;
        }

        return null;
    }


    public void setFont(Font font) {
        this.font = font;
    }


    public void paint(Graphics g, InteractionMode ctx) {

        if (!visible)
            return;

        if (ctx == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else {
            g.setColor(backgroundColor);
        }

        // The fill starts one row below bounds.y and leaves the top pixel row unpainted.
        g.fillRect(bounds.x, bounds.y + 1, bounds.width, bounds.height - 1);

        for (int i = 0; i < buttons.size(); i++) {
            ((OrderButton) buttons.get(i)).paint(g, ctx);
        }

        // The tooltip is painted last so it covers the buttons.
        paintTooltip(g);
    }

    private void paintTooltip(Graphics g) {
        if (tooltip == null)
            return;

        tooltip.setFont(font);

        Rectangle area = chart.getLayoutRects().getPlotBounds();
        Rectangle bound = tooltip.getBounds();

        // Places the tooltip just above the panel, kept inside the plot bounds.
        tooltip.positionWithin(bounds.x, bounds.y - bound.height, area);
        tooltip.paintContents(g);
    }

    public boolean consumeHover() {

        boolean repaint = false;

        if (!visible)
            return repaint;

        for (int i = 0; i < buttons.size(); i++) {
            // Every button is visited, with no early exit, so each one loses its hover flag.
            repaint |= ((OrderButton) buttons.get(i)).consumeHoverChange();
        }

        // Any open tooltip is dropped, which always counts as a change needing a repaint.
        if (tooltip != null) {
            hideTooltip();
            repaint = true;
        }

        return repaint;
    }

    public boolean handleMouseMove(int x, int y) {

        boolean repaint = false;

        if (!visible)
            return repaint;

        boolean tooltipDisplayed = false;

        for (int i = 0; i < buttons.size(); i++) {
            OrderButton button = (OrderButton) buttons.get(i);

            boolean hadHover = button.isHovered();
            repaint |= button.updateHover(x, y);
            boolean nowHover = button.isHovered();

            // A tooltip is built only on the transition into a button, not on every move while
            // inside it.
            if (!hadHover && nowHover) {

                String name = null;
                HashMap params = new HashMap(1);

                String contract = "";
                // A null symbol becomes an empty contract parameter in the message text.
                if(orderActions.getSymbol() != null)
                    contract = orderActions.getSymbol();

                params.put("contract", contract);
                switch (button.getType()) {
                    case 0:

                        name = Messages.getMessage("OrderEntry", "cancel_buy_orders", params);
                        break;

                    case 1:

                        name = Messages.getMessage("OrderEntry", "cancel_all_orders", params);
                        break;

                    case 2:

                        name = Messages.getMessage("OrderEntry", "cancel_sell_orders", params);
                        break;

                    case 3:

                        name = Messages.getMessage("OrderEntry", "flatten_at_market", params);
                        break;

                    case 4:

                        name = Messages.getMessage("OrderEntry", "reverse_at_market", params);
                        break;

                    default:
                        break;
                }

                if (name != null) {
                    showTooltip(name);
                    tooltipDisplayed = true;
                }

            } else if (hadHover && !nowHover) {

                // When one button is left and another entered during the same pass, the tooltip
                // just shown for the entered button is kept; this works only if the entered button
                // comes first in the list.
                if (!tooltipDisplayed) {
                    hideTooltip();
                }
            }
        }

        return repaint;

    }

    public boolean handleDrag(int x, int y) {
        return false;
    }

    public boolean handleMousePress(int x, int y) {
        boolean repaint = false;

        if (!visible)
            return repaint;

        // A press outside the panel never reaches the buttons.
        if (bounds.contains(x, y)) {

            for (int i = 0; i < buttons.size(); i++) {
                OrderButton button = (OrderButton) buttons.get(i);

                // The action fires on mouse press rather than on release, and only the first
                // button that accepts the press acts.
                if (button.press(x, y)) {
                    hideTooltip();

                    perform(button.getType());
                    // Hover and pressed flags are reset right after the action, so the following
                    // release finds no pending press.
                    button.clearState();

                    repaint = true;
                    break;
                }
            }

            return repaint;
        }

        return repaint;
    }

    public boolean handleMouseRelease(int x, int y) {
        
        boolean repaint = false;

        if (!visible)
            return repaint;

        for (int i = 0; i < buttons.size(); i++) {

            // Only the first button that still holds a press is cleared.
            if (((OrderButton) buttons.get(i)).consumePress(x, y)) {
                repaint = true;
                break;
            }
        }

        return repaint;
    }


    public void applySettings(ChartSettings2 settings) {
        // Hands the settings to each button's setContext.
        for (int i = 0; i < buttons.size(); i++) {
            ((OrderButton) buttons.get(i)).setContext(settings);
        }
    }


    public void loadSettings(ChartSettings2 source) {
        if (isReleased2())
            return;

        try {
            // The panel's own settings object is updated in place from the source; the fields
            // below read from the source.
            settings.copyFrom(source);

            // The panel is shown only when the trading pad is not maximized; setVisible can still
            // force it hidden.
            autoHide = !settings.getOrderEntrySettings().getTradingPad().isTradingMaximized();
            setVisible(autoHide);

            backgroundColor = source.getDrawing().getColor("Background");
            buyColor = source.getOrderEntrySettings().getColor("Buy");
            // Types 0, 1 and 2 are always created in the constructor, so these lookups find a
            // button. The buy color goes to cancel buy, the sell color to cancel sell, and the
            // aggregate color to cancel all.
            getButton((byte) 0).setPixelColor(buyColor);
            sellColor = source.getOrderEntrySettings().getColor("Sell");
            getButton((byte) 2).setPixelColor(sellColor);
            aggregateColor = source.getOrderEntrySettings().getColor("Agregate");
            getButton((byte) 1).setPixelColor(aggregateColor);

            // apply theme to buttons
            for (int i = 0; i < buttons.size(); i++) {
                ((OrderButton) buttons.get(i)).applyTheme(source);
            }

            // Layout runs after the themes are applied, because loadSettings can be called again
            // when settings change.
            layoutButtons();

        } catch (Throwable e) {

            // Any failure is reported, and the changes applied before it stay in effect.
            ErrorReporter.report(e, getClass(), "load from general settings");
        }
    }


    private void showTooltip(String text) {

        if (tooltip != null) {
            hideTooltip();
        }

        // Any earlier tooltip is released first, so at most one tooltip is held.
        tooltip = new Tooltip(settings.getTooltipSettings());
        tooltip.addItem(tooltip.createText(text));
    }


    private void hideTooltip() {

        if (tooltip == null)
            return;

        tooltip.release();
        tooltip = null;
    }


    public ObjectListView getItems() {
        return buttons.getView();
    }


    @Override
    public void refresh() {
        // Called by buttons on press and on hotkey activation changes; the chart must not have
        // been released yet.
        chart.getRefreshable().refresh();
    }


    @Override
    public void perform(byte action) {

        // Unknown action codes are ignored.
        switch (action) {

            case 0:
            case 1:
            case 2:
                sendCancelAction(action);
                break;

            case 3:
                sendOffsetAction();
                break;

            case 4:
                sendReverseAction();
                break;

            default:
                break;
        }
    }

    public void sendCancelAction(byte action) {
        MessageView account = OrderEntryController.getInstance().getCurrentAccount();

        // The button type, 0, 1 or 2, is passed to cancelOrders unchanged.
        orderActions.cancelOrders(action, new OrderEvent(account, "Charts -> Buttons under OE Bar -> cancel orders ",
                "user action", "Charts"));

    }

    public void sendOffsetAction() {
        MessageView account = OrderEntryController.getInstance().getCurrentAccount();

        orderActions.placeOrder(new OrderEvent(
                account,
                "Charts -> Buttons under OE Bar -> offset ",
                "user action",
                "Charts")
        );
    }

    public void sendReverseAction() {
        MessageView account = OrderEntryController.getInstance().getCurrentAccount();

        // Reverse goes through placeOrderNow, while offset uses placeOrder.
        orderActions.placeOrderNow(new OrderEvent(
                account,
                "Charts -> Buttons under OE Bar -> reverse ",
                "user action",
                "Charts")
        );
    }


    public void setMaximized(boolean maximized) {

        autoHide = maximized;

        // Keeps the "Trading maximized" property equal to the inverse of autoHide and writes it
        // only when it differs; setMaximized(true) stores false. Visibility itself is not changed
        // here.
        if (!settings.getOrderEntrySettings().getTradingPad().isTradingMaximized() != autoHide) {


            Property property = settings.getOrderEntrySettings().getTradingPad().getSettings().getProperty("Trading maximized");
            if (property != null)
                property.setValue(Boolean.valueOf(!autoHide));
        }
    }


    public void setOrderButtonsEnabled(boolean enabled) {

        if (!ThreadSupport.isOnEventThread()) { // may be called off the event thread;
                                                // button state is changed on the event thread
            ThreadSupport.invokeLater(new ContractUpdateTask(this, enabled));
            return;
        }

        // Only the three cancel buttons are toggled; offset and reverse keep their enabled state.
        setButtonEnabled((byte) 1, enabled);
        setButtonEnabled((byte) 0, enabled);
        setButtonEnabled((byte) 2, enabled);
    }


    public void setTradeInfo(Side tradeInfo){
        this.tradeInfo = tradeInfo;
    }

    private void setButtonEnabled(byte buttonType, boolean enabled) {

        // A missing button type is skipped silently.
        OrderButton btn = getButton(buttonType);
        if (btn == null)
            return;

        btn.setEnabled(enabled);
    }

}
