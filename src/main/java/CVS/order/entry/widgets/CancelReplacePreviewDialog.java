/*
 * Builds the Swing panel that previews a cancel/replace of an existing order. The constructor
 * makes a new ReplacementTicket from the caller's ticket and lays out editors for each leg
 * (quantity, symbol, strike, put/call, price) and for the whole order (order type, limit,
 * lifetime, session, give-up, contingencies). Every editor reports back to actionPerformed as a
 * string command. updateTicket copies editor values into the ticket, and updateOrder copies
 * order-cache updates back into the ticket and the editors. buildView must run before any listener
 * is attached because it creates most of the fields those calls use, and dispose undoes the same
 * registrations.
 */
package CVS.order.entry.widgets;

import CVS.GeneralSettings;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Maturity;
import CVS.contract.OptionPosition;
import CVS.contract.OptionRoot;
import CVS.contract.PriceAdjustmentTracker;
import CVS.quotes.PriceConverter;
import CVS.contract.PriceEditor;
import CVS.accounts.combo.ContingencyEditor;
import CVS.r.order.MessageView;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderOrigin;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.ReplacementTicket;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OeLogger;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.i18n.Messages;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.ContractNamePanel;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.VirtualPLEngine;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.order.session.StrikePriceEditor;
import CVS.clearing.firms.ClearingException;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.clearing.firms.GiveUpManager;
import CVS.clearing.firms.OrderItem;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.ContingencyPanel;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.order.entry.preview.OrderPreviewPanel;
import CVS.order.cxlr.FormRowBuilder;
import CVS.order.cxlr.OrderControlSubset;
import CVS.order.cxlr.OrderWidget;
import CVS.order.cxlr.PreviewColors;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.StatusMessagePanel;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.collections.ObjectListView;
import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.LogManager2;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Plays three roles. As a StringActionListener it receives every editor command. As an OrderWidget
 * it hands the host its view and overlay list. As an OrderContextProvider it gives the P/L engine
 * the ticket and the account.
 */
public class CancelReplacePreviewDialog extends FormRowBuilder implements StringActionListener, OrderWidget, OrderContextProvider
{
  /**
   * Checked at the top of updateTicket. updateOrder clears it while it pushes cached quantities
   * into the editors, so events those pushes fire return early instead of writing the old editor
   * values back over the new ticket.
   */
  private boolean           updatesEnabled = true;

  /**
   * Counters for each warning kind: only the first partial-fill update and the first filled update
   * raise a popup, while later ones only change the status bar.
   */
  private int partialFillWarnings = 0;
  private int filledWarnings      = 0;
  /**
   * Held by updateTicket and by the block of updateOrder that copies the order into the ticket, so
   * the two never interleave their writes.
   */
  private Object updateLock = new Object();

  /**
   * Built after buildView because it needs extraPanel; updateOrder toggles it by order state, so
   * it must exist before the constructor's final updateOrder call.
   */
  private SubmitButtonState         fillStatusHandler;
  private FocusOnAncestorListener   ancestorListener;
  /**
   * A new ReplacementTicket object made in the constructor; every editor writes into this object,
   * not into the ticket the caller passed in.
   */
  ReplacementTicket         ticket;

  /**
   * The per-leg arrays below are all sized to the leg count in buildView and indexed by leg
   * number.
   */
  private JLabel[] quantityLabels;
  OrderEditorPanel[] quantityFields;
  private ContractNamePanel[] legSymbolFields;
  private RadioButton[] putBoxes;
  private RadioButton[] callBoxes;
  private JLabel[]      strikeMessageLabels;
  private StrikePriceEditor[] strikeFields;
  /**
   * Created only for the leg whose index equals the ticket's price-leg index, so it can stay null;
   * every use checks for null.
   */
  private JLabel        premiumLabel;
  /**
   * Null unless some leg index matches the price-leg index; all registrations, reads and disposal
   * are guarded.
   */
  PriceEditor           priceField;
  private OrderLifetimeEditor lifetimeField;
  OrderSessionEditor    sessionField;
  private JLabel        orderTypeLabel;
  OrderTypePane         orderTypeField;
  private JLabel        limitMessageLabel;
  /**
   * Holds the ticket's stop price; onOrderTypeChanged enables it only for stop-with-limit order
   * types and clears it to NaN otherwise.
   */
  PriceEditor           limitField;
  private JLabel        referenceLabel;
  private OrderPreviewPanel orderIdPanel;
  private EntryPreviewPanel newOrderIdPanel;
  private ComponentPanel    idPanel;

  /**
   * P/L engine over this.ticket; updateTicket asks it for a full entryUpdated when a leg contract
   * or the session changed, and only scheduleUpdate otherwise.
   */
  VirtualPLEngine       orderObserver;
  CurrencyLabel         potentialRealizedPanel;
  /**
   * Values put back into the price and limit editors when the order type switches into a type that
   * uses them while the editor is empty (NaN); savedPrice starts as NaN and savedLimit as the stop
   * price at construction.
   */
  double                savedPrice;
  double                savedLimit;

  private Overlay             paperTradingIndicator;
  /**
   * Overlay list exposed through getStyle; updateOverlays rebuilds it under its own monitor.
   */
  ObjectList windowState;

  private ComponentPanel    mainPanel;
  /**
   * One quote model for the ticket's contract, shared by bottomBar, sideBar and the tooltip cell,
   * and released once in dispose.
   */
  OptionQuote        legTicketModel;

  LegDetailsPane    sideBar;
  private PriceLegPanel     bottomBar;

  /**
   * The order being replaced; each update that updateOrder accepts replaces it, so its sequence
   * number is what later updates are compared against.
   */
  CVSOrder                  order;
  boolean                   showDetails;

  /**
   * Editors are registered with display names such as "Strike[1]", "Price" and "Limit";
   * commitChanges is the last check before a submit is queued.
   */
  private PriceAdjustmentTracker validator;
  private StatusMessagePanel    statusBar;

  private PreviewLastTickController observerPanel;
  /**
   * Only one of the two contingency panels is ever created, chosen by
   * OrderEntryUtilities.isEnabledByDefault(); every method that touches them tests the same flag,
   * so the other one stays null.
   */
  private ContingencyPanel        legacyOrderPanel;
  ContingencyEditor        modernOrderPanel;
  /**
   * When awaitingUpdate is set, updateTicket clears it and sets userModified by comparing
   * lastVersion with the ticket's version; saveContingencies then marks the ticket's origin USER
   * if userModified is true.
   */
  private boolean                   userModified;
  private int                       lastVersion;
  boolean                   awaitingUpdate;
  
  private PriceUpdateListener     ticketListener;
  OrderButtonsPane      extraPanel;
  private OrderCacheListener       orderCacheListener;
  private OrderFieldModel          marketListener;
  private ButtonActionListener2    valueChangeListener;
  /**
   * Receives the title, visibility, fit-to-content and keep-on-screen requests.
   */
  OrderControlSubset              dialogHost;
  GiveUpEditor              giveUpEditor;

