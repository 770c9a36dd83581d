/*
 * Runs the cancel/replace form for a live order. The constructor wraps the order's ticket in a new
 * ReplacementTicket, builds the editors, lays them out in buildLayout and registers this panel as
 * their listener. Field edits reach the ticket through updateTicket, and newer order states reach
 * it through updateFromOrder. Both write under the shared lock, and the updatesEnabled flag stops
 * one from writing back while the other runs. updateButtons decides whether Submit is enabled,
 * handleAction runs the checks before submitting, and destroy detaches and releases what the
 * constructor created.
 */
package CVS.order.entry.widgets;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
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
import CVS.contract.ProductContract;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.order.OpenClose;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.ReplacementTicket;
import CVS.quotes.PriceConverter;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.VirtualPLEngine;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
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
 * Abstract only because subclasses supply the monetary value row through createDetailPanel. The
 * panel registers itself, as a StringActionListener, with its editors and buttons, so their events
 * come back through actionPerformed and handleAction.
 */
abstract class CancelReplacePanel extends FormRowBuilder implements StringActionListener, OrderWidget, OrderContextProvider
{
  /**
   * Working ticket the form edits. It is built in the constructor, written by updateTicket and
   * updateFromOrder while holding lock, and returned by getOrder.
   */
  ReplacementTicket ticket;

  private OrderEditorPanel quantityField;
  private CurrencyValueRow valueField;
  PriceEditor priceField;
  PriceEditor limitField;
  OrderSessionEditor sessionField;
  OrderTypePane orderTypeField;
  private OrderLifetimeEditor lifetimeField;
  private JTextField instructionsField;
  private SpecialInstructionsKeyListener keyHandler;
  private LegDetailsPane detailsPanel;
  private PriceLegPanel marginPanel;
  private OrderButtonsPane actionPanel;

  /**
   * Hosting dialog. It receives the title, preview visibility, fit-to-content and keep-on-screen
   * requests from this panel.
   */
  OrderControlSubset dialogHost;
  
  /**
   * Bid/ask source shared by the price cell and both leg panels. getStopLossReference and
   * getTakeProfitReference fall back to it when the ticket has no price.
   */
  private OptionQuote referencePrices;
  
  private ContingencyEditor stopLossField;
  private ContingencyEditor takeProfitField;
  private ContingencyUpdater contingencies;
  private EntryValidator contingencyHandler;


  private InstrumentLabelPanel instrumentField;
  private AncestorVisibilityHandler ancestorListener;
  private ButtonActionListener valueListener;
  private PaneStateListener lifetimeListener;
  private MarketPriceListener marketListener;
  private OrderPreviewPanel marketDisplay;
  private EntryPreviewPanel accountDisplay;
  VirtualPLEngine priceQuotes;
  CurrencyLabel realizedPlBox;
  /**
   * Default written into the price field when the order type switches to a limit type while the
   * price is empty. Starts as NaN and is kept current by onMarketPriceUpdated.
   */
  double lastStopLoss;
  /**
   * Default written into the limit field when the order type switches to a stop-with-limit type
   * while the limit is empty. Starts as the ticket's stop price.
   */
  double lastTakeProfit;


 

  private Overlay notice;
  /**
   * Holds at most the paper-trade overlay, because refreshNotices clears it before adding. Exposed
   * through getStyle.
   */
  private ObjectList messages;

  private ComponentPanel contentPanel;
  private ComponentPanel plPanel;

  CVSOrder order;
  boolean replaceMode;
  /**
   * Tracks the price and limit editors. Its commitChanges must succeed before a Submit goes ahead,
   * and destroy unregisters both editors before releasing it.
   */
  private PriceAdjustmentTracker validator;
  private StatusMessagePanel statusPanel;
  private PreviewLastTickController priceModel;

  /**
   * Cleared by updateFromOrder while it pushes the order's quantity into the editor, so any
   * updateTicket call in that window returns without writing to the ticket.
   */
  private boolean updatesEnabled = true;
  private boolean ticketModified;
  private int lastVersion;               //remaining quantity of the last received order
  /**
   * Set after a quantity edit from outside the shown methods. updateTicket consumes it, resets it
   * and recomputes ticketModified from it.
   */
  boolean quantityChanged;

  /**
   * Count fill states seen while the quantity editor has focus. Only the first FILLED and the
   * first PARTIALLY_FILLED event each show a dialog.
   */
  private int partialFillWarnings = 0;
  private int filledWarnings = 0;
  /**
   * Monitor held by updateTicket and by the ticket-writing block of updateFromOrder, so the two
   * never change the ticket at the same time.
   */
  private Object lock = new Object();



  /**
   * INITIALIZATION
   */

