/*
 * Assembles the trade ticket panel: the order form, the preview status bar and, below them, the
 * buy/sell pane and the side selector. Its background is coloured by the selected side. The ticket
 * routes side and ticket changes between these panes. The updating flag suppresses the callbacks
 * those panes raise while the ticket itself is changing them. Order placement creates a ticket
 * from the form, or its contingency ticket, and hands it to TradeTicketPlacer. In PREVENT repeat
 * mode, placement is guarded by a two-second window and by a pending-notification flag, both
 * shared with the order listeners.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.order.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.workspace.PlaceOrderRequest;
import CVS.contract.Contract;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class TradeTicket extends ComponentPanel implements TradeTicketSideListener, PlaceOrderListener,
                                                       TicketListener {

    /**
     * Minimum gap between accepted submits in PREVENT mode, compared with lastSubmitTime in
     * canSubmit.
     */
    private static final long SIMPLE_ORDER_TIME_LIMIT_MS = 2000;

    private ComponentPanel contentPanel;
    private TradeTicketPane orderForm;
    private PreviewPane statusBar;
    private ModePane sideSelector;
    private PlaceOrderPane buySellPane;
    private ComponentPanel middlePanel;

    private LayoutStyle layoutStyle;
    private TradeSettings settings;
    /**
     * Re-entrancy guard: while true, updateQuote, loadOrder, acceptTicket, sideChanged and
     * placeOrder return early, so changes the ticket makes to its own panes do not echo back.
     */
    private boolean updating;

    /**
     * Shared with OrderPlacedListener and OrderResultListener and read in canSubmit; volatile
     * makes each write visible to whichever thread reads it next.
     */
    volatile long lastSubmitTime = 0;
    volatile boolean awaitingOrderNotification = false;
    private OrderPlacedListener orderPlacedListener;
    private StartStopListener submitCallback;

    public TradeTicket() {
        // Keeps callbacks raised by the child panes during construction from acting on a
        // half-built ticket.
        updating = true;
        settings = new TradeSettings();
        submitCallback = new OrderSubmitListener(this);
        orderPlacedListener = new OrderPlacedListener(this);

        // Registered for the ticket's lifetime; dispose removes the same instance.
        OrderEntryAPI.getInstance().addEventListener(orderPlacedListener);

        contentPanel = new ComponentPanel();
        orderForm = new TradeTicketPane(this, submitCallback);
        statusBar = new PreviewPane();
        sideSelector = new ModePane(this);
        buySellPane = new PlaceOrderPane(this);

        layoutStyle = LayoutStyle.DEFAULT;
        buildContent();

        // Must follow buildContent because resizeComponents sizes middlePanel, which buildLayout
        // creates.
        applyFont(FontFactory.getInstance().resolveDefaultSize(), FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        updating = false;
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        if(OrderEntryAPI.getInstance() != null)
            OrderEntryAPI.getInstance().removeEventListener(orderPlacedListener);

        buySellPane.dispose();
        sideSelector.dispose();
        statusBar.dispose();
        orderForm.dispose();
        settings.release();

        super.dispose();
    }

    /**
     * Builds the content panel: order form, preview and, below them, the buy/sell pane and the side
     * selector arranged according to the layout style.
     */
    private void buildLayout() {
        // Any style other than DEFAULT or TWO_COLUMNS leaves the middle panel empty.
        LayoutStyle style = layoutStyle;

        try {
            middlePanel = new ComponentPanel();
            if (style == LayoutStyle.DEFAULT) {
                middlePanel.setLayout(new BorderLayout(5, 5));
                middlePanel.add(buySellPane, BorderLayout.WEST);
                middlePanel.add(sideSelector, BorderLayout.CENTER);
            } else if (style == LayoutStyle.TWO_COLUMNS) {
                // Two equal columns with a 50-pixel gap, unlike DEFAULT, where the side selector
                // takes all remaining width.
                middlePanel.setLayout(new GridLayout(1, 2, 50, 0));
                middlePanel.add(buySellPane);
                middlePanel.add(sideSelector);
            }

            statusBar.setHeight2(100);
            ComponentPanel column = new ComponentPanel();
            column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
            column.add(orderForm);
            column.add(Box.createVerticalStrut(5));
            column.add(statusBar);
            column.add(Box.createVerticalStrut(5));
            column.add(middlePanel);
            column.add(Box.createVerticalGlue());

            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
            contentPanel.add(column);
            contentPanel.add(Box.createHorizontalGlue());
            contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // Every child is made transparent and only the content panel opaque, so the
            // side-dependent background set by updateBackground shows through the whole form.
            TradeTicketUtils.setOpaqueRecursive(contentPanel, false);
            contentPanel.setOpaque(true);
            updateBackground();

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - layout components");
        }
    }

    private void buildContent() {
        try {
            buildLayout();
            JScrollPane pane = new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            pane.setOpaque(false);
            // Scrolling moves 20 pixels per unit in both directions.
            pane.getVerticalScrollBar().setUnitIncrement(20);
            pane.getHorizontalScrollBar().setUnitIncrement(20);

            setLayout(new BorderLayout());
            add(pane, BorderLayout.CENTER);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - build content");
        }
    }

    public void updateQuote(Contract instrument) {
        if (updating)
            return;

        // Unlike setQuote, this also resets the quantity to 0 and is ignored while updating.
        orderForm.setQuantity(0);
        orderForm.setInstrument(instrument);
    }

    void setQuote(Contract instrument) {
        orderForm.setInstrument(instrument);
    }

    public void loadOrder(PlaceOrderRequest message) {
        if (updating)
            return;

        // Guards the side and data changes below from re-entering through sideChanged or
        // acceptTicket; the flag is reset afterwards even when a step throws, because the catch
        // swallows the error.
        updating = true;
        try {
            sideSelector.setSide(message.getAccount());
            buySellPane.setSide(message.getAccount());
            orderForm.refreshContingency();
            orderForm.setData(message.getAccount(), message.getQuantity(), message.getContract(), message.getPrice(), message.getPrice());
            statusBar.setOrder(orderForm.createTicket());
            updateBackground();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - load order request");
        }
        updating = false;
    }

    /**
     * Called when the ticket changes
     */
    @Override
    public void acceptTicket(MultiLegOrder ticket) {
        try {
            // The pending-notification flag is cleared on every ticket change, even while
            // updating, before the early return.
            awaitingOrderNotification = false;
            if (updating)
                return;

            if (statusBar != null)
                statusBar.setOrder(ticket);

            // sniff side of the ticket
            if (sideSelector != null) {
                Side current = sideSelector.getSide();
                Side side = ticket.getSide();
                if (current != side) {
                    // The guard is raised so that any sideChanged callback triggered by setting
                    // the selector returns early instead of pushing the side back to the form.
                    updating = true;
                    sideSelector.setSide(side);
                    buySellPane.setSide(side);
                    updateBackground();
                    updating = false;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ticket changed");
        }
    }

    @Override
    public void sideChanged(Side side) {
        try {
            if (updating)
                return;

            orderForm.setSide(side);
            buySellPane.setSide(side);
            updateBackground();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - mode changed");
        }
    }

    @Override
    public void placeOrder() {
        try {
            if (updating)
                return;

            if (!canSubmit())
                return;
            // The flag is set only in PREVENT mode and after canSubmit passes. It stays set until
            // an order notification arrives, a result has status 2, the ticket changes, or ALLOW
            // settings are applied.
            if (settings.getRepeatSubmits() == SubmitRepeatMode.PREVENT)
                awaitingOrderNotification = true;

            // generate the ticket
            MultiLegOrder ticket = orderForm.createTicket();
            // When the form has a contingency, its contingency ticket replaces the plain ticket;
            // special instructions are then written as the exchange of whichever ticket is used.
            if(orderForm.hasContingency())
                ticket = orderForm.getContingencyTicket();
            ticket.setExchange(orderForm.getSpecialInstructions());

            // get current account
            AccountDescription account = orderForm.getOrder();
            new TradeTicketPlacer(this, account, ticket, settings.getAction()).placeOrder(new OrderResultListener(this));

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - place order requested");
        }
    }

    /**
     * If submit can proceed at this time
     */
    private boolean canSubmit() {
        // Outside PREVENT mode, every submit passes and lastSubmitTime is not stamped.
        if (settings.getRepeatSubmits() != SubmitRepeatMode.PREVENT)
            return true;
        // The boundary is inclusive: with lastSubmitTime at 10000, a submit at 11500 or 12000 is
        // rejected, and one at 12001 goes on to the pending check.
        if (System.currentTimeMillis() - lastSubmitTime <= SIMPLE_ORDER_TIME_LIMIT_MS) {
            EventReporter.report("Trade Ticket", getClass(), "Consecutive Enter ignored because of the 2 seconds limit");
            return false;
        }
        if (awaitingOrderNotification) {
            EventReporter.report("Trade Ticket", getClass(), "Submit ignored while waiting for order notification");
            return false;
        }
        // Stamping here starts a new two-second window, so a second Enter is refused even before
        // any notification arrives.
        lastSubmitTime = System.currentTimeMillis();
        return true;
    }

    public void setLayoutStyle(LayoutStyle style) {
        if (style == null)
            return;

        // The order form gets the style on every call; the rest of the ticket is rebuilt only when
        // the style actually changes.
        orderForm.setTicketLayout(style);
        if (layoutStyle != style) {

            try {
                layoutStyle = style;
                sideSelector.setLayoutMode(style);
                statusBar.setMode(style);
                // The old column is removed before buildLayout adds a new one with a fresh
                // middlePanel. That panel needs resizeComponents to get its height again.
                contentPanel.removeAll();
                buildLayout();
                resizeComponents(FontFactory.getInstance().resolveDefaultSize());
                contentPanel.revalidate();
                contentPanel.repaint();
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "Trade Ticket - set layout to " + style);
            }
        }
    }

    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    public TradeSettings collectSettings() {
        try {
            // Returns the ticket's own settings instance, not a copy, after writing the selector's
            // side into it.
            sideSelector.copySideTo(settings);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - update settings");
        }
        return settings;
    }

    /**
     * Apply given settings
     */
    public void applySettings(TradeSettings settings) {
        // The values are copied into the ticket's own instance, while the steps below read from
        // the argument.
        this.settings.copyFrom(settings);
        try {
            sideSelector.copySideFrom(settings);
            orderForm.updateFromSettings(settings);
            setLayoutStyle(settings.getColumnLayout());
            updateBackground();
            // Only ALLOW mode resets the submit guard; switching to PREVENT keeps any pending flag
            // and timestamp.
            if (settings.getRepeatSubmits() == SubmitRepeatMode.ALLOW) {
                awaitingOrderNotification = false;
                lastSubmitTime = 0;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - apply settings");
        }
    }

    public void setMode(Side side, boolean discardQuote) {
        try {
            // With the side unchanged, only an optional price refresh happens. Otherwise only the
            // selector changes; the form and buy/sell pane follow when applyMode calls
            // sideChanged.
            if (sideSelector.getSide() == side) {
                if (discardQuote)
                    orderForm.refreshPrice();
                return;
            }
            sideSelector.setSide(side);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - set mode");
        }
    }

    /**
     * Applies the side now chosen in the side selector to the order form and the buy/sell pane.
     */
    public void applyMode() {
        sideChanged(sideSelector.getSide());
    }

    public void setAccountFromSettings(MessageView message) {
        try {
            if (orderForm != null)
                orderForm.setOrderParams(message);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - set account from settings");
        }
    }

    public MessageView getAccount() {
        MessageView message = null;
        try {
            if (orderForm != null)
                message = orderForm.getOrderParams();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - get account");
        }
        return message;
    }

    /**
     * Delegates to applyFont with the size and base font; the font index is not used.
     */
    public void updateFontSize(int fontIndex, int size, Font fontFamily) {

        try {
            applyFont(size, fontFamily);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - update font size");
        }
    }

    /**
     * @param size
     *            font size, clamped before use
     * @param baseFontFamily
     *            - font the new font is derived from
     */
    private void applyFont(int size, Font baseFontFamily) {
        try {
            // The requested size is clamped first, and the clamped value is used both for the
            // derived font and for the component sizes.
            int normalizedSize = FontFactory.clampFontSize(size);

            Font font = FontFactory.deriveFontBySizeAndStyle(baseFontFamily, normalizedSize, FontStyle.STYLE_PLAIN);
            super.setFont(font);
            orderForm.updateFontSize(font);
            statusBar.updateFontSize(font);
            sideSelector.updateFont(font);
            buySellPane.updateFont(font);
            resizeComponents(normalizedSize);
            revalidate();
            repaint();

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - update font size");
        }
    }

    private void resizeComponents(int fontSize) {
        try {

            buySellPane.updateSizes(fontSize);
            // Middle panel height scales as fontSize * 80 / 12: 12 gives 80, and 15 gives 100.
            int h = fontSize * 80 / 12;
            middlePanel.setHeight2(h);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - update component sizes");
        }
    }

    private void updateBackground() {
        try {
            if (settings != null) {
                Side side = sideSelector.getSide();
                // BUY and SELL use the colours from the settings; any other side, null settings or
                // a failure falls back to white.
                if (side == Side.BUY) {
                    contentPanel.setBackground(settings.getBuyBackground());
                    return ;
                }else if (side == Side.SELL) {
                    contentPanel.setBackground(settings.getSellBackground());
                    return ;
                }
            }

            contentPanel.setBackground(TradeTicketColors.WHITE);
        } catch (Throwable e) {
            contentPanel.setBackground(TradeTicketColors.WHITE);
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - update background color");
        }
    }

    @Override
    public void orderChanged(AccountDescription order) {
        try {
            // The buy/sell pane decides, from the given account, whether its button is enabled.
            buySellPane.updateEnabled(order);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - enable BuySell button based on account");
        }
    }

}
