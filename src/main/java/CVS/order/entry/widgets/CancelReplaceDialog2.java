package CVS.order.entry.widgets;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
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
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.contract.StockInstrument;
import CVS.i18n.Messages;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.SettingsManager;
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
import CVS.order.entry3.OrderEntryUtil;
import CVS.quotes.PriceConverter;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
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
 * Cancel/replace form for one working order. It edits its own ReplacementTicket and keeps it in
 * step with live order updates. Every child widget reports its actions to this object, which
 * routes them through handleAction.
 */
public class CancelReplaceDialog2 extends FormRowBuilder implements StringActionListener, OrderWidget, OrderContextProvider
{
    private TertiaryForceOrderListener forceOrderListener;
    ReplacementTicket ticket;
    private OrderQuantityPanel quantityPanel;
    PriceEditor priceField;
    OrderSessionEditor sessionEditor;
    OrderTypePane orderTypeField;
    private OrderLifetimeEditor lifetimeEditor;
    PriceEditor limitField;
    private JTextField instructionsField;
    private SpecialInstructionsKeyListener keyHandler;
    private LegDetailsPane legDetails;
    private PriceLegPanel priceLegs;
    private OrderButtonsPane buttonsPane;
    OrderControlSubset host;
    private OptionQuote optionQuote;
    private InstrumentLabelPanel accountPanel;
    private ShownListener ancestorListener;
    private ButtonBarListener fieldListener;
    private TertiaryStateListener stateListener;
    private ContractId eventListener;
    private OrderPreviewPanel orderPreview;
    private EntryPreviewPanel entryPreview;
    VirtualPLEngine bestField;
    CurrencyLabel realizedLabel;
    double lastPrice;
    double lastLimitPrice;
    private Overlay watermark;
    private ObjectList overlays;
    private ComponentPanel previewPanel;
    CVSOrder order;
    boolean readOnly;
    private PriceAdjustmentTracker priceTracker;
    private StatusMessagePanel statusPanel;
    private PreviewLastTickController lastTickController;
    private boolean updatesEnabled = true;
    CVSCheckBox forceOrderBox;
    private CVSCheckBox shortSellBox;
    private MarketPanel marketPanel;
    private int remainingQty;
    private boolean quantityChanged;
    boolean quantityEdited;
    private ComponentPanel formPanel;
    private int filledWarnings = 0;
    private int partialFillWarnings = 0;
    private Object updateLock = new Object();

    /**
     * The order of construction matters. priceField and limitField must exist before buildLayout
     * configures them. orderTypeField and forceOrderBox are created inside buildLayout, so
     * listeners on them can only be added after it runs.
     */
    public CancelReplaceDialog2(OrderControlSubset host, CVSOrder order, MultiLegOrder sourceLeg, boolean readOnly)
    {
        this.host = host;
        this.order = order;
        // A new ticket instance is always built here, so edits never go to the sourceLeg object
        // itself.
        if (sourceLeg instanceof ReplacementTicket)
            this.ticket = new ReplacementTicket((ReplacementTicket) sourceLeg);
        else {
            this.ticket = new ReplacementTicket(sourceLeg, order);
        }
        this.readOnly = readOnly;
        setBackground(Color.WHITE);
        setHostStatus(Messages.getMessage("OrderEntry", "id_cancel_replace_order_preview_uppercase"));

        this.quantityEdited = false;
        this.quantityChanged = false;
        // This is the baseline that updateTicket compares against to tell whether the user changed
        // the quantity.
        this.remainingQty = order.getRemainingQty();
        this.overlays = new ObjectList(1);
        StockInstrument stock = null;
        // stock stays null when the ticket has no contract, and that null is passed to the quote,
        // leg and quantity widgets below.
        if (this.ticket != null) if (this.ticket.getContract() != null) {
            stock = ContractFactory.getInstance().asEquity(this.ticket.getContract());
        }
        this.optionQuote = new OptionQuote(stock);
        this.priceLegs = new PriceLegPanel(stock, 0, this.optionQuote,
                                     new PriceTooltipCell(stock, this.optionQuote, new TertiaryQuantityListener(this)));
        this.legDetails = new LegDetailsPane(stock, this.optionQuote);
        AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef(order.getAccount());
        this.accountPanel = new InstrumentLabelPanel(account);
        this.orderPreview = new OrderPreviewPanel(order, false, true);
        this.eventListener = new ContractId(this);
        this.entryPreview = new EntryPreviewPanel(this.ticket, false, true);

        this.watermark = isPaperTrading() ? Watermarks.createPaperTrade() : null;

        this.priceTracker = new PriceAdjustmentTracker();

        // lastPrice stays NaN until onMarketPriceUpdated fills it. updateTicket uses it to seed
        // the price when the user switches to a limit type.
        this.lastPrice = Double.NaN;
        this.lastLimitPrice = this.ticket.getStopPrice();

        this.realizedLabel = new CurrencyLabel(Messages.getMessage("OrderEntry", "potential_realized"), true, true);
        this.realizedLabel.setColorCoded(true);
        this.realizedLabel.setToolTipText(Messages.getMessage("OrderEntry", "id_potential_realized"));
        if (!OrderEntryUtilities.isEnabledByDefault()) {
            this.realizedLabel.setHeight2(110);
            this.realizedLabel.setWidth2(280);
        }
        this.stateListener = new TertiaryStateListener(this);
        this.bestField = new VirtualPLEngine(this.ticket, true, true);
        this.bestField.setAccountSource(this);
        this.lastTickController = new PreviewLastTickController(this.ticket, this.bestField);
        this.statusPanel = new StatusMessagePanel(this.lastTickController);
        this.statusPanel.setPreferredSize(new Dimension(100, 50));

        this.lifetimeEditor = new OrderLifetimeEditor("Lifetime");
        this.lifetimeEditor.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        this.lifetimeEditor.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
        if (order != null) {
            this.lifetimeEditor.setAccount(account);
            this.lifetimeEditor.setSecurity(order.getContract());
        }
        // This must run before buildLayout, because calculateEditorWidth measures the date field
        // text that this sets.
        initLifetime();

        this.sessionEditor = new OrderSessionEditor(this.ticket, this.accountPanel.getInstrument(), "Session", false);

        this.instructionsField = new JTextField();
        this.instructionsField.setAutoscrolls(true);
        char pfi = OrderEntryUtil.getTicketPfi(this.ticket);

        // With decimal prices, the stock's format char replaces the one taken from the ticket.
        if (PriceConverter.isDecimal()) {
            pfi = PriceConverter.getPriceFormatChar(stock);
        }
        this.priceField = new PriceEditor("Price", pfi);
        this.limitField = new PriceEditor("Limit", pfi);

        this.buttonsPane = new OrderButtonsPane(this.ticket);

        this.marketPanel = new MarketPanel("Market", this.ticket, true);
        // Resolves to the primary leg index when it lies within the leg range, otherwise 0.
        int matchIrp = 0;
        for (int i = 0; i < this.ticket.getLegCount(); i++) {
            if (i == this.ticket.getPrimaryLegIndex()) {
                matchIrp = i;
                break;
            }
        }
        OrderEntryAPI orderApi = OrderEntryAPI.getInstance();
        // The max quantity is the account level times the quantity factor, e.g. 100 × 5 = 500.
        // updateQuantityIncrement later compares against the same product.
        int qtyIncrement = orderApi.getAccountLevel(getModel(),
                                                    OrderEntryController.getInstance().getTradingMode());
        int quantity = this.ticket.getLegQuantity(matchIrp);
        int maxQuantity = qtyIncrement * this.marketPanel.getQuantityFactor();
        this.quantityPanel = new OrderQuantityPanel("Quantity", stock, this.ticket.getLegInstrument(matchIrp),
                                        quantity, maxQuantity, OrderMode2.REPLACE_ORDER);

        buildLayout();

        this.bestField.addListener(this.stateListener);
        this.lifetimeEditor.addActionListener(getActionSink());
        this.fieldListener = new ButtonBarListener(this);
        this.quantityPanel.addActionListener(getActionSink());
        this.quantityPanel.addQuantityListener(this.fieldListener);

        if (this.priceField != null) {
            this.priceField.addListener(getActionSink());
            this.priceField.addStartStopListener(this.fieldListener);
            this.priceTracker.register(this.priceField, Messages.getMessage("OrderEntry", "Price"));
        }
        this.orderTypeField.addListener(getActionSink());
        this.limitField.addListener(getActionSink());
        this.priceTracker.register(this.limitField, Messages.getMessage("OrderEntry", "Limit"));
        this.buttonsPane.addActionListener(getActionSink());
        this.marketPanel.addListener(getActionSink());
        this.keyHandler = new SpecialInstructionsKeyListener(this);
        this.instructionsField.addKeyListener(this.keyHandler);
        orderApi.addEventListener(this.eventListener);

        // applyOrderType clears the price fields that the current type does not use, so that
        // updateTicket copies NaN into the ticket rather than stale values.
        applyOrderType();
        updateTicket();
        applySessionAvailability();

        this.ancestorListener = new ShownListener(this);
        addAncestorListener(this.ancestorListener);
        refreshPositionVisibility();
        // The cached copy from OrderEntryAPI is preferred. If it is missing or the lookup throws,
        // the order passed in is applied instead.
        CVSOrder cachedOrder = null;
        try {
            cachedOrder =
                orderApi.getOrderEntry(order.getAccount(),
                                       OrderEntryController.getInstance().getTradingMode(),
                                       order.getThisOrderId());
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass());
        }
        if (cachedOrder != null) {
            OeLogger.logger.logAtLevel("CXL/R Dialog - constructor - update ticket " + this.ticket +
                                       " with orderFromCache " + cachedOrder, (byte) 0);

            applyOrderUpdate(cachedOrder);
        } else {
            applyOrderUpdate(order);
        }

