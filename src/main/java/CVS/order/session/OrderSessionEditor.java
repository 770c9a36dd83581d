/*
 * Edits the trading session of an order as a Swing panel. The panel holds a combo of TradeType
 * choices. For EFP, EFR and ENLT sessions it also shows a counterparty firm combo and a contra
 * account field, plus a contract number field for EFP and EFR only. resolveSessionType and
 * rebuildSessions rebuild the session choices from the current order and contract; setOrder and
 * setAccount schedule the rebuild through ThreadSupport.invokeNowOrLater. Both combos report to
 * one SessionComboListener, and onSessionEvent updates sessionType, refreshes which contra
 * controls are visible, and then calls each registered StringActionListener with sessionName. The
 * flags sessionEventsEnabled and notifyEnabled mute that path while combos are refilled, and the
 * cached focus list is dropped whenever visibility or enabled state changes.
 */
package CVS.order.session;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SearchableComboBox;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

public class OrderSessionEditor extends TransparentPanel {

  private String sessionName;
  private boolean disposed;
  private ComponentPanel counterpartyPanel;
  private ComponentPanel sessionRow;
  private ComponentPanel sessionLabelPanel;
  private ComponentPanel contraPanel;
  private ComponentPanel spacerPanel;
  private ComponentPanel accountPanel;
  private final TextComboBox sessionCombo;
  private AutoSizeLabel sessionLabel;
  SearchableComboBox counterpartyCombo;
  private DefaultComboBoxModel counterpartyModel;
  private AutoSizeLabel contraFirmLabel;
  private JTextField contraAccountField;
  private AutoSizeLabel contraAccountLabel;
  private JTextField contractField;
  private AutoSizeLabel contractLabel;
  private Font boldFont;
  private Font plainFont;
  private FontMetrics fontMetrics;
  private FieldPadding labelSpacing;
  /**
   * Null until populateSessions or a combo event sets it. It is volatile because setters such as
   * setSessionType and setOrder may write it on any thread, while the scheduled tasks read it
   * later.
   */
  private volatile TradeType sessionType;
  /**
   * While false, onSessionEvent drops session-combo selections. rebuildSessions uses this to clear
   * and refill the combo without overwriting sessionType or notifying listeners.
   */
  private volatile boolean sessionEventsEnabled;
  private volatile AccountDescription order;
  /**
   * The contract of the current leg, taken from the MultiLegOrder and replaced by setAccount.
   * hasAccount tests it only for QOR orders.
   */
  private volatile Contract account;
  private ObjectList sessionListeners;
  /**
   * While false, notifyActionListeners returns at once. refreshCounterpartyValues clears it around
   * model updates so reloading firms produces no listener calls.
   */
  private volatile boolean notifyEnabled;
  /**
   * Built lazily by getFocusableComponents and dropped by clearFocusCache. Null means it has not
   * been built yet.
   */
  private ObjectList focusComponents;
  private SessionComboListener eventListener;
  private Component topStrut;
  private Component bottomStrut;

  public OrderSessionEditor(MultiLegOrder multiLeg, AccountDescription order, String sessionName) {
    this(multiLeg, order, sessionName, true);
  }

  /**
   * The order of steps matters. account and order are set before refreshCounterpartyValues and
   * populateSessions read them. The listener is attached only after populateSessions has made its
   * first selection, so that selection does not reach onSessionEvent. buildLayout runs last, so
   * its initial visibility uses the resolved sessionType.
   */
  public OrderSessionEditor(MultiLegOrder multiLeg, AccountDescription order, String sessionName, boolean showLabel) {
    topStrut = Box.createVerticalStrut(5);
    bottomStrut = Box.createVerticalStrut(5);
    this.sessionName = sessionName;
    account = multiLeg.getCurrentLegSecurity();
    this.order = order;
    sessionEventsEnabled = true;
    notifyEnabled = true;
    boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    fontMetrics = getFontMetrics(boldFont);
    sessionListeners = new ObjectList(1);
    sessionCombo = new TextComboBox("Session");
    sessionCombo.setFont(boldFont);
    // Widens the session combo so the bold text "Pit-Traded..." plus 10 px fits; this never
    // narrows the combo.
    if (fontMetrics.stringWidth("Pit-Traded...") + 10 > sessionCombo.getPreferredSize().getWidth()) {
      sessionCombo.applyWidth(fontMetrics.stringWidth("Pit-Traded...") + 10);
    }
    counterpartyModel = new DefaultComboBoxModel<>();
    counterpartyCombo = new SearchableComboBox(sessionName, counterpartyModel);
    counterpartyCombo.setFont(boldFont);
    counterpartyCombo.applyWidth(200);
    counterpartyCombo.setMaxPopupWidth(500);
    // Raises the counterparty combo height to the bold font's line height when its preferred
    // height is smaller.
    if (fontMetrics.getHeight() > counterpartyCombo.getPreferredSize().getHeight()) {
      counterpartyCombo.setFixedHeight(fontMetrics.getHeight());
    }
    refreshCounterpartyValues();
    populateSessions(account);
    eventListener = new SessionComboListener(this);
    sessionCombo.addComboListener(eventListener);
    counterpartyCombo.addComboListener(eventListener);
    buildLayout(showLabel);
  }

