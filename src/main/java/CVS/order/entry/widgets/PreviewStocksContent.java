/*
 * Builds and drives a Swing panel that previews and submits one stocks order held in a
 * MultiLegOrder. The constructor creates editors for account, quantity, price, order type, limit,
 * session, lifetime and market, and buildLayout arranges them into nested box rows around a
 * details view and an optional status bar. Field edits arrive as string commands through
 * actionPerformed and go to processAction. A "Submit" command is first checked for account,
 * session consistency, validator state and status-bar errors, and every accepted command is then
 * handed to a ChainSource run as a large operation. updateOrder copies the field values back into
 * the shared order, while the updatingOrder flag makes processAction ignore the commands this
 * triggers. Market and position callbacks refresh the default prices and the info pane, and
 * destroy unregisters the listeners and releases the components the constructor and buildLayout
 * created.
 */
package CVS.order.entry.widgets;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogManager2;
import CVS.util.LogCategory;
import CVS.util.TimerRegistry;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.contract.StockInstrument;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.orderentry5.AdditionalInfoPane;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.order.session.ParkCareEditor;
import CVS.order.cxlr.OrderControls;
import CVS.order.cxlr.OrderPreviewContext;
import CVS.order.cxlr.OrderPreviewDialog;
import CVS.order.cxlr.OrderSubmitter;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.conditionalorders.ConditionalOrder;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.order.ExecutionMode;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * The panel is its own StringActionListener, because getActionListener returns this, so every
 * editor's commands arrive at actionPerformed. It also serves as the preview context and submitter
 * passed twice to OrderPreviewDialog, and as the account source given to the VirtualPLEngine.
 */