        ShutdownAction shutdownAction = new ShutdownAction(this);
        TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(shutdownAction, 0L);

        refreshOverlays();
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // Removes every listener that the constructor and buildLayout registered, so that shared
        // objects such as OrderEntryAPI drop their references to this form. Listeners are removed
        // before the widgets that hold them are destroyed, and super.destroy runs last.
        OrderEntryAPI.getInstance().removeEventListener(this.eventListener);
        removeAncestorListener(this.ancestorListener);
        this.instructionsField.removeKeyListener(this.keyHandler);
        this.quantityPanel.removeActionListener(getActionSink());
        this.quantityPanel.removeQuantityListener(this.fieldListener);
        this.quantityPanel.release();
        if (this.priceField != null) {
            this.priceField.removeListener(getActionSink());
            this.priceField.removeStartStopListener(this.fieldListener);
            this.priceTracker.unregister(this.priceField);
            this.priceField.destroy();
        }
        this.orderTypeField.removeListener(getActionSink());
        this.limitField.removeListener(getActionSink());
        this.priceTracker.unregister(this.limitField);
        this.limitField.destroy();
        this.marketPanel.removeListener(getActionSink());
        this.buttonsPane.removeActionListener(getActionSink());
        this.lifetimeEditor.removeActionListener(getActionSink());
        this.forceOrderBox.removeCheckListener(this.forceOrderListener);
        this.forceOrderBox.dispose();
        // shortSellBox exists only for sell orders.
        if (this.shortSellBox != null) this.shortSellBox.dispose();
        this.marketPanel.destroy();
        this.forceOrderListener = null;

        this.lifetimeEditor.destroy();
        this.sessionEditor.destroy();
        this.orderTypeField.destroy();
        this.orderPreview.destroy();
        this.entryPreview.destroy();
        this.statusPanel.destroy();
        this.bestField.removeListener(this.stateListener);
        this.bestField.release();
        this.buttonsPane.destroy();
        this.lastTickController.release();
        this.priceTracker.release();
        this.priceLegs.destroy();
        this.legDetails.destroy();
        this.optionQuote.release();
        this.accountPanel.destroy();
        this.overlays.release();

