/*
 * Builds a read-only preview form for a multi-leg order and keeps the order in step with the form.
 * The constructor creates the editors from the order and lays them out through buildLayout, then
 * updateOrder writes the editor state back into the order. User commands arrive as strings through
 * actionPerformed. handleAction filters them, applies extra checks to Submit, and hands each one
 * to a SpreadLeggerPanel large operation. The shared `updating` flag blocks commands while
 * updateOrder is writing. Market and position events from the VirtualPLEngine refresh the fallback
 * prices and the additional info pane, and destroy unhooks the listeners and releases the helpers.
 */
package CVS.order.entry.widgets;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.contract.ProductContract;
import CVS.i18n.Messages;
import CVS.conditionalorders.ConditionalOrder;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderMode;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.order.session.ParkCareEditor;
import CVS.orderentry5.AdditionalInfoPane;
import CVS.order.cxlr.OrderControls;
import CVS.order.cxlr.OrderPreviewContext;
import CVS.order.cxlr.OrderPreviewDialog;
import CVS.order.cxlr.OrderSubmitter;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.order.entry3.OrderEntryUtil;
import CVS.quotes.PriceConverter;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.OrderEntryUtilities;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.order.ExecutionMode;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.SwingUtils2;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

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

/**
 * Abstract preview panel. It acts as the string-command listener for its own editors, as the
 * account and order source for the PL engine, and as the preview context and submitter handed to
 * OrderPreviewDialog. Subclasses only have to supply the value row through createValueRow.
 */
abstract class OrderPreviewPanel extends FormRowBuilder implements StringActionListener, OrderPreviewContext, OrderSubmitter, OrderContextProvider
{
    /**
     * Created in buildLayout and handed to AdditionalInfoPane. It is cleared in destroy.
     */
    private OrderContextAdapter handler;
    /**
     * The order being previewed. updateOrder writes the editor values into it while holding the
     * order's own monitor.
     */
    MultiLegOrder order;
    OrderEditorPanel quantityField;
    private CurrencyValueRow valueRow;
    PriceEditor priceField;
    private ComponentPanel sessionRow;
    OrderSessionEditor sessionField;
    OrderTypePane orderTypePane;
    OrderLifetimeEditor lifetimeField;
    PriceEditor limitField;
    private ContingencyEditor stopLossField;
    private ContingencyEditor takeProfitField;
    private ContingencyUpdater contingencyUpdater;
    private EntryValidator entryValidator;
    private EntryPreviewPanel entryPreview;
    VirtualPLEngine plEngine;
    /**
     * Fallback written into the price field and the order when the order type becomes a limit type
     * while the price field is NaN. It starts as NaN and is refreshed in onMarketPriceUpdated.
     */
    double defaultStopLoss;
    /**
     * Fallback written into the limit field and the order's stop price when the order type becomes
     * a stop-with-limit type while the limit field is NaN. It starts as the order's stop price.
     */
    double defaultTakeProfit;
    private Overlay overlay;
    /**
     * Holds the paper-trading overlay when there is one. rebuildPanels refills it and getStyle
     * exposes its view.
     */
    private ObjectList componentList;
    private ComponentPanel mainPanel;
    SpecialInstructionsField specialInstructions;
    private SpecialInstructionsKeyListener keyListener;
    ParkCareEditor parkCareEditor;
    private LegDetailsPane legDetailsPane;
    private final PriceLegPanel priceLegPanel;
    private OrderButtonsPane orderButtons;
    boolean ready;
    private PriceAdjustmentTracker adjustmentTracker;
    StatusMessagePanel statusPanel;
    AccountPreviewPane accountSelector;
    private PriceChangeListener priceChangeListener;
    private AncestorRefreshHandler ancestorListener;
    private SubmitCancelListener quantityListener;
    private OrderPreviewDialog previewDialog;
    private PreviewLastTickController lastTickController;
    OrderControls orderControls;
    private OptionQuote optionQuote;
    AdditionalInfoPane additionalInfo;
    /**
     * True only while updateOrder runs. handleAction returns at once while it is set, so change
     * events fired by the editors during the write-back do not start new commands. It is cleared
     * after the catch block, so a failure cannot leave it set.
     */
    boolean updating;
    