public class PreviewStocksContent extends FormRowBuilder
    implements
        StringActionListener,
        OrderPreviewContext,
        OrderSubmitter,
        OrderContextProvider
{
    // =========================================================================
    //  Listeners
    // =========================================================================

    private ProcessFieldPolicy messageListener;
    /**
     * Created in buildLayout before forceOrderBox so the checkbox can register it; destroy removes
     * it from the box and then clears the reference.
     */
    private ForceOrderToggleListener forceOrderListener;

    // =========================================================================
    //  Order fields
    // =========================================================================

    MultiLegOrder order;

    /**
     * Built in the constructor from the active leg's quantity after market-factor rounding;
     * updateOrder writes its quantity back into the active leg only.
     */
    private OrderQuantityPanel quantityEditor;  // entered quantity

    /**
     * Assigned in the constructor before buildLayout, yet several methods still test it for null
     * before use. When the type is not a limit type, updateButtonStates clears it to NaN and
     * disables it.
     */
    PriceEditor priceEditor;        // price entered

    /**
     * Created by buildLayout; updateRightPadding gives it a right border so it lines up with the
     * other right-hand rows.
     */
    private ComponentPanel sessionRow;
    /**
     * Its session type selects the contract variant in updateOrder and is checked against the
     * legs' modes in checkSessionConsistency.
     */
    OrderSessionEditor sessionSelector;    // pit or electronic session
    /**
     * Created inside buildLayout, not in the constructor, so its listener can only be added after
     * buildLayout has run.
     */
    OrderTypePane orderTypeSelector;          // order type code
    /**
     * Loaded from the order by loadLifetime before layout and written back by storeLifetime on
     * every updateOrder.
     */
    OrderLifetimeEditor lifetimeSelector;    // lifetime (tif and expiry date)

    /**
     * Labelled "Limit", but updateOrder stores its value as the order's stop price, and only for
     * stop-with-limit order types.
     */
    PriceEditor limitEditor;        // limit price

    /**
     * Shows the order text in the upper content area; its width is set from clampWidth at the end
     * of buildLayout.
     */
    private EntryPreviewPanel entryPreview;
    /**
     * Supplies the live prices used for default prices, the monetary value and the info pane;
     * SecondaryStateListener is attached to it after the first updateOrder.
     */
    VirtualPLEngine marketData;            // quotes for the entered order data

    /**
     * Starts as NaN and is filled by marketPriceUpdated from the order price or the market price.
     * updateOrder puts it into the empty price editor when the type switches to a limit type.
     */
    double defaultPrice;               // default price to fill in
    /**
     * Seeded from the order's stop price in the constructor and refreshed by marketPriceUpdated.
     * updateOrder uses it when the type switches to a stop-with-limit type and the limit editor is
     * empty.
     */
    double defaultLimit;               // default limit to fill in

    /**
     * Non-null only when the "Paper Trading" setting was true at construction; updateLayoutGroup
     * then puts it into layoutGroup.
     */
    private Overlay paperTrading;               // watermark for paper trading mode
    /**
     * Exposed through getStyle; updateLayoutGroup rebuilds it while holding its monitor.
     */
    private ObjectList layoutGroup;        // components added on top of the layout

    /**
     * Vertical stack of account selector, entry preview, form body, ladder and buttons; its
     * preferred size drives assureWindowDimension.
     */
    private ComponentPanel contentPanel;
    SpecialInstructionsField instructionsField;
    private SpecialInstructionsKeyListener keyListener;

    /**
     * Shows the park and care choices; the constructor preselects them from the order's PARKED
     * feature and MANUAL_ORDER execution mode.
     */
    ParkCareEditor statusBar;       // park and manual-order modes
    /**
     * Placed in the WEST region; its preferred width plus 90 is the starting point for the entry
     * preview width.
     */
    private LegDetailsPane detailsView;
    private PriceLegPanel ladder;
    private OrderButtonsPane activationPanel;     // order submission buttons
    boolean flagged;
    /**
     * Holds the price and limit editors under the names "Price" and "Limit"; its commitChanges
     * result gates submission in processAction.
     */
    private PriceAdjustmentTracker validator;        // input-data validator
    /**
     * Status bar with order messages built on orderModel. processAction blocks submission while it
     * holds error text, and buildLayout adds it to the SOUTH region only when the preference asks
     * for it.
     */
    StatusMessagePanel errorBar;        // status bar with order messages
    /**
     * Source of the selected account; many calls read getSelectedAccount directly, while getModel
     * falls back to the controller's account when it is null.
     */
    AccountPreviewPane accountSelector;

    // -------------------------------------------------------------------------

    private SecondaryStateListener orderListener;
    /**
     * Added in the constructor and removed first in destroy, before any component is released.
     */
    private OpenWindowListener ancestorListener;
    /**
     * Registered both as the quantity editor's quantity listener and as the price editor's
     * start/stop listener; destroy removes it from both.
     */
    private SubmitCancelListener quantityListener;
    /**
     * Created as the last step of the constructor and released as the first step of destroy.
     */
    private OrderPreviewDialog previewDialog;

    // =========================================================================

    private PreviewLastTickController orderModel;
    /**
     * Receives the headline through setStatus and preview visibility through setPreviewVisible,
     * and is called with hide4 after each size change and with show4 from updateWindowLocation.
     */
    OrderControls host;

    // =========================================================================
    //  Handlers
    // =========================================================================

    private OptionQuote previewState;

    /**
     * Created in buildLayout for every order, so destroy uses it without a null check.
     */
    CVSCheckBox forceOrderBox;
    /**
     * Created only for SELL orders, which is why destroy checks it for null.
     */
    private CVSCheckBox shortSellBox;

    /**
     * Its quantity factor sets the quantity rounding in the constructor and the increment in
     * updateQuantityIncrement.
     */
    private MarketPanel marketSelector;
    private ComponentPanel marketRow;
    private ComponentPanel specialInstructionsRow;
    private ComponentPanel quantityRow;
    private ComponentPanel extraRow;
    /**
     * Created in buildLayout with messageListener; the callbacks refresh it only while it is
     * visible.
     */
    AdditionalInfoPane messageBar;

    // =========================================================================
    //  Flags
    // =========================================================================

    boolean updatingOrder;  // set while the order is updated from the fields

    // =========================================================================
    //  CONSTRUCTOR
    // =========================================================================

    /**
        A window to preview and submit a stocks order.
    */
    public PreviewStocksContent(OrderControls host, AccountDescription account,
        MultiLegOrder order, int type, OrderEvent orderEvent)
    {
        // Stored first, because setHeadline below already routes the title through the host.
        this.host = host;
        // Start time for the construction-time report sent to EventReporter near the end of the
        // constructor.
        long start = System.currentTimeMillis();

        // set defaults
        //------------------------------------------------------------------------

        setBackground(Color.WHITE);
        layoutGroup = new ObjectList(1);

        // create edited order and account selector
        //------------------------------------------------------------------------------------

        this.order = order;
        // Without an account the selector is built with a null profile, and getModel later falls
        // back to the controller's account.
        MessageView service = (account != null) ? account.getProfile() : null;
        accountSelector = new AccountPreviewPane("account", LabelPosition.LEFT, service);
        accountSelector.addActionListener(getActionListener());
        // The leg stays null when there is no order or no contract, and that null is passed on to
        // the quote state, ladder and details view.
        StockInstrument leg = null;
        if(order != null && order.getContract() != null) {
            ContractFactory factory = ContractFactory.getInstance();
            leg = factory.asEquity(order.getContract());
        }
        // The ladder, tooltip cell and details view all share this one quote state, and destroy
        // releases it once.
        previewState = new OptionQuote(leg);
        ladder = new PriceLegPanel(leg, 0,
                previewState, new PriceTooltipCell(leg, previewState,
                new SellQuantityListener(this)));
        detailsView = new LegDetailsPane(leg, previewState);
        flagged = false;

        // set title and header
        //------------------------------------------------------------------------------------

        String headline = Messages.getMessage("OrderEntry", "id_order_preview_uppercase");
        setHeadline(headline);
        // A triggered conditional order takes precedence over the care-order headline; the id is
        // read from the event payload.
        if(orderEvent != null && orderEvent.getPayload() instanceof ConditionalOrder) {
            setHeadline(headline + "  Conditional Order(" + ((ConditionalOrder)orderEvent.getPayload()).getConditionalOrderId() + ") Triggered");
        } else if((orderEvent != null && orderEvent.isDismissed()) || (order.getComment() != null)) {
            HashMap map = new HashMap();
            map.put("careOrderId", order.getComment());
            setHeadline(headline + " " + Messages.getMessage("OrderEntry", "title_add_exec_order_to_care_order", map));
            map.clear();
        }

        // change roundlot if group
        //------------------------------------------------------------------------------------

        if (account instanceof AccountGroup2) {
            // For a group account passed in, each leg's quantity is divided by the account level
            // with integer division and kept at least 1. For example, 250 with level 100 becomes
            // 2, and 40 with level 100 becomes 1.
            int rounding = OrderEntryAPI.getInstance().
                getAccountLevel(account, OrderEntryController.getInstance().getTradingMode());
            for (int idx = 0; idx < order.getLegCount(); idx ++) {
                int quantity = Math.max(1,
                        this.order.getQuantity(idx) /  rounding);
                this.order.setQuantity(idx, quantity);
            }
        }
        // When the selector's account is a group, each leg's quantity is multiplied by its level.
        // If both blocks run with level 100, 250 becomes 2 and then 200.
        if (accountSelector.getSelectedAccount() != null &&
            (accountSelector.getSelectedAccount() instanceof AccountGroup2))
        {
            int rounding = OrderEntryAPI.getInstance().
                getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());
            for (int idx = 0; idx < order.getLegCount(); idx ++) {
                int quantity = Math.max(1,
                       this.order.getQuantity(idx) * rounding);
                this.order.setQuantity(idx, quantity);
            }
        }

        // entry panel and watermark
        //-----------------------------------------------------------

        entryPreview = new EntryPreviewPanel(order, false, true);

        // Read once here, so changing the setting later does not add or remove the watermark of an
        // open preview.
        paperTrading = isPaperTrading() ? Watermarks.createPaperTrade(): null;
        validator = new PriceAdjustmentTracker();

        // fields and data
        //------------------------------------------------------------------------------------

        defaultPrice = Double.NaN;
        // defaultPrice starts unknown, but the limit default can start from the order's own stop
        // price.
        defaultLimit = order.getStopPrice();
        orderListener = new SecondaryStateListener(this);
        marketData = new VirtualPLEngine(order, true, true);
        // This panel implements OrderContextProvider, so the engine reads its account through
        // getModel.
        marketData.setAccountSource(this);
        orderModel = new PreviewLastTickController(order, marketData);

        // error handling
        //------------------------------------------------------------------------------------

        errorBar = new StatusMessagePanel(orderModel);
        // Fixed preferred height of 50 pixels; assureWindowDimension adds this height plus a gap
        // when the status bar is shown.
        errorBar.setPreferredSize(new Dimension(100, 50));
        lifetimeSelector = new OrderLifetimeEditor("Lifetime");
        lifetimeSelector.setFont(FontFactory.getFont(FontStyle.STYLE_BOLD));
        lifetimeSelector.setAccount(accountSelector.getSelectedAccount());
        lifetimeSelector.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
        lifetimeSelector.setSecurity(order.getContract());
        // Must run before buildLayout because calculateEditorWidth measures the date field text
        // that this call fills in.
        loadLifetime(order);

        sessionSelector = new OrderSessionEditor(order,
                accountSelector.getSelectedAccount(), "Session", false);
        instructionsField = new SpecialInstructionsField(false);
        statusBar = new ParkCareEditor(false);
        statusBar.addListener(new SecondaryParkedListener(this));

        // set defaults
        //------------------------------------------------------------------------------------

        if (order != null) {
            if (order.hasFeature(OrderFeature.PARKED)){
                // The second argument is passed as false for both park and care preselection.
                statusBar.setParkSelected(true, false);  // default = parked
            }
            if (order.getExecutionMode() == ExecutionMode.MANUAL_ORDER) {
                statusBar.setCareSelected(true, false);
            }
        }

        // Uses getModel, so a missing selected account falls back to the controller's current
        // account state.
        statusBar.updateAccountAndSession(getModel(), sessionSelector.getSessionType());

        // The ticket price format character is replaced by the leg's own format in decimal mode;
        // the price and limit editors share the chosen character.
        char format = OrderEntryUtil.getTicketPfi(order);
        if (PriceConverter.isDecimal()) {
            format = PriceConverter.getPriceFormatChar(leg);
        }
        priceEditor = new PriceEditor("Price", format);
        limitEditor = new PriceEditor("Limit", format);
        activationPanel = new OrderButtonsPane(order);
        marketSelector = new MarketPanel("Market",
                order, false);

        //------------------------------------------------------------------------------------

        int amount = 0;
        // Finds the active leg's index. If the active leg is outside the leg range, the index
        // stays 0 and the first leg's quantity and side are used.
        for(int i = 0; i < order.getLegCount(); i ++) {
            if (i == order.getActiveLeg()) {
                amount = i;
                break;
            }
        }

        // Account lot level for the current trading mode; the product with the market factor is
        // passed to the quantity editor below.
        int lot = OrderEntryAPI.getInstance().
            getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());

        int quantity = order.getQuantity(amount);
        int marketSize = marketSelector.getQuantityFactor();
        // With a factor above 1, the quantity becomes a multiple of the factor. With factor 100:
        // 30 becomes 100, 250 becomes round(2.5)*100 = 300, and 249 becomes round(2.49)*100 = 200.
        if(marketSize > 1){
            if(quantity < marketSize){
                quantity = marketSize;
            } else {
                quantity = Math.round(((float) quantity) / marketSize) * marketSize;
            }
        }

        // The fifth argument is lot times market factor, the same product that
        // updateQuantityIncrement later compares against getQuantityMax.
        quantityEditor = new OrderQuantityPanel("Quantity",
            leg, order.getLegSide(amount), quantity, lot * marketSize, OrderMode2.PLACE_ORDER);

        //------------------------------------------------------------------------------------

        buildLayout();
        // Must follow buildLayout because it reads orderTypeSelector and messageBar, which only
        // exist once the layout is built.
        updateOrder(this.order, null);
        // Attached after the first updateOrder, so price and position callbacks only start once
        // the fields and the order agree.
        marketData.addListener(orderListener);
        quantityListener = new SubmitCancelListener(this);

        // set listeners
        //------------------------------------------------------------------------------------

        quantityEditor.addActionListener(getActionListener());
        quantityEditor.addQuantityListener(quantityListener);
        if(priceEditor != null) {
            priceEditor.addListener(getActionListener());
            priceEditor.addStartStopListener(quantityListener);
            validator.register(priceEditor, "Price");
        }
        // Only possible here, because buildLayout is what creates the order type selector.
        orderTypeSelector.addActionListener(getActionListener());
        limitEditor.addListener(getActionListener());
        // Registered under "Limit" so validator messages can name the field; commitChanges in
        // processAction checks both registered editors.
        validator.register(limitEditor, "Limit");
        activationPanel.addActionListener(getActionListener());
        lifetimeSelector.addActionListener(getActionListener());
        sessionSelector.addActionListener(getActionListener());
        marketSelector.addListener(getActionListener());

        keyListener = new SpecialInstructionsKeyListener(this);
        instructionsField.addKeyListener(keyListener);
        ancestorListener = new OpenWindowListener(this);
        addAncestorListener(ancestorListener);
        // Same care-order test as the headline: the park/care bar is hidden and the account can no
        // longer be changed.
        if((orderEvent != null && orderEvent.isDismissed()) || order.getComment() != null) {
            if (statusBar != null){
                statusBar.setVisible(false);
            }
            if (accountSelector != null){
                accountSelector.setEnabled(false);
            }
        }

        CloseAction closer = new CloseAction(this);
        // CloseAction is attached once to the "Order Entry" timer group with a delay of 0.
        TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(closer, 0L);
        // Taken before updateLayoutGroup and dialog creation, so the reported duration covers
        // construction up to this point only.
        long updated = System.currentTimeMillis();

        updateLayoutGroup();

        // report construction time
        EventReporter.report("PreviewStocksContent:constructor exiting at " + System.currentTimeMillis()
                + " (it took " + (updated - start) + "ms)", PreviewStocksContent.class);

        // The panel is passed both as preview context and as submitter.
        previewDialog = new OrderPreviewDialog(this, this);
    }

    // =========================================================================
    //  Release
    // =========================================================================

    /**
    Release resources
    */
    @Override
    public void destroy() {
        // Makes repeated destroy calls harmless, since the code below dereferences components
        // without null checks.
        if(isDestroyed()) { return; }

        if (previewDialog != null) {
            previewDialog.release();
            previewDialog = null;
        }

        // Listeners are removed from each component before it is released, so no callback reaches
        // this panel during teardown.
        removeAncestorListener(ancestorListener);
        if(instructionsField != null) {
            instructionsField.removeKeyListener(keyListener);
            instructionsField.destroy();
        }
        if(statusBar != null) {
            statusBar.destroy();
        }
        // The quantity editor loses both registrations before release, matching the two added in
        // the constructor.
        quantityEditor.removeActionListener(getActionListener());
        quantityEditor.removeQuantityListener(quantityListener);
        quantityEditor.release();

        if(priceEditor != null) {
            priceEditor.removeListener(getActionListener());
            priceEditor.removeStartStopListener(quantityListener);
            // Each editor is unregistered from the validator before it is destroyed, and the
            // validator itself is released later.
            validator.unregister(priceEditor);
            priceEditor.destroy();
        }

        orderTypeSelector.removeActionListener(getActionListener());
        limitEditor.removeListener(getActionListener());
        validator.unregister(limitEditor);
        limitEditor.destroy();

        // selectors
        activationPanel.removeActionListener(getActionListener());
        lifetimeSelector.removeActionListener(getActionListener());
        sessionSelector.removeActionListener(getActionListener());
        marketSelector.removeListener(getActionListener());

        // forceOrderBox always exists after buildLayout, but shortSellBox only exists for sell
        // orders.
        forceOrderBox.removeToggleListener(forceOrderListener);
        forceOrderBox.detach();
        if (shortSellBox!=null) {
            shortSellBox.detach();
        }
        marketSelector.destroy();
        forceOrderListener = null;

        // widgets
        messageBar.destroy();
        messageListener = null;
        // The listener is removed before the engine is released, so no price or position callback
        // arrives for half-destroyed widgets.
        marketData.removeListener(orderListener);
        marketData.release();
        activationPanel.destroy();
        orderModel.release();
        errorBar.destroy();
        lifetimeSelector.destroy();
        orderTypeSelector.destroy();
        sessionSelector.destroy();
        validator.release();
        ladder.destroy();
        detailsView.destroy();
        previewState.release();

        // account selector
        accountSelector.removeActionListener(getActionListener());
        accountSelector.destroy();

        // extension
        layoutGroup.release();

        // panels
        specialInstructionsRow.destroy();
        // These rows may be null: marketRow is only built when the market selector is supported.
        if (sessionRow != null) {
            sessionRow.destroy();
        }
        if (quantityRow != null) {
            quantityRow.destroy();
        }
        if (marketRow != null) {
            marketRow.destroy();
        }
        if (extraRow != null) {
            extraRow.destroy();
        }

        // The superclass is released last, after every child component has let go of this panel.
        super.destroy();
    }

    // =========================================================================
    //  Update Preview
    // =========================================================================

    final void updatePreview() {
        // Buttons are updated before the monetary value because updateButtonStates may clear the
        // price to NaN, and updateMonetaryValue then falls back to the market price. updateOrder
        // then writes the adjusted fields into the order.
        messageBar.onTicketChange((String)null);
        updateButtonStates();

        updateMonetaryValue();  // order [notional] value box
        updateOrder(order, null);
        updateSessionDefaults();
        updateDetails();
    }

    // =========================================================================
    //  Build
    // =========================================================================

    private void buildLayout() {
        // get fonts and font metrics
        //------------------------------------------------------------------------------------

        Font small = FontFactory.getFont(FontStyle.STYLE_PLAIN);
        // Bold is used for editors and their metrics; small is applied to labels, the limit label
        // and instructions; large is applied to the buttons.
        Font bold = FontFactory.getFont(FontStyle.STYLE_BOLD);
        Font plain = entryPreview.getFont();
        Font large = FontFactory.deriveFont(plain, 16f);
        // These bold metrics give a minimum quantity field height and the width of the two
        // checkboxes.
        FontMetrics bodyMetrics = getFontMetrics(bold);

        // create labels
        //------------------------------------------------------------------------------------

        JLabel account = new JLabel(Messages.getMessage("OrderEntry", "Account"));
        JLabel accountBlank = new JLabel();
        JLabel instructions = new JLabel(Messages.getMessage("OrderEntry", "id_instructions"));
        JLabel quantity = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
        JLabel price = new JLabel(Messages.getMessage("OrderEntry", "Price"));
        JLabel ordertype = new JLabel(Messages.getMessage("OrderEntry", "id_type"));
        JLabel session = new JLabel(Messages.getMessage("OrderEntry", "Session"));
        JLabel lifetime = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
        JLabel value = new JLabel(Messages.getMessage("OrderEntry", "id_value"));
        JLabel limit = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
        JLabel stoploss = new JLabel(Messages.getMessage("OrderEntry", "id_stop_loss"));
        JLabel takeprofit = new JLabel(Messages.getMessage("OrderEntry", "id_take_profit"));
        JLabel market = new JLabel(Messages.getMessage("OrderEntry", "Market"));
        JLabel marketBlank = new JLabel();
        JLabel contingentBlank = new JLabel();

        // All labels, including the blank spacers, go into one list so alignLabels can give them a
        // single common width.
        ObjectList labels = new ObjectList();
        labels.add(account);
        labels.add(accountBlank);
        labels.add(instructions);
        labels.add(quantity);
        labels.add(price);
        labels.add(ordertype);
        labels.add(session);
        labels.add(lifetime);
        labels.add(value);
        labels.add(limit);
        labels.add(stoploss);
        labels.add(takeprofit);
        labels.add(market);
        labels.add(marketBlank);
        labels.add(contingentBlank);

        alignLabels(labels.getView(), small);
        // Only the temporary list is released; the labels stay in the rows built below.
        labels.release();

        // leg quote fields
        //------------------------------------------------------------------------------------

        int gap = 20;
        // Only the bid and ask labels' fonts are set here; this loop does not place them in the
        // layout.
        int legs = order.getLegCount();
        for(int i = 0; i < legs; i ++) {
            orderModel.getBidLabel(i).setFont(plain);
            orderModel.getAskLabel(i).setFont(plain);
        }
        // Created before forceOrderBox, which registers it further down.
        forceOrderListener = new ForceOrderToggleListener(this);

        // quantity
        //------------------------------------------------------------------------------------

        quantityEditor.setFont(bold);
        // Keeps the quantity field at least as tall as a line of bold text, so it matches the
        // other bold editors.
        int pixel = quantityEditor.getQuantityHeight();
        if (bodyMetrics.getHeight() > pixel) {
            quantityEditor.setQuantityHeight(bodyMetrics.getHeight());
        }
        ComponentPanel row;
        // The observer setup logs through the order-entry logger. A failure is reported and the
        // layout continues without it.
        try {
            String msg = "Place Order Preview -> Quantity Field Observer -> Entry: "+
                    OrderTextFormatter.describeTicket(order) + " -> ";
            quantityEditor.setQuantityField(msg, LogManager2.getInstance().getLogger(LogCategory.OE),
                    "order_entry");
        } catch(Exception ouch) {
            ErrorReporter.report(ouch, getClass());
        }

        // Common editor width: the larger of the estimated lifetime width and the quantity label
        // width. For example, 96 versus 110 gives 110. Price, type, limit, lifetime, session,
        // market and the empty panels all use it so their columns line up.
        int quantity2 = calculateEditorWidth();
        if (quantity2 < quantityEditor.getQuantityLabelWidth()) {
            quantity2 = quantityEditor.getQuantityLabelWidth();
        }
        quantityEditor.setQuantityLabelWidth(quantity2);

        // When the editor offers radio buttons for choosing between quantity and value entry, the
        // rows use the radio layout; otherwise a plain label-field row is built.
        if(quantityEditor.getQuantityRadio() != null) {
            row = labeledRadioRow(quantity, quantityEditor.getQuantityRadio(), quantityEditor.getQuantityComponent(), true);
        } else {
            row = labeledRow(quantity, quantityEditor.getQuantityComponent(), gap);
        }
        if(quantityEditor.getMonetaryRadio() != null) {
            quantityRow = labeledRadioRow(value, quantityEditor.getMonetaryRadio(), quantityEditor.getMonetaryComponent(), false);
        } else {
            quantityRow = labeledRow(value, quantityEditor.getMonetaryComponent(), gap);
        }

        // price
        //------------------------------------------------------------------------------------

        priceEditor.setNegativeAllowed(false);
        priceEditor.setFont(bold);
        // The price editor gets the ticket price from OrderEntryUtil through setPriceValue, while
        // setValue shows the order's own price.
        double amount = OrderEntryUtil.getTicketPrice(order);
        priceEditor.setPriceValue(amount);
        priceEditor.setValue(order.getPrice());
        priceEditor.setFixedWidth(quantity2);

        ComponentPanel pRow = labeledRow(price, priceEditor, gap);

        // order type
        //------------------------------------------------------------------------------------

        orderTypeSelector = new OrderTypePane("Order Type");
        orderTypeSelector.setAccount(accountSelector.getSelectedAccount());
        orderTypeSelector.setContract(order.getContract());
        orderTypeSelector.setFixedWidth(quantity2);

        ComponentPanel otRow = labeledRow(ordertype, orderTypeSelector, gap);

        // order limit
        //------------------------------------------------------------------------------------

        limit.setFont(small);
        limitEditor.setFixedWidth(quantity2);
        limitEditor.setNegativeAllowed(false);
        limitEditor.setFont(bold);
        limitEditor.setPriceValue(amount);

        // For stop-with-limit types other than LIMIT, the limit field opens with the order's stop
        // price; in every other case it opens empty as NaN.
        if(OrderEntryUtilities.isStopWithLimitType(order.getOrderType())) {
            OrderType type = order.getOrderType();
            boolean converted = type != OrderType.LIMIT;
            limitEditor.setValue(converted ? order.getStopPrice(): Double.NaN);
        } else {
            limitEditor.setValue(Double.NaN);
        }

        ComponentPanel ltRow = labeledRow(limit, limitEditor, gap);

        // lifetime
        //------------------------------------------------------------------------------------

        lifetimeSelector.setFont(bold);
        lifetimeSelector.setLifetimeWidth(quantity2);
        lifetimeSelector.setFixedWidth(quantity2);
        ComponentPanel lfRow = labeledRow(lifetime, lifetimeSelector, gap);

        // session
        //------------------------------------------------------------------------------------

        TradeType tradeType = OrderEntryUtilities.resolveSessionType(order.getContract());
        sessionSelector.setSessionType(tradeType);
        sessionSelector.setFixedWidth(quantity2);
        orderTypeSelector.setExecType(tradeType);
        orderTypeSelector.setOrderType(order.getOrderType());
        sessionRow = labeledRow(session, sessionSelector, gap);

        //------------------------------------------------------------------------------------

        ComponentPanel q = new TransparentPanel(); // quantity, value
        q.setLayout(new BoxLayout(q, BoxLayout.X_AXIS));
        q.add(row);
        q.add(Box.createHorizontalStrut(gap));
        q.add(Box.createHorizontalGlue());
        q.add(quantityRow);

        ComponentPanel s = new TransparentPanel(); // type, session
        s.setLayout(new BoxLayout(s, BoxLayout.X_AXIS));
        s.add(otRow);
        s.add(Box.createHorizontalStrut(gap));
        s.add(Box.createHorizontalGlue());
        s.add(sessionRow);

        ComponentPanel r = new TransparentPanel(); // price, lifetime
        r.setLayout(new BoxLayout(r, BoxLayout.X_AXIS));
        r.add(pRow);
        r.add(Box.createHorizontalStrut(gap));
        r.add(Box.createHorizontalGlue());
        r.add(lfRow);

        ComponentPanel l = new TransparentPanel();
        l.setLayout(new BoxLayout(l, BoxLayout.X_AXIS));

        // empty label and panel
        ComponentPanel stoplossPanel = new TransparentPanel();
        stoplossPanel.setFixedWidth(quantity2);
        extraRow = labeledRow(contingentBlank, stoplossPanel, gap);

        l.add(ltRow);
        l.add(Box.createHorizontalStrut(gap));
        l.add(Box.createHorizontalGlue());
        l.add(extraRow);

        // Hidden by default; updateButtonStates shows it only for the STWL order type.
        specialInstructionsRow = new TransparentPanel();
        specialInstructionsRow.setLayout(new BoxLayout(specialInstructionsRow, BoxLayout.Y_AXIS));
        specialInstructionsRow.setVisible(false);
        specialInstructionsRow.add(Box.createVerticalStrut(5));
        specialInstructionsRow.add(l);
        ComponentPanel p = new TransparentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(q);
        p.add(Box.createVerticalStrut(5));
        p.add(s);
        p.add(Box.createVerticalStrut(5));
        p.add(r);
        p.add(specialInstructionsRow);

        // market dropdown
        //----------------------------------------------------------------------

        marketSelector.setFont(bold);
        marketSelector.setFixedWidth(quantity2);
        marketRow = null;
        // The market row exists only when the selector is supported; otherwise marketRow stays
        // null and later code checks for that.
        if(marketSelector.isSupported()) {
            marketRow = labeledRow(market, marketSelector, gap);  // row with label
        }
        ComponentPanel mk = new TransparentPanel();
        ComponentPanel empty2 = new TransparentPanel();  // empty panel
        empty2.setFixedWidth(quantity2);
        // A blank left cell of the same width, so the market field lands in the right column.
        ComponentPanel emptyrow = labeledRow(marketBlank, empty2, gap);

        if(marketRow != null) {
            mk.setLayout(new BoxLayout(mk, BoxLayout.X_AXIS));
            mk.add(emptyrow);
            mk.add(Box.createHorizontalStrut(gap));
            mk.add(Box.createHorizontalGlue());
            mk.add(marketRow);
        }

        // force order
        //----------------------------------------------------------------------

        int itemWidth = bodyMetrics.stringWidth("Short Sell Order") + 30;
        forceOrderBox = new CVSCheckBox("Force Order", Messages.getMessage("OrderEntry", "Force Order"));
        forceOrderBox.setItemWidth(itemWidth);
        forceOrderBox.setFont(bold);
        forceOrderBox.setOpaque(false);
        forceOrderBox.addToggleListener(forceOrderListener);

        ComponentPanel f = new TransparentPanel();
        f.setLayout(new BoxLayout(f, BoxLayout.X_AXIS));
        f.add(forceOrderBox);
        f.add(Box.createHorizontalStrut(gap));
        f.add(Box.createHorizontalGlue());
        // The short-sell choice is offered only when the order side is SELL.
        if(order.getSide() == Side.SELL) {
            shortSellBox = new CVSCheckBox("Short Sell Order", Messages.getMessage("OrderEntry", "Short Sell Order"));
            shortSellBox.setItemWidth(itemWidth);
            shortSellBox.setFont(bold);
            shortSellBox.setOpaque(false);
            f.add(shortSellBox);
        }

        // special instructions
        //----------------------------------------------------------------------

        ComponentPanel instructionsRow = new TransparentPanel();
        instructionsRow.setLayout(new BorderLayout(gap, 0));
        instructionsRow.add(instructionsField, BorderLayout.CENTER);
        instructionsRow.add(instructions, BorderLayout.WEST);

        // The instructions field is told which account is selected.
        instructionsField.updateAccount(accountSelector.getSelectedAccount());  // account
        instructionsField.setFont(small);

        // activation buttons
        //----------------------------------------------------------------------

        activationPanel.setFont(large);

        // entry preview
        //----------------------------------------------------------------------

        ComponentPanel an2 = new TransparentPanel();
        // The blank label, aligned to the common label width, indents the entry preview to the
        // same column as the editors.
        an2.setLayout(new BorderLayout(gap, 0));
        an2.add(accountBlank, BorderLayout.WEST);
        an2.add(entryPreview, BorderLayout.CENTER);

        messageListener = new ProcessFieldPolicy(this);
        messageBar = new AdditionalInfoPane(messageListener);

        ladder.setFont(plain);

        // main body
        //----------------------------------------------------------------------

        ComponentPanel q2 = new TransparentPanel();
        q2.setLayout(new BoxLayout(q2, BoxLayout.Y_AXIS));
        // The market row and the checkbox row are shown only when the market selector is supported
        // and the application is a development or test build.
        boolean marketOrderSellCondition = ((marketSelector.isSupported()) && (CVS.AppVersion.isDevelOrTest()));
        if(marketOrderSellCondition){
            q2.add(mk);
            q2.add(Box.createVerticalStrut(5));
        }
        q2.add(p);
        q2.add(Box.createVerticalStrut(30));
        // The instructions row depends on a preference, while the message bar and the park/care
        // bar are always added.
        if(showSpecialInstructions()) {
            q2.add(instructionsRow);
            q2.add(Box.createVerticalStrut(10));
        }
        q2.add(messageBar);
        q2.add(Box.createVerticalStrut(5));
        q2.add(statusBar);
        if(marketOrderSellCondition){
            q2.add(Box.createVerticalStrut(5));
            q2.add(f);
            q2.add(Box.createVerticalStrut(5));
        }

        // overall panel
        //----------------------------------------------------------------------

        contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 25));
        contentPanel.add(Box.createVerticalStrut(20));
        contentPanel.add(accountSelector);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(an2);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(q2);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(ladder);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(activationPanel);

        // position panels and adjust container width
        //----------------------------------------------------------------------

        setLayout(new BorderLayout(30, 10));
        add(contentPanel, BorderLayout.CENTER);
        add(detailsView, BorderLayout.WEST);
        // When the status bar is shown it takes the SOUTH region and the bottom border shrinks
        // from 25 to 5.
        if(showStatusBar()) {
            Border empty = BorderFactory.createEmptyBorder(0, 0, 0, 0);
            errorBar.setBorder(BorderFactory.createCompoundBorder(empty, errorBar.getBorder()));
            add(errorBar, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        } else {
            setBorder(BorderFactory.createEmptyBorder(5, 5, 25, 5));
        }
        // The entry preview width starts at the details view width plus 90 and is passed to
        // clampWidth with the content width and the preview's maximum width.
        int halfwidth = detailsView.getPreferredSize().width + 90;

        halfwidth = clampWidth(halfwidth, contentPanel.getPreferredSize().width, entryPreview.getMaxWidth());
        entryPreview.setPanelWidth(halfwidth);

        // The lifetime selector's active width becomes the right padding of the right-hand rows.
        updateRightPadding(lifetimeSelector.getActiveWidth());
        assureWindowDimension();  // adjust window size
    }

    /**
    StringActionListener implementation.
    @param command the command string
    */
    @Override
    public void actionPerformed(String command) {
        // Every command goes through here; any Throwable is reported with the command text instead
        // of reaching the component that fired it.
        try {
            processAction(command);
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - actions performed: " + command);
        }
    }

    // =========================================================================
    //  Process View Commands
    // =========================================================================

    private void processAction(String action) {
        // Commands fired by the field updates inside updateOrder are dropped here, so writing to
        // the fields does not recurse. Every command that passes, submit or not, ends up in a
        // ChainSource run as a large operation.
        if(updatingOrder) { return; }

        // validate
        //------------------------------------------------------------------------------------

        if (action.equals("Submit")) {
            // A disabled submit button also blocks submission from the keyboard or the submit
            // method.
            if (!activationPanel.isSubmitEnabled()) {
                return;
             }
             // Without a selected account a warning is shown and nothing is submitted.
             if (accountSelector.getSelectedAccount() == null) {
                new MessageWindow(Messages.getMessage("OrderEntry", "Invalid account")).
                    show(this, Messages.getMessage("OrderEntry", "Warning"), true);
                return;
             }

            // Mismatched leg and session modes stop the submission; checkSessionConsistency has
            // already shown the error dialog.
            if (!checkSessionConsistency()) {
                return;
            }
            // The validator reports invalid price or limit input itself; here a false result only
            // aborts.
            if (!validator.commitChanges()) {  // notify if input data invalid
                return;
            }

            // Any text in the status bar blocks submission. The text goes into the
            // "id_correct_error" message, and it is also used as the dialog title.
            String errorMessage = errorBar.getErrorText();
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                HashMap params = new HashMap(2);
                params.put("error", errorMessage);
                params.put("lineSeparator", "\n");
                String error = Messages.getMessage("OrderEntry", "id_correct_error", params);
                new MessageWindow(error, MessageWindow.errorLevel).
                    show(this, (errorBar.getErrorText() == null) ?
                        Messages.getMessage("OrderEntry", "Error"): errorBar.getErrorText(), true);
                return;
            }
        }

        // submit
        //------------------------------------------------------------------------------------

        SwingUtils.runLargeOperationNamed(new ChainSource(this, action), "OP - Action Performed - LOW");
    }

    /**
     * Adds an n-pixel right border to the right-column rows. It is called with the lifetime width
     * from buildLayout and with 0 from updateButtonStates.
     */
    private void updateRightPadding(int n) {
        // update components that must be right-justified
        try {
            Border box = BorderFactory.createEmptyBorder(0, 0, 0, n);
            sessionRow.setBorder(box);
            if(marketRow != null) {
                marketRow.setBorder(box);
            }
            // sessionRow and quantityRow are always built by buildLayout, so only the market and
            // extra rows are checked for null.
            quantityRow.setBorder(box);
            if (extraRow != null) {
                extraRow.setBorder(box);
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "Preview Stocks Content - update right side padding");
        }
    }

    /**
     * Get the MultiLegOrder contained in this panel.
     * @return MultiLegOrder
     */
    @Override
    public MultiLegOrder getOrder() {
        return order;
    }

    @Override
    public OrderGroup getQuoteSource() {
        // This content has no quote source.
        return null;
    }

    // ************************************************************************
    // *  INTERNALS                                                           *
    // ************************************************************************

    /**
        Update button states.
        <P>Must be called from Swing event loop.
    */
    final void updateButtonStates() {
        // is this a stop-limit order?
        OrderType type = orderTypeSelector.getOrderType();

        // Only STWL reveals the row with the limit editor; every other type hides it.
        if(type == OrderType.STWL) {
            specialInstructionsRow.setVisible(true);
        } else {
            specialInstructionsRow.setVisible(false);
        }

        // enable controls
        if(priceEditor != null) {
            // Non-limit types get an empty, disabled price field, and updateOrder then stores NaN
            // as the order price.
            if(!OrderEntryUtilities.isLimitType(type)) {
                priceEditor.setValue(Double.NaN);  // no value for these types
            }
            priceEditor.setEnabled(OrderEntryUtilities.isLimitType(type));
        }

        if(limitEditor != null) {
            // The limit field follows the same rule for stop-with-limit types, and updateOrder
            // stores its NaN as the stop price.
            if(!OrderEntryUtilities.isStopWithLimitType(type)) {
                limitEditor.setValue(Double.NaN);  // no value for these types
            }
            limitEditor.setEnabled(OrderEntryUtilities.isStopWithLimitType(type));
        }
        lifetimeSelector.setOrderType(type);

        TimeInForce tif = lifetimeSelector.getLifetime();
        // For lifetimes other than FAK and GTD the right padding is reset to 0; for those two the
        // padding is left as it is.
        if(tif != TimeInForce.FAK && tif != TimeInForce.GTD) {
            updateRightPadding(0);
        }
    }

    /**
        Update order settings from current fields.
        <P>Must be called from Swing event loop.
    */
    private void updateOrder(MultiLegOrder o, String newQuote) {

        // update order

        updatingOrder = true;
        // Failures in the copy are reported, and the flag is still reset below, because the catch
        // takes every Throwable.
        try {
            // The order's monitor is held for the whole copy from fields to order.
            synchronized (o) {
                // session change requires new quotes
                boolean mustUpdate = false;

                TradeType type =
                    (sessionSelector.getSessionType() != null) ?
                        sessionSelector.getSessionType() : null;

                // Only the active leg receives the editor quantity, the session-converted contract
                // and a cleared open/close value; the other legs are left unchanged.
                for(int i = 0; i < o.getLegCount(); i++) {
                    if (i == o.getActiveLeg()) {
                        o.setQuantity(i, quantityEditor.getQuantity());

                        // The leg contract is resolved through SecurityCache and converted to the
                        // variant for the selected session code before quotes are rescheduled.
                        SecurityCache appraiser = SecurityCache.getInstance();
                        Contract leg = appraiser.resolve(o.getLegContract(i));
                        if (true) {
                            o.setLegContract(i,
                               appraiser.convert(leg, OrderEntryUtilities.sessionTypeToCode(type))
                            );
                            marketData.scheduleUpdate();  // subscribe to live quotes
                        }
                        o.setOpenClose(i, (OpenClose)null);
                    }
                }

                //--------------------------------------------------------------------------------

                OrderType limitType = orderTypeSelector.getOrderType();
                // A missing editor counts as NaN, the same value stored for types that do not use
                // it.
                double price = priceEditor != null ? priceEditor.getValue(): Double.NaN;
                double limit = limitEditor != null ? limitEditor.getValue(): Double.NaN;

                // Price and limit are stored as NaN for order types that do not use them.
                o.setPrice(OrderEntryUtilities.isLimitType(limitType) ? price: Double.NaN);
                // The limit editor's value is written as the stop price, not as a separate limit
                // field.
                o.setStopPrice(OrderEntryUtilities.isStopWithLimitType(limitType) ? limit: Double.NaN);

                // The order still holds its previous type here, because setOrderType comes later.
                // So this detects a switch into a limit type. For example, MARKET to LIMIT with an
                // empty price and defaultPrice 12.5 puts 12.5 in both the editor and the order.
                if(!OrderEntryUtilities.isLimitType(o.getOrderType()) &&
                    OrderEntryUtilities.isLimitType(limitType) &&
                    priceEditor != null)
                {
                    if(Double.isNaN(priceEditor.getValue())) {
                        priceEditor.setValue(defaultPrice);
                        o.setPrice(defaultPrice);
                    }
                }

                // Same switch check for stop-with-limit types, filling the empty limit editor and
                // the stop price from defaultLimit.
                if(!OrderEntryUtilities.isStopWithLimitType(o.getOrderType()) &&
                    OrderEntryUtilities.isStopWithLimitType(limitType) &&
                    limitEditor != null)
                {
                    if(Double.isNaN(limitEditor.getValue())) {
                        limitEditor.setValue(defaultLimit);
                        o.setStopPrice(defaultLimit);
                    }
                }
                // Written only after both switch checks, which need the previous type.
                o.setOrderType(limitType);
                o.setSpecialInstructions(instructionsField.getText());

                // Compares the session derived from the order contract with the selected session.
                if (OrderEntryUtilities.resolveSessionType(o.getContract()) != type) {
                    mustUpdate = true;
                }
                // Lifetime fields are copied last so the stored tif matches the order type set
                // just above.
                storeLifetime(o);

                entryPreview.refresh();

                if(mustUpdate) {
                    marketData.scheduleUpdate();  // subscribe to live quotes
                } else {
                    marketData.scheduleUpdate();
                }
                // Runs after the quote update is scheduled, so the tick source is chosen for the
                // current contract and order type.
                orderModel.determineTickSource();
                messageBar.onSelectionChange(newQuote);
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass());
        }

        // Cleared outside the try, so an exception in the copy cannot leave processAction blocking
        // commands.
        updatingOrder = false;

        // Resize and reposition the window.

        try {
            // Resizing happens after the flag is cleared, since the message bar and rows may have
            // changed height.
            assureWindowDimension();
            updateWindowLocation();
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "PreviewStocksContent - assure Window Dimension: ");
        }
    }

    /**
        Is "Paper Trading" mode active?
    */
    private boolean isPaperTrading() {
        // The setting is cast to Boolean.
        return ((Boolean) SettingsManager.getInstance().getSetting("Paper Trading")).booleanValue();
    }

    // =========================================================================
    //  Accessors
    // =========================================================================

    private void loadLifetime(MultiLegOrder o) {
        TimeInForce lifetime = o.getTimeInForce();

        // Tif, expiry date and minimum quantity are all loaded, whatever the tif is; storeLifetime
        // writes back only what the chosen tif uses.
        lifetimeSelector.setLifetime(lifetime);
        lifetimeSelector.setDateMillis(o.getExpiryDate());
        lifetimeSelector.setMinQty(o.getMinimumQuantity());
    }

    /**
        Copy the lifetime settings into the order.
    */
    private void storeLifetime(MultiLegOrder o) {
        // GTD stores the expiry time, and FAK stores the minimum fill quantity only when it is
        // above 0. Other lifetimes leave the stored expiry and minimum quantity unchanged.
        TimeInForce tif = lifetimeSelector.getLifetime();

        o.setTimeInForce(tif);  // set the order lifetime
        if(tif == TimeInForce.GTD) {
            o.setExpireTime(lifetimeSelector.getDateMillis());
        } else {
            if(tif == TimeInForce.FAK) {
                int fillqty = lifetimeSelector.getMinQtyField().getValue();
                if(fillqty > 0) {
                    o.setMinimumQuantity(fillqty);
                }
            }
        }
    }

    /**
        Get the selected account.
        <P>Must be called from Swing event loop.
    */
    @Override
    public AccountDescription getModel() {
        // Callers that need an account always get one, because the controller's current account
        // replaces an empty selection.
        AccountDescription chosen = accountSelector.getSelectedAccount();

        if(chosen == null) {  // fallback: controller's default account
            chosen = OrderEntryController.getInstance().getCurrentAccountState();
        }
        return chosen;
    }

    private boolean checkSessionConsistency() {
        // Scans every leg's mode byte: 1 marks a pit-traded leg, 2 an electronic one, and 0 (also
        // used when the leg has no instrument) unknown.
        boolean electronic = false;
        boolean pittraded = false;
        boolean unknown = false;

        // find if this order has electronic legs, pit traded legs or both

        for (int i = 0; i < order.getLegCount(); i += 1) {
            Contract leg = order.getLegContract(i);

            if (leg != null) {
                byte type = leg.getInstrument() != null ? leg.getInstrument().getPrecision() : 0;
                if (type == 1) {
                    pittraded = true;
                } else if (type == 2) {
                    electronic = true;
                } else if (type == 0) {
                    unknown = true;
                }
            }
        }

       // notification if inconsistent

        TradeType session = sessionSelector.getSessionType();
        // An electronic session with any pit-traded leg fails. For example, legs with modes 2 and
        // 1 under ELECTRONIC show the error on the main frame and return false. Unknown legs never
        // fail the check.
        if ((session == TradeType.ELECTRONIC) && (pittraded)) {
            HashMap params = new HashMap(1);
            params.put("separator", "\n");
            String simpleMessage = Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session", params);
            MessageWindow errorBox = new MessageWindow(simpleMessage, MessageWindow.errorLevel);
            errorBox.show(CVSApplication.getInstance().getMainFrame(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            errorBox.destroy();
            return false;
        } else if ((session == TradeType.PIT_TRADED) && (electronic)) {
            HashMap params = new HashMap(1);
            params.put("separator", "\n");
            String simpleMessage = Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session", params);
            MessageWindow errorBox = new MessageWindow(simpleMessage, MessageWindow.errorLevel);
            errorBox.show(CVSApplication.getInstance().getMainFrame(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            errorBox.destroy();
            return false;
        }

        return true;

    }

    /**
     * Asks the factory for the pit (1) and electronic (2) variants of the contract. When one is
     * missing, the selector is locked to the other. When both exist, the user's choice is kept.
     * When both are missing, the first branch locks it to ELECTRONIC.
     */
    private void updateSessionDefaults() {
        // set defaults
        Contract contract = order.getContract();

        ContractFactory factory = ContractFactory.getInstance();
        Contract pittraded = factory.applyMode(contract, (byte) 1);
        Contract electronic = factory.applyMode(contract, (byte) 2);

        if (pittraded == null) {
           sessionSelector.setSessionType(TradeType.ELECTRONIC);
           sessionSelector.setEnabled(false);
        } else if (electronic == null) {
           sessionSelector.setSessionType(TradeType.PIT_TRADED);
           sessionSelector.setEnabled(false);
        }
        // The order type selector always gets the session type that results from the checks above.
        orderTypeSelector.setExecType(sessionSelector.getSessionType());
    }

    // =========================================================================
    //  Preferences
    // =========================================================================

     private boolean showSpecialInstructions() {
        // Cast to Boolean and auto-unboxed.
        return ((Boolean) OrderEntrySettings.getInstance().getValue("order preview - show special instructions"));
     }

    /**
    Should the user be allowed to step the value in the number editors with the
    up/down arrows on the keyboard?

    @return TRUE if the up/down arrows are enabled, FALSE otherwise
    */
     private boolean useArrowKeys() {
        // Read from the general properties rather than the order-entry settings;
        // calculateEditorWidth uses it to size the editors.
        return ((Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue()).booleanValue();
     }

    /**
        Show error bar ?
    */
    private boolean showStatusBar() {
        return ((Boolean) OrderEntrySettings.getInstance().getValue("order preview - show status bar")).booleanValue();
    }

    /**
        Activate submit button ?
    */
    private boolean focusSubmitByDefault() {
        // The four focus methods all read the same "default focus" setting and match Yes, No,
        // Quantity or Price, so exactly one of them can be true at a time.
        String pref = (String) OrderEntrySettings.getInstance().getValue("order preview - default focus");
        return pref.equals("Yes");
    }

    /**
        Activate cancel button ?
    */
    private boolean focusCancelByDefault() {
        String pref = (String) OrderEntrySettings.getInstance().getValue("order preview - default focus");
        return pref.equals("No");
    }

    /**
        Activate quantity editor ?
    */
    private boolean focusQuantityByDefault() {
        String pref = (String) OrderEntrySettings.getInstance().getValue("order preview - default focus");
        return pref.equals("Quantity");
    }

    /**
        Activate price editor ?
    */
    private boolean focusPriceByDefault() {
        String pref = (String) OrderEntrySettings.getInstance().getValue("order preview - default focus");
        return pref.equals("Price");
    }

    /**
     * Read by code outside this file to decide whether the instructions field may submit the
     * order.
     */
    final boolean submitFromInstructions() {
        return ((Boolean) OrderEntrySettings.getInstance().getValue("order preview - submitting order in special instructions field")).booleanValue();
    }

    // =========================================================================
    //  Support
    // =========================================================================

    /**
        Assure window dimension is valid.
    */
    final void assureWindowDimension() {
        // Width is insets + details width + 30 + content width, for example 5 + 200 + 30 + 400 + 5
        // = 640. Height is the insets plus the taller of the two panels.
        try {
            Dimension main = contentPanel.getPreferredSize();
            Dimension panel = detailsView.getPreferredSize();
            Dimension state = errorBar.getPreferredSize();
            Insets margins = getInsets();

            int gap = 30;
            int width = margins.left + panel.width + gap + main.width+ margins.right;
            int height = margins.top + Math.max(panel.height, main.height) + margins.bottom;

            // With the status bar shown, the height grows by the 30 gap and the bar's preferred
            // height (50 as set in the constructor).
            if(showStatusBar()) { height += gap + state.height; }

            setSize2(new Dimension(width, height));
            // The host is called after every resize, and errors are reported instead of thrown.
            host.hide4();
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "PreviewStocksContent.assureWindowDimension()");
        }
    }

    private void updateWindowLocation() {
        // let the host reposition the window
        host.show4();
    }

    // =========================================================================
    //  Callbacks
    // =========================================================================

    /**
        Set the price of the order.
    */
    @Override
    public void submitAt(double value) {
        // Only sets the order's price; nothing is validated or submitted here.
        if (order != null) {
            order.setPrice(value);
        }
    }

    /**
        Validates and submits the order.
    */
     @Override
     public void submit() {
         // Goes through processAction, so programmatic submission passes the same checks as the
         // Submit button.
         processAction("Submit");
     }

  /**
  Perform a rough calculation of the width needed for the editors,
  based on the lifetime selector's widest text.

  @return the editor width
  */
  private int calculateEditorWidth() {
     // The estimate is the bold width of the date field's text, plus twice its right inset, plus
     // 20 when arrow keys are on or 40 otherwise. Text of width 70 with inset 3 gives 96 or 116.
     // On failure it returns 0, and the quantity label width wins in buildLayout.
     int out = 0;

     try {
        Font boldFont = FontFactory.getFont(FontStyle.STYLE_BOLD);
        FontMetrics fontMetrics = getFontMetrics(boldFont);
        int barWidth = fontMetrics.stringWidth(
           lifetimeSelector.getDateField().getDisplayText());

        int subTotal = barWidth;

        subTotal += (2 * lifetimeSelector.getDateField().getTextEditor().getInsets().right);

        if(useArrowKeys()) {
           subTotal += 20;
        } else {
           subTotal += 40;
        }
        out = subTotal;
     } catch(Throwable ouch) {
        ErrorReporter.report(ouch, getClass(), "calculateEditorWidth()");
     }
     return out;
  }

    /**
        Get listener for this object's internal actions.
    */
    private StringActionListener getActionListener() {
        // Returning this gives one value to add and later remove, so the registrations in the
        // constructor and destroy match.
        return this;
    }

    private void setHeadline(String text) {
        // The headline is not shown in this panel; it is sent to the host as its status.
        host.setStatus(text);
    }

    final void setHostEnabled(boolean changed) {
        host.setPreviewVisible(changed);
    }

    /**
        Get the component of this content.
    */
    @Override
    public JComponent getView() {
        // The panel itself is the view handed to the host.
        return this;
    }

    /**
        Get the layout group components.
    */
    @Override
    public ObjectListView getStyle() {
        // Read-only view of the components placed above the layout, which at most holds the
        // paper-trading overlay.
        return layoutGroup.getView();
    }

    // ************************************************************************
    // *  LAYOUT                                                              *
    // ************************************************************************

    /**
        Update layout components.
    */
    private void updateLayoutGroup() {
        // Clears and refills the list under its monitor, so a reader of getStyle never sees it
        // half rebuilt.
        synchronized(layoutGroup) {
            layoutGroup.clear();

            if(paperTrading != null) {
                layoutGroup.add(paperTrading);
            }
        }
    }

    /**
        Focus component after preview window has been opened.
    */
    final void focusDefaultComponent() {
        // The preference is tested in the order Quantity, Price, Yes, No, and the first match
        // wins; any other value leaves the focus where it is.
        try {
            if(focusQuantityByDefault()) {
                JComponent field = quantityEditor.getQuantityComponent();
                if(field != null) {
                    // The quantity component may be a container, so the first focusable component
                    // inside it receives the focus.
                    Component focus = SwingUtils2.findFocusableComponent(field);
                    if(focus != null) {
                        focus.requestFocus();
                    }
                }
            } else if(focusPriceByDefault()) {
                if (priceEditor != null) {
                    Component focus = SwingUtils2.findFocusableComponent(priceEditor);
                    if(focus != null) { focus.requestFocus(); }
                }
            } else if(focusSubmitByDefault()) {  // submit button
                activationPanel.focusSubmit();
            } else if(focusCancelByDefault()) {  // reject (cancel) button
                activationPanel.focusCancel();
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - event: ancestor added");
        }
    }

    // ************************************************************************
    // *  CALLBACKS                                                           *
    // *  messages from aggregated components                                 *
    // ************************************************************************

    /**
        Market prices have been updated.
    */
    final void marketPriceUpdated() {
        try {
            // The info pane is refreshed and the window resized only while the pane is visible.
            if(messageBar != null && messageBar.isVisible()) {
                messageBar.onPriceChange(marketData);
                assureWindowDimension();
                updateWindowLocation();
            }

            double market = marketData.getPrice(order.getActiveLeg());
            // The default price follows the order price whenever one is set; otherwise it takes
            // the market price once. With order price NaN and market 10.25, it becomes 10.25 and
            // stays so when the market later moves.
            if(!Double.isNaN(order.getPrice())) defaultPrice = order.getPrice();

            if(Double.isNaN(defaultPrice)) {
                defaultPrice = market;
            }

            // The default limit tracks the stop price in the same way.
            if(!Double.isNaN(order.getStopPrice())) {
                defaultLimit = order.getStopPrice();
            }

            if(Double.isNaN(defaultLimit)) {
                double price = market;
                // Without any stop price, the default limit is computed by defaultIfNaN from the
                // contract, side, order price and market price.
                defaultLimit = OrderEntryUtil.defaultIfNaN(order.getContract(), order.getSide(), order.getPrice(), price);
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - event: pl market price updated");
        }
    }

    /**
        Update info panel display.
    */
    final void positionsUpdated() {
        try {
            // Same visibility rule as the price callback: a hidden pane causes neither a refresh
            // nor a resize.
            if(messageBar != null && messageBar.isVisible()) {
                messageBar.onPositionChange(marketData);
                assureWindowDimension();
                updateWindowLocation();
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - event: pl positions set updated");
        }
    }

    /**
        Make labels line up.
        @param labels list with the labels
    */
    private void alignLabels(ObjectListView labels, Font font) {
        try {
            // A null font or list, or an empty list, leaves the labels untouched.
            if(font == null || labels == null) { return; }
            int width = 0;
            if(labels.size() == 0) { return; }
            for(int i = 0; i < labels.size(); i ++) {
                JLabel label = (JLabel) labels.get(i);
                label.setFont(font);
                // The common width is the widest text. For example, texts of 50 and 70 pixels give
                // 70 to every label, the blank ones included.
                width = Math.max(width, label.getFontMetrics(font).stringWidth(label.getText()));
            }

            for(int i = 0; i < labels.size(); i ++) {
                JLabel label = (JLabel) labels.get(i);
                // Minimum, maximum and preferred widths are all set to the same value, so box
                // layouts cannot stretch or shrink the labels and the editors start in one column;
                // the heights are kept.
                Dimension minimum = label.getMinimumSize();
                label.setMinimumSize(new Dimension(width, minimum.height));
                Dimension maximum = label.getMaximumSize();
                label.setMaximumSize(new Dimension(width, maximum.height));
                Dimension preferred = label.getPreferredSize();
                label.setPreferredSize(new Dimension(width, preferred.height));
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - update labels");
        }
    }

    /**
        The order value has changed.
    */
    final void updateMonetaryValue() {
        try {
            // An empty price, as with non-limit types, falls back to the active leg's market price
            // for the value shown.
            double price = priceEditor.getValue();
            if (Double.isNaN(price)) {
               price = marketData.getPrice(order.getActiveLeg());
            }
            quantityEditor.updatePrice(price);
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - update monetary value");
        }
    }

    /**
        The order data have changed. Update the details view.
    */
    final void updateDetails() {
        try {
             // The editor price is passed with NaN for the other two arguments, so an empty price
             // field passes NaN as well.
             double price = priceEditor.getValue();
             detailsView.setBidAsk(price, Double.NaN, Double.NaN);
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - update details");
        }
    }

    /**
        Update quantity increment.
    */
    final void updateQuantityIncrement() {
        try {
            int lot = OrderEntryAPI.getInstance().
                getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());
            // The new increment is the account lot level times the market factor.
            int increment = lot * marketSelector.getQuantityFactor();

            int qty = quantityEditor.getQuantity();
            int qi = quantityEditor.getQuantityMax();
            // When the increment changes, the quantity is scaled in proportion and kept at least
            // 1. For example, quantity 300 with the old value 100 and the new value 10 becomes
            // round(10 * 300 / 100) = 30.
            if(qi != increment) {
                qty = (int) Math.round((double) (increment * qty) / qi);
                qty = Math.max(1, qty);

                // The new value is set before the quantity, so the scaled quantity is applied
                // under the new increment.
                quantityEditor.setQuantityMax(increment);
                quantityEditor.setQuantity(qty);
            }
        } catch(Throwable ouch) {
            ErrorReporter.report(ouch, getClass(), "OP - Stocks - update quantity increment");
        }
    }
}