  @Override
  public void dispose() {
    // Repeated calls return here, so listeners are removed and combos disposed only once. canClose
    // reports true only after this has run.
    if (disposed) {
      return;
    }
    disposed = true;
    if (focusComponents != null) {
      focusComponents.release();
    }
    sessionCombo.removeComboListener(eventListener);
    sessionCombo.dispose();
    counterpartyCombo.removeComboListener(eventListener);
    counterpartyCombo.dispose();
    counterpartyModel = null;
  }

  @Override
  public boolean canClose() {
    return disposed;
  }

  /**
   * Builds a vertical stack. The first row holds the session column, a hidden 10 px spacer and the
   * contra firm column; then come a strut, the contra account and contract row, and another strut.
   * With showLabel each column is a two-row grid with its caption above; without it, a single
   * cell. The counterparty combo is not placed into counterpartyPanel here; refreshSession adds
   * it.
   */
  private void buildLayout(boolean showLabel) {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    sessionRow = new TransparentPanel();
    sessionRow.setLayout(new BoxLayout(sessionRow, BoxLayout.X_AXIS));
    spacerPanel = new TransparentPanel();
    spacerPanel.setLayout(new BoxLayout(spacerPanel, BoxLayout.X_AXIS));
    spacerPanel.add(Box.createHorizontalStrut(10));
    spacerPanel.setVisible(false);
    counterpartyPanel = new TransparentPanel();
    counterpartyPanel.setWidth2(counterpartyCombo.getPreferredSize().width);
    sessionLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Session"));
    sessionLabel.setFont(plainFont);
    contraFirmLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Contra Firm"));
    contraFirmLabel.setFont(plainFont);
    contraFirmLabel.setVisible(false);
    sessionLabelPanel = new TransparentPanel();
    if (showLabel) {
      sessionLabelPanel.setLayout(new GridLayout(2, 1));
      sessionLabelPanel.add(sessionLabel);
      sessionLabelPanel.add(sessionCombo);
    } else {
      sessionLabelPanel.setLayout(new GridLayout(1, 1));
      sessionLabelPanel.add(sessionCombo);
    }
    contraPanel = new TransparentPanel();
    if (showLabel) {
      contraPanel.setLayout(new GridLayout(2, 1));
      contraPanel.add(contraFirmLabel);
      contraPanel.add(counterpartyPanel);
    } else {
      contraPanel.setLayout(new GridLayout(1, 1));
      contraPanel.add(counterpartyPanel);
    }
    sessionRow.add(sessionLabelPanel);
    sessionRow.add(spacerPanel);
    sessionRow.add(contraPanel);
    accountPanel = new TransparentPanel();
    accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.X_AXIS));
    contraAccountLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Contra Account"));
    contraAccountLabel.setFont(plainFont);
    contraAccountLabel.setVisible(false);
    contraAccountField = new JTextField();
    contraAccountField.setFont(boldFont);
    contraAccountField.setVisible(false);
    contraAccountField.setPreferredSize(new Dimension(100, 20));
    contractLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Contract #"));
    contractLabel.setFont(plainFont);
    contractLabel.setVisible(false);
    contractField = new JTextField();
    contractField.setFont(boldFont);
    contractField.setVisible(false);
    contractField.setPreferredSize(new Dimension(100, 20));
    ComponentPanel contraColumn = new TransparentPanel();
    contraColumn.setLayout(new GridLayout(2, 1));
    contraColumn.add(contraAccountLabel);
    contraColumn.add(contraAccountField);
    ComponentPanel contractColumn = new TransparentPanel();
    contractColumn.setLayout(new GridLayout(2, 1));
    contractColumn.add(contractLabel);
    contractColumn.add(contractField);
    accountPanel.add(contraColumn);
    accountPanel.add(Box.createHorizontalStrut(10));
    accountPanel.add(contractColumn);
    // Hides the contra rows and struts unless populateSessions resolved EFP, EFR or ENLT;
    // applySessionType toggles them afterwards.
    if (sessionType != TradeType.EFP && sessionType != TradeType.EFR && sessionType != TradeType.ENLT) {
      accountPanel.setVisible(false);
      contraPanel.setVisible(false);
      topStrut.setVisible(false);
      bottomStrut.setVisible(false);
    }
    add(sessionRow);
    add(topStrut);
    add(accountPanel);
    add(bottomStrut);
  }

  /**
   * A Session change re-enables session events and refreshes the contra controls. Any other name,
   * such as a counterparty change, only notifies listeners.
   */
  private void onSessionChanged(String name) {
    if (name.equals("Session")) {
      sessionEventsEnabled = true;
      refreshSession();
    }
    notifyActionListeners();
  }

  /**
   * A Session event carrying an EnumKey updates sessionType only while sessionEventsEnabled is
   * set. When the flag is off, the event is dropped and no listener is notified. Events with any
   * other name or value go straight to onSessionChanged.
   */
  final void onSessionEvent( String name, Object value) {
    if (name == "Session" && value instanceof EnumKey) {
      if (sessionEventsEnabled) {
        sessionType = (TradeType)((EnumKey)value).getValue();
        onSessionChanged(name);
      }
    } else {
      onSessionChanged(name);
    }
  }

  /**
   * Replaces the two-row grid with a horizontal box that holds only the combo and trailing glue.
   * The combo height is fixed at the larger of 20 px and the bold font height, e.g. 20 for a 16 px
   * font.
   */
  public void removeSessionLabel() {
    try {
      sessionCombo.setFixedHeight(Math.max(20, fontMetrics.getHeight()));
      sessionLabelPanel.remove(sessionLabel);
      sessionLabelPanel.setLayout(new BoxLayout(sessionLabelPanel, BoxLayout.X_AXIS));
      sessionLabelPanel.add(sessionCombo);
      sessionLabelPanel.add(Box.createHorizontalGlue());
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), " OrderSessionEditor - removeSessionLabel");
    }
  }

  /**
   * When called off the event thread, it reposts itself as a RefreshSessionTask instead of
   * touching components.
   */
  final void refreshSession() {
    if (ThreadSupport.isOnEventThread()) {
      // For a contra session on a QOR order with a contract, the counterparty combo is put back
      // into its panel before visibility is applied. applySessionType clears the focus cache
      // itself, so the early return skips nothing.
      if ((sessionType == TradeType.EFP || sessionType == TradeType.EFR || sessionType == TradeType.ENLT) && hasAccount()) {
        counterpartyPanel.removeAll();
        counterpartyPanel.setLayout(new BoxLayout(counterpartyPanel, BoxLayout.X_AXIS));
        counterpartyPanel.setWidth2(counterpartyCombo.getPreferredSize().width);
        counterpartyPanel.add(counterpartyCombo);
        applySessionType(sessionType);
        return;
      } else {
        applySessionType(sessionType);
      }
    } else {
      ThreadSupport.invokeLater(new RefreshSessionTask(this));
    }
    clearFocusCache();
  }

  public void addActionListener( StringActionListener s1) {
    sessionListeners.add(s1);
  }

  public void removeActionListener( StringActionListener s1) {
    sessionListeners.removeIdentity(s1);
  }

  private void notifyActionListeners() {
    if (!notifyEnabled) {
      return;
    }
    // Each listener receives sessionName. A listener that throws is reported, and the remaining
    // listeners still run.
    for (StringActionListener s1 : (Iterable<StringActionListener>) sessionListeners) {
      try {
        s1.actionPerformed(sessionName);
      } catch (Exception e) {
        ErrorReporter.report(
          e,
          getClass(),
          "OrderEntry/OrderSessionEditor - actionPerformed: "
          + sessionName);
      }
    }
  }

  public void addSessionItemListener( StartStopListener w1) {
    sessionCombo.addKeyActionListener(w1);
  }

  public void removeSessionItemListener( StartStopListener w1) {
    sessionCombo.removeKeyActionListener(w1);
  }

  public TradeType getSessionType() {
    return sessionType;
  }

  /**
   * An equal value returns early, so the combo is not reselected. The field is stored first, so
   * the SyncSessionTask, whether it runs now or later, selects the latest type.
   */
  public void setSessionType(TradeType sessionType) {
    if (sessionType == this.sessionType) {
      return;
    }
    this.sessionType = sessionType;
    ThreadSupport.invokeNowOrLater(new SyncSessionTask(this));
    sessionCombo.setSelectedItem(new EnumKey(sessionType));
  }

  final void syncSessionCombo() {
    // Reads the volatile field once, so the null check and the selection see the same value.
    TradeType sessionType = this.sessionType;
    if (sessionType != null) {
      sessionCombo.setSelectedItem(new EnumKey(sessionType));
    }
  }

  public void selectSessionIndex(int i) {
    // Ignored while the combo is empty; otherwise i is passed on unchecked.
    if (sessionCombo.getItemCount() != 0) {
      sessionCombo.setSelectedIndex(i);
    }
  }

  public Firm getCounterparty() {
    // A hidden combo means a non-contra session, so null is returned even if a firm is still
    // selected.
    if (counterpartyCombo.isVisible()) {
      Firm selectedItem = (Firm)counterpartyCombo.getSelectedItem();
      return selectedItem == null ? null : selectedItem;
    }
    return null;
  }

  public void setCounterparty(Firm counterparty) {
    ThreadSupport.invokeNowOrLater(new SelectCounterpartyTask(this, counterparty));
  }

  public String getContraAccount() {
    // Returns null rather than empty text when the field is hidden. getContractNumber follows the
    // same rule.
    if (contraAccountField.isVisible()) {
      return contraAccountField.getText();
    }
    return null;
  }

  public void setContraAccount(String contraAccount) {
    contraAccountField.setText(contraAccount);
  }

  public String getContractNumber() {
    if (contractField.isVisible()) {
      return contractField.getText();
    }
    return null;
  }

  public void setContractNumber(String contractNumber) {
    contractField.setText(contractNumber);
  }

  /**
   * The session type is resolved at once on the calling thread, while RebuildSessionsTask rebuilds
   * the combo now or later.
   */
  public void setOrder(AccountDescription order) {
    this.order = order;
    resolveSessionType();
    ThreadSupport.invokeNowOrLater(new RebuildSessionsTask(this));
  }

  /**
   * Each flag is 1 when the API allows that contra type and the order is either not QOR or is QOR
   * with a contract.
   */
  private void resolveSessionType() {
    int efp = isEfpAvailable() && (!isQorOrder() || hasAccount()) ? 1 : 0;
    int efr = isEfrAvailable() && (!isQorOrder() || hasAccount()) ? 1 : 0;
    int enlt = isEnltAvailable() && (!isQorOrder() || hasAccount()) ? 1 : 0;
    // Non-contra or null types map to 1 and are kept. A contra type whose flag is 0 falls back to
    // the contract's resolved type, or to ELECTRONIC when there is no contract. For example, EFR
    // with efr 0 is replaced by that fallback.
    if ((sessionType == TradeType.EFP ? efp : sessionType == TradeType.EFR ? efr : sessionType == TradeType.ENLT ? enlt : 1) == 0) {
      Contract account = this.account;
      if (account != null) {
        sessionType = OrderEntryUtilities.resolveSessionType(account);
      } else {
        sessionType = TradeType.ELECTRONIC;
      }
    } else if (order != null && !order.canTrade() && !OrderEntryUtilities.isEfpSessionType(sessionType)) {
      if (efp != 0) {
        sessionType = TradeType.EFP;
      } else if (efr != 0) {
        sessionType = TradeType.EFR;
      } else if (enlt != 0) {
        sessionType = TradeType.ENLT;
      }
    }
  }

  /**
   * Re-resolves sessionType, then refills the combo in TradeType order with session events
   * disabled. Any selection events fired while items are removed and added are therefore dropped
   * by onSessionEvent. Any Throwable is reported.
   */
  final void rebuildSessions() {
    try {
      resolveSessionType();
      int efp = isEfpAvailable() && (!isQorOrder() || hasAccount()) ? 1 : 0;
      int efr = isEfrAvailable() && (!isQorOrder() || hasAccount()) ? 1 : 0;
      int enlt = isEnltAvailable() && (!isQorOrder() || hasAccount()) ? 1 : 0;
      sessionEventsEnabled = false;
      sessionCombo.removeAllItems();
      for (TradeType j : TradeType.values()) {
        if (j == TradeType.EFP) {
          if (efp != 0) {
            sessionCombo.addItem(new EnumKey(j));
          }
        } else if (j == TradeType.EFR) {
          if (efr != 0) {
            sessionCombo.addItem(new EnumKey(j));
          }
        } else if (j == TradeType.ENLT) {
          if (enlt != 0) {
            sessionCombo.addItem(new EnumKey(j));
          }
        } else if (order != null) {
          if (OrderEntryUtilities.isCancelOnlyOrder(order)) {
            sessionCombo.addItem(new EnumKey(j));
          }
        } else {
          sessionCombo.addItem(new EnumKey(j));
        }
      }
      // This selection happens before events are re-enabled, so it is ignored too. refreshSession
      // then applies visibility for the resolved type.
      sessionCombo.setSelectedItem(new EnumKey(sessionType));
      sessionEventsEnabled = true;
      refreshSession();
      // Firms are reloaded only when a contra type is offered for a QOR order.
      if ((efp != 0 || efr != 0 || enlt != 0) && isQorOrder()) {
        refreshCounterpartyValues();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "OE - rebuild sessions combo");
    }
  }

  /**
   * Resolves the session type at once, then rebuilds the combo now or later through
   * RebuildSessionsOnAccountTask.
   */
  public void setAccount(Contract contract) {
    this.account = contract;
    resolveSessionType();
    ThreadSupport.invokeNowOrLater(new RebuildSessionsOnAccountTask(this));
  }

  /**
   * The initial fill used by the constructor, with the same inclusion rules as rebuildSessions.
   * The choice is the contract's resolved type if that type was listed, otherwise the first listed
   * item; for example, an unlisted EFP gives item 0. With an empty combo the resolved type is
   * applied anyway. setSessionType then stores and selects it.
   */
  private void populateSessions(Contract contract) {
    try {
      TradeType resolved = OrderEntryUtilities.resolveSessionType(contract);
      EnumKey selected = null;
      for (TradeType candidate : TradeType.values()) {
        EnumKey option = null;
        if (candidate == TradeType.EFP) {
          if (isEfpAvailable() && (!isQorOrder() || hasAccount())) {
            option = new EnumKey(candidate);
          }
        } else if (candidate == TradeType.EFR) {
          if (isEfrAvailable() && (!isQorOrder() || hasAccount())) {
            option = new EnumKey(candidate);
          }
        } else if (candidate == TradeType.ENLT) {
          if (isEnltAvailable() && (!isQorOrder() || hasAccount())) {
            option = new EnumKey(candidate);
          }
        } else if (order != null) {
          if (OrderEntryUtilities.isCancelOnlyOrder(order)) {
            option = new EnumKey(candidate);
          }
        } else {
          option = new EnumKey(candidate);
        }
        if (option != null) {
          sessionCombo.addItem(option);
          if (candidate == resolved) {
            selected = option;
          }
        }
      }
      if (selected == null && sessionCombo.getItemCount() > 0) {
        resolved = (TradeType)((EnumKey)sessionCombo.getItemAt(0)).getValue();
      }
      if (resolved != null) {
        setSessionType(resolved);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "OE - init sessions combo");
    }
  }

  /**
   * Runs only for QOR orders with a contract. It reloads the firm list from FirmCache using the
   * order's settings, or null settings without an order. notifyEnabled is cleared so the model
   * changes and fireEnter reach no listener. A null list leaves the combo empty.
   */
  private void refreshCounterpartyValues() {
    if (!hasAccount()) {
      return;
    }
    try {
      Firm selectedItem = (Firm)counterpartyCombo.getSelectedItem();
      AccountSettings settings = order != null ? order.getSettings() : null;
      ObjectListView firmList = FirmCache.getInstance().getFirms(settings);
      if (firmList != null) {
        notifyEnabled = false;
        counterpartyCombo.refreshLayout();
        counterpartyModel.removeAllElements();
        for (Firm firm : (Iterable<Firm>)firmList) {
          counterpartyModel.addElement(firm);
        }
        counterpartyCombo.fireEnter();
        notifyEnabled = true;
      } else {
        notifyEnabled = false;
        counterpartyCombo.refreshLayout();
        counterpartyModel.removeAllElements();
        counterpartyCombo.fireEnter();
        notifyEnabled = true;
      }
      Object first = null;
      // The previous firm is reselected only if it is still in the reloaded list; otherwise the
      // combo keeps whatever the reload left selected.
      if (selectedItem != null && counterpartyCombo.containsItem(selectedItem)) {
        notifyEnabled = false;
        counterpartyModel.setSelectedItem(selectedItem);
        notifyEnabled = true;
      }
      Object second = null;
    } catch (Exception e) {
      ErrorReporter.report(e, getClass(), "Exception at: updating Counterparty Values");
    }
  }

  /**
   * Returns false for AccountGroup2 orders; otherwise OrderEntryAPI decides. Any Throwable is
   * reported and counted as not allowed. isEfrAvailable and isEnltAvailable follow the same
   * pattern.
   */
  private boolean isEfpAvailable() {
    try {
      if (order instanceof AccountGroup2) {
        return false;
      }
      if (!OrderEntryAPI.getInstance().isEfpAllowed(order, account)) {
        return false;
      }
      return true;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass());
      return false;
    }
  }

  private boolean isEfrAvailable() {
    try {
      if (order instanceof AccountGroup2) {
        return false;
      }
      if (!OrderEntryAPI.getInstance().isEfrAllowed(order, account)) {
        return false;
      }
      return true;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass());
      return false;
    }
  }

  private boolean isEnltAvailable() {
    try {
      if (order instanceof AccountGroup2) {
        return false;
      }
      if (!OrderEntryAPI.getInstance().isEnltAllowed(order, account)) {
        return false;
      }
      return true;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass());
      return false;
    }
  }

  private boolean isQorOrder() {
    if (order == null) {
      return false;
    }
    if (order.getProvider() == FeedSource.QOR) {
      return true;
    }
    return false;
  }

  /**
   * True only for a QOR order whose contract is set; non-QOR orders always give false.
   */
  private boolean hasAccount() {
    if (isQorOrder()) {
      if (account == null) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * A counterparty is required only for an EFP, EFR or ENLT session on a QOR order with a
   * contract. Every other case is valid.
   */
  public boolean isCounterpartyValid() {
    if (sessionType != TradeType.EFP && sessionType != TradeType.EFR && sessionType != TradeType.ENLT
        || !hasAccount()) {
      return true;
    }
    return getCounterparty() != null;
  }

  @Override
  public void setEnabled(boolean enabled) {
    sessionLabel.setEnabled(enabled);
    sessionCombo.setEnabled(enabled);
    contraFirmLabel.setEnabled(enabled);
    counterpartyCombo.setEnabled(enabled);
    contraAccountLabel.setEnabled(enabled);
    contractLabel.setEnabled(enabled);
    contraAccountField.setEnabled(enabled);
    contractField.setEnabled(enabled);
    clearFocusCache();
  }

  /**
   * Shows the contra controls for EFP, EFR and ENLT, but hides the contract label and field for
   * ENLT.
   */
  private void applySessionType(TradeType sessionType) {
    boolean visible = sessionType == TradeType.EFP || sessionType == TradeType.EFR || sessionType == TradeType.ENLT;
    counterpartyCombo.setVisible(visible);
    counterpartyPanel.setVisible(visible);
    contraFirmLabel.setVisible(visible);
    contraAccountLabel.setVisible(visible);
    contractLabel.setVisible(visible && sessionType != TradeType.ENLT);
    contraAccountField.setVisible(visible);
    contractField.setVisible(visible && sessionType != TradeType.ENLT);
    // EFP and EFR rebuild two columns, contra account and contract. ENLT uses a single two-row
    // grid with only the contra account. Adding a component to a new panel takes it out of its old
    // one, so these moves detach the controls from the previous layout. Other types leave the
    // panel's contents alone and only hide it.
    if (sessionType == TradeType.EFP || sessionType == TradeType.EFR) {
      ComponentPanel contraColumn = new TransparentPanel();
      contraColumn.setLayout(new GridLayout(2, 1));
      contraColumn.add(contraAccountLabel);
      contraColumn.add(contraAccountField);
      ComponentPanel contractColumn = new TransparentPanel();
      contractColumn.setLayout(new GridLayout(2, 1));
      contractColumn.add(contractLabel);
      contractColumn.add(contractField);
      accountPanel.removeAll();
      accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.X_AXIS));
      accountPanel.add(contraColumn);
      accountPanel.add(Box.createHorizontalStrut(10));
      accountPanel.add(contractColumn);
      accountPanel.invalidate();
      accountPanel.repaint();
    } else if (sessionType == TradeType.ENLT) {
      accountPanel.removeAll();
      accountPanel.setLayout(new GridLayout(2, 1));
      accountPanel.add(contraAccountLabel);
      accountPanel.add(contraAccountField);
      accountPanel.invalidate();
      accountPanel.repaint();
    }
    accountPanel.setVisible(visible);
    contraPanel.setVisible(visible);
    spacerPanel.setVisible(visible);
    topStrut.setVisible(visible);
    bottomStrut.setVisible(visible);
    clearFocusCache();
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    try {
      this.plainFont = font;
      boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
      if (labelSpacing != null) {
        FontMetrics metrics = FallbackFont.getMetrics(boldFont);
        int width = metrics.charWidth('W') * labelSpacing.getColumns() + labelSpacing.getLeftPadding()
            + labelSpacing.getRightPadding();
        int height = metrics.getHeight() + labelSpacing.getTopPadding() + labelSpacing.getBottomPadding();
        if (sessionLabel != null) {
          sessionLabel.setFont(this.plainFont);
          sessionLabel.setFixedSize(width, height);
        }
        if (contraFirmLabel != null) {
          contraFirmLabel.setFont(this.plainFont);
          contraFirmLabel.setFixedSize(width, height);
        }
        if (contraAccountLabel != null) {
          contraAccountLabel.setFont(this.plainFont);
          contraAccountLabel.setFixedSize(width, height);
        }
        if (contractLabel != null) {
          contractLabel.setFont(this.plainFont);
          contractLabel.setFixedSize(width, height);
        }
        if (contraAccountField != null) {
          contraAccountField.setFont(boldFont);
        }
        if (contractField != null) {
          contractField.setFont(boldFont);
        }
        if (counterpartyCombo != null) {
          counterpartyCombo.setFont(boldFont);
          counterpartyCombo.applySize(width, height);
        }
        if (sessionCombo != null) {
          sessionCombo.setFont(boldFont);
          sessionCombo.applySize(width, height);
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Order Session - failed to set font");
    }
  }

  public void setLabelColor(Color color) {
    if (sessionLabel != null) {
      sessionLabel.setForeground(color);
      sessionLabel.repaint();
    }
  }

  public void setLabelSpacing(int columns, int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
    labelSpacing = new FieldPadding(columns, leftPadding, rightPadding, topPadding, bottomPadding);
  }

  public void setEditable(boolean editable) {
    // Affects only the session and counterparty controls; the contra account and contract fields
    // keep their state.
    sessionLabel.setEnabled(editable);
    sessionCombo.setEnabled(editable);
    contraFirmLabel.setEnabled(editable);
    counterpartyCombo.setEnabled(editable);
    counterpartyCombo.setEditable(editable);
    clearFocusCache();
  }

  /**
   * Also shows or hides the whole contra account row, whatever the session type.
   */
  public void setContraEnabled(boolean enabled) {
    contraAccountLabel.setEnabled(enabled);
    contraAccountField.setEnabled(enabled);
    accountPanel.setVisible(enabled);
    clearFocusCache();
  }

  /**
   * Returns the visible, enabled controls in the order session, counterparty, contra account,
   * contract. The list is built once and reused until clearFocusCache drops it.
   */
  public ObjectListView getFocusableComponents() {
    if (focusComponents == null) {
      focusComponents = new ObjectList(5);
      if (sessionCombo.isVisible() && sessionCombo.isEnabled()) {
        focusComponents.add(sessionCombo);
      }
      if (counterpartyCombo.isVisible() && counterpartyCombo.isEnabled()) {
        focusComponents.add(counterpartyCombo);
      }
      if (contraAccountField.isVisible() && contraAccountField.isEnabled()) {
        focusComponents.add(contraAccountField);
      }
      if (contractField.isVisible() && contractField.isEnabled()) {
        focusComponents.add(contractField);
      }
    }
    return focusComponents.getView();
  }

  /**
   * Releases and discards the list so the next getFocusableComponents call rebuilds it.
   */
  private void clearFocusCache() {
    if (focusComponents != null) {
      focusComponents.release();
      focusComponents = null;
    }
  }

  public void setSessionWidth(int width) {
    sessionCombo.applyWidth(width);
  }

}
