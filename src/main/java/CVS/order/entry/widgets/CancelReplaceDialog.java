/*
 * Builds the cancel/replace panel for one existing order and keeps a working ReplacementTicket in
 * step with its editors until the user submits or closes it. The constructor makes the ticket,
 * creates the editors, lays them out with buildLayout, then registers this object as the
 * StringActionListener of each editor and as an order event listener. Editor actions go through
 * actionPerformed and handleAction, which checks a Submit and passes every action to a
 * LargeActionTask run as a large operation. Field edits go through updateTicketFromFields, and
 * incoming order updates go through applyOrderUpdate; both write the ticket under the shared lock,
 * and updatesEnabled keeps the second from echoing back into the first. destroy undoes the
 * constructor's registrations and releases every owned component.
 */
package CVS.order.entry.widgets;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Instrument2;
import CVS.contract.PriceAdjustmentTracker;
import CVS.i18n.Messages;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.VirtualPLEngine;
import CVS.order.TradingMode;
import CVS.order.cxlr.OrderControlSubset;
import CVS.order.cxlr.OrderWidget;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.order.entry.preview.OrderPreviewPanel;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.order.session.UnderlyingPriceEditor;
import CVS.order.entry3.OrderEntryUtil;
import CVS.priceselector.PriceStepper;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.ReplacementTicket;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Cancel/replace panel: shows an existing order and lets the user
 * change its fields before submitting the replacement.
 */
