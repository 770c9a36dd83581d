/*
 * Shows a cancel/replace preview for one working order: the order as it stands sits next to an
 * editable ReplacementTicket, and the user can change the ticket's quantity, price, stop limit,
 * order type, lifetime and give-up before submitting it. The constructor creates the helper
 * objects, builds every widget in buildPanels, wires the widgets back to this object as a
 * StringActionListener, and then loads the ticket from the cached copy of the order (or the given
 * order) through updateFromOrder. Editor changes go to actionPerformed. For Submit, handleAction
 * runs the checks that show dialogs and then passes the command to an ActionTask.
 * updateTicketFromEditors and updateFromOrder both write the ticket while holding updateLock.
 * dispose undoes the listener registrations made in the constructor.
 */
package CVS.order.cxlr;

import app.order.text.OrderStatusHelper;
import CVS.AppContext;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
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
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.contract.OptionPosition;
import CVS.contract.Maturity;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.ContractNamePanel;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.OrderTypePane;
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
import CVS.orderentry.SecurityCache;
import CVS.orderentry.OrderTypeSettings;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.quotes.PriceConverter;
import CVS.r.order.MessageView;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.ReplacementTicket;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.accounts.combo.ContingencyEditor;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OeLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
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
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class CancelReplaceOrderPreview extends FormRowBuilder
  implements StringActionListener, OrderWidget, OrderContextProvider
{
  /**
   * Editable copy that this dialog changes and submits. The constructor builds it either from a
   * given ReplacementTicket or from a plain MultiLegOrder combined with the order.
   */
  ReplacementTicket ticket;
  /**
   * The per-leg arrays below are all sized to the ticket's leg count in buildPanels and indexed by
   * leg number.
   */
  private JLabel[] quantityLabels;
  OrderEditorPanel[] quantityFields;
  private ContractNamePanel[] contractNames;
  private RadioButton[] putRadios;
  private RadioButton[] callRadios;
  private JLabel[] strikeLabels;
  private StrikePriceEditor[] strikeEditors;
  private JLabel premiumLabel;
  /**
   * Created only for the leg whose index equals ticket.getCurrentLeg(), so it stays null when no
   * leg matches; every use checks for null.
   */
  PriceEditor priceField;
  private OrderLifetimeEditor lifetimeSelector;
  OrderSessionEditor sessionSelector;
  private JLabel orderTypeLabel;
  OrderTypePane orderTypeSelector;
  private JLabel limitLabel;
  PriceEditor limitField;
  private JLabel orderIdLabel;
  private OrderPreviewPanel replaceOrderPanel;
  private EntryPreviewPanel cancelOrderPanel;
  private ComponentPanel cancelReplacePanel;
  JLabel[] legPriceLabels;
  VirtualPLEngine legPanels;
  CurrencyLabel pnlPanel;
  /**
   * Put back into the price or limit editor by updateTicketFromEditors when the order type
   * switches to a limit or stop-with-limit type while that editor holds NaN.
   */
  double savedPrice;
  double savedLimit;
  private Overlay theme;
  /**
   * Holds at most the paper-trading watermark. refreshOverlays fills it and getStyle exposes a
   * view of it.
   */
  private ObjectList quoteHolder;
  private ComponentPanel dialogMainPanel;
  CVSOrder currentOrder;
  boolean replaceMode;
  /**
   * Always false in this class, so the submit panel and DelayedFlagJob are created in "Submit"
   * mode, not "Ticket" mode.
   */
  private boolean ticketMode;
  /**
   * Collects the strike, price and limit editors under display names; on Submit, commitChanges
   * must succeed before the order goes out.
   */
  private PriceAdjustmentTracker focusGroup;
  private StatusMessagePanel warningBar;
  private PreviewLastTickController legPriceColumn;
  private ContingencyPanel statusBarLegacy;
  ContingencyEditor statusBarNew;
  /**
   * When true, prepareTicket marks the ticket's origin as USER.
   */
  private boolean userChanged;
  /**
   * Despite its name, holds the order's filled quantity: first at construction, then after each
   * updateFromOrder. updateTicketFromEditors compares it with the ticket's filled quantity.
   */
  private int lastOrderSeq;
  /**
   * Starts false and is only ever reset to false here; while true, the next
   * updateTicketFromEditors decides userChanged and clears the flag.
   */
  boolean firstUpdate;
  GiveUpEditor giveUpEditor;
  /**
   * Count how often each fill warning occurred, so each modal warning shows only the first time in
   * the dialog's life.
   */
  private int partialFillWarnings = 0;
  private int filledWarnings = 0;

  /**
   * Keeps ticket writes from updateTicketFromEditors and updateFromOrder from interleaving; both
   * methods hold it while they change the ticket.
   */
  private Object updateLock = new Object();
  private QuoteRefreshListener legListener;
  OrderButtonPanel submitPanel;
  private DelayedFlagJob submitButtons;
  private ShowFocusTopListener ancestorListener;
  private OrderUpdateListener orderListener;
  private OrderValidationRule2 validationRule;
  private ButtonActionListener changeListener;
  OrderControlSubset host;
  private JLabel lifetimeLabel;
  private TitledBorder sessionBorder;

  /**
   * Order matters: buildPanels reads lifetimeSelector, legPanels, legPriceColumn, orderIdLabel and
   * both order panels, so these are created first. Listeners are attached only after buildPanels
   * has created the editors they attach to.
   */
  public CancelReplaceOrderPreview(OrderControlSubset tradePanel, CVSOrder order, MultiLegOrder ticket, boolean replace)
  {
    this.host = tradePanel;
    this.validationRule = new OrderValidationRule2(this);
    this.orderListener = new OrderUpdateListener(this);
    this.currentOrder = order;
    this.replaceMode = replace;
    this.ticketMode = false;
    this.quoteHolder = new ObjectList(1);

    setDialogTitle(Messages.getMessage("OrderEntry", "id_cancel_replace_order_preview_uppercase"));
    this.firstUpdate = false;
    this.userChanged = false;
    // Baseline filled quantity, later compared with the ticket to decide whether the user changed
    // anything.
    this.lastOrderSeq = order.getFilledQuantity();
    if ((ticket instanceof ReplacementTicket))
      this.ticket = new ReplacementTicket((ReplacementTicket)ticket);
    else {
      this.ticket = new ReplacementTicket(ticket, order);
    }
    // Watermark only for paper trading; refreshOverlays adds it to quoteHolder only when it is
    // non-null.
    this.theme = (isPaperTrading() ? Watermarks.createPaperTrade() : null);

    this.focusGroup = new PriceAdjustmentTracker();

    Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

    // savedPrice starts as the ticket's price, which is put back after an order-type change.
    this.savedPrice = ticket.getPrice();
    this.savedLimit = ticket.getStopPrice();

    this.pnlPanel = new CurrencyLabel(Messages.getMessage("OrderEntry", "potential_realized"), true, true);
    this.pnlPanel.setFont(boldFont);

    // Only the legacy layout (default flag off) gives the P/L label a fixed preferred size.
    if (!OrderEntryUtilities.isEnabledByDefault())
    {
      this.pnlPanel.setPreferredHeight(110);
      this.pnlPanel.setPreferredWidth(280);
    }

    this.legListener = new QuoteRefreshListener(this);
    // Must exist before buildPanels, which asks it for each leg's contract to label the market
    // rows.
    this.legPanels = new VirtualPLEngine(this.ticket, true, true);
    // Supplies the per-leg bid and ask labels that buildPanels places into the market panels.
    this.legPriceColumn = new PreviewLastTickController(this.ticket, this.legPanels);
    this.warningBar = new StatusMessagePanel(this.legPriceColumn);
    this.warningBar.setPreferredSize(new Dimension(100, 50));

    this.lifetimeSelector = new OrderLifetimeEditor("Lifetime");
    this.lifetimeSelector.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    this.lifetimeSelector.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());

    // Ties the lifetime choices to the order's account and contract before the ticket's lifetime
    // is loaded into it.
    if (this.currentOrder != null)
    {
      this.lifetimeSelector.setAccount(OrderEntryAPI.getInstance().getAccountForRef(this.currentOrder.getAccount()));
      this.lifetimeSelector.setSecurity(this.currentOrder.getContract());
    }

    // Copies the ticket's time in force, expiry date and minimum quantity into the lifetime
    // selector; the selector must already exist.
    loadLifetimeFromTicket();

    // The upper panel shows the working order and the lower one shows the ticket, labelled "#id:"
    // and "with:" in buildPanels.
    this.replaceOrderPanel = new OrderPreviewPanel(this.currentOrder, false, true);
    this.orderIdLabel = new JLabel("#" + this.currentOrder.getThisOrderId() + ":", SwingConstants.RIGHT);
    this.orderIdLabel.setFont(plainFont);
    this.cancelOrderPanel = new EntryPreviewPanel(this.ticket, false, true);

    // Creates giveUpEditor, the per-leg editors, priceField, orderTypeSelector, limitField,
    // sessionSelector and submitPanel, all of which the wiring below needs.
    buildPanels();

    this.legPanels.addListener(this.legListener);

    this.legPanels.setAccountSource(this);
    this.lifetimeSelector.addActionListener(asListener());
    this.giveUpEditor.addGiveUpListener(asListener());
    this.changeListener = new ButtonActionListener(this);
    for (int i = 0; i < ticket.getLegCount(); i++)
    {
      this.quantityFields[i].addActionListener(asListener());
      this.quantityFields[i].addStartStopListener(this.changeListener);
      this.strikeEditors[i].addListener(asListener());
      this.putRadios[i].addListener(asListener());
      this.callRadios[i].addListener(asListener());

      // Editors are named per leg with a 1-based index, so leg 0 is registered as "Strike[1]".
      this.focusGroup.register(this.strikeEditors[i], Messages.getMessage("OrderEntry", "Strike") + "[" + (i + 1) + "]");
    }
    if (this.priceField != null)
    {
      this.priceField.addListener(asListener());
      this.priceField.addStartStopListener(this.changeListener);
      this.focusGroup.register(this.priceField, Messages.getMessage("OrderEntry", "Price"));
    }

    this.orderTypeSelector.addListener(asListener());
    this.orderTypeSelector.addItemListener(this.changeListener);
    this.lifetimeSelector.addItemListener(this.changeListener);
    this.limitField.addListener(asListener());
    this.focusGroup.register(this.limitField, Messages.getMessage("OrderEntry", "Limit"));
    // Routes the submit panel's button commands (such as "Submit") to actionPerformed.
    this.submitPanel.applyStyle(asListener());

    OrderEntryAPI api = OrderEntryAPI.getInstance();
    // Order events arrive through orderListener from here on; dispose removes it again.
    api.addEventListener(this.orderListener);

    // applyColors colours the labels by side. refreshPriceFormat also syncs the ticket through
    // updateTicketFromEditors. updateEnablement may clear price fields to NaN, and the final
    // updateTicketFromEditors writes those values into the ticket.
    applyColors();
    refreshPriceFormat();
    updateEnablement();
    updateTicketFromEditors();

    // Created after submitPanel exists, since it controls that panel's buttons.
    this.submitButtons = new DelayedFlagJob(this, this.submitPanel, this.ticketMode ? "Ticket" : "Submit");

    // May fix the session type and lock the selector when the underlying has only one trading-mode
    // variant.
    configureSessionSelector();

    this.ancestorListener = new ShowFocusTopListener(this);
    addAncestorListener(this.ancestorListener);
    refreshContingencyEditor();

    // Checks the account's net position against the ticket's side; the result is applied later
    // through SwingUtils.invokeLater.
    checkOppositePosition();

    CVSOrder orderFromCache = null;
    try
    {
      // Prefers the order as held in the order-entry cache, looked up by account, current trading
      // mode and order id. A lookup exception is only reported, and the code falls back to the
      // given order.
      orderFromCache = api.getOrderEntry(this.currentOrder.getAccount(), OrderEntryController.getInstance().getTradingMode(), this.currentOrder.getThisOrderId());
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, getClass());
    }

    if (orderFromCache != null)
    {
      OeLogger.logger.logAtLevel("CXL/R Dialog - constructor - update ticket " + this.ticket + " with orderFromCache " + orderFromCache, (byte)0);

      updateFromOrder(orderFromCache);
    }
    else
    {
      updateFromOrder(this.currentOrder);
    }
    // Fills quoteHolder so getStyle shows the watermark, if there is one, from the start.
    refreshOverlays();
  }

  @Override
  public void dispose()
  {
    // When canClose() is true, the method returns before anything is released; otherwise it undoes
    // the constructor's registrations and disposes the editors.
    if (canClose())
    {
      return;
    }

    OrderEntryAPI.getInstance().removeEventListener(this.orderListener);
    removeAncestorListener(this.ancestorListener);
    this.submitButtons.release();
    // Uses the same leg count that sized the per-leg arrays, so every array index is valid.
    for (int i = 0; i < this.ticket.getLegCount(); i++)
    {
      this.quantityFields[i].removeActionListener(asListener());
      this.quantityFields[i].removeStartStopListener(this.changeListener);
      this.strikeEditors[i].removeListener(asListener());
      this.putRadios[i].removeListener(asListener());
      this.callRadios[i].removeListener(asListener());

      this.focusGroup.unregister(this.strikeEditors[i]);
      this.strikeEditors[i].dispose();
      this.quantityFields[i].dispose();
    }
    if (this.priceField != null)
    {
      this.priceField.removeListener(asListener());
      this.priceField.removeStartStopListener(this.changeListener);
      this.focusGroup.unregister(this.priceField);
      this.priceField.dispose();
    }
    this.orderTypeSelector.removeListener(asListener());
    this.orderTypeSelector.removeItemListener(this.changeListener);
    this.limitField.removeListener(asListener());
    this.focusGroup.unregister(this.limitField);
    this.limitField.dispose();
    this.submitPanel.removeStyle(asListener());
    this.lifetimeSelector.removeActionListener(asListener());
    this.lifetimeSelector.removeItemListener(this.changeListener);
    this.giveUpEditor.removeGiveUpListener(asListener());
    this.lifetimeSelector.dispose();
    this.sessionSelector.dispose();
    this.orderTypeSelector.dispose();
    this.giveUpEditor.dispose();
    this.warningBar.dispose();
    this.legPanels.removeListener(this.legListener);
    this.legPanels.release();
    this.submitPanel.dispose();
    this.legPriceColumn.release();
    this.focusGroup.release();

    // Only one of the two contingency editors was built, chosen by the same flag, so the same flag
    // picks which one to dispose.
    if (OrderEntryUtilities.isEnabledByDefault())
      this.statusBarNew.dispose();
    else
    {
      this.statusBarLegacy.destroy();
    }
    this.quoteHolder.release();
    // Called last, after every listener and editor owned here has been released.
    super.dispose();
  }

  /**
   * Builds the whole layout once, from the constructor. From top to bottom: account box, give-up
   * editor, cancel/replace box with an optional market panel on the East side, per-leg edit rows
   * with an order-type/limit/lifetime/session row below them, the optional contingency and P/L
   * area, the optional status bar, and the buttons. It ends by sizing the window.
   */
  private void buildPanels()
  {
    Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    Font labelFont = this.cancelOrderPanel.getFont();
    // Starting price format for the ticket. In decimal mode the leg loop overwrites it with each
    // leg's format, so the limit label and field later use the last leg's format.
    char priceFormat = OrderEntryUtil.getTicketPfi(this.ticket);

    TransparentPanel selAccount = new TransparentPanel();
    // A failure building the account pane is reported and the pane is left as far as it got; the
    // rest of the dialog still builds.
    try {
      AccountDescription acctObj = null;
      MessageView acctRef = this.currentOrder.getAccount();
      // With no account reference, the pane stays empty and has no border.
      if (acctRef != null)
      {
        TitledBorder accountTitle = BorderFactory.createTitledBorder(" " + Messages.getMessage("OrderEntry", "Account") + " ");
        accountTitle.setTitleFont(plainFont);
        accountTitle.setTitleColor(getTitleColor());
        selAccount.setBorder(BorderFactory.createCompoundBorder(accountTitle, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        selAccount.setLayout(new GridLayout(1, 2));

        JLabel labelAN = new JLabel(Messages.getMessage("OrderEntry", "Number") + ": " + acctRef.getDescription());
        labelAN.setFont(boldFont);
        selAccount.add(labelAN);

        acctObj = OrderEntryAPI.getInstance().getAccountForRef(acctRef);
        // The name label is added only when the account has a name.
        if (acctObj.getName() != null)
        {
          JLabel labelN1 = new JLabel(Messages.getMessage("OrderEntry", "Name") + ": " + acctObj.getName());
          labelN1.setFont(boldFont);
          selAccount.add(labelN1);
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "exception building the account pane in the cxl/r preview dialog");
    }
    this.giveUpEditor = new GiveUpEditor("Give-Up Editor");
    OrderEntryAPI api = OrderEntryAPI.getInstance();

    AccountDescription orderAccount = api.getAccountForRef(this.currentOrder.getAccount());

    // Offered when give-up is enabled globally or the order already carries GIVE_UP, but only if
    // the API allows give-up for this contract and account.
    boolean add = (GiveUpManager.getInstance().isGiveUpEnabled()) || (this.currentOrder.hasContingency(OrderFeature.GIVE_UP));

    add = add && (api.isGiveUpAllowed(this.currentOrder.getContract(), orderAccount));
    if (add)
    {
      this.giveUpEditor.setDefaultOn(true);
      this.giveUpEditor.setVisible(true);
      this.giveUpEditor.loadCounterparts();
      this.giveUpEditor.setSearchText(this.currentOrder.getContract().getInstrument().getName());

      // Preselects a give-up only when the order has both a firm id and an account. It reuses a
      // matching known item, otherwise creates one, and a ClearingException leaves the editor
      // without a selection.
      if ((this.currentOrder.getGiveUpFirmId() != null) && (this.currentOrder.getGiveUpAccount() != null))
      {
        OrderItem existingItem = GiveUpManager.getInstance().findItem(this.currentOrder.getGiveUpFirmId(), this.currentOrder.getGiveUpAccount(), this.currentOrder.getContract());

        if (existingItem != null)
        {
          this.giveUpEditor.selectGiveUp();
          this.giveUpEditor.setCounterpart(existingItem);
        }
        else
        {
          try
          {
            OrderItem createdItem = GiveUpManager.getInstance().createItem(this.currentOrder.getGiveUpFirmId(), this.currentOrder.getGiveUpAccount(), this.currentOrder.getContract());

            if (createdItem != null)
            {
              this.giveUpEditor.selectGiveUp();
              this.giveUpEditor.addCounterpart(createdItem);
            }

          }
          catch (ClearingException ce)
          {
            ErrorReporter.report(ce, getClass(), "exception at give-up auto-create for cxl/r preview for order " + this.currentOrder);
          }

        }

      }
      else
      {
        this.giveUpEditor.clearGiveUp();
      }
    }
    else
    {
      this.giveUpEditor.setVisible(false);
    }
    TransparentPanel lastTickPanel = new TransparentPanel();
    TransparentPanel bidAskPanel = new TransparentPanel();
    TransparentPanel marketPanel = new TransparentPanel();

    // Each market panel gets one grid row per leg.
    lastTickPanel.setLayout(new GridLayout(this.ticket.getLegCount(), 1));
    bidAskPanel.setLayout(new GridLayout(this.ticket.getLegCount(), 1));
    marketPanel.setLayout(new GridLayout(this.ticket.getLegCount(), 1));

    this.legPriceLabels = new JLabel[this.ticket.getLegCount()];

    int legCount = this.ticket.getLegCount();
    FontMetrics fm = getFontMetrics(labelFont);

    // The rendered width of this fixed sample text sets every leg price label's width, so the
    // columns line up across legs.
    int fromBidAndAsk = fm.stringWidth("SSSMYYP12345...");
    for (int i = 0; i < legCount; i++)
    {
      Contract detail = this.legPanels.contractAt(i);
      this.legPriceLabels[i] = new JLabel("", SwingConstants.LEFT);
      this.legPriceLabels[i].setFont(labelFont);

      this.legPriceLabels[i].setPreferredSize(new Dimension(fromBidAndAsk, fm.getHeight() + 5));
      this.legPriceColumn.getBidLabel(i).setFont(labelFont);
      this.legPriceColumn.getAskLabel(i).setFont(labelFont);
      if (detail != null)
      {
        this.legPriceLabels[i].setText(detail.toString());
      }

      // Exactly one of the three row layouts below applies, chosen by the last-tick and bid/ask
      // settings. When both settings are off, none of these panels is filled and the session
      // selector takes the East slot instead.
      if ((isLastTickShown()) && (!isBidAskShown()))
      {
        TransparentPanel subPan = new TransparentPanel();
        subPan.setLayout(new BoxLayout(subPan, BoxLayout.X_AXIS));
        subPan.add(this.legPriceLabels[i]);
        subPan.add(Box.createHorizontalStrut(5));
        subPan.add(Box.createHorizontalGlue());
        subPan.add(this.legPriceColumn.getBidLabel(i));

        lastTickPanel.setToolTipText(this.ticket.getLegContract(i).toString());
        lastTickPanel.add(subPan);
      }
      if ((!isLastTickShown()) && (isBidAskShown()))
      {
        TransparentPanel subPan = new TransparentPanel();
        subPan.setLayout(new BoxLayout(subPan, BoxLayout.X_AXIS));
        subPan.add(this.legPriceLabels[i]);
        subPan.add(Box.createHorizontalStrut(5));
        subPan.add(Box.createHorizontalGlue());
        subPan.add(this.legPriceColumn.getAskLabel(i));

        bidAskPanel.setToolTipText(this.ticket.getLegContract(i).toString());
        bidAskPanel.add(subPan);
      }

      // With both settings on, a row shows the leg label, the bid label and the ask label,
      // separated by a gap one "0" wide.
      if ((isLastTickShown()) && (isBidAskShown()))
      {
        TransparentPanel subPan = new TransparentPanel();
        subPan.setLayout(new BoxLayout(subPan, BoxLayout.X_AXIS));
        subPan.add(this.legPriceLabels[i]);
        subPan.add(Box.createHorizontalStrut(5));
        subPan.add(Box.createHorizontalGlue());
        subPan.add(this.legPriceColumn.getBidLabel(i));
        subPan.add(Box.createHorizontalStrut(fm.stringWidth("0")));
        subPan.add(Box.createHorizontalGlue());
        subPan.add(this.legPriceColumn.getAskLabel(i));

        subPan.setToolTipText(this.ticket.getLegContract(i).toString());

        marketPanel.add(subPan);
      }
    }
    BorderFactory.createTitledBorder(" ");
    if ((isLastTickShown()) && (!isBidAskShown()))
    {
      // Width is the sample text's width plus a 30-pixel margin; option tickets measure a longer
      // sample that includes a strike.
      lastTickPanel.setPreferredWidth(fm.stringWidth(hasOptionLeg(this.ticket) ? " SSSMYYP123456  1.12345 " : " SSSMYY  1.12345 ") + 30);

      // For a strategy underlying, the width is the smaller of the display-name-based width and
      // the fixed sample cap, so a long strategy name cannot widen the panel past the cap.
      if ((this.ticket != null) && (this.ticket.getUnderlyingContract() != null) && (ContractFactory.getInstance().isStrategy(this.ticket.getUnderlyingContract())))
      {
        lastTickPanel.setPreferredWidth(Math.min(fm.stringWidth(this.ticket.getUnderlyingContract().getDisplayName() + " 1.12345 ") + 30, fm.stringWidth(" SSSMYYP12345...  1.12345 ") + 30));
      }

      // One row per leg at font height plus 5; for example, 3 legs with a 15-pixel font give 60
      // pixels.
      lastTickPanel.setPreferredHeight(legCount * (fm.getHeight() + 5));
      TitledBorder lastTitledBorder = BorderFactory.createTitledBorder(" " + Messages.getMessage("OrderEntry", "Last Tick") + " ");
      lastTitledBorder.setTitleFont(plainFont);
      lastTitledBorder.setTitleColor(getTitleColor());
      lastTickPanel.setBorder(lastTitledBorder);
    }

    if ((!isLastTickShown()) && (isBidAskShown()))
    {
      bidAskPanel.setPreferredWidth(fm.stringWidth(hasOptionLeg(this.ticket) ? " SSSMYYP123456  1.12345A/1.12345B " : " SSSMYY  1.12345A/1.12345B ") + 5);

      if ((this.ticket != null) && (this.ticket.getUnderlyingContract() != null) && (ContractFactory.getInstance().isStrategy(this.ticket.getUnderlyingContract())))
      {
        bidAskPanel.setPreferredWidth(Math.min(fm.stringWidth(this.ticket.getUnderlyingContract().getDisplayName() + " 1.12345A/1.12345B ") + 5, fm.stringWidth(" SSSMYYP12345...  1.12345A/1.12345B ") + 5));
      }

      bidAskPanel.setPreferredHeight(legCount * (fm.getHeight() + 5));
      TitledBorder bidAskTitle2 = BorderFactory.createTitledBorder(" " + Messages.getMessage("OrderEntry", "Bid/Ask") + " ");
      bidAskTitle2.setTitleFont(plainFont);
      bidAskTitle2.setTitleColor(getTitleColor());
      bidAskPanel.setBorder(bidAskTitle2);
    }

    if ((isLastTickShown()) && (isBidAskShown()))
    {
      marketPanel.setPreferredWidth(fm.stringWidth(hasOptionLeg(this.ticket) ? " SSSMYYP123456  1.1234567  1.1234567A/1.1234567B " : " SSSMYY  1.1234567  1.1234567A/1.1234567B "));

      if ((this.ticket != null) && (this.ticket.getUnderlyingContract() != null) && (ContractFactory.getInstance().isStrategy(this.ticket.getUnderlyingContract())))
      {
        marketPanel.setPreferredWidth(Math.min(fm.stringWidth(this.ticket.getUnderlyingContract().getDisplayName() + " 1.123456  1.123456A/1.123456B "), fm.stringWidth("SSSMYYP1234567... -1.123456 -1.123456A/1.123456B")));
      }

      marketPanel.setPreferredHeight(legCount * (fm.getHeight() + 5));
      TitledBorder marketTitle = BorderFactory.createTitledBorder(" " + Messages.getMessage("OrderEntry", "Market") + " ");
      marketTitle.setTitleFont(plainFont);
      marketTitle.setTitleColor(getTitleColor());
      marketPanel.setBorder(marketTitle);
    }

    // The "Edit" section: leg rows in the centre, and the order-type/limit/lifetime/session row
    // added to the South side later.
    TransparentPanel buySellPanel = new TransparentPanel();
    buySellPanel.setLayout(new BorderLayout());

    TransparentPanel allLegs = new TransparentPanel();
    allLegs.setLayout(new GridLayout(this.ticket.getLegCount(), 1));
    buySellPanel.add(allLegs, "Center");

    TitledBorder transactionTitle = BorderFactory.createTitledBorder(" " + Messages.getMessage("OrderEntry", "Edit") + " ");
    transactionTitle.setTitleFont(plainFont);
    transactionTitle.setTitleColor(getTitleColor());
    buySellPanel.setBorder(transactionTitle);

    this.quantityLabels = new JLabel[this.ticket.getLegCount()];
    this.quantityFields = new OrderEditorPanel[this.ticket.getLegCount()];
    this.contractNames = new ContractNamePanel[this.ticket.getLegCount()];
    this.putRadios = new RadioButton[this.ticket.getLegCount()];
    this.callRadios = new RadioButton[this.ticket.getLegCount()];
    this.strikeLabels = new JLabel[this.ticket.getLegCount()];
    this.strikeEditors = new StrikePriceEditor[this.ticket.getLegCount()];

    int maxContractNameWidth = 0;
    for (int i = 0; i < this.ticket.getLegCount(); i++)
    {
      Contract legACT = this.ticket.getLegContract(i);
      this.contractNames[i] = new ContractNamePanel(legACT);

      int actWidth = this.contractNames[i].getPreferredWidth();
      if (actWidth > maxContractNameWidth)
      {
        maxContractNameWidth = actWidth;
      }

    }

    for (int i = 0; i < this.ticket.getLegCount(); i++)
    {
      // Each leg's side label reads Buy or Sell and takes that side's preview colour.
      JLabel sideLeg = new JLabel(this.ticket.getSide(i) == Side.BUY ? Messages.getMessage("OrderEntry", "Buy") : Messages.getMessage("OrderEntry", "Sell"));

      sideLeg.setForeground(PreviewColors.getPreviewColor(this.ticket.getSide(i)));
      sideLeg.setFont(labelFont);

      TransparentPanel sidePanel = new TransparentPanel();
      sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.LINE_AXIS));

      sidePanel.add(sideLeg);
      sidePanel.setPreferredWidth(measureLabelWidth(sideLeg));

      int s1 = 1;
      // Seeded with the leg's current quantity and built in REPLACE_ORDER mode; updateFromOrder
      // later overwrites it when fills arrive.
      this.quantityFields[i] = new OrderEditorPanel("Quantity", this.ticket.getLegQuantity(i), s1, Integer.MAX_VALUE, s1, this.ticket.getLegContract(i), OrderMode.REPLACE_ORDER);

      this.quantityFields[i].setFont(boldFont);
      // Not editable as text, and enabled only when the order is not an unplaced blank.
      this.quantityFields[i].setEditable(false);
      try
      {
        // The logger prefix includes the order id when there is an order; a failure to attach the
        // logger is only reported.
        this.quantityFields[i].attachLogger("CXL/R Dialog -> Quantity Field Observer -> " + (this.currentOrder != null ? "Order: " + this.currentOrder.getThisOrderId() + " -> " : ""), LogManager2.getInstance().getLog(LogCategory.OE), "order_entry");
      }
      catch (Exception ex)
      {
        ErrorReporter.report(ex, getClass());
      }

      FontMetrics fmbf = getFontMetrics(boldFont);
      // Raises the row height to the bold font's height when the field's own preferred height is
      // smaller.
      if (fmbf.getHeight() > this.quantityFields[i].getPreferredHeight())
      {
        this.quantityFields[i].setRowHeight(fmbf.getHeight());
      }

      // The width is at least the shared editor width and grows to the field's own preferred
      // width; for example, 90 computed against 110 preferred gives 110.
      int quantityFieldWidth = calculateEditorWidth();

      if (quantityFieldWidth < this.quantityFields[i].getPreferredWidth())
      {
        quantityFieldWidth = this.quantityFields[i].getPreferredWidth();
      }
      this.quantityFields[i].setFieldWidth(quantityFieldWidth);

      this.quantityLabels[i] = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
      this.quantityLabels[i].setFont(plainFont);

      this.quantityFields[i].setEnabled(!OrderStatusHelper.isUnplacedBlank(this.currentOrder));

      TransparentPanel quantityQuantity = addLabeledRow(this.quantityLabels[i], this.quantityFields[i]);

      quantityQuantity.setPreferredWidth(quantityFieldWidth);

      Contract leg = this.ticket.getLegContract(i);

      TransparentPanel contractPanel = new TransparentPanel();
      contractPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contractPanel.add(this.contractNames[i]);

      int cuh = this.contractNames[i].getPreferredHeight();
      this.contractNames[i].setPreferredHeight(cuh);

      // A blank format char is used when the leg has no instrument; it drives the example strike
      // text and the strike editor's unit.
      char formatChar = ' ';
      if ((leg != null) && (leg.getInstrument() != null))
      {
        formatChar = leg.getInstrument().getPriceCode();
      }
      HashMap v = new HashMap(1);
      v.put("strike", PriceCodec.getMaskedExample(formatChar));
      this.strikeLabels[i] = new JLabel(Messages.getMessage("OrderEntry", "display strike message", v));

      this.strikeLabels[i].setFont(plainFont);
      this.strikeEditors[i] = new StrikePriceEditor("Strike");
      this.strikeEditors[i].setEditable(false);
      this.strikeEditors[i].setContract(this.ticket.getLegContract(i));
      // A true flag marks a put leg; updateTicketFromEditors later sets the flag again from the
      // put radio.
      this.strikeEditors[i].setFlag(OrderEntryUtilities.getOptionType(this.ticket.getLegContract(i)) == OptionRight.PUT);
      this.strikeEditors[i].setPriceValue(PriceCodec.getUnit(formatChar));
      this.strikeEditors[i].setValue(OrderEntryUtilities.getOptionStrike(this.ticket.getLegContract(i)));
      this.strikeEditors[i].setFont(boldFont);

      if (fmbf.getHeight() > this.strikeEditors[i].getPreferredSize().getHeight())
      {
        this.strikeEditors[i].setPreferredHeight(fmbf.getHeight());
      }

      // The strike editor and the put/call radios are all disabled, yet updateTicketFromEditors
      // still reads them to rebuild each leg's contract.
      this.strikeEditors[i].setEnabled(false);

      TransparentPanel strikePanel = addLabeledRow(this.strikeLabels[i], this.strikeEditors[i]);

      int strikePanelWidth = calculateEditorWidth();
      this.strikeEditors[i].setPreferredWidth(strikePanelWidth);

      strikePanel.setPreferredWidth(strikePanelWidth);

      this.putRadios[i] = new RadioButton("Put", Messages.getMessage("OrderEntry", "Put"));
      this.putRadios[i].setSelected(OrderEntryUtilities.getOptionType(this.ticket.getLegContract(i)) == OptionRight.PUT);
      this.putRadios[i].setOpaque(false);

      this.callRadios[i] = new RadioButton("Call", Messages.getMessage("OrderEntry", "Call"));
      this.callRadios[i].setSelected(OrderEntryUtilities.getOptionType(this.ticket.getLegContract(i)) == OptionRight.CALL);
      this.callRadios[i].setOpaque(false);

      this.putRadios[i].setEnabled(false);
      this.callRadios[i].setEnabled(false);

      // One group per leg, so put and call are mutually exclusive only within that leg.
      RadioGroup replaceRadio = new RadioGroup();
      replaceRadio.addRadio(this.putRadios[i]);
      replaceRadio.addRadio(this.callRadios[i]);

      TransparentPanel putPanel = addRowPanel(this.callRadios[i], this.putRadios[i], createRowConstraints());

      TransparentPanel premiumPanel = new TransparentPanel();

      // In decimal mode, the price format follows this leg's own contract.
      if (PriceConverter.isDecimal())
      {
        priceFormat = PriceConverter.getPriceFormatChar(leg);
      }

      // The price editor exists only on the current leg. Its label reads "Premium" for multi-leg
      // tickets and "Price" for a single leg, followed by the price pattern.
      if (i == this.ticket.getCurrentLeg())
      {
        String prefix = this.ticket.getLegCount() > 1 ? Messages.getMessage("OrderEntry", "Premium") : Messages.getMessage("OrderEntry", "Price");

        String premiumTitle = prefix + "( " + PriceConverter.getPricePattern(priceFormat) + " )";

        this.premiumLabel = new JLabel(premiumTitle);
        this.premiumLabel.setFont(plainFont);

        this.priceField = new PriceEditor("Price", priceFormat);
        this.priceField.setPreferredWidth(getPriceEditorWidth());

        this.priceField.setEditable(false);
        this.priceField.setFont(boldFont);

        if (fmbf.getHeight() > this.priceField.getPreferredSize().getHeight())
        {
          this.priceField.setPreferredHeight(fmbf.getHeight());
        }
        // The value from getTicketPrice goes to setPriceValue before the ticket's own price is
        // shown, the same order used for limitField.
        double tickSize = OrderEntryUtil.getTicketPrice(this.ticket);

        this.priceField.setPriceValue(tickSize);
        this.priceField.setValue(this.ticket.getPrice());

        premiumPanel = addLabeledRow(this.premiumLabel, this.priceField);
      }

      // After creation, priceField is re-widened on each later leg to that leg's strike width.
      // Rows without a price editor keep an empty panel of the same width so the columns align.
      if (this.priceField != null)
      {
        this.priceField.setPreferredWidth(strikePanelWidth);
      }
      premiumPanel.setPreferredWidth(strikePanelWidth);

      boolean isOptionLeg = this.ticket.getLegContract(i) instanceof OptionContract;

      boolean singleLeg = this.ticket.getLegCount() == 1;

      TransparentPanel legPanel = new TransparentPanel();

      legPanel.setLayout(new BoxLayout(legPanel, BoxLayout.X_AXIS));

      legPanel.add(sidePanel);
      legPanel.add(Box.createHorizontalStrut(10));
      // Glue is skipped only for a ticket with a single option leg, which keeps side, quantity and
      // contract spaced by fixed struts.
      if ((!isOptionLeg) || (!singleLeg))
      {
        legPanel.add(Box.createHorizontalGlue());
      }
      legPanel.add(quantityQuantity);
      legPanel.add(Box.createHorizontalStrut(10));
      if ((!isOptionLeg) || (!singleLeg))
      {
        legPanel.add(Box.createHorizontalGlue());
      }
      legPanel.add(contractPanel);
      // Strike and put/call columns appear on every leg as soon as any leg is an option, so mixed
      // tickets keep aligned rows.
      if (hasOptionLeg(this.ticket))
      {
        legPanel.add(Box.createHorizontalStrut(10));
        legPanel.add(Box.createHorizontalGlue());
        legPanel.add(strikePanel);
        legPanel.add(Box.createHorizontalStrut(10));
        legPanel.add(Box.createHorizontalGlue());
        legPanel.add(putPanel);
      }

      legPanel.add(Box.createHorizontalStrut(10));
      legPanel.add(Box.createHorizontalGlue());
      legPanel.add(premiumPanel);

      TransparentPanel broadcastMessagePanel = new TransparentPanel();
      broadcastMessagePanel.setLayout(new BorderLayout(5, 5));
      broadcastMessagePanel.add(legPanel, "Center");
      broadcastMessagePanel.add(new BevelLine(this), "South");

      allLegs.add(broadcastMessagePanel);
    }

    this.orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "Order Type"));
    this.orderTypeLabel.setFont(plainFont);
    this.orderTypeSelector = new OrderTypePane("Order Type");

    if (this.currentOrder != null)
    {
      this.orderTypeSelector.setAccount(OrderEntryAPI.getInstance().getAccountForRef(this.currentOrder.getAccount()));
      this.orderTypeSelector.setContract(this.currentOrder.getContract());
    }
    // The ticket's order type is set before the list of available types is refreshed.
    this.orderTypeSelector.setOrderType(this.ticket.getOrderType());
    this.orderTypeSelector.refreshOrderTypes();

    TransparentPanel orderTypePanel = new TransparentPanel();
    orderTypePanel.setLayout(new BorderLayout());

    TransparentPanel orderTypeSelectors = new TransparentPanel();
    orderTypeSelectors.setLayout(new GridLayout(2, 1));
    orderTypeSelectors.add(this.orderTypeLabel);
    orderTypeSelectors.add(this.orderTypeSelector);
    orderTypePanel.add(orderTypeSelectors, "North");
    // Lets BoxLayout stretch the panel to at most three times its preferred size in each
    // direction; the panels below use the same cap.
    orderTypePanel.setMaximumSize(new Dimension(orderTypePanel.getPreferredSize().width * 3, orderTypePanel.getPreferredSize().height * 3));

    this.orderTypeSelector.refreshOrderTypes();
    this.orderTypeSelector.setEnabled(!OrderStatusHelper.isUnplacedBlank(this.currentOrder));

    HashMap p = new HashMap(1);

    // Uses priceFormat as the leg loop left it.
    p.put("limit", PriceConverter.getPricePattern(priceFormat));
    this.limitLabel = new JLabel(Messages.getMessage("OrderEntry", "display limit message", p));

    this.limitLabel.setFont(plainFont);
    this.limitField = new PriceEditor("Limit", priceFormat);
    double tickSize = OrderEntryUtil.getTicketPrice(this.ticket);
    this.limitField.setPriceValue(tickSize);
    this.limitField.setValue(this.ticket.getStopPrice());
    this.limitField.setFont(boldFont);
    this.limitField.setPreferredHeight(20);
    this.limitField.setEnabled(!OrderStatusHelper.isUnplacedBlank(this.currentOrder));
    int limitFieldWidth = calculateEditorWidth();
    this.limitField.setPreferredWidth(limitFieldWidth);

    TransparentPanel limitPanel = new TransparentPanel();
    limitPanel.setLayout(new BorderLayout());
    TransparentPanel limitSelectors = new TransparentPanel();
    limitSelectors.setLayout(new GridLayout(2, 1));
    limitSelectors.add(this.limitLabel);
    limitSelectors.add(this.limitField);
    limitPanel.add(limitSelectors, "North");
    limitPanel.setMaximumSize(new Dimension(limitPanel.getPreferredSize().width * 3, limitPanel.getPreferredSize().height * 3));

    TransparentPanel lifetime = new TransparentPanel();
    lifetime.setLayout(new BorderLayout());

    TransparentPanel lifetimeComponents = new TransparentPanel();
    lifetimeComponents.setLayout(new GridLayout(2, 1));

    this.lifetimeLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
    this.lifetimeLabel.setFont(plainFont);

    lifetimeComponents.add(this.lifetimeLabel);
    lifetimeComponents.add(this.lifetimeSelector);
    lifetime.add(lifetimeComponents, "North");
    // Matches the date field's width to the limit editor's width.
    this.lifetimeSelector.getDateField().setPreferredWidth(limitFieldWidth);

    lifetime.setMaximumSize(new Dimension(lifetime.getPreferredSize().width * 3, lifetime.getPreferredSize().height * 3));
    limitPanel.add(Box.createVerticalStrut(5));

    AccountDescription orderAccountDesc = OrderEntryAPI.getInstance().getAccountForRef(this.currentOrder.getAccount());

    this.sessionSelector = new OrderSessionEditor(this.ticket, orderAccountDesc, "Session");

    TransparentPanel sessionPnl = new TransparentPanel();
    sessionPnl.setLayout(new BorderLayout());
    sessionPnl.add(this.sessionSelector, "Center");

    // The default session comes from the underlying. EFP, EFR and ENLT override it in that
    // priority order, and only these cases look up a counterparty firm from the ticket reference
    // and the account settings (null settings when there is no account).
    TradeType expectedSessionType = OrderEntryUtilities.resolveSessionType(this.ticket.getUnderlyingContract());

    if ((this.ticket.hasFeature(OrderFeature.EFP)) || (this.ticket.hasFeature(OrderFeature.EFR)) || (this.ticket.hasFeature(OrderFeature.ENLT)))
    {
      if (this.ticket.hasFeature(OrderFeature.EFP))
      {
        expectedSessionType = TradeType.EFP;
      }
      else if (this.ticket.hasFeature(OrderFeature.EFR))
      {
        expectedSessionType = TradeType.EFR;
      }
      else if (this.ticket.hasFeature(OrderFeature.ENLT))
      {
        expectedSessionType = TradeType.ENLT;
      }
      this.sessionSelector.setSessionType(expectedSessionType);

      String contractNo = this.ticket.getReference();

      AccountSettings cpAs = orderAccountDesc != null ? orderAccountDesc.getSettings() : null;

      Firm actualCp = FirmCache.getInstance().findFirm(cpAs, contractNo);

      this.sessionSelector.setCounterparty(actualCp);
    }
    else
    {
      this.sessionSelector.setSessionType(expectedSessionType);
    }

    sessionPnl.setMaximumSize(new Dimension(sessionPnl.getPreferredSize().width * 3, sessionPnl.getPreferredSize().height * 3));

    // The session selector is never editable in this dialog; configureSessionSelector may also fix
    // its value.
    this.sessionSelector.setEnabled(false);

    TransparentPanel southPanel = new TransparentPanel();
    southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
    southPanel.add(orderTypePanel);
    southPanel.add(Box.createHorizontalStrut(10));
    southPanel.add(Box.createHorizontalGlue());
    southPanel.add(limitPanel);
    southPanel.add(Box.createHorizontalStrut(10));
    southPanel.add(Box.createHorizontalGlue());
    southPanel.add(lifetime);

    // The session joins this row only when a market panel takes the East slot; otherwise it
    // appears there under its own "Session" border.
    if ((isLastTickShown()) || (isBidAskShown()))
    {
      southPanel.add(Box.createHorizontalStrut(10));
      southPanel.add(Box.createHorizontalGlue());
      southPanel.add(sessionPnl);
    }

    buySellPanel.add(southPanel, "South");

    this.cancelReplacePanel = new TransparentPanel();

    TransparentPanel tLabel = new TransparentPanel();
    tLabel.setLayout(new GridLayout(2, 1));
    tLabel.add(this.orderIdLabel);

    JLabel orderIdTop = new JLabel(Messages.getMessage("OrderEntry", "with:"), SwingConstants.RIGHT);
    orderIdTop.setFont(plainFont);
    tLabel.add(orderIdTop);

    TransparentPanel t = new TransparentPanel();
    t.setLayout(new GridLayout(2, 1, 5, 5));
    t.add(this.replaceOrderPanel);
    t.add(this.cancelOrderPanel);

    this.cancelReplacePanel.setLayout(new BorderLayout(10, 10));
    this.cancelReplacePanel.add(tLabel, "West");
    this.cancelReplacePanel.add(t, "Center");

    TitledBorder cancelReplaceBorder = BorderFactory.createTitledBorder(" " + Messages.getMessage("OrderEntry", "Cancel") + " / " + Messages.getMessage("OrderEntry", "Replace") + " ");

    cancelReplaceBorder.setTitleFont(plainFont);
    cancelReplaceBorder.setTitleColor(getTitleColor());
    this.cancelReplacePanel.setBorder(cancelReplaceBorder);

    TitledBorder pnlTab = BorderFactory.createTitledBorder("");
    pnlTab.setTitleFont(plainFont);
    pnlTab.setTitleColor(Color.BLACK);
    this.pnlPanel.setBorder(BorderFactory.createCompoundBorder(pnlTab, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    Border emptyBorder = BorderFactory.createEmptyBorder(7, 2, 2, 2);
    this.pnlPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, this.pnlPanel.getBorder()));

    this.submitPanel = new OrderButtonPanel(this.ticket, this.ticketMode);

    this.submitPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    this.submitPanel.setFont(boldFont);

    TransparentPanel CXLPanel = new TransparentPanel();
    CXLPanel.setLayout(new BorderLayout(5, 5));
    CXLPanel.add(this.cancelReplacePanel, "Center");

    if ((isLastTickShown()) && (isBidAskShown()))
    {
      CXLPanel.add(marketPanel, "East");
    } else {
      if (isLastTickShown())
      {
        CXLPanel.add(lastTickPanel, "East");
      }
      else if (isBidAskShown())
      {
        CXLPanel.add(bidAskPanel, "East");
      }
      else
      {
        TransparentPanel div = new TransparentPanel();
        div.setLayout(new BoxLayout(div, BoxLayout.X_AXIS));

        this.sessionBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Session"));
        this.sessionBorder.setTitleColor(getTitleColor());
        this.sessionBorder.setTitleFont(plainFont);
        div.setBorder(this.sessionBorder);

        // The titled border names the session, so the selector's own label is removed.
        this.sessionSelector.removeSessionLabel();
        div.add(this.sessionSelector);
        div.add(Box.createHorizontalGlue());
        CXLPanel.add(div, "East");
      }

    }

    // Target width: the cancel/replace row without the two order panels, plus the id labels and 40
    // pixels. For example, 800 − 600 + 60 + 40 gives 300.
    int dialogWidth = CXLPanel.getPreferredSize().width - t.getPreferredSize().width + tLabel.getPreferredSize().width + 40;

    OrderEntrySettings oes = OrderEntrySettings.getInstance();
    boolean painting = false;
    if (FeatureGate.isDevOrEclipseFeatureOn())
    {
      boolean includeHiddenQty = ((Boolean)oes.getValue("Enable Hidden Quantity Order Placement")).booleanValue();

      boolean isContInternal = ((Boolean)oes.getValue("Enable contingent orders")).booleanValue();

      boolean hasLinks = getWorkingOrder().getContingencies().size() > 0;

      painting = hasLinks || isContInternal || includeHiddenQty;
    }

    if (OrderStatusHelper.isUnplacedBlank(getWorkingOrder()))
    {
      painting = false;
    }
    // Exactly one contingency editor is built; every later use checks the same flag.
    if (OrderEntryUtilities.isEnabledByDefault())
    {
      this.statusBarNew = new ContingencyEditor(this.validationRule);
      this.statusBarNew.setOpaque(false);
    }
    else
    {
      this.statusBarLegacy = new ContingencyPanel();
      this.statusBarLegacy.setOpaque(false);
    }
    // Counts how many optional sections the status panel holds; the panel is added only when the
    // count is above zero.
    int quantity = 0;
    if (painting)
    {
      quantity++;
    }
    if (isRealizedPnlShown())
    {
      quantity++;
    }
    TransparentPanel statusPanel = new TransparentPanel();
    statusPanel.setLayout(new BorderLayout());
    if (painting)
    {
      if (OrderEntryUtilities.isEnabledByDefault())
      {
        statusPanel.add(this.statusBarNew, "Center");
      }
      else
      {
        statusPanel.add(this.statusBarLegacy, "West");
      }
    }
    if (isRealizedPnlShown())
    {
      if (OrderEntryUtilities.isEnabledByDefault())
      {
        statusPanel.add(this.pnlPanel, "South");
      }
      else
      {
        statusPanel.add(this.pnlPanel, "East");
      }
    }

    this.dialogMainPanel = new TransparentPanel();

    this.dialogMainPanel.setLayout(new BoxLayout(this.dialogMainPanel, BoxLayout.Y_AXIS));
    this.dialogMainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    this.dialogMainPanel.add(Box.createVerticalStrut(5));
    this.dialogMainPanel.add(selAccount);

    this.dialogMainPanel.add(this.giveUpEditor);
    this.dialogMainPanel.add(CXLPanel);
    this.dialogMainPanel.add(buySellPanel);
    this.dialogMainPanel.add(Box.createVerticalStrut(5));

    if (quantity > 0)
    {
      this.dialogMainPanel.add(statusPanel);
      this.dialogMainPanel.add(Box.createVerticalStrut(5));
    }

    if (isStatusBarShown())
    {
      this.dialogMainPanel.add(Box.createVerticalStrut(4));
      this.warningBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2), this.warningBar.getBorder()));

      this.dialogMainPanel.add(this.warningBar);
      this.dialogMainPanel.add(Box.createVerticalStrut(7));
    }

    this.dialogMainPanel.add(this.submitPanel);

    setLayout(new BorderLayout());
    add(this.dialogMainPanel, "Center");

    // How much the order panels' text must shrink for the main panel to reach dialogWidth. It is
    // computed again after the cancel panel has shrunk, because that can change the main panel's
    // preferred width.
    int reductionAmount = this.dialogMainPanel.getPreferredSize().width - dialogWidth;

    this.cancelOrderPanel.setTextWidth(reductionAmount);

    reductionAmount = this.dialogMainPanel.getPreferredSize().width - dialogWidth;

    this.replaceOrderPanel.setTextWidth(reductionAmount);

    // Sizes the window to the finished layout, then keeps it on screen.
    resizeWindow();
    finishLayout();
  }

  /**
   * Colour for section titles by the ticket's side. It falls back to black when there is no ticket
   * or side, and also when getting the colour throws, after reporting the error.
   */
  private Color getTitleColor()
  {
    try
    {
      if ((this.ticket != null) && (this.ticket.getSide() != null))
      {
        return PreviewColors.getPreviewColor(this.ticket.getSide());
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "CVSCancelReplaceOrderPreview - get title color");
      return Color.BLACK;
    }
    return Color.BLACK;
  }

  /**
   * Pixel width of the label's text in its own font; used to size the side panel to its Buy/Sell
   * text.
   */
  private int measureLabelWidth(JLabel label)
  {
    return label.getFontMetrics(label.getFont()).stringWidth(label.getText());
  }

  @Override
  public void actionPerformed(String command)
  {
    try
    {
      handleAction(command);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "CXLR - actions performed: " + command);
    }
  }

  /**
   * Only "Submit" is checked first: the button must be enabled, the contingency editor must commit
   * or validate, sessions must match, and the focus group must commit. Any failed check returns
   * silently or after its own dialog. Every other command, and a Submit that passes, goes to an
   * ActionTask through runLargeOperationNamed.
   */
  protected void handleAction(String command)
  {
    if (command.equals("Submit"))
    {
      if (!this.submitPanel.isButtonEnabled("Submit"))
      {
        return;
      }
      if (OrderEntryUtilities.isEnabledByDefault())
      {
        if (!this.statusBarNew.commit())
        {
          return;
        }
      }
      else if (!this.statusBarLegacy.validateInput())
      {
        return;
      }
      if (!validateSessions())
      {
        return;
      }
      if (!this.focusGroup.commitChanges())
      {
        return;
      }
      if (this.currentOrder.getStatus() != null)
      {
        // Confirmation is needed only for a DAY order being changed to GTC or GTD. For example,
        // DAY to GTC asks, while DAY to DAY or GTC to GTD does not.
        boolean wasDayOrder = this.currentOrder.getTimeInForce() == TimeInForce.DAY;
        boolean isLongLived = (this.ticket.getTimeInForce() == TimeInForce.GTC) || (this.ticket.getTimeInForce() == TimeInForce.GTD);
        if (wasDayOrder && isLongLived)
        {
          // The pooled builder goes back to the pool right after its text is taken.
          StringBuilder builder = StringBuilderPool.acquire();
          builder.append(Messages.getMessage("OrderEntry", "id_contingent_order_warning") + "\n"
              + Messages.getMessage("OrderEntry", "Are you sure you want to continue?"));
          String message = builder.toString();
          StringBuilderPool.release(builder);
          ConfirmationDialog dialog = new ConfirmationDialog(message);
          dialog.show(this, Messages.getMessage("OrderEntry", "Warning"), true);
          if (!dialog.isConfirmed())
          {
            return;
          }
        }
      }
    }
    SwingUtils.runLargeOperationNamed(new ActionTask(this, command), "OP - Action Performed - LOW");
  }

  /**
   * Writes the contingency editor's state into the ticket. It also marks the ticket's origin as
   * USER when the first update found the filled quantity changed.
   */
  final void prepareTicket()
  {
    if (OrderEntryUtilities.isEnabledByDefault())
    {
      this.statusBarNew.syncDraft();
    }
    else
    {
      this.statusBarLegacy.fillOrder(this.ticket);
    }
    if (this.userChanged)
    {
      this.ticket.setOrigin(OrderOrigin.USER);
    }
  }

  @Override
  public MultiLegOrder getOrder()
  {
    return this.ticket;
  }

  @Override
  public AccountDescription getModel()
  {
    // Returns null when there is no working order.
    if (this.currentOrder != null)
    {
      return this.currentOrder.getAccountDescription();
    }
    return null;
  }

  /**
   * Colours each leg's labels and radios by that leg's side; the premium label takes the colour of
   * the current leg only. Shared labels use the ticket-level title colour.
   */
  private void applyColors()
  {
    for (int i = 0; i < this.ticket.getLegCount(); i++)
    {
      Color color = PreviewColors.getPreviewColor(this.ticket.getSide(i));
      this.quantityLabels[i].setForeground(color);
      this.strikeLabels[i].setForeground(color);
      this.putRadios[i].setForeground(color);
      this.callRadios[i].setForeground(color);
      if ((i == this.ticket.getCurrentLeg()) && (this.premiumLabel != null))
      {
        this.premiumLabel.setForeground(color);
      }
    }
    Color color = getTitleColor();
    if (this.orderTypeLabel != null)
    {
      this.orderTypeLabel.setForeground(color);
    }
    if (this.limitLabel != null)
    {
      this.limitLabel.setForeground(color);
    }
    if (this.lifetimeLabel != null)
    {
      this.lifetimeLabel.setForeground(color);
    }
    if (this.sessionBorder != null)
    {
      this.sessionBorder.setTitleColor(color);
    }
    // In monochrome mode only the Submit and Cancel buttons get the neutral colors.
    if ((this.submitPanel != null) && (!PreviewColors.isBuySellColorEnabled()))
    {
      Color background = getBackground();
      Color foreground = Color.BLACK;
      Color highlight = Color.WHITE;
      this.submitPanel.setButtonColors("Submit", background, foreground, highlight);
      this.submitPanel.setButtonColors("Cancel", background, foreground, highlight);
    }
  }

  final void refreshPriceFormat()
  {
    updatePriceFormat();
  }

  /**
   * Non-limit types blank the price to NaN and disable it; the stop-limit field is enabled only
   * for stop-with-limit types. These NaN values let updateTicketFromEditors restore savedPrice or
   * savedLimit when the type switches back.
   */
  final void updateEnablement()
  {
    OrderType orderType = this.orderTypeSelector.getOrderType();
    if (this.priceField != null)
    {
      if (!OrderEntryUtilities.isLimitType(orderType))
      {
        this.priceField.setValue(Double.NaN);
      }
      this.priceField.setEnabled(OrderEntryUtilities.isLimitType(orderType));
    }
    boolean limitUsed = OrderEntryUtilities.isStopWithLimitType(orderType);
    if (!limitUsed)
    {
      this.limitField.setValue(Double.NaN);
    }
    this.limitField.setEnabled(limitUsed);
    this.lifetimeSelector.setOrderType(orderType);
  }

  private boolean editorsActive = true;

  /**
   * Copies every editor into the ticket under updateLock. It returns at once while updateFromOrder
   * is loading the editors. Exceptions are reported, and the lock is released either way.
   */
  final void updateTicketFromEditors()
  {
    synchronized (this.updateLock)
    {
      try
      {
        if (!this.editorsActive)
        {
          return;
        }
        boolean contractsChanged = false;
        boolean orderTypeChanged = false;
        TradeType sessionType = this.sessionSelector.getSessionType();
        // For each leg: work out whether the contract differs from the editors, copy the quantity,
        // rebuild the contract for the chosen session, and clear the leg's open/close value.
        for (int i = 0; i < this.ticket.getLegCount(); i++)
        {
          boolean isOptionLeg = this.ticket.getLegContract(i) instanceof OptionContract;
          // A contract change means an option leg whose strike or put/call right differs, an
          // option leg with a blank strike, or a non-option leg that has a strike.
          if (isOptionLeg && !Double.isNaN(this.strikeEditors[i].getValue()))
          {
            if ((OrderEntryUtilities.getOptionStrike(this.ticket.getLegContract(i)) != this.strikeEditors[i].getValue())
                || (OrderEntryUtilities.getOptionType(this.ticket.getLegContract(i)) != (this.putRadios[i].isSelected() ? OptionRight.PUT : OptionRight.CALL)))
            {
              contractsChanged = true;
            }
          }
          else if (isOptionLeg && Double.isNaN(this.strikeEditors[i].getValue()))
          {
            contractsChanged = true;
          }
          else if (!isOptionLeg && !Double.isNaN(this.strikeEditors[i].getValue()))
          {
            contractsChanged = true;
          }
          this.ticket.setLegQuantity(i, this.quantityFields[i].getQuantity());
          double strike = this.strikeEditors[i].getValue();
          SecurityCache mapper = SecurityCache.getInstance();
          Contract legContract;
          // With a strike, the option is rebuilt from the session-converted contract plus its
          // root, series, expiry and the put/call right from the radio; without one, only the
          // session conversion is applied.
          if (!Double.isNaN(strike))
          {
            DateTime expiry = null;
            Contract current = this.ticket.getLegContract(i);
            if (current instanceof OptionPosition dated)
            {
              expiry = dated.getTickTable();
            }
            OptionRight right = this.putRadios[i].isSelected() ? OptionRight.PUT : OptionRight.CALL;
            Maturity maturity = null;
            OptionRoot root = null;
            if (current instanceof OptionContract option)
            {
              maturity = ContractUtil.getSeries((ContractDetails) option);
              root = option.getSettlement();
            }
            legContract = ContractUtil.priceOrder(mapper.convert(mapper.resolve(this.ticket.getLegContract(i)), OrderEntryUtilities.sessionTypeToCode(sessionType)), root, maturity, expiry, right, strike);
            this.ticket.setLegContract(i, legContract);
          }
          else
          {
            legContract = mapper.convert(mapper.resolve(this.ticket.getLegContract(i)), OrderEntryUtilities.sessionTypeToCode(sessionType));
            this.ticket.setLegContract(i, legContract);
          }
          this.ticket.setOpenClose(i, (OpenClose)null);
          this.contractNames[i].setContract(legContract);
          this.strikeEditors[i].setFlag(this.putRadios[i].isSelected());
        }
        if (this.priceField != null)
        {
          this.ticket.setPrice(this.priceField.getValue());
        }
        OrderType orderType = this.orderTypeSelector.getOrderType();
        // Restores the saved price only when the type moves from non-limit to limit and the price
        // editor is blank. For example, Market to Limit with NaN shown puts savedPrice back into
        // both the editor and the ticket.
        if (!OrderEntryUtilities.isLimitType(this.ticket.getOrderType()) && OrderEntryUtilities.isLimitType(orderType) && (this.priceField != null) && Double.isNaN(this.priceField.getValue()))
        {
          this.priceField.setValue(this.savedPrice);
          this.ticket.setPrice(this.savedPrice);
        }
        if (!OrderEntryUtilities.isStopWithLimitType(this.ticket.getOrderType()) && OrderEntryUtilities.isStopWithLimitType(orderType) && (this.limitField != null) && Double.isNaN(this.limitField.getValue()))
        {
          this.limitField.setValue(this.savedLimit);
          this.ticket.setStopPrice(this.savedLimit);
        }
        // Compared before setOrderType, because afterwards the ticket always matches the selector.
        if (this.ticket.getOrderType() != orderType)
        {
          orderTypeChanged = true;
        }
        this.ticket.setOrderType(orderType);
        // A session that differs from the underlying's default also counts as a contract change.
        if (OrderEntryUtilities.resolveSessionType(this.ticket.getUnderlyingContract()) != sessionType)
        {
          contractsChanged = true;
        }
        this.ticket.setStopPrice(this.limitField.getValue());
        applyLifetimeToTicket();
        applyGiveUpToTicket();
        this.cancelOrderPanel.refresh();
        if (contractsChanged)
        {
          this.legPanels.scheduleUpdate();
        }
        else
        {
          this.legPanels.scheduleUpdate();
        }
        // Only the first update after firstUpdate is set compares filled quantities: an equal
        // count clears userChanged, and a different count sets it.
        if (this.firstUpdate)
        {
          this.firstUpdate = false;
          if (this.lastOrderSeq == this.ticket.getFilledQuantity())
          {
            this.userChanged = false;
          }
          else
          {
            this.userChanged = true;
          }
        }
        // A new order type can change which contingencies apply, so the contingency editor is
        // bound again.
        if (orderTypeChanged)
        {
          refreshContingencyEditor();
        }
        refreshOverlays();
        resizeWindow();
        finishLayout();
      }
      catch (Throwable ex)
      {
        ErrorReporter.report(ex, getClass());
      }
    }
  }

  /**
   * Returns true at the first option leg; a ticket with no legs gives false.
   */
  private boolean hasOptionLeg(MultiLegOrder order)
  {
    for (int i = 0; i < order.getLegCount(); i++)
    {
      if (order.getLegContract(i) instanceof OptionContract)
      {
        return true;
      }
    }
    return false;
  }

  private boolean isPaperTrading()
  {
    return (Boolean)SettingsManager.getInstance().getSetting("Paper Trading");
  }

  /**
   * Syncs the ticket first so that getPrice and getStopPrice reflect the editors, then reapplies
   * format, increment and value to the price and limit editors and their labels. In decimal mode
   * the format comes from the underlying.
   */
  private void updatePriceFormat()
  {
    updateTicketFromEditors();
    try
    {
      double tickSize = OrderEntryUtil.getTicketPrice(this.ticket);
      char priceFormat = OrderEntryUtil.getTicketPfi(this.ticket);
      if (PriceConverter.isDecimal())
      {
        priceFormat = PriceConverter.getPriceFormatChar(this.ticket.getUnderlyingContract());
      }
      String premiumTitle = (this.ticket.getLegCount() > 1 ? Messages.getMessage("OrderEntry", "Premium") : Messages.getMessage("OrderEntry", "Price")) + "( "
          + PriceConverter.getPricePattern(priceFormat) + " )";
      if (this.premiumLabel != null)
      {
        this.premiumLabel.setText(premiumTitle);
      }
      if (this.priceField != null)
      {
        this.priceField.setPriceAndValue(priceFormat, tickSize, this.ticket.getPrice());
      }
      HashMap p = new HashMap(1);
      p.put("limit", PriceConverter.getPricePattern(priceFormat));
      this.limitLabel.setText(Messages.getMessage("OrderEntry", "display limit message", p));
      this.limitField.setPriceAndValue(priceFormat, tickSize, this.ticket.getStopPrice());
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "update minimum price variation");
    }
  }

  /**
   * Rejects a mix of session and leg venues: an ELECTRONIC session with a pit-traded leg, or a
   * PIT_TRADED session with an electronic leg. Each case shows a modal error and returns false.
   * Null legs are skipped.
   */
  private boolean validateSessions()
  {
    boolean hasElectronicLeg = false;
    boolean hasPitLeg = false;
    boolean hasUnspecifiedLeg = false;
    for (int i = 0; i < this.ticket.getLegCount(); i++)
    {
      Contract leg = this.ticket.getLegContract(i);
      if (leg != null)
      {
        // 1 = pit-traded, 2 = electronic, 0 = unspecified
        byte venue = leg.getInstrument().getPrecision();
        if (venue == 1)
        {
          hasPitLeg = true;
        }
        else if (venue == 2)
        {
          hasElectronicLeg = true;
        }
        else if (venue == 0)
        {
          hasUnspecifiedLeg = true;
        }
      }
    }
    TradeType sessionType = this.sessionSelector.getSessionType();
    if ((sessionType == TradeType.ELECTRONIC) && hasPitLeg)
    {
      HashMap values = new HashMap(1);
      values.put("separator", "\n");
      String message = Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session", values);
      MessageWindow window = new MessageWindow(message, MessageWindow.ERROR);
      window.show(CVSApplication.getInstance().getMainFrame(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
      window.dispose();
      return false;
    }
    if ((sessionType == TradeType.PIT_TRADED) && hasElectronicLeg)
    {
      HashMap values = new HashMap(1);
      values.put("separator", "\n");
      String message = Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session", values);
      MessageWindow window = new MessageWindow(message, MessageWindow.ERROR);
      window.show(CVSApplication.getInstance().getMainFrame(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
      window.dispose();
      return false;
    }
    return true;
  }

  /**
   * Asks the factory for the underlying's variants in modes 1 and 2. If mode 1 has none, the
   * session is fixed to ELECTRONIC; if only mode 2 is missing, it is fixed to PIT_TRADED. In both
   * cases the selector is disabled, and when both variants exist it is left as is.
   */
  private void configureSessionSelector()
  {
    Contract underlying = this.ticket.getUnderlyingContract();
    ContractFactory factory = ContractFactory.getInstance();
    Contract pitVariant = factory.applyMode(underlying, (byte)1);
    Contract electronicVariant = factory.applyMode(underlying, (byte)2);
    if (pitVariant == null)
    {
      this.sessionSelector.setSessionType(TradeType.ELECTRONIC);
      this.sessionSelector.setEnabled(false);
    }
    else if (electronicVariant == null)
    {
      this.sessionSelector.setSessionType(TradeType.PIT_TRADED);
      this.sessionSelector.setEnabled(false);
    }
  }

  private void loadLifetimeFromTicket()
  {
    TimeInForce timeInForce = this.ticket.getTimeInForce();
    this.lifetimeSelector.setLifetime(timeInForce);
    this.lifetimeSelector.setDateMillis(this.ticket.getExpiryDate());
    this.lifetimeSelector.setMinQty(this.ticket.getMinQuantity());
  }

  /**
   * GTD copies the chosen expiry into the ticket. FAK copies the minimum quantity only when it is
   * above zero, so a 0 keeps the ticket's earlier value. Other lifetimes leave both untouched.
   */
  final void applyLifetimeToTicket()
  {
    TimeInForce timeInForce = this.lifetimeSelector.getLifetime();
    this.ticket.setTimeInForce(timeInForce);
    if (timeInForce == TimeInForce.GTD)
    {
      this.ticket.setExpireTime(this.lifetimeSelector.getDateMillis());
    }
    else if (timeInForce == TimeInForce.FAK)
    {
      int minQuantity = this.lifetimeSelector.getMinQtyField().getValue();
      if (minQuantity > 0)
      {
        this.ticket.setMinQuantity(minQuantity);
      }
    }
  }

  /**
   * Deselecting give-up strips the feature, firm and account from the ticket. Selecting it with a
   * counterpart copies that counterpart's firm and account in. Selecting it without a counterpart
   * leaves the ticket unchanged.
   */
  final void applyGiveUpToTicket()
  {
    if (!this.giveUpEditor.isGiveUpSelected())
    {
      this.ticket.removeFeature(OrderFeature.GIVE_UP);
      this.ticket.setGiveUpFirmId(null);
      this.ticket.setGiveUpAccount(null);
      this.giveUpEditor.clearGiveUp();
      return;
    }
    if (!this.giveUpEditor.hasNoCounterparts())
    {
      this.ticket.addFeature(OrderFeature.GIVE_UP);
      this.ticket.setGiveUpFirmId(this.giveUpEditor.getCounterpart().getFirmId());
      this.ticket.setGiveUpAccount(this.giveUpEditor.getCounterpart().getAccount());
    }
  }

  public CVSOrder getWorkingOrder()
  {
    return this.currentOrder;
  }

  /**
   * Binds the contingency editor to the current order and the ticket; it is called again after
   * currentOrder changes or the order type changes.
   */
  private void refreshContingencyEditor()
  {
    if (OrderEntryUtilities.isEnabledByDefault())
    {
      this.statusBarNew.bind(this.currentOrder, this.ticket);
      this.statusBarNew.refresh();
    }
    else
    {
      MessageView accountKey = this.currentOrder.getAccount();
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      this.statusBarLegacy.setOrder(api.getAccountForRef(accountKey), this.currentOrder, this.ticket);
    }
  }

  private boolean isRealizedPnlShown()
  {
    // These settings are stored as Boolean objects and unboxed here.
    return (Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show realized P/L");
  }

  private boolean isLastTickShown()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show last tick");
  }

  private boolean isBidAskShown()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show bid/ask");
  }

  private boolean isArrowKeysEnabled()
  {
    return (Boolean)AppContext.getInstance().getPreferences().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
  }

  private boolean isStatusBarShown()
  {
    return (Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show status bar");
  }

  /**
   * The four default-focus checks compare the same string setting against "Yes", "No", "Quantity"
   * and "Price".
   */
  final boolean isDefaultFocusYes()
  {
    if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Yes"))
    {
      return true;
    }
    return false;
  }

  final boolean isDefaultFocusNo()
  {
    if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("No"))
    {
      return true;
    }
    return false;
  }

  final boolean isDefaultFocusQuantity()
  {
    if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Quantity"))
    {
      return true;
    }
    return false;
  }

  final boolean isDefaultFocusPrice()
  {
    if (((String)OrderEntrySettings.getInstance().getValue("cxlr order preview - default focus")).equals("Price"))
    {
      return true;
    }
    return false;
  }

  private int getPriceEditorWidth()
  {
    // The price editor is narrower when arrow keys are enabled in number editors.
    return isArrowKeysEnabled() ? 105 : 125;
  }

  /**
   * A position counts as opposite when one exists, its quantity is positive and its side differs
   * from the ticket's side. The flag is handed to OppositePositionTask through
   * SwingUtils.invokeLater.
   */
  final void checkOppositePosition()
  {
    NetPosition position = OrderEntryAPI.getInstance().getPositionFor(this.currentOrder.getAccount(), OrderEntryController.getInstance().getTradingMode(), this.ticket.getUnderlyingContract());
    boolean opposite = (position != null) && (position.getQuantity() > 0) && (position.getSide() != this.ticket.getSide());
    SwingUtils.invokeLater(new OppositePositionTask(this, opposite));
  }

  void updateFromOrder(CVSOrder order)
  {
    try
    {
      CVSOrder update = order;
      // Drops an update that is older than the current order and not dirty; for example, sequence
      // 5 against a current 7 is ignored.
      if ((order.getSequence() < this.currentOrder.getSequence()) && (!order.isDirty()))
      {
        OeLogger.logger.log("CXL/R dialog: ignore update with " + order + "\nprevOrder is " + this.currentOrder);
        return;
      }
      this.replaceOrderPanel.setOrder(update);
      this.replaceOrderPanel.refresh();
      Component component = null;
      // Fill warnings appear only once some quantity field has a visible ancestor, that is, once
      // the dialog is on screen.
      for (int i = 0; i < this.ticket.getLegCount(); i++)
      {
        component = SwingUtils.getVisibleAncestor(this.quantityFields[i]);
        if (component != null)
        {
          break;
        }
      }
      if (component != null)
      {
        StringBuffer buffer = new StringBuffer();
        boolean showWarning = true;
        if (update.getState() == OrderStatus.FILLED)
        {
          buffer.append("WARNING: This order was just filled!\n");
          // Shows each warning only the first time; later fills of the same kind still update the
          // ticket, just without the dialog.
          showWarning = this.filledWarnings == 0;
          this.filledWarnings++;
        }
        else if (update.getState() == OrderStatus.PARTIALLY_FILLED)
        {
          buffer.append("WARNING: Order quantity was changed by partial fill!\n");
          showWarning = this.partialFillWarnings == 0;
          this.partialFillWarnings++;
        }
        if ((buffer.length() > 0) && showWarning)
        {
          buffer.append("Your quantity will be updated");
          MessageWindow window = new MessageWindow(buffer.toString(), true, MessageWindow.WARNING);
          window.show(this, "Warning", true);
          window.dispose();
        }
      }
      synchronized (this.updateLock)
      {
        OeLogger.logger.logAtLevel("CXL/R Dialog - update ticket " + this.ticket + " with order " + update, (byte)0);
        // Loads the order into the ticket while editorsActive is false, so the change events from
        // setQuantity cannot copy the editors back halfway through.
        this.ticket.updateFromOrder(update);
        this.lastOrderSeq = update.getFilledQuantity();
        OeLogger.logger.logAtLevel("CXL/R Dialog - updated ticket is " + this.ticket, (byte)0);
        this.editorsActive = false;
        for (int i = 0; i < this.ticket.getLegCount(); i++)
        {
          int previousQuantity = this.quantityFields[i].getQuantity();
          this.quantityFields[i].setQuantity(this.ticket.getLegQuantity(i));
          // Logs only those legs whose quantity the fill actually changed.
          if (previousQuantity - this.ticket.getLegQuantity(i) != 0)
          {
            StringBuilder builder = StringBuilderPool.acquire();
            builder.append("CXL/R Dialog -> Quantity Field Observer -> Order:" + this.currentOrder.getThisOrderId());
            builder.append("; Qty Changed AUTOMATICALLY After Receiving Partial Fills");
            builder.append("; Initial Qty = " + previousQuantity + "; New Qty= " + this.ticket.getLegQuantity(i));
            OeLogger.logger.logAtLevel(builder.toString(), (byte)0);
            StringBuilderPool.release(builder);
          }
        }
      }
      this.editorsActive = true;
      this.cancelOrderPanel.refresh();
      this.legPanels.scheduleUpdate();
      // The new order is stored before refreshContingencyEditor, so the editor is bound to it.
      this.currentOrder = update;
      refreshContingencyEditor();
      // The order's state sets the buttons: FILLED and PENDING_ACCEPT disable Submit,
      // PARTIALLY_FILLED keeps it enabled with a warning, and any other state enables it and
      // clears the warning bar.
      if (this.currentOrder.getState() == OrderStatus.FILLED)
      {
        this.submitButtons.setEnabled(false);
        this.warningBar.showStyledMessage("WARNING: This order was just filled!", Color.RED, true);
        return;
      }
      if (this.currentOrder.getState() == OrderStatus.PARTIALLY_FILLED)
      {
        this.submitButtons.setEnabled(true);
        this.warningBar.showStyledMessage("WARNING: Order quantity was changed by partial fill!", Color.RED, true);
        return;
      }
      if (this.currentOrder.getState() == OrderStatus.PENDING_ACCEPT)
      {
        this.submitButtons.setEnabled(false);
        this.warningBar.showStyledMessage("WARNING: Orders with status of Pending Accept cannot be cancel/replaced.\nYou can straight cancel the order or call your broker or help desk.",
            Color.RED, true);
        return;
      }
      this.submitButtons.setEnabled(true);
      this.warningBar.showStyledMessage("", Color.RED, true);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass());
    }
  }

  /**
   * Sizes this panel to the main panel's preferred size, then asks the host to fit its window.
   */
  final void resizeWindow()
  {
    Dimension preferredSize = this.dialogMainPanel.getPreferredSize();
    setSize2(new Dimension(preferredSize.width, preferredSize.height));
    this.host.fitWindowToContent();
  }

  final void finishLayout()
  {
    this.host.keepOnScreen();
  }

  /**
   * Editor width is the lifetime date text width plus twice the date field's right inset plus
   * padding, which is doubled when arrow keys are off. Decimal formats whose digit is above 4 add
   * the width of "xxl". For example, text 60 and inset 3 give 86 with arrow keys and 106 without.
   * Returns 0 if anything fails.
   */
  private int calculateEditorWidth()
  {
    int width = 0;
    try
    {
      FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
      int extraWidth = 0;
      if (PriceConverter.isDecimal() && (Character.getNumericValue(PriceConverter.getPriceFormatChar(this.ticket.getUnderlyingContract())) > 4))
      {
        extraWidth = fm.stringWidth("xxl");
      }
      int textWidth = fm.stringWidth(this.lifetimeSelector.getDateField().getDisplayText());
      int insetWidth = this.lifetimeSelector.getDateField().getDateField().getInsets().right * 2;
      int padding = 20;
      if (isArrowKeysEnabled())
      {
        width = textWidth + insetWidth + padding + extraWidth;
      }
      else
      {
        width = textWidth + insetWidth + padding * 2 + extraWidth;
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "calculateEditorWidth()");
    }
    return width;
  }

  /**
   * Gives every add and remove call the same listener instance, so dispose removes exactly what
   * the constructor added.
   */
  private StringActionListener asListener()
  {
    return this;
  }

  private void setDialogTitle(String title)
  {
    this.host.setPreviewTitle(title);
  }

  /**
   * Passes the flag straight to the host's preview visibility.
   */
  final void setBusy(boolean busy)
  {
    this.host.setPreviewVisible(busy);
  }

  @Override
  public JComponent getView()
  {
    return this;
  }

  @Override
  public ObjectListView getStyle()
  {
    return this.quoteHolder.getView();
  }

  private void refreshOverlays()
  {
    // Locks the list while clearing and refilling it, so a reader never sees it half rebuilt.
    synchronized (this.quoteHolder)
    {
      this.quoteHolder.clear();
      if (this.theme != null)
      {
        this.quoteHolder.add(this.theme);
      }
    }
  }

  @Override
  public Color getBackground()
  {
    // The ticket can be null before the constructor assigns it; the default background is used
    // then, and also when the side has no preview colour.
    if (this.ticket == null)
    {
      return super.getBackground();
    }
    Color color = PreviewColors.getPreviewBackground(this.ticket.getSide());
    if (color == null)
    {
      return super.getBackground();
    }
    return color;
  }
}
