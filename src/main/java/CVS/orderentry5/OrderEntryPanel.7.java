package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CollapsiblePanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.FeatureGate;
import CVS.client.orderentry.AccountFilter;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.client.orderentry.OrderEntrySettings;
import CVS.client.orderentry.OrderEvent;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.PathLabelPanel;
import CVS.client.orderentry.accounts.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.action.OrderActionFactory;
import CVS.clearing.firms.ClearingException;
import CVS.clearing.firms.GiveUpManager;
import CVS.client.orderentry.giveup.OrderItem;
import CVS.client.orderentry.quick.HolidayRules;
import CVS.quickentry.QuickEntryField;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.orderentry.grid.GridActionListener;
import CVS.orderentry.grid.OrderGridPanel;
import CVS.orderentry.grid.OrdersGridUtil;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.client.orderentry.toolbar.OrderEntryToolbar;
import CVS.order.entry3.OrderEntryUtil;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.accounts.combo.PreviewMode;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.model.order.OrderRequest;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.model.types.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.action.Action2;
import CVS.util.action.ResultListener;
import CVS.workspace.WorkspaceFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class OrderEntryPanel extends ComponentPanel implements HolidayRules, LegsSource, GridActionListener,
    SettingsVisitor, LegContainer, LegStateView {
  volatile long lastChangeTime = 0L;
  /**
   * Ticket state code. printEntry turns 1, 2, 5, 6, 7 and 8 into approved, cancelled, confirmed,
   * rejected, pending and dismissed flags on the event. showSubmitted sets 0 and showRejected sets
   * 4, and neither sets a flag. State 8 also turns off the park, care and confirm-on-submit
   * options.
   */
  private byte state = 0;
  private PathLabelPanel account;
  private boolean initialized;
  private boolean cancelled;
  private volatile boolean parkOrderVisible;
  private volatile boolean busy;
  private volatile boolean confirmOnSubmit;
  private AccountsComboBox accountCombo;
  private String accountName;
  QuickEntryField quickEntryField;
  OrderTicket orderModel;
  private TicketPanel buyLeg1;
  private TicketPanel activeLeg;
  private TicketPanel legThree;
  private TicketPanel legFour;
  private ComponentPanel orderSidesPanel;
  private LanguageStrings gridPanel;
  private SortOrder2 gridController;
  ColoredButton submitButton;
  private ColoredButton cancelButton;
  private ColoredButton cancelButton2;
  private ColoredButton parkButton;
  private ColoredButton careButton;
  private ColoredButton addToGridButton;
  private ComponentPanel buttonPane;
  private JLabel limitLabel;
  PriceEditor limitField;
  OrderSessionEditor orderTypeModel;
  OrderTypePane orderTypeSelector;
  ObjectList legList;
  private OrderEntryAPI openCloseValidator;
  boolean hasOriginal;
  TicketEntryContentPane accountSource;
  CollapsiblePanel amendCheckBox;
  private ComponentPanel buyFormTop;
  private ComponentPanel accountTopPanel;
  private ComponentPanel legsPanel;
  OrderEntryToolbar mirrorTicket;
  SpecialInstructionsField accountBinding;
  private JLabel accountLabel2;
  private AutoSizeLabel accountLabel;
  private TitledBorder templatesBorder;
  private GiveUpEditor giveUpEditor;
  private FontScaleManager contentPanel;
  private LegCount layoutMode = LegCount.SIDEBYSIDE;
  private boolean frameResized2;
  private TransparentPanel nameContainer;
  AppController contractHolder;
  private boolean editing;
  private OrderGridPanel buttonListener;
  SpreadLeggerPanel contentPane;
  private ComponentPanel bottomLayer;
  private ComponentPanel belowPanel;
  private ControlAction submitAction;
  private boolean orderUpdatesEnabled = true;
  boolean refreshEnabled = true;
  private ObjectListView snapshot = null;

  /**
   * Fills in give-up details for a rejected order. The editor is always made read-only. With the
   * GIVE_UP feature, an existing item for the same external ref, staging id and contract is
   * reused. Otherwise a default item is created. Creation errors are reported, not thrown.
   */
  private void autoCreateTickets(MultiLegOrder order) {
    GiveUpEditor ge = this.giveUpEditor;

    // Without a give-up editor there is nothing to fill in.
    if (ge == null) {
      return;
    }

    if (order.getCurrentLegSecurity() != null) {
      ge.setExchange(order.getCurrentLegSecurity().getInstrument().getExchange());
    }

    ge.setReadOnly(true);

    if (order.hasAccount(OrderFeature.GIVE_UP)) {
      String staging = order.getStagingId();
      String externalRef = order.getExternalRef();
      Contract contract = order.getCurrentLegSecurity();
      OrderItem item = GiveUpManager.getInstance().findItem(externalRef, staging, contract);

      if (item != null) {
        ge.setDefaultOn(true);
        ge.selectGiveUp();
        ge.setCounterpart(item);
      } else {
        // create default
        try {
          OrderItem def = GiveUpManager.getInstance().createItem(order.getExternalRef(), order.getStagingId(),
              order.getCurrentLegSecurity());

          if (def != null) {
            ge.selectGiveUp();
            ge.addCounterpart(def);
          }
        } catch (ClearingException ex) {
          ErrorReporter.report(ex, this.getClass(),
              "exception at give-up auto-create for ticket operations for entry " + order);
        }
      }
    }
  }

  /**
   * show submitted
   * 
   * @param order2 order2
   */
  public void showSubmitted(MultiLegOrder order2) {
    hasOriginal = true;
    amendCheckBox.setExpanded(true);
    setState((byte) 0);
    account.setVisible(false);

    if (giveUpEditor != null && order2.getCurrentLegSecurity() != null) {
      giveUpEditor.setExchange(order2.getCurrentLegSecurity().getInstrument().getExchange());
    }

    orderModel.getSessionManager().loadOrder(order2);
  }

  /**
   * show rejected
   * 
   * @param order2 order2
   */
  public void showRejected(MultiLegOrder order2) {
    hasOriginal = true;
    amendCheckBox.setExpanded(true);
    // Unlike showSubmitted, a rejected order also gets give-up auto-creation before it is loaded.
    setState((byte) 4);
    account.setVisible(false);
    autoCreateTickets(order2);
    orderModel.getSessionManager().loadOrder(order2);
  }

  /**
   * description: request buy sell
   */
  public void requestBuySell() {
    orderModel.setEntryField(0, OrderTicketField.BUY_SELL, "");
  }

  /**
   * get state value
   * 
   * @return return value
   */
  private byte getStateValue() {
    return state;
  }

  /**
   * set state
   * 
   * @param v new state
   */
  private void setState(byte v) {
    state = v;
  }

  /**
   * set busy
   * 
   * @param flag flag
   */
  protected void setBusy(boolean flag) {
    // Drives the amend panel's expansion, not the busy field used for care enablement.
    amendCheckBox.setExpanded(flag);
  }

  /**
   * Returns true while the amend panel is expanded.
   * 
   * @return status
   */
  protected boolean isBusy() {
    return amendCheckBox.isExpanded();
  }

  /**
   * set account mode
   * 
   * @param v new mode
   */
  protected void setAccountMode(boolean v) {
    // The top panel is rebuilt first, then the combo is pointed back at the active account.
    rebuildTopPanel(v);
    AccountDescription str = getActiveAccount();
    accountCombo.setSelectedItem(str);
  }

  /**
   * refresh top panel
   */
  final void refreshTopPanel() {
    if (accountSource.getActiveWorkspace() != null) {
      // With no active workspace the top panel is built in non-external mode.
      rebuildTopPanel(accountSource.getActiveWorkspace().getMode().equals("external"));
    } else {
      rebuildTopPanel(false);
    }
  }

  /**
   * rebuild top panel
   * 
   * @param externalAccount external account
   */
  final void rebuildTopPanel(boolean externalAccount) {
    // Swing components must be changed on the event thread. Calls from other threads are re-posted
    // through GroupViewTask and return at once.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeNowOrLater(new GroupViewTask(this, externalAccount));
      return;
    }

    try {
      final boolean external = externalAccount;
      final boolean enlt = (orderTypeModel != null && orderTypeModel.getSessionType() == TradeType.ENLT);

      if (!external && !enlt) {
        buyFormTop.setVisible(false);
      } else {
        buyFormTop.setVisible(true);
      }

      // Children are removed and added again on every rebuild. accountLabel and accountCombo are
      // shared with accountTopPanel, and adding a Swing component to a new parent takes it out of
      // the old one.
      buyFormTop.removeAll();

      // Layouts: external with ENLT shows the account combo and the name. External alone shows the
      // account combo and the quick entry field. ENLT alone shows only the name. Neither leaves
      // the panel hidden and empty.
      if (external && enlt) {
        ComponentPanel p1 = new TransparentPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add(accountLabel, BorderLayout.NORTH);
        p1.add(accountCombo, BorderLayout.CENTER);
        buyFormTop.setLayout(new GridLayout(1, 2, 10, 10));
        buyFormTop.add(p1);
        buyFormTop.add(nameContainer);
      } else if (external) {
        ComponentPanel p1 = new TransparentPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add(accountLabel, BorderLayout.NORTH);
        p1.add(accountCombo, BorderLayout.CENTER);
        ComponentPanel p2 = new TransparentPanel();
        p2.setLayout(new BorderLayout(5, 5));
        p2.add(accountLabel2, BorderLayout.NORTH);
        p2.add(quickEntryField, BorderLayout.CENTER);
        buyFormTop.setLayout(new GridLayout(1, 2, 10, 10));
        buyFormTop.add(p1);
        buyFormTop.add(p2);
      } else if (enlt) { // ENLT has no account combo, only the name
        buyFormTop.setLayout(new GridLayout(1, 1, 10, 10));
        buyFormTop.add(nameContainer);
      }

      refreshLayout();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "TE - rebuild top panel");
    }
  }

  void buildAccountTopPanel(boolean tj) {
    try {
      if (tj) {
        accountTopPanel.setVisible(true);
      } else {
        accountTopPanel.setVisible(false);
      }

      // This reuses accountLabel and accountCombo, which rebuildTopPanel also places. Whichever
      // panel adds them last holds them.
      accountTopPanel.removeAll();

      if (tj) {
        final ComponentPanel p1 = new TransparentPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add(accountLabel, BorderLayout.NORTH);
        p1.add(accountCombo, BorderLayout.CENTER);
        accountTopPanel.setLayout(new GridLayout(1, 1, 10, 10));
        accountTopPanel.add(p1);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "OETicketContentPane - build account top panel");
    }
  }

  /**
   * enable order updates
   */
  private void enableOrderUpdates() {
    orderUpdatesEnabled = true;
  }

  /**
   * disable order updates
   */
  private void disableOrderUpdates() {
    orderUpdatesEnabled = false;
  }

  /**
   * is order updates enabled
   * 
   * @return status
   */
  final boolean isOrderUpdatesEnabled() {
    return orderUpdatesEnabled;
  }

  /**
   * enable refresh
   */
  private void enableRefresh() {
    refreshEnabled = true;
  }

  /**
   * disable refresh
   */
  private void disableRefresh() {
    refreshEnabled = false;
  }

  /**
   * refresh enabled
   * 
   * @return status
   */
  private boolean isRefreshEnabled() {
    return refreshEnabled;
  }

  /**
   * find selected account
   * 
   * @return selection
   * @param con contract
   */
  private AccountDescription findSelectedAccount(Contract con) {
    // Account precedence: the combo choice when the external top form or the account top panel is
    // showing, otherwise the default account for the contract. A set accountName overrides all of
    // these.
    AccountDescription ret = null;

    if (buyFormTop.isVisible() && isExternalAccount()) {
      ret = (AccountDescription) accountCombo.getSelectedItem();
    } else if (accountTopPanel.isVisible()) {
      ret = (AccountDescription) accountCombo.getSelectedItem();
    } else {
      ret = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(con));
    }

    if (accountName != null) {
      ret = OrderEntrySettings.getInstance().resolveAccount(OrderEntryUtilities.findOrderById(accountName));
    }

    return ret;
  }

  /**
   * is external account
   * 
   * @return status
   */
  private boolean isExternalAccount() {
    boolean ctabs = false;

    if (accountSource.getActiveWorkspace() != null) {
      ctabs = accountSource.getActiveWorkspace().getMode().equals("external");
    }

    return ctabs;
  }

  /**
   * print entry
   * 
   * @param order order
   * @param l listener
   */
  private void printEntry(MultiLegOrder order, ResultListener l) {
    final AccountDescription account = findSelectedAccount(order.getCurrentLegSecurity());
    // With no resolved account the event carries no message view.
    final MessageView view = (account != null) ? account.getMessageView() : null;
    OrderEvent ee = new OrderEvent(view, this, "Order Ticket", "user action", "Ticket Entry");

    if (getStateValue() == 1) {
      ee.setApproved(true);
    } else if (getStateValue() == 2) {
      ee.setCancelled(true);
    } else if (getStateValue() == 5) {
      ee.setConfirmed(true);
    } else if (getStateValue() == 6) {
      ee.setRejected(true);
    } else if (getStateValue() == 7) {
      ee.setPending(true);
    } else if (getStateValue() == 8) {
      ee.dismiss(true);
    }

    // Preview mode: NO_PREVIEW by default, PREVIEW when the extended feature is on. An "internal"
    // frame forces CUSTOM over both.
    PreviewMode mode = PreviewMode.NO_PREVIEW;

    if (FeatureGate.isExtendedFeatureOn()) {
      mode = PreviewMode.PREVIEW;
    }

    TicketEntryContentPane source = this.accountSource;
    WorkspaceFrame w = (source == null) ? null : source.getFrame();

    if (w != null && w.getType().equals("internal")) {
      mode = PreviewMode.CUSTOM;
    }

    final Action2 action = OrderActionFactory.createAction(mode, account, order, null, ee);
    openCloseValidator.getDispatcher().execute(action, l);
  }

  /**
   * print entries
   * 
   * @param orders orders
   * @param l listener
   */
  private void printEntries(ObjectList orders, ResultListener l) {
    // Each order gets the account resolved for its own contract. The batch always runs with
    // NO_PREVIEW and an event with no state flags.
    ObjectList lst = new ObjectList();

    for (int q = 0; q < orders.size(); q++) {
      final AccountDescription account = findSelectedAccount(((MultiLegOrder) orders.get(q)).getCurrentLegSecurity());
      lst.add(new TicketAccountPair((MultiLegOrder) orders.get(q), account));
    }

    Action2 action = OrderActionFactory.createBatchAction(PreviewMode.NO_PREVIEW, lst.getView(), null,
        new OrderEvent(null, this, "Order Ticket", "user action", "Ticket Entry"));
    openCloseValidator.getDispatcher().execute(action, l);
  }

  /**
   * get enabled components
   * 
   * @return components
   */
  public ObjectListView getEnabledComponents() {
    // The focus order is built once and cached in snapshot. After any change to visibility or
    // enablement, call resetSnapshot, or the stale order is returned.
    ObjectListView ret = this.snapshot;

    if (ret == null) {
      final ObjectList lst = new ObjectList();

      if (quickEntryField.isVisible()) {
        lst.add(quickEntryField);
      }

      for (int q = 0; q < legList.size(); q++) {
        TicketPanel panel = (TicketPanel) legList.get(q);

        // A disabled leg adds only its first focus component, so it stays reachable without
        // tabbing through its fields.
        if (!panel.isEnabled()) {
          lst.add((Component) panel.getFocusComponents().firstElement());
        } else {
          lst.addAll(panel.getFocusComponents());
        }
      }

      // ADD TIF
      OrderLifetimeEditor tif = contractHolder.getLifetimeEditor();

      if (tif.isEnabled()) {
        lst.addAll(tif.getFocusComponents());
      }

      lst.add(cancelButton);

      if (orderTypeModel.isEnabled()) {
        ObjectListView ot = orderTypeModel.getFocusComponents();

        if (ot != null) {
          lst.addAll(ot);
        }
      }

      for (int q = 0; q < orderTypeSelector.getComponentCount(); q++) {
        Component c = orderTypeSelector.getComponent(q);

        if (c instanceof JComboBox) {
          lst.add(c);
        }
      }

      if (limitField.isEnabled()) {
        lst.add(SwingUtils2.findFocusableComponent(limitField));
      }

      lst.add(accountBinding);

      if (parkButton.isEnabled()) {
        lst.add(parkButton);
      }

      if (careButton.isEnabled()) {
        lst.add(careButton);
      }

      if (submitButton.isEnabled()) {
        lst.add(submitButton);
      }

      if (cancelButton2.isEnabled()) {
        lst.add(cancelButton2);
      }

      if (addToGridButton.isEnabled()) {
        lst.add(addToGridButton);
      }

      ret = lst.getView();
      snapshot = ret;
    }

    return ret;
  }

  /**
   * reset snapshot
   */
  final void resetSnapshot() {
    snapshot = null;
  }

  /**
   * set care enabled
   * 
   * @param r status
   */
  void setCareEnabled(boolean r) {
    // The cancelled flag decides whether rebuildButtons shows the second cancel button.
    cancelled = r;
    cancelButton2.setEnabled(r);
    rebuildButtons();
  }

  /**
   * bind submit key
   * 
   * @param c component
   */
  private void bindSubmitKey(JComponent c) {
    // The submit action is created once and shared by every field bound here.
    if (submitAction == null) {
      submitAction = new ControlAction(this);
    }

    // When c holds no text field the binding is quietly skipped.
    try {
      JComponent j = findTextField(c);
      j.getActionMap().put("Submit", submitAction);
      j.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Submit");
    } catch (Throwable t) {
      return;
    }
  }

  /**
   * unbind submit key
   * 
   * @param c component
   */
  private void unbindSubmitKey(JComponent c) {
    try {
      JComponent j = findTextField(c);
      j.getActionMap().remove("Submit");
      InputMap mp = j.getInputMap(JComponent.WHEN_FOCUSED);
      KeyStroke[] arr = mp.allKeys();

      // Only the first keystroke mapped to "Submit" is removed.
      for (int q = 0; q < arr.length; q++) {
        String action = (String) mp.get(arr[q]);

        if (action.equals("Submit")) {
          mp.remove(arr[q]);

          return;
        }
      }
    } catch (Throwable t) {
      return;
    }
  }

  /**
   * find text field
   * 
   * @param comp component
   * @return field
   */
  private JComponent findTextField(JComponent comp) {
    // Looks at comp itself and its direct children only, not deeper. Returns null when none is a
    // text field.
    if (comp instanceof JTextField) {
      return comp;
    }

    for (int q = 0; q < comp.getComponentCount(); q++) {
      if (comp.getComponent(q) instanceof JTextField) {
        return (JTextField) comp.getComponent(q);
      }
    }

    return null;
  }

  /**
   * can trade internal
   * 
   * @return status
   */
  final boolean canTradeInternal() {
    try {
      // True only for an existing, active frame whose type is not "external". Errors are reported
      // and give false.
      if (accountSource.getFrame() == null) {
        return false;
      }

      if (!accountSource.getFrame().isActive()) {
        return false;
      }

      if (!accountSource.getFrame().getType().equals("external")) {
        return true;
      }

      return false;
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());

      return false;
    }
  }

  /**
   * refresh async
   */
  final void refreshAsync() {
    SwingUtils.invokeLater(new FocusRowsTask(this));
  }

  /**
   * update header text
   */
  public void updateHeaderText() {
    // Refresh is off while the header text is copied into the quick entry field, so code checking
    // refreshEnabled skips this programmatic change.
    disableRefresh();

    if (orderModel != null) {
      String text = orderModel.getText();
      mirrorTicket.getQuickEntryField().setText(text);
    }

    enableRefresh();
  }

  /**
   * on detached
   */
  public void onDetached() {
  }

  /**
   * select item
   * 
   * @param item item
   */
  public void selectItem(AccountDescription item) {
    AccountDescription item2 = item;

    // A group is resolved to a single account before it is selected.
    if (AccountGroup2.isGroup(item2)) {
      item2 = OrderEntrySettings.getInstance().resolveGroupAccount(item2);
    }

    accountCombo.setSelectedItem(item2);
    notifyPriceEngine();
  }

  /**
   * description: select item
   * 
   * @param item item
   * @return status
   */
  final boolean isSelected(AccountDescription item) {
    // Same precedence as findSelectedAccount, but the fallback is the controller's current
    // account. The panels are null-checked so this can run before they exist. Returns false when
    // nothing resolves.
    AccountDescription ret = null;

    if ((buyFormTop != null && buyFormTop.isVisible() && isExternalAccount())
        || ((accountTopPanel != null) && accountTopPanel.isVisible())) {
      ret = (AccountDescription) accountCombo.getSelectedItem();
    } else {
      ret = OrderEntryController.getInstance().getCurrentAccountState();
    }

    if (accountName != null) {
      ret = OrderEntryUtilities.findOrderById(accountName);
    }

    if (ret == null) {
      return false;
    }

    return ret.equals(item);
  }

  /**
   * reset account
   */
  final void resetAccount() {
    updateQuantities((AccountDescription) null);
  }

  /**
   * update quantities
   * 
   * @param acc account
   */
  private void updateQuantities(AccountDescription acc) {
    // Multiplier applied to every leg. It stays 1 unless group orders are enabled, then it is the
    // account level. For example, level 3 passes 3 to each of the four legs.
    int q = 1;

    // With no account given, the ticket's ACCOUNT field wins over the active account when it is
    // set.
    if (acc == null) {
      String acc2 = orderModel.getField(OrderTicketField.ACCOUNT);
      acc = getActiveAccount();

      if (acc2 != null) {
        acc = OrderEntryUtilities.findOrderById(acc2);
      }
    }

    if (((Boolean) OrderEntrySettings.getInstance().getValue("Place Group Orders when in Group View"))
        .booleanValue()) {
      q = openCloseValidator.getAccountLevel(acc, OrderEntryController.getInstance().getTradingMode());
    }

    // All four legs are scaled, not only those in legList.
    for (int j = 0; j < 4; j++) {
      getLeg(j).scaleQuantity(q);
    }
  }

  /**
   * on account changed
   */
  private void onAccountChanged() {
    refreshGiveUp();

    // EFP, EFR and ENLT lock time in force to DAY. Any other session type unlocks it without
    // changing its value.
    if ((orderTypeModel.getSessionType() == TradeType.EFP)
        || (orderTypeModel.getSessionType() == TradeType.EFR)
        || (orderTypeModel.getSessionType() == TradeType.ENLT)) {
      OrderLifetimeEditor tifice = contractHolder.getLifetimeEditor();
      tifice.setTimeInForce(TimeInForce.DAY);
      tifice.setEnabled(false);
    } else {
      contractHolder.getLifetimeEditor().setEnabled(true);
    }

    updateLimitLabel(false);
    updateParkCareEnablement();
  }

  /**
   * update limit label
   * 
   * @param accountChanged account changed
   */
  private void updateLimitLabel(boolean accountChanged) {
    TradeType tt = orderTypeModel.getSessionType();
    OrderType orderType = orderTypeSelector.getOrderType();
    boolean flag = false;

    // Leg prices are locked and the limit field becomes the EFP offset only for EFP, EFR or ENLT
    // with an order type that isHodLodOrQorMoc accepts.
    if (((tt == TradeType.EFP) || (tt == TradeType.EFR) || (tt == TradeType.ENLT))
        && OrderEntryUtilities.isHodLodOrQorMoc(orderType, getActiveAccount())) {
      flag = true;
    }

    for (int q = 0; q < 4; q++) {
      TicketPanel panel = getLeg(q);
      PriceEditor ln = panel.getPriceEditor();

      // Disabled legs keep their price editor state and are not touched.
      if (panel.isEnabled()) {
        ln.setEnabled(!flag);
      }
    }

    // also update limit field
    if (flag) {
      limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));

      // The offset is reset to 0 when the field is first enabled, or when the caller says the
      // account changed. onAccountChanged passes false, so an offset already entered stays.
      if (!limitField.isEnabled()) {
        limitField.setValue(0.0);
        limitField.setEnabled(true);
      } else if (accountChanged) {
        limitField.setValue(0.0);
      }
    } else if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
      // restore the limit field
      limitField.setValue(Double.NaN);
      limitField.setEnabled(false);

      if (limitLabel.getText().equals(Messages.getMessage("OrderEntry", "EFP Offset"))) {
        char c = OrderEntryUtil.getEntryPfi(orderModel);
        limitLabel.setText(Messages.getMessage("OrderEntry", "Limit") + "( "
            + PriceCodec.getMaskedExample(c) + " )");
      }
    }
  }

  /**
   * description: apply font size
   * 
   * @param size size
   * @param font font
   */
  public void applyFontSize(int size, Font font) {
    contentPanel.applyFontSize(size);
    Font den = FontFactory.deriveFontBySizeAndStyle(font, size, FontStyle.STYLE_PLAIN);

    // Leg height is twice the line height plus 10. A 16px line gives (16 + 10) * 2 = 52, and the
    // combo items get 26.
    int m = (FallbackFont.getMetrics(den).getHeight() + 10) * 2;
    buyLeg1.setHeight2(m);
    activeLeg.setHeight2(m);
    legThree.setHeight2(m);
    legFour.setHeight2(m);
    accountCombo.setItemHeight(m / 2);
    templatesBorder.setTitleFont(den);
    contractHolder.refreshFonts();
  }

  /**
   * reload accounts
   */
  final void reloadAccounts() {
    AccountDescription selectedAccount = OrderEntryController.getInstance().getCurrentAccountState();

    if (AccountGroup2.isGroup(selectedAccount)) {
      selectedAccount = OrderEntrySettings.getInstance().resolveGroupAccount(selectedAccount);
    }

    ObjectListView viewableAccounts = openCloseValidator.getCurrentOrders(
        OrderEntryController.getInstance().getTradingMode());
    ObjectList accountList = new ObjectList();
    // A null selection counts as present, so no fallback account is picked for it.
    boolean selectedPresent = (selectedAccount == null);
    boolean showGroup = OrderEntrySettings.getInstance().getValue("Place Group Orders when in Group View")
        .equals(Boolean.TRUE);

    for (AccountDescription account : (Iterable<AccountDescription>) viewableAccounts) {
      // Account groups are listed only when group orders are enabled.
      if (showGroup == false && account instanceof AccountGroup2) {
        continue;
      }

      accountList.add(account);

      // Matched by identity, not equals. An equal but different instance counts as not listed.
      if (selectedAccount == account) {
        selectedPresent = true;
      }
    }

    // An empty list clears the combo. Otherwise the first listed account is used when the
    // selection is missing.
    if (accountList.size() > 0) {
      // Fall back to the first account when the selected one is not listed.
      if (!selectedPresent) {
        selectedAccount = (AccountDescription) accountList.first();
      }

      accountCombo.setAccountsWithMode(accountList.getView(), selectedAccount, AccountFilter.TRADING_OR_CARE_OR_EFP);
    } else {
      accountCombo.removeAllItems();
    }

    // Popup width is at least 400px. A 320px popup becomes 400, and a 520px one stays 520.
    int q = MathUtil.maxOf(new int[] {
        accountCombo.getPopupWidth(), 400 });
    accountCombo.setPopupSize(q, accountCombo.getPopupHeight());
  }

  /**
   * is park enabled
   * 
   * @return status
   */
  private boolean isParkEnabled() {
    return parkOrderVisible;
  }

  /**
   * is care enabled
   * 
   * @return status
   */
  private boolean isCareEnabledFlag() {
    return busy;
  }

  /**
   * update park care enablement
   */
  final void updateParkCareEnablement() {
    try {
      boolean fgc = parkOrderVisible;
      boolean fgd = busy;
      AccountDescription acct = findSelectedAccount(getLegCompleteContract());

      if (acct == null) {
        parkOrderVisible = false;
        busy = false;
        confirmOnSubmit = false;
      } else {
        // EFP-type sessions turn off park and care but leave confirmOnSubmit as it was.
        if ((orderTypeModel != null) && OrderEntryUtilities.isEfpSessionType(orderTypeModel.getSessionType())) {
          parkOrderVisible = false;
          busy = false;
        } else {
          boolean flag = ((Boolean) OrderEntrySettings.getInstance().getValue("order preview - show park order option"))
              .booleanValue();
          OrderEntryAPI api = OrderEntryAPI.getInstance();
          boolean flag2 = api.isAccountParked(acct);
          boolean flag3 = api.hasManualOrders(acct);
          // Dismissed state (8) turns off park, care and confirm-on-submit whatever the settings
          // say.
          boolean flag4 = (getStateValue() == 8);
          parkOrderVisible = !flag4 && flag && flag2;
          busy = !flag4 && flag3;
          confirmOnSubmit = (!flag4 && OrderEntryUtilities.isPntEligible(acct));
        }
      }

      // Buttons are rebuilt only when park or care visibility changed. A change to confirmOnSubmit
      // alone does not rebuild them, even though rebuildButtons reads it.
      if ((fgc != parkOrderVisible) || (fgd != busy)) {
        rebuildButtons();
      }

      // Park and care can be pressed only while submit can, so they follow submit after every
      // update.
      parkButton.setEnabled(submitButton.isEnabled() && isParkEnabled());
      careButton.setEnabled(submitButton.isEnabled() && isCareEnabledFlag());
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Ticket Entry - update parked/care orders enablement");
    }
  }

  /**
   * rebuild buttons
   */
  final void rebuildButtons() {
    // Off the event thread the rebuild is posted through RefreshAction and returns before the
    // buttons change.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new RefreshAction(this));

      return;
    }

    try {
      // Left-to-right order: cancel, second cancel when cancelled is set, park, care (only without
      // confirmOnSubmit), add-to-grid when the grid is available, then submit. Each is followed by
      // glue and a 10px strut.
      buttonPane.removeAll();
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(cancelButton);
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(Box.createHorizontalStrut(10));

      if (cancelled) {
        buttonPane.add(cancelButton2);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      if (parkOrderVisible) {
        buttonPane.add(parkButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      if (busy && !confirmOnSubmit) {
        buttonPane.add(careButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      if (OrdersGridUtil.isAvailable()) {
        buttonPane.add(addToGridButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      buttonPane.add(submitButton);
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.invalidate();
      buttonPane.repaint();

      if (buttonListener != null) {
        buttonListener.refreshButtonPanel(parkOrderVisible);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Ticket Entry - rebuild the buttons pane");
    }
  }

  /**
   * update legs
   * 
   * @param ast ast
   */
  public void updateLegs(LegType ast) {
    try {
      // Order matters: leg modes and levels first, then open/close, then saving to the ticket. The
      // mirror ticket is saved only when internal trading is possible. The spread view is
      // refreshed only outside side-by-side layout.
      for (int q = 0; q < legList.size(); q++) {
        TicketPanel t = (TicketPanel) legList.get(q);
        t.setMode(ast);
        refreshLevelDisplay(t, t.getContract());
      }

      updateOpenClose();
      saveToTicket(orderModel);

      if (canTradeInternal()) {
        saveToTicket(mirrorTicket.getOrderEntryModel());
      }

      notifyPriceEngine();

      if (layoutMode != LegCount.SIDEBYSIDE) {
        MultiLegOrder order = orderModel.getSessionManager().getOrder();
        contentPane.updateSpread(order, orderTypeModel.getSessionType(), getDefaultPrice(order));
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Ticket Entry - update the legs with type: " + ast);
    }
  }

}
