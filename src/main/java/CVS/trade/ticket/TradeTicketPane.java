/*
 * Lays out a single-order trade ticket from account, contract, quantity, price, limit, order type,
 * lifetime, open/close, special instructions, contingency and park/care subpanes, and turns their
 * state into a MultiLegOrder. Subpanes report edits back through the listener interfaces. Each
 * callback returns at once while suppressUpdates is set; otherwise it re-derives the dependent
 * panes from the selected account and contract and hands the TicketListener a freshly built
 * ticket. Price refreshes and instrument syncing requested on the Swing event thread are posted to
 * the default context as tasks. Two PriceSelectors share one TicketAdapter, which they use to read
 * and rewrite the ticket.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.priceselector.PriceMode;
import CVS.priceselector.PriceSelector;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.theme.ThemeRules;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.order.session.OpenCloseEditor;
import CVS.order.session.ParkCareEditor;
import CVS.order.session.ParkCareListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class TradeTicketPane extends ComponentPanel
    implements
    PriceModeListener,
    StringActionListener,
    PriceListener,
    SizeListener,
    OrderTypeListener,
    TradeTicketListener,
    ContractListener,
    LifetimeListener,
    LimitListener,
    ParkCareListener {

    // listeners
    private TicketListener listener;

    // view components
    private TitledBorder titleBorder;
    private AccountPane orderEntry;
    private ContractPane instrumentPane;
    private PricePane primaryPricePane;
    private LimitPane limitPricePane;
    private QuantityPane quantityPane;
    private TypePane orderTypePane;
    private LifetimePane timeInForcePane;
    private OpenCloseEditor openClosePane;
    private ContingencyPane contingencyPane;
    private SpecialInstructionsPane specialInstructionsField;
    private ParkCareEditor parkCareEditor;

    // support
    private Side side;
    private LayoutStyle layout;
    /**
     * While true, every subpane callback returns at once. It is set during construction and during
     * setData so that programmatic changes do not trigger refreshes or notifications.
     */
    private boolean suppressUpdates;

    // data pegs
    private QuoteSession priceSource;
    /**
     * Bound to the primary price field; only updateFromSettings turns it on or off, from the
     * price-selector setting.
     */
    private PriceSelector pricePeg;
    /**
     * Bound to the limit component; it is enabled only for stop-with-limit order types, and in
     * updateFromSettings only when the setting also allows it.
     */
    private PriceSelector limitPeg;
    private PriceFocusListener focusHandler;
    /**
     * Contract recorded by the previous syncInstrument that re-applied one; it stays null until
     * then.
     */
    private Contract lastInstrument;

    /**
     * Every subpane is built before the layout and the price selectors, because the selectors bind
     * to components owned by the price and limit panes.
     */
    public TradeTicketPane(TicketListener listener, StartStopListener sslistener) {
        this.listener = listener;
        this.side = Side.BUY;
        layout = LayoutStyle.DEFAULT;
        // Callbacks fired while the subpanes are being built are ignored until the resets below.
        suppressUpdates = true;
        // Created first because the contract pane takes it; focus loss in that pane then leads to
        // syncInstrument.
        focusHandler = new PriceFocusListener(this);

        orderEntry = new AccountPane(this);
        instrumentPane = new ContractPane(this, sslistener, focusHandler);

        primaryPricePane = new PricePane(this, sslistener);
        limitPricePane = new LimitPane(this, sslistener);

        quantityPane = new QuantityPane(this, sslistener);

        orderTypePane = new TypePane(this);
        timeInForcePane = new LifetimePane(this);

        openClosePane = new OpenCloseEditor("Open_Close", 0);
        openClosePane.addActionListener(this);
        contingencyPane = new ContingencyPane();
        specialInstructionsField = new SpecialInstructionsPane(sslistener);
        parkCareEditor = new ParkCareEditor(false);
        parkCareEditor.addListener(this);
        buildLayout();

        priceSource = new QuoteSession(BidAskMode.TOP_BID_ASK);
        // One adapter serves both selectors, so either one reads a ticket built from the whole
        // pane and writes back through setData.
        TicketAdapter handle = new TicketAdapter(this);
        pricePeg = new PriceSelector(handle, PriceMode.PRICE, primaryPricePane.getPriceField());
        limitPeg = new PriceSelector(handle, PriceMode.LIMIT, limitPricePane.getLimitComponent());
        // The order type pane exists at this point, so this is true only when its initial type is
        // stop-with-limit.
        limitPeg.setEnabled(canPriceSelectorBeEnabled());

        // Updates are re-enabled before the resets. resetPrice ends with notifyListener, so the
        // TicketListener already receives a first ticket during construction.
        suppressUpdates = false;
        // The order type is reset first because the lifetime and price resets read the type it
        // selects.
        resetOrderType();
        resetLifetime();
        resetOpenClose();
        resetPrice();
        resetSpecialInstructions();
        resetParkCare();
        resetContingency();

        // Registered last, so decimal-mode changes cannot reach modeChanged before the pane is
        // complete.
        PriceConverter.getState().addListener(this);
    }

    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() is true.
        if (canClose()) {
            return;
        }
        // The price-mode listener, both selectors and the quote session are released ahead of the
        // subpanes the selectors point into.
        PriceConverter.getState().removeListener(this);
        pricePeg.release();
        limitPeg.release();
        priceSource.release();
        contingencyPane.dispose();
        timeInForcePane.dispose();
        openClosePane.removeActionListener(this);
        openClosePane.dispose();
        orderTypePane.dispose();
        quantityPane.dispose();
        limitPricePane.dispose();
        primaryPricePane.dispose();
        instrumentPane.dispose();
        orderEntry.dispose();
        if (specialInstructionsField != null) specialInstructionsField.dispose();
        if (parkCareEditor != null) {
            parkCareEditor.removeListener(this);
            parkCareEditor.dispose();
        }
        // From here on, notifyListener, handle and requestPlaceOrder skip the TicketListener.
        listener = null;

        super.dispose();
    }

    /**
     * Arranges the subpanes for the current layout value. setTicketLayout calls this again after
     * removeAll, and it re-adds the same subpane instances into new containers.
     */
    private void buildLayout() {
        try {
            // Lifetime and open/close sit side by side in one row in both layouts.
            ComponentPanel pPane = new ComponentPanel();
            pPane.setLayout(new BoxLayout(pPane, BoxLayout.X_AXIS));
            pPane.add(timeInForcePane);
            pPane.add(openClosePane);

            // In two columns, account, contract, price and limit go on the left; quantity, type
            // and the lifetime row go on the right; special instructions and contingency go
            // beneath them.
            if (layout == LayoutStyle.TWO_COLUMNS) {
                ComponentPanel leftPane = new ComponentPanel();

                leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
                leftPane.add(orderEntry);
                leftPane.add(Box.createVerticalStrut(10));

                leftPane.add(instrumentPane);
                leftPane.add(Box.createVerticalStrut(10));

                leftPane.add(primaryPricePane);
                leftPane.add(Box.createVerticalStrut(10));

                leftPane.add(limitPricePane);
                leftPane.add(Box.createVerticalGlue());

                ComponentPanel rightPane = new ComponentPanel();
                rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.Y_AXIS));

                // Together, these two struts give the right column a 30-pixel top offset.
                rightPane.add(Box.createVerticalStrut(20));

                rightPane.add(Box.createVerticalStrut(10));

                rightPane.add(quantityPane);
                rightPane.add(Box.createVerticalStrut(10));

                rightPane.add(orderTypePane);
                rightPane.add(Box.createVerticalStrut(10));

                rightPane.add(pPane);
                rightPane.add(Box.createVerticalGlue());

                ComponentPanel mainPane = new ComponentPanel();
                // One row with two columns, and 50 pixels between them.
                mainPane.setLayout(new GridLayout(1, 2, 50, 0));
                mainPane.add(leftPane);
                mainPane.add(rightPane);

                ComponentPanel bottomPane = new ComponentPanel();
                bottomPane.setLayout(new BoxLayout(bottomPane, BoxLayout.Y_AXIS));

                bottomPane.add(Box.createVerticalStrut(10));
                bottomPane.add(specialInstructionsField);
                bottomPane.add(Box.createVerticalStrut(10));

                bottomPane.add(contingencyPane);
                bottomPane.add(Box.createVerticalGlue());

                setLayout(new BorderLayout(10, 10));

                // display self
                add(mainPane, BorderLayout.NORTH);
                add(bottomPane, BorderLayout.CENTER);
                add(parkCareEditor, BorderLayout.SOUTH);
            } else if (layout == LayoutStyle.DEFAULT) {
                ComponentPanel columnPane = new ComponentPanel();
                columnPane.setLayout(new BoxLayout(columnPane, BoxLayout.Y_AXIS));
                columnPane.add(orderEntry);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(instrumentPane);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(quantityPane);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(primaryPricePane);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(orderTypePane);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(limitPricePane);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(pPane);
                columnPane.add(Box.createVerticalStrut(10));

                columnPane.add(specialInstructionsField);
                columnPane.add(Box.createVerticalStrut(10));
                columnPane.add(Box.createVerticalGlue());

                setLayout(new BorderLayout(10, 10));
                add(columnPane, BorderLayout.NORTH);
                add(contingencyPane, BorderLayout.CENTER);
                add(parkCareEditor, BorderLayout.SOUTH);
            }

            // Reached for every layout value. A value that matches neither branch leaves the pane
            // with only this border.
            titleBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "id_ticket"));
            Font plain = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), FontFactory.getInstance().resolveDefaultSize());
            titleBorder.setTitleFont(plain);
            setBorder(titleBorder);

            // Special instructions stay visible only when this setting holds Boolean true; missing
            // settings or a null value hide them.
            OrderEntrySettings gs = OrderEntrySettings.getInstance();
            boolean showPreview = false;

            if (gs != null) {
                // A non-Boolean value throws ClassCastException here, which the catch below
                // reports, and the visibility step is then skipped.
                Boolean previewMode = (Boolean) gs.getValue("order preview - show special instructions");
                showPreview = (previewMode != null) ? previewMode.booleanValue() : false;
            }
            if (!showPreview) {
                specialInstructionsField.setVisible(false);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trades Ticket - build ticket pane");
        }
    }

    /**
     * Builds a new ticket from the current subpane values on every call. A failure part-way is
     * reported, and the partly filled ticket is still returned, so the result is never null.
     */
    public MultiLegOrder createTicket() {
        MultiLegOrder ticket = new MultiLegOrder();
        
        try {
            ticket.setRouting(orderTypePane.getOrderType());
            ticket.setTimeInForce(timeInForcePane.getLifetime());
            // Only GTD carries an expiry time, and only FAK carries the lifetime code, which is
            // stored as the sequence when it is positive. For example, a code of 0 leaves the
            // sequence unset.
            if (ticket.getTimeInForce() == TimeInForce.GTD) {
                ticket.setExpireTime(timeInForcePane.getLifetimeTime());
            } else if (ticket.getTimeInForce() == TimeInForce.FAK) {
                int q = timeInForcePane.getLifetimeCode();
                if (q > 0) {
                    ticket.setSequence(q);
                }
            }

            // The open/close effect goes in through setCurrentLegPrice and the side through
            // setCurrentLegInstrument. TicketAdapter.setTicket reads the side back with
            // getCurrentLegInstrument.
            CVS.order.OpenClose positionEffect = openClosePane.getPositionEffect();
            ticket.setCurrentLegPrice(positionEffect);
            ticket.setCurrentLegInstrument(side);
            ticket.setCurrentLegSecurity(instrumentPane.getContract());
            ticket.setCurrentLegQuantity(quantityPane.getQuantity());

            ticket.setPrice(primaryPricePane.getPrice());
            ticket.setStopPrice(limitPricePane.getLimit());
            // Empty special instructions arrive here as null.
            ticket.setExchange(getSpecialInstructions());
            // Park/care flags are written last, onto the otherwise complete ticket.
            applyParkCare(ticket);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trades Ticket - create ticket");
        }
        return ticket;
    }

    public AccountDescription getOrder() {
        return orderEntry.getSelectedDescriptor();
    }

    public MessageView getOrderParams() {
        return orderEntry.getAccount();
    }
    
    public void setOrderParams(MessageView d) {
        orderEntry.setAccountFromSettings(d);
    }

    /**
     * Sets the account pane's override-default mode; updateFromSettings drives it from the
     * override-default-account setting.
     */
    public void setOrderPaneEnabled(boolean b) {
        orderEntry.setOverrideDefaultMode(b);
    }

    /**
     * Reads the contingency pane's enabled flag, which is separate from the validity check that
     * controls its visibility.
     */
    public boolean hasContingency() {
        return contingencyPane.isContingencyEnabled();
    }

    /**
     * The contingency ticket gets the same park/care flags as the main ticket; a null ticket from
     * the pane is returned as is.
     */
    public MultiLegOrder getContingencyTicket() {
        MultiLegOrder clo = contingencyPane.getTicket();
        applyParkCare(clo);
        return clo;
    }

    /**
     * Returns null for a missing field, a null text or an empty string, so the result is either
     * null or non-empty.
     */
    public String getSpecialInstructions() {
        if (specialInstructionsField != null) {
            String specialInstructions = specialInstructionsField.getText();
            if (specialInstructions != null && specialInstructions.length() > 0) {
                return specialInstructions;
            }
        }
        return null;
    }

    public void setInstrument(Contract security) {
        instrumentPane.setContract(security);
    }

    public void setQuantity(int q) {
        quantityPane.setQuantity(q);
    }

    /**
     * Mask 8 selects the price refresh, because the side decides which quote seeds the price.
     */
    public void setSide(Side dir) {
        side = dir;
        refreshPanes(8);
    }

    /**
     * Applies a whole ticket at once, as TicketAdapter.setTicket does. Updates are suppressed so
     * that the subpanes' own callbacks do not each refresh and notify, and the listener is
     * notified once at the end.
     */
    public void setData(Side dir, int quantity, Contract security, double price, double limit) {
        suppressUpdates = true;
        try {
            side = dir;
            instrumentPane.setContract(security);
            quantityPane.setQuantity(quantity);
            // The type is re-derived for the new contract before the prices are set, because the
            // limit rule below depends on it.
            resetOrderType();
            primaryPricePane.setCurrentPrice(security);
            limitPricePane.setPrice(security);
            primaryPricePane.setPrice(price);
            // The limit value is kept only for stop-with-limit types; any other type clears it to
            // NaN.
            if (OrderEntryUtilities.isStopWithLimitType(orderTypePane.getOrderType())) {
                limitPricePane.setLimit(limit);
            } else {
                limitPricePane.setLimit(Double.NaN);
            }
            resetContingency();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - set data");
        }

        // Reached even after a reported failure, since the catch takes every Throwable, so updates
        // are never left suppressed.
        suppressUpdates = false;
        notifyListener();
    }

    @Override
    public void handle(AccountDescription d) {
        // update the order type and tif panes if the user has changed settings or default account
        if (suppressUpdates) {
            return;
        }
        // The owner hears of the account change before the panes are rebuilt.
        TicketListener l = listener;
        if (l != null) {
            l.orderChanged(d);
        }
        // 54 = 32+16+4+2, so park/care, special instructions and lifetime are reset. The price bit
        // 8 is clear, so the refresh runs here and ends with one notification. refreshPanes does
        // not test bit 2.
        refreshPanes(54);
    }

    // contract listener callback
    @Override
    public void onContractChanged(Contract security) {
        if (suppressUpdates) {
            return;
        }
        // 14 = 8+4+2, so lifetime and price are refreshed. Because bit 8 is set, the work is
        // posted when this is called on the event thread.
        refreshPanes(14);
    }

    @Override
    public void onSizeChanged(int quantity) {
        if (suppressUpdates) {
            return;
        }
        // Quantity, price, limit, lifetime and park/care edits only rebuild the contingency and
        // republish the ticket.
        resetContingency();
        notifyListener();
    }

    @Override
    public void onPriceChanged(double price) {
        if (suppressUpdates) {
            return;
        }
        resetContingency();
        notifyListener();
    }

    @Override
    public void onLimitChanged(double limit) {
        if (suppressUpdates) {
            return;
        }
        resetContingency();
        notifyListener();
    }

    @Override
    public void onOrderTypeChanged(OrderType type) {
        if (suppressUpdates) {
            return;
        }
        // Enabling the price fields here takes effect at once, even when refreshPanes below posts
        // its work for later.
        enablePricesForOrderType(type);
        // 12 = 8+4, so the lifetime choices and the prices follow the new type.
        refreshPanes(12);
    }

    @Override
    public void onLifetimeChanged(TimeInForce type) {
        if (suppressUpdates) {
            return;
        }
        resetContingency();
        notifyListener();
    }

    // recieve open-close changes
    @Override
    public void actionPerformed(String ode) {
        if (suppressUpdates) {
            return;
        }
        // Re-applies the account and contract to the open/close editor after its own change.
        resetOpenClose();
        notifyListener();
    }

    @Override
    public void onSelectionChanged(boolean park, boolean care) {
        if (suppressUpdates) {
            return;
        }
        resetContingency();
        notifyListener();
    }

    /**
     * The primary price is editable for limit types, and the limit field and its selector only for
     * stop-with-limit types. The primary selector is left to updateFromSettings.
     */
    private void enablePricesForOrderType(OrderType type) {
        try {
            boolean priceEnabled = OrderEntryUtilities.isLimitType(type);
            boolean limitEnabled = OrderEntryUtilities.isStopWithLimitType(type);
            primaryPricePane.setEnabled(priceEnabled);
            limitPricePane.setEnabled(limitEnabled);
            limitPeg.setEnabled(limitEnabled);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - enable/disable prices at order type change");
        }
    }

    /**
     * Same effect as a side change: only the price bit is set.
     */
    public void refreshPrice() {
        refreshPanes(8);
    }

    // mask bits: 4 = lifetime, 8 = price, 16 = special instructions, 32 = park/care
    void refreshPanes(int rebuildMask) {
        // With the price bit set on the event thread, the whole refresh is posted as a
        // TicketUpdateTask carrying the same mask, and nothing is done now.
        if ((rebuildMask & 8) == 8 && SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new TicketUpdateTask(this, rebuildMask));
            return;
        }
        // Open/close, order type and contingency are reset on every refresh. The type comes before
        // lifetime and price because both of them read it.
        resetOpenClose();
        resetOrderType();
        if ((rebuildMask & 4) == 4) {
            resetLifetime();
        }
        if ((rebuildMask & 8) == 8) {
            resetPrice();
        }
        if ((rebuildMask & 0x10) == 16) {
            resetSpecialInstructions();
        }
        if ((rebuildMask & 0x20) == 32) {
            resetParkCare();
        }
        // Contingency is rebuilt after the resets above, so it sees the ticket they produce.
        resetContingency();
        // resetPrice already notifies, so skipping here avoids a second acceptTicket. For example,
        // mask 14 off the event thread resets open/close, type, lifetime, price (which notifies)
        // and contingency, with no further notification.
        if ((rebuildMask & 8) != 8) {
            notifyListener();
        }
    }

    private void resetOrderType() {
        try {
            // Does nothing while any pane it reads is null.
            if (orderEntry == null || instrumentPane == null || orderTypePane == null) {
                return;
            }
            AccountDescription account = orderEntry.getSelectedDescriptor();
            Contract security = instrumentPane.getContract();
            orderTypePane.setOrderAndInstrument(account, security);
            // The price fields follow whatever type the type pane settles on for this account and
            // contract.
            enablePricesForOrderType(orderTypePane.getOrderType());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - reset type");
        }
    }

    private void resetLifetime() {
        try {
            if (orderEntry == null || orderTypePane == null || timeInForcePane == null) {
                return;
            }
            AccountDescription account = orderEntry.getSelectedDescriptor();
            OrderType type = orderTypePane.getOrderType();
            Contract security = instrumentPane.getContract();
            // Lifetime choices are set from the account, the order type and the contract together.
            timeInForcePane.initPane(account, type, security);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - reset lifetime");
        }
    }

    private void resetOpenClose() {
        try {
            if (orderEntry == null || instrumentPane == null || openClosePane == null) {
                return;
            }
            AccountDescription account = orderEntry.getSelectedDescriptor();
            Contract security = instrumentPane.getContract();
            openClosePane.applyPermission(account, security, null);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - reset openClosePanel");
        }
    }

    private void resetSpecialInstructions() {
        try {
            if (orderEntry == null || specialInstructionsField == null) {
                return;
            }
            AccountDescription account = orderEntry.getSelectedDescriptor();
            // The selected account is passed through as is, including when it is null;
            // resetParkCare below does the same for the park/care editor.
            specialInstructionsField.updateAccount(account);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - reset SpecialInstructionsField");
        }
    }

    private void resetParkCare() {
        try {
            if (orderEntry == null || parkCareEditor == null) {
                return;
            }
            AccountDescription account = orderEntry.getSelectedDescriptor();
            parkCareEditor.updateAccount(account);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - reset ParkCareEditor");
        }
    }

    /**
     * A null ticket is ignored, and with no editor the ticket is left untouched. Each flag is
     * written both ways, so a deselection removes PARKED and clears the execution mode and does
     * not keep an earlier value.
     */
    private void applyParkCare(MultiLegOrder ticket) {
        try {
            if (ticket == null) {
                return;
            }
            if (parkCareEditor != null) {
                if (parkCareEditor.isParkSelected()) {
                    ticket.addAccount(OrderFeature.PARKED);
                } else {
                    ticket.removeAccount(OrderFeature.PARKED);
                }
                if (parkCareEditor.isCareSelected()) {
                    ticket.setExecutionMode(ExecutionMode.MANUAL_ORDER);
                } else {
                    ticket.setExecutionMode((ExecutionMode) null);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TradeTicket - TicketPane - updateTicketForParkCare()");
        }
    }

    private void resetContingency() {
        try {
            if (orderEntry == null || contingencyPane == null) {
                return;
            }
            // A fresh ticket is built for the contingency pane on each call, so it reflects the
            // current subpane values.
            contingencyPane.setData(orderEntry.getSelectedDescriptor(), createTicket());
            // The pane is shown only while the contingency it holds is valid.
            contingencyPane.setVisible(contingencyPane.isContingencyValid());
            contingencyPane.repaint();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - reset contingency");
        }
    }

    /**
     * Clears the contingency pane's content without rebuilding it; resetContingency does the
     * rebuild.
     */
    public void refreshContingency() {
        ContingencyPane cpi = contingencyPane;
        if (cpi != null) {
            cpi.clearContingency();
        }
    }

    // set the prices appropriately for the ticket. the behavior of this method
    // depends on the instrument and the order type, but is mostly derived from
    // the OrderEntryUtilities classes
    private void resetPrice() {
        try {

            // get current defaults
            Side dir = side;
            OrderType type = orderTypePane.getOrderType();
            Contract instrument = instrumentPane.getContract();

            // get the current price for the instrument/order type
            double price = Double.NaN;
            boolean useBid = false;
            boolean useAsk = false;
            if (instrument != null) {
                if (OrderEntryUtilities.isLimitType(type)) {
                    // STL, STWL and STOP take the quote on the same side as the order (buy sets
                    // useBid, sell sets useAsk), and other limit types take the opposite side. For
                    // example, a SELL LIMIT sets useBid and reads "bd".
                    if (type == OrderType.STL || type == OrderType.STWL || type == OrderType.STOP) {
                        if (dir == Side.BUY) {
                            useBid = true;
                        } else {
                            useAsk = true;
                        }
                    } else {
                        if (dir == Side.BUY) {
                            useAsk = true;
                        } else {
                            useBid = true;
                        }
                    }
                }
            }
            if (useBid || useAsk) {
                QuoteModel data = priceSource.getQuote(instrument);
                if (data != null) {
                    if (useBid) {
                        price = data.getValueFor("bd");
                    } else {
                        price = data.getValueFor("ak");
                    }

                    // When the chosen value is not a number, a non-trading quote falls back to
                    // "st", and a trading one tries "ls" and then "ps". For example, a trading
                    // quote with no "bd" and no "ls" uses "ps".
                    if (!data.isNumber(price)) {
                        // if there's no ask or bid, use last
                        if (!data.isTrading()) {
                            price = data.getValueFor("st");
                        } else {
                            price = data.getValueFor("ls");
                            if (!data.isNumber(price)) {
                                price = data.getValueFor("ps");
                            }
                        }
                    }
                }
            }

            // set the heading and the inital price
            primaryPricePane.setCurrentPrice(instrument);

            // Both panes get the contract before any price is written to them.
            limitPricePane.setPrice(instrument);
            primaryPricePane.setPrice(price);

            // if a stop price is enabled, set the stop limit price to the initial market price
            if (OrderEntryUtilities.isStopWithLimitType(type)) {
                limitPricePane.setLimit(price);
            } else {
                limitPricePane.setLimit(Double.NaN);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - reset price");
        }
        // Notifies even after a reported failure; refreshPanes relies on this single notification
        // whenever the price bit is set.
        notifyListener();
    }

    /**
     * Each notification builds a new ticket; nothing is sent once dispose has cleared the
     * listener.
     */
    private void notifyListener() {
        TicketListener l = listener;
        if (l != null) {
            l.acceptTicket(createTicket());
        }
    }

    /**
     * A null style is ignored. The contingency pane is updated even when the style is unchanged,
     * but the ticket is rebuilt only when the style changes.
     */
    public void setTicketLayout(LayoutStyle style) {
        if (style == null) {
            return;
        }

        contingencyPane.updateLayout(style);

        if (layout != style) {
            try {
                layout = style;
                // removeAll drops the old containers; buildLayout re-adds the same subpane
                // instances and creates a new title border.
                removeAll();

                buildLayout();

                // Every subpane gets the plain font at the default size, which replaces any size
                // set earlier through updateFontSize.
                Font plain = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), FontFactory.getInstance().resolveDefaultSize());
                updateFontSize(plain);

                revalidate();
                repaint();
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Trade Ticket: set ticket pane layout to " + style);
            }
        }
    }

    public void updateFromSettings(TradeSettings ts) {
        try {
            setOrderPaneEnabled(ts.isOverrideDefaultAccount());
            boolean enable = ts.isShowPriceSelector();
            pricePeg.setEnabled(enable);
            boolean peg = canPriceSelectorBeEnabled();
            // The limit selector needs both the setting and a stop-with-limit type; the primary
            // selector follows the setting alone.
            limitPeg.setEnabled(enable && peg);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket: update ticket pane from settings");
        }
    }

    public void updateFontSize(Font f) {
        try {
            Font original = titleBorder.getTitleFont();
            // The title font is replaced only when the size or family differs; every subpane is
            // updated regardless.
            if (original.getSize() != f.getSize() || !FontFactory.isSameFamily(f, original)) {
                titleBorder.setTitleFont(f);
            }
            orderEntry.updateFont(f);
            instrumentPane.updateFont(f);
            primaryPricePane.updateFontSize(f);
            limitPricePane.updateFont(f);
            quantityPane.updateFontSize(f);
            orderTypePane.updateFontSize(f);
            timeInForcePane.updateFont(f);
            openClosePane.setFont(f);
            contingencyPane.updateFont(f);
            specialInstructionsField.updateFont(f);
            parkCareEditor.setFont(f);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - update font size");
        }
    }

    /**
     * Reached through TicketAdapter.submit. It does nothing once dispose has cleared the listener,
     * and listener failures are reported, not thrown.
     */
    final void requestPlaceOrder() {
        try {
            TicketListener l = listener;
            if (l == null) {
                return;
            }
            l.placeOrder();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - request place order");
        }
    }

    private boolean canPriceSelectorBeEnabled() {
        // The theme value is the result only when the type pane is null or reading the type fails;
        // otherwise the order type decides.
        boolean enable = ThemeRules.isUpperMode();
        try {
            if (orderTypePane != null) {
                enable = OrderEntryUtilities.isStopWithLimitType(orderTypePane.getOrderType());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - TicketPane - can price selector be enabled for order type");
        }
        return enable;
    }

    /*
     * Re-applies the contract of the contract pane when no price is set or the
     * contract differs from the one seen at the last sync.
     */
    final void syncInstrument() {
        // When called on the event thread, for example from focus loss in the contract pane, it
        // posts a PriceSyncTask and returns.
        if (SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new PriceSyncTask(this));
            return;
        }
        double price = primaryPricePane.getPrice();
        Contract security = instrumentPane.getContract();
        // Example: with a price set and the same contract as last time, nothing happens; a
        // different contract, or the first non-null one, is re-applied and recorded.
        if (Double.isNaN(price) || (lastInstrument == null && security != null) || (lastInstrument != null && !lastInstrument.equals(security))) {
            instrumentPane.setContract(security);
            lastInstrument = security;
        }
    }

    // price mode listener callback
    @Override
    public void modeChanged(boolean useDecimals) {
        // A decimal-mode change re-reads and redisplays the price; resetPrice reports its own
        // failures and notifies the listener.
        try {
            resetPrice();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TicketPane - use decimals changed");
        }
    }
}