  public CancelReplacePanel(OrderControlSubset dialogHost, CVSOrder order, MultiLegOrder inputTicket, boolean replaceMode)
  {
	  
	// The host and order are stored first because setTitle forwards to dialogHost, and later steps
	// read the order's account, id and remaining quantity.
	this.dialogHost = dialogHost;

	  this.order = order;

    /* Copy the ticket */
    if(inputTicket instanceof ReplacementTicket)
    	this.ticket = new ReplacementTicket((ReplacementTicket)inputTicket);    
    else 
    	this.ticket  = new ReplacementTicket(inputTicket, order);

    this.replaceMode = replaceMode;

    setBackground(Color.WHITE);
    setTitle(Messages.getMessage("OrderEntry", "id_cancel_replace_order_preview_uppercase"));

    this.quantityChanged = false;
    this.ticketModified = false;
    this.lastVersion = order.getRemainingQty();

    messages = new ObjectList(1);

    /* Prepare default contract */
    ProductContract contract;
    // Only a ProductContract feeds the quote and leg panels. Any other contract type, or a missing
    // ticket contract, leaves contract null and the panels are built without one.
    if(ticket != null && ticket.getContract() != null && ticket.getContract() instanceof ProductContract)
    	contract = (ProductContract)ticket.getContract();
    else
      contract = null;
	
    // Created before the price cell and leg panels because all three share this quote source.
    referencePrices = new OptionQuote(contract);
    
    /* Prepare price cell */
    PriceTooltipCell priceCell = new PriceTooltipCell(contract, referencePrices, new FocusingValueListener(this));
    
    marginPanel = new PriceLegPanel(contract, 1, referencePrices, priceCell);
    detailsPanel = new LegDetailsPane(contract, referencePrices);

    AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef(order.getAccount());

    instrumentField = new InstrumentLabelPanel(account);

    marketDisplay = new OrderPreviewPanel(order, false, true);
    marketListener = new MarketPriceListener(this);

    accountDisplay = new EntryPreviewPanel(ticket, false, true);

    // The overlay exists only when the Paper Trading setting is on. refreshNotices publishes it
    // through messages.
    notice = isPaperTrading() ? Watermarks.createPaperTrade() : null;

    validator = new PriceAdjustmentTracker();

    // NaN means no default price yet. onMarketPriceUpdated fills it from the ticket price or the
    // market.
    lastStopLoss = Double.NaN;
    lastTakeProfit = ticket.getStopPrice();

    realizedPlBox = new CurrencyLabel(
        Messages.getMessage("OrderEntry", "potential_realized"), true, true);
    realizedPlBox.setShowNA(true);
    realizedPlBox.setToolTipText(Messages.getMessage("OrderEntry", "id_potential_realized"));
    // When the feature is not enabled by default, the P/L box gets a fixed size of 280 by 110, the
    // same size buildPlPanel gives margin_panel in that mode.
    if(!OrderEntryUtilities.isEnabledByDefault()){
      realizedPlBox.setHeight2(110);
      realizedPlBox.setWidth2(280);
    }

    lifetimeListener = new PaneStateListener(this);

    // The P/L engine works on the ticket and gets its account through this panel, which is the
    // account source passed to setAccountSource.
    priceQuotes = new VirtualPLEngine(ticket, true, true);
    priceQuotes.setAccountSource(this);

    priceModel = new PreviewLastTickController(ticket, priceQuotes);
    statusPanel = new StatusMessagePanel(priceModel);
    statusPanel.setPreferredSize(new Dimension(100, 50));

    /* Lifetime */
    lifetimeField = new OrderLifetimeEditor("Lifetime");
    lifetimeField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    lifetimeField.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
    if(order!= null)
    {
      lifetimeField.setAccount(account);
      lifetimeField.setSecurity(order.getContract());
    }
    // Needs lifetimeField and order, both set above. It copies time in force and minimum quantity
    // from the ticket into the editor.
    loadLifetime();

    /* Session type */
    sessionField = new OrderSessionEditor(ticket, instrumentField.getInstrument(), "Session", false);

    /* Special instructions */
    instructionsField = new JTextField();
    instructionsField.setAutoscrolls(true);

    /* Price & limit & stops */
    char priceChar = OrderEntryUtil.getTicketPfi(ticket);
    // In decimal price display the format character comes from the contract, replacing the one
    // derived from the ticket.
    if(PriceConverter.isDecimal())
      priceChar = PriceConverter.getPriceFormatChar(contract);

    priceField =
        new PriceEditor("Price", priceChar);
    limitField =
        new PriceEditor("Limit", priceChar);

    stopLossField =
        new ContingencyEditor("Stop Loss", priceChar, new BidValueSource(this));
    takeProfitField =
        new ContingencyEditor("Take Profit", priceChar, new AskValueSource(this));

    // Connects the ticket with both contingency editors. updateFields runs once here, before
    // buildLayout configures those editors.
    contingencies = new ContingencyUpdater(ticket, stopLossField, takeProfitField);
    contingencies.updateFields();

    contingencyHandler = new EntryValidator(contingencies);

    actionPanel = new OrderButtonsPane(ticket);

    int legIndex = 0;
    // Finds the current leg for the quantity editor. If getCurrentLeg is outside 0..legCount-1,
    // the index stays 0. Example: with three legs, a current leg of 2 gives 2 and a current leg of
    // 5 gives 0.
    for(int i = 0; i < ticket.getLegCount(); i ++)
    {
      if(i == ticket.getCurrentLeg())
      {
        legIndex = i;
        break;
      }
    }

    /* Init Quantity and value */
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    // getModel reads instrumentField, so it must already exist. The account-level value for the
    // trading mode goes to the quantity editor as both its third and its fifth argument.
    int min = api.getAccountLevel(getModel(), OrderEntryController.getInstance().getTradingMode());

    quantityField = new OrderEditorPanel(
        "Quantity",
        ticket.getLegQuantity(legIndex),
        min,
        Integer.MAX_VALUE, min,
        ticket.getLegContract(legIndex),
        OrderMode.REPLACE_ORDER);

    // Abstract hook called from the constructor, so a subclass override runs before that
    // subclass's own field initializers and cannot depend on them. buildLayout sets the returned
    // row's font and width.
    valueField = createDetailPanel(contract);

    // orderTypeField is created inside buildLayout. Listener wiring on it and updateFieldStates
    // must therefore come after this call.
    buildLayout();

    /* Observers */
    priceQuotes.addListener(lifetimeListener);
    lifetimeField.addActionListener(asComponentsHost());

    valueListener = new ButtonActionListener(this);
    quantityField.setBorderStyle(asComponentsHost());
    quantityField.addStartStopListener(valueListener);

    // The price editor is wired and registered with the validator only when present. destroy
    // applies the same check when undoing this.
    if(priceField != null)
    {
      priceField.addListener(asComponentsHost());
      priceField.addStartStopListener(valueListener);
      validator.register(priceField, Messages.getMessage("OrderEntry", "Price"));
    }

    orderTypeField.addListener(asComponentsHost());
    limitField.addListener(asComponentsHost());
    validator.register(limitField, Messages.getMessage("OrderEntry", "Limit"));
    actionPanel.addActionListener(asComponentsHost());

    //Contingencies
    stopLossField.addListener(asComponentsHost());
    takeProfitField.addListener(asComponentsHost());

    keyHandler = new SpecialInstructionsKeyListener(this);
    instructionsField.addKeyListener(keyHandler);

    api.addEventListener(marketListener);

    // Initial sync: enable states from the selected order type, then ticket values from the
    // editors, then the session lock-down from the contract's available variants.
    updateFieldStates();
    updateTicket();
    updateSessionChoice();

    ancestorListener = new AncestorVisibilityHandler(this);
    addAncestorListener(ancestorListener);

    refreshRealizedPl();

    // Prefers the API's cached copy of the order, which can be more recent than the one passed in.
    // If the lookup throws it is reported, and with no cached copy the passed order is used.
    CVSOrder orderFromCache = null;
    try
    {
      orderFromCache = api.getOrderEntry(order.getAccount(), OrderEntryController.getInstance().getTradingMode(), order.getThisOrderId());
    }
    catch (Exception e)
      {
      ErrorReporter.report(e,this.getClass());
    }

    if(orderFromCache != null)
    {
      OeLogger.logger.logAtLevel("CXL/R Dialog - constructor - update ticket " + ticket + " with orderFromCache " + orderFromCache, (byte) 0);
      updateFromOrder(orderFromCache);
    }
    else
      updateFromOrder(order);

    // Attached once with zero delay to the Order Entry timer group.
    ViewRefreshTask refreshTask = new ViewRefreshTask(this);
    TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(refreshTask, 0L);

    refreshNotices();
  }

  /**
   * Undoes the constructor. Each editor has its listeners removed before it is destroyed, the
   * shared engines, trackers and lists are released, and super.destroy runs last.
   */
  @Override
  public void destroy()
  {
    if(canClose())
      return;

    OrderEntryAPI.getInstance().removeEventListener(marketListener);
    removeAncestorListener(ancestorListener);

    instructionsField.removeKeyListener(keyHandler);
    quantityField.setTitleStyle(asComponentsHost());
    quantityField.removeStartStopListener(valueListener);
    quantityField.destroy();

    if(priceField != null)
    {
      priceField.removeListener(asComponentsHost());
      priceField.removeStartStopListener(valueListener);
            validator.unregister(priceField);
      priceField.destroy();
    }

    orderTypeField.removeListener(asComponentsHost());
    limitField.removeListener(asComponentsHost());
    validator.unregister(limitField);
    limitField.destroy();
    actionPanel.removeActionListener(asComponentsHost());
    lifetimeField.removeActionListener(asComponentsHost());
    stopLossField.removeListener(asComponentsHost());
    takeProfitField.removeListener(asComponentsHost());

    valueField.destroy();
    lifetimeField.destroy();
    sessionField.destroy();
    orderTypeField.destroy();

    marketDisplay.destroy();
    accountDisplay.destroy();
    statusPanel.destroy();
    // Listener removal precedes release, the same order used for every other listener pairing in
    // this method.
    priceQuotes.removeListener(lifetimeListener);
    priceQuotes.release();

    actionPanel.destroy();
    priceModel.release();
    contingencyHandler.release();
    contingencies.release();
    stopLossField.destroy();
    takeProfitField.destroy();
    validator.release();
    marginPanel.destroy();
    detailsPanel.destroy();

    referencePrices.release();

    instrumentField.destroy();
    messages.release();

    super.destroy();
  }

  /**
   * Full resync in dependency order: P/L visibility, editor enable states, the value row, then the
   * ticket and session lock. initDetails and initContingencies run last and read the editor values
   * set by the earlier steps.
   */
  final void refresh()
  {
    refreshRealizedPl();

    updateFieldStates();
    updateMonetaryValue();

    updateTicket();
    updateSessionChoice();
    initDetails();
    initContingencies();
  }