        super.destroy();
    }

    /**
     * applyOrderType runs before updateTicket so that disabled fields reach the ticket as NaN.
     */
    final void refreshFields()
    {
        refreshPositionVisibility();
        applyOrderType();

        updateMonetaryValue();
        updateTicket();
        applySessionAvailability();
        initDetails();
    }

    /**
     * Builds the form from nested box rows. All editors share one width, derived from the lifetime
     * date text, so that the columns line up.
     */
    private void buildLayout()
    {
        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        Font baseFont = this.entryPreview.getFont();
        Font largeFont = FontFactory.deriveFontBySize(baseFont, 16.0F);
        FontMetrics fontMetrics = getFontMetrics(boldFont);

        JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account"));
        JLabel orderNumberLabel = new JLabel("#" + this.order.getThisOrderId());
        JLabel changeToLabel = new JLabel(Messages.getMessage("OrderEntry", "id_change_to"));

        JLabel instructionsLabel = new JLabel(Messages.getMessage("OrderEntry", "id_instructions"));
        JLabel quantityLabel = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));

        JLabel priceLabel = new JLabel(Messages.getMessage("OrderEntry", "Price"));
        JLabel typeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_type"));
        JLabel sessionLabel = new JLabel(Messages.getMessage("OrderEntry", "Session"));
        JLabel lifetimeLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
        JLabel valueLabel = new JLabel(Messages.getMessage("OrderEntry", "id_value"));
        JLabel limitLabel = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
        JLabel stopLossLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_loss"));
        JLabel takeProfitLabel = new JLabel(Messages.getMessage("OrderEntry", "id_take_profit"));
        JLabel marketLabel = new JLabel(Messages.getMessage("OrderEntry", "Market"));
        JLabel spacerLabel = new JLabel();

        ObjectList labels = new ObjectList();
        labels.add(accountLabel);
        labels.add(changeToLabel);
        labels.add(orderNumberLabel);
        labels.add(instructionsLabel);
        labels.add(quantityLabel);
        labels.add(priceLabel);
        labels.add(typeLabel);
        labels.add(sessionLabel);
        labels.add(lifetimeLabel);
        labels.add(valueLabel);
        labels.add(limitLabel);
        labels.add(stopLossLabel);
        labels.add(takeProfitLabel);
        labels.add(marketLabel);
        labels.add(spacerLabel);
        // Every label gets the width of the widest text so that the editors in each column start
        // at the same x. The list is only needed for this measuring and is released right after.
        alignLabelWidths(labels.getView(), plainFont);
        labels.release();

        int gap = 20;
        ComponentPanel headerRow = new TransparentPanel();
        headerRow.setLayout(new BorderLayout(gap, 0));
        headerRow.add(accountLabel, "West");
        headerRow.add(this.accountPanel, "Center");
        this.accountPanel.setFont(boldFont);

        int legCount = this.ticket.getLegCount();
        for (int i = 0; i < legCount; i++) {
            this.lastTickController.getBidLabel(i).setFont(baseFont);
            this.lastTickController.getAskLabel(i).setFont(baseFont);
        }

        this.forceOrderListener = new TertiaryForceOrderListener(this);

        this.quantityPanel.setFont(boldFont);
        int quantityHeight = this.quantityPanel.getQuantityHeight();
        // The field height is raised to at least the line height of the bold font.
        if (fontMetrics.getHeight() > quantityHeight)
            this.quantityPanel.setQuantityHeight(fontMetrics.getHeight());
        try {
            this.quantityPanel.setQuantityField("CXl/R Dialog -> Quantity Field Observer -> " +
                                    (this.order != null? ("Order: " + this.order.getThisOrderId() + " -> ") : ""), LogManager2.getInstance().getLog(LogCategory.OE),
                                    "order_entry");
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
        // The editor width is never smaller than the quantity panel's minimum width.
        // calculateEditorWidth returns 0 on failure.
        int editorWidth = calculateEditorWidth();
        if (editorWidth < this.quantityPanel.getQuantityLabelWidth())
            editorWidth = this.quantityPanel.getQuantityLabelWidth();
        this.quantityPanel.setQuantityLabelWidth(editorWidth);

        ComponentPanel quantityRow;
        if (this.quantityPanel.getQuantityRadio() != null) {
            quantityRow = labeledRadioRow(quantityLabel, this.quantityPanel.getQuantityRadio(), this.quantityPanel.getQuantityComponent(), true);
        } else quantityRow = labeledRow(quantityLabel, this.quantityPanel.getQuantityComponent(), gap);
        ComponentPanel monetaryRow;
        if (this.quantityPanel.getMonetaryRadio() != null) {
            monetaryRow = labeledRadioRow(valueLabel, this.quantityPanel.getMonetaryRadio(), this.quantityPanel.getMonetaryComponent(), false);
        } else monetaryRow = labeledRow(valueLabel, this.quantityPanel.getMonetaryComponent(), gap);
        this.priceField.setEditorLayout(ButtonLayout.SIDE_BUTTONS);
        this.priceField.setFont(boldFont);
        double priceValue = OrderEntryUtil.getTicketPrice(this.ticket);
        this.priceField.setPriceValue(priceValue);
        this.priceField.setValue(this.ticket.getPrice());
        this.priceField.setWidth2(editorWidth);
        ComponentPanel priceRow = labeledRow(priceLabel, this.priceField, gap);
        this.orderTypeField = new OrderTypePane("Order Type");
        this.orderTypeField.setSelection(this.accountPanel.getInstrument());
        this.orderTypeField.setContract(this.ticket.getContract());
        this.orderTypeField.setWidth2(editorWidth);
        ComponentPanel orderTypeRow = labeledRow(typeLabel, this.orderTypeField, gap);
        limitLabel.setFont(plainFont);
        this.limitField.setWidth2(calculateEditorWidth());
        this.limitField.setEditorLayout(ButtonLayout.SIDE_BUTTONS);
        this.limitField.setFont(boldFont);
        this.limitField.setPriceValue(priceValue);
        // The limit field shows the ticket's limit price only for stop-with-limit types other than
        // LIMIT. Otherwise it is left empty as NaN.
        if (OrderEntryUtilities.isStopWithLimitType(this.ticket.getOrderType()))
            this.limitField.setValue(this.ticket.getOrderType() != OrderType.LIMIT ? ticket.getStopPrice() : Double.NaN);
        else this.limitField.setValue(Double.NaN);
        this.lifetimeEditor.setFont(boldFont);
        this.lifetimeEditor.setLifetimeWidth(editorWidth);
        this.lifetimeEditor.setWidth2(editorWidth);
        ComponentPanel lifetimeRow = labeledRow(lifetimeLabel, this.lifetimeEditor, gap);
        TradeType tradeType = OrderEntryUtilities.resolveSessionType(this.ticket.getContract());
        this.sessionEditor.setSessionType(tradeType);
        this.sessionEditor.setWidth2(editorWidth);
        this.orderTypeField.setExecType(tradeType);
        this.orderTypeField.setOrderType(this.ticket.getOrderType());
        ComponentPanel sessionRow = labeledRow(sessionLabel, this.sessionEditor, gap);
        ComponentPanel quantityLine = new TransparentPanel();
        quantityLine.setLayout(new BoxLayout(quantityLine, BoxLayout.X_AXIS));
        quantityLine.add(quantityRow);
        quantityLine.add(Box.createHorizontalStrut(20));
        quantityLine.add(Box.createHorizontalGlue());
        quantityLine.add(monetaryRow);
        ComponentPanel typeLine = new TransparentPanel();
        typeLine.setLayout(new BoxLayout(typeLine, BoxLayout.X_AXIS));
        typeLine.add(orderTypeRow);
        typeLine.add(Box.createHorizontalStrut(20));
        typeLine.add(Box.createHorizontalGlue());
        typeLine.add(sessionRow);
        ComponentPanel priceLine = new TransparentPanel();
        priceLine.setLayout(new BoxLayout(priceLine, BoxLayout.X_AXIS));
        priceLine.add(priceRow);
        priceLine.add(Box.createHorizontalStrut(20));
        priceLine.add(Box.createHorizontalGlue());
        priceLine.add(lifetimeRow);
        ComponentPanel fieldsBlock = new TransparentPanel();
        fieldsBlock.setLayout(new BoxLayout(fieldsBlock, BoxLayout.Y_AXIS));
        fieldsBlock.add(quantityLine);
        fieldsBlock.add(Box.createVerticalStrut(5));
        fieldsBlock.add(typeLine);
        fieldsBlock.add(Box.createVerticalStrut(5));
        fieldsBlock.add(priceLine);
        this.marketPanel.setFont(boldFont);
        this.marketPanel.setWidth2(editorWidth);
        ComponentPanel marketRow = null;
        if (this.marketPanel.isSupported())
            marketRow = labeledRow(marketLabel, this.marketPanel, gap);
        ComponentPanel stopRow = new TransparentPanel();
        ComponentPanel spacerWrap = new TransparentPanel();
        spacerWrap.setWidth2(editorWidth);
        ComponentPanel spacerLabelRow = labeledRow(spacerLabel, spacerWrap, gap);
        if (marketRow != null) {
            stopRow.setLayout(new BoxLayout(stopRow, BoxLayout.X_AXIS));
            stopRow.add(spacerLabelRow);
            stopRow.add(Box.createHorizontalStrut(20));
            stopRow.add(Box.createHorizontalGlue());
            stopRow.add(marketRow);
        }
        // Both check boxes take the width of the longer label plus 30, so they line up within the
        // row.
        int forceWidth = fontMetrics.stringWidth("Short Sell Order") + 30;
        this.forceOrderBox = new CVSCheckBox("Force Order", Messages.getMessage("OrderEntry", "Force Order"));
        this.forceOrderBox.setFixedWidth(forceWidth);
        this.forceOrderBox.setFont(boldFont);
        this.forceOrderBox.setOpaque(false);
        this.forceOrderBox.addCheckListener(this.forceOrderListener);
        // The box is preselected when the working order already carries the force-order
        // contingency.
        if (this.order.hasContingency(OrderFeature.FORCE_ORDER)) {
            this.forceOrderBox.setSelected(true);
        }
        ComponentPanel forceRow = new TransparentPanel();
        forceRow.setLayout(new BoxLayout(forceRow, BoxLayout.X_AXIS));
        forceRow.add(this.forceOrderBox);
        forceRow.add(Box.createHorizontalStrut(20));
        forceRow.add(Box.createHorizontalGlue());
        if (this.order.getBuySell() == Side.SELL) {
            this.shortSellBox =
                    new CVSCheckBox("Short Sell Order", Messages.getMessage("OrderEntry", "Short Sell Order"));
            this.shortSellBox.setFixedWidth(forceWidth);
            this.shortSellBox.setFont(boldFont);
            this.shortSellBox.setOpaque(false);
            forceRow.add(this.shortSellBox);
        }
        ComponentPanel instructionsRow = new TransparentPanel();
        instructionsRow.setLayout(new BorderLayout(gap, 0));
        instructionsRow.add(this.instructionsField, "Center");
        instructionsRow.add(instructionsLabel, "West");
        this.instructionsField.setBorder(BorderFactory.createTitledBorder(""));
        // The instructions field is prefilled with the ticket's exchange.
        String instructions = this.ticket.getExchange();
        this.instructionsField.setText(instructions);
        this.instructionsField.setFont(plainFont);
        this.buttonsPane.setFont(largeFont);
        ComponentPanel changeRow = new TransparentPanel();
        changeRow.setLayout(new BorderLayout(gap, 0));
        changeRow.add(changeToLabel, "West");
        changeRow.add(this.entryPreview, "Center");
        ComponentPanel orderRow = new TransparentPanel();
        orderRow.setLayout(new BorderLayout(gap, 0));
        orderRow.add(orderNumberLabel, "West");
        orderRow.add(this.orderPreview, "Center");
        // Both settings must hold Boolean values. A null value throws a NullPointerException on
        // unboxing.
        boolean showAdditionalMargin =
            (Boolean)OrderEntrySettings.getInstance().getValue("Preview the order with additional margin");
        boolean showRealizedPl =
            (Boolean)OrderEntrySettings.getInstance().getValue("order preview - show realized P/L");
        this.previewPanel = new TransparentPanel();
        ComponentPanel previewHolder = new TransparentPanel();
        previewHolder.setLayout(new BorderLayout());
        // The preview panel is built and added only when either setting is on. Otherwise it stays
        // empty and is never placed in the layout.
        if (showAdditionalMargin || showRealizedPl) {
            buildPreviewPanel();
            previewHolder.add(this.previewPanel, "South");
        }
        this.priceLegs.setFont(baseFont);
        ComponentPanel bodyPanel = new TransparentPanel();
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));
        // The market row and the force/short-sell row appear only when the market panel is
        // available and the application runs in advanced mode.
        if (this.marketPanel.isSupported() && AppVersion.isAdvancedMode()) {
            bodyPanel.add(stopRow);
            bodyPanel.add(Box.createVerticalStrut(5));
        }
        bodyPanel.add(fieldsBlock);
        bodyPanel.add(Box.createVerticalStrut(30));
        if (isInstructionsVisible()) {
            bodyPanel.add(instructionsRow);
            bodyPanel.add(Box.createVerticalStrut(5));
        }
        bodyPanel.add(previewHolder);
        if (this.marketPanel.isSupported() && AppVersion.isAdvancedMode()) {
            bodyPanel.add(Box.createVerticalStrut(5));
            bodyPanel.add(forceRow);
            bodyPanel.add(Box.createVerticalStrut(5));
        }
        this.formPanel = new TransparentPanel();
        this.formPanel.setLayout(new BoxLayout(this.formPanel, BoxLayout.Y_AXIS));
        this.formPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 25));
        this.formPanel.add(Box.createVerticalStrut(20));
        this.formPanel.add(headerRow);
        this.formPanel.add(Box.createVerticalStrut(30));
        this.formPanel.add(orderRow);
        this.formPanel.add(changeRow);
        this.formPanel.add(Box.createVerticalStrut(30));
        this.formPanel.add(bodyPanel);
        this.formPanel.add(Box.createVerticalStrut(30));
        this.formPanel.add(this.priceLegs);
        this.formPanel.add(Box.createVerticalStrut(30));
        this.formPanel.add(this.buttonsPane);
        setLayout(new BorderLayout(30, 10));
        add(this.formPanel, "Center");
        add(this.legDetails, "West");
        if (isStatusBarShown()) {
            this.statusPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                                                this.statusPanel.getBorder()));
            add(this.statusPanel, "South");
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        } else setBorder(BorderFactory.createEmptyBorder(5, 5, 25, 5));
        // Both previews get the larger of the two clamped widths so that they wrap at the same
        // width. The details column is padded by 90.
        int detailsWidth = this.legDetails.getPreferredSize().width + 90;
        int formWidth = this.formPanel.getPreferredSize().width;
        int max =
            Math.max(clampWidth(detailsWidth, formWidth, this.entryPreview.getMaxWidth()), clampWidth(detailsWidth,
                                                                                           formWidth,
                                                                                           this.orderPreview.getMaxWidth()));
        this.entryPreview.setTextWidth(max);
        this.orderPreview.setTextWidth(max);

        updatePreferredSize();
    }

    /**
     * Only the realized P/L label is ever added. It appears only when the setting is on and a
     * position is held in a different instrument. Every early return leaves previewPanel empty,
     * because removeAll has already run.
     */
    private void buildPreviewPanel()
    {
        this.previewPanel.removeAll();
        this.previewPanel.setLayout(new BorderLayout());
        int marginCount = 0;
        boolean hasAdditionalMargin = false;
        OrderEntryAPI orderApi = OrderEntryAPI.getInstance();
        OrderEntryController controller = OrderEntryController.getInstance();
        AccountDescription account = this.accountPanel.getInstrument();
        NetPosition position =
            orderApi.getPositionFor(account != null? account.getDescriptor() : null,
                                    controller.getTradingMode(), this.ticket.getContract());
        // Additional margin applies when an open position exists in an instrument whose id differs
        // from the ticket's.
        if (position != null && position.getOrderQuantity() > 0 &&
            position.getSide() != this.ticket.getSide())
            hasAdditionalMargin = true;
        ComponentPanel rowPanel = new TransparentPanel();
        if (!OrderEntryUtilities.isEnabledByDefault()) {
            rowPanel.setHeight2(110);
            rowPanel.setWidth2(280);
        }

        boolean showRealized = showRealizedPlFlag();

        if (OrderEntryUtilities.isEnabledByDefault()) {
            if (!showRealized)
                return;
            int rowCount = 0;
            if (showRealized && hasAdditionalMargin)
                rowCount++;

            if (rowCount > 0) {
                rowPanel.setLayout(new GridLayout(1, rowCount));
                if (showRealized && hasAdditionalMargin)
                    rowPanel.add(this.realizedLabel);
                this.previewPanel.add(rowPanel, "Center");
            }
        } else {
            rowPanel.setBorder(null);
            if (!showRealized)
                return;
            int rowCount = 0;
            if (showRealized && hasAdditionalMargin)
                rowCount++;
            // rowCount may be 0 here. GridLayout accepts zero rows because the column count is 1.
            if (showRealized)
                rowPanel.setLayout(new GridLayout(rowCount, 1));

            if (showRealized && hasAdditionalMargin)
                rowPanel.add(this.realizedLabel);
            this.realizedLabel.setBorder(BorderFactory.createEmptyBorder());
            rowPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            this.previewPanel.add(rowPanel, "Center");
        }
    }

    /**
     * Catches everything so that a failing action is reported without propagating into the widget
     * that fired it.
     */
    @Override
    public void actionPerformed(String command)
    {
        try {
            handleAction(command);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - actions performed: " + command);
        }
    }

    /**
     * Only Submit is gated, by the enabled button, leg-session validation, price validity and an
     * optional confirmation. Every command that passes is run as a large operation, not inline.
     */
    protected void handleAction(String command)
    {
        if (command.equals("Submit")) {
            if (!this.buttonsPane.isSubmitEnabled())
                return;
            if (!validateLegSessions()) return;
            if (!this.priceTracker.commitChanges()) return;
            // Changing an order that has a routing primary from DAY to GTC or GTD requires
            // explicit confirmation.
            if (this.order.getRoutingPrimary() != null) {
                boolean isDay = this.order.getDuration() == TimeInForce.DAY;
                boolean isGtc = this.ticket.getTimeInForce() == TimeInForce.GTC || this.ticket.getTimeInForce() == TimeInForce.GTD;
                if ((isDay) && (isGtc)) {
                    // The pooled builder is recycled only after toString has taken the message.
                    StringBuilder builder = StringBuilderPool.borrow();
                    builder.append(Messages.getMessage("OrderEntry", "id_contingent_order_warning") + "\n" +
                                   Messages.getMessage("OrderEntry", "Are you sure you want to continue?"));
                    String message = builder.toString();
                    StringBuilderPool.recycle(builder);
                    ConfirmationDialog dialog = new ConfirmationDialog(message);
                    dialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "Warning"), true);
                    if (!dialog.wasConfirmed()) {
                        return;
                    }
                }
            }
        }
        ActionTask task = new ActionTask(this, command);
        SwingUtils.runLargeOperationNamed(task, "OP - Action Performed - LOW");
    }

    /**
     * The origin is marked USER only after updateTicket has seen a quantity that differs from the
     * remaining quantity.
     */
    final void applyUserOrigin()
    {
        if (this.quantityChanged) {
            this.ticket.setOrigin(OrderOrigin.USER);
        }
    }

    @Override
    public MultiLegOrder getOrder()
    {
        return this.ticket;
    }

    /**
     * Non-limit types clear the price and disable it. The limit field is enabled only for
     * stop-with-limit types. The lifetime expiry is reset for the selected type.
     */
    final void applyOrderType()
    {
        OrderType orderType = this.orderTypeField.getOrderType();
        if (this.priceField != null) {
            if (!OrderEntryUtilities.isLimitType(orderType))
                this.priceField.setValue(Double.NaN);
            this.priceField.setEnabled(OrderEntryUtilities.isLimitType(orderType));
        }
        boolean limitEnabled = OrderEntryUtilities.isStopWithLimitType(orderType);
        if (!limitEnabled) this.limitField.setValue(Double.NaN);
        this.limitField.setEnabled(limitEnabled);

        this.lifetimeEditor.setOrderType(orderType);
    }

    /**
     * Copies the form into the ticket under updateLock, the same lock applyOrderUpdate holds while
     * it writes order data into the ticket. It returns at once while updatesEnabled is false,
     * which applyOrderUpdate sets while it pushes the order's quantity into the quantity panel.
     */
    final void updateTicket()
    {
        synchronized (this.updateLock) {
            try {
                if (!this.updatesEnabled) {
                    return;
                }
                boolean changed = false;

                TradeType sessionType = this.sessionEditor.getSessionType();

                // Only the primary leg takes its quantity from the panel. Every leg's contract is
                // looked up again for the selected session type, and its open/close is cleared.
                for (int i = 0; i < this.ticket.getLegCount(); i++) {
                    if (i == this.ticket.getPrimaryLegIndex())
                        this.ticket.setLegQuantity(i, this.quantityPanel.getQuantity());
                    SecurityCache cache = SecurityCache.getInstance();
                    Contract contract =
                        cache.convert(cache.normalize(this.ticket.getLegContract(i)),
                                                         OrderEntryUtilities.sessionTypeToCode(sessionType));

                    this.ticket.setLegContract(i, contract);
                    this.ticket.setLegOpenClose(i, (OpenClose) null);
                }
                if (this.priceField != null) {
                    this.ticket.setPrice(this.priceField.getValue());
                }

                OrderType orderType = this.orderTypeField.getOrderType();

                // This must run before setOrderType below, because it compares the ticket's
                // previous order type with the newly selected one. On a switch from a non-limit
                // type to a limit type with an empty price field, the price is seeded from
                // lastPrice. Setting the order type first would hide the transition.
                if ((!OrderEntryUtilities.isLimitType(this.ticket.getOrderType())) &&
                    OrderEntryUtilities.isLimitType(orderType) && this.priceField != null &&
                    Double.isNaN(this.priceField.getValue())) {
                    this.priceField.setValue(this.lastPrice);
                    this.ticket.setPrice(this.lastPrice);
                }

                // The same transition check applies to stop-with-limit types. An empty limit field
                // is seeded from lastLimitPrice.
                if (!OrderEntryUtilities.isStopWithLimitType(this.ticket.getOrderType()) &&
                    OrderEntryUtilities.isStopWithLimitType(orderType) && this.limitField != null &&
                    Double.isNaN(this.limitField.getValue())) {
                    this.limitField.setValue(this.lastLimitPrice);
                    this.ticket.setStopPrice(this.lastLimitPrice);
                }
                this.ticket.setOrderType(orderType);

                // When the contract's own session type differs from the one selected, the best
                // field is fully reloaded instead of just notified.
                if (OrderEntryUtilities.resolveSessionType(this.ticket.getContract()) != sessionType) {
                    changed = true;
                }
                // The limit price is always copied. It is NaN whenever applyOrderType has disabled
                // the limit field.
                this.ticket.setStopPrice(this.limitField.getValue());

                applyTimeInForce();

                this.entryPreview.refresh();

                if (changed)
                    this.bestField.entryUpdated();
                else {
                    this.bestField.entryUpdated();
                }
                // quantityEdited is a one-shot flag that is cleared here. quantityChanged ends up
                // true only when getState2 differs from the remaining quantity of the last order
                // update, and applyUserOrigin relies on it.
                if (this.quantityEdited) {
                    this.quantityEdited = false;
                    if (this.remainingQty == this.ticket.getState2()) {
                        this.quantityChanged = false;
                    } else {
                        this.quantityChanged = true;
                    }
                }
                updateControls();
                refreshOverlays();
                updatePreferredSize();
                // updatePreferredSize hides the host after resizing, and showHost shows it again,
                // so this call must stay after it.
                showHost();
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass());
            }
        }
    }

    private boolean isPaperTrading()
    {
        return (Boolean)SettingsManager.getInstance().getSetting("Paper Trading");
    }

    /**
     * Venue 1 marks a pit-traded leg and 2 an electronic leg, matching the modes passed to
     * applyMode in applySessionAvailability. Neutral legs and legs without a contract never block
     * the submit.
     */
    private boolean validateLegSessions()
    {
        boolean hasElectronicLeg = false;
        boolean hasPitLeg = false;
        boolean hasNeutralLeg = false;
        for (int legIndex = 0; legIndex < this.ticket.getLegCount(); legIndex++) {
            Contract contract = this.ticket.getLegContract(legIndex);
            if (contract != null) {
                byte venue = contract.getInstrument().getPrecision();
                if (venue == 1) {
                    hasPitLeg = true;
                } else if (venue == 2) {
                    hasElectronicLeg = true;
                } else if (venue == 0) {
                    hasNeutralLeg = true;
                }
            }

        }

        TradeType sessionType = this.sessionEditor.getSessionType();
        if ((sessionType == TradeType.ELECTRONIC) && (hasPitLeg)) {
            HashMap map = new HashMap(1);
            map.put("separator", "\n");
            String message =
                Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session",
                                    map);
            MessageWindow window = new MessageWindow(message, MessageWindow.errorLevel);
            window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            window.destroy();
            return false;
        }
        if ((sessionType == TradeType.PIT_TRADED) && (hasElectronicLeg)) {
            HashMap map = new HashMap(1);
            map.put("separator", "\n");
            String message =
                Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session",
                                    map);
            MessageWindow window = new MessageWindow(message, MessageWindow.errorLevel);
            window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            window.destroy();
            return false;
        }

        return true;
    }

    /**
     * If the contract has no pit variant, the session is locked to electronic, and this branch
     * also wins when both variants are missing. If it has no electronic variant, the session is
     * locked to pit. When both exist, the editor is left unchanged.
     */
    private void applySessionAvailability()
    {
        Contract contract = this.ticket.getContract();
        ContractFactory factory = ContractFactory.getInstance();

        Contract pit = factory.applyMode(contract, (byte) 1);
        Contract electronic = factory.applyMode(contract, (byte) 2);
        if (pit == null) {
            this.sessionEditor.setSessionType(TradeType.ELECTRONIC);
            this.sessionEditor.setEnabled(false);
        } else if (electronic == null) {
            this.sessionEditor.setSessionType(TradeType.PIT_TRADED);
            this.sessionEditor.setEnabled(false);
        }
    }

    private void initLifetime()
    {
        TimeInForce timeInForce = this.ticket.getTimeInForce();

        this.lifetimeEditor.setLifetime(timeInForce);
        this.lifetimeEditor.setDateMillis(this.ticket.getExpireTime());
        this.lifetimeEditor.setMinQty(this.ticket.getMinQuantity());
    }

    /**
     * Expiry is written only for GTD, and min quantity only for FAK with a positive value. Other
     * lifetimes leave the ticket's earlier expiry and min quantity as they are.
     */
    final void applyTimeInForce()
    {
        TimeInForce timeInForce = this.lifetimeEditor.getLifetime();
        this.ticket.setTimeInForce(timeInForce);

        if (timeInForce == TimeInForce.GTD) this.ticket.setExpireTime(this.lifetimeEditor.getDateMillis());
        else if (timeInForce == TimeInForce.FAK) {
            int quantity = this.lifetimeEditor.getMinQtyField().getValue();
            if (quantity > 0) this.ticket.setMinQuantity(quantity);
        }
    }

    private boolean isInstructionsVisible()
    {
        return false;
    }

    private boolean showRealizedPlFlag()
    {
        return (Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show realized P/L");
    }

    private boolean isArrowKeysEnabled()
    {
        return (Boolean)GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
    }

    private boolean isStatusBarShown()
    {
        return (Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show status bar");
    }

    private boolean isDefaultFocusYes()
    {
        if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Yes")) {
            return true;
        }

        return false;
    }

    private boolean isDefaultFocusNo()
    {
        if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("No")) {
            return true;
        }

        return false;
    }

    private boolean isDefaultFocusQuantity()
    {
        if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Quantity")) {
            return true;
        }

        return false;
    }

    private boolean isDefaultFocusPrice()
    {
        if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Price")) {
            return true;
        }

        return false;
    }

    /**
     * hasMargin is computed on the calling thread. Applying it is handed to an async task.
     */
    private void refreshPositionVisibility()
    {
        NetPosition position =
            OrderEntryAPI.getInstance().getPositionFor(this.order.getAccount(),
                                                       OrderEntryController.getInstance().getTradingMode(),
                                                       this.ticket.getContract());
        boolean hasMargin = false;
        if (position != null && position.getOrderQuantity() > 0 &&
            position.getSide() != this.ticket.getSide())
            hasMargin = true;
        VisibilityTask2 task = new VisibilityTask2(this, hasMargin);
        SwingUtils.invokeLater(task);
    }

    /**
     * Merges a live order update into the ticket and the form. Stale updates (see below) are
     * dropped unless the new order is dirty, in which case a lower filled quantity is still
     * applied. this.order is replaced only after the ticket has been updated, so the status
     * message and updateControls both see the new state.
     */
    void applyOrderUpdate(CVSOrder updated)
    {
        try {
            CVSOrder newOrder = updated;
            // an update with less filled quantity than the shown order is stale
            if ((newOrder.getFilledQty() < this.order.getFilledQty()) && (!newOrder.isDirty())) {
                OeLogger.logger.log("CXL/R Dialog: ignore update with " + newOrder + "\nprevOrder is " + this.order);

                return;
            }

            this.orderPreview.setOrder(newOrder);
            // A popup warning appears only while the quantity field holds focus, because the
            // user's typed value is about to be overwritten.
            if (SwingUtils2.findFocusedComponent(this.quantityPanel.getQuantityComponent()) != null) {
                StringBuffer buffer = new StringBuffer();
                boolean showWarning = true;
                if (newOrder.getState() == OrderStatus.FILLED) {
                    buffer.append("WARNING: This order was just filled!\n");
                    // Each counter lets its kind of warning pop up only once for the lifetime of
                    // this form. Later fills show only in the status panel.
                    showWarning = this.filledWarnings == 0;
                    this.filledWarnings += 1;
                } else if (newOrder.getState() == OrderStatus.PARTIALLY_FILLED) {
                    buffer.append("WARNING: Order quantity was changed by partial fill!\n");
                    showWarning = this.partialFillWarnings == 0;
                    this.partialFillWarnings += 1;
                }
                if ((buffer.length() > 0) && (showWarning)) {
                    buffer.append("Your quantity will be updated");
                    MessageWindow window = new MessageWindow(buffer.toString(), true, MessageWindow.warningLevel);
                    window.showPopupTitled(this, "Warning", true);
                    window.destroy();
                }

            }

            synchronized (this.updateLock) {
                OeLogger.logger.logAtLevel("CXL/R Dialog - update ticket " + this.ticket + " with order " + newOrder,
                                           (byte) 0);
                this.ticket.updateFromOrder(newOrder);
                this.remainingQty = newOrder.getRemainingQty();
                OeLogger.logger.logAtLevel("CXL/R Dialog - updated ticket is " + this.ticket, (byte) 0);
                // While this is false, updateTicket does nothing, so the setQuantity below cannot
                // write back into the ticket. It is set back to true after the lock is released.
                this.updatesEnabled = false;
                for (int i = 0; i < this.ticket.getLegCount(); i++) {
                    if (i == this.ticket.getPrimaryLegIndex()) {
                        int quantity = this.quantityPanel.getQuantity();
                        this.quantityPanel.setQuantity(this.ticket.getLegQuantity(i));
                        // Logged only when the pushed quantity differs from what the panel held
                        // before.
                        if (quantity - this.ticket.getLegQuantity(i) != 0) {
                            StringBuilder builder = StringBuilderPool.borrow();
                            builder.append("CXL/R Dialog -> Quantity Field Observer -> Order:" +
                                           this.order.getThisOrderId());
                            builder.append("; Qty Changed AUTOMATICALLY After Receiving Partial Fills");
                            builder.append("; Initial Qty = " + quantity + "; New Qty= " +
                                           this.ticket.getLegQuantity(i));
                            OeLogger.logger.logAtLevel(builder.toString(), (byte) 0);
                            StringBuilderPool.recycle(builder);
                        }
                    }
                }
            }
            this.updatesEnabled = true;
            this.entryPreview.refresh();

            this.bestField.entryUpdated();
            this.order = newOrder;
            if (this.order.getState() == OrderStatus.FILLED) {
                this.statusPanel.showStyledMessage("WARNING: This order was just filled!", Color.RED, true);
            } else if (this.order.getState() == OrderStatus.PARTIALLY_FILLED) {
                this.statusPanel.showStyledMessage("WARNING: Order quantity was changed by partial fill!", Color.RED,
                                         true);
            } else if (this.order.getState() == OrderStatus.PENDING_ACCEPT) {
                this.statusPanel.showStyledMessage("WARNING: Orders with status of Pending Accept cannot be cancel/replaced.\nYou can straight cancel the order or call your broker or help desk.",
                                         Color.RED,
                                         true);
            } else {
                // An empty message clears any earlier warning.
                this.statusPanel.showStyledMessage("", Color.RED, true);
            }
            updateControls();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Submit controls are disabled for FILLED and PENDING_ACCEPT orders, and when the order or
     * ticket is null. They are enabled for every other state, including PARTIALLY_FILLED.
     */
    private void updateControls()
    {
        try {
            CVSOrder currentOrder = this.order;
            ReplacementTicket currentTicket = this.ticket;
            boolean enable = false;
            if ((currentOrder != null) && (currentTicket != null)) {
                if (currentOrder.getState() == OrderStatus.FILLED)
                    enable = false;
                else if (currentOrder.getState() == OrderStatus.PARTIALLY_FILLED)
                    enable = true;
                else if (currentOrder.getState() == OrderStatus.PENDING_ACCEPT)
                    enable = false;
                else
                    enable = true;
            }
            if (enable) {
                this.buttonsPane.enableSubmit();
            } else
                this.buttonsPane.disableSubmit();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - update controls");
        }
    }

    /**
     * Width is insets plus the details column, a gap of 30 and the form; for example 5 + 200 + 30
     * + 400 + 5 = 640. Height uses the taller column plus insets, plus 30 and the status panel
     * when it is shown.
     */
    final void updatePreferredSize()
    {
        Dimension preferredSize = this.formPanel.getPreferredSize();
        Dimension preferredSize1 = this.legDetails.getPreferredSize();
        Dimension preferredSize2 = this.statusPanel.getPreferredSize();
        Insets insets = getInsets();
        int gap = 30;
        int width = insets.left + preferredSize1.width + gap + preferredSize.width + insets.right;
        int height = insets.top + Math.max(preferredSize1.height, preferredSize.height) + insets.bottom;

        if (isStatusBarShown())
            height += gap + preferredSize2.height;
        setSize2(new Dimension(width, height));

        this.host.fitWindowToContent();
    }

    final void showHost()
    {
        this.host.keepOnScreen();
    }

    /**
     * Width is the bold-font width of the date text plus twice the right inset plus 20 of padding.
     * The padding doubles when arrow keys are off: text 80 and inset 3 give 106 with arrow keys,
     * 126 without. It returns 0 if anything fails.
     */
    private int calculateEditorWidth()
    {
        int width = 0;
        try {
            FontMetrics fontMetrics =
                getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            int stringWidth =
                fontMetrics.stringWidth(this.lifetimeEditor.getDateField().getDisplayText());
            int insetWidth = this.lifetimeEditor.getDateField().getDateField().getInsets().right * 2;
            int padding = 20;
            if (isArrowKeysEnabled())
                width = stringWidth + insetWidth + padding;
            else {
                width = stringWidth + insetWidth + padding * 2;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "calculateEditorWidth()");
        }

        return width;
    }

    /**
     * lastPrice prefers the ticket price and falls back to the primary leg's market price only
     * while it is still NaN. lastLimitPrice follows the same pattern.
     */
    final void onMarketPriceUpdated()
    {
        try {
            this.realizedLabel.setValue(this.bestField.getMarketValue(0));

            double marketPrice = this.bestField.getPrice(this.ticket.getPrimaryLegIndex());
            if (!Double.isNaN(this.ticket.getPrice())) this.lastPrice = this.ticket.getPrice();
            if (Double.isNaN(this.lastPrice)) this.lastPrice = marketPrice;

            if (!Double.isNaN(this.ticket.getStopPrice())) this.lastLimitPrice = this.ticket.getStopPrice();
            if (Double.isNaN(this.lastLimitPrice))
                this.lastLimitPrice =
                        OrderEntryUtil.defaultIfNaN(this.ticket.getContract(), this.ticket.getSide(), this.ticket.getPrice(),
                                                    marketPrice);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - event: pl market price updated");
        }
    }

    final void onPositionsUpdated()
    {
        try {
            this.realizedLabel.setValue(this.bestField.getMarketValue(0));
            refreshPositionVisibility();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - event: pl positions set updated");
        }
    }

    private StringActionListener getActionSink()
    {
        return this;
    }

    private void setHostStatus(String status)
    {
        this.host.setPreviewTitle(status);
    }

    final void setHostBusy(boolean busy)
    {
        this.host.setPreviewVisible(busy);
    }

    @Override
    public AccountDescription getModel()
    {
        return this.accountPanel.getInstrument();
    }

    @Override
    public JComponent getView()
    {
        return this;
    }

    @Override
    public ObjectListView getStyle()
    {
        return this.overlays.getView();
    }

    /**
     * Synchronized because getListView hands the same list to other readers. The list holds at
     * most the paper-trade watermark.
     */
    private void refreshOverlays()
    {
        synchronized (this.overlays) {
            this.overlays.clear();
            if (this.watermark != null) {
                this.overlays.add(this.watermark);
            }
        }
    }

    /**
     * If the setting matches none of the four values, focus is left where it is.
     */
    final void applyDefaultFocus()
    {
        try {
            if (isDefaultFocusQuantity()) {
                JComponent component = this.quantityPanel.getQuantityComponent();
                if (component != null) {
                    Component component1 = SwingUtils2.findFocusableComponent(component);
                    if (component1 != null) component1.requestFocus();
                }
            } else if (isDefaultFocusPrice()) {
                if (this.priceField != null) {
                    Component component = SwingUtils2.findFocusableComponent(this.priceField);
                    if (component != null)
                        component.requestFocus();
                }
            } else if (isDefaultFocusYes()) this.buttonsPane.focusSubmit();
            else if (isDefaultFocusNo()) this.buttonsPane.focusCancel();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - event: ancestor added");
        }
    }

    /**
     * Pins the minimum, maximum and preferred width of each label to the widest text while keeping
     * their heights. Null or empty input leaves the labels untouched.
     */
    private void alignLabelWidths(ObjectListView labels, Font font)
    {
        try {
            if ((font == null) || (labels == null) || (labels.size() == 0))
                return;
            int maxWidth = 0;
            for (int i = 0; i < labels.size(); i++) {
                JLabel label = (JLabel)labels.get(i);
                label.setFont(font);
                maxWidth =
                        Math.max(maxWidth, label.getFontMetrics(font).stringWidth(label.getText()));
            }
            for (int i = 0; i < labels.size(); i++) {
                JLabel label = (JLabel)labels.get(i);
                Dimension minimumSize = label.getMinimumSize();
                label.setMinimumSize(new Dimension(maxWidth, minimumSize.height));
                Dimension maximumSize = label.getMaximumSize();
                label.setMaximumSize(new Dimension(maxWidth, maximumSize.height));
                Dimension preferredSize =
                    label.getPreferredSize();
                label.setPreferredSize(new Dimension(maxWidth, preferredSize.height));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - update labels");
        }
    }

    /**
     * With an empty price, for example on market orders, the value is based on the primary leg's
     * market price.
     */
    final void updateMonetaryValue()
    {
        try {
            double value = this.priceField.getValue();
            if (Double.isNaN(value))
                value = this.bestField.getPrice(this.ticket.getPrimaryLegIndex());
            this.quantityPanel.updatePrice(value);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - update monetary value");
        }
    }

    private void initDetails()
    {
        try {
            double value = this.priceField.getValue();
            this.legDetails.setBidAsk(value, Double.NaN, Double.NaN);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - init detils");
        }
    }

    final void updateDetails()
    {
        try {
            double value = this.priceField.getValue();
            this.legDetails.setMarketPrices(value, Double.NaN, Double.NaN);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - update detils");
        }
    }

    final boolean isSubmitFromInstructions()
    {
        return (Boolean)OrderEntrySettings.getInstance().getValue("order preview - submitting order in special instructions field");
    }

    /**
     * Recomputes the quantity step as account level times the market panel's quantity factor, and
     * rescales the current quantity when the step changes. For example, an old step of 100, a new
     * step of 200 and a quantity of 300 give round(200 × 300 / 100) = 600. Because of the
     * Math.max, an old step of 0 or a zero quantity always yields 1.
     */
    final void updateQuantityIncrement()
    {
        try {
            int quantityIncrement =
                OrderEntryAPI.getInstance().getAccountLevel(this.accountPanel.getInstrument(),
                                                            OrderEntryController.getInstance().getTradingMode()) *
                this.marketPanel.getQuantityFactor();

            int quantity = this.quantityPanel.getQuantity();
            int maxQuantity = this.quantityPanel.getQuantityMax();
            if (maxQuantity != quantityIncrement) {
                // rescale the quantity to the new increment, never below one
                int max = Math.max(1, (int)
                                     Math.round(quantityIncrement * quantity / (double)maxQuantity));
                this.quantityPanel.setQuantityMax(quantityIncrement);
                this.quantityPanel.setQuantity(max);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CXLR - Stocks - update quantity increment");
        }
    }
}