public class CancelReplaceDialog extends FormRowBuilder
        implements StringActionListener,
                   OrderWidget,
                   OrderContextProvider {
    
    /**
     * Check listener for the force-order box; it is created in buildLayout just before that box
     * and set to null in destroy.
     */
    private ForceOrderCheckListener listener;
    
    /**
     * Working ticket that every editor writes into and that getOrder hands out; the constructor
     * always builds a new ReplacementTicket for it rather than keeping the response it was given.
     */
    ReplacementTicket ticket;

    /**
     * Quantity and monetary-value editor for the current leg; its quantity goes to that leg only,
     * and it is created before buildLayout because the layout places its components.
     */
    private QuantityAndMonetaryFields quantityField;

    /**
     * Limit-price editor; updateFieldStates blanks it to NaN and disables it for order types that
     * are not limit types, and its value becomes the ticket price.
     */
    UnderlyingPriceEditor priceField;

    /**
     * Session editor whose value picks the session code every leg's contract is converted to in
     * updateTicketFromFields and is checked against the legs in validateLegSessions.
     */
    OrderSessionEditor sessionField;

    /**
     * Order type editor; it is created inside buildLayout, not in the constructor, so the listener
     * registration that follows buildLayout depends on that order of calls.
     */
    OrderTypePane orderTypeField;

    /**
     * Lifetime editor, filled from the ticket by initLifetime and written back by applyLifetime.
     */
    private OrderLifetimeEditor lifetimeField;

    /**
     * Second price editor, used only for stop-with-limit types; its value is always written to the
     * ticket's stop price.
     */
    UnderlyingPriceEditor limitField;

    /**
     * Special-instructions text box, filled from the ticket in buildLayout and watched by
     * keyListener.
     */
    private JTextField specialInstructionsField;

    /**
     * Key listener on the special-instructions box, removed again in destroy.
     */
    private SpecialInstructionsKeyListener keyListener;

    /**
     * Details pane shown on the west side; initDetails and updateDetails pass it the price
     * editor's value.
     */
    private LegDetailsPane detailsPanel;

    /**
     * Leg price panel placed near the bottom of the content stack, sharing marginModel with
     * detailsPanel.
     */
    private PriceLegPanel previewPanel;
    
    /**
     * Button pane whose submit button updateControlStates enables or disables from the order's
     * state.
     */
    private OrderButtonsPane actionPanel;

    /** Used for title setting, visibility toggling... */
    OrderControlSubset dialogHost;

    /**
     * Quote model built on the current leg's bundle and shared by the preview panel, the details
     * pane and the tooltip cell.
     */
    private OptionQuote marginModel;

    /**
     * Account panel; its getInstrument result is the account used by getModel, the session editor,
     * the order type editor and the position lookups.
     */
    private InstrumentLabelPanel accountPanel;

    /**
     * Ancestor listener added in the constructor and removed in destroy.
     */
    private VisibilityAncestorListener ancestorListener;

    /**
     * Listener notified of quantity changes and of the price editor's start/stop events.
     */
    private SubmitCancelListener quantityChangeListener;

    /**
     * Listener registered on marketData so price and position events reach this panel.
     */
    private OrderStateListener priceListener;

    /**
     * Order event listener registered with OrderEntryAPI; destroy removes it first so no update
     * arrives during teardown.
     */
    private OrderUpdateListener orderListener;

    /**
     * View of the current order, shown after the "#" order id label; applyOrderUpdate passes it
     * each accepted update.
     */
    private OrderPreviewPanel orderDetailsView;

    /**
     * View of the working ticket, shown after the "change to" label and refreshed after each
     * ticket write.
     */
    private EntryPreviewPanel ticketView;

    /**
     * P/L engine over the ticket that supplies market prices and the market value shown in
     * realizedPlCheckBox; this panel is its account source.
     */
    VirtualPLEngine marketData;

    /**
     * Colour-coded currency label showing marketData.getMarketValue(0); updatePreviewPanel adds it
     * only when the order reduces a position.
     */
    CurrencyLabel realizedPlCheckBox;

    /** the initial market price, used as a default (if none given) */
    double initialPrice;

    /** the initial limit price */
    double initialLimitPrice;

    /**
     * Paper-trading watermark, non-null only when the "Paper Trading" setting is on at
     * construction; it is the only item refreshStatusItems puts on the status list.
     */
    private Overlay paperTradingItem;

    /**
     * One-slot list behind getStyle; refreshStatusItems locks on it while refilling.
     */
    private ObjectList statusBar;

    /**
     * Centre panel holding the stacked rows; its preferred size drives resizeDialog.
     */
    private ComponentPanel contentPanel;

    /**
     * Holder for the realized P/L content, emptied and refilled by updatePreviewPanel.
     */
    private ComponentPanel realizedPlPanel;

    /** the original order on which this dialog is based */
    CVSOrder order;

    boolean locked;

    /**
     * Tracks the two price editors by their labels; commitChanges must succeed before a Submit
     * goes ahead.
     */
    private PriceAdjustmentTracker validator;

    /**
     * Message panel that applyOrderUpdate uses for fill and pending-accept warnings; it is placed
     * in the layout only when the status bar setting is on.
     */
    private StatusMessagePanel warningPanel;

    /**
     * Last-tick controller over the ticket and marketData, providing one bid and one ask label per
     * leg.
     */
    private PreviewLastTickController legsTable;

    /** the fields are written to the ticket only while this is set */
    private boolean updatesEnabled = true;

    /**
     * Force-order box made in buildLayout; it starts selected when the order already has the
     * FORCE_ORDER contingency.
     */
    CVSCheckBox forceOrderCheckBox;

    /**
     * Made only for SELL orders and null otherwise, which is why destroy checks it.
     */
    private CVSCheckBox shortSellCheckBox;

    /**
     * Market selector whose quantity factor is multiplied by the account level to give the
     * quantity minimum.
     */
    private MarketPanel marketToggle;

    /** quantity of the order last applied, compared with the ticket's quantity */
    private int originalVersion;

    /** when set, the next ticket update recomputes ticketChanged */
    boolean pendingReset;

    /** set when the ticket quantity differs from the order's */
    private boolean ticketChanged;

    /** count warnings */
    private int filledWarningCount = 0;

    /**
     * Counts partial-fill notices so that, like filledWarningCount, only the first one opens a
     * popup.
     */
    private int partialFillWarningCount = 0;

    /**
     * Shared source object for both price steppers.
     */
    private ItemProviderAdapter fieldWatcher;

    /**
     * Stepper bound to the price editor; released in destroy.
     */
    private PriceStepper priceAdapter;

    /**
     * Stepper bound to the limit editor; released in destroy.
     */
    private PriceStepper limitAdapter;

    /**
     * Monitor held while the ticket is written, by updateTicketFromFields and by the ticket part
     * of applyOrderUpdate.
     */
    private Object lock = new Object();
    
    /**
     * Builds the ticket, models and editors, lays them out, wires listeners, syncs the ticket once
     * from the fields, then applies the latest cached copy of the order (or the given order if the
     * cache lookup fails or returns null).
     */
    public CancelReplaceDialog(OrderControlSubset dialogHost, CVSOrder order, MultiLegOrder response, boolean locked) {
        super();
        this.dialogHost = dialogHost;
        this.order = order;
        // A ReplacementTicket response goes through the ReplacementTicket copy constructor; any
        // other response is converted using the original order.
        if (response instanceof ReplacementTicket) {
            this.ticket = new ReplacementTicket((ReplacementTicket) response);
        } else {
            // copy to a ReplacementTicket
            this.ticket = new ReplacementTicket(response, order);
        }
        this.locked = locked;
        setBackground(Color.WHITE);

        setTitle(Messages.getMessage("OrderEntry","id_cancel_replace_order_preview_uppercase"));

        // Starts the dirty tracking: nothing is changed yet, and the baseline quantity is the
        // order's current quantity.
        pendingReset = false;
        ticketChanged = false;
        originalVersion = order.getQuantity();

        statusBar = new CVS.collections.ObjectList(1);

        // The bundle stays null when the ticket has no current leg security; the models and
        // editors below are given it either way.
        Instrument2 bundle =  null;
        if (ticket != null &&  ticket.getCurrentLegSecurity() != null) {
            bundle = ContractFactory.getInstance().asBundle(ticket.getCurrentLegSecurity());
        }

        marginModel = new OptionQuote(bundle);

        AccountDescription account;

        PriceTooltipCell cell = new PriceTooltipCell(bundle, marginModel, new FocusPriceListener(this));
        previewPanel = new PriceLegPanel(bundle, 0, marginModel, cell);

        detailsPanel = new LegDetailsPane(bundle, marginModel);

        account = OrderEntryAPI.getInstance().getAccountForRef(order.getAccount());
        accountPanel = new InstrumentLabelPanel(account);

        orderDetailsView = new OrderPreviewPanel(order, false, true);
        orderListener = new OrderUpdateListener(this);

        ticketView = new EntryPreviewPanel(ticket,
                false, true);

        // The watermark exists only while paper trading is on at construction time.
        paperTradingItem = isPaperTrading() ? Watermarks.createPaperTrade() : null;

        validator = new PriceAdjustmentTracker();

        // initialPrice stays NaN until onMarketPriceUpdated sets it; the limit default starts from
        // the ticket's stop price.
        initialPrice = Double.NaN;
        initialLimitPrice = ticket.getStopPrice();
        realizedPlCheckBox = new CurrencyLabel(Messages.getMessage("OrderEntry","potential_realized"), true, true);
        realizedPlCheckBox.setColorCoded(true);
        realizedPlCheckBox.setToolTipText(Messages.getMessage("OrderEntry","id_potential_realized"));
        // Same 280 by 110 size that updatePreviewPanel gives its content box in this mode.
        if (OrderEntryUtilities.isEnabledByDefault() == false) {
            realizedPlCheckBox.setHeight2(110);
            realizedPlCheckBox.setWidth2(280);
        }

        priceListener = new OrderStateListener(this);

        this.marketData = new VirtualPLEngine(ticket, true, true);
        marketData.setAccountSource(this);
        legsTable = new PreviewLastTickController(ticket, marketData);

        warningPanel = new StatusMessagePanel(legsTable);
        warningPanel.setPreferredSize(new Dimension(100, 50));

        lifetimeField = new OrderLifetimeEditor("Lifetime");
        lifetimeField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        lifetimeField.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
        if (order != null) {
            lifetimeField.setAccount(account);
            lifetimeField.setSecurity(order.getContract());
        }
        // Copies lifetime, expiry and minimum quantity from the ticket into the editor before any
        // listener is attached.
        initLifetime();

        sessionField = new OrderSessionEditor(this.ticket, accountPanel.getInstrument(), "Session", false);

        specialInstructionsField = new JTextField();
        specialInstructionsField.setAutoscrolls(true);
        // priceField is input to priceAdapter
        priceField = new UnderlyingPriceEditor("Price");
        priceField.setContract(bundle);
        limitField = new UnderlyingPriceEditor("Limit");
        limitField.setContract(bundle);

        fieldWatcher = new ItemProviderAdapter(this);

        priceAdapter = new PriceStepper(fieldWatcher, priceField);
        priceAdapter.setEnabled(true);

        limitAdapter = new PriceStepper(fieldWatcher, limitField);
        limitAdapter.setEnabled(true);

        actionPanel = new OrderButtonsPane(ticket);

        marketToggle = new MarketPanel("Market", ticket, true);

        // Finds the current leg index inside the leg range; for example with three legs and
        // current index 1, legIndex is 1, while an index outside 0..2 leaves legIndex at 0.
        int legIndex = 0;
        for (int i = 0; i < ticket.getLegCount(); i++) {
            if (i == ticket.getCurrentLegIndex()) {
                legIndex = i;
                break;
            }
        }
        
        OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
        
        TradingMode trading_mode = OrderEntryController.getInstance().getTradingMode();
        
        // The quantity minimum is account level times the market quantity factor, for example 100
        // times 1 gives 100; updateQuantityIncrement later recomputes the same product.
        int account_lvl = orderAPI.getAccountLevel(getModel(), trading_mode) * marketToggle.getQuantityFactor();
        int existing_qty = ticket.getLegQuantity(legIndex);
        
        quantityField = new QuantityAndMonetaryFields("Quantity", bundle,
                ticket.getLegInstrument(legIndex),
                existing_qty,
                account_lvl,
                EntryMode.REPLACE_ORDER);
 
        // Must run after quantityField exists and before the listener wiring, because it creates
        // orderTypeField, forceOrderCheckBox and its listener.
        buildLayout();

        // Listeners are attached only after the layout so that setting initial values during
        // layout raises no actions.
        marketData.addListener(priceListener);
        lifetimeField.addActionListener(getActionListener());
        quantityChangeListener = new SubmitCancelListener(this);
        quantityField.addActionListener(getActionListener());
        quantityField.addQuantityListener(quantityChangeListener);

        if (priceField != null) {
            priceField.addListener(getActionListener());
            priceField.addStartStopListener(quantityChangeListener);
            validator.register(priceField, Messages.getMessage("OrderEntry","Price"));
        }

        orderTypeField.addActionListener(getActionListener());

        limitField.addListener(getActionListener());
        validator.register(limitField, Messages.getMessage("OrderEntry","Limit"));

        actionPanel.addActionListener(getActionListener());
        marketToggle.addListener(getActionListener());

        keyListener = new SpecialInstructionsKeyListener(this);
        specialInstructionsField.addKeyListener(keyListener);

        orderAPI.addEventListener(orderListener);

        // Initial sync: field enable states first (which may blank price or limit to NaN), then
        // the fields into the ticket, then forced session selection.
        this.updateFieldStates();
        this.updateTicketFromFields();
        this.updateSessionAvailability();

        ancestorListener = new VisibilityAncestorListener(this);
        addAncestorListener(ancestorListener);
        updateRealizedPlVisibility();

        // Prefers the order details held by OrderEntryAPI; a failure is reported and the order
        // passed in is used instead.
        CVSOrder orderFromCache = null;
        try {
            orderFromCache = orderAPI.getOrderDetailsFor(order.getAccount(),
                    OrderEntryController.getInstance().getTradingMode(), order.getOrderId());
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
        if (orderFromCache != null) {
            OeLogger.logger.logAtLevel("CXL/R Dialog - constructor - update ticket " + ticket + " with orderFromCache " + orderFromCache,
                    (byte) 0);
            applyOrderUpdate(orderFromCache);
        } else {
            applyOrderUpdate(order);
        }

        // Schedules a ControllerPanelTask with no delay on the "Order Entry" timer group.
        ControllerPanelTask task = new ControllerPanelTask(this);
        TimerRegistry.getInstance().getGroup("Order Entry").schedule(task, 0L);

        refreshStatusItems();
    }

    /**
     * deterministically cleanup our resources
     */
    @Override
    public void destroy() {
        // Repeated calls return here, so each resource below is released once.
        if (isDestroyed()) {
            return;
        }

        // Order events are cut off first so applyOrderUpdate cannot run on half-destroyed
        // components.
        OrderEntryAPI.getInstance().removeEventListener(orderListener);
        removeAncestorListener(ancestorListener);
        specialInstructionsField.removeKeyListener(keyListener);

        quantityField.removeActionListener(getActionListener());
        quantityField.removeQuantityListener(quantityChangeListener);
        quantityField.release();

        priceAdapter.release();
        limitAdapter.release();

	    // Matches the null check used when the price editor was wired in the constructor.
	    if (priceField != null) {
            priceField.removeListener(getActionListener());
	        priceField.removeStartStopListener(quantityChangeListener);
            validator.unregister(priceField);
	        priceField.destroy();
	    }

        orderTypeField.removeActionListener(getActionListener());

        limitField.removeListener(getActionListener());
        validator.unregister(limitField);
        limitField.destroy();

        marketToggle.removeListener(getActionListener());
        actionPanel.removeActionListener(getActionListener());

        lifetimeField.removeActionListener(getActionListener());
        // forceOrderCheckBox and listener come from buildLayout, so both are set once construction
        // has finished.
        forceOrderCheckBox.removeCheckListener(listener);
        forceOrderCheckBox.dispose();

        if (shortSellCheckBox != null) {
            shortSellCheckBox.dispose();
        }

        marketToggle.destroy();
        listener = null;

        lifetimeField.destroy();
        sessionField.destroy();
        orderTypeField.destroy();
        orderDetailsView.destroy();

        ticketView.destroy();
        warningPanel.destroy();
        // The listener is removed before the engine is released so no price event reaches a
        // destroyed panel.
        marketData.removeListener(priceListener);
        marketData.release();

        actionPanel.destroy();
        legsTable.release();
        validator.release();
        previewPanel.destroy();
        detailsPanel.destroy();
        marginModel.release();
        accountPanel.destroy();
        statusBar.release();

        // The base class is destroyed last, after every child and listener this class owns.
        super.destroy();
    }

    /**
     * apply the changes in the state:
     * 1) to the fields
     * 2) to the ticket
     */
    final void applyChanges() {
        // Field states run before the monetary value because they may set the price to NaN, which
        // makes updateMonetaryValue fall back to the market price; the ticket is written only
        // after the fields are settled.
        updateRealizedPlVisibility();
        updateFieldStates();
        updateMonetaryValue();
        updateTicketFromFields();
 	    updateSessionAvailability();
        initDetails();
    }


    /**
     * Builds every row, sizes the shared labels, sets fonts and widths, creates the order type
     * editor and both check boxes, then assembles the content and side panels and sizes the
     * window.
     */
    private void buildLayout()  {

        Font mediumBoldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        Font previewFont = ticketView.getFont();
        Font orderDetailsViewFont = FontFactory.deriveFontBySize(previewFont, 16.0F);
        FontMetrics boldFontMetrics = getFontMetrics(boldFont);

        JLabel acctLabel = new JLabel(Messages.getMessage("OrderEntry","Account"));
        JLabel orderIdLabel = new JLabel("#" + order.getOrderId());
        JLabel changeLabel = new JLabel(Messages.getMessage("OrderEntry","id_change_to"));
        JLabel instrLabel = new JLabel(Messages.getMessage("OrderEntry","id_instructions"));
        JLabel qtyLabel = new JLabel(Messages.getMessage("OrderEntry","Quantity"));
        JLabel priceLabel = new JLabel(Messages.getMessage("OrderEntry","Price"));
        JLabel typeLabel = new JLabel(Messages.getMessage("OrderEntry","id_type"));
        JLabel sessionLabel = new JLabel(Messages.getMessage("OrderEntry","Session"));
        JLabel lifetimeLabel = new JLabel(Messages.getMessage("OrderEntry","Lifetime"));
        JLabel valueLabel = new JLabel(Messages.getMessage("OrderEntry","id_value"));
        JLabel limitLabel = new JLabel(Messages.getMessage("OrderEntry","Limit"));
        JLabel stopLabel = new JLabel(Messages.getMessage("OrderEntry","id_stop_loss"));
        JLabel profitLabel = new JLabel(Messages.getMessage("OrderEntry","id_take_profit"));
        JLabel marketLabel = new JLabel(Messages.getMessage("OrderEntry","Market"));
        JLabel blankLabel = new JLabel();

        // All labels are gathered so applyLabelFont can give each the width of the widest, lining
        // up the editors to their right.
        ObjectList all_labels = new ObjectList();

        all_labels.add(acctLabel);
        all_labels.add(changeLabel);
        all_labels.add(orderIdLabel);
        all_labels.add(instrLabel);
        all_labels.add(qtyLabel);
        all_labels.add(priceLabel);
        all_labels.add(typeLabel);
        all_labels.add(sessionLabel);
        all_labels.add(lifetimeLabel);
        all_labels.add(valueLabel);
        all_labels.add(limitLabel);
        all_labels.add(stopLabel);
        all_labels.add(profitLabel);
        all_labels.add(marketLabel);
        all_labels.add(blankLabel);

        applyLabelFont(all_labels.getView(), mediumBoldFont);
        all_labels.release();

        // Gap between a label and its editor, used by every labelled row here.
        int labelRightGap = 20;

        // account
        ComponentPanel acctRow = new TransparentPanel();
        acctRow.setLayout(new BorderLayout(labelRightGap,0));
        acctRow.add(acctLabel, BorderLayout.WEST);
        acctRow.add(accountPanel, BorderLayout.CENTER);
        accountPanel.setFont(boldFont);

        int legCount = ticket.getLegCount();

        for (int i = 0; i < legCount; i++) {
            legsTable.getBidLabel(i).setFont(previewFont);
            legsTable.getAskLabel(i).setFont(previewFont);
        }

        listener = new ForceOrderCheckListener(this);

        quantityField.setFieldFont(boldFont);
        // When the bold line height exceeds the quantity length, the column count is raised to
        // that height, for example height 17 over length 10 gives 17 columns.
        int qtyFieldHeight = quantityField.getQuantityLength();
        if (boldFontMetrics.getHeight() > qtyFieldHeight) {
            quantityField.setFieldColumns(boldFontMetrics.getHeight());
        }
        // A failure to attach the quantity validator is only reported; the layout carries on
        // without it.
        try {
            quantityField.addQuantityValidator(
                    "CXL/R Dialog -> Quantity Field Observer -> " +
                            ((order != null) ? "Order: " + order.getOrderId() + " -> " : ""),
                    LogManager2.getInstance().getLog(LogCategory.OE),
                    "order_entry");
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }

        // Shared editor width: the lifetime date width, raised to at least the quantity digit
        // count, and used by the quantity, price, type, lifetime, session and market editors.
        int field_width = this.calculateEditorWidth();
        if (field_width < quantityField.getQuantityDigits()) {
            field_width = quantityField.getQuantityDigits();
        }

        quantityField.setFieldSize(field_width);
        ComponentPanel qtyRow;
        // When the quantity editor offers radio buttons, the quantity and value rows get radio
        // rows; otherwise plain labelled rows.
        if (quantityField.getQuantityRadio() != null) {
            qtyRow = labeledRadioRow(qtyLabel, quantityField.getQuantityRadio(), quantityField.getQuantityComponent(), true);
        } else {
            qtyRow = labeledRow(qtyLabel, quantityField.getQuantityComponent(), labelRightGap);
        }

        ComponentPanel valueRow;
        if (quantityField.getMonetaryRadio() != null) {
            valueRow = labeledRadioRow(valueLabel, quantityField.getMonetaryRadio(), quantityField.getMonetaryComponent(), false);
        } else {
            valueRow = labeledRow(valueLabel, quantityField.getMonetaryComponent(), labelRightGap);
        }

        // Price is shown read-only here; the value left in it is the ticket's price.
        priceField.setEditable(false);
        priceField.setFont(boldFont);
        double currentPrice = OrderEntryUtil.getTicketPrice(ticket);
        priceField.setValue(currentPrice);
        priceField.setValue(ticket.getPrice());
        priceField.setWidth2(field_width);
        ComponentPanel priceRow = labeledRow(priceLabel, priceField, labelRightGap);

        // Created here rather than in the constructor; it takes its account selection and contract
        // from panels built earlier.
        orderTypeField = new OrderTypePane("Order Type");
        orderTypeField.setSelection(accountPanel.getInstrument());
        orderTypeField.setContract(ticket.getCurrentLegSecurity());
        orderTypeField.setWidth2(field_width);

        ComponentPanel typeRow = labeledRow(typeLabel, orderTypeField, labelRightGap);

        // Limit price for orders like Stop with Limit
        limitLabel.setFont(mediumBoldFont);
        limitField.setWidth2(calculateEditorWidth());
        limitField.setEditable(false);
        limitField.setFont(boldFont);
        limitField.setValue(currentPrice);
        // For stop-with-limit routing the limit shows the ticket's stop price unless the routing
        // is LIMIT; every other routing shows NaN, leaving it blank.
        if (OrderEntryUtilities.isStopWithLimitType(ticket.getRouting())) {
            limitField.setValue(ticket.getRouting() != OrderType.LIMIT
                    ? ticket.getStopPrice() : Double.NaN);
        } else {
            limitField.setValue(Double.NaN);
        }

        // lifetime
        lifetimeField.setFont(boldFont);
        lifetimeField.setLifetimeWidth(field_width);
        lifetimeField.setWidth2(field_width);
        ComponentPanel lifetimeRow = labeledRow(lifetimeLabel, lifetimeField, labelRightGap);

        //session row
        TradeType executionSession = OrderEntryUtilities.resolveSessionType(ticket.getCurrentLegSecurity());
        sessionField.setSessionType(executionSession);
        sessionField.setWidth2(field_width);

        orderTypeField.setExecType(executionSession);
        orderTypeField.setOrderType(ticket.getRouting());
        ComponentPanel sessionRow = labeledRow(sessionLabel, sessionField, labelRightGap);

        // rows: quantity/value, type/session, price/lifetime
        ComponentPanel colCodedRow0 = new TransparentPanel();
        colCodedRow0.setLayout(new BoxLayout(colCodedRow0, BoxLayout.X_AXIS));
        colCodedRow0.add(qtyRow);
        colCodedRow0.add(Box.createHorizontalStrut(20));
        colCodedRow0.add(Box.createHorizontalGlue());
        colCodedRow0.add(valueRow);

        ComponentPanel colCodedRow1 = new TransparentPanel();
        colCodedRow1.setLayout(new BoxLayout(colCodedRow1, BoxLayout.X_AXIS));
        colCodedRow1.add(typeRow);
        colCodedRow1.add(Box.createHorizontalStrut(20));
        colCodedRow1.add(Box.createHorizontalGlue());
        colCodedRow1.add(sessionRow);

        ComponentPanel colCodedRow2 = new TransparentPanel();
        colCodedRow2.setLayout(new BoxLayout(colCodedRow2, BoxLayout.X_AXIS));
        colCodedRow2.add(priceRow);
        colCodedRow2.add(Box.createHorizontalStrut(20));
        colCodedRow2.add(Box.createHorizontalGlue());
        colCodedRow2.add(lifetimeRow);

        ComponentPanel colCodedPanel = new TransparentPanel();
        colCodedPanel.setLayout(new BoxLayout(colCodedPanel, BoxLayout.Y_AXIS));
        colCodedPanel.add(colCodedRow0);
        colCodedPanel.add(Box.createVerticalStrut(5));
        colCodedPanel.add(colCodedRow1);
        colCodedPanel.add(Box.createVerticalStrut(5));
        colCodedPanel.add(colCodedRow2);

        // instrument
        marketToggle.setFont(boldFont);
        marketToggle.setWidth2(field_width);
        ComponentPanel underlyingRow = null;

        // The market row exists only when the market selector is supported; otherwise instrRow
        // stays an empty panel.
        if (marketToggle.isSupported()) {
            underlyingRow = labeledRow(marketLabel, marketToggle, labelRightGap);
        }

        ComponentPanel instrRow = new TransparentPanel();

        ComponentPanel blankRow = new TransparentPanel();
        blankRow.setWidth2(field_width);
        ComponentPanel blankInstrRow = labeledRow(blankLabel, blankRow, labelRightGap);

        if (underlyingRow != null) {
            instrRow.setLayout(new BoxLayout(instrRow, BoxLayout.X_AXIS));
            instrRow.add(blankInstrRow);
            instrRow.add(Box.createHorizontalStrut(20));
            instrRow.add(Box.createHorizontalGlue());
            instrRow.add(underlyingRow);
        }

        // Fixed width for both check boxes, the bold width of "Short Sell Order" plus 30, so the
        // boxes line up; for example 110 plus 30 gives 140.
        int middle_width = boldFontMetrics.stringWidth("Short Sell Order") + 30;

        // Add Force Order Check Box
        forceOrderCheckBox = new CVSCheckBox("Force Order", Messages.getMessage("OrderEntry","Force Order"));
        forceOrderCheckBox.setFixedWidth(middle_width);
        if (order.hasContingency(OrderFeature.FORCE_ORDER)) {
            forceOrderCheckBox.setSelected(true);
        }
        forceOrderCheckBox.setFont(boldFont);
        forceOrderCheckBox.setOpaque(false);
        forceOrderCheckBox.addCheckListener(listener);

        ComponentPanel forceOrderPanel = new TransparentPanel();
        forceOrderPanel.setLayout(new BoxLayout(forceOrderPanel, BoxLayout.X_AXIS));
        forceOrderPanel.add(forceOrderCheckBox);
        forceOrderPanel.add(Box.createHorizontalStrut(20));
        forceOrderPanel.add(Box.createHorizontalGlue());

        // Add Short Sell Check Box
        if (order.getBuySell() == Side.SELL){
            shortSellCheckBox = new CVSCheckBox("Short Sell Order",
                    Messages.getMessage("OrderEntry","Short Sell Order"));
            shortSellCheckBox.setFixedWidth(middle_width);
            shortSellCheckBox.setFont(boldFont);
            shortSellCheckBox.setOpaque(false);

            forceOrderPanel.add(shortSellCheckBox);
        }

        // Add Special Instructions text field
        ComponentPanel instrTextPanel = new TransparentPanel();
        instrTextPanel.setLayout(new BorderLayout(labelRightGap,0));
        instrTextPanel.add(specialInstructionsField, BorderLayout.CENTER);
        instrTextPanel.add(instrLabel, BorderLayout.WEST);

        specialInstructionsField.setBorder(BorderFactory.createTitledBorder(""));
        String tag = ticket.getSpecialInstructions();
        specialInstructionsField.setText(tag);
        specialInstructionsField.setFont(mediumBoldFont);

        actionPanel.setFont(orderDetailsViewFont);

        ComponentPanel changeToPanel = new TransparentPanel();
        changeToPanel.setLayout(new BorderLayout(labelRightGap,0));
        changeToPanel.add(changeLabel, BorderLayout.WEST);
        changeToPanel.add(ticketView, BorderLayout.CENTER);

        ComponentPanel currentPanel = new TransparentPanel();
        currentPanel.setLayout(new BorderLayout(labelRightGap,0));
        currentPanel.add(orderIdLabel, BorderLayout.WEST);
        currentPanel.add(orderDetailsView, BorderLayout.CENTER);

        boolean isPreviewEnabled = (Boolean) OrderEntrySettings.getInstance().
            getValue("Preview the order with additional margin");
        boolean isPlPreviewEnabled = (Boolean) OrderEntrySettings.getInstance().
            getValue("order preview - show realized P/L");

        // construct realized PL panel once but it may not be added depending on the settings
        realizedPlPanel = new TransparentPanel();
        ComponentPanel realizedPlContainerPanel = new TransparentPanel();
        realizedPlContainerPanel.setLayout(new BorderLayout());

        if (isPreviewEnabled || isPlPreviewEnabled) {
            updatePreviewPanel();
            realizedPlContainerPanel.add(realizedPlPanel, BorderLayout.SOUTH);
        }
        
        previewPanel.setFont(previewFont);
        
        ComponentPanel rightPanel = new TransparentPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        // The market row and, further down, the force-order row are placed only when the selector
        // is supported and ProductConfig.isNoNamed() is true; in other cases the box exists and
        // keeps its listener but is not shown.
        if (marketToggle.isSupported() && ProductConfig.isNoNamed()) {
            rightPanel.add(instrRow);
            rightPanel.add(Box.createVerticalStrut(5));
        }
        rightPanel.add(colCodedPanel);

        rightPanel.add(Box.createVerticalStrut(30));
        // showSpecialInstructions returns false, so this row is not placed even though the text
        // box and its key listener exist.
        if (showSpecialInstructions())  {
            rightPanel.add(instrTextPanel);
            rightPanel.add(Box.createVerticalStrut(5));
        }
        rightPanel.add(realizedPlContainerPanel);

        if (marketToggle.isSupported() && ProductConfig.isNoNamed()) {
            rightPanel.add(Box.createVerticalStrut(5));
            rightPanel.add(forceOrderPanel); 
            rightPanel.add(Box.createVerticalStrut(5));
        }

        // Vertical stack: account, current order, ticket, editor rows, leg price panel, then
        // buttons, with 20 or 30 pixel gaps.
        contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 25));
        contentPanel.add(Box.createVerticalStrut(20));
        contentPanel.add(acctRow);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(currentPanel);
        contentPanel.add(changeToPanel);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(rightPanel);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(previewPanel);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(actionPanel);

        setLayout(new BorderLayout(30, 10));
        add(contentPanel, BorderLayout.CENTER);
        add(detailsPanel, BorderLayout.WEST);
        // With the status bar on, the warning panel takes the south edge and the bottom border
        // shrinks from 25 to 5.
        if (isStatusBarEnabled()) {
            warningPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 0, 0, 0),
                    warningPanel.getBorder()));
            add(warningPanel, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        } else {
            setBorder(BorderFactory.createEmptyBorder(5, 5, 25, 5));
        }

        // Both text views get the larger of the two clamped widths, each clamp using that view's
        // own maximum, so the current order and the ticket wrap at the same width.
        int headers_width = detailsPanel.getPreferredSize().width + 90;
        int contents_width = contentPanel.getPreferredSize().width;
        int width = clampWidth(headers_width, contents_width, ticketView.getMaxWidth());
        width = Math.max(width, clampWidth(headers_width, contents_width, orderDetailsView.getMaxWidth()));
        ticketView.setTextWidth(width);
        orderDetailsView.setTextWidth(width);
        // Runs once every panel has its size so the first window size fits the content.
        resizeDialog();
    }


    /**
     * Rebuilds the realized P/L panel.
     */
    private void updatePreviewPanel() {

        realizedPlPanel.removeAll();
        realizedPlPanel.setLayout(new BorderLayout());

        int gridY = 0;
        OrderEntryAPI orderSource = OrderEntryAPI.getInstance();
        OrderEntryController ctrl = OrderEntryController.getInstance();
        AccountDescription account = accountPanel.getInstrument();
        // With no account selected, a null account reference is passed to the position lookup.
        NetPosition position = orderSource.
                getPositionFor(account != null ? account.getAccountRef() : null, 
                               ctrl.getTradingMode(), ticket.getCurrentLegSecurity());

        boolean isOrderReduceOnly = position != null &&
                position.getOrderQuantity() > 0 && 
                position.getSide() != ticket.getCurrentLegInstrument();
        ComponentPanel content = new TransparentPanel();
        if (OrderEntryUtilities.isEnabledByDefault() == false) {
            content.setHeight2(110);
            content.setWidth2(280);
        }
        boolean isPlPreviewEnabled = isRealizedPlPreviewEnabled();
        // In this mode the content box is added only when it has at least one component, so a
        // non-reducing order leaves the holder empty.
        if (OrderEntryUtilities.isEnabledByDefault()) {
            // nothing to show without the P/L preview
            if (!isPlPreviewEnabled) {
                return;
            }
            int margin_components = 0;
            if (isPlPreviewEnabled && isOrderReduceOnly) {
                ++margin_components;
            }
            if (margin_components > 0) {
                content.setLayout(new GridLayout(1, margin_components));
                // we have PL preview
                if (isPlPreviewEnabled && isOrderReduceOnly) {
                    content.add(realizedPlCheckBox);
                }
                // add content to top
                realizedPlPanel.add(content, BorderLayout.CENTER);
            }
        } else {
            // In this mode the content box is always added with an etched border, for example an
            // empty bordered 280 by 110 box when the order does not reduce a position.
            content.setBorder(null);
            // nothing to show without the P/L preview
            if (!isPlPreviewEnabled) {
                return;
            }
            int margin_components = 0;
            if (isPlPreviewEnabled && isOrderReduceOnly) {
                ++margin_components;
            }
            if (isPlPreviewEnabled) {
                content.setLayout(new GridLayout(margin_components, 1));
            }

            // we have PL preview
            if (isPlPreviewEnabled && isOrderReduceOnly) {
                content.add(realizedPlCheckBox);
            }
            realizedPlCheckBox.setBorder(BorderFactory.createEmptyBorder());
            content.setBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createEtchedBorder(), 
                            BorderFactory.createEmptyBorder(5,5,5,5)));
            
            // add content to top
            realizedPlPanel.add(content, BorderLayout.CENTER);
        }
    }

    /**
     * Handles an action from one of the fields or buttons.
     *
     * @param action the action to act on
     */
    @Override
    public void actionPerformed(String action) {
        try {
            handleAction(action);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CXLR - actions performed: " + action);
        }
    }

    /**
     * Validates a submit and hands the action over to a background task.
     */
    protected void handleAction(String action) {
        if (action.equals("Submit")) {
            if (!actionPanel.isSubmitEnabled()) {
                return;
            }
                            
            if (!validateLegSessions()) {
                return;
            }

            if (!validator.commitChanges()) {
                return;
            }

            // The warning applies when the order has a primary routing and its lifetime moves from
            // DAY to GTC or GTD, for example DAY to GTD asks the user and stops on refusal.
            if (order.getRoutingPrimary() != null) {
                boolean origNonContingent = order.getDuration() == TimeInForce.DAY;
                boolean nowNonContingent = (ticket.getTimeInForce() == TimeInForce.GTC) ||
                                            (ticket.getTimeInForce() == TimeInForce.GTD);
                if (origNonContingent && nowNonContingent) {
                    // The pooled builder is returned to the pool only after its text has been
                    // taken.
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append(Messages.getMessage("OrderEntry","id_contingent_order_warning") + "\n" +
                                              Messages.getMessage("OrderEntry","Are you sure you want to continue?"));
                    String msg = sb.toString();
                    StringBuilderPool.recycle(sb);
                    ConfirmationDialog dialog = new ConfirmationDialog(msg);
                    dialog.showDialog(this, Messages.getMessage("OrderEntry","Warning"), true);
                    if (!dialog.wasConfirmed()) {
                        return;
                    }
                }

            }
        }
        
        // Work is moved off the current call into a named large operation so the panel is not held
        // up while it runs.
        LargeActionTask task = new LargeActionTask(this, action);        
        SwingUtils.runLargeOperationNamed(task, "OP - Action Performed - LOW");        
    }

    /**
     * Marks the ticket as user-originated only when ticketChanged is set, which
     * updateTicketFromFields recomputes after pendingReset is raised.
     */
    final void applyUserOrigin() {        
        if (ticketChanged) {
            ticket.setOrigin(OrderOrigin.USER);
        }
    }

    /**
     * Returns the working ticket, not the original order.
     */
    @Override
    public MultiLegOrder getOrder() {
        return ticket;
    }

    /**
     * apply the order type
     */
    final void updateFieldStates() {

        // adjust the price types to match
        OrderType newRouting = orderTypeField.getOrderType();

        // adjust based on the type
        if (this.priceField != null) {
            if (!OrderEntryUtilities.isLimitType(newRouting)) {
                priceField.setValue(Double.NaN);
            }
            priceField.setEnabled(OrderEntryUtilities.isLimitType(newRouting));
        }

        boolean needsLimit = OrderEntryUtilities.isStopWithLimitType(newRouting);
        if (!needsLimit) {
            limitField.setValue(Double.NaN);
        }
        limitField.setEnabled(needsLimit);

        lifetimeField.setOrderType(newRouting);
    }

    /**
     * apply the entered values to the ticket object
     */
    final void updateTicketFromFields() {
      // The lock is reentrant, so a listener fired during applyOrderUpdate on the same thread gets
      // in and then leaves at the updatesEnabled check.
      synchronized(lock) {
        try {
            if (updatesEnabled == false) {
                return;
            }

            boolean sessionChanged = false;

            // session
            TradeType currentSession = sessionField.getSessionType();
            
            // Every leg's contract is normalized and converted to the chosen session and its
            // open/close is cleared, but only the current leg takes the editor's quantity.
            for (int i = 0; i < ticket.getLegCount(); i++) {

                if (i == ticket.getCurrentLegIndex()) {
                    int qty = quantityField.getQuantity();
                    ticket.setLegQuantity(i, qty);
                }
                SecurityCache instrumentModel =  SecurityCache.getInstance();
                Contract bundle = instrumentModel.convert(instrumentModel.normalize(ticket.getLegSecurity(i)),
                        OrderEntryUtilities.sessionTypeToCode(currentSession));
                ticket.setLegSecurity(i, bundle);

                ticket.setLegOpenClose(i, (OpenClose) null);
            }

            if (this.priceField != null) {
                ticket.setPrice(priceField.getValue());
            }


            // adjust the price types to match, order type has to be read before the ticket's
            OrderType newRouting = orderTypeField.getOrderType();
            // if we are switching to a limit order, default to initial price
            if (!OrderEntryUtilities.isLimitType(ticket.getRouting()) &&
                    OrderEntryUtilities.isLimitType(newRouting) &&
                    priceField != null &&
                    Double.isNaN(priceField.getValue())) {
                priceField.setValue(initialPrice);
                ticket.setPrice(initialPrice);
            }

            // Same rule for the limit: a switch into a stop-with-limit type with an empty limit
            // fills in initialLimitPrice on both editor and ticket.
            if (!OrderEntryUtilities.isStopWithLimitType(ticket.getRouting()) &&
                    OrderEntryUtilities.isStopWithLimitType(newRouting) &&
                    limitField != null &&
                    Double.isNaN(limitField.getValue())) {
                limitField.setValue(initialLimitPrice);
                ticket.setStopPrice(initialLimitPrice);
            }

            ticket.setRouting(newRouting);

            // Compares the session of the current leg's contract as now set with the editor's
            // session; a mismatch triggers a full engine update, otherwise a scheduled one.
            sessionChanged = OrderEntryUtilities.resolveSessionType(ticket.getCurrentLegSecurity()) != currentSession;

            // The stop price always follows the limit editor, so it becomes NaN whenever the limit
            // editor was blanked.
            ticket.setStopPrice(limitField.getValue());

            // lifetime
            applyLifetime();

            this.ticketView.refresh();

            if (sessionChanged) {
                marketData.entryUpdated();
            } else {
                marketData.scheduleUpdate();
            }

            // The dirty check runs only once per pendingReset: for example a baseline of 10 with
            // the current leg at 10 clears ticketChanged, while 8 sets it.
            if (this.pendingReset == true) {
                this.pendingReset = false;
                // check if this is dirty
                if (this.originalVersion == ticket.getCurrentLegQuantity()) {
                    this.ticketChanged = false;
                } else {
                    this.ticketChanged = true;
                }
            }

            // After each write the submit button, status list, panel size and window position are
            // brought up to date.
            updateControlStates();
            refreshStatusItems();
            resizeDialog();
            refreshHost();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
      }
    }

    /**
     * @return true if paper trading is on
     */
    private boolean isPaperTrading() {
        return (Boolean) SettingsManager.getInstance().getSetting("Paper Trading");
    }

    /**
     * Checks that the legs' trading sessions fit the combo session.
     * @return true if valid, false otherwise
     */
    private boolean validateLegSessions() {
        boolean hasElectronicErrorLeg = false;
        boolean hasPitTradedErrorLeg = false;
        boolean hasEmptyLegs = false;

        for (int i = 0; i < ticket.getLegCount(); i++) {
            Contract bundle = ticket.getLegSecurity(i);
            if(bundle != null) {
                // 1: pit-traded, 2: electronic, 0: no session
                byte code = bundle.getInstrument().getPrecision();
                if (code == 1) {
                    hasPitTradedErrorLeg =  true;
                } else if (code == 2) {
                    hasElectronicErrorLeg =  true;
                } else if (code == 0) {
                    hasEmptyLegs = true;
                }
            }
        }
        TradeType comboSession = sessionField.getSessionType();

        if (comboSession == TradeType.ELECTRONIC && hasPitTradedErrorLeg) {
            HashMap properties = new HashMap<>(1);
            properties.put("separator", "\n");

            String message = Messages.getMessage("OrderEntry","order ticket: pit-traded leg session vs electronic combo session",
                    properties);

            MessageWindow window = new MessageWindow(message, MessageWindow.errorLevel);
            window.showDialog(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry","Order Entry Error"), true);
            window.destroy();
            return false;
        } else if (comboSession == TradeType.PIT_TRADED && hasElectronicErrorLeg) {
            HashMap properties = new HashMap<>(1);
            properties.put("separator", "\n");

            String message = Messages.getMessage("OrderEntry","order ticket: electronic leg session vs pit-traded combo session",
                    properties);
            MessageWindow window = new MessageWindow(message, MessageWindow.errorLevel);
            window.showDialog(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry","Order Entry Error"), true);
            window.destroy();
            return false;
        }

        return true;
    }

    
    /**
     * Fixes and disables the session field when the contract
     * has only one of the two sessions.
     */
    private void updateSessionAvailability() {
        Contract underlying = ticket.getCurrentLegSecurity();
        ContractFactory factory = ContractFactory.getInstance();
        Contract pitSession = factory.applyMode(underlying, 
                (byte) 1);
        Contract electronicSession = factory.applyMode(underlying, 
                (byte) 2);

        // enable only if we handle both types
        if (pitSession == null) {
            this.sessionField.setSessionType(TradeType.ELECTRONIC);
            this.sessionField.setEnabled(false);
        } else if (electronicSession == null) {
            this.sessionField.setSessionType(TradeType.PIT_TRADED);
            this.sessionField.setEnabled(false);
        }
    }

    /**
     * Reverse of applyLifetime: the ticket's sequence value is shown as the editor's minimum
     * quantity.
     */
    private void initLifetime() {
        TimeInForce lifetime = ticket.getTimeInForce();
        lifetimeField.setLifetime(lifetime);
        lifetimeField.setDateMillis(ticket.getExpireTime());
        lifetimeField.setMinQty(ticket.getSequence());
    }

    /**
     * Writes the lifetime, then the expiry only for GTD, and the minimum quantity only for FAK and
     * only when it is above zero, so a zero or negative value keeps the ticket's earlier sequence.
     */
    final void applyLifetime() {
        TimeInForce newLifetime = this.lifetimeField.getLifetime();
        ticket.setTimeInForce(newLifetime);

        // set time or min qty if required by the new lifetime
        if (newLifetime == TimeInForce.GTD) {
            ticket.setExpireTime(lifetimeField.getDateMillis());
        } else if (newLifetime == TimeInForce.FAK) {
            int sequence_value = lifetimeField.getMinQtyWidth();
            if (sequence_value > 0) {
                ticket.setSequence(sequence_value);
            }
        }
    }

    /**
     * Constant false, so the special-instructions row is never placed in the layout.
     */
    private boolean showSpecialInstructions() {
        return false;
    }
    
    /**
     * Returns true iff the set parameter has been set to show the
     * realized PL on the cancel replace dialogs.
     *
     * @return true iff display the projected realized PL
     */
    private boolean isRealizedPlPreviewEnabled() {
        // Setting read on each call, so a changed setting takes effect at the next P/L panel
        // rebuild.
        return (Boolean) OrderEntrySettings.getInstance().
            getValue("cxlr order preview - show realized P/L");
    }

    /**
     * Returns true if the number editors use the UP / DOWN arrow keys.
     */
    private boolean isArrowKeysEnabled() {
        // Decides the spin allowance in calculateEditorWidth: one 20-pixel button width when on,
        // two when off.
        return (Boolean) GeneralSettings.getInstance().getProperties()
                .getProperty("Use UP / DOWN arrows in number editors").getValue();
    }

    /**
     * Returns true iff the set parameter has been set to show the
     * status bar.
     */
    private boolean isStatusBarEnabled() {
        return (Boolean) OrderEntrySettings.getInstance().
            getValue("cxlr order preview - show status bar");
    }

    /**
     * Indicates whether keyboard focus defaults to Yes button
     * of order preview panel.
     *
     * @return true iff Yes current default  button
     */
    private boolean isFocusDefaultYes() {
        // The default-focus setting holds one string; this and the three checks below compare it
        // with "Yes", "No", "Quantity" and "Price".
        if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Yes")){
            return true;
        }
        return false;
    }

    /**
     * Indicates whether keyboard focus defaults to No button
     * of order preview panel.
     *
     * @return true iff No current default  button
     */
    private boolean isFocusDefaultNo() {
        if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("No")){
            return true;
        }
        return false;
    }

    /**
     * Indicates whether keyboard focus defaults to Quantity
     * of order preview panel.
     *
     * @return true iff Quantity could be current default field
     */
    private boolean isFocusDefaultQuantity() {
        if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Quantity")){
            return true;
        }
        return false;
    }

    /**
     * Indicates whether keyboard focus defaults to Price
     * of order preview panel.
     *
     * @return true iff Price could be current default field
     */
    private boolean isFocusDefaultPrice() {
        if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Price")){
            return true;
        }
        return false;
    }

    /**
     * Marks for an update of the content panel based on the current
     * initialized order.
     */
    private void updateRealizedPlVisibility() {

        OrderEntryAPI orderSource = OrderEntryAPI.getInstance();
        NetPosition position = orderSource.
                getPositionFor(order.getAccount(), 
                               OrderEntryController.getInstance().getTradingMode(),
                               ticket.getCurrentLegSecurity());

        boolean isOrderReduceOnly = position != null &&
                position.getOrderQuantity() > 0 && 
                position.getSide() != ticket.getCurrentLegInstrument();
        SwingUtils.invokeNowOrLater(new VisibilityTask(this, isOrderReduceOnly));
    }

    /**
     * Applies an order update to the ticket and the fields.
     */
    void applyOrderUpdate(CVSOrder update) {
        try {
            CVSOrder newOrder = update;
            // An update showing less remaining quantity than the current order and not marked
            // dirty is logged and dropped, for example remaining 6 against 10 with isDirty false
            // leaves the ticket unchanged.
            if (update.getRemainingQty() < order.getRemainingQty() &&
                !update.isDirty()) {
                OeLogger.logger.log("CXL/R Dialog: ignore update with " + update +
                    "\nprevOrder is " + order);
                return;
            }

            orderDetailsView.setOrder(newOrder);

            // check for fills to alert the user - check if user is typing in qty field
            if (SwingUtils2.findFocusedComponent(quantityField.getQuantityComponent()) != null) {
                StringBuffer sb = new StringBuffer();
                boolean showWarning = true;
                if (newOrder.getState() == OrderStatus.FILLED) {
                    sb.append("WARNING: This order was just filled!\n");
                    showWarning = filledWarningCount == 0;
                    ++filledWarningCount;
                } else if (newOrder.getState() == OrderStatus.PARTIALLY_FILLED) {
                    sb.append("WARNING: Order quantity was changed by partial fill!\n");
                    showWarning = partialFillWarningCount == 0;
                    ++partialFillWarningCount;
                }
                if (sb.length() > 0 && showWarning) {
                    sb.append("Your quantity will be updated");
                    MessageWindow window =
                        new MessageWindow(sb.toString(), true, MessageWindow.warningLevel);
                    window.showDialog(this, "Warning", true);
                    window.destroy();
                }
            }

            // While updatesEnabled is false, listeners fired by setQuantity cannot write the
            // editor back into the ticket that was just updated from the order.
            synchronized(lock) {
            OeLogger.logger.logAtLevel("CXL/R Dialog - update ticket " + ticket + " with order " + newOrder,
                    (byte) 0);
            ticket.applyOrderUpdate(newOrder);
            // The new order quantity becomes the baseline for the next dirty check.
            originalVersion = newOrder.getQuantity();
            OeLogger.logger.logAtLevel("CXL/R Dialog - updated ticket is " + ticket, 
                        (byte) 0);

            // update the fields
            updatesEnabled = false;
            for (int i = 0; i < ticket.getLegCount(); i++) {
                if (i == ticket.getCurrentLegIndex()) {
                    int prev_qty = quantityField.getQuantity();
                    quantityField.setQuantity(ticket.getLegQuantity(i));
                    // A non-zero difference means the quantity was replaced by the order update,
                    // for example 10 dropping to 6 after a partial fill, and is logged.
                    if(prev_qty - ticket.getLegQuantity(i) != 0) { // qty changed automatically
                        StringBuilder log_msg = StringBuilderPool.borrow();
                        log_msg.append("CXL/R Dialog -> Quantity Field Observer -> Order:"
                                             + order.getOrderId());
                        log_msg.append("; Qty Changed AUTOMATICALLY After Receiving Partial Fills");
                        log_msg.append("; Initial Qty = " + prev_qty + "; New Qty= " + ticket.getLegQuantity(i));
                        OeLogger.logger.logAtLevel(log_msg.toString(), (byte) 0);
                        StringBuilderPool.recycle(log_msg);
                    }                        
                }
            }
            }

            updatesEnabled = true;

            // update the ticket
            ticketView.refresh();
            marketData.scheduleUpdate();

            // store the new order
            this.order = newOrder;
            if (this.order.getState() == OrderStatus.FILLED) {
                warningPanel.showStyledMessage(
                    "WARNING: This order was just filled!", Color.RED, true);
            } else if (this.order.getState() == OrderStatus.PARTIALLY_FILLED) {
                warningPanel.showStyledMessage(
                    "WARNING: Order quantity was changed by partial fill!", Color.RED, true);
            } else if (this.order.getState() == OrderStatus.PENDING_ACCEPT) {
                warningPanel.showStyledMessage(
                    "WARNING: Orders with status of Pending Accept cannot be cancel/replaced.\n" +
                    "You can straight cancel the order or call your broker or help desk.", 
                    Color.RED, true);
            } else {
                warningPanel.showStyledMessage("", Color.RED, true);
            }
            updateControlStates();            

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());        
        }
    }
    
    /**
     * Adjust the control states based on if the ticket is fully
     * filled, partially filled or can be adjusted.
     */
    private void updateControlStates() {
        try {
            CVSOrder currentOrder = order;
            ReplacementTicket currentTicket = ticket;
            boolean isEditable = false;
            if (currentOrder != null && currentTicket != null) {
                if (currentOrder.getState() == OrderStatus.FILLED) {
                    isEditable = false;                
                } else if (currentOrder.getState() == OrderStatus.PARTIALLY_FILLED) {
                    isEditable = true;
                } else if (currentOrder.getState() == OrderStatus.PENDING_ACCEPT) {
                    isEditable = false;
                } else {
                    isEditable = true;
                }
            }
            if (isEditable) {
                actionPanel.enableSubmit();
            } else {
                actionPanel.disableSubmit();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CXLR - EQT - update controls");
        }
    }

    /**
     * Computes the dialog size from the panels and passes it on.
     */
    final void resizeDialog() {
        Dimension dialog_size = contentPanel.getPreferredSize();
        Dimension details_size = detailsPanel.getPreferredSize();
        Dimension status_size = warningPanel.getPreferredSize();

        Insets insets = getInsets();

        int buffer_width = 30;

        int width = insets.left + 
            details_size.width +
            buffer_width +
            dialog_size.width + 
            insets.right;
        int height = insets.top +
            Math.max(details_size.height, dialog_size.height) +
            insets.bottom;
        if (isStatusBarEnabled()) {
            height += buffer_width + status_size.height;
        }       
        setSize2(new Dimension(width, height));
        
        dialogHost.fitWindowToContent();
    }

    /**
     * Called after each ticket write so a grown panel keeps the host window on screen.
     */
    final void refreshHost() {
        dialogHost.keepOnScreen();
    }
        
    /**
     * Calculates the width for the price and lifetime editors.
     *
     * @return the calculated width
     */
    private int calculateEditorWidth() {
        int width = 0;
        try {
            FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            width = metrics.stringWidth(lifetimeField.getDateField().getDisplayText());
            Insets margin = lifetimeField.getDateField().getTextEditor().getInsets();
            width += margin.right * 2;

            int SPIN_WIDTH = 20;
            if (isArrowKeysEnabled()) {
                width += SPIN_WIDTH;            
            } else {
                width += SPIN_WIDTH * 2;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "calculateEditorWidth()");
        }
        return width;
    }

    /**
     * Handle a market price update.
     */
    final void onMarketPriceUpdated() {
        try {

            // apply the updated result
            realizedPlCheckBox.setValue(marketData.getMarketValue(0));

            // apply the current underlying price
            double currentPrice = marketData.getPrice(ticket.getCurrentLegIndex());

            if (!Double.isNaN(ticket.getPrice())) {
                initialPrice = ticket.getPrice();
            }

            // Update default initial price, if not set
            if (Double.isNaN(initialPrice)) {
                initialPrice = currentPrice;
            }

            if (!Double.isNaN(ticket.getStopPrice())) {
                initialLimitPrice = ticket.getStopPrice();
            }
            if (Double.isNaN(initialLimitPrice)) {
                initialLimitPrice = OrderEntryUtil.defaultIfNaN(ticket.getCurrentLegSecurity(),
                        ticket.getCurrentLegInstrument(), ticket.getPrice(), currentPrice);
            }

        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CXLR - EQT - event: pl market price updated");
        }
    }

    /**
     * Handle a positions update.
     */
    final void onPositionsUpdated() {
        try {
            realizedPlCheckBox.setValue(marketData.getMarketValue(0));

            updateRealizedPlVisibility();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CXLR - EQT - event: pl positions set updated");
        }
    }

    /**
     * Returns this panel so every add and remove call uses the same listener object.
     */
    private StringActionListener getActionListener() {
        return this;
    }
       
    /**
     * The title is shown by the host, not by this panel.
     */
    private void setTitle(String title) {       
        dialogHost.setPreviewTitle(title);
    }


    final void setHostVisible(boolean visible) {
        dialogHost.setPreviewVisible(visible);
    }

    @Override
    public AccountDescription getModel() {
        return accountPanel.getInstrument();
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public ObjectListView getStyle() {
        return statusBar.getView();
    }

    /**
     * Refills the status bar items.
     */
    private void refreshStatusItems() {
        synchronized (statusBar) {
            statusBar.clear();
            if (paperTradingItem != null) {
                statusBar.add(paperTradingItem);
            }
        }
    }

    /**
     * Moves the keyboard focus to the field or button chosen in the settings.
     */
    final void focusDefaultField() {
        try {           
            if (isFocusDefaultQuantity()) {
                // select focusable Quantity component
                JComponent view = quantityField.getQuantityComponent();
                if (view != null) {
                    Component focus_default = SwingUtils2.findFocusableComponent(view);
                    if (focus_default != null) {
                        focus_default.requestFocus();
                    }
                }
            } else if (isFocusDefaultPrice()) {
                // select focusable Price component
                if (priceField != null) {
                    Component focus_default = SwingUtils2.findFocusableComponent(priceField);
                    if (focus_default != null) {
                        focus_default.requestFocus();
                    }
                }
            } else if (isFocusDefaultYes()) {
                actionPanel.focusSubmit();
            } else if (isFocusDefaultNo()) {
                actionPanel.focusCancel();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CXLR - EQT - event: ancestor added");
        }
    }
    
    /**
     * Sets the font of all the labels and gives them
     * the width of the widest one.
     */
    private void applyLabelFont(ObjectListView labels, Font font) {
        try {
            if (font == null || labels == null || labels.size() == 0) {
                return;
            }
            int labelwidth = 0;
            // measure the font
            for (int i = 0; i < labels.size(); i++) {
                JLabel label = (JLabel) labels.get(i);
                label.setFont(font);
                FontMetrics labelmetrics = label.getFontMetrics(font);
                labelwidth = Math.max(labelwidth, labelmetrics.stringWidth(label.getText()));
            }
            // set the width
            for (int i = 0; i < labels.size(); i++) {
                JLabel label = (JLabel) labels.get(i);
                Dimension size = label.getMinimumSize();
                size = new Dimension(labelwidth, size.height);
                label.setMinimumSize(size);
                size = label.getMaximumSize();
                size = new Dimension(labelwidth, size.height);
                label.setMaximumSize(size);
                size = label.getPreferredSize();
                size = new Dimension(labelwidth, size.height);
                label.setPreferredSize(size);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CXLR - EQT - update labels");
        }
    }

    /**
     * Update the quantity panel's monetary value from the entered
     * price, or the market price if none is entered.
     */
    final void updateMonetaryValue() {
        try {
            double price = priceField.getValue();            
            if (Double.isNaN(price)) {
                price = marketData.getPrice(ticket.getCurrentLegIndex());
            }
            quantityField.setExchangeRate(price);
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "CXLR - EQT - update monetary value");
        }
    }

    /**
     * Set the details panel's prices for the order.
     */
    private void initDetails() {
        try {
            double price = priceField.getValue();
            detailsPanel.setBidAsk(price, Double.NaN, Double.NaN);
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "CXLR - EQT - init detils");
        }
    }

    /**
     * Update the price in the details panel.
     */
    final void updateDetails() {
        try {
            double price = priceField.getValue();
            detailsPanel.setMarketPrices(price, Double.NaN, Double.NaN);
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "CXLR - EQT - update detils");
        }
    }

    /**
     * Used to ascertain whether to allow a shortcut from
     * the special instructions field.
     *
     * @return true iff the 'Submit' button can be pressed from
     * within the special instructions field
     */
    final boolean isSubmitFromSpecialInstructions() {
        return (Boolean) OrderEntrySettings.getInstance().
                getValue("order preview - submitting order in special instructions field");
    }

    /**
     * React to a bundle/minimum update.
     */
    final void updateQuantityIncrement() {
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            TradingMode trading_mode = OrderEntryController.getInstance().getTradingMode();
            int account_lvl = api.getAccountLevel(accountPanel.getInstrument(), trading_mode);
            int qty_multiple = marketToggle.getQuantityFactor();
            int update_minimum = account_lvl * qty_multiple;

            int oldQty = quantityField.getQuantity();
            int oldQtyValue = quantityField.getQuantityValue();
            if(oldQtyValue != update_minimum) {
                int newQty = Math.max(1, (int) Math.round((double)(update_minimum * oldQty) / oldQtyValue));
                quantityField.setQuantityMinimum(update_minimum);
                quantityField.setQuantity(newQty);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - EQT - update quantity increment");
        }
    }
}