  /**
   * The steps run in a set order. The host is stored before any call that uses it, editors are
   * created before listeners attach, the ticket is synced with the editors before
   * fillStatusHandler exists, and the freshest known order is applied last. Inside this
   * constructor the bare name ticket is the parameter, and this.ticket is the new
   * ReplacementTicket.
   */
  public CancelReplacePreviewDialog(final OrderControlSubset host, final CVSOrder replacementOrder, final MultiLegOrder ticket,
      final boolean showDetails)
  {
    setBackground(Color.WHITE);

    // Must be assigned first: setTitleKey on the next lines and the size and host calls at the end
    // of buildView both go through it.
    this.dialogHost = host;
    marketListener = new OrderFieldModel(this);
    orderCacheListener = new OrderCacheListener(this);

    order = replacementOrder;
    this.showDetails = showDetails;
    windowState = new ObjectList(1);

    // Set the component tag.
    setTitleKey(Messages.getMessage("OrderEntry", "id_cancel_replace_order_preview_uppercase"));
    
    awaitingUpdate = false;
    userModified = false;
    // Seeds lastVersion with the order's remaining quantity; updateOrder reseeds it the same way
    // after each accepted update.
    lastVersion = replacementOrder.getRemainingQty();

    // A ticket that is already a ReplacementTicket is copy-constructed; any other MultiLegOrder is
    // combined with the order to build one.
    if (ticket instanceof ReplacementTicket)
    {
      this.ticket = new ReplacementTicket((ReplacementTicket)ticket);
    }
    else
    {
      this.ticket = new ReplacementTicket(ticket, replacementOrder);
    }

    // The watermark exists only when the "Paper Trading" setting is true; updateOverlays adds it
    // to windowState when it is not null.
    paperTradingIndicator = isPaperTrading() ? Watermarks.createPaperTrade() : null;
    validator = new PriceAdjustmentTracker();

    // Contracts
    Contract contract = ticket.getContract();

    legTicketModel = new OptionQuote(contract);

    PriceListener priceListener = new PriceListener(this);
    PriceTooltipCell tooltipCell = new PriceTooltipCell(contract, legTicketModel, priceListener);
    bottomBar = new PriceLegPanel(contract, 0, legTicketModel, tooltipCell);

    sideBar = new LegDetailsPane(contract, legTicketModel);

    Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

    savedPrice = Double.NaN;
    savedLimit = ticket.getStopPrice();

    // Potential Realized P/L
    potentialRealizedPanel = new CurrencyLabel(Messages.getMessage("OrderEntry", "potential_realized"), true, true);
    potentialRealizedPanel.setFont(boldFont);
    // Without the modern contingency layout the P/L label gets a fixed 280x110 preferred size and
    // sits EAST of the contingency panel; with it, it goes SOUTH and keeps its natural size.
    if (!OrderEntryUtilities.isEnabledByDefault())
    {
      potentialRealizedPanel.setPreferredHeight(110);
      potentialRealizedPanel.setPreferredWidth(280);
    }
    ticketListener = new PriceUpdateListener(this);
    orderObserver = new VirtualPLEngine(this.ticket, true, true);

    observerPanel = new PreviewLastTickController(this.ticket, orderObserver);

    // Status bar
    statusBar = new StatusMessagePanel(observerPanel);
    statusBar.setPreferredSize(new Dimension(100, 50));

    lifetimeField = new OrderLifetimeEditor("Lifetime");
    lifetimeField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    lifetimeField.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
    if (replacementOrder != null)
    {
      lifetimeField.setAccount(OrderEntryAPI.getInstance().getAccountForRef(replacementOrder.getAccount()));
      lifetimeField.setSecurity(replacementOrder.getContract());
    }
    // Loads time in force, expiration and minimum quantity before buildView, so
    // calculateEditorWidth measures a date field that already shows the ticket's value.
    initLifetime();

    // Transaction id displays
    orderIdPanel = new OrderPreviewPanel(replacementOrder, false, true);
    // Displays the current order id as "#<id>:"; buildView puts it beside the current-order panel
    // and above the "change to" label.
    referenceLabel = new JLabel("#" + replacementOrder.getThisOrderId() + ":", SwingConstants.RIGHT);
    referenceLabel.setFont(plainFont);
    // Must exist before buildView, which takes its font for the bottom bar and sets its text
    // width.
    newOrderIdPanel = new EntryPreviewPanel(this.ticket, false, true);

    buildView();

    // Listen to the ticket
    orderObserver.addListener(ticketListener);
    
    // Lets the engine ask this panel, through getModel, for the account of the order.
    orderObserver.setAccountSource(this);
    lifetimeField.addActionListener(getActionObserver());

    // giveUpEditor is created inside buildView, so this line cannot move above that call.
    giveUpEditor.addGiveUpListener(getActionObserver());
    valueChangeListener = new ButtonActionListener2(this);

    // Each leg's editors report to actionPerformed, and quantity fields also report start and stop
    // events to valueChangeListener. Strike editors register under 1-based names, so the second
    // leg becomes "Strike[2]".
    for (int ii = 0; ii < ticket.getLegCount(); ii++)
    {
      quantityFields[ii].addActionListener(getActionObserver());
      quantityFields[ii].addStartStopListener(valueChangeListener);

      strikeFields[ii].addListener(getActionObserver());

      putBoxes[ii].addActionObserver(getActionObserver());
      callBoxes[ii].addActionObserver(getActionObserver());

      validator.register(strikeFields[ii], Messages.getMessage("OrderEntry", "Strike") + "[" + (ii + 1) + "]");
    }

    if (priceField != null)
    {
      priceField.addListener(getActionObserver());
      priceField.addStartStopListener(valueChangeListener);
      validator.register(priceField, Messages.getMessage("OrderEntry", "Price"));
    }

    orderTypeField.addActionListener(getActionObserver());
    orderTypeField.addItemListener(valueChangeListener);
    lifetimeField.addItemListener(valueChangeListener);
    limitField.addListener(getActionObserver());
    validator.register(limitField, Messages.getMessage("OrderEntry", "Limit"));

    extraPanel.addActionListener(getActionObserver());

    // updateColors needs the label arrays from buildView. refreshPrices already runs updateTicket
    // once, but onOrderTypeChanged may then clear the price or limit to NaN, so updateTicket runs
    // again to write those cleared values into the ticket.
    updateColors();
    refreshPrices();
    onOrderTypeChanged();
    updateTicket();

    fillStatusHandler = new SubmitButtonState(this, extraPanel);

    // Configure sessions
    configureSessions();

    ancestorListener = new FocusOnAncestorListener(this);
    addAncestorListener(ancestorListener);

    // Binds whichever contingency panel exists to the order and the ticket before the first order
    // update arrives.
    setupContingencies();
    updateNetPosition();

    OrderEntryAPI orderApi = OrderEntryAPI.getInstance();

    // listen to order cache updates
    orderApi.addEventListener(orderCacheListener);

    CVSOrder orderFromCache = null;

    // A failing lookup is reported and leaves orderFromCache null, so the order given to the
    // constructor is applied instead.
    try
    {
      orderFromCache = orderApi.getOrderDetailsFor(replacementOrder.getAccount(), OrderEntryController.getInstance().getTradingMode(),
          replacementOrder.getThisOrderId());
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, getClass());
    }

    if (orderFromCache != null)
    {
      OeLogger.logger.logAtLevel("CXL/R Dialog - constructor - update ticket " + this.ticket + " with orderFromCache "
          + orderFromCache, (byte) 0);
      updateOrder(orderFromCache);
    }
    else
    {
      // Still runs the full update path (warnings, copy into the ticket, status message); its
      // sequence number equals the current order's, so the stale check lets it through.
      updateOrder(replacementOrder);
    }