  /**
   * Override this method and customize it on derived classes
   *
   * @return the row showing the monetary value of the order
   */
  protected abstract CurrencyValueRow createDetailPanel(ProductContract contract);

  /**
   * LAYOUT
   */

  private void buildLayout()
  {
    /* Prepare styles and fonts */

    Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    // baseFont is taken from the account preview, so the bid/ask labels and the margin panel match
    // it. largeFont is that font at 16 points, used for the action buttons.
    Font baseFont = accountDisplay.getFont();
    Font largeFont = FontFactory.deriveFontBySize(baseFont, 16.0F);

    FontMetrics fm = getFontMetrics(boldFont);

    /* Dialog labels */
    JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account"));
    JLabel accountReferenceLabel = new JLabel("#" + order.getThisOrderId());
    JLabel accountScreenLabel = new JLabel(Messages.getMessage("OrderEntry", "id_change_to"));
    JLabel instructionsLabel = new JLabel(Messages.getMessage("OrderEntry", "id_instructions"));
    JLabel quantityLabel = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
    JLabel priceLabel = new JLabel(Messages.getMessage("OrderEntry", "Price"));
    JLabel orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_type"));
    JLabel sessionLabel = new JLabel(Messages.getMessage("OrderEntry", "Session"));
    JLabel lifetimeLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
    /* Dialog value labels */
    JLabel valueLabel = new JLabel(Messages.getMessage("OrderEntry", "id_value"));
    JLabel limitLabel = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
    /* Contingency labels */
    JLabel stopLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_loss"));
    JLabel takeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_take_profit"));

    // Collected only so applyLabelFont can give every label the plain font and one common width.
    // The list is released straight afterwards; the labels themselves stay in use.
    ObjectList edges = new ObjectList();
    edges.add(accountLabel);
    edges.add(accountScreenLabel);
    edges.add(accountReferenceLabel);
    edges.add(instructionsLabel);
    edges.add(quantityLabel);
    edges.add(priceLabel);
    edges.add(orderTypeLabel);
    edges.add(sessionLabel);
    edges.add(lifetimeLabel);
    edges.add(valueLabel);
    edges.add(limitLabel);
    edges.add(stopLabel);
    edges.add(takeLabel);

    applyLabelFont(edges.getView(), plainFont);

    edges.release();
    
    /* Instrument */  
    int horizontalMargin = 20;
    int verticalMargin = 5;

    ComponentPanel instrumentPanel = new TransparentPanel();
    instrumentPanel.setLayout(new BorderLayout(horizontalMargin, 0));
    instrumentPanel.add(accountLabel, BorderLayout.WEST);
    instrumentPanel.add(instrumentField, BorderLayout.CENTER);

    instrumentField.setFont(boldFont);
    // Each leg's bid and ask label from the price model gets the preview font.
    int legCount = ticket.getLegCount();
    for(int i = 0; i < legCount; i ++)
    {
      priceModel.getBidLabel(i).setFont(baseFont);
        priceModel.getAskLabel(i).setFont(baseFont);
    }

    /* Quantity */
    quantityField.setFont(boldFont);
    valueField.setFont(boldFont);
    quantityField.setEditable(false);
    // When the bold font's line height exceeds the quantity editor's preferred height, that line
    // height is passed as the field width.
    int component_height = quantityField.getPreferredHeight();
    if (fm.getHeight()> component_height)
        quantityField.setFieldWidth(fm.getHeight());

    // The quantity editor receives a log prefix naming this dialog and the order id, the OE log
    // and a category name. A failure is reported and the layout continues.
    try
    {
      quantityField.setValue (
          "CXL/R Dialog -> "  +  "Quantity Field Observer" + " -> " +
          (this.order != null ? ("Order: " + order.getThisOrderId() + " -> ") : ""), LogManager2.getInstance().getLog(LogCategory.OE), "order_entry");
    }
    catch (Exception e)
      {
      ErrorReporter.report(e, getClass());
    }

    // Common editor width: the date-text width from calculateEditorWidth, raised to the quantity
    // editor's preferred width if that is larger. Example: 106 against a preferred 120 gives 120.
    // If calculateEditorWidth failed and returned 0, the preferred width is used.
    int width1 = calculateEditorWidth();
    if(width1 < quantityField.getPreferredWidth())
      width1 = quantityField.getPreferredWidth();
    quantityField.setLabelWidth(width1);

    ComponentPanel quantityPanel = labeledRow(quantityLabel, quantityField, horizontalMargin);
    valueField.setWidth2(width1);
    ComponentPanel valuePanel = labeledRowSouth(valueLabel, valueField, horizontalMargin);

    /* Price */
    priceField.setEditable(false);
    priceField.setFont(boldFont);
    // The value from OrderEntryUtil goes to setPriceValue on the price, limit and both contingency
    // editors. The price editor's own value is the raw ticket price.
    double price = OrderEntryUtil.getTicketPrice(ticket);
    priceField.setPriceValue(price);
    priceField.setValue(ticket.getPrice());
    priceField.setWidth2(width1);
    ComponentPanel pricePanel = labeledRow(priceLabel, priceField, horizontalMargin);

    /* Order Type */
    orderTypeField = new OrderTypePane("Order Type");
    orderTypeField.setSelection(instrumentField.getInstrument());
    orderTypeField.setContract(ticket.getContract());
    orderTypeField.setWidth2(width1);
    ComponentPanel orderTypePanel = labeledRow(orderTypeLabel, orderTypeField, horizontalMargin);

    /* Limit */
    limitLabel.setFont(plainFont);
    // The limit editor takes the raw calculateEditorWidth result, not width1.
    limitField.setWidth2(calculateEditorWidth());
    limitField.setEditable(false);
    limitField.setFont(boldFont);
    limitField.setPriceValue(price);
    // The limit editor shows the ticket's stop price only for stop-with-limit types other than
    // LIMIT. In every other case it gets NaN.
    if(OrderEntryUtilities.isStopWithLimitType(ticket.getOrderType()))
    {
      limitField.setValue(ticket.getOrderType() != OrderType.LIMIT ? ticket.getStopPrice() : Double.NaN);
    }
    else
    {
      limitField.setValue(Double.NaN);
    }

    /* Lifetime */
    lifetimeField.setFont(boldFont);
    lifetimeField.setLifetimeWidth(width1);
    lifetimeField.setWidth2(width1);
    ComponentPanel lifetimePanel = labeledRow(lifetimeLabel, lifetimeField, horizontalMargin);

    /* Session */
    TradeType tradeType = OrderEntryUtilities.resolveSessionType(ticket.getContract());
    sessionField.setSessionType(tradeType);
    sessionField.setWidth2(width1);
    orderTypeField.setExecType(tradeType);
    orderTypeField.setOrderType(ticket.getOrderType());
    ComponentPanel sessionPanel = labeledRow(sessionLabel, sessionField, horizontalMargin);

    stopLossField.setEditable(false);
    stopLossField.setFont(boldFont);
    stopLossField.setPriceValue(price);
    stopLossField.setWidth2(width1);
    ComponentPanel stopLossPanel = labeledRow(stopLabel, stopLossField, horizontalMargin);

    takeProfitField.setEditable(false);
    takeProfitField.setFont(boldFont);
    takeProfitField.setPriceValue(price);
    takeProfitField.setWidth2(width1);
    ComponentPanel takeProfitPanel = labeledRow(takeLabel, takeProfitField, horizontalMargin);

    /* Form assembly */
    ComponentPanel quantityValuePanel = new TransparentPanel();
    quantityValuePanel.setLayout(new BoxLayout(quantityValuePanel, BoxLayout.X_AXIS));
    quantityValuePanel.add(quantityPanel);
    quantityValuePanel.add(Box.createHorizontalStrut(horizontalMargin));
    quantityValuePanel.add(Box.createHorizontalGlue());
    quantityValuePanel.add(valuePanel);

    ComponentPanel typeSessionPanel = new TransparentPanel();
    typeSessionPanel.setLayout(new BoxLayout(typeSessionPanel, BoxLayout.X_AXIS));
    typeSessionPanel.add(orderTypePanel);
    typeSessionPanel.add(Box.createHorizontalStrut(horizontalMargin));
    typeSessionPanel.add(Box.createHorizontalGlue());
    typeSessionPanel.add(sessionPanel);

    ComponentPanel priceLifetimePanel = new TransparentPanel();
    priceLifetimePanel.setLayout(new BoxLayout(priceLifetimePanel, BoxLayout.X_AXIS));
    priceLifetimePanel.add(pricePanel);
    priceLifetimePanel.add(Box.createHorizontalStrut(horizontalMargin));
    priceLifetimePanel.add(Box.createHorizontalGlue());
    priceLifetimePanel.add(lifetimePanel);

    ComponentPanel stopTakePanel = new TransparentPanel();
    stopTakePanel.setLayout(new BoxLayout(stopTakePanel, BoxLayout.X_AXIS));
    stopTakePanel.add(stopLossPanel);
    stopTakePanel.add(Box.createHorizontalStrut(horizontalMargin));
    stopTakePanel.add(Box.createHorizontalGlue());
    stopTakePanel.add(takeProfitPanel);

    ComponentPanel entryFieldsPanel = new TransparentPanel();
    entryFieldsPanel.setLayout(new BoxLayout(entryFieldsPanel, BoxLayout.Y_AXIS));
    entryFieldsPanel.add(quantityValuePanel);
    entryFieldsPanel.add(Box.createVerticalStrut(verticalMargin));
    entryFieldsPanel.add(typeSessionPanel);
    entryFieldsPanel.add(Box.createVerticalStrut(verticalMargin));
    entryFieldsPanel.add(priceLifetimePanel);
    entryFieldsPanel.add(Box.createVerticalStrut(verticalMargin));
    entryFieldsPanel.add(stopTakePanel);

    /* Instructions */
    ComponentPanel instructionsPanel = new TransparentPanel();
    instructionsPanel.setLayout(new BorderLayout(horizontalMargin, 0));
    instructionsPanel.add(instructionsField, BorderLayout.CENTER);
    instructionsPanel.add(instructionsLabel, BorderLayout.WEST);

    instructionsField.setBorder(BorderFactory.createTitledBorder(""));

    String s1 = ticket.getSpecialInstructions();
    instructionsField.setText(s1);
    instructionsField.setFont(plainFont);

    actionPanel.setFont(largeFont);

    /* Replacement preview */
    ComponentPanel accountPanel = new TransparentPanel();
    accountPanel.setLayout(new BorderLayout(horizontalMargin, 0));
    accountPanel.add(accountScreenLabel, BorderLayout.WEST);
    accountPanel.add(accountDisplay, BorderLayout.CENTER);

    /* Order preview */
    ComponentPanel orderPanel = new TransparentPanel();
    orderPanel.setLayout(new BorderLayout(horizontalMargin, 0));
    orderPanel.add(accountReferenceLabel, BorderLayout.WEST);
    orderPanel.add(marketDisplay, BorderLayout.CENTER);

    // address and overall come from two preview settings, cast directly to Boolean. The P/L footer
    // is built and placed at the bottom of the preview only if either is true.
    boolean address = (Boolean)OrderEntrySettings.getInstance().getValue("Preview the order with additional margin");
    boolean overall = (Boolean)OrderEntrySettings.getInstance().getValue("order preview - show realized P/L");

    plPanel = new TransparentPanel();
    //add the P/L panel footer
    ComponentPanel previewPanel = new TransparentPanel();
    previewPanel.setLayout(new BorderLayout());

    if(address || overall)
    {
      buildPlPanel();

      previewPanel.add(plPanel,BorderLayout.SOUTH);
    }

    marginPanel.setFont(baseFont);

    /* Pull it all together */
    ComponentPanel bodyPanel = new TransparentPanel();
    bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));

    bodyPanel.add(entryFieldsPanel);
    bodyPanel.add(Box.createVerticalStrut(verticalMargin * 6));

    if(isQuantityRowVisible())
    {
      bodyPanel.add(instructionsPanel);
      bodyPanel.add(Box.createVerticalStrut(verticalMargin));
    }

    bodyPanel.add(previewPanel);

    contentPanel = new TransparentPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 25));

    contentPanel.add(Box.createVerticalStrut(20));
    contentPanel.add(instrumentPanel);
    contentPanel.add(Box.createVerticalStrut(30));
    contentPanel.add(orderPanel);
    contentPanel.add(accountPanel);
    contentPanel.add(Box.createVerticalStrut(30));

    contentPanel.add(bodyPanel);
    contentPanel.add(Box.createVerticalStrut(30));
    contentPanel.add(marginPanel);
    contentPanel.add(Box.createVerticalStrut(30));
    contentPanel.add(actionPanel);

    setLayout(new BorderLayout(30, 10));
    add(contentPanel, BorderLayout.CENTER);

    add(detailsPanel, BorderLayout.WEST);
    // The status bar setting also changes the outer border. The bottom margin is 5 with the bar
    // and 25 without it.
    if(showStatusBar())
    {
      this.statusPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,0,0,0), statusPanel.getBorder()));
      add(statusPanel, BorderLayout.SOUTH);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    else
    {
      setBorder(BorderFactory.createEmptyBorder(5, 5, 25, 5));
    }

    /* Give both preview panels a common width */
    int minWidth1 = detailsPanel.getPreferredSize().width + 90;
    int minWidth2 = contentPanel.getPreferredSize().width;
    int fillWidth1 = clampWidth(minWidth1, minWidth2, accountDisplay.getMaxWidth());
    int fillWidth2 = clampWidth(minWidth1, minWidth2, marketDisplay.getMaxWidth());
    int messageWidth = Math.max(fillWidth1, fillWidth2);

    accountDisplay.setTextWidth(messageWidth);
    marketDisplay.setTextWidth(messageWidth);

    // Runs after every panel is added, because resize reads the content, details and status
    // panels' preferred sizes.
    resize();
  }
  
  /**
   * Rebuilds the P/L footer. removeAll and a fresh layout come first, so a second call does not
   * stack boxes on the first.
   */
  private void buildPlPanel()
  {
    plPanel.removeAll();
    plPanel.setLayout(new BorderLayout());

    int position_field = 0;
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    OrderEntryController controller = OrderEntryController.getInstance();
    AccountDescription account = instrumentField.getInstrument();
    TradingMode accountType = controller.getTradingMode();
    NetPosition position = api.getPositionFor(
        account != null ? account.getDescriptor() : null,
        accountType,
        ticket.getContract());
    // True for a position on this account, trading mode and contract that has positive quantity on
    // the side opposite to the ticket. Example: a SELL ticket against a BUY position of 10 gives
    // true; the same side, or quantity 0, gives false.
    boolean positionOpen = (position != null) && (position.getOrderQuantity() > 0) && (position.getSide() != ticket.getSide());
    
    ComponentPanel margin_panel = new TransparentPanel();
    if(!OrderEntryUtilities.isEnabledByDefault())
    {
      margin_panel.setHeight2(110);
      margin_panel.setWidth2(280);
    }

    // Nothing is added unless the cxlr realized P/L preview setting is on. Even then, the realized
    // P/L box appears only when positionOpen is also true.
    boolean positionOpen1 = showPlPreview();
    
    if(OrderEntryUtilities.isEnabledByDefault())
    {
      if(!positionOpen1)
        return;
      else
      {
        // component_value is either 0 or 1. With 0, this branch adds nothing to plPanel, so the
        // footer stays empty.
        int component_value=0;
        if(positionOpen1 && positionOpen)
          component_value++;
        if(component_value>0)
        {
          margin_panel.setLayout(new GridLayout(1,component_value));
          if(positionOpen1 && positionOpen)
            margin_panel.add(realizedPlBox);
          plPanel.add(margin_panel, BorderLayout.CENTER);
        }
      }
    }
    else
    {
      margin_panel.setBorder(null);
      if(!positionOpen1)
        return;    
      else
      {
        int component_value=0;
        if(positionOpen1 && positionOpen)
          component_value++;
        // A GridLayout with 0 rows and 1 column lets the rows grow as needed, so margin_panel is
        // still added, with its etched border, when component_value is 0.
        if(positionOpen1)
          margin_panel.setLayout(new GridLayout(component_value,1));
        if(positionOpen1 && positionOpen)
          margin_panel.add(realizedPlBox);
        
        realizedPlBox.setBorder(BorderFactory.createEmptyBorder());
        margin_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        plPanel.add(margin_panel, BorderLayout.CENTER);
      }
    }    
  }  

  /**
   * LOGIC
   */

  @Override
  public void actionPerformed(String action)
  {
    // Catches every Throwable so a failure in an action never propagates back into the component
    // that fired it. The action string is included in the report.
    try
    {
      handleAction(action);
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - actions performed: " + action);
    }
  }

  /**
   * Only Submit is gated. It must have the button enabled, pass the leg-session check and have the
   * validator commit. Every other action, and a Submit that passes, runs as an ActionTask through
   * SwingUtils.runLargeOperationNamed.
   */
  protected void handleAction(String action)
  {
      if(action.equals("Submit"))
    {
        if(!actionPanel.isSubmitEnabled())
          return;

        if(!validateLegSessions())
          return;

        if(!validator.commitChanges())
            return;

        // The time-in-force warning applies only when the original order has a routing primary.
        // Example: a DAY order changed to GTD shows a confirmation, and declining it stops the
        // submit before the ActionTask is queued.
        if(order.getRoutingPrimary() != null)
        {
            boolean isDayOrder = (order.getDuration() == TimeInForce.DAY);
            boolean isNewEntryGTorGTD = (ticket.getTimeInForce() == TimeInForce.GTC) || (ticket.getTimeInForce() == TimeInForce.GTD);
            if(isDayOrder && isNewEntryGTorGTD)
            {
                // The message is copied into information before the builder is recycled, because a
                // builder returned to the pool may be reused.
                StringBuilder contingentWarning = StringBuilderPool.borrow();
                contingentWarning.append(Messages.getMessage("OrderEntry", "id_contingent_order_warning") + "\n" + Messages.getMessage("OrderEntry", "Are you sure you want to continue?"));
                String information = contingentWarning.toString();
                StringBuilderPool.recycle(contingentWarning);

                ConfirmationDialog conf = new ConfirmationDialog(information);
                conf.showDialog(this, Messages.getMessage("OrderEntry","Warning"), true);
                if(!conf.wasConfirmed())
                    return;
            }
        }
    }
    SwingUtils.runLargeOperationNamed(new ActionTask(this, action), "OP - Action Performed" + " - " + "LOW");
  }

  /**
   * Mark the ticket as entered by the user when it was modified.
   */
  final void markUserEdit()
  {
    // Only sets the origin to USER. It never sets it back, and does nothing while ticketModified
    // is false.
    if(this.ticketModified)
        this.ticket.setOrigin(OrderOrigin.USER);            
  }

  @Override
  public MultiLegOrder getOrder()
  {
    return ticket;
  }

  final void updateFieldStates()
  {
    // The type is read from the order-type pane, not the ticket, so enable states follow the
    // current selection even before updateTicket saves it.
    OrderType type = orderTypeField.getOrderType();

    if(priceField != null)
    {
      /* Enable or disable price field */
      if(!OrderEntryUtilities.isLimitType(type))
        priceField.setValue(Double.NaN);
      // For non-limit types the price editor is cleared to NaN and disabled. The limit editor gets
      // the same treatment for types without a stop limit, and the lifetime editor receives the
      // type last.
      priceField.setEnabled(OrderEntryUtilities.isLimitType(type));
    }

    /* Enable or disable limit field */
    boolean isStopLimit = OrderEntryUtilities.isStopWithLimitType(type);
    if(!isStopLimit)
      limitField.setValue(Double.NaN);

    limitField.setEnabled(isStopLimit);

    /* Update lifetime field */
    lifetimeField.setOrderType(type);
  }

  /**
   * Apply display edits of the Ticket.
   */
  final void updateTicket()
  {
    // The whole update holds lock, so it cannot interleave with updateFromOrder. While
    // updatesEnabled is false it returns at once, and the finally-free catch reports any failure
    // without rethrowing.
    synchronized (lock)
    {
      try
      {
        if(!updatesEnabled) return;
  
        TradeType tradeType = sessionField.getSessionType();
  
        // For each leg, the current leg takes the quantity editor's value. Every leg's contract is
        // normalized, converted to the selected session's code and stored back, and its open/close
        // is cleared.
        for(int i = 0; i < ticket.getLegCount(); i ++)
        {
          if(i == ticket.getCurrentLeg())
          {
            ticket.setLegQuantity(i, quantityField.getRowHeight());
          }
  
          SecurityCache cache = SecurityCache.getInstance();
          Contract leg = cache.normalize(ticket.getLegContract(i));
          leg = cache.convert(leg, OrderEntryUtilities.sessionTypeToCode(tradeType));
          ticket.setLegContract(i, leg);
          ticket.setLegOpenClose(i,(OpenClose)null);
        }
  
        if(priceField != null)
        {
          ticket.setPrice(priceField.getValue());
        }
  
        // Defaults are applied before setOrderType, because both checks compare the ticket's old
        // type with the newly selected one. Example: switching MARKET to LIMIT with an empty price
        // writes lastStopLoss into both the editor and the ticket.
        OrderType newType = orderTypeField.getOrderType();
        /* Set useful defaults when type change */
        if(!OrderEntryUtilities.isLimitType(ticket.getOrderType())
           && OrderEntryUtilities.isLimitType(newType)
           &&priceField!=null && Double.isNaN(priceField.getValue()))
        {
          priceField.setValue(lastStopLoss);
          ticket.setPrice(lastStopLoss);
        }
  
        if(!OrderEntryUtilities.isStopWithLimitType(ticket.getOrderType())
           && OrderEntryUtilities.isStopWithLimitType(newType)
           &&limitField!=null && Double.isNaN(limitField.getValue()) )
        {
          limitField.setValue(lastTakeProfit);
          ticket.setStopPrice(lastTakeProfit);
        }
  
        /* Save order type and limits */
        ticket.setOrderType(newType);
  
        /* Modify session type, if needed */
        Contract contract = ticket.getContract();
        // A session change means the contract's resolved session differs from the selected one. It
        // takes the scheduleUpdate path on the P/L engine; otherwise the faster entryUpdated is
        // used.
        TradeType resolved = OrderEntryUtilities.resolveSessionType(contract);
        boolean sessionChange = resolved != tradeType;

        // The stop price is copied from the limit editor on every pass, NaN included, so a limit
        // cleared by updateFieldStates also clears the ticket's stop price.
        ticket.setStopPrice(limitField.getValue());
  
        /* Save time in force */
        applyLifetime();
  
        /* Save contingencies */
        contingencies.updateEntry();
  
        /* Re-price */
        accountDisplay.refresh();
  
        if(sessionChange)
        {
          priceQuotes.scheduleUpdate();
        }
        else
        {
          /* Fast update */
          priceQuotes.entryUpdated();
        }
  
        // ticketModified compares lastVersion, the remaining quantity of the last order update,
        // with the ticket's version. Example: lastVersion 100 against version 100 gives false, and
        // against 80 gives true.
        if(quantityChanged)
        {
          quantityChanged = false;
  
          if(lastVersion == ticket.getVersion())
            ticketModified = false;
          else
            ticketModified = true;
        }
  
        // Ends with the button states, notices and resize, then asks the host to keep the dialog
        // on screen.
        updateButtons();
        refreshNotices();
        resize();
        notifyLayoutChanged();
      }
      catch(Throwable e)
      {
        ErrorReporter.report(e, getClass());
      }
    }
  }

  private boolean isPaperTrading()
  {
    return (Boolean)SettingsManager.getInstance().getSetting("Paper Trading");
  }

  private boolean validateLegSessions()
  {
    /* Check sessions against combo elements; leg trading kind 1 is pit-traded, 2 electronic */
    boolean hasEt = false;
    boolean hasTz = false;
    boolean hasCe = false;

    for(int i=0; i<ticket.getLegCount(); i++)
    {
      Contract leg = ticket.getLegContract(i);
      if(leg == null) continue;

      // Each leg's kind is read from its instrument's getPrecision, using the values in the
      // comment above. Legs of other kinds, and null legs, set no mismatch flag.
      byte session = leg.getInstrument().getPrecision();
      if(session == 1)
        hasTz = true;
      else if(session == 2)
        hasEt = true;
      else if(session == 0)
      hasCe = true;
    }

    // Any pit-traded leg under an electronic combo session, or any electronic leg under a
    // pit-traded one, shows a modal error over the active window and returns false, which ends
    // Submit in handleAction. Example: legs of kinds 1 and 2 with ELECTRONIC selected fail on the
    // first check.
    TradeType comboSession = sessionField.getSessionType();
    if(comboSession == TradeType.ELECTRONIC && hasTz)
    {
      // The separator parameter supplies the line break used inside the localized message.
      HashMap params = new HashMap(1);
      params.put("separator","\n");
      String message = Messages.getMessage("OrderEntry","order ticket: pit-traded leg session vs electronic combo session", params);
      MessageWindow errorWindow = new MessageWindow(message, MessageWindow.errorLevel);
      errorWindow.showDialog(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
      errorWindow.destroy();
      return false;
    }
    else if(comboSession == TradeType.PIT_TRADED && hasEt)
    {
      HashMap params = new HashMap(1);
      params.put("separator","\n");
      String message = Messages.getMessage("OrderEntry","order ticket: electronic leg session vs pit-traded combo session", params);
      MessageWindow errorWindow = new MessageWindow(message, MessageWindow.errorLevel);
      errorWindow.showDialog(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
      errorWindow.destroy();
      return false;
    }

    return true;
  }

  private void updateSessionChoice()
  {
    Contract contract = ticket.getContract();
    ContractFactory fact = ContractFactory.getInstance();
    // Modes 1 and 2 give the floor and electronic variants of the contract. A missing variant
    // locks the editor to the other session. When both exist the editor is left untouched, and
    // when both are missing the first branch wins and ELECTRONIC is locked.
    Contract floor = fact.applyMode(contract, (byte) 1);
    Contract electronic = fact.applyMode(contract, (byte) 2);

    /* Lock-down session if needed */
    if(floor == null)
    {
      sessionField.setSessionType(TradeType.ELECTRONIC);
      sessionField.setEnabled(false);
    }
    else if(electronic == null)
    {
      sessionField.setSessionType(TradeType.PIT_TRADED);
      sessionField.setEnabled(false);
    }
  }

  private void loadLifetime()
  {
    // Copies time in force and minimum quantity from the ticket into the editor. applyLifetime
    // does the reverse.
    TimeInForce lifetime = ticket.getTimeInForce();
    lifetimeField.setLifetime(lifetime);
    lifetimeField.setMinQty(ticket.getMinQuantity());

    lifetimeField.setAccount(OrderEntryAPI.getInstance().getAccountForRef(order.getAccount()));
  }

  final void applyLifetime()
  {
    TimeInForce lifetime = lifetimeField.getLifetime();
    ticket.setTimeInForce(lifetime);
    // Only GTD stores an expiry and only FAK stores a minimum quantity, and FAK writes it only
    // when it is positive. Example: FAK with 0 keeps the ticket's previous minimum; with 5 it sets
    // 5.
    if(lifetime == TimeInForce.GTD)
    {
      ticket.setExpireTime(lifetimeField.getDateMillis());
    }
    else if(lifetime == TimeInForce.FAK)
    {
      int minQty = lifetimeField.getMinQtyWidth();
      if(minQty > 0)
      {
        ticket.setMinQuantity(minQty);
      }
    }
  }

  private boolean isQuantityRowVisible()
  {
      return false;
  }

  private boolean showPlPreview()
  {
      return (Boolean)OrderEntrySettings.getInstance().getValue(
              "cxlr order preview - show realized P/L");
  }

  private boolean useArrowKeys()
  {
      return (Boolean)GeneralSettings.getInstance().getProperties()
              .getProperty("Use UP / DOWN arrows in number editors").getValue();

  }

  private boolean showStatusBar()
  {
      return (Boolean)OrderEntrySettings.getInstance().getValue(
              "cxlr order preview - show status bar");
  }

  /**
   * The four default-focus readers compare the same setting with fixed strings. focusDefaultField
   * tries them in the order Quantity, Price, Yes, No.
   */
  private boolean isDefaultFocusYes()
  {
      if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Yes")) return true;
      return false;
  }

  private boolean isDefaultFocusNo()
  {
    if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("No")) return true;
    return false;
  }

  private boolean isDefaultFocusQuantity()
  {
    if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Quantity")) return true;
    return false;
  }

  private boolean isDefaultFocusPrice()
  {
    if(((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Price")) return true;
    return false;
  }

  private void refreshRealizedPl()
  {
      // Finds the position for the order's account, trading mode and ticket contract. close is
      // true for positive quantity on the side opposite to the ticket, for example a BUY ticket
      // against a SELL position of 5. VisibilityTask3 applies the result through
      // SwingUtils.invokeNowOrLater.
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      OrderEntryController controller = OrderEntryController.getInstance();
      TradingMode accountType = controller.getTradingMode();

      /* Find related position, if any */
      NetPosition position = api.getPositionFor(
          order.getAccount(),
          accountType,
          ticket.getContract());

      /* Decide if we need P/L panel */
      boolean close =
              (position != null) &&
                      (position.getOrderQuantity() > 0) &&
                      (position.getSide() != ticket.getSide());

      /* Show or hide appropriate panels */
      SwingUtils.invokeNowOrLater(new VisibilityTask3(this, close));
  }

  /**
   * Update the form with a changed order.
   *
   * @param update The order with new value, valid for same leg.
   */
  void updateFromOrder(CVSOrder update)
  {
    try
    {
      CVSOrder newOrder = update;
      // Guard against stale updates: an update reporting less filled quantity than the current
      // order, and not dirty, is logged and dropped. Example: current filled 30 and a clean update
      // with filled 20 is ignored.
      if(update.getFilledQty() < this.order.getFilledQty() && !update.isDirty())
      {
        OeLogger.logger.log("CXL/R Dialog: ignore update with " + update + "\nprevOrder is " + this.order);
        return;
      }

      /* Update displays with recent prices */
      this.marketDisplay.setOrder(newOrder);

      /* Check if we should warn the user */
      Component onQuantity = SwingUtils2.findFocusedComponent(this.quantityField);
      // Dialog warnings appear only while focus is inside the quantity editor. Each counter lets
      // its kind show once per panel. Example: a second partial fill with focus there raises
      // partialFillWarnings to 2 and shows nothing.
      if(onQuantity != null)
      {
        StringBuffer warning = new StringBuffer();
        boolean shouldWarn = true;
        if(newOrder.getState() == OrderStatus.FILLED)
        {
          warning.append("WARNING: This order was just filled!\n");
          shouldWarn = (filledWarnings == 0) ? true : false;
          filledWarnings++;
        }
        else if(newOrder.getState() == OrderStatus.PARTIALLY_FILLED)
        {
          warning.append("WARNING: Order quantity was changed by partial fill!\n");
          shouldWarn = (partialFillWarnings == 0) ? true : false;
          partialFillWarnings++;
        }

        /* Warn the user if the warning string is not empty */
        if(warning.length() > 0)
        {
          if(shouldWarn)
          {
            warning.append("Your quantity will be updated");
            MessageWindow investigator =
                new MessageWindow(warning.toString(), true, MessageWindow.warningLevel);
            investigator.showDialog(this, "Warning", true);
            investigator.destroy();
          }
        }
      }

      // Under lock, the ticket takes the order's values and lastVersion takes its remaining
      // quantity. updatesEnabled is cleared so updateTicket cannot write the editor's previous
      // quantity back while setRowHeight changes it.
      synchronized (this.lock)
      {
        /* Update ticket from the order */
        OeLogger.logger.logAtLevel("CXL/R Dialog - update ticket " + ticket + " with order " + newOrder, (byte) 0);
        this.ticket.setFromOrder(newOrder);
        this.lastVersion = newOrder.getRemainingQty();
        OeLogger.logger.logAtLevel("CXL/R Dialog - updated ticket is " + ticket, (byte) 0);
        this.updatesEnabled = false;
        int origQty = 0;
        for(int i = 0; i < ticket.getLegCount(); i ++)
        {
          if(i == ticket.getCurrentLeg())
          {
            origQty = quantityField.getRowHeight();
            quantityField.setRowHeight(ticket.getLegQuantity(i));

            // A difference between the editor's previous value and the new leg quantity is logged
            // as an automatic change caused by partial fills.
            if((origQty - ticket.getLegQuantity(i)) != 0)
            {
              StringBuilder log = StringBuilderPool.borrow();
              log.append("CXL/R Dialog -> Quantity Field Observer" + " -> " + "Order:" + order.getThisOrderId());
              log.append("; Qty Changed AUTOMATICALLY After Receiving Partial Fills");
              log.append("; Initial Qty = " + origQty + "; New Qty= " + ticket.getLegQuantity(i));
              OeLogger.logger.logAtLevel(log.toString(), (byte) 0);
              StringBuilderPool.recycle(log);
            }
          }
        }
      }
      // Re-enabled after the lock is released. The account preview and the P/L engine are then
      // refreshed from the updated ticket.
      this.updatesEnabled = true;

      /* Refresh the preview and P/L */
      accountDisplay.refresh();
      priceQuotes.entryUpdated();

      // order is replaced only after the ticket update, so the stale guard at the top compared
      // against the previous order.
      this.order = newOrder;

      // The status line mirrors the new state: a red warning for FILLED, PARTIALLY_FILLED or
      // PENDING_ACCEPT, and an empty message for any other state.
      if(this.order.getState() == OrderStatus.FILLED)
        statusPanel.showStyledMessage("WARNING: This order was just filled!", Color.RED, true);
      else if(this.order.getState() == OrderStatus.PARTIALLY_FILLED)
        statusPanel.showStyledMessage("WARNING: Order quantity was changed by partial fill!", Color.RED, true);
      else if(this.order.getState() == OrderStatus.PENDING_ACCEPT)
        statusPanel.showStyledMessage("WARNING: Orders with status of Pending Accept cannot be cancel/replaced.\nYou can straight cancel the order or call your broker or help desk.", Color.RED, true);
      else
        statusPanel.showStyledMessage("", Color.RED, true);


      /* Update buttons */

      updateButtons();
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass());
    }
  }

  /**
   * Update states of control buttons.
   */
  private void updateButtons()
  {
    try
    {
      CVSOrder oldOrder = this.order;
      ReplacementTicket newTicket = this.ticket;

      boolean notFilled = false;
      boolean isValid = false;

      if(oldOrder != null && newTicket != null)
      {
        // notFilled is false for FILLED and PENDING_ACCEPT, and true for PARTIALLY_FILLED and
        // every other state.
        if(oldOrder.getState() == OrderStatus.FILLED)
          notFilled = false;
        else if(oldOrder.getState() == OrderStatus.PARTIALLY_FILLED)
          notFilled = true;
        else if(oldOrder.getState() == OrderStatus.PENDING_ACCEPT)
          notFilled = false;
        else
          notFilled = true;

        // Submit also needs the contingency handler to accept the ticket. With a null order or
        // ticket both flags stay false and Submit is disabled.
        if(contingencyHandler.validateEntry(newTicket))
          isValid = true;
        else
          isValid = false;

      }

      /* Determine based on states */
      if(notFilled && isValid)
        actionPanel.enableSubmit();
      else
        actionPanel.disableSubmit();
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - update controls");
    }
  }

  /**
   * Resize to fit the preferred sizes of the panels.
   */
  final void resize()
  {
    Dimension formSize = contentPanel.getPreferredSize();
    Dimension detailSize = detailsPanel.getPreferredSize();
    Dimension mesgSize = statusPanel.getPreferredSize();
    Insets margin = getInsets();

    int spacer = 30;
    // Width is the insets plus the details width, a 30-pixel spacer and the form width. Height is
    // the insets plus the taller of the two, plus the spacer and status height when the bar is
    // shown. Example: insets 5 on each side, details 200x300 and form 400x500 give 640x510, or
    // 640x590 with a 50-pixel status bar.
    int newWidth = margin.left +
        detailSize.width + spacer + formSize.width +
        margin.right;
    int newHeight = margin.top + Math.max(detailSize.height,
                                      formSize.height) + margin.bottom;

    if(showStatusBar())
    {
      newHeight = newHeight + spacer + mesgSize.height;
    }

    Dimension minSize = new Dimension(newWidth, newHeight);
    setSize2(minSize);

    // The host is refitted after the new size is set, so the window follows the panel.
    dialogHost.fitWindowToContent();
  }

  final void notifyLayoutChanged()
     {
     dialogHost.keepOnScreen();
  }

  private int calculateEditorWidth()
  {
    int maxString = 0;

    try
    {
      FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
      // Width is based on the date editor's display text in the bold font, plus twice the date
      // field's right inset, plus one pad of 20, or two pads without arrow keys. Example: text 80
      // and inset 3 give 106 with arrow keys and 126 without. A failure is reported and 0 is
      // returned.
      int lengthString = fm.stringWidth(lifetimeField.getDateField().getDisplayText());
      int insets = lifetimeField.getDateField().getDateField().getInsets().right * 2;
      int PAD = 20;

      if(useArrowKeys())
        maxString = lengthString + insets + PAD;
      else
        maxString = lengthString + insets + 2 * PAD;
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "calculateEditorWidth()");
    }

    return maxString;
  }

  final void onMarketPriceUpdated()
  {
    try
    {
      /* Update realized P/L value */
      realizedPlBox.setValue(priceQuotes.getMarketValue(0));

      /* Update hint prices for future */
      double market = priceQuotes.getPrice(ticket.getCurrentLeg());
      // The hints prefer the ticket's own values. The market price, or defaultIfNaN, fills a hint
      // only while it is still NaN. Example: ticket price NaN, hint NaN and market 10.5 give 10.5;
      // a later ticket price of 11 replaces it with 11.
      if(!Double.isNaN(ticket.getPrice()))
        lastStopLoss = ticket.getPrice();
      if(Double.isNaN(lastStopLoss))
        lastStopLoss = market;
      if(!Double.isNaN(ticket.getStopPrice()))
        lastTakeProfit = ticket.getStopPrice();
      if(Double.isNaN(lastTakeProfit))
        lastTakeProfit = OrderEntryUtil.defaultIfNaN(
            ticket.getContract(), ticket.getSide(),
            ticket.getPrice(), market);
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - event: pl market price updated");
    }
  }

  /**
   * Handle P/L position set updates.
   */
  final void onPositionsUpdated()
  {
    // Besides updating the P/L value, it reruns refreshRealizedPl, since the new position set can
    // change whether an opposite-side position exists.
    try
    {
      /* Update realized P/L value */
      realizedPlBox.setValue(priceQuotes.getMarketValue(0));
      refreshRealizedPl();
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - event: pl positions set updated");
    }
  }

  /**
   * Returns this typed as StringActionListener, the type used in every listener add/remove pair in
   * the constructor and destroy.
   */
  private StringActionListener asComponentsHost()
  {
    return this;
  }

  private void setTitle(String title)
  {
      dialogHost.setPreviewTitle(title);
  }

  final void setSubmitting(boolean enable)
  {
      // Passes the flag to the host's preview visibility.
      dialogHost.setPreviewVisible(enable);
  }

  @Override
  public AccountDescription getModel()
  {
    return instrumentField.getInstrument();
  }

  @Override
  public JComponent getView()
  {
    return this;
  }

  @Override
  public ObjectListView getStyle()
  {
    return messages.getView();
  }

  private void refreshNotices()
  {
    // The list is cleared and refilled while holding the messages monitor.
    synchronized (messages)
    {
      messages.clear();
      if(notice != null)
        messages.add(notice);

    }
  }

  final void focusDefaultField()
  {
    try
    {
      // Focus goes to the first focusable component inside the quantity or price editor, or to the
      // Submit or Cancel button. Any other setting value leaves focus where it is, and a failure
      // is reported.
      if(isDefaultFocusQuantity())
      {
        OrderEditorPanel quantityField = this.quantityField;
        if(quantityField != null)
        {
          Component defaultField = SwingUtils2.findFocusableComponent(quantityField);
          if(defaultField != null)
            defaultField.requestFocus();
        }
      }
      else if(isDefaultFocusPrice())
      {
        if(priceField != null)
        {
          Component defaultField = SwingUtils2.findFocusableComponent(priceField);
          if(defaultField != null)
            defaultField.requestFocus();
        }
      }
      else if(isDefaultFocusYes())
      {
        actionPanel.focusSubmit();
      }
      else if(isDefaultFocusNo())
      {
        actionPanel.focusCancel();
      }
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - event: ancestor added");
    }
  }

  private void applyLabelFont(ObjectListView labels, Font font)
  {
    try
    {
      if(font == null || labels == null || labels.size() == 0)
        return;

      // The first pass sets the font and finds the widest text. The second pass fixes every
      // label's minimum, preferred and maximum width to that value, keeping each height, so the
      // label columns line up. Example: texts of 40, 75 and 60 pixels all become 75 wide.
      int width = 0;
      //Find the longest strings
      for(int i=0;i<labels.size();i++)
      {
        JLabel label = (JLabel)labels.get(i);
        label.setFont(font);
        FontMetrics fm = label.getFontMetrics(font);
        width = Math.max(width, fm.stringWidth(label.getText()));
      }
      //adjust labels widths
      for(int i=0;i<labels.size();i++)
      {
        JLabel label = (JLabel)labels.get(i);

        Dimension minSize = label.getMinimumSize();
        label.setMinimumSize(new Dimension(width, minSize.height));
        Dimension maxSize = label.getMaximumSize();
        label.setMaximumSize(new Dimension(width, maxSize.height));
        Dimension prefSize = label.getPreferredSize();
        label.setPreferredSize(new Dimension(width, prefSize.height));
      }
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - update labels");
    }
  }

  final void updateMonetaryValue()
  {
    try
    {
      // The value row receives the quantity editor's value and the price editor's value as they
      // stand, NaN included.
      int quantity = quantityField.getRowHeight();
      double price = priceField.getValue();
      valueField.setQuantityValue(quantity, price);
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - update monetary value");
    }
  }

  private void initDetails()
  {
    try
    {
      // Reads the same three editor values as updateDetails but passes them to setBidAsk instead
      // of setMarketPrices.
      double price = priceField.getValue();
      double stopLoss = stopLossField.getValue();
      double takeProfit = takeProfitField.getValue();
      detailsPanel.setBidAsk(price, stopLoss, takeProfit);
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - init detils");
    }
  }

  final void updateDetails()
  {
    try
    {
      double price = priceField.getValue();
      double stopLoss = stopLossField.getValue();
      double takeProfit = takeProfitField.getValue();
      detailsPanel.setMarketPrices(price, stopLoss, takeProfit);
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - update detils");
    }
  }

  final double getStopLossReference()
  {
    // Uses the ticket price. If that is NaN, it uses the bid for BUY tickets and the ask for every
    // other side. Any failure leaves NaN.
    double result = Double.NaN;
    try
    {
      MultiLegOrder ticket = getOrder();
      if(ticket != null)
      {
        result = ticket.getPrice();
        if(Double.isNaN(result))
        {
          if(ticket.getSide() == Side.BUY)
          {
            result = referencePrices.getBid();
          }
          else
          {
            result = referencePrices.getAsk();
          }
        }
      }
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - dtermine Stop Loss reference");
    }
    return result;
  }

  final double getTakeProfitReference()
  {
    // Mirror of getStopLossReference with the sides swapped: the ask for BUY tickets and the bid
    // otherwise, still only when the ticket price is NaN.
    double result = Double.NaN;
    try
    {
      MultiLegOrder ticket = getOrder();
      if(ticket != null)
      {
        result = ticket.getPrice();
        if(Double.isNaN(result))
        {
          if(ticket.getSide() == Side.BUY)
          {
            result = referencePrices.getAsk();
          }
          else
          {
            result = referencePrices.getBid();
          }
        }
      }
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - determine Take Profit reference");
    }
    return result;
  }

  final boolean isSubmitInSpecialInstructions()
  {
    return ((Boolean)OrderEntrySettings.getInstance().getValue("order preview - submitting order in special instructions field")).booleanValue();
  }

  private void initContingencies()
   {
    try
    {
      // Loads stop loss and take profit from the current order into the editors and pushes them
      // into the ticket through updateEntry. Both editors are disabled when the order is an exit
      // of a contingency.
      double sl = contingencies.extractStopLossFromOrder(order);
      double tp = contingencies.extractTakeProfitFromOrder(order);
      boolean s_t_Usage = isPlacedByContingency(order);
      stopLossField.setValue(sl);
      takeProfitField.setValue(tp);
      contingencies.updateEntry();
      if(s_t_Usage)
      {
        stopLossField.setEnabled(false);
        takeProfitField.setEnabled(false);
      }
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - initialize contingencies");
    }
  }

  private boolean isPlacedByContingency(CVSOrder contOrder)
  {
    // Scans the orders for the instrument and stops at the first one related to contOrder: EXIT
    // gives true and ENTRY gives false. No related order, an empty or null list, or any failure
    // gives false.
    boolean orderList = false;
    try
    {
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      AccountDescription account = api.getAccountForRef(contOrder.getAccount());
      Contract contract = contOrder.getContract();
      ObjectListView ol = api.getOrdersForInstrument(account , account.getDescriptor().getAccountType(), contract);
      if(ol != null)
      {
        for(int i = 0; i < ol.size(); i++)
        {
          OrderContingency oc = (OrderContingency)ol.get(i);
          ContingencyRole cr = oc.orderRelation(contOrder);
          if(cr == ContingencyRole.EXIT)
          {
            orderList = true;
            break;
          }
          else if(cr == ContingencyRole.ENTRY)
          {
            orderList = false;
            break;
          }
        }
      }
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CXLR - SF - is order placed by contingency");
    }
    return orderList;
  }
}
