/*
 * Popup editor for paper trading: it shows the orders, the fills and positions, and the account
 * status of the paper account selected in order entry, and offers clone, clear, inject and close
 * actions. Data comes from the admin client. A scheduled RefreshTask drives refreshState, which
 * builds an OrderCache from the admin account registries and pushes it into the three panels.
 * Button events arrive in onCommand, which hands server work to small tasks on the "PTS" context.
 * Each task holds this editor so it can reach adminClient, refreshTask and the panels. cleanup
 * removes the listeners and the key processor that the constructor registers, and disposes the
 * refresh task.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.TimerRegistry;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.orderentry.ItemsChooser;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.orderentry4.ConnectionStatusView;
import CVS.orderentry4.MarginAccountPanel;
import CVS.orderentry4.OrderEntryModule;
import CVS.orderentry4.OrderEntryPanel2;
import CVS.orderentry4.OrderEntryPanel3;
import CVS.orderentry4.OrderInjectPanel;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.OrderEntry;
import CVS.r.api.AdminClient;
import CVS.r.api.AdminSession;
import CVS.r.api.OrderConverter;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Security;
import CVS.order.AccountField;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.order.TradingMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

@SuppressWarnings("serial")

public class ComponentsContingency extends PopupContent
{
  // -------------------------------------------------------------
  // Instance members

  // Local fonts
  private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

  /**
   * Derived from the plain font. applyFonts replaces font and fontMetrics together so that button
   * sizes are measured with the font they are drawn in.
   */
  private FontMetrics fontMetrics = FallbackFont.getMetrics(font);

  private ComponentPanel debugPanel;

  private StyledTextPanel debugText;

  private InfoPanel2 debugInfo;

  private JTabbedPane tabs;

  private ComponentPanel buttonBar;

  private ComponentPanel centerPanel;

  private ComponentPanel southPanel;

  private AutoSizeLabel statusLabel;

  private OrderEntryPanel3 positionsPanel;

  private OrderEntryPanel2 ordersPanel;

  // Account status panel
  MarginAccountPanel accountPanel;

  // Other components
  BevelButton cloneButton;

  /**
   * Package-private like cloneButton and okButton, because SpreadLeggerPanel reads the focus state
   * of these buttons when the tab changes.
   */
  BevelButton clearPaperButton;

  BevelButton okButton;

  private BevelButton clearAllButton;

  private BevelButton injectButton;

  ConnectionStatusView connectionView;

  private TradingEventListener tradingListener;

  /**
   * Created at field initialization, before the constructor body runs, so it already exists when
   * the constructor schedules it. SourceContingency and refresh() both go through it.
   */
  RefreshTask refreshTask = new RefreshTask(this);

  private EnterKeyListener enterKeyListener;

  private FocusOnAncestorListener focusListener;

  /**
   * Kept so that cleanup can unregister the same post-processor instance from the global keyboard
   * focus manager.
   */
  private PreviousOrdersContingency escapeProcessor;

  /**
   * Set in the constructor from AdminSession. The clear, clone and refresh paths reach the admin
   * server through this field.
   */
  AdminClient adminClient;

  /**
   * Shared by the orders and positions panels. It receives injected data and the OK position
   * update, and cleanup releases it.
   */
  OrderEntryModule module;

  public ComponentsContingency()
  {
    tradingListener = new TradingEventListener(this);

    adminClient = AdminSession.getInstance();

    // The connection view must exist before buildComponents, which sets its text for each state
    // and places its status label in the south panel.
    connectionView = new ConnectionStatusView();
    connectionView.setStatus(adminClient.getStatus());

    // Registered on the admin client here; cleanup removes it first.
    adminClient.addListener(tradingListener);

    // Created before buildComponents because the orders and positions panels are constructed with
    // it.
    this.module = new OrderEntryModule();

    // Popup title
    this.setTitle(Messages.getMessage("OrderEntry", "Paper Trading Editor"));

    // Create the components
    buildComponents();

    // Resizable
    this.setResizable(true);

    // Listen for show event
    this.focusListener = new FocusOnAncestorListener(this);
    this.addAncestorListener(focusListener);

    // Triggers the refresh
    TimerRegistry.getInstance().getGroup("PT").schedule(refreshTask, 300, 300);

    // Escape closes the editor
    PreviousOrdersContingency p = this.escapeProcessor = new PreviousOrdersContingency(this);
    // The post-processor is registered with the global focus manager, so it sees key events from
    // any window until cleanup removes it.
    DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(p);
  }

  /**
   * Does the cleanup for the paper trading editor
   */

  @Override
  public void cleanup()
  {
    // Prevent multiple calls to the same method
    if (canClose())
      return;

    // Teardown mirrors the constructor. The admin listener, refresh task, module, ancestor
    // listener and Escape processor go first, then the buttons and panels, and super.cleanup runs
    // last.
    adminClient.removeListener(tradingListener);

    refreshTask.dispose();
    this.module.release();

    // Remove from the listener
    this.removeAncestorListener(focusListener);
    DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(escapeProcessor);

    // disposeButton also removes this editor's action listener, so the disposed buttons no longer
    // feed onCommand.
    disposeButton(this.cloneButton);
    disposeButton(this.clearPaperButton);
    disposeButton(this.okButton);

    disposeButton(this.clearAllButton);
    disposeButton(this.injectButton);

    this.accountPanel.removeListener(getActionListener());

    this.ordersPanel.cleanup();
    this.positionsPanel.cleanup();
    this.accountPanel.cleanup();

    super.cleanup();
  }

  /**
   * Called before displaying the popup.
   */

  @Override
  public void beforeShow()
  {
    // The editor stays disabled until data arrives. SourceContingency acquires the admin session
    // on the PTS context and triggers a refresh, and refreshState decides whether to enable the
    // editor again.
    this.setEnabled(false);
    ContextRegistry.getOrCreateInstance().getContext("PTS").submit(new SourceContingency(this));
  }

  /**
   * Called after hiding the popup.
   */

  @Override
  public void afterHide()
  {
    // Queued on the same PTS context as the show-time task, before the current popup is released.
    ContextRegistry.getOrCreateInstance().getContext("PTS").submit(new OrderHelper(this));
    releaseCurrentPopup();
  }

  /**
   * Apply fonts to this window.
   */

  public void applyFonts()
  {
    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    fontMetrics = FallbackFont.getMetrics(font);

    // Debug buttons get a width of the wider text plus 30 pixels and a height of the font line
    // height plus 10. Texts measuring 180 and 210 with a 15-pixel line give 240 by 25.
    int a = fontMetrics.stringWidth(this.clearAllButton.getText());
    int b = fontMetrics.stringWidth(this.injectButton.getText());

    int i = Math.max(a, b) + 30;

    // 5 pixels padding top, bottom
    int j = fontMetrics.getHeight() + 10;

    this.clearAllButton.setFont(font);
    this.injectButton.setFont(font);

    this.clearAllButton.setFixedSize(i, j);
    this.injectButton.setFixedSize(i, j);

    // The three bottom buttons use the bold variant, measured with its own metrics. They share one
    // size: the widest of the three texts plus 30, and the same height j as the debug buttons.
    Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
    FontMetrics fm = FallbackFont.getMetrics(boldFont);

    int w1 = fm.stringWidth(cloneButton.getText());
    int w2 = fm.stringWidth(clearPaperButton.getText());
    int w3 = fm.stringWidth(okButton.getText());

    int wb = MathUtil.maxOf(w1, w2, w3) + 30;

    Dimension newSize = new Dimension(wb, j);

    this.cloneButton.setFont(boldFont);
    this.clearPaperButton.setFont(boldFont);
    this.okButton.setFont(boldFont);

    this.cloneButton.setFixedSize(newSize);
    this.clearPaperButton.setFixedSize(newSize);
    this.okButton.setFixedSize(newSize);

    this.debugText.updateFonts(font);

    this.debugInfo.rebuild();
    this.debugPanel.setFont(font);

    this.tabs.setFont(font);

    this.buttonBar.setFont(font);

    this.centerPanel.setFont(font);
    this.southPanel.setFont(font);

    this.statusLabel.setFont(font);

    // Other panels
    this.accountPanel.refreshFonts();

    this.positionsPanel.refreshLayout();
    this.ordersPanel.refresh();

    // Get a nice display
    int height = heightForFontSize(font.getSize());

    // The window is at least 500 wide, or wider if the button bar prefers more, and its height
    // comes from heightForFontSize.
    int prefWidth = Math.max(this.buttonBar.getPreferredSize().width, 500);
    this.setSize(prefWidth, height);
    onAction();
  }

  /**
   * Font sizes up to 12 give 300. Above that, the height grows by 12.5 per point measured from
   * 12.5: size 13 gives (int)(300 + 12.5 * 0.5) = 306 and size 14 gives 318. The final max keeps
   * the result at 300 or more.
   */
  private int heightForFontSize(int fontSize)
  {
    final float uniFactor = 18 - 5.5f;

    int a = 12, b = 300, h = 0;

    if (fontSize > a)
      h = (int)(b + uniFactor * (fontSize - uniFactor));
    else
      h = b;

    h = Math.max(h, b);

    return h;
  }

  // -------------------------------------------------------------------------
  // Helpers

  /**
   * Builds the content for this window
   */

  private void buildComponents()
  {
    // Positions tab
    positionsPanel = new OrderEntryPanel3(this.module);
    this.ordersPanel = new OrderEntryPanel2(this.module);

    // Account status panel
    accountPanel = new MarginAccountPanel("account status");
    // The editor's action listener routes the account panel's commands into onCommand, and cleanup
    // removes it.
    accountPanel.addListener(this.getActionListener());

    // Handle enter key presses
    this.enterKeyListener = new EnterKeyListener(this);
    accountPanel.addKeyListener(enterKeyListener);

    // Buttons
    clearAllButton = new BevelButton("Clear All Paper Trading Accounts");
    // The constructor text of each BevelButton is its command string, which onCommand matches.
    // initButton later replaces only the visible text with its translation.
    injectButton = new BevelButton("Inject Data From Order Entry Report");

    debugPanel = new ComponentPanel();

    // Debug info panel
    this.debugText = new StyledTextPanel();
    this.debugText.startBlock((byte) 1);
    this.debugText.appendText("This tab is available only for CVS developers!");

    this.debugInfo = new InfoPanel2(this.debugText);

    // Buttons - Clear All Paper Trading Accounts

    initButton(clearAllButton, Messages.getMessage("OrderEntry", "Clear All Paper Trading Accounts"));

    // Overrides the width of 150 that initButton sets. applyFonts later sets a fixed size again
    // from the font metrics.
    clearAllButton.setFixedWidth(200);

    // Buttons - Inject Data From Order Entry Report

    initButton(injectButton, Messages.getMessage("OrderEntry", "Inject Data From Order Entry Report"));
    injectButton.setFixedWidth(200);

    debugPanel.setLayout(new BoxLayout(debugPanel, BoxLayout.Y_AXIS));
    debugPanel.add(Box.createVerticalStrut(10));

    // With a null label, buildRow pads the component 5 pixels on the left and fills the rest of
    // the row with glue.
    debugPanel.add(buildRow(null, clearAllButton));

    debugPanel.add(Box.createVerticalStrut(10));

    debugPanel.add(buildRow(null, injectButton));

    debugPanel.add(Box.createVerticalStrut(10));

    debugPanel.add(buildRow(null, debugInfo));
    debugPanel.add(Box.createVerticalGlue());

    // Tabs

    tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    tabs.setFocusable(false);
    tabs.setFont(font);

    tabs.addTab(Messages.getMessage("OrderEntry", "Orders"), this.ordersPanel);
    // Tooltip indices 0 to 2 follow the order of the addTab calls. The Debug tab is added last, so
    // these indices stay correct whether or not it appears.
    tabs.setToolTipTextAt(0, Messages.getMessage("OrderEntry", "Active Orders"));

    tabs.addTab(Messages.getMessage("OrderEntry", "Fills & Positions"), this.positionsPanel);
    tabs.setToolTipTextAt(1, Messages.getMessage("OrderEntry", "Active Fills & Positions"));

    tabs.addTab(Messages.getMessage("OrderEntry", "Account Information"), accountPanel);
    tabs.setToolTipTextAt(2, Messages.getMessage("OrderEntry", "Current Account Information"));

    // Debug tab only in development builds
    if (ProductConfig.isDevelOrTest())
      tabs.addTab(Messages.getMessage("OrderEntry", "Debug"), debugPanel);

    // On every tab switch, SpreadLeggerPanel moves focus to OK unless one of the three bottom
    // buttons already has it.
    tabs.addChangeListener(new SpreadLeggerPanel(this));

    // Ok. buttons
    cloneButton = new BevelButton("Clone Live Trading Account");
    cloneButton.setUI(StyledButtonUI.createRegular());

    clearPaperButton = new BevelButton("Clear Paper Trading Account");
    clearPaperButton.setUI(StyledButtonUI.createRegular());

    okButton = new BevelButton("OK");
    okButton.setUI(StyledButtonUI.createConfirmation());

    initButton(cloneButton, Messages.getMessage("OrderEntry", "Clone the Live Trading Account"));

    initButton(clearPaperButton, Messages.getMessage("OrderEntry", "Clear the Paper Trading Account"));

    initButton(okButton, Messages.getMessage("OrderEntry", "Close the Paper Trading Editor"));

    // Buttons are never narrower than 100
    int p = 100;

    // The buttons share one size: the width is the largest of 100 and the three natural widths,
    // and the height is the largest natural height. applyFonts, called at the end of this method,
    // sets their size again.
    int w = MathUtil.maxOf(p, cloneButton.getNaturalWidth(), clearPaperButton.getNaturalWidth(), okButton
                           .getNaturalWidth());
    int h = MathUtil.maxOf(cloneButton.getNaturalHeight(), clearPaperButton.getNaturalHeight(), okButton
                           .getNaturalHeight());

    cloneButton.setFixedSize(w, h);
    clearPaperButton.setFixedSize(w, h);
    okButton.setFixedSize(w, h);

    // Buttons
    buttonBar = new ComponentPanel();
    buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));

    // Glue before, between and after the buttons, plus 5-pixel struts, spreads the three buttons
    // evenly and keeps at least 5 pixels between them.
    buttonBar.add(Box.createHorizontalGlue());

    buttonBar.add(cloneButton);
    buttonBar.add(Box.createHorizontalGlue());
    buttonBar.add(Box.createHorizontalStrut(5));

    buttonBar.add(clearPaperButton);
    buttonBar.add(Box.createHorizontalGlue());
    buttonBar.add(Box.createHorizontalStrut(5));

    buttonBar.add(okButton);
    buttonBar.add(Box.createHorizontalGlue());

    Border eb = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    buttonBar.setBorder(eb);

    // Center panel
    centerPanel = new ComponentPanel();
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

    centerPanel.add(tabs);
    centerPanel.add(buttonBar);

    // Help button
    centerPanel.add(new VideoHelpPanel("CVS.Modules.OrderEntry.Server.Proxy.test.CVSPaperTradingEditor"));

    // South panel [Admin bridge status]
    southPanel = new ComponentPanel();

    Account account = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
    // The paper book's online state is read only once, here. It decides whether the DISCONNECTED
    // admin state reads "Connected as User" in green or "Disconnected" in red.
    boolean connected = (account != null ? account.isOnline() : false);

    connectionView.setStatusDisplay(ConnectionState.CONNECTED, Messages
                                    .getMessage("Properties", "Connected as Admin"), new Color(0, 153, 51));
    connectionView.setStatusDisplay(ConnectionState.CONNECTING, Messages.getMessage("Properties", "Connecting..."),
                                    Color.YELLOW);
    connectionView.setStatusDisplay(ConnectionState.DISCONNECTED, connected ? Messages.getMessage("Properties",
                                                                                                  "Connected as User")
                                                                           : Messages.getMessage("Properties",
                                                                                                 "Disconnected"),
                                    connected ? new Color(0, 153, 51) : Color.RED);
    connectionView.setStatusDisplay(ConnectionState.DISCONNECTING, Messages
                                    .getMessage("Properties", "Disconnecting..."), Color.YELLOW);

    southPanel.setLayout(new BorderLayout());

    // Status label
    statusLabel = connectionView.getStatusLabel();
    statusLabel.setFont(font);
    statusLabel.setBorder(BorderFactory.createEtchedBorder());
    southPanel.add(statusLabel, BorderLayout.CENTER);

    // Final layout
    this.setLayout(new BorderLayout());
    this.add(centerPanel, BorderLayout.CENTER);
    this.add(southPanel, BorderLayout.SOUTH);

    // Must run last, because it measures and resizes buttons and panels created above.
    applyFonts();
  }

  /**
   * Gives the button the current font, its translated command as text, a tooltip and a width of
   * 150. It also registers the editor's action listener so that presses reach onCommand;
   * disposeButton undoes that registration.
   */
  private void initButton(BevelButton button, String toolTip)
  {
    button.setFont(font);
    button.setText(Messages.getMessage("OrderEntry", button.getCommand()));
    button.setToolTipText(toolTip);
    button.setFixedWidth(150);

    button.addFireListener(this.getActionListener());
  }

  private void disposeButton(BevelButton button)
  {
    button.removeFireListener(this.getActionListener());
    button.dispose();
  }

  private ComponentPanel buildRow(JLabel label, JComponent object)
  {
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // 5px left padding
    panel.add(Box.createHorizontalStrut(5));

    // Depends on existence of label
    if (label != null)
    {
      // Create a fixed size panel with all the components
      ComponentPanel fixed = new ComponentPanel();
      fixed.setLayout(new BoxLayout(fixed, BoxLayout.X_AXIS));

      // Label stays on the left
      fixed.add(label);
      fixed.add(Box.createHorizontalGlue());

      // Controller is added to the right
      fixed.add(object);

      // With a label, the label and the component sit in a block 300 pixels wide, with the label
      // on the left and the component pushed right by the glue.
      fixed.setWidth2(300);

      panel.add(fixed);
    } else
      panel.add(object);

    // Anything that is left over will be glue
    panel.add(Box.createHorizontalGlue());

    return panel;
  }

  /**
   * Commands are the untranslated button strings. Clone, both clears and margin changes run as
   * tasks on the PTS context. The two clears first ask for confirmation in a modal dialog over the
   * login frame and submit nothing if the user refuses.
   */
  @Override
  protected void onCommand(String command)
  {
    if (command.equals("Clone Live Trading Account"))
    {
      ContextRegistry.getOrCreateInstance().getContext("PTS").submit(new ChartHost(this));
    } else if (command.equals("Clear Paper Trading Account"))
    {
      String message = Messages.getMessage("OrderEntry", "Are you sure you want to erase all data from Paper Trading ?");

      ConfirmationDialog confirm = new ConfirmationDialog(message, true);
      confirm.showPopupTitled(CVSApplication.getInstance().getLoginFrame(), Messages.getMessage("OrderEntry",
                                                                                                "Confirmation"), true);
      if (confirm.wasConfirmed())
        ContextRegistry.getOrCreateInstance().getContext("PTS").submit(new OffsetContingency(this));
    } else if (command.equals("Clear All Paper Trading Accounts"))
    {
      String message = Messages.getMessage("OrderEntry", "Are you sure you want to erase all data from Paper Trading ?");

      ConfirmationDialog confirm = new ConfirmationDialog(message, true);
      confirm.showPopupTitled(CVSApplication.getInstance().getLoginFrame(), Messages.getMessage("OrderEntry",
                                                                                                "Confirmation"), true);
      if (confirm.wasConfirmed())
        ContextRegistry.getOrCreateInstance().getContext("PTS").submit(new CfdItem(this));
    } else if (command.equals("Inject Data From Order Entry Report"))
    {
      // When the user accepts, each order gets the current account as its contract and goes into
      // the module as an item. Each quote gets the account and is added as an order. The inject
      // panel is cleaned up in either case.
      OrderInjectPanel injectPanel = new OrderInjectPanel();
      injectPanel.showPopupTitled(this, "Inject Data From Order Entry Report", true);

      if (injectPanel.isAccepted())
      {
        MessageView account = OrderEntryController.getInstance().getCurrentAccount();

        ObjectListView<OrderEntry> r = injectPanel.getOrders();
        for (OrderEntry order : r)
        {
          order.setContract(account);
          this.module.addItem(order);
        }

        ObjectListView<CVSOrder> s = injectPanel.getQuotes();
        for (CVSOrder quote : s)
        {
          quote.setAccount(account);
          this.module.addOrder(quote);
        }
      }

      injectPanel.cleanup();
    }

    // This second chain runs for every command, so the commands handled above also reach
    // super.onCommand. Only OK and the margin method command stop here.
    boolean okPressed = command.equals("OK");

    if (okPressed)
    {
      // OK stamps the account panel's status cache with the current order entry account, hands the
      // cache to the module as a position, then closes. Escape takes the same path through
      // PreviousOrdersContingency.
      AccountStatusCache accountStatusCache = accountPanel.getAccount();
      accountStatusCache.setAccountId(OrderEntryController.getInstance().getCurrentAccountState());

      this.module.addPosition(accountStatusCache);

      this.requestClose();
    } else if (command.equals("Margin Method Combo Box"))
    {
      ContextRegistry.getOrCreateInstance().getContext("PTS").submit(new OrderSubmitTask(this));
    } else
      super.onCommand(command);
  }

  /**
   * A null cache yields empty lists, which empties the positions panel instead of leaving old rows
   * in place.
   */
  private void updateTables(OrderCache cache)
  {
    ObjectList positions = new ObjectList();
    ObjectList orders = new ObjectList();

    if (cache != null)
    {
      // Append cached positions
      positions.addAll(cache.getPositionsCache());

      // Append cached orders
      orders.addAll(cache.snapshot());
    }

    this.positionsPanel.setPositions(positions);
    this.positionsPanel.setOrders(orders);
  }

  private void updateAccount(OrderCache cache, boolean showAll)
  {
    // A null cache loads a null status into the account panel.
    if (cache == null)
      this.accountPanel.loadAccount(null, showAll);
    else
      this.accountPanel.loadAccount(cache.getAccountStatus(), showAll);
  }

  private void updateOrders(OrderCache cache)
  {
    ObjectList orders = new ObjectList();

    if (cache != null)
      orders.addAll(cache.getOrders());

    this.ordersPanel.setOrders(orders);
  }

  // Refreshes the state
  final void refreshState(boolean showAll)
  {
    // The editor is disabled while the cache is rebuilt. It is enabled again only when an account
    // is selected, that account is not a group, and a paper cache was built, so a group's merged
    // data is shown with the editing controls off.
    this.setEnabled(false);

    AccountDescription key = OrderEntryController.getInstance().getCurrentAccountState();

    OrderCache cache = buildPaperCache();

    this.setEnabled(key != null && cache != null && !(key instanceof AccountGroup2));

    updateTables(cache);
    updateAccount(cache, showAll);
    updateOrders(cache);
  }

  public void refresh()
  {
    this.refreshTask.refresh();
  }

  /**
   * okButton, the debug buttons and the tabs are left untouched, so the editor can still be closed
   * while it is disabled.
   */
  @Override
  public void setEnabled(boolean state)
  {
    super.setEnabled(state);

    this.cloneButton.setEnabled(state);
    this.clearPaperButton.setEnabled(state);

    this.accountPanel.setEnabled(state);

    this.positionsPanel.setEnabled(state);

    this.ordersPanel.setEnabled(state);
  }

  // ---------------------------------------
  // Helper methods

  /**
   * Build a matching cache
   */

  private OrderCache buildOrderCache(OrderRegistry accountData)
  {
    // A null registry yields no cache; callers still pass the result on to mergeFrom.
    if (accountData == null)
      return null;

    // Build account data
    OrderCache cache = new OrderCache(null);

    // Registry orders become CVS orders. Items become filled orders added as positions, and extras
    // become open orders added as position items.
    Enumeration<?> e = accountData.getOrders();
    while (e.hasMoreElements())
    {
      Order order = (Order)e.nextElement();
      cache.addOrder(OrderConverter.toCvsOrder(order));
    }

    e = accountData.getItems();
    while (e.hasMoreElements())
    {
      OrderRecord item = (OrderRecord)e.nextElement();
      cache.addPositionFromItem(OrderConverter.toFilledOrder(item));
    }

    e = accountData.getExtras();
    while (e.hasMoreElements())
    {
      OrderDraft2 item = (OrderDraft2)e.nextElement();
      cache.addPositionItem(OrderConverter.toOpenOrder(item));
    }

    // Build cached account status
    AccountStatusCache accountStatus = new AccountStatusCache(FeedSource.PTS);

    // Only the start-of-day ending balance and the securities on deposit are copied into the
    // status. Each is read from the base currency and wrapped as a USD Money value.
    double sod = accountData.getBaseCurrency().getAmount(AccountField.SOD_ENDING_BALANCE);
    double s = accountData.getBaseCurrency().getAmount(AccountField.SECURITIES_ON_DEPOSIT);

    accountStatus.isReady().setValue(AccountField.SOD_ENDING_BALANCE, new Money(CurrencyCode.USD, sod));
    accountStatus.isReady().setValue(AccountField.SECURITIES_ON_DEPOSIT, new Money(CurrencyCode.USD, s));

    cache.setAccountStatus(accountStatus);

    return cache;
  }

  /**
   * Builds the paper trading cache.
   */

  private OrderCache buildPaperCache()
  {
    // Returns null when there is no current account, when the admin client is not CONNECTED, or
    // when there is no paper book. Any Throwable after the account check is reported and also
    // gives null.
    AccountDescription key = OrderEntryController.getInstance().getCurrentAccountState();

    if (key == null)
      return null;

    try
    {
      if (adminClient.getStatus() != ConnectionState.CONNECTED)
        return null;

      Account paperTradingAccountDescription = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);

      if (paperTradingAccountDescription == null)
        return null;

      AccountSettings settings = paperTradingAccountDescription.getAccountSettings();

      // Build the combined cache
      OrderCache combined = new OrderCache();
      // The combined cache starts with its own empty PTS status, and each account's cache is
      // merged into it.
      combined.setAccountStatus(new AccountStatusCache(FeedSource.PTS));

      // For a group, every member's registry is fetched with a key built from the paper book's
      // mode, the firm property and the member id, and the results are merged. The margin method
      // is only updated for a single account.
      if (key instanceof AccountGroup2)
      {
        AccountGroup2 group = (AccountGroup2)key;

        // Walk all the group entries and merge
        for (AccountDescription entry2 : (Iterable<AccountDescription>)group)
        {
          Security accountKey = new Security(settings.getMode(), settings.findProperty(AccountSettings.firmKey),
                                             entry2.getId());

          OrderRegistry accountData = adminClient.getAccountData(accountKey);

          OrderCache cache = buildOrderCache(accountData);

          combined.mergeFrom(cache);
        }
      } else
      {
        // Split key
        Security accountKey = new Security(settings.getMode(), settings.findProperty(AccountSettings.firmKey), key
                                           .getId());

        // Single account merge
        OrderRegistry accountData = adminClient.getAccountData(accountKey);

        OrderCache cache = buildOrderCache(accountData);

        combined.mergeFrom(cache);

        // Update the account panel
        if (accountData != null)
        {
          // The registry version is what the account panel shows as the margin method.
          accountPanel.setMarginMethod(accountData.getVersion());
        }
      }

      return combined;
    } catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass());
    }
    return null;
  }

  /**
   * Clones a live trading account into a cache.
   */

  final OrderCache cloneLiveAccount()
  {
    // Returns null if the user cancels a dialog, the live book cannot come online, choosing an
    // account fails, or the final overwrite check is refused. Otherwise it returns the chosen live
    // account's cache as fetched from the account cache.
    AccountDescription account = null;

    Account liveTradingAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);

    try
    {
      // Log in first - show warning if not logged in
      if (!liveTradingAccount.isOnline())
      {
        // Create a confirmation dialog
        StringBuffer buf = new StringBuffer();

        // The message template receives a line separator and the translated Ok label through this
        // map.
        HashMap<String, String> m = new HashMap<String, String>(2);
        m.put("lineSeparator", "\n");
        m.put("ok", Messages.getMessage("General", "Ok"));
        buf.append(Messages.getMessage("OrderEntry", "id_not_logged_message", m));

        ConfirmationDialog confirm = new ConfirmationDialog(buf.toString());

        confirm.showPopupTitled(CVSApplication.getInstance().getLoginFrame(), Messages.getMessage(
                                                                                                  "General",
                                                                                                  "Warning"), true);

        if (!confirm.wasConfirmed())
          return null;

        liveTradingAccount.loadAccounts(false, false);

        // Something went wrong
        if (!liveTradingAccount.isOnline())
          return null;
      }

      // Selects a current account for a given key
      ObjectListView<AccountDescription> accounts = liveTradingAccount.getAccountList();

      // If there is a single account, it will be automatically selected
      if (accounts.size() == 1)
      {
        account = accounts.first();
      } else
      {
        // Pop up a chooser
        ItemsChooser chooser = new ItemsChooser("Choose an account to clone:", accounts, false);
        chooser.showPopupTitled(CVSApplication.getInstance().getLoginFrame(), "Account Chooser", true);

        if (!chooser.isAccepted())
          return null;

        account = (AccountDescription)chooser.getSelectedItem();
      }
    } catch (Throwable t)
    {
      // Errors, including a null live book, are reported and leave account null, which ends the
      // clone below.
      ErrorReporter.report(t, this.getClass());
    }

    if (account == null)
      return null;

    final AccountDescription originalAccount = account;

    // This overwrite check comes on top of any earlier warning, and the live cache is fetched only
    // after the user accepts it.
    ConfirmationDialog confirm = new ConfirmationDialog("Are you sure you want to overwrite Paper Trading ?", true);

    confirm.showPopupTitled(CVSApplication.getInstance().getLoginFrame(), "Paper Trading - Warning", true);

    if (!confirm.wasConfirmed())
      return null;

    OrderCache cache = liveTradingAccount.getAccountCache().fetchAccount(originalAccount, false, false);

    return cache;
  }
}