    // Publishes the paper-trading watermark, if any, into windowState.
    updateOverlays();
  }

  /**
   * Cleans up the component.
   */
  @Override
  public void dispose()
  {

    // Makes repeated dispose calls harmless.
    if (isDisposed())
    {
      return;
    }

    // Stops order-cache events first, so updateOrder is not called while the editors below are
    // being disposed.
    OrderEntryAPI.getInstance().removeEventListener(orderCacheListener);

    removeAncestorListener(ancestorListener);
    fillStatusHandler.release();

    // Undoes the constructor's per-leg registrations in the same pattern, then disposes each leg's
    // strike and quantity editors.
    for (int i = 0; i < ticket.getLegCount(); i++)
    {

      quantityFields[i].removeActionListener(getActionObserver());
      quantityFields[i].removeStartStopListener(valueChangeListener);

      strikeFields[i].removeListener(getActionObserver());

      putBoxes[i].removeActionObserver(getActionObserver());
      callBoxes[i].removeActionObserver(getActionObserver());

      validator.unregister(strikeFields[i]);
      strikeFields[i].dispose();
      quantityFields[i].dispose();
    }

    if (priceField != null)
    {
      priceField.removeListener(getActionObserver());
      priceField.removeStartStopListener(valueChangeListener);
      validator.unregister(priceField);
      priceField.dispose();
    }

    orderTypeField.removeActionListener(getActionObserver());
    orderTypeField.removeItemListener(valueChangeListener);

    limitField.removeListener(getActionObserver());
    validator.unregister(limitField);
    limitField.dispose();
    
    extraPanel.removeActionListener(getActionObserver());

    lifetimeField.removeActionListener(getActionObserver());
    lifetimeField.removeItemListener(valueChangeListener);
    giveUpEditor.removeGiveUpListener(getActionObserver());
    
    lifetimeField.dispose();
    sessionField.dispose();
    orderTypeField.dispose();
    giveUpEditor.dispose();

    statusBar.dispose();
    sideBar.dispose();
    bottomBar.dispose();

    legTicketModel.release();

    orderObserver.removeListener(ticketListener);
    orderObserver.release();
    extraPanel.dispose();

    observerPanel.release();

    validator.release();

    // Disposes whichever contingency panel buildView created, chosen by the same flag.
    if (OrderEntryUtilities.isEnabledByDefault())
    {
      modernOrderPanel.dispose();
    }
    else
    {
      legacyOrderPanel.dispose();
    }

    windowState.release();

    // The superclass is disposed last, after every child resource is released.
    super.dispose();
  }

  /**
   * Type-dependent View
   */
  private void buildView()
  {

    // Creates the give-up, per-leg, order-type, limit, lifetime, session, id, contingency and
    // button components, assembles them with BoxLayout rows, then sets the panel size and asks the
    // host to keep it on screen.
    Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    Font newFont = newOrderIdPanel.getFont();
    bottomBar.setFont(newFont);

    // Price format char of the ticket. In decimal mode the loop below replaces it with each leg's
    // own format char, so the limit label and editor after the loop use the value from the last
    // leg.
    char pattern = OrderEntryUtil.getTicketPfi(ticket);

    TransparentPanel title = buildAccountPane(plainFont, boldFont);

    // Give-up
    giveUpEditor = new GiveUpEditor("Give-Up Editor");

    OrderEntryAPI api = OrderEntryAPI.getInstance();
    AccountDescription desc = api.getAccountForRef(order.getAccount());
    // The editor is shown when give-up is enabled globally or the order already carries the
    // GIVE_UP feature, and only when the API allows give-up for this contract and account.
    boolean show = (GiveUpManager.getInstance().isGiveUpEnabled() || order.hasContingency(OrderFeature.GIVE_UP))
        && api.isGiveUpAllowed(order.getContract(), desc);
    if (show)
    {
      giveUpEditor.setDefaultOn(true);
      giveUpEditor.setVisible(true);
      giveUpEditor.loadCounterparts();

      // destination of the order's contract
      giveUpEditor.setSearchText(order.getContract().getInstrument().getExchangeCode());
      
      // Both the give-up firm id and account are needed. A known counterpart is selected;
      // otherwise one is created and added. A failed creation is reported and leaves nothing
      // selected, and a null result does the same.
      if (order.getGiveUpFirmId() != null && order.getGiveUpAccount() != null)
      {
        // setup give-up info from the order
        OrderItem item = GiveUpManager.getInstance().findItem(order.getGiveUpFirmId(),
            order.getGiveUpAccount(), order.getContract());
  
        if (item != null)
        {
          giveUpEditor.selectGiveUp();
          giveUpEditor.setCounterpart(item);
        }
        else
        {
          try
          {
            OrderItem autoItem = GiveUpManager.getInstance().createItem(
                order.getGiveUpFirmId(), order.getGiveUpAccount(), 
                order.getContract());
            if (autoItem != null)
            {
              giveUpEditor.selectGiveUp();
              giveUpEditor.addCounterpart(autoItem);
            }
          }
          catch(ClearingException cex)
          {
            ErrorReporter.report(cex, getClass(), "exception at give-up auto-create for cxl/r preview for order " + order);
          }
        }
      }
      else
      {
        // The order has no give-up details, so the editor starts with no give-up selected.
        giveUpEditor.clearGiveUp();
      }
    }
    else
    {
      giveUpEditor.setVisible(false);
    }

    // Build Order Ticket
    getFontMetrics(newFont);

    TransparentPanel topRow = new TransparentPanel();
    topRow.setLayout(new BorderLayout());

    // breaks down into multiple rows for multi-leg orders
    TransparentPanel rowsPanel = new TransparentPanel();
    // One grid row per leg; a single-leg order gets one row.
    rowsPanel.setLayout(new GridLayout(ticket.getLegCount(), 1));
    topRow.add(rowsPanel, BorderLayout.CENTER);

    // per-leg editors
    quantityLabels = new JLabel[ticket.getLegCount()];
    quantityFields = new OrderEditorPanel[ticket.getLegCount()];
    legSymbolFields = new ContractNamePanel[ticket.getLegCount()];

    putBoxes = new RadioButton[ticket.getLegCount()];
    callBoxes = new RadioButton[ticket.getLegCount()];

    strikeMessageLabels = new JLabel[ticket.getLegCount()];
    strikeFields = new StrikePriceEditor[ticket.getLegCount()];

    // Determine widest contract
    int columnWidth = 0;

    for (int i = 0; i < ticket.getLegCount(); i++)
    {

      Contract c = ticket.getLeg(i);
      this.legSymbolFields[i] = new ContractNamePanel(c);

      int width = legSymbolFields[i].getPreferredWidth();

      if (width > columnWidth)
      {
        columnWidth = width;
      }
    }

    // Calculate column width
    int editorColumn = calculateEditorWidth();

    for (int i = 0; i < ticket.getLegCount(); i++)
    {

      int quantity = 1;

      this.quantityFields[i] = new OrderEditorPanel("Quantity", ticket.getLegQuantity(i),
          quantity, Integer.MAX_VALUE, quantity, ticket.getLeg(i), OrderMode.REPLACE_ORDER);
      
      // setup font
      quantityFields[i].setFont(boldFont);
      quantityFields[i].setIncrementButtonsVisible(false);

      // add required observers
      try
      {
	      // A failure to attach the quantity logger is only reported; the editor is still built
	      // and added.
	      quantityFields[i].attachLogger("CXL/R Dialog -> Quantity Field Observer -> "
	          + ((this.order!=null)?("Order: "+order.getThisOrderId()+" -> "):""),
	          LogManager2.getInstance().getLog(LogCategory.OE), "order_entry");
      }
      catch(Exception ex)
      {
      	ErrorReporter.report(ex, getClass());
      }

      // ensure at least the font height
      FontMetrics fm = getFontMetrics(boldFont);

      // Raises the editor height to the bold font's line height when the editor would be shorter
      // than the text.
      if (fm.getHeight() > quantityFields[i].getEditorHeight())
      {
        quantityFields[i].setEditorHeight(fm.getHeight());
      }

      // Uses the larger of the shared width and the editor's own required width; for example, a
      // shared width of 90 and a required width of 110 give 110.
      int quantityWidth = editorColumn;

      if (quantityWidth < quantityFields[i].getRequiredWidth())
      {
        quantityWidth = quantityFields[i].getRequiredWidth();
      }

      quantityFields[i].setEditorWidth(quantityWidth);

      // Quantity
      quantityLabels[i] = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
      quantityLabels[i].setFont(plainFont);

      // Quantity stays editable only while the order is not filled.
      quantityFields[i].setEnabled(!OrderStatusHelper.isFilled(order));

      TransparentPanel quantityRow = addLabeledRow(quantityLabels[i], quantityFields[i]);
      quantityRow.setPreferredWidth(quantityWidth);

      Contract contract = ticket.getLeg(i);

      // Symbol
      TransparentPanel legSymbolPane = new TransparentPanel();
      legSymbolPane.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      legSymbolPane.add(this.legSymbolFields[i]);

      int legHeight = this.legSymbolFields[i].getPreferredHeight();
      this.legSymbolFields[i].setPreferredHeight(legHeight);

      // Strike
      char pattern2 = ' ';

      // pattern2 stays ' ' when the leg or its instrument is missing, and that value still feeds
      // the strike label and the strike unit.
      if (contract != null)
      {
        if (contract.getInstrument() != null)
          pattern2 = contract.getInstrument().getPriceCode();
      }

      HashMap argMap = new HashMap(1);
      argMap.put("strike", PriceConverter.getPricePattern(pattern2));
      strikeMessageLabels[i] = new JLabel(Messages.getMessage("OrderEntry", "display strike message", argMap));
      strikeMessageLabels[i].setFont(plainFont);

      // strike price editor
      strikeFields[i] = new StrikePriceEditor("Strike");
      strikeFields[i].setIncrementButtonsVisible(false);
      strikeFields[i].setContract(ticket.getLeg(i));
      // Set true for PUT legs here; updateTicket later sets it again from the put radio button.
      strikeFields[i]
          .setFlag(OrderEntryUtilities.getOptionType(ticket.getLeg(i)) == OptionRight.PUT);

      strikeFields[i].setPriceValue(CVS.contract.PriceCodec.getUnit(pattern2));
      strikeFields[i].setValue(OrderEntryUtilities.getOptionStrike(ticket.getLeg(i)));

      strikeFields[i].setFont(boldFont);

      if (fm.getHeight() > strikeFields[i].getPreferredSize().getHeight())
      {
        strikeFields[i].setPreferredHeight(fm.getHeight());
      }

      // Strike and put/call are shown but disabled. updateTicket still reads them, so each leg is
      // rebuilt with its current strike and right.
      strikeFields[i].setEnabled(false);

      TransparentPanel strikeRow = addLabeledRow(strikeMessageLabels[i], strikeFields[i]);
      strikeFields[i].setPreferredWidth(editorColumn);
      strikeRow.setPreferredWidth(editorColumn);

      // RadioButtons
      putBoxes[i] = new RadioButton("Put", Messages.getMessage("OrderEntry", "Put"));
      putBoxes[i].setSelected(OrderEntryUtilities.getOptionType(ticket.getLeg(i)) == OptionRight.PUT);
      putBoxes[i].setOpaque(false);

      callBoxes[i] = new RadioButton("Call", Messages.getMessage("OrderEntry", "Call"));
      callBoxes[i].setSelected(OrderEntryUtilities.getOptionType(ticket.getLeg(i)) == OptionRight.CALL);
      callBoxes[i].setOpaque(false);

      putBoxes[i].setEnabled(false);
      callBoxes[i].setEnabled(false);

      // Groups the two buttons so that only one can be selected at a time.
      RadioGroup set = new RadioGroup();
      set.add(putBoxes[i]);
      set.add(callBoxes[i]);

      TransparentPanel radioRow = addRowPanel(callBoxes[i], putBoxes[i],
          createRowConstraints());

      // Premium/Price
      TransparentPanel priceRow = new TransparentPanel();

      if (PriceConverter.isDecimal())
      {
        pattern = PriceConverter.getPriceFormatChar(contract);
      }

      // Only the price leg gets the premium label and price editor. The label reads "Premium" for
      // multi-leg tickets and "Price" otherwise, followed by the price pattern in parentheses.
      if (i == ticket.getPriceLegIndex())
      {

        String label = (ticket.getLegCount() > 1) ? Messages.getMessage("OrderEntry", "Premium")
            : Messages.getMessage("OrderEntry", "Price");

        String labelWithPattern = label + "( " + PriceConverter.getPricePattern(pattern) + " )";

        premiumLabel = new JLabel(labelWithPattern);
        premiumLabel.setFont(plainFont);
        priceField = new PriceEditor("Price", pattern);
        priceField.setPreferredWidth(getPriceEditorWidth());
        priceField.setIncrementButtonsVisible(false);
        priceField.setFont(boldFont);

        if (fm.getHeight() > priceField.getPreferredSize().getHeight())
        {
          priceField.setPreferredHeight(fm.getHeight());
        }

        double testDelta = OrderEntryUtil.getTicketPrice(ticket);
        priceField.setPriceValue(testDelta);
        priceField.setValue(ticket.getPrice());

        priceRow = addLabeledRow(premiumLabel, priceField);
      }

      // Runs for every leg once the price editor exists and replaces the width from
      // getPriceEditorWidth, so the price editor ends up as wide as the shared editor column.
      if (priceField != null)
      {
        priceField.setPreferredWidth(editorColumn);
      }

      // For legs other than the price leg, priceRow stays an empty panel that still takes the
      // column width.
      priceRow.setPreferredWidth(editorColumn);

      // isEcho is true when the leg is a ContractDetails; a single leg of that kind gets no glue
      // before its symbol.
      boolean isEcho = ticket.getLeg(i) instanceof ContractDetails;
      boolean isMultiLeg = ticket.getLegCount() != 1;

      TransparentPanel legOrderPanel = new TransparentPanel();
      legOrderPanel.setLayout(new BoxLayout(legOrderPanel, BoxLayout.X_AXIS));
      legOrderPanel.add(quantityRow);
      legOrderPanel.add(Box.createHorizontalStrut(10));

      // no glue before the contract name for a single ContractDetails leg
      if (!isEcho || isMultiLeg)
      {
        legOrderPanel.add(Box.createHorizontalGlue());
      }
      legOrderPanel.add(legSymbolPane);

      // The strike and put/call columns are added to every leg's row as soon as any leg is a
      // ContractDetails, not only to that leg.
      if (hasOptionLegs(ticket))
      {
        legOrderPanel.add(Box.createHorizontalStrut(10));
        legOrderPanel.add(Box.createHorizontalGlue());
        legOrderPanel.add(strikeRow);
        legOrderPanel.add(Box.createHorizontalStrut(10));
        legOrderPanel.add(Box.createHorizontalGlue());
        legOrderPanel.add(radioRow);
      }

      legOrderPanel.add(Box.createHorizontalStrut(10));
      legOrderPanel.add(Box.createHorizontalGlue());
      legOrderPanel.add(priceRow);

      // Add the panel to the rows panel
      TransparentPanel legOrderPanelLayout = new TransparentPanel();
      legOrderPanelLayout.setLayout(new BorderLayout(5, 5));
      legOrderPanelLayout.add(legOrderPanel, BorderLayout.CENTER);
      rowsPanel.add(legOrderPanelLayout);
    }

    // Order type
    orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "Order Type"));
    orderTypeLabel.setFont(plainFont);

    orderTypeField = new OrderTypePane("Order Type");

    if (order != null)
    {
      orderTypeField.setAccount(OrderEntryAPI.getInstance().getAccountForRef(order.getAccount()));
      orderTypeField.setContract(order.getContract());
    }

    // The editor's account and contract, when the order exists, are set before the order type so
    // that reloadItems has them when it builds its choices.
    orderTypeField.setOrderType(ticket.getOrderType());
    orderTypeField.reloadItems();

    TransparentPanel orderTypePane = new TransparentPanel();
    orderTypePane.setLayout(new BorderLayout());

    TransparentPanel orderTypeLabelSet = new TransparentPanel();
    orderTypeLabelSet.setLayout(new GridLayout(2, 1));
    orderTypeLabelSet.add(orderTypeLabel);
    orderTypeLabelSet.add(orderTypeField);
    orderTypePane.add(orderTypeLabelSet, BorderLayout.NORTH);

    // BoxLayout may stretch each bottom-row pane up to three times its preferred size; the limit,
    // lifetime and session panes use the same cap.
    orderTypePane.setMaximumSize(new Dimension(orderTypePane.getPreferredSize().width * 3,
        orderTypePane.getPreferredSize().height * 3));

    orderTypeField.reloadItems();
    // Order type, like quantity and limit, is locked once the order is filled.
    orderTypeField.setEnabled(!OrderStatusHelper.isFilled(order));

    // Limit
    HashMap argMap = new HashMap(1);
    argMap.put("limit", PriceConverter.getPricePattern(pattern));
    limitMessageLabel = new JLabel(Messages.getMessage("OrderEntry", "display limit message", argMap));
    limitMessageLabel.setFont(plainFont);

    // Starts from the ticket's stop price with a fixed height of 20; onOrderTypeChanged decides
    // whether it stays enabled.
    limitField = new PriceEditor("Limit", pattern);
    double testDelta = OrderEntryUtil.getTicketPrice(ticket);
    limitField.setPriceValue(testDelta);
    limitField.setValue(ticket.getStopPrice());
    limitField.setFont(boldFont);
    limitField.setPreferredHeight(20);
    limitField.setEnabled(!OrderStatusHelper.isFilled(order));
    int width = editorColumn;
    limitField.setPreferredWidth(width);

    TransparentPanel limitWrapper = new TransparentPanel();
    limitWrapper.setLayout(new BorderLayout());

    TransparentPanel limitPanel = new TransparentPanel();
    limitPanel.setLayout(new GridLayout(2, 1));
    limitPanel.add(limitMessageLabel);
    limitPanel.add(limitField);

    limitWrapper.add(limitPanel, BorderLayout.NORTH);
    limitWrapper.setMaximumSize(new Dimension(limitWrapper.getPreferredSize().width * 3,
        limitWrapper.getPreferredSize().height * 3));

    // Lifetime
    TransparentPanel lifetimePane = new TransparentPanel();
    lifetimePane.setLayout(new BorderLayout());

    TransparentPanel lifetimePaneLayout = new TransparentPanel();
    lifetimePaneLayout.setLayout(new GridLayout(2, 1));

    lifetimeLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
    lifetimeLabel.setFont(plainFont);

    lifetimePaneLayout.add(lifetimeLabel);
    lifetimePaneLayout.add(lifetimeField);

    lifetimePane.add(lifetimePaneLayout, BorderLayout.NORTH);

    lifetimeField.setFieldWidth(width);

    lifetimeField.setLifetimeWidth(editorColumn);

    // Fill up the available space
    lifetimePane.setMaximumSize(new Dimension(lifetimePane.getPreferredSize().width * 3,
        lifetimePane.getPreferredSize().height * 3));

    limitWrapper.add(Box.createVerticalStrut(5));

    // Session
    AccountDescription accountDescription = OrderEntryAPI.getInstance().getAccountForRef(
        order.getAccount());

    sessionField = new OrderSessionEditor(ticket, accountDescription, "Session");

    // EFP, EFR and ENLT orders take their trade type from the order feature
    TradeType tradeType = OrderEntryUtilities.resolveSessionType(ticket.getContract());

    if (!ticket.hasFeature(OrderFeature.EFP) && !ticket.hasFeature(OrderFeature.EFR)
        && !ticket.hasFeature(OrderFeature.ENLT))
    {

      sessionField.setSessionType(tradeType);
    }
    else
    {

      if (ticket.hasFeature(OrderFeature.EFP))
        tradeType = TradeType.EFP;
      else if (ticket.hasFeature(OrderFeature.EFR))
        tradeType = TradeType.EFR;
      else if (ticket.hasFeature(OrderFeature.ENLT))
        tradeType = TradeType.ENLT;

      sessionField.setSessionType(tradeType);

      // set up the agent firm
      String originFirmId = ticket.getReference();
      AccountSettings settings = accountDescription != null ? accountDescription.getSettings()
          : null;
      Firm agentFirm = FirmCache.getInstance().findFirm(settings, originFirmId);
      sessionField.setCounterparty(agentFirm);
    }

    // The session editor is never user-editable here; configureSessions may still force its value.
    sessionField.setEnabled(false);

    TransparentPanel sessionPane = new TransparentPanel();
    sessionPane.setLayout(new BorderLayout());
    sessionPane.add(sessionField, BorderLayout.NORTH);

    sessionField.setPreferredWidth(editorColumn);

    sessionPane.setMaximumSize(new Dimension(sessionPane.getPreferredSize().width * 3,
        sessionPane.getPreferredSize().height * 3));

    // Assemble bottom row with padding

    final int paddingSize = 10;

    TransparentPanel legOrderPanel = new TransparentPanel();
    legOrderPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    legOrderPanel.setLayout(new BoxLayout(legOrderPanel, BoxLayout.X_AXIS));

    legOrderPanel.add(orderTypePane);
    legOrderPanel.add(Box.createHorizontalStrut(paddingSize));
    legOrderPanel.add(Box.createHorizontalGlue());
    legOrderPanel.add(limitWrapper);
    legOrderPanel.add(Box.createHorizontalStrut(paddingSize));
    legOrderPanel.add(Box.createHorizontalGlue());
    legOrderPanel.add(lifetimePane);

    // The session pane is added only when the last-tick or bid/ask setting is on; otherwise
    // sessionField is built but not placed.
    if (showLastTickPanel() || showBidAskPanel())
    {

      legOrderPanel.add(Box.createHorizontalStrut(paddingSize));
      legOrderPanel.add(Box.createHorizontalGlue());
      legOrderPanel.add(sessionPane);
    }

    topRow.add(legOrderPanel, BorderLayout.SOUTH);

    // Transaction Ids
    idPanel = new TransparentPanel();

    // Which order is to be updated?
    TransparentPanel idPanelLabels = new TransparentPanel();
    idPanelLabels.setLayout(new GridLayout(2, 1));
    // Two label rows line up with two display rows: "#id:" beside the current order and the
    // "change to" text beside the new one.
    idPanelLabels.add(referenceLabel);

    JLabel id2 = new JLabel(Messages.getMessage("OrderEntry", "id_change_to"), SwingConstants.RIGHT);
    id2.setFont(plainFont);

    idPanelLabels.add(id2);

    TransparentPanel idPanelDisplays = new TransparentPanel();
    idPanelDisplays.setLayout(new GridLayout(2, 1, 5, 5));
    idPanelDisplays.add(orderIdPanel);
    idPanelDisplays.add(newOrderIdPanel);
    idPanel.setLayout(new BorderLayout(10, 10));
    idPanel.add(idPanelLabels, BorderLayout.WEST);
    idPanel.add(idPanelDisplays, BorderLayout.CENTER);

    // Currency Label
    TitledBorder b = BorderFactory.createTitledBorder("");
    b.setTitleFont(plainFont);
    b.setTitleColor(Color.BLACK);
    potentialRealizedPanel.setBorder(BorderFactory.createCompoundBorder(b, BorderFactory
        .createEmptyBorder(5, 5, 5, 5)));

    // add a small gap
    potentialRealizedPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createEmptyBorder(7, 2, 2, 2), potentialRealizedPanel.getBorder()));

    // Buttons
    extraPanel = new OrderButtonsPane(ticket);

    extraPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    extraPanel.setFont(boldFont);

    OrderEntrySettings entrySettings = OrderEntrySettings.getInstance();
    boolean isContingent = false;
    // The contingency row is shown only with advanced orders enabled, and then when the
    // contingency setting is on, when the order already has contingencies, or when the
    // hidden-quantity setting is on. A filled order hides it in every case.
    if (FeatureGate.isAdvancedOrdersEnabled())
    {
      boolean isHiddenQtyEnabled = (Boolean) entrySettings.getValue("Enable Hidden Quantity Order Placement");
      boolean isContingencyEnabled = (Boolean) entrySettings.getValue("Enable contingent orders");

      isContingent = isContingencyEnabled || ((getWorkingOrder().getContingencies().size() > 0)) || isHiddenQtyEnabled;
    }

    // Don't show the contingent panel if the order is filled
    if (OrderStatusHelper.isFilled(getWorkingOrder()))
    {
      isContingent = false;
    }

    // A contingency panel is created even when it will not be shown, because setupContingencies,
    // handleAction, saveContingencies and dispose use it without checking isContingent.
    if (OrderEntryUtilities.isEnabledByDefault())
    {
      modernOrderPanel = new ContingencyEditor(marketListener);
      modernOrderPanel.setOpaque(false);
    }
    else
    {
      legacyOrderPanel = new ContingencyPanel();
      legacyOrderPanel.setOpaque(false);
    }

    // Counts the contents of the extra row; the row is added to mainPanel only when it holds at
    // least one of the two panels.
    int rows = 0;

    if (isContingent)
    {
      rows++;
    }

    if (showRealizedPanel())
    {
      rows++;
    }

    // this row will contain the contingent orders and the realized panels
    TransparentPanel c = new TransparentPanel();
    c.setLayout(new BorderLayout());

    if (isContingent)
    {
      if (OrderEntryUtilities.isEnabledByDefault())
      {
        c.add(modernOrderPanel, BorderLayout.CENTER);
      }
      else
      {
        c.add(legacyOrderPanel, BorderLayout.WEST);
      }
    }

    if (showRealizedPanel())
    {
      if (OrderEntryUtilities.isEnabledByDefault())
      {
        c.add(potentialRealizedPanel, BorderLayout.SOUTH);
      }
      else
      {
        c.add(potentialRealizedPanel, BorderLayout.EAST);
      }
    }

    mainPanel = new TransparentPanel();

    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

    mainPanel.add(Box.createVerticalStrut(5));

    mainPanel.add(title);

    mainPanel.add(Box.createVerticalStrut(20));

    mainPanel.add(giveUpEditor);
    mainPanel.add(idPanel);

    mainPanel.add(Box.createVerticalStrut(20));

    mainPanel.add(topRow);
    mainPanel.add(Box.createVerticalStrut(5));

    if (rows > 0)
    {
      mainPanel.add(c);
      mainPanel.add(Box.createVerticalStrut(5));
    }

    mainPanel.add(bottomBar);
    mainPanel.add(extraPanel);

    // The 30-pixel horizontal gap between sideBar and mainPanel matches the 30 that
    // updateDialogSize adds to the width.
    setLayout(new BorderLayout(30, 10));
    add(mainPanel, BorderLayout.CENTER);
    add(sideBar, BorderLayout.WEST);

    // The status bar is placed only when its setting is on, and the panel then also gets a 5-pixel
    // outer border.
    if (showStatusBar())
    {
      statusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(
          0, 0, 0, 0), statusBar.getBorder()));
      add(statusBar, BorderLayout.SOUTH);

      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    int columnWidthPlusSomeMore = sideBar.getPreferredSize().width + 20;
    int overallColumnWidth = mainPanel.getPreferredSize().width;

    int treshold = clampWidth(columnWidthPlusSomeMore, overallColumnWidth, newOrderIdPanel.getMaxWidth());
    int treshold2 = clampWidth(columnWidthPlusSomeMore, overallColumnWidth, orderIdPanel
        .getMaxWidth());
    // Both id panels get the larger of the two clamped widths so their text columns line up.
    int minimum = Math.max(treshold, treshold2);

    newOrderIdPanel.setTextWidth(minimum);
    orderIdPanel.setTextWidth(minimum);

    // Sets the panel size and refits the host window, then asks the host to keep the window on
    // screen.
    updateDialogSize();
    notifyHost();
  }

  /**
   * Builds an "Account" heading in the ticket's side color. It returns the heading alone when the
   * order has no account, and adds a name label only when the account description has a name. Any
   * error is reported and the panel built so far is returned.
   */
  private TransparentPanel buildAccountPane(Font plainFont, Font boldFont)
  {
    TransparentPanel accountPanel = new TransparentPanel();

    try
    {
      accountPanel.setLayout(new BorderLayout(5, 5));
      JLabel l = new JLabel(Messages.getMessage("OrderEntry", "Account"));
      l.setFont(plainFont);
      l.setForeground(getTitleColor());
      accountPanel.add(l, BorderLayout.NORTH);

      final MessageView account = order.getAccount();
      if (account == null)
      {
        return accountPanel;
      }

      JLabel numberLabel = new JLabel(Messages.getMessage("OrderEntry", "Number") + ": " + account.getDescription());
      numberLabel.setFont(boldFont);

      AccountDescription acctPreview = OrderEntryAPI.getInstance()
          .getAccountForRef(account);

      JLabel nameLabel = null;
      if (acctPreview.getName() != null)
      {
        nameLabel = new JLabel(Messages.getMessage("OrderEntry", "Name") + ": " + acctPreview.getName());
        nameLabel.setFont(boldFont);
      }

      TransparentPanel labels = new TransparentPanel();
      labels.setLayout(new GridLayout(1, 2));
      labels.add(numberLabel);

      if (nameLabel != null)
      {
        labels.add(nameLabel);
      }

      accountPanel.add(labels, BorderLayout.CENTER);
    }
    catch (Throwable t)
    {
      ErrorReporter
          .report(t, getClass(),
              "exception building the account pane in the cxl/r preview dialog");
    }

    return accountPanel;
  }

  /**
   * Uses the preview color for the ticket's side, and black when there is no ticket, no side, or
   * the lookup fails.
   */
  private Color getTitleColor()
  {
    try
    {
      if (ticket != null && ticket.getSide() != null)
      {
        return PreviewColors.getPreviewColor(ticket.getSide());
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CVSCancelReplaceOrderPreview - get title color");
      return Color.BLACK;
    }

    return Color.BLACK;
  }

  /**
   * Every editor, button and give-up event arrives here as a command string; errors are reported
   * rather than thrown back into the Swing listener that fired them.
   */
  @Override
  public void actionPerformed(String command)
  {

    try
    {
      handleAction(command);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CXLR - actions performed: " + command);
    }
  }

  /**
   * Commands other than "Submit" skip every check and are queued directly. Submit passes, in
   * order, the button state, the contingency panel, the leg sessions, the validator and the
   * DAY-to-GTC/GTD confirmation. The first failure returns without queuing anything.
   */
  protected void handleAction(String command)
  {

    if (command.equals("Submit"))
    {

      if (!extraPanel.isSubmitEnabled())
      {
        return;
      }

      if (OrderEntryUtilities.isEnabledByDefault())
      {
        if (!modernOrderPanel.commit())
        {
          return;
        }
      }
      else
      {
        if (!legacyOrderPanel.validateInput())
        {
          return;
        }
      }

      if (!validateLegSessions())
      {
        return;
      }

      if (!validator.commitChanges())
      {
        return;
      }

      // Asks for confirmation only when the order has a status. For example, a DAY order whose
      // ticket is now GTC shows the dialog, and declining stops the submit.
      if (order.getStatus() != null)
      {
        final boolean isCurrentDay = (order.getDuration() == TimeInForce.DAY);
        boolean isNextTicDay = ticket.getTimeInForce() == TimeInForce.GTC
            || ticket.getTimeInForce() == TimeInForce.GTD;
        if (isCurrentDay && isNextTicDay)
        {
          StringBuilder mssg = StringBuilderPool.acquire();
          mssg.append(Messages.getMessage("OrderEntry", "id_contingent_order_warning")).append("\n").append(
              Messages.getMessage("OrderEntry", "Are you sure you want to continue?"));
          // The pooled builder is released as soon as its text is copied out.
          String mssg1 = mssg.toString();
          StringBuilderPool.release(mssg);
          ConfirmationDialog dialog = new ConfirmationDialog(mssg1);
          dialog.showDialog(this, Messages.getMessage("OrderEntry", "Warning"), true);

          if (!dialog.isConfirmed())
          {
            return;
          }
        }
      }
    }

    // The action is queued through SwingUtils.queue instead of running inside the listener call.
    SwingUtils.queue(new CancelReplaceAction(this, command), "OP - Action Performed - LOW");
  }

  /**
   * Saves the contingency settings into the ticket and marks user changes.
   */
  final void saveContingencies()
  {

    if (OrderEntryUtilities.isEnabledByDefault())
    {
      modernOrderPanel.syncDraft();
    }
    else
    {
      legacyOrderPanel.fillOrder(ticket);
    }

    if (userModified)
    {
      ticket.setOrigin(OrderOrigin.USER);
    }
  }

  @Override
  public MultiLegOrder getOrder()
  {
    return ticket;
  }

  @Override
  public AccountDescription getModel()
  {
    // Returns null when there is no order.
    return (order != null) ? order.getAccountRef() : null;
  }

  /**
   * Applies the side colors to the labels.
   */
  private void updateColors()
  {

    for (int ii = 0; ii < ticket.getLegCount(); ii++)
    {
      Color c = PreviewColors.getPreviewColor(ticket.getLegSide(ii));
      quantityLabels[ii].setForeground(c);
      strikeMessageLabels[ii].setForeground(c);
      putBoxes[ii].setForeground(c);
      callBoxes[ii].setForeground(c);

      if (ii == ticket.getPriceLegIndex() && premiumLabel != null)
      {
        premiumLabel.setForeground(c);
      }
    }

    Color c = getTitleColor();

    if (orderTypeLabel != null)
      orderTypeLabel.setForeground(c);

    if (limitMessageLabel != null)
      limitMessageLabel.setForeground(c);

    if (lifetimeLabel != null)
      lifetimeLabel.setForeground(c);

    if (titleBorder != null)
      titleBorder.setTitleColor(c);
  }

  /**
   * Goes through updatePriceVariation, so the ticket is brought up to date before price patterns
   * are reapplied.
   */
  final void refreshPrices()
  {

    updatePriceVariation();
  }

  private JLabel lifetimeLabel;
  private TitledBorder titleBorder;

  /**
   * Applies the chosen order type to the price, limit and lifetime editors. For example, choosing
   * a market type sets the price editor to NaN and disables it, and also clears and disables the
   * limit editor.
   */
  final void onOrderTypeChanged()
  {

    OrderType orderType = orderTypeField.getOrderType();

    if (priceField != null)
    {
      if (!OrderEntryUtilities.isLimitType(orderType))
      {
        priceField.setValue(Double.NaN);
      }

      priceField.setEnabled(OrderEntryUtilities.isLimitType(orderType));
    }

    boolean isStopLimit = OrderEntryUtilities.isStopWithLimitType(orderType);

    if (!isStopLimit)
    {
      limitField.setValue(Double.NaN);
    }

    limitField.setEnabled(isStopLimit);

    lifetimeField.setOrderType(orderType);
  }

  /**
   * Copies the editor values into the ticket.
   */
  final void updateTicket()
  {

    synchronized (updateLock)
    {
      try
      {
        if (!updatesEnabled)
          return;
        boolean changedGenerically = false;
        boolean orderTypeDirty = false;

        TradeType checkSession = sessionField.getSessionType();

        for (int ii = 0; ii < ticket.getLegCount(); ii++)
        {

          // changedGenerically becomes true when a ContractDetails leg's strike or right differs
          // from the editors, when its strike editor is empty, or when another kind of leg has a
          // strike value. This decides between a full and a scheduled P/L update.
          boolean isEcho = ticket.getLeg(ii) instanceof ContractDetails;

          if (isEcho && !Double.isNaN(strikeFields[ii].getValue()))
          {

            if (OrderEntryUtilities.getOptionStrike(ticket.getLeg(ii)) != strikeFields[ii].getValue()
                || OrderEntryUtilities.getOptionType(ticket.getLeg(ii)) != (putBoxes[ii].isSelected() ? OptionRight.PUT
                    : OptionRight.CALL))
            {

              changedGenerically = true;
            }
          }
          else if (isEcho && Double.isNaN(strikeFields[ii].getValue()))
          {

            changedGenerically = true;
          }
          else if (!isEcho && !Double.isNaN(strikeFields[ii].getValue()))
          {

            changedGenerically = true;
          }

          ticket.setLegQuantity(ii, quantityFields[ii].getQuantity());

          // Set strike price
          double dailyStrike = strikeFields[ii].getValue();

          SecurityCache ch = SecurityCache.getInstance();
          Contract legResolved;

          // With a strike value the leg is resolved, converted to the selected session's code, and
          // rebuilt from root, maturity, expiry, right and strike. Without a strike it is only
          // resolved and converted.
          if (!Double.isNaN(dailyStrike))
          {
            DateTime expDate = null;

            Contract currentLeg = ticket.getLeg(ii);

            if (currentLeg instanceof OptionPosition)
            {
              OptionPosition optionLeg = (OptionPosition)currentLeg;
              // expDate comes from getTickTable when the leg is an OptionPosition and stays null
              // otherwise; root and maturity are set only for ContractDetails legs.
              expDate = optionLeg.getTickTable();
            }

            OptionRight right = putBoxes[ii].isSelected() ? OptionRight.PUT : OptionRight.CALL;

            OptionRoot root = null;
            Maturity maturity = null;

            if (currentLeg instanceof ContractDetails) {
              ContractDetails optLegDetails = (ContractDetails)currentLeg;
              root = optLegDetails.getSettlement();
              maturity = ContractUtil.getSeries(optLegDetails);
            }

            Contract toClient = ch.convert(ch.resolve(ticket.getLeg(ii)), OrderEntryUtilities.sessionTypeToCode(checkSession));

            legResolved = ContractUtil.priceOrder(toClient, root, maturity, expDate, right, dailyStrike);

            ticket.setLeg(ii, legResolved);
          }
          else
          {
            Contract scpContract = ticket.getLeg(ii);
            legResolved = ch.convert(ch.resolve(scpContract), OrderEntryUtilities.sessionTypeToCode(checkSession));
            ticket.setLeg(ii, legResolved);
          }

          ticket.setOpenClose(ii, (OpenClose)null);

          legSymbolFields[ii].setContract(legResolved);
          strikeFields[ii].setFlag(putBoxes[ii].isSelected());
        }

        if (priceField != null)
        {
          ticket.setPrice(priceField.getValue());
        }

        // ticket.getOrderType() still returns the old type until setOrderType below. For example,
        // with the ticket at a market type, the editor now at a limit type and an empty price
        // editor, savedPrice is put back into both the editor and the ticket.
        OrderType oType = orderTypeField.getOrderType();

        // restore the saved prices when switching to a priced order type
        if (!OrderEntryUtilities.isLimitType(ticket.getOrderType())
            && OrderEntryUtilities.isLimitType(oType) && priceField != null
            && Double.isNaN(priceField.getValue()))
        {
          priceField.setValue(savedPrice);
          ticket.setPrice(savedPrice);
        }

        if (!OrderEntryUtilities.isStopWithLimitType(ticket.getOrderType())
            && OrderEntryUtilities.isStopWithLimitType(oType) && limitField != null
            && Double.isNaN(limitField.getValue()))
        {
          limitField.setValue(savedLimit);
          ticket.setStopPrice(savedLimit);
        }

        if (ticket.getOrderType() != oType)
        {
          orderTypeDirty = true;
        }

        ticket.setOrderType(oType);

        // Compared after the legs have been replaced, so a session change that altered the
        // resolved contract also forces a full P/L update.
        if (OrderEntryUtilities.resolveSessionType(ticket.getContract()) != checkSession)
        {
          changedGenerically = true;
        }

        // Written after the saved-limit restore, so the ticket's stop price always equals whatever
        // the limit editor holds, including NaN.
        ticket.setStopPrice(limitField.getValue());
        saveLifetime();
        saveGiveUp();
        newOrderIdPanel.refresh();

        if (changedGenerically)
        {
          orderObserver.entryUpdated();
        }
        else
        {
          orderObserver.scheduleUpdate();
        }

        if (awaitingUpdate)
        {
          awaitingUpdate = false;

          // the ticket counts as user-modified once its version differs
          if (lastVersion == ticket.getVersion())
          {
            userModified = false;
          }
          else
          {
            userModified = true;
          }
        }

        if (orderTypeDirty)
        {
          setupContingencies();
        }

        updateOverlays();
        updateDialogSize();
        notifyHost();
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, getClass());
      }
    }
  }

  /**
   * Indicates if any of the legs is a ContractDetails.
   */
  private boolean hasOptionLegs(MultiLegOrder opt)
  {

    for (int ii = 0; ii < opt.getLegCount(); ii++)
    {

      if (opt.getLeg(ii) instanceof ContractDetails)
      {
        return true;
      }
    }

    return false;
  }

  private boolean isPaperTrading()
  {
    // The setting value is unboxed directly as a Boolean.
    return (Boolean)SettingsManager.getInstance().getSetting("Paper Trading");
  }

  /**
   * Runs updateTicket first so the ticket matches the editors. It then recomputes the price format
   * char, taking the ticket contract's char in decimal mode, and reapplies the pattern, minimum
   * variation and current values to the price and limit labels and editors.
   */
  private void updatePriceVariation()
  {
    updateTicket();

    try
    {
      double delta = OrderEntryUtil.getTicketPrice(ticket);
      char pattern = OrderEntryUtil.getTicketPfi(ticket);

      if (PriceConverter.isDecimal())
      {
        pattern = PriceConverter.getPriceFormatChar(ticket.getContract());
      }

      String label = (ticket.getLegCount() > 1) ? Messages.getMessage("OrderEntry", "Premium") : Messages.getMessage(
          "OrderEntry", "Price");

      label = label + "( " + PriceConverter.getPricePattern(pattern) + " )";

      if (premiumLabel != null)
      {
        premiumLabel.setText(label);
      }

      if (priceField != null)
      {
        priceField.setPriceAndValue(pattern, delta, ticket.getPrice());
      }

      HashMap argMap = new HashMap(1);
      argMap.put("limit", PriceConverter.getPricePattern(pattern));

      limitMessageLabel.setText(Messages.getMessage("OrderEntry", "display limit message",
          argMap));
      limitField.setPriceAndValue(pattern, delta, ticket.getStopPrice());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "update minimum price variation");
    }
  }

  /**
   * Checks that the legs' sessions match the selected session.
   */
  private boolean validateLegSessions()
  {

    boolean electronicLeg = false;
    boolean pitLeg = false;
    boolean unknown = false;

    for (int ii = 0; ii < ticket.getLegCount(); ii++)
    {

      Contract query = ticket.getLeg(ii);

      if (query == null)
        continue;

      // 1 = pit, 2 = electronic, 0 = unknown
      byte session = query.getInstrument() != null ? query.getInstrument().getPrecision() : 0;

      if (session == 1)
        pitLeg = true;
      else if (session == 2)
        electronicLeg = true;
      else if (session == 0)
        unknown = true;
    }

    TradeType filter = sessionField.getSessionType();

    if (filter == TradeType.ELECTRONIC && pitLeg)
    {
      HashMap argMap = new HashMap(1);
      argMap.put("separator", "\n");

      String content = Messages.getMessage("OrderEntry",
          "order ticket: pit-traded leg session vs electronic combo session", argMap);
      MessageWindow alert = new MessageWindow(content, MessageWindow.ERROR);
      alert.showDialog(CVSApplication.getInstance().getMainWindow(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
      alert.dispose();

      return false;
    }

    if (filter == TradeType.PIT_TRADED && electronicLeg)
    {
      HashMap argMap = new HashMap(1);
      argMap.put("separator", "\n");

      String content = Messages.getMessage("OrderEntry",
          "order ticket: electronic leg session vs pit-traded combo session", argMap);
      MessageWindow alert = new MessageWindow(content, MessageWindow.ERROR);
      alert.showDialog(CVSApplication.getInstance().getMainWindow(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
      alert.dispose();

      return false;
    }

    return true;
  }

  /**
   * If the contract has no mode-1 variant, the session is forced to ELECTRONIC and locked; with no
   * mode-2 variant it is forced to PIT_TRADED. When both exist, the type chosen in buildView
   * stays.
   */
  private void configureSessions()
  {

    Contract contract = ticket.getContract();

    // Configure Sessions given contract
    ContractFactory cf = ContractFactory.getInstance();
    Contract pitContract = cf.applyMode(contract, (byte) 1);
    Contract eclContract = cf.applyMode(contract, (byte) 2);

    // Pit
    if (pitContract == null)
    {

      sessionField.setSessionType(TradeType.ELECTRONIC);
      sessionField.setEnabled(false);
    }
    else if (eclContract == null)
    {

      sessionField.setSessionType(TradeType.PIT_TRADED);
      sessionField.setEnabled(false);
    }
  }

  private void initLifetime()
  {

    // Copies time in force, expiration and minimum quantity from this.ticket into the lifetime
    // editor; saveLifetime does the reverse.
    TimeInForce orderLifetime = ticket.getTimeInForce();
    lifetimeField.setLifetime(orderLifetime);

    lifetimeField.setDateMillis(ticket.getExpirationDate());
    lifetimeField.setMinQty(ticket.getMinQuantity());
  }

  /**
   * Always writes the time in force. The expiration is written only for GTD and the minimum
   * quantity only for FAK with a positive value, so a FAK minimum of 0 leaves the ticket's earlier
   * minimum in place.
   */
  final void saveLifetime()
  {

    TimeInForce lifetime = lifetimeField.getLifetime();
    ticket.setTimeInForce(lifetime);

    if (lifetime == TimeInForce.GTD)
    {
      ticket.setExpireTime(lifetimeField.getDateMillis());
    }
    else if (lifetime == TimeInForce.FAK)
    {
      int minQuantity = lifetimeField.getMinQtyField().getValue();

      if (minQuantity > 0)
      {
        ticket.setMinQuantity(minQuantity);
      }
    }
  }

  /**
   * With give-up deselected, the GIVE_UP feature, the account and the firm id are removed from the
   * ticket and the editor is cleared. When it is selected with a counterpart they are written.
   * When it is selected with no counterpart the ticket is left as it was.
   */
  final void saveGiveUp()
  {
    if (!giveUpEditor.isGiveUpSelected())
    {
      ticket.removeFeature(OrderFeature.GIVE_UP);
      ticket.setGiveUpAccount(null);
      ticket.setGiveUpFirmId(null);
      giveUpEditor.clearGiveUp();
      return;
    }

    if (!giveUpEditor.hasNoCounterparts())
    {
      ticket.addFeature(OrderFeature.GIVE_UP);
      ticket.setGiveUpAccount(giveUpEditor.getCounterpart().getAccount());
      ticket.setGiveUpFirmId(giveUpEditor.getCounterpart().getFirmId());
    }
  }

  public CVSOrder getWorkingOrder()
  {
    return order;
  }

  /**
   * Called from the constructor, from updateTicket when the order type changes, and from
   * updateOrder after each accepted update, so the panel always reflects the current order and
   * ticket.
   */
  private void setupContingencies()
  {

    if (OrderEntryUtilities.isEnabledByDefault())
    {
      modernOrderPanel.bind(order, ticket);
      modernOrderPanel.refresh();
    }
    else
    {
      MessageView security = order.getAccount();
      OrderEntryAPI orderApi = OrderEntryAPI.getInstance();
      legacyOrderPanel.setOrder(orderApi.getAccountForRef(security), order, ticket);
    }
  }

  private boolean showRealizedPanel()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - show realized P/L");
  }

  private boolean showLastTickPanel()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - show last tick");
  }

  private boolean showBidAskPanel()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue(
	        "cxlr order preview - show bid/ask");
  }
  
  private boolean useArrowsInEditors()
  {
    return (Boolean)GeneralSettings.getInstance().getProperties().getProperty(
	        "Use UP / DOWN arrows in number editors").getValue();
  }
  
  private boolean showStatusBar()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - show status bar");
  }

  /**
   * The four focus checks compare the same setting with different strings, so at most one returns
   * true, and none does for any other value.
   */
  final boolean isDefaultFocusYes()
  {
    if (((String)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - default focus")).equals("Yes"))
    {
      return true;
    }
    return false;
  }

  final boolean isDefaultFocusNo()
  {
    if (((String)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - default focus")).equals("No"))
    {
      return true;
    }
    return false;
  }

  final boolean isDefaultFocusQuantity()
  {
    if (((String)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - default focus")).equals("Quantity"))
    {
      return true;
    }
    return false;
  }

  final boolean isDefaultFocusPrice()
  {
    if (((String)OrderEntrySettings.getInstance().getValue(
        "cxlr order preview - default focus")).equals("Price"))
    {
      return true;
    }
    return false;
  }

  private int getPriceEditorWidth()
  {
	// Arrow-enabled editors get 105 and others 125, though buildView later replaces this width
	// with the shared editor column.
	return useArrowsInEditors() ? 105 : 125;
  }

  /**
   * The flag is true only when a position exists with a quantity above zero and a side different
   * from the ticket's; it is handed to a SetVisibleTask through SwingUtils.invokeLater.
   */
  final void updateNetPosition()
  {
    NetPosition netPosition = OrderEntryAPI.getInstance().getPositionFor(order.getAccount(),
        OrderEntryController.getInstance().getTradingMode(), ticket.getContract());

    boolean netPositionsAvailable =
    (netPosition != null) && netPosition.getQuantity() > 0
        && netPosition.getSide() != ticket.getSide();

		SwingUtils.invokeLater(new SetVisibleTask(this, netPositionsAvailable));
  }

  /**
   * Applies an order-cache update. Stale updates are dropped, warning popups appear only while the
   * dialog is visible, and the order is copied into the ticket and its quantities into the
   * editors. The update then becomes the current order, and its state sets the submit state and
   * status message. Errors are reported.
   */
  void updateOrder(CVSOrder orderFromCache)
  {
    try
    {
      CVSOrder filledOrder = orderFromCache;

      // An update whose update number is lower than the current order's is dropped, unless it is
      // dirty. Example: with the current order at update 7, an incoming update 5 that is not
      // dirty is ignored, while a dirty update 5 is applied.
      if (orderFromCache.getSequence() < this.order.getSequence()
          && !orderFromCache.isDirty())
      {
        // ignore updates older than the current order
        OeLogger.logger.log("CXL/R dialog: ignore update with " + orderFromCache
            + "\nprevOrder is " + this.order);

        return;
      }

      orderIdPanel.setOrder(filledOrder);
      orderIdPanel.refresh();

      Component targetComponent = null;

      // Looks for any quantity field with a visible ancestor; popups are shown only when one is
      // found.
      for (int i = 0; i < ticket.getLegCount(); i++)
      {
        if ((targetComponent = SwingUtils.getVisibleAncestor(quantityFields[i])) != null)
          break;
      }

      if (targetComponent != null)
      {
        StringBuilder warning = StringBuilderPool.acquire();

        boolean shouldWarn = true;

        // Only the first filled update and the first partial-fill update raise a popup. A second
        // FILLED update finds filledWarnings at 1 and shows none, though the status bar below
        // still changes.
        if (filledOrder.getState() == OrderStatus.FILLED)
        {
          warning.append("WARNING: This order was just filled!\n");
          shouldWarn = (filledWarnings == 0);
          filledWarnings++;
        }
        else if (filledOrder.getState() == OrderStatus.PARTIALLY_FILLED)
        {
          warning.append("WARNING: Order quantity was changed by partial fill!\n");
          shouldWarn = (partialFillWarnings == 0);
          partialFillWarnings++;
        }

        if (warning.length() > 0 && shouldWarn)
        {
          warning.append("Your quantity will be updated");
          MessageWindow mw = new MessageWindow(warning.toString(), true, MessageWindow.WARNING);
          mw.showDialog(this, "Warning", true);
          mw.dispose();
        }

        StringBuilderPool.release(warning);
      }

      synchronized(updateLock)
      {
        OeLogger.logger.logAtLevel("CXL/R Dialog - update ticket " + ticket + " with order " + filledOrder, (byte) 0);

        ticket.copyFromOrder(filledOrder);
        // Reseeded from the order's remaining quantity, the same source the constructor used.
        lastVersion = filledOrder.getRemainingQty();
        OeLogger.logger.logAtLevel("CXL/R Dialog - updated ticket is " + ticket, (byte) 0);

        // keep editor events from writing into the ticket while it is refreshed
        updatesEnabled = false;

        for (int i = 0; i < ticket.getLegCount(); i++)
        {
          // Each automatic quantity change is logged with both numbers; for example, a leg at 10
          // that the fill update makes 6 logs "Initial Qty = 10; New Qty= 6".
          int oldQty = quantityFields[i].getQuantity();

          quantityFields[i].updateQuantity(ticket.getLegQuantity(i));

          // log automatic quantity changes
          if ((oldQty - ticket.getLegQuantity(i)) != 0)
          {
            StringBuilder msgBuf = StringBuilderPool.acquire();

            msgBuf.append("CXL/R Dialog -> Quantity Field Observer -> "
                + "Order:" + order.getThisOrderId());
            msgBuf.append("; Qty Changed AUTOMATICALLY After Receiving Partial Fills");
            msgBuf.append("; Initial Qty = " + oldQty + "; New Qty= "
                + ticket.getLegQuantity(i));
            OeLogger.logger.logAtLevel(msgBuf.toString(), (byte) 0);

            StringBuilderPool.release(msgBuf);
          }
        }
      }

      updatesEnabled = true;

      newOrderIdPanel.refresh();
      orderObserver.scheduleUpdate();

      setupContingencies();

      // The update is adopted only after the ticket and editors are refreshed, so its sequence
      // number is what the next update is checked against.
      order = filledOrder;

      // FILLED and PENDING_ACCEPT deactivate the submit state and show a red warning.
      // PARTIALLY_FILLED keeps it active with a warning, and any other state activates it and
      // clears the message.
      if (order.getState() == OrderStatus.FILLED)
      {
        fillStatusHandler.setActive(false);
        statusBar.showStyledMessage("WARNING: This order was just filled!", Color.RED, true);
      }
      else if (order.getState() == OrderStatus.PARTIALLY_FILLED)
      {
        fillStatusHandler.setActive(true);
        statusBar.showStyledMessage("WARNING: Order quantity was changed by partial fill!",
            Color.RED, true);
      }
      else if (order.getState() == OrderStatus.PENDING_ACCEPT)
      {
        fillStatusHandler.setActive(false);
        statusBar
            .showStyledMessage(
                "WARNING: Orders with status of Pending Accept cannot be cancel/replaced.\n"
                    + "You can straight cancel the order or call your broker or help desk.",
                Color.RED, true);
      }
      else
      {
        fillStatusHandler.setActive(true);
        statusBar.showStyledMessage("", Color.RED, true);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Width is the insets, plus sideBar, plus the 30-pixel gap, plus mainPanel. Height is the taller
   * of the two plus the insets, plus 30 and the status bar's height when it is shown. For example,
   * insets of 5, a sideBar of 200 and a mainPanel of 500 give 740.
   */
  final void updateDialogSize()
  {
    Dimension mainPanelSize = mainPanel.getPreferredSize();
    Dimension legDetailsPaneSize = sideBar.getPreferredSize();
    Dimension barSize = statusBar.getPreferredSize();

    Insets insets = getInsets();

    int w = insets.left + legDetailsPaneSize.width + 30 + mainPanelSize.width + insets.right;
    int h = insets.top + Math.max(legDetailsPaneSize.height, mainPanelSize.height)
        + insets.bottom;

    if (showStatusBar())
      h += (30 + barSize.height);

    setSize2(new Dimension(w, h));

    dialogHost.fitWindowToContent();
  }

  final void notifyHost()
  {
    dialogHost.keepOnScreen();
  }

  
  /**
   * Sums the width of the lifetime date text, twice the date field's right inset, padding of 20
   * with arrow editors or 40 without, and the width of "xxl" when the decimal format char's digit
   * value is above 4. For example, 60 + 6 + 40 = 106 without arrows. It returns 0 on error.
   */
  private int calculateEditorWidth()
  {
    int result = 0;
    
    try
    {
      FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
  
      int extraDigitsWidth = 0;
      if (PriceConverter.isDecimal()
          && Character.getNumericValue(PriceConverter.getPriceFormatChar(ticket.getContract())) > 4)
      {
        extraDigitsWidth = fm.stringWidth("xxl");
      }
  
      int digitLength = fm.stringWidth(lifetimeField.getDateField().getDisplayText());
      int assocBorder = lifetimeField.getDateField().getDateField().getInsets().right * 2;
      // 20 for padding
      int padding = 20;
  
      if (useArrowsInEditors())
        result = digitLength + assocBorder + padding + extraDigitsWidth;
      else
        result = digitLength + assocBorder + padding * 2 + extraDigitsWidth;
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t, getClass(), "calculateEditorWidth()");
    }
    
    return result;
  }
  
  private StringActionListener getActionObserver()
  {
    // Always the same object, so each remove call in dispose matches the add call made in the
    // constructor.
    return this;
  }


  private void setTitleKey(final String i18nTag)
  {
    // The argument is the message text the constructor already looked up; the host shows it as the
    // preview title.
    dialogHost.setPreviewTitle(i18nTag);
  }


  final void setHostVisible(final boolean visible)
  {
    dialogHost.setPreviewVisible(visible);      
  }


  @Override
  public JComponent getView()
  {
    return this;
  }
  
  @Override
  public ObjectListView getStyle()
  {
    // Exposes windowState, which updateOverlays rebuilds.
    return windowState.getView();
  }
  
  private void updateOverlays()
  {
    // The list is cleared and refilled while holding its own monitor, so no reader sees it
    // half-built; it only ever holds the paper-trading watermark.
    synchronized(windowState)
    {
      windowState.clear();
      
      if (paperTradingIndicator != null)
      {
        windowState.add(paperTradingIndicator);
      }
    }
  }
}