    @SuppressWarnings("unchecked")
	public OrderPreviewPanel(OrderControls controls, AccountDescription account, MultiLegOrder order, int formType, OrderEvent event)
    {
        orderControls = controls;
        // Start time for the construction-time report written at the end of the constructor.
        long sinkTime = System.currentTimeMillis();
        setBackground(Color.WHITE);
        componentList = new ObjectList(1);
        this.order = order;
        MessageView ad = account == null ? null : account.getDescriptor();
        accountSelector = new AccountPreviewPane("account", LabelPosition.LEFT, ad);
        accountSelector.addActionListener(asListener());
        ProductContract security = null;
        // Only a ProductContract current-leg security is used. Otherwise security stays null, and
        // the quote, hint and leg panels are built with null.
        if (order != null && order.getCurrentLegSecurity() != null && order.getCurrentLegSecurity() instanceof ProductContract) {
        	security = (ProductContract)order.getCurrentLegSecurity();
        }
        optionQuote = new OptionQuote(security);
        PriceTooltipCell hint = new PriceTooltipCell(security, optionQuote, new FocusAdjustListener(this));
        priceLegPanel = new PriceLegPanel(security, 1, optionQuote, hint);
        legDetailsPane = new LegDetailsPane(security, optionQuote);
        ready = false;
        String title = Messages.getMessage("OrderEntry", "id_order_preview_uppercase");
        setTitle(title);
        // A triggered conditional order gives a title with its id. Otherwise, a dismissed event or
        // any order comment gives the care-order title, with the comment passed as careOrderId.
        if (event != null && event.getPayload() instanceof ConditionalOrder)
        {
            setTitle(title + "  Conditional Order(" + ((ConditionalOrder)event.getPayload()).getConditionalOrderId() + ") Triggered");
        }
        else if ((event != null && event.isDismissed()) || order.getComment() != null)
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("careOrderId", order.getComment());
            setTitle(title + " " + Messages.getMessage("OrderEntry", "title_add_exec_order_to_care_order", params));
            params.clear();
        }
        // Account groups: convert leg quantities from the incoming account's level to the selected account's level
        if (account instanceof AccountGroup2)
        {
            // The integer division truncates and each result is clamped to at least 1. For
            // example, a quantity of 25 at level 10 becomes 2, and a quantity of 5 at level 10
            // becomes 0 and is raised to 1.
            int denominator = OrderEntryAPI.getInstance().getAccountLevel(account, OrderEntryController.getInstance().getTradingMode());
            int x = 0;
            for (; x < this.order.getLegCount(); x++)
            {
                int q = this.order.getLegQuantity(x);
                q /= denominator;
                if (q < 1) q = 1;
                this.order.setLegQuantity(x, q);
            }
        }
        // The quantities are then multiplied back up by the level of the account shown in the
        // selector. If both levels are 10, 25 becomes 2 and then 20, so the remainder of the first
        // division is lost.
        if (accountSelector.getSelectedAccount() != null) if (accountSelector.getSelectedAccount() instanceof AccountGroup2)
        {
            int denominator = OrderEntryAPI.getInstance().getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());
            int x = 0;
            for (; x < this.order.getLegCount(); x++)
            {
                int q = this.order.getLegQuantity(x);
                q *= denominator;
                if (q < 1) q = 1;
                this.order.setLegQuantity(x, q);
            }
        }
        entryPreview = new EntryPreviewPanel(order, false, true);
        // The overlay exists only in paper-trading mode. rebuildPanels adds it to componentList.
        overlay = isPaperTrading() ? Watermarks.createPaperTrade() : null;
        adjustmentTracker = new PriceAdjustmentTracker();
        defaultStopLoss = Double.NaN;
        // The take-profit fallback starts from the order's existing stop price, while the
        // stop-loss fallback waits for the first market update.
        defaultTakeProfit = order.getStopPrice();
        priceChangeListener = new PriceChangeListener(this);
        plEngine = new VirtualPLEngine(order, true, true);
        // The PL engine reads the account through this panel's getModel, which falls back to the
        // controller's current account.
        plEngine.setAccountSource(this);
        lastTickController = new PreviewLastTickController(order, plEngine);
        statusPanel = new StatusMessagePanel(lastTickController);
        statusPanel.setPreferredSize(new Dimension(100,50));
        lifetimeField = new OrderLifetimeEditor("Lifetime");
        lifetimeField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        lifetimeField.setAccount(accountSelector.getSelectedAccount());
        lifetimeField.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
        lifetimeField.setSecurity(order.getCurrentLegSecurity());
        // Called only after lifetimeField exists, because it fills that field from the order's
        // time in force, expiry and sequence.
        loadOrderFields(order);
        sessionField = new OrderSessionEditor(order, accountSelector.getSelectedAccount(), "Session", false);
        specialInstructions = new SpecialInstructionsField(false);
        parkCareEditor = new ParkCareEditor(false);
        parkCareEditor.addListener(new StatusChangeListener(this));
        if (order != null)
        {
            // Preselects park or care from the order. The false argument is passed through to the
            // editor in both calls.
            if (order.hasAccount(OrderFeature.PARKED)) parkCareEditor.setParkSelected(true, false);
            if (order.getExecutionMode() == ExecutionMode.MANUAL_ORDER)
            {
                parkCareEditor.setCareSelected(true, false);
            }
        }
        parkCareEditor.updateAccountAndSession(getModel(), sessionField.getSessionType());
        // The price format character comes from the ticket. When prices are decimal, the
        // security's own format character replaces it.
        char pfi = OrderEntryUtil.getTicketPfi(order);
        if (PriceConverter.isDecimal())
        {
        	pfi = PriceConverter.getPriceFormatChar(security);
        }
        priceField = new PriceEditor("Price", pfi);
        limitField = new PriceEditor("Limit", pfi);
        stopLossField = new ContingencyEditor("Stop Loss", pfi, new PriceValueSource(this));
        takeProfitField = new ContingencyEditor("Take Profit", pfi, new VolumeValueSource(this));
        // The updater owns the two contingency editors. updateFields seeds them from the order
        // before the layout is built.
        contingencyUpdater = new ContingencyUpdater(order, stopLossField, takeProfitField);
        contingencyUpdater.updateFields();
        orderButtons = new OrderButtonsPane(order);
        entryValidator = new EntryValidator(contingencyUpdater);
        // Finds the current leg's index. ix stays 0 when getCurrentLeg is outside 0..legCount-1.
        int ix = 0;
        for (int i = 0; i < order.getLegCount(); i++)
        {
            if (i == order.getCurrentLeg())
            {
                ix = i;
                break;
            }
        }
        // The selected account's level is passed to the quantity editor twice, in the third and
        // fifth arguments, with Integer.MAX_VALUE between them.
        final int mult4 = OrderEntryAPI.getInstance().getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());
        quantityField = new OrderEditorPanel("Quantity", order.getLegQuantity(ix), mult4, Integer.MAX_VALUE, mult4, order.getLegSecurity(ix), OrderMode.PLACE_ORDER);
        valueRow = createValueRow(security);
        // buildLayout also creates orderTypePane, handler and additionalInfo, so these are null
        // until it returns.
        buildLayout();
        // The first sync from the editors into the order runs before any listener is attached, so
        // it fires no commands.
        updateOrder(order, null);
        plEngine.addListener(priceChangeListener);
        quantityListener = new SubmitCancelListener(this);
        quantityField.setBorderStyle(asListener());
        quantityField.addStartStopListener(quantityListener);
        // priceField is assigned earlier in this constructor. The check mirrors the one in
        // destroy.
        if (priceField != null)
        {
            priceField.addListener(asListener());
            priceField.addStartStopListener(quantityListener);
            adjustmentTracker.register(priceField, "Price");
        }
        orderTypePane.addListener(asListener());
        limitField.addListener(asListener());
        adjustmentTracker.register(limitField, "Limit");
        orderButtons.addActionListener(asListener());
        lifetimeField.addActionListener(asListener());
        sessionField.addActionListener(asListener());
        stopLossField.addListener(asListener());
        takeProfitField.addListener(asListener());
        keyListener = new SpecialInstructionsKeyListener(this);
        specialInstructions.addKeyListener(keyListener);
        ancestorListener = new AncestorRefreshHandler(this);
        addAncestorListener(ancestorListener);
        // When the preview adds an execution to a care order, the park and care choice is hidden
        // and the account cannot be changed.
        if ((event != null && event.isDismissed()) || order.getComment() != null)
        {
            if (parkCareEditor != null) parkCareEditor.setVisible(false);
            if (accountSelector != null) accountSelector.setEnabled(false);
        }
        RefreshTask task = new RefreshTask(this);
        // Schedules one refresh run on the "Order Entry" timer group with no delay.
        TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(task, 0L);
        long sourceTime = System.currentTimeMillis();
        rebuildPanels();
        EventReporter.report("PreviewSFContent:constructor exiting at " + System.currentTimeMillis() + " (it took " + (sourceTime - sinkTime) + "ms)", OrderPreviewPanel.class);
        // The dialog is created last and gets this panel as both its arguments.
        previewDialog = new OrderPreviewDialog(this,this);
    }
    
    @Override
    public void destroy()
    {
        // When canClose() returns true, the method returns without releasing anything.
        if (canClose()) return;
        if (previewDialog != null)
        {
            previewDialog.release();
            previewDialog = null;
        }
        // Listeners are removed before their components are destroyed. The PL engine loses
        // priceChangeListener before release, so no price callback reaches a half-destroyed panel.
        removeAncestorListener(ancestorListener);
        if (specialInstructions != null)
        {
            specialInstructions.removeKeyListener(keyListener);
            specialInstructions.destroy();
        }
        if (parkCareEditor != null) parkCareEditor.destroy();
        quantityField.removeActionListener(asListener());
        quantityField.removeStartStopListener(quantityListener);
        quantityField.destroy();
        valueRow.destroy();
        if (priceField != null)
        {
            priceField.removeListener(asListener());
            priceField.removeStartStopListener(quantityListener);
            adjustmentTracker.unregister(priceField);
            priceField.destroy();
        }
        orderTypePane.removeListener(asListener());
        limitField.removeListener(asListener());
        adjustmentTracker.unregister(limitField);
        limitField.destroy();
        orderButtons.removeActionListener(asListener());
        lifetimeField.removeActionListener(asListener());
        sessionField.removeActionListener(asListener());
        stopLossField.removeListener(asListener());
        takeProfitField.removeListener(asListener());
        additionalInfo.destroy();
        handler = null;
        plEngine.removeListener(priceChangeListener);
        plEngine.release();
        orderButtons.destroy();
        lastTickController.release();
        statusPanel.destroy();
        lifetimeField.destroy();
        orderTypePane.destroy();
        sessionField.destroy();
        entryValidator.release();
        contingencyUpdater.release();
        stopLossField.destroy();
        takeProfitField.destroy();
        adjustmentTracker.release();
        priceLegPanel.destroy();
        legDetailsPane.destroy();
        optionQuote.release();
        accountSelector.removeActionListener(asListener());
        accountSelector.destroy();
        componentList.release();
        super.destroy();
    }
    
    final void refresh()
    {
        // Order matters here. updateOrderTypeFields clears and disables the price fields that no
        // longer apply before the monetary value and updateOrder read them.
        additionalInfo.onTicketChange(null);
        updateOrderTypeFields();
        updateMonetaryValue();
        updateOrder(order, null);
        updateSessionDefaults();
        updateDetails();
    }
    protected abstract CurrencyValueRow createValueRow(ProductContract security);
    
    private void buildLayout()
    {
        // Plain text for row labels, bold for editor values, and the preview's font at 16 points
        // for the buttons.
        Font rowHeaderFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font rowFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        Font basicFont = entryPreview.getFont();
        Font priceFont = FontFactory.deriveFontBySize(basicFont, 16f);
        
        FontMetrics fm = getFontMetrics(rowFont);
        JLabel labelAccount = new JLabel(Messages.getMessage("OrderEntry", "Account"));
        JLabel labelEntry = new JLabel();
        JLabel labelInstructions = new JLabel(Messages.getMessage("OrderEntry", "id_instructions"));
        JLabel labelQuantity = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
        JLabel labelPrice = new JLabel(Messages.getMessage("OrderEntry", "Price"));
        JLabel labelExecType = new JLabel(Messages.getMessage("OrderEntry", "id_type"));
        JLabel labelSession = new JLabel(Messages.getMessage("OrderEntry", "Session"));
        JLabel labelLifetime = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
        JLabel labelValue = new JLabel(Messages.getMessage("OrderEntry", "id_value"));
        JLabel labelLimit = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
        JLabel labelStopLoss = new JLabel(Messages.getMessage("OrderEntry", "id_stop_loss"));
        JLabel labelTakeProfit = new JLabel(Messages.getMessage("OrderEntry", "id_take_profit"));
        // Collected only so that updateLabels can give every label the same width. The list is
        // released straight after.
        ObjectList labels = new ObjectList();
        labels.add(labelAccount);
        labels.add(labelEntry);
        labels.add(labelInstructions);
        labels.add(labelQuantity);
        labels.add(labelPrice);
        labels.add(labelExecType);
        labels.add(labelSession);
        labels.add(labelLifetime);
        labels.add(labelValue);
        labels.add(labelLimit);
        labels.add(labelStopLoss);
        labels.add(labelTakeProfit);
        updateLabels(labels.getView(), rowHeaderFont);
        labels.release();
        int horizontalGap = 20;
        int legCount = order.getLegCount();
        // Each leg's bid and ask labels take the preview's base font.
        for (int i = 0; i < legCount; i++)
        {
            lastTickController.getBidLabel(i).setFont(basicFont);
            lastTickController.getAskLabel(i).setFont(basicFont);
        }
        quantityField.setFont(rowFont);
        valueRow.setFont(rowFont);
        quantityField.setEditable(false);
        int h = quantityField.getPreferredHeight();
        // Widens the quantity field when the bold font's line height is greater than the field's
        // preferred height.
        if (fm.getHeight() > h) quantityField.setFieldWidth(fm.getHeight());
        try
        {
        	// A failure here is reported and the layout continues.
        	quantityField.setValue("Place Order Preview -> Quantity Field Observer -> Entry: " + OrderTextFormatter.describeTicketCompact(order) + " -> " , LogManager2.getInstance().getLog(LogCategory.OE),"order_entry");
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
        // Shared editor width: the date-based width from calculateEditorWidth, or the quantity
        // field's preferred width if that is larger. For example, 112 against 130 gives 130.
        int maxe = calculateEditorWidth();
        if (maxe < quantityField.getPreferredWidth() ) maxe = quantityField.getPreferredWidth();
        quantityField.setLabelWidth(maxe);
        quantityField.setWidth(maxe);
        ComponentPanel leftTop = labeledRow(labelQuantity, quantityField, horizontalGap);
        valueRow.setWidth(maxe);
        ComponentPanel rightTop = labeledRowSouth(labelValue, valueRow, horizontalGap);
        priceField.setEditable(false);
        priceField.setFont(rowFont);
        double price = OrderEntryUtil.getTicketPrice(order);
        priceField.setValue(price);
        // The second setValue wins. The field shows the order's own price, not the ticket price
        // set just before.
        priceField.setValue(order.getPrice());
        priceField.setWidth(maxe);
        ComponentPanel leftSecond = labeledRow(labelPrice, priceField, horizontalGap);
        orderTypePane = new OrderTypePane("Order Type");
        orderTypePane.setSelection(accountSelector.getSelectedAccount());
        orderTypePane.setContract(order.getCurrentLegSecurity());
        orderTypePane.setFixedWidth(maxe);
        ComponentPanel leftThird = labeledRow(labelExecType, orderTypePane, horizontalGap);
        labelLimit.setFont(rowHeaderFont);
        limitField.setWidth(calculateEditorWidth());
        limitField.setEditable(false);
        limitField.setFont(rowFont);
        limitField.setValue(price);
        // The limit field shows the stop price only for stop-with-limit routings other than LIMIT.
        // Every other case shows NaN, which overrides the ticket price set above.
        if (OrderEntryUtilities.isStopWithLimitType(order.getRouting())) {
        	limitField.setValue(order.getRouting() != OrderType.LIMIT ? order.getStopPrice() : Double.NaN);
        } else {
        	limitField.setValue(Double.NaN);
        }
        lifetimeField.setFont(rowFont);
        lifetimeField.setLifetimeWidth(maxe);
        lifetimeField.setWidth(maxe);
        ComponentPanel rightSecond = labeledRow(labelLifetime, lifetimeField, horizontalGap);
        // The session resolved from the current leg's security drives both the session editor and
        // the order type pane's execution type.
        final TradeType tradeType = OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity());
        sessionField.setSessionType(tradeType);
        sessionField.setWidth(maxe);
        orderTypePane.setExecType(tradeType);
        orderTypePane.setOrderType(order.getRouting());
        sessionRow = labeledRow(labelSession, sessionField, horizontalGap);
        stopLossField.setEditable(false);
        stopLossField.setFont(rowFont);
        // Both contingency fields start at the ticket price until updateFields or the contingency
        // updater changes them.
        stopLossField.setValue(price);
        stopLossField.setWidth(maxe);
        ComponentPanel leftFourth = labeledRow(labelStopLoss, stopLossField, horizontalGap);
        takeProfitField.setEditable(false);
        takeProfitField.setFont(rowFont);
        takeProfitField.setValue(price);
        takeProfitField.setWidth(maxe);
        ComponentPanel rightFourth = labeledRow(labelTakeProfit, takeProfitField, horizontalGap);
        // Four horizontal rows: quantity and value, type and session, price and lifetime, then
        // stop loss and take profit. Each row uses a strut plus glue, so the second item is pushed
        // to the right edge.
        ComponentPanel top = new TransparentPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
        top.add(leftTop);
        top.add(Box.createHorizontalStrut(horizontalGap));
        top.add(Box.createHorizontalGlue());
        top.add(rightTop);
        ComponentPanel middle = new TransparentPanel();
        middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
        middle.add(leftThird);
        middle.add(Box.createHorizontalStrut(horizontalGap));
        middle.add(Box.createHorizontalGlue());
        middle.add(sessionRow);
        ComponentPanel bottomLeft = new TransparentPanel();
        bottomLeft.setLayout(new BoxLayout(bottomLeft, BoxLayout.X_AXIS));
        bottomLeft.add(leftSecond);
        bottomLeft.add(Box.createHorizontalStrut(horizontalGap));
        bottomLeft.add(Box.createHorizontalGlue());
        bottomLeft.add(rightSecond);
        ComponentPanel bottomRight = new TransparentPanel();
        bottomRight.setLayout(new BoxLayout(bottomRight, BoxLayout.X_AXIS));
        bottomRight.add(leftFourth);
        bottomRight.add(Box.createHorizontalStrut(horizontalGap));
        bottomRight.add(Box.createHorizontalGlue());
        bottomRight.add(rightFourth);
        ComponentPanel center = new TransparentPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.add(top);
        center.add(Box.createVerticalStrut(5));
        center.add(middle);
        center.add(Box.createVerticalStrut(5));
        center.add(bottomLeft);
        center.add(Box.createVerticalStrut(5));
        center.add(bottomRight);
        ComponentPanel instructions = new TransparentPanel();
        instructions.setLayout(new BorderLayout(horizontalGap, 0));
        instructions.add(specialInstructions, BorderLayout.CENTER);
        instructions.add(labelInstructions, BorderLayout.WEST);
        specialInstructions.updateAccount(accountSelector.getSelectedAccount());
        // The instructions field is seeded from the order's exchange, and updateOrder writes its
        // text back to the exchange.
        String exchange = order.getExchange();
        specialInstructions.setText(exchange);
        specialInstructions.setFont(rowHeaderFont);
        orderButtons.setFont(priceFont);
        ComponentPanel synopsis = new TransparentPanel();
        synopsis.setLayout(new BorderLayout(horizontalGap, 0));
        synopsis.add(labelEntry, BorderLayout.WEST);
        synopsis.add(entryPreview, BorderLayout.CENTER);
        // The additional info pane reads the order context through this adapter.
        handler = new OrderContextAdapter(this);
        additionalInfo = new AdditionalInfoPane(handler);
        priceLegPanel.setFont(basicFont);
        ComponentPanel details = new TransparentPanel();
        details.setLayout(new BoxLayout(details, BoxLayout.Y_AXIS));
        details.add(center);
        details.add(Box.createVerticalStrut(30));
        // The special instructions row appears only when the preview setting enables it.
        if (showSpecialInstructions())
        {
            details.add(instructions);
            details.add(Box.createVerticalStrut(10));
        }
        details.add(additionalInfo);
        details.add(Box.createVerticalStrut(5));
        details.add(parkCareEditor);
        mainPanel = new TransparentPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 25));
        mainPanel.add(Box.createVerticalStrut(20));
        mainPanel.add(accountSelector);
        mainPanel.add(Box.createVerticalStrut(30));
        mainPanel.add(synopsis);
        mainPanel.add(Box.createVerticalStrut(30));
        mainPanel.add(details);
        mainPanel.add(Box.createVerticalStrut(30));
        mainPanel.add(priceLegPanel);
        mainPanel.add(Box.createVerticalStrut(30));
        mainPanel.add(orderButtons);
        // The horizontal gap of 30 matches the gap that assureWindowDimension adds between the leg
        // pane and the main panel.
        setLayout(new BorderLayout(30, 10));
        add(mainPanel, BorderLayout.CENTER);
        add(legDetailsPane, BorderLayout.WEST);
        // With the status bar shown, the panel uses a uniform 5-pixel border. Without it, the
        // bottom border is 25.
        if (showStatusBar())
        {
            statusPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), statusPanel.getBorder()));
            add(statusPanel, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        else
        {
            setBorder(BorderFactory.createEmptyBorder(5, 5, 25, 5));
        }
        Dimension lds = legDetailsPane.getPreferredSize();
        Dimension bounds = mainPanel.getPreferredSize();
        // Target text width for the entry synopsis: 90 plus the leg pane's width, passed to
        // clampWidth with the main panel's width and the preview's maximum.
        int baseWidth = 90 + lds.width;
        int targetWidth = clampWidth(baseWidth, bounds.width, entryPreview.getMaxWidth());
        entryPreview.setTextWidth(targetWidth);
        assureWindowDimension();
    }
    
    @Override
    public void actionPerformed(String key)
    {
        try
        {
            handleAction(key);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "OP - actions performed: " + key);
        }
    }
    
    private void handleAction(String cmd)
    {
        // Ignores commands fired while updateOrder is writing values into the editors.
        if (updating) return;
        // Only Submit is gated. In order, it checks that the button is enabled, an account is
        // selected, the leg sessions match, the pending price edits commit, and the status panel
        // has no message. Any failed check stops the command.
        if (cmd.equals("Submit"))
        {
            if (!orderButtons.isSubmitEnabled()) return;
            if (accountSelector.getSelectedAccount() == null)
            {
                new MessageWindow(Messages.getMessage("OrderEntry", "Invalid account")).show(this, Messages.getMessage("OrderEntry", "Warning"), true);
                return;
            }
            if (!validateLegSessions()) return;
            if (!adjustmentTracker.commitChanges())
                return;
            String statusMessage = statusPanel.getMessageText();
            // A non-empty status message blocks submission. The message is shown inside the
            // correction text, and the panel's error text is used as the title when there is one.
            if (statusMessage != null && statusMessage.length() > 0)
            {
                HashMap<String, String> variables = new HashMap<String, String>(2);
                variables.put("error", statusMessage);
                variables.put("lineSeparator", "\n");
                String text = Messages.getMessage("OrderEntry", "id_correct_error", variables);
                new MessageWindow(text, MessageWindow.ERROR).show(this, statusPanel.getErrorText() == null ? Messages.getMessage("OrderEntry", "Error") : statusPanel.getErrorText(), true);
                return;
            }
        }
        // Every command that passes, Submit or any other, runs as a named large operation.
        SwingUtils.runLargeOperationNamed(new SpreadLeggerPanel(this, cmd), "OP - Action Performed - LOW");
    }
    
    @Override
    public MultiLegOrder getOrder()
    {
        return order;
    }
    
    @Override
    public OrderGroup getQuoteSource()
    {
        // This panel supplies no quote source.
        return null;
    }
    
    /**
     * Non-limit types clear and disable the price field. Non-stop-with-limit types clear and
     * disable the limit field. The lifetime editor then adapts to the type.
     */
    final void updateOrderTypeFields()
    {
        final OrderType orderType = orderTypePane.getOrderType();
        if (priceField != null)
        {
            if (!OrderEntryUtilities.isLimitType(orderType)) priceField.setValue(Double.NaN);
            priceField.setEnabled(OrderEntryUtilities.isLimitType(orderType));
        }
        if (limitField != null)
        {
            if (!OrderEntryUtilities.isStopWithLimitType(orderType)) limitField.setValue(Double.NaN);
            limitField.setEnabled(OrderEntryUtilities.isStopWithLimitType(orderType));
        }
        lifetimeField.setOrderType(orderType);
    }
    
    private void updateOrder(MultiLegOrder order, String cmd)
    {
        // Sets the guard before any editor or order write, so change events raised during the sync
        // are ignored by handleAction.
        updating = true;
        try
        {
            // Holds the order's monitor for the whole write, so other code locking the same order
            // sees no partly updated state.
            synchronized (order)
            {
                boolean changeofSession = false;
                TradeType session = (sessionField.getSessionType() != null) ? sessionField.getSessionType() : null;
                for (int l = 0; l < order.getLegCount(); l++)
                {
                    if (l == order.getCurrentLeg())
                    {
                        // Only the current leg gets the quantity and the session-specific
                        // contract. Its leg price is then set to a null OpenClose.
                        order.setLegQuantity(l, quantityField.getRowHeight());
                        SecurityCache cache = SecurityCache.getInstance();
                        // The leg's contract is normalised first, then converted to the variant
                        // for the selected session's code. The PL engine is told to update.
                        Contract nativeSecurity = cache.normalize(order.getLegSecurity(l));
                        if (true)
                        {
                            // Re-resolve the current leg's contract for the selected session
                            Contract security = cache.convert(nativeSecurity, OrderEntryUtilities.sessionTypeToCode(session));
                            order.setLegSecurity(l, security);
                            plEngine.scheduleUpdate();
                        }
                        order.setLegPrice(l, (OpenClose)null);
                    }
                }
                OrderType orderType = orderTypePane.getOrderType();
                double price = priceField != null ? priceField.getValue() : Double.NaN;
                double limit = limitField != null ? limitField.getValue() : Double.NaN;
                // The price is kept only for limit types, and the stop price only for
                // stop-with-limit types. All other cases store NaN.
                order.setPrice(OrderEntryUtilities.isLimitType(orderType) ? price : Double.NaN);
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                	order.setStopPrice(limit);
                } else {
                	order.setStopPrice(Double.NaN);
                }
                order.setMaxFloor(Double.NaN);
                // The order's routing still holds the previous type here, because setRouting runs
                // below. For example, if MARKET changes to LIMIT while the price field is NaN, the
                // field and the order both get defaultStopLoss.
                if (!OrderEntryUtilities.isLimitType(order.getRouting()) && OrderEntryUtilities.isLimitType(orderType) && priceField != null && Double.isNaN(priceField.getValue()))
                {
                    priceField.setValue(defaultStopLoss);
                    order.setPrice(defaultStopLoss);
                }
                if (!OrderEntryUtilities.isStopWithLimitType(order.getRouting()) && OrderEntryUtilities.isStopWithLimitType(orderType) && limitField != null && Double.isNaN(limitField.getValue()))
                {
                    limitField.setValue(defaultTakeProfit);
                    order.setStopPrice(defaultTakeProfit);
                }
                order.setRouting(orderType);
                order.setExchange(specialInstructions.getText());
                // If the session resolved from the updated current-leg security differs from the
                // selected one, the engine reschedules a full update instead of only refreshing
                // the entry.
                if (OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity()) != session) changeofSession = true;
                applyLifetime(order);
                contingencyUpdater.updateEntry();
                entryPreview.refresh();
                if (changeofSession)
                    plEngine.scheduleUpdate();
                else
                    plEngine.entryUpdated();
                lastTickController.determineTickSource();
                additionalInfo.onSelectionChange(cmd);
                // The submit button follows the validator's verdict on each sync.
                if (!entryValidator.validateEntry(order))
                {
                    orderButtons.disableSubmit();
                }
                else
                {
                    orderButtons.enableSubmit();
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass());
        }
        updating = false;
        try
        {
            // Resizing and showing again run outside the guard, in their own try block.
            assureWindowDimension();
            revalidatePreview();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PreviewSFContent - assure Window Dimension: ");
        }
    }
    
    private boolean isPaperTrading()
    {
        return (Boolean) SettingsManager.getInstance().getSetting("Paper Trading");
    }
    
    /**
     * The order's sequence number becomes the lifetime editor's minimum quantity. applyLifetime
     * writes it back only for FAK.
     */
    private void loadOrderFields(MultiLegOrder order)
    {
        TimeInForce lifetime = order.getTimeInForce();
        lifetimeField.setLifetime(lifetime);
        lifetimeField.setDateMillis(order.getExpireTime());
        lifetimeField.setMinQty(order.getSequence());
    }
    
    /**
     * Always stores the time in force. The expiry is written only for GTD, and the sequence only
     * for FAK with a minimum greater than 0.
     */
    private void applyLifetime(MultiLegOrder o)
    {
        TimeInForce tif = lifetimeField.getLifetime();
        o.setTimeInForce(tif);
        if (tif == TimeInForce.GTD)
        {
            o.setExpireTime(lifetimeField.getDateMillis());
        }
        else if (tif == TimeInForce.FAK)
        {
            int minQty = lifetimeField.getMinQtyWidth();
            if (minQty > 0) o.setSequence(minQty);
        }
    }
    
    @Override
    public AccountDescription getModel()
    {
        // Falls back to the controller's current account when none is selected.
        AccountDescription account = accountSelector.getSelectedAccount();
        if (account == null) account = OrderEntryController.getInstance().getCurrentAccountState();
        return account;
    }
    
    private boolean validateLegSessions()
    {
        boolean pit = false, e = false;
        boolean njs = false;
        // Classifies each non-null leg by its instrument's precision code. Code 0 sets njs, which
        // the checks below do not read.
        for (int i = 0; i < order.getLegCount(); i++)
        {
            Contract security = order.getLegSecurity(i);
            if (security != null)
            {
                // Instrument type codes: 1 = pit-traded, 2 = electronic
                byte type = security.getInstrument().getPrecision();
                if (type == 1)
                {
                    pit = true;
                }
                else if (type == 2)
                {
                    e = true;
                }
                else if (type == 0)
                {
                    njs = true;
                }
            }
        }
        // An electronic combo with any pit-traded leg, or a pit-traded combo with any electronic
        // leg, shows a modal error and returns false. Every other mix, including a null session,
        // passes.
        TradeType combo = sessionField.getSessionType();
        if (combo == TradeType.ELECTRONIC && pit)
        {
            HashMap<String, String> variables = new HashMap<String, String>(1);
            variables.put("separator", "\n");
            String message = Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session", variables);
            MessageWindow window = new MessageWindow(message, MessageWindow.ERROR);
            window.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            window.destroy();
            return false;
        }
        if (combo == TradeType.PIT_TRADED && e)
        {
            HashMap<String, String> variables = new HashMap<String, String>(1);
            variables.put("separator", "\n");
            String message = Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session", variables);
            MessageWindow window = new MessageWindow(message, MessageWindow.ERROR);
            window.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            window.destroy();
            return false;
        }
        return true;
    }
    
    private void updateSessionDefaults()
    {
        // If the contract has no mode-1 variant, the session is fixed to electronic. If it has no
        // mode-2 variant, it is fixed to pit-traded. When both exist, the field is left as it is,
        // and the order type pane then follows the field.
        Contract security = order.getCurrentLegSecurity();
        ContractFactory factory = ContractFactory.getInstance();
        Contract secP = factory.applyMode(security, (byte)1);
        Contract secE = factory.applyMode(security, (byte)2);
        if (secP == null)
        {
            sessionField.setSessionType(TradeType.ELECTRONIC);
            sessionField.setEnabled(false);
        }
        else if (secE == null)
        {
            sessionField.setSessionType(TradeType.PIT_TRADED);
            sessionField.setEnabled(false);
        }
        orderTypePane.setExecType(sessionField.getSessionType());
    }
    
    private boolean showSpecialInstructions()
    {
        return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show special instructions");
    }
    
    private boolean useArrowKeys()
    {
        return (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
    }
    
    private boolean showStatusBar()
    {
        return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show status bar");
    }
    
    private boolean defaultFocusIsYes()
    {
        // Each focus helper compares the same setting with one literal. applyDefaultFocus tries
        // them in this order: quantity, price, Yes, No.
        if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("Yes")) { return true; }
        return false;
    }
    
    private boolean defaultFocusIsNo()
    {
        if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("No")) { return true; }
        return false;
    }
    
    private boolean defaultFocusIsQuantity()
    {
        if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("Quantity")) { return true; }
        return false;
    }
    
    private boolean defaultFocusIsPrice()
    {
        if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("Price")) { return true; }
        return false;
    }
    
    final boolean submitOnInstructions()
    {
        return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - submitting order in special instructions field");
    }
    
    /**
     * Width is insets plus leg pane plus 30 plus main panel. For example, 5 + 200 + 30 + 400 + 5 =
     * 640. Height is insets plus the taller of the two panes. A shown status bar adds 30 plus its
     * height, which is 80 with the preferred height of 50.
     */
    private void assureWindowDimension()
    {
        try
        {
            final Dimension dimMain = mainPanel.getPreferredSize();
            final Dimension dimLeg = legDetailsPane.getPreferredSize();
            final Dimension dimStatus = statusPanel.getPreferredSize();
            final Insets insets = getInsets();
            final int gap = 30;
            int width = insets.left + dimLeg.width + gap + dimMain.width + insets.right;
            int height = insets.top + Math.max(dimLeg.height, dimMain.height) + insets.bottom;
            if (showStatusBar()) height += (gap + dimStatus.height);
            setSize2(new Dimension(width, height));
            // Pairs with revalidatePreview: the controls are hidden while the size changes, and
            // callers show them again afterwards.
            orderControls.hide4();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "APreviewSCFContent.assureWindowDimension()");
        }
    }
    
    private void revalidatePreview()
    {
        orderControls.show4();
    }
    
    /**
     * Only stores the price in the order. No validation or submission happens here.
     */
    @Override
    public void submitAt(double price)
    {
        if (order != null) order.setPrice(price);
    }
    
    /**
     * Runs the full Submit path, including every check in handleAction.
     */
    @Override
    public void submit()
    {
        handleAction("Submit");
    }
    
    /**
     * Width is the bold width of the date field's display text, plus twice its right inset, plus
     * 20 when arrow keys are used or 40 when they are not. For example, 80 + 12 + 20 gives 112. On
     * failure it returns 0, and buildLayout then uses the quantity field's width.
     */
    private int calculateEditorWidth()
    {
        int w = 0;
        try
        {
            FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            int labelWidth = fm.stringWidth(lifetimeField.getDateField().getDisplayText());
            int imagePadding = 2 * lifetimeField.getDateField().getDateField().getInsets().right;
            int textPadding = 20;
            if (useArrowKeys())
                w = labelWidth + imagePadding + textPadding;
            else
                w = labelWidth + imagePadding + 2 * textPadding;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "calculateEditorWidth()");
        }
        return w;
    }
    
    /**
     * Returns this panel as the command listener, so the same instance is registered and later
     * removed.
     */
    private StringActionListener asListener()
    {
        return this;
    }
    
    /**
     * The title is shown through the order controls' status.
     */
    private void setTitle(String title)
    {
        orderControls.setStatus(title);
    }
    final void setPanelBusy(boolean busy)
    {
        orderControls.setPreviewVisible(busy);
    }
    @Override
    public JComponent getView()
    {
        return this;
    }
    @Override
    public ObjectListView getStyle()
    {
        return componentList.getView();
    }
    /**
     * Synchronised so that readers of getStyle's view never see the list between clear and add.
     */
    private void rebuildPanels()
    {
        synchronized (componentList)
        {
            componentList.clear();
            if (overlay != null) componentList.add(overlay);
        }
    }
    /**
     * Focus goes to the first matching target. A setting that matches none leaves focus where it
     * is.
     */
    final void applyDefaultFocus()
    {
        try
        {
            if (defaultFocusIsQuantity())
            {
                if (quantityField != null)
                {
                    Component component = SwingUtils2.findFocusableComponent(quantityField);
                    if (component != null) component.requestFocus();
                }
            }
            else if (defaultFocusIsPrice())
            {
                if (priceField != null)
                {
                    Component component = SwingUtils2.findFocusableComponent(priceField);
                    if (component != null) component.requestFocus();
                }
            }
            else if (defaultFocusIsYes())
            {
                orderButtons.focusSubmit();
            }
            else if (defaultFocusIsNo())
            {
                orderButtons.focusCancel();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - event: ancestor added");
        }
    }
    /**
     * Refreshes the additional info pane only while it is visible. The stop-loss fallback prefers
     * the order's price and falls back to the current leg's engine price. The take-profit fallback
     * prefers the order's stop price and falls back to defaultIfNaN. A fallback that is already
     * set keeps its value when the order's price is NaN.
     */
    final void onMarketPriceUpdated()
    {
        try
        {
            if (additionalInfo != null && additionalInfo.isVisible())
            {
                additionalInfo.onPriceChange(plEngine);
                assureWindowDimension();
                revalidatePreview();
            }
            double bid = plEngine.getPrice(order.getCurrentLeg());
            if (!Double.isNaN(order.getPrice())) defaultStopLoss = order.getPrice();
            if (Double.isNaN(defaultStopLoss)) defaultStopLoss = bid;
            if (!Double.isNaN(order.getStopPrice())) defaultTakeProfit = order.getStopPrice();
            if (Double.isNaN(defaultTakeProfit)) defaultTakeProfit = OrderEntryUtil.defaultIfNaN(order.getCurrentLegSecurity(), order.getCurrentLegInstrument(), order.getPrice(), bid);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - event: pl market price updated");
        }
    }
    /**
     * Position changes matter only to a visible additional info pane, which is then resized and
     * shown again.
     */
    final void onPositionsUpdated()
    {
        try
        {
            if (additionalInfo != null && additionalInfo.isVisible())
            {
                additionalInfo.onPositionChange(plEngine);
                assureWindowDimension();
                revalidatePreview();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - event: pl positions set updated");
        }
    }

    /**
     * Two passes. The first sets the font and finds the widest text, and the second fixes each
     * label's minimum, maximum and preferred width to it, keeping their heights. Widths of 40, 72
     * and 55 all become 72, including the empty entry label. A null font or view, or an empty
     * list, does nothing.
     */
    private void updateLabels(ObjectListView view, Font font)
    {
        try
        {
            if (font == null || view == null || view.size() == 0) return;
            int stringWidth = 0;
            for (int l = 0; l < view.size(); l++)
            {
                JLabel label = (JLabel)view.get(l);
                label.setFont(font);
                FontMetrics fm = label.getFontMetrics(font);
                int sw = fm.stringWidth(label.getText());
                stringWidth = Math.max(stringWidth, sw);
            }
            for (int l = 0; l < view.size(); l++)
            {
                JLabel label = (JLabel)view.get(l);
                Dimension mn = label.getMinimumSize();
                label.setMinimumSize(new Dimension(stringWidth, mn.height));
                Dimension mx = label.getMaximumSize();
                label.setMaximumSize(new Dimension(stringWidth, mx.height));
                Dimension pr = label.getPreferredSize();
                label.setPreferredSize(new Dimension(stringWidth, pr.height));
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - update labels");
        }
    }
    final void updateMonetaryValue()
    {
        try
        {
            // Sends the quantity field's getRowHeight value and the current price to the value row
            // for its total.
            int quantity = quantityField.getRowHeight();
            double price = priceField.getValue();
            valueRow.setQuantityValue(quantity, price);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - update monetary value");
        }
    }
    /**
     * Sends the price, stop-loss and take-profit values, NaN included, to the leg details pane.
     */
    final void updateDetails()
    {
        try
        {
            double price = priceField.getValue();
            double s = stopLossField.getValue();
            double pf = takeProfitField.getValue();
            legDetailsPane.setMarketPrices(price, s, pf);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - update detils");
        }
    }
    /**
     * Uses the order's price. When that is NaN, a BUY current leg uses the option bid and any
     * other side uses the ask. With no order, the result is NaN.
     */
    final double getStopLossReference()
    {
        double price = Double.NaN;
        try
        {
            MultiLegOrder o = getOrder();
            if (o != null)
            {
                price = o.getPrice();
                if (Double.isNaN(price))
                {
                    if (o.getCurrentLegInstrument() == Side.BUY)
                        price = optionQuote.getBid();
                    else
                        price = optionQuote.getAsk();
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - dtermine Stop Loss reference");
        }
        return price;
    }
    /**
     * The mirror of the stop-loss reference. When the order's price is NaN, a BUY current leg uses
     * the option ask and any other side uses the bid.
     */
    final double getTakeProfitReference()
    {
        double price = Double.NaN;
        try
        {
            MultiLegOrder o = getOrder();
            if (o != null)
            {
                price = o.getPrice();
                if (Double.isNaN(price))
                {
                    if (o.getCurrentLegInstrument() == Side.BUY)
                        price = optionQuote.getAsk();
                    else
                        price = optionQuote.getBid();
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OP - SF - dtermine Take Profit reference");
        }
        return price;
    }
}
