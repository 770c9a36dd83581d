/*
 * Builds a tabbed popup that edits order entry preferences held in a PropertyContainer, and writes
 * the dialog-only choices back when the user presses Ok. The constructor creates the shared
 * quantity fields, the exchange panels and a copy of the quantity presets. buildLayout then
 * assembles the tabs; most tabs bind property components directly and register changeHandler on
 * them, so onSettingChanged can enable, disable or reset dependent settings by property name.
 * Radio buttons are kept as fields because onCommand reads them on Ok, stores each choice into a
 * property or global singleton, notifies change listeners, hides and destroys the popup, and
 * refreshes account data if tracked settings moved from their build-time values. Cancel only hides
 * and destroys, and destroy detaches listeners and releases the child panels.
 */
package CVS.orderentry.notifications;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ContractValidator;
import CVS.theme.LayoutVersion;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils2;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.QuantityPresets;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.orderentry3.SobSettings;
import CVS.orderentry3.ServerConfigPanel;
import CVS.orderentry4.ConnectionStatusView;
import CVS.q.u.orderentry.OverrideAccountsPane;
import CVS.q.u.orderentry.OverrideAccountsStruct;
import CVS.order.entry.ExchangeRouter;
import CVS.order.entry.ExchangeSelectionPanel;
import CVS.order.entry.ExchangeSelector;
import CVS.order.entry.PanelMode;
import CVS.order.session.QuantityScalingEditor;
import CVS.clearing.firms.GiveUpManager;
import CVS.events.EventType;
import CVS.favoriteaccounts.FavoriteAccountsManager;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.QuantityScaling;
import CVS.pricing2.ComputerCache;
import app.pricing.book.ConsumedPriceType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class OrderEntryProperties extends PopupContent {
  private LabeledControlPanel globalSettingsEditorPanel;
  private OkCancelPane dialogButtons;
  private EditorField paperAccountField;
  private EditorField liveAccountField;
  private ExchangeSelectionPanel orderTypePanel;
  private ExchangeSelectionPanel quantityPanel;
  private OrderPreviewPreferencesPanel orderPreviewPanel;
  private ServerConfigPanel livePanel;
  private CrossWarningPanel presetsEditor;
  /**
   * Single listener object registered on every property this dialog watches; destroy removes it
   * again from some of them.
   */
  private PreviewCallback changeHandler;
  /**
   * StringActionListener objects added through addChangeListener. Each one is called with an empty
   * string when Ok is pressed, and the list is released in destroy.
   */
  private ObjectList changeListeners;
  private OverrideAccountsPane templatesPanel;
  /**
   * Private copy of the global quantity presets, so edits stay local until Ok copies them back
   * with copyFrom. Cancel simply drops the copy.
   */
  QuantityPresets presetQuantities = null;
  private Property singleClickSetting;
  private Property doubleClickSetting;
  /**
   * Components of the 'Last quantity' and 'BidAsk quantity' properties, fetched once in the
   * constructor. createOrderTypeRow places them in the quantity tab and sets their tooltips, and
   * setQuantityEnabled toggles the same editors.
   */
  private JComponent lastQuantityField;
  private JComponent bidAskQuantityField;
  private JCheckBox favoriteAccountsPadCheckBox;
  private ComponentButton favoriteAccountsButton;
  private QuantityScalingEditor quantityScaling;
  PropertyContainer accounts;
  /**
   * toString of 'Show Electronic Spread Fills' as it stood when the actions tab was built.
   * onCommand compares it with the current value to decide whether cached accounts need
   * refreshing.
   */
  private String initialSpreadFills;
  private RadioButton dayLifetimeButton;
  private RadioButton gtcLifetimeButton;
  private RadioButton includeSettlementsButton;
  private RadioButton excludeSettlementsButton;
  private RadioButton useCurrentPriceButton;
  private RadioButton useFairValueButton;
  private RadioButton staticUpdateButton;
  private RadioButton dynamicUpdateButton;
  private RadioButton regularFollowedByGroupsButton;
  private RadioButton groupsFollowedByRegularButton;
  /**
   * Value of the remaining/total quantities setting captured in createActionsPanel. It stays false
   * when that property does not hold a Boolean.
   */
  private boolean showRemainingTotal;
  private RadioButton futuresWeightedAverageButton;
  private RadioButton futuresEstimatedButton;
  private RadioButton optionsWeightedAverageButton;
  private RadioButton optionsEstimatedButton;
  /**
   * Plain default font applied to nearly every label and control. fontMetrics of this font drive
   * all computed widths and heights, with the width of 'W' used as the per-character unit.
   */
  Font font;
  private FontMetrics fontMetrics;
  private ItemHandler itemHandler = new ItemHandler(this);
  /**
   * Preview label for the order entry font. It is created in createFontPanel and restyled by
   * updateSampleFont, so it is null until the tabs are built.
   */
  private JLabel sampleTextLabel;

  /**
   * Loads the fonts, shared components and preset copy first, because the tab builders run inside
   * buildLayout and read all of them. The sample font and the account field states can only be
   * applied once the tabs exist.
   */
  public OrderEntryProperties(PropertyContainer accounts, ExchangeRouter router, String paperAccount,
      String liveAccount) {
    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    fontMetrics = FallbackFont.getMetrics(font);
    setFont(font);
    setTitle(Messages.getMessage("OrderEntry", "Order Entry Properties"));
    setResizable(true);
    this.accounts = accounts;
    changeListeners = new ObjectList();
    changeHandler = new PreviewCallback(this);
    // Fetched before any tab is built, since both the order type tab and the quantity tab
    // reference these exact components.
    lastQuantityField = accounts.getProperty("Last quantity").getOrCreateComponent();
    bidAskQuantityField = accounts.getProperty("BidAsk quantity").getOrCreateComponent();
    // Custom quantity mode is on only when the property equals the exact string 'Use custom
    // quantity'. Both exchange panels start from this flag.
    boolean customQuantity = accounts.getProperty("Quantity type").getValue().equals("Use custom quantity");
    orderTypePanel = new ExchangeSelectionPanel(router, PanelMode.ORDER_TYPE, customQuantity, true);
    quantityPanel = new ExchangeSelectionPanel(router, PanelMode.QTY_TYPE, customQuantity, false);
    templatesPanel = new OverrideAccountsPane();
    presetQuantities = OrderEntrySettings.getInstance().getQuantityPresets().copy();
    // Build GUI
    buildLayout(paperAccount, liveAccount);
    // These three calls need what buildLayout produced: the group-orders property component,
    // sampleTextLabel from the look tab, and the paper and live account fields.
    initGroupOrderSetting();
    updateSampleFont();
    updateAccountFieldStates();
  }

  /**
   * Tears down what the constructor and tab builders set up. It detaches changeHandler from four
   * watched properties, removes the Ok/Cancel listener, releases the change listener list and
   * destroys each child panel and editor field. livePanel is guarded because it exists only when
   * the live trading tab was built; the other panels are created on every path through
   * createTabbedPane. GiveUpManager's panel is closed here to pair with buildPanel in the give-ups
   * tab.
   */
  @Override
  public void destroy() {
    if (canClose()) {
      return;
    }
    accounts.getProperty("Place Group Orders when in Group View").removeChangeListener(changeHandler);
    singleClickSetting.removeChangeListener(changeHandler);
    doubleClickSetting.removeChangeListener(changeHandler);
    accounts.getProperty("suppress_order_notif_market_maker").removeChangeListener(changeHandler);
    globalSettingsEditorPanel.destroy();
    dialogButtons.removeListener(getActionListener());
    dialogButtons.destroy();
    changeListeners.release();
    if (livePanel != null) {
      livePanel.destroy();
    }
    paperAccountField.dispose();
    liveAccountField.dispose();
    orderTypePanel.destroy();
    quantityPanel.destroy();
    templatesPanel.destroy();
    quantityScaling.destroy();
    orderPreviewPanel.destroy();
    GiveUpManager.getInstance().closePanel();
    super.destroy();
  }

  /**
   * Creates the account number fields before the tabs, because the live and paper tabs place them
   * in their rows. It then registers changeHandler on the properties whose changes trigger
   * dependent updates, builds the Ok/Cancel pane inside the global settings panel at the bottom,
   * and puts the tab pane in the center.
   */
  private void buildLayout(String paperAccount, String liveAccount) {
    paperAccountField = new EditorField("Default paper account field");
    liveAccountField = new EditorField("Default live account field");
    paperAccountField.setText(paperAccount);
    liveAccountField.setText(liveAccount);
    accounts.getProperty("Place Group Orders when in Group View").addChangeListener(changeHandler);
    singleClickSetting = accounts.getProperty("Place order by single-clicking");
    singleClickSetting.addChangeListener(changeHandler);
    doubleClickSetting = accounts.getProperty("Place order by double-clicking");
    doubleClickSetting.addChangeListener(changeHandler);
    accounts.getProperty("Send email in Live Trading").addChangeListener(changeHandler);
    accounts.getProperty("Send email in Paper Trading").addChangeListener(changeHandler);
    accounts.getProperty("Send email for new Fill").addChangeListener(changeHandler);
    accounts.getProperty("Enable Favorite Accounts").addChangeListener(changeHandler);
    accounts.getProperty("Enable Favorite Accounts Pad").addChangeListener(changeHandler);
    accounts.getProperty("suppress_order_notif_market_maker").addChangeListener(changeHandler);
    // OK and Cancel buttons
    dialogButtons = new OkCancelPane();
    dialogButtons.addListener(getActionListener());
    globalSettingsEditorPanel = new LabeledControlPanel(dialogButtons, "CVS.Modules.OrderEntry.Preferences.GlobalSettingsEditor");
    // Button size follows the font. With a 'W' width of 10 and a line height of 16, each button is
    // 10*15+25 = 175 pixels wide and 16+25 = 41 pixels high.
    int buttonWidth = fontMetrics.charWidth('W') * 15 + 25;
    int buttonHeight = fontMetrics.getHeight() + 25;
    dialogButtons.addButton("Ok", buttonWidth, buttonHeight);
    dialogButtons.addButton("Cancel", buttonWidth, buttonHeight);
    dialogButtons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Default BorderLayout placement puts the tab pane in the center, so it takes all space not
    // used by the bottom panel.
    setLayout(new BorderLayout());
    add(createTabbedPane());
    add(globalSettingsEditorPanel, BorderLayout.SOUTH);
  }

  /**
   * Adds tabs in a fixed order, skipping some by provisioning or feature gate. A skipped tab
   * leaves its fields null. Without a non-PTS provider, livePanel, favoriteAccountsButton and
   * presetsEditor are never created, and destroy, onSettingChanged and onCommand check for that.
   */
  private CloseAndMaxTabbedPane createTabbedPane() {
    CloseAndMaxTabbedPane tabs = new CloseAndMaxTabbedPane(2);
    tabs.setFont(font);
    tabs.setScrollButtonsVisible(false);
    String panelTitle;
    Provisioning provisioning = Provisioning.getInstance();
    // The live trading tab and the cross warnings tab share this condition, while paper trading
    // has its own. A user provisioned for both sees both account tabs.
    if (provisioning.hasNonPtsProvider()) {
      panelTitle = Messages.getMessage("Properties", "Live Trading");
      tabs.addTab(panelTitle, createLivePanel());
    }
    if (provisioning.hasPts()) {
      panelTitle = Messages.getMessage("Properties", "Paper Trading");
      tabs.addTab(panelTitle, createPaperPanel());
    }
    panelTitle = Messages.getMessage("OrderEntry", "Look");
    tabs.addTab(panelTitle, createLookPanel());
    panelTitle = Messages.getMessage("OrderEntry", "Order Type");
    tabs.addTab(panelTitle, createOrderTypePanel());
    panelTitle = Messages.getMessage("OrderEntry", "Order Quantity");
    tabs.addTab(panelTitle, createQuantityPanel());
    panelTitle = Messages.getMessage("OrderEntry", "Accounts");
    tabs.addTab(panelTitle, createAccountsPanel());
    panelTitle = Messages.getMessage("OrderEntry", "Actions & Properties");
    tabs.addTab(panelTitle, createActionsPanel());

    if (FeatureGate.isContingentOrdersEnabled()) {
      panelTitle = Messages.getMessage("OrderEntry", "Contingent Orders");
      tabs.addTab(panelTitle, createNotificationsPanel());
    }
    panelTitle = Messages.getMessage("OrderEntry", "Notifications");
    // Notifications is always present and receives the same changeHandler, so its properties
    // report into the same listener.
    tabs.addTab(panelTitle, new NotificationSettingsPanel(accounts, changeHandler));
    if (provisioning.hasNonPtsProvider()) {
      panelTitle = Messages.getMessage("OrderEntry", "Cross Warnings");
      tabs.addTab(panelTitle, createCrossWarningsPanel());
    }
    panelTitle = Messages.getMessage("OrderEntry", "Order Preview");
    tabs.addTab(panelTitle, createOrderPreviewPanel());
    if (FeatureGate.isGiveUpsEnabled()) {
      panelTitle = Messages.getMessage("OrderEntry", "Give-ups");
      tabs.addTab(panelTitle, createGiveUpsPanel());
    }
    return tabs;
  }

  /**
   * Builds one horizontal row: a label, glue that pushes the control to the right edge, a 5 pixel
   * gap, and the property's component pinned to width by height. With no container, or no
   * component for the property, the row holds only the label. Because changeHandler is registered
   * here, every property shown through this helper is watched.
   */
  private ComponentPanel createAccountRow(String text, PropertyContainer container, String propertyname, int width,
      int height) {
    ComponentPanel row = new ComponentPanel();
    JLabel leftLabel = new JLabel(text);
    leftLabel.setFont(font);
    JComponent component = null;
    if (container != null) {
      Property property = container.getProperty(propertyname);
      property.addChangeListener(changeHandler);
      if (property != null) {
        component = property.getOrCreateComponent();
      }
    }
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(leftLabel);
    row.add(Box.createHorizontalGlue());
    row.add(Box.createHorizontalStrut(5));
    if (component != null) {
      component.setFont(font);
      // Minimum, preferred and maximum sizes are all the same, because BoxLayout would otherwise
      // stretch the control across the row.
      Dimension size = new Dimension(width, height);
      component.setMinimumSize(size);
      component.setPreferredSize(size);
      component.setMaximumSize(size);
      row.add(component);
    }
    return row;
  }

  /**
   * Builds the same row as createAccountRow, plus an extra editor field after the property
   * component; both are sized width by height. When one field is passed to two rows, as the live
   * tab does with liveAccountField, Swing moves it into whichever row adds it last, since a
   * component can have only one parent.
   */
  private ComponentPanel createAccountRowWithField(String text, PropertyContainer container, String propertyname,
                                                   int width, int height, EditorField field) {
    ComponentPanel row = new ComponentPanel();
    JLabel leftLabel = new JLabel(text);
    leftLabel.setFont(font);
    JComponent component = null;
    if (container != null) {
      Property property = container.getProperty(propertyname);
      property.addChangeListener(changeHandler);
      if (property != null) {
        component = property.getOrCreateComponent();
      }
    }
    Dimension size = new Dimension(width, height);
    if (component != null) {
      component.setFont(font);
      component.setMinimumSize(size);
      component.setPreferredSize(size);
      component.setMaximumSize(size);
    }
    field.setFont(font);
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(leftLabel);
    row.add(Box.createHorizontalGlue());
    row.add(Box.createHorizontalStrut(5));
    if (component != null) {
      row.add(component);
    }
    row.add(Box.createHorizontalStrut(5));
    row.add(field);
    field.setFixedSize(size);
    return row;
  }

  // Fires changes
  public void addChangeListener(StringActionListener listener) {
    // Listeners are called from notifyChangeListeners only when Ok is pressed, never while
    // settings are being edited.
    changeListeners.add(listener);
  }

  public void removeChangeListener(StringActionListener listener) {
    changeListeners.removeIdentity(listener);
  }

  /**
   * Calls every registered listener with an empty string. An exception from one listener is
   * reported and the loop continues, so later listeners still run.
   */
  private void notifyChangeListeners() {
    for (int i = 0; i < changeListeners.size(); i++) {
      StringActionListener listener = (StringActionListener) changeListeners.get(i);
      try {
        listener.actionPerformed("");
      } catch (Exception e) {
        ErrorReporter.report(e, getClass(), "OrderEntry/GlobalSettingsEditor - actionPerformed");
      }
    }
  }

  /**
   * Returns exactly what spreadFillsChanged returns.
   */
  private boolean spreadFillsChangedFlag() {
    if (spreadFillsChanged()) {
      return true;
    }
    return false;
  }

  /**
   * Compares the current spread fills value, as a string, with initialSpreadFills captured when
   * the actions tab was built. If the value read at build time prints as one string and the
   * current value prints as another, the result is true. initialSpreadFills is always set, because
   * createTabbedPane always builds the actions tab.
   */
  private boolean spreadFillsChanged() {
    String current = accounts.getProperty("Show Electronic Spread Fills").getValue().toString();
    if (!(initialSpreadFills.equals(current))) {
      return true;
    }
    return false;
  }

  /**
   * True only when the remaining/total property currently holds a Boolean that differs from
   * showRemainingTotal. The test reads as (!showRemainingTotal) == current. With a captured true
   * and a current false, false == false gives true; with both true, false == true gives false. A
   * missing or non-Boolean property returns false.
   */
  private boolean remainingTotalChanged() {
    Property remainingTotal = accounts.getProperty("Show remaining/total quantities on partially filled orders");
    if (remainingTotal != null && (remainingTotal.getValue() instanceof Boolean)) {
      Boolean remainingValue = (Boolean) remainingTotal.getValue();
      if (remainingValue != null && !showRemainingTotal == remainingValue.booleanValue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Calls fitToScreen after the base preparation, so it works on the popup as prepared for
   * showing.
   */
  @Override
  protected void beforeShow() {
    super.beforeShow();
    super.fitToScreen();
  }

  /**
   * On Ok, copies each dialog-only control into its property or global singleton. Most steps sit
   * in their own try, so one failure is reported without stopping the rest. It then notifies
   * listeners, hides and destroys the popup, and finally refreshes account data if tracked
   * settings changed. Cancel hides and destroys without writing radio selections, the preset copy
   * or give-up items. Any other command goes to the base class.
   */
  @Override
  public void onCommand(String command) {
    if (command.equals("Ok")) {
      // The favorites flag is pushed to FavoriteAccountsManager. The cast expects the property to
      // hold a Boolean.
      Property enableFavorites = accounts.getProperty("Enable Favorite Accounts");
      if (enableFavorites != null)
      {
        boolean favoritesSet = ((Boolean)enableFavorites.getValue()).booleanValue();
        FavoriteAccountsManager.getInstance().setLive(favoritesSet);
      }
      SobSettings.getInstance().save();

      try {
          Property sob = accounts.getProperty("Display icon to indicate shared accounts");
          if (sob != null) {
            JComponent c = sob.getOrCreateComponent();
            // Only a selected checkbox writes true to the global order entry settings and
            // refreshes an existing toolbar's account view. An unselected box leaves the global
            // value untouched here.
            if (c != null && c instanceof JCheckBox && ((JCheckBox) c).isSelected()) {
              OrderEntrySettings.getInstance().getSettings().getProperty("Display icon to indicate shared accounts")
                  .setValue(true);
              OrderEntryToolbar toolbar = OrderEntryToolbar.getExisting();
              if (toolbar != null) {
                toolbar.refreshAccountView();
              }
            }
          }
        } catch (Exception e) {
          ErrorReporter.report(e, getClass(),
                               "exception in GlobalSettingsEditor for SOB_SHOW_HAND and refreshSOBStatus");
        }

      try {
        // The static/dynamic pair is built on every pass through the accounts tab, so this always
        // stores a value: true for Dynamic, and false otherwise, including when neither button
        // ended up selected.
        if (dynamicUpdateButton.isSelected()) {
          accounts.getProperty("Update PurchasingPower & TotalAccMarginReq Dynamicaly").setValue(true);
        } else {
          accounts.getProperty("Update PurchasingPower & TotalAccMarginReq Dynamicaly").setValue(false);
        }
      } catch (Exception e) {
        ErrorReporter.report(e, getClass(),
                             "exception in GlobalSettingsEditor for the update of Purchasing Power and Total Acc Margin Req");

      }

        try {
          // These buttons exist only when createRegularGroupsRow ran, which needs the groups
          // feature. Otherwise the stored ordering is left as it is.
          if (regularFollowedByGroupsButton != null) {
            if (regularFollowedByGroupsButton.isSelected()) {
                accounts.getProperty("Regular account followed by groups").setValue(true);
            } else {
                accounts.getProperty("Regular account followed by groups").setValue(false);
            }
          }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(),
                                 "Updating accounts sorting order property.");
        }

      try {

        // Each mark-to-market price is stored as a ConsumedPriceType code. A selected
        // weighted-average button stores the WEIGHTED_AVERAGE code, and anything else stores the
        // ESTIMATED code. A Throwable here is reported and the remaining steps still run.
        String futuresPrice =
            futuresWeightedAverageButton.isSelected() ? ConsumedPriceType.WEIGHTED_AVERAGE.getCode()
                : ConsumedPriceType.ESTIMATED.getCode();
        accounts.getProperty("MM Futures Price").setValue(futuresPrice);

        String optionsPrice =
            optionsWeightedAverageButton.isSelected() ? ConsumedPriceType.WEIGHTED_AVERAGE.getCode()
                : ConsumedPriceType.ESTIMATED.getCode();
        accounts.getProperty("MM Options Price").setValue(optionsPrice);

      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "OE Properties - failed at setting Mark to Market properties");
      }

      try {

        // Day selected stores 'DAY' and any other state stores 'GTC'. These are the strings
        // createActionsPanel compares against when it restores the buttons.
        String lifetime = dayLifetimeButton.isSelected() ? "DAY" : "GTC";
        accounts.getProperty("Default Order Lifetime").setValue(lifetime);

      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "OE Properties - set the default lifetime failed");
      }

      try {
        // Scaling enablement goes to the QuantityScaling singleton, not to a property in accounts.
        boolean enable = quantityScaling.isScalingEnabled();
        QuantityScaling.getInstance().setEnabled(enable);
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "OE Properties - enable quantities scaling failed");
      }

      try {

        // Stores the matching label string. Choosing the current price also shuts down the
        // ComputerCache instance, while fair value does not touch it.
        boolean useCurrentPrice = useCurrentPriceButton.isSelected();
        String value = useCurrentPrice ? "Use Current Price" : "Use Fair Value";
        accounts.getProperty("For the Option Value Calculation").setValue(value);
        if (useCurrentPrice) {
          ComputerCache.shutdownInstance();
        }

      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "OE Properties - set the option value calculation failed");
      }

      try {
        // The property keeps the exclude flag, so a selected Include button stores false.
        boolean excludeSettlements = excludeSettlementsButton.isSelected();
        accounts.getProperty("Exclude Settlements").setValue(excludeSettlements);
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "OE Properties - set include/exclude settlements");
      }

      try {
        // The preview tab's color mode is stored as its label() string.
        LayoutVersion colorMode = orderPreviewPanel.getColorMode();
        accounts.getProperty("order preview - layout Version").setValue(colorMode.label());
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "GlobalSettingsEditor - setting layout screen version failed ");
      }

      // If warning accounts were edited, they need to be persisted
      if (presetsEditor != null && presetsEditor.isDirty()) {
        // The selected accounts are copied into an ObjectList whose view is handed to
        // OrderEntrySettings. The condition above limits this to a cross warnings tab that was
        // built and edited.
        ObjectList objectList = new ObjectList();
        for (CrossWarningAccountItem item : (Vector<CrossWarningAccountItem>) presetsEditor.getSelectedAccounts()) {
          objectList.add(item);
        }
        OrderEntrySettings.getInstance().setCrossWarningAccounts(objectList.getView());
      }
      try {
        // Pushes the edited preset copy into the global presets. Cancel never reaches this, so the
        // copy's edits are discarded there.
        OrderEntrySettings.getInstance().getQuantityPresets().copyFrom(this.presetQuantities);
      } catch (Throwable e) {
        ErrorReporter.report(
            e,
            getClass(),
            "exception in GlobalSettingsEditor when updating changes for quantity presets");
      }

      try
      {
          // Saves the give-up items built by the give-ups tab.
          GiveUpManager.getInstance().saveItems();
      }
      catch (Throwable e) {
          ErrorReporter.report(
              e,
              getClass(),
              "exception in GlobalSettingsEditor for saving give-ups settings");
        }

      // Listeners hear about the change before the popup is hidden and destroyed. The refresh
      // checks that follow destroy still read properties from accounts, which destroy does not
      // clear.
      notifyChangeListeners();
      hidePopup();
      destroy();
      // When spread fills moved from the value captured at build time, cached accounts are
      // refreshed through OrderEntryAPI, if an instance exists.
      if (spreadFillsChangedFlag()) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
          if (spreadFillsChanged()) {
            api.refreshCachedAccounts();
          } else {
            api.updateAccountSettings(OrderEntryController.getInstance().getCurrentAccountState(), OrderEntryController
                .getInstance().getTradingMode());

          }
        }
      }

      // When the remaining/total display changed, fires an ended LOADING_DATA action on the
      // dispatcher of the book for the current trading mode, with null as the extra argument. The
      // API, the controller and the book must all exist.
      if (remainingTotalChanged()) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        OrderEntryController controller = OrderEntryController.getInstance();
        if (api != null && controller != null) {
          Account book = api.getBookForMode(controller.getTradingMode());
          if (book != null) {
            book.getDispatcher().fireActionEnded(EventType.LOADING_DATA, null);
          }
        }
      }
    } else if (command.equals("Cancel")) {
      // Cancel skips every write performed for Ok.
      hidePopup();
      destroy();
    } else {
      super.onCommand(command);
    }
  }

  // Group orders
  private void initGroupOrderSetting() {
    // Disables the 'Place Group Orders when in Group View' property when the provisioning feature
    // id checked here is absent. The same id gates the live tab's Default to Entire Book box and
    // the group options in the accounts and actions tabs.
    Provisioning provisioning = Provisioning.getInstance();
    boolean allowed = provisioning.hasFeature(3458764513820540960L);
    accounts.getProperty("Place Group Orders when in Group View").setDisabled(!allowed);
  }

  /**
   * Dispatches on the changed property's name, compared exactly, to keep dependent settings
   * consistent. The first few checks are independent ifs. The checks from single-click placement
   * onward form an else-if chain, so at most one of those runs.
   */
  void onSettingChanged(Property property) {
    // The wash trade warning control follows the cross warning flag. Only its component is enabled
    // or disabled; the property value is left alone.
    if (property.getName().equals("show cross warning")) {
      accounts.getProperty("show wash trade warning").getOrCreateComponent()
          .setEnabled(((Boolean) property.getValue()).booleanValue());
    }

    if (property.getName().equals("PaperAccNrInOrderPreviewInGroupView")
        || property.getName().equals("LiveAccNrInOrderPreviewInGroupView")) {
      updateAccountFieldStates();
    }
    // Email options: value is true when either live or paper email is on, and it enables or
    // disables all per-event email options. oldValue is the new value of the toggled property, so
    // turning one on also checks every option except 'only for actions done by me'. Example:
    // switching live on while paper is off gives value true and oldValue true, so the options are
    // enabled and set true. Switching live off while paper stays on gives value true and oldValue
    // false, so the options stay enabled and keep their values.
    if (property.getName().equals("Send email in Live Trading")
        || property.getName().equals("Send email in Paper Trading")) {
      Boolean liveEmail = (Boolean) accounts.getProperty("Send email in Live Trading").getValue();
      Boolean paperEmail = (Boolean) accounts.getProperty("Send email in Paper Trading").getValue();
      boolean value = false;
      if (liveEmail.booleanValue() || paperEmail.booleanValue()) {
        value = true;
      }
      boolean oldValue = ((Boolean) property.getValue()).booleanValue();
      // New Fill is disabled first, so the partial fill rule below sees the updated state.
      accounts.getProperty("Send email for new Fill").setDisabled(!value);

      // Partial Fill is disabled when New Fill is disabled or unchecked. A disabled New Fill gives
      // true directly; otherwise the negated New Fill value is used.
      boolean partialFillValue = false;
      Property replaceFillProperty = accounts.getProperty("Send email for new Fill");
      if (replaceFillProperty.isDisabled()) {
        partialFillValue = true;
      } else {
        partialFillValue = !(Boolean) replaceFillProperty.getValue();
      }
      accounts.getProperty("Send email for individual Partial Fill").setDisabled(partialFillValue);

      // The PNT fill option is touched only under the PNT fills or EFP feature gates.
      boolean pntOn = FeatureGate.isPntFillsEnabled() || FeatureGate.isEfpEnabled();
      if (pntOn) {
        accounts.getProperty("Send email for PNT fills").setDisabled(!value);
      }
      accounts.getProperty("Send email for new Order").setDisabled(!value);
      accounts.getProperty("Send email for cancel Order").setDisabled(!value);
      accounts.getProperty("Send email for cancel/replace Order").setDisabled(!value);
      accounts.getProperty("Send email for Suspended Orders").setDisabled(!value);
      accounts.getProperty("Send email for Rejected Orders").setDisabled(!value);
      accounts.getProperty("Send email only for actions done by me").setDisabled(!value);
      if (oldValue) {
        accounts.getProperty("Send email for new Fill").setValue(true);
        accounts.getProperty("Send email for individual Partial Fill").setValue(true);
        if (pntOn) {
          accounts.getProperty("Send email for PNT fills").setValue(true);
        }
        accounts.getProperty("Send email for new Order").setValue(true);
        accounts.getProperty("Send email for cancel Order").setValue(true);
        accounts.getProperty("Send email for cancel/replace Order").setValue(true);
        accounts.getProperty("Send email for Rejected Orders").setValue(true);
        accounts.getProperty("Send email for Suspended Orders").setValue(true);

      }

    }
    // Partial Fill depends on New Fill. Its value is cleared before it is disabled, so a disabled
    // Partial Fill never stays checked.
    if (property.getName().equals("Send email for new Fill")) {
      if ((Boolean) accounts.getProperty("Send email for new Fill").getValue()) {
        accounts.getProperty("Send email for individual Partial Fill").setDisabled(false);
      } else {
        // clear the value, then disable
        accounts.getProperty("Send email for individual Partial Fill").setValue(false);
        accounts.getProperty("Send email for individual Partial Fill").setDisabled(true);
      }
    }
    // Font changes
    if (property.getName().equals("font type") || property.getName().equals("font size")
        || property.getName().equals("font bold")) {
      // Any of the three font properties refreshes the sample label.
      updateSampleFont();
    }
    // Order placement
    if (property.getName().equals("Place order by single-clicking")) {
      // Single-click and double-click placement are kept exclusive: turning one on while the other
      // is on clears the other. If the cleared setting's change comes back into this method, the
      // pair is no longer both true, so nothing further changes.
      boolean singleClick = ((Boolean) singleClickSetting.getValue()).booleanValue();
      boolean doubleClick = ((Boolean) doubleClickSetting.getValue()).booleanValue();
      if (singleClick && doubleClick) {
        doubleClickSetting.setValue(Boolean.FALSE);
      }
    } else if (property.getName().equals("Place order by double-clicking")) {
      boolean singleClick = ((Boolean) singleClickSetting.getValue()).booleanValue();
      boolean doubleClick = ((Boolean) doubleClickSetting.getValue()).booleanValue();
      if (singleClick && doubleClick) {
        singleClickSetting.setValue(Boolean.FALSE);
      }
    } else if (property.getName().equals("Place Group Orders when in Group View")) {
      // Group order placement changes which account number controls are usable;
      // updateAccountFieldStates recomputes them.
      updateAccountFieldStates();
    }

    else if (property.getName().equals("Enable Favorite Accounts")) {
      // The Favorite Accounts button and the pad checkbox follow the enable flag. The button is
      // null when the live trading tab was not built, and then neither control is touched.
      boolean enable = ((Boolean) property.getValue()).booleanValue();
      if (favoriteAccountsButton != null) {
        favoriteAccountsButton.setEnabled(enable);
        favoriteAccountsPadCheckBox.setEnabled(enable);
      }
    } else if (property.getName().equals("suppress_order_notif_market_maker")) {
      // Turning market maker notification suppression off asks for confirmation in
      // suppressMarketMakerWarning.
      suppressMarketMakerWarning(property);
    }

  }

  /**
   * Enables or disables the quantity exchange panel and both click-quantity editors together.
   */
  void setQuantityEnabled(boolean enabled) {
    quantityPanel.setExchangesEnabled(enabled);
    setIntegerEditorEnabled(accounts.getProperty("Last quantity"), enabled);
    setIntegerEditorEnabled(accounts.getProperty("BidAsk quantity"), enabled);
  }

  /**
   * On enable, an editor that was disabled is first reloaded from the property's Integer value. On
   * disable, typing is turned off before the editor itself is disabled. A component that is not an
   * IntegerEditor, or a value that is not an Integer, is caught and reported.
   */
  private void setIntegerEditorEnabled(Property property, boolean enabled) {
    try {
      IntegerEditor editor = (IntegerEditor) property.getOrCreateComponent();
      if (enabled) {
        if (!editor.isEnabled()) {
          editor.setValue(((Integer) property.getValue()).intValue());
        }
      } else {
        editor.setFieldEditable(false);
      }
      editor.setEnabled(enabled);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "enable integer editor");
    }
  }

  /**
   * When group orders are placed in group view, both group-view account choosers and their fields
   * are disabled. Otherwise each chooser is enabled, and its text field is enabled only when the
   * chooser's value is exactly 'User-defined'. Example: with group orders off and the paper
   * chooser on 'User-defined', the paper field is enabled, while a live chooser on any other value
   * keeps the live field disabled.
   */
  private void updateAccountFieldStates() {
    boolean state = !((Boolean) accounts.getProperty("Place Group Orders when in Group View").getValue())
        .booleanValue();

    // Paper account number field

    Property property = accounts.getProperty("PaperAccNrInOrderPreviewInGroupView");
    property.getOrCreateComponent().setEnabled(state);
    boolean enableField = ((String) property.getValue()).equals("User-defined");
    paperAccountField.setEnabled(enableField && state);
    // Live account number field
    property = accounts.getProperty("LiveAccNrInOrderPreviewInGroupView");
    property.getOrCreateComponent().setEnabled(state);
    enableField = ((String) property.getValue()).equals("User-defined");
    liveAccountField.setEnabled(enableField && state);
  }

  /**
   * Builds the font from the font type, size and bold properties and applies it only to the sample
   * label, not to the dialog. The properties must hold a String, an Integer and a Boolean.
   */
  private void updateSampleFont() {
    String type = (String) accounts.getProperty("font type").getValue();
    int size = ((Integer) accounts.getProperty("font size").getValue()).intValue();
    boolean bold = ((Boolean) accounts.getProperty("font bold").getValue()).booleanValue();
    Font font = FontFactory.getFontByFamily(FontFamily.fromName(type), size, bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
    sampleTextLabel.setFont(font);
  }

  /**
   * Returns the field's current text, whether or not the field is enabled.
   */
  public String getPaperAccountNumber() {
    return paperAccountField.getText();
  }

  public String getLiveAccountNumber() {
    return liveAccountField.getText();
  }

  /**
   * Builds the live trading tab around a ServerConfigPanel for the live book, with a container of
   * connection options, favorite accounts controls, default account rows and auto-reconnect added
   * beneath it. The panel is kept in livePanel so destroy can release it.
   */
  private JScrollPane createLivePanel() {
    // Uniform label sizes
    Property livePropAcc = accounts.getProperty("LiveAccNrInOrderPreviewInGroupView");
    int mostRec = WidgetFactory.maxItemWidth(livePropAcc);
    int charWidth = fontMetrics.charWidth('W');
    // Row control width grows with the widest choice of the group-view property. With a widest
    // item of 150 and a 'W' width of 10, the result is 150+20+20 = 190; narrow choices fall back
    // to 160. Height is the font height plus 6, at least 25.
    int width = Math.max(mostRec + 2 * charWidth + 20, 160);
    int height = Math.max(fontMetrics.getHeight() + 6, 25);

    // Check for group account numbers
    Provisioning provisioning = Provisioning.getInstance();
    // Two provisioning feature ids are read here. The second is the same id that
    // initGroupOrderSetting checks.
    boolean showAccountGroups = provisioning.hasFeature(-9223372036854775744L);
    boolean orderInGroupView = provisioning.hasFeature(3458764513820540960L);
    Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
    livePanel = new ServerConfigPanel(liveBook);

    // Default account edit fields
    ComponentPanel rowOne = createAccountRowWithField(
        Messages.getMessage("OrderEntry", "Default Account Number for Order Entry in Account View"), accounts,
        "LiveAccNrInOrderPreviewInAccountView", width, height, liveAccountField);
    rowOne.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
    ComponentPanel rowTwo = createAccountRowWithField(
        Messages.getMessage("OrderEntry", "Default Account Number for Order Entry in Group View"), accounts,
        "LiveAccNrInOrderPreviewInGroupView", width, height, liveAccountField);
    rowTwo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    ComponentPanel container = new ComponentPanel();
    container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
    container.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    // outer
    CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
        BorderFactory.createLineBorder(Color.lightGray));
    JPanel dontPromptPannel = new JPanel();
    dontPromptPannel.setLayout(new BoxLayout(dontPromptPannel, BoxLayout.Y_AXIS));
    dontPromptPannel.setBorder(compoundBorder);
    // The don't-prompt option appears only when ContractValidator reports its feature and the
    // provisioning id checked here is absent. Text and font are set on the property's component
    // before createCheckBoxRow is called with the property name.
    if (ContractValidator.getInstance().hasFeature() && !provisioning.hasFeature(3458764513820541952L)) {
          // Don't prompt for order entry connection
          JCheckBox dontPromptCheckBox = (JCheckBox) accounts.getProperty("Don't prompt for order entry connection")
              .getOrCreateComponent();
          dontPromptCheckBox.setText(Messages.getMessage("OrderEntry", "Don't prompt for order entry connection"));
          dontPromptCheckBox.setFont(font);
          dontPromptPannel.add(WidgetFactory.createCheckBoxRow("Don't prompt for order entry connection", accounts, font));
    }

      // Default to Entire Book
      JCheckBox defaultEBCheckBox = (JCheckBox) accounts.getProperty("DefaultToEntireBookInLiveTrading")
              .getOrCreateComponent();
      defaultEBCheckBox.setText(Messages.getMessage("OrderEntry", "Default to Entire Book view in Live Trading"));
      defaultEBCheckBox.setFont(font);
      dontPromptPannel.add(WidgetFactory.createCheckBoxRow("DefaultToEntireBookInLiveTrading", accounts, font));
      // Default to Entire Book is always shown, but it is enabled only when both provisioning ids
      // are present.
      defaultEBCheckBox.setEnabled(showAccountGroups && orderInGroupView);

      // Favorite accounts checkbox, button and pad checkbox
      ComponentPanel favoriteAccountRow = new ComponentPanel();
      favoriteAccountRow.setLayout(new BoxLayout(favoriteAccountRow, BoxLayout.X_AXIS));
      favoriteAccountRow.add(WidgetFactory.createCheckBoxRow("Enable Favorite Accounts", accounts, font));

      String text = Messages.getMessage("OrderEntry", "Favorite Accounts");
      favoriteAccountsButton = new ComponentButton("btnFavAcc");
      favoriteAccountsButton.setText(text);
      // Button width fits the caption plus one 'W' plus 45 pixels, with a minimum of 150. A 90
      // pixel caption with a 10 pixel 'W' gives 145, which is raised to 150.
      int favoriteWidth = Math.max(fontMetrics.stringWidth(text)+fontMetrics.charWidth('W')+45, 150);
      favoriteAccountsButton.setFixedSize(favoriteWidth, height);
      // A missing or failing icon leaves the button with text only; errors are ignored.
      try
      {
          ImageIcon icon = IconLoader.loadIcon("Sort");
          if (icon!=null)
              favoriteAccountsButton.setIcon(icon);
      }
      catch(Throwable e)
      {
      }

      // The initial enabled state comes from the global OrderEntrySettings value, not from
      // accounts. Later changes to the property reach onSettingChanged by name.
      boolean buttonSet = ((Boolean)OrderEntrySettings.getInstance().getValue("Enable Favorite Accounts")).booleanValue();
      favoriteAccountsButton.setEnabled(buttonSet);
      favoriteAccountsButton.addFireListener(new SessionActionListener(this));

      // favorite accounts checkbox
      JPanel  favoriteAccountPadRow = new JPanel();
      favoriteAccountPadRow.setLayout(new BoxLayout(favoriteAccountPadRow, BoxLayout.X_AXIS));
      Property enableFavoriteAccountProp = accounts.getProperty("Enable Favorite Accounts Pad");
      if (enableFavoriteAccountProp != null)
      {
        favoriteAccountsPadCheckBox = (JCheckBox)enableFavoriteAccountProp.getOrCreateComponent();
        favoriteAccountsPadCheckBox.setEnabled(buttonSet);
        favoriteAccountsPadCheckBox.setFont(font);
        // A component that is not a CVSCheckBox gets a fixed 200 by 50 size.
        if (!(favoriteAccountsPadCheckBox instanceof CVSCheckBox))
        {
            Dimension size = new Dimension(200, 50);
            favoriteAccountsPadCheckBox.setSize(size);
            favoriteAccountsPadCheckBox.setPreferredSize(size);
        }
        favoriteAccountsPadCheckBox.setText(Messages.getMessage("OrderEntry", "enable_favorites_pad"));
        favoriteAccountPadRow.add(favoriteAccountsPadCheckBox);
        favoriteAccountPadRow.add(Box.createHorizontalGlue());
      }
      favoriteAccountRow.add(Box.createHorizontalGlue());
      favoriteAccountRow.add(favoriteAccountPadRow);
      favoriteAccountRow.add(Box.createHorizontalStrut(5));
      favoriteAccountRow.add(favoriteAccountsButton);
      favoriteAccountRow.add(Box.createHorizontalStrut(5));
      dontPromptPannel.add(favoriteAccountRow);

      dontPromptPannel.add(Box.createVerticalStrut(5));
      container.add(dontPromptPannel);
      // Default accounts
      JPanel defaultAccountPanel = new JPanel();
      defaultAccountPanel.setBorder(compoundBorder);
      defaultAccountPanel.setLayout(new BoxLayout(defaultAccountPanel, BoxLayout.Y_AXIS));
      defaultAccountPanel.add(rowOne);
      // The group-view default row is built either way, but it is added only with the account
      // groups feature.
      if (showAccountGroups) {
        defaultAccountPanel.add(rowTwo);
      }
      container.add(defaultAccountPanel);
      // Always reconnect
      JCheckBox component = (JCheckBox) accounts.getProperty("AutoReconnect").getOrCreateComponent();
      component.setText(Messages.getMessage("OrderEntry", "Automatically Reconnect Order Entry Connections"));
      component.setFont(font);
      container.add(WidgetFactory.createCheckBoxRow("AutoReconnect", accounts, font));
      livePanel.add(container, BorderLayout.SOUTH);

    JScrollPane pane = new JScrollPane(livePanel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  private JScrollPane createPaperPanel() {
    Property propAccountView = accounts.getProperty("PaperAccNrInOrderPreviewInAccountView");
    Property propGroupView = accounts.getProperty("PaperAccNrInOrderPreviewInGroupView");
    // Paper account field width
    String disconnect = Messages.getMessage("OrderEntry", "Disconnect");
    String connect = Messages.getMessage("OrderEntry", "Connect");
    int leftWidth = WidgetFactory.maxItemWidth(propAccountView);
    int rightWidth = WidgetFactory.maxItemWidth(propGroupView);
    int b1 = fontMetrics.stringWidth(disconnect);
    int b2 = fontMetrics.stringWidth(connect);
    int b3 = 0;
    // Finds the widest connection state description, so the status label fits every state. Each
    // value is measured and the largest width is kept.
    ConnectionState[] values = ConnectionState.values();
    b3 = fontMetrics.stringWidth(OrderTextFormatter.describeConnectionState(values[0]));
    for (int i = 1; i < values.length; i++) {
      String s = OrderTextFormatter.describeConnectionState(values[i]);
      int temp = fontMetrics.stringWidth(s);
      if (temp > b3) {
        b3 = temp;
      }
    }
    // The shared width is the largest of the two item widths, both button captions, the widest
    // state text and the floors 6 and 120, plus 40. When everything measures under 120, the width
    // is 160.
    int width = MathUtil.maxOf(new int[] { leftWidth, rightWidth, b1, b2, b3, 6, 120 }) + 40;

    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    // Main panel
    ComponentPanel panel = new ComponentPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // group orders
    Provisioning provisioning = Provisioning.getInstance();
    boolean showGroups = provisioning.hasFeature(-9223372036854775744L);
    // account view row
    panel.add(Box.createVerticalStrut(5));
    panel.add(createAccountRow(
        Messages.getMessage("OrderEntry", "Default Account Number for Order Entry in Account View"), accounts,
        "PaperAccNrInOrderPreviewInAccountView", width, height));

    // group view row
    panel.add(Box.createVerticalStrut(5));
    if (showGroups) {
      panel.add(createAccountRowWithField(
          Messages.getMessage("OrderEntry", "Default Account Number for Order Entry in Group View"), accounts,
          "PaperAccNrInOrderPreviewInGroupView", width, height, paperAccountField));
      panel.add(Box.createVerticalStrut(5));
    }

    // Disconnect panel

    OrderEntryAPI api = OrderEntryAPI.getInstance();
    Account bookForMode = (api != null) ? api.getBookForMode(TradingMode.PAPER) : null;
    AccountSettings settings = (bookForMode != null) ? bookForMode.getAccountSettings() : null;

    // The connection row needs the API and the paper book's settings. With no session, the state
    // falls back to DISCONNECTED.
    if (settings != null)
    {
        TradingSession bookState = (api != null) ? api.getBookState(settings) : null;
        ConnectionState test = bookState != null ? bookState.getConnectionState() : ConnectionState.DISCONNECTED;

      if (test != null) {
        panel.add(createPaperConnectionRow(settings, width, height));
        panel.add(Box.createVerticalStrut(5));
      }
    }
    // Placing the stack in the NORTH of a BorderLayout keeps the rows at their preferred heights
    // instead of spreading them over the viewport.
    panel.add(Box.createVerticalGlue());
    ComponentPanel outerPanel = new ComponentPanel();
    outerPanel.setLayout(new BorderLayout());
    outerPanel.add(panel, BorderLayout.NORTH);
    JScrollPane pane = new JScrollPane(outerPanel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  /**
   * Builds a label, a status view and a connect toggle button for the paper book. The button reads
   * Disconnect when connected and Connect when disconnected; any other state leaves its text
   * empty. ConnectionStatusListener receives the status view and the button and is added to the
   * paper book when one exists. ConnectButtonListener receives the same book, which may be null,
   * together with the API.
   */
  private ComponentPanel createPaperConnectionRow(final AccountSettings settings, int width, int height) {
    AutoSizeLabel leftLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Paper Trading Connection Status"));
    final ComponentButton rightButton = new ComponentButton("");
    rightButton.setFont(font);
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    final TradingSession bookState = (api != null) ? api.getBookState(settings) : null;
    ConnectionState bookConnectionState = (bookState != null) ? bookState.getConnectionState() : ConnectionState.DISCONNECTED;
    if (ConnectionState.CONNECTED == bookConnectionState)
      rightButton.setText(Messages.getMessage("OrderEntry", "Disconnect"));
    else if (ConnectionState.DISCONNECTED == bookConnectionState)
      rightButton.setText(Messages.getMessage("OrderEntry", "Connect"));

    final ConnectionStatusView connectionStatusView = new ConnectionStatusView();
    ConnectionStatusListener listener = new ConnectionStatusListener(this, connectionStatusView, rightButton);
    Account bookForMode = (api != null) ? api.getBookForMode(TradingMode.PAPER) : null;
    if (bookForMode != null)
      bookForMode.addListener(listener);

    // The status label and the button share one fixed size, so they line up with the other rows
    // whose width createPaperPanel computed.
    connectionStatusView.setStatus(bookConnectionState);
    final AutoSizeLabel rightLabel = connectionStatusView.getStatusLabel();
    rightLabel.setMinimumSize(new Dimension(width, height));
    rightLabel.setMaximumSize(new Dimension(width, height));
    rightLabel.setPreferredSize(new Dimension(width, height));
    rightLabel.setBorder(BorderFactory.createEtchedBorder());
    rightButton.setMinimumSize(new Dimension(width, height));
    rightButton.setMaximumSize(new Dimension(width, height));
    rightButton.setPreferredSize(new Dimension(width, height));
    rightButton.addActionListener(new ConnectButtonListener(this, bookForMode, api, rightButton));

    ComponentPanel row = new ComponentPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(leftLabel);
    row.add(Box.createHorizontalGlue());
    row.add(rightLabel);
    row.add(Box.createHorizontalStrut(5));
    row.add(rightButton);
    return row;
  }

  private JScrollPane createLookPanel() {
    // Uniform label sizes
    int charWidth = fontMetrics.charWidth('W');
    // Color control width is six 'W' widths plus 40, at least 100; a 10 pixel 'W' gives exactly
    // 100.
    int width = Math.max(charWidth * 6 + 40, 100);
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    // Main panel
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Order tooltip
    ComponentPanel tooltipPanel = new ComponentPanel();
    TitledBorder tooltipBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Order Tooltip"));
    tooltipBorder.setTitleFont(font);
    tooltipPanel.setBorder(tooltipBorder);
    tooltipPanel.setLayout(new BoxLayout(tooltipPanel, BoxLayout.Y_AXIS));

    // Each tooltip checkbox gets its text and font on the property component before
    // createCheckBoxRow is called with the property name.
    JCheckBox component = (JCheckBox) accounts.getProperty("tooltipShowLifetime").getOrCreateComponent();
    component.setText(Messages.getMessage("OrderEntry", "Show Lifetime"));
    component.setFont(font);
    tooltipPanel.add(WidgetFactory.createCheckBoxRow("tooltipShowLifetime", accounts, font));

    component = (JCheckBox) accounts.getProperty("tooltipShowSpecialInstructions").getOrCreateComponent();
    component.setText(Messages.getMessage("OrderEntry", "Show Special Instructions"));
    component.setFont(font);
    tooltipPanel.add(WidgetFactory.createCheckBoxRow("tooltipShowSpecialInstructions", accounts, font));

    component = (JCheckBox) accounts.getProperty("tooltipShowContingencyInfo").getOrCreateComponent();
    component.setText(Messages.getMessage("OrderEntry", "Show Contingency Information"));
    component.setFont(font);
    tooltipPanel.add(WidgetFactory.createCheckBoxRow("tooltipShowContingencyInfo", accounts, font));

    JPanel backgroundPanel = new JPanel();
    backgroundPanel.setLayout(new BorderLayout());
    JPanel colorPanel = createAccountRow(Messages.getMessage("Properties", "Background"), accounts, "id_color_account_not_loaded", width,
        height);
    backgroundPanel.add(colorPanel, BorderLayout.NORTH);
    TitledBorder shadeTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
        "Color for account not loaded yet"));
    shadeTitleBorder.setTitleFont(font);

    backgroundPanel.setBorder(BorderFactory.createCompoundBorder(shadeTitleBorder, BorderFactory.createEmptyBorder(5,
        5, 5, 5)));

    ComponentPanel shadePanel = new ComponentPanel();
    shadePanel.setLayout(new GridLayout(1, 2, 5, 5));
    shadePanel.add(tooltipPanel);
    shadePanel.add(backgroundPanel);
    panel.add(shadePanel);

    // Font settings
    JPanel fontPanel = createFontPanel(accounts);
    panel.add(fontPanel);

    JScrollPane pane = new JScrollPane(panel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  /**
   * Builds the font editor row and the sample label. The font type control is sized from its
   * widest item, and the size control uses four 'W' widths plus 40, at least 60. changeHandler is
   * registered on all three properties. Both accounts2 and the accounts field are read; the only
   * caller passes accounts, so both refer to the same container.
   */
  private ComponentPanel createFontPanel(PropertyContainer accounts2) {
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    int width = Math.max(fontMetrics.charWidth('W') * 4 + 40, 60);
    // Font name
    Property fontName = accounts.getProperty("font type");
    int mostRec = WidgetFactory.maxItemWidth(fontName);
    int charWidth = fontMetrics.charWidth('W');
    int width2 = Math.max(mostRec + 2 * charWidth + 20, 120);
    JComponent component = fontName.getOrCreateComponent();
    component.setFont(font);
    // Registering here is what lets font changes reach the sample-refresh branch of
    // onSettingChanged.
    accounts2.getProperty("font type").addChangeListener(changeHandler);
    setFixedSize(component, width2, height);
    // Font size
    Property fontSize = accounts2.getProperty("font size");
    JComponent sizeField = fontSize.getOrCreateComponent();
    sizeField.setFont(font);
    accounts2.getProperty("font size").addChangeListener(changeHandler);
    setFixedSize(sizeField, width, height);
    // Bold
    Property fontBold = accounts2.getProperty("font bold");
    JComponent boldBox = fontBold.getOrCreateComponent();
    boldBox.setFont(font);
    accounts2.getProperty("font bold").addChangeListener(changeHandler);
    // When the bold control is not a JCheckBox, the cast fails quietly and the control keeps its
    // default label.
    try {
      boldBox.setFont(font);
      ((JCheckBox) boldBox).setText(Messages.getMessage("OrderEntry", "Bold"));
    } catch (Throwable e) {
    }
    // Sample preview
    sampleTextLabel = new JLabel(Messages.getMessage("OrderEntry", "sample text"), JLabel.CENTER);
    // The label is created here rather than in the constructor, so updateSampleFont works only
    // after the tabs are built.
    sampleTextLabel.setFont(font);
    sampleTextLabel.setBorder(BorderFactory.createEtchedBorder());
    sampleTextLabel.setOpaque(true);
    sampleTextLabel.setBackground(Color.WHITE);
    // Create panel
    ComponentPanel rowPanel = new ComponentPanel();
    ComponentPanel actionPanel = new ComponentPanel();
    actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
    actionPanel.add(Box.createHorizontalStrut(5));
    JLabel nameLabel = new JLabel(Messages.getMessage("OrderEntry", "Name"));
    nameLabel.setFont(font);
    actionPanel.add(nameLabel);
    actionPanel.add(Box.createHorizontalStrut(5));
    actionPanel.add(component);
    actionPanel.add(Box.createHorizontalGlue());
    actionPanel.add(Box.createHorizontalStrut(5));
    JLabel sizeLabel = new JLabel(Messages.getMessage("OrderEntry", "Size"));
    sizeLabel.setFont(font);
    actionPanel.add(sizeLabel);
    actionPanel.add(Box.createHorizontalStrut(5));
    actionPanel.add(sizeField);
    actionPanel.add(Box.createHorizontalGlue());
    actionPanel.add(Box.createHorizontalStrut(5));
    actionPanel.add(boldBox);
    actionPanel.add(Box.createHorizontalStrut(5));
    rowPanel.setLayout(new BorderLayout(10, 10));
    rowPanel.add(actionPanel, BorderLayout.NORTH);
    rowPanel.add(sampleTextLabel, BorderLayout.CENTER);
    TitledBorder sampleTextBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry",
        "Font for all Order Entry dialog boxes"));
    sampleTextBorder.setTitleFont(font);
    rowPanel.setBorder(sampleTextBorder);
    return rowPanel;
  }

  // Order Type
  private JScrollPane createOrderTypePanel() {
    // Builds the order type tab from the exchange panel created in the constructor, an action grid
    // in order-type mode, and the composite symbol session row. The width comes from the paper
    // group-view property's widest item, with a minimum of 80.
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    Property propAcc = accounts.getProperty("PaperAccNrInOrderPreviewInGroupView");
    int mostRec = WidgetFactory.maxItemWidth(propAcc);
    int charWidth = fontMetrics.charWidth('W');
    int width = Math.max(mostRec + 2 * charWidth + 20, 80);
    // Panels
    TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Order Type by Exchange"));
    border.setTitleFont(font);
    orderTypePanel.setBorder(border);
    ComponentPanel orderActionPanel = createOrderTypeRow(false);
    // Default upgrade
    JPanel defaultUpgradePanel = createAccountRow(
        Messages.getMessage("OrderEntry", "Default session for composite symbols"), accounts,
        "Default session for composite symbols", width, height);
    defaultUpgradePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Line it up
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(orderTypePanel);
    panel.add(orderActionPanel);
    panel.add(defaultUpgradePanel);
    JScrollPane pane = new JScrollPane(panel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  /**
   * Builds the per-action grid in one of two modes. With usesQuant true (quantity tab), the header
   * says Qty, the Last and Bid/Ask rows show the shared quantity editors, and the border title
   * mentions quantities. With usesQuant false (order type tab), the header says Ord Type, captions
   * read 'Click on ...', the rows show property components, and Offset and Reverse rows are added.
   */
  private ComponentPanel createOrderTypeRow(boolean usesQuant) {
    ComponentPanel labelPanel = new ComponentPanel();
    // Column labels
    JLabel ordLabel = new JLabel(Messages.getMessage("OrderEntry", "Ord Type"));
    ordLabel.setFont(font);
    JLabel qtyLabel = new JLabel(Messages.getMessage("OrderEntry", "Qty"));
    qtyLabel.setFont(font);
    ordLabel.setFont(FontFactory.deriveFontByStyle(ordLabel.getFont(), FontStyle.STYLE_BOLD));
    qtyLabel.setFont(FontFactory.deriveFontByStyle(qtyLabel.getFont(), FontStyle.STYLE_BOLD));
    String lastStr = Messages.getMessage("OrderEntry", "Last");
    String bidAskStr = Messages.getMessage("OrderEntry", "Bid / Ask");
    labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
    labelPanel.add(Box.createHorizontalStrut(5));
    labelPanel.add(Box.createHorizontalGlue());
    if (usesQuant) {
      labelPanel.add(qtyLabel);
      labelPanel.add(Box.createHorizontalStrut(20));
    } else {
      labelPanel.add(ordLabel);
      labelPanel.add(Box.createHorizontalStrut(5));
      lastStr = Messages.getMessage("OrderEntry", "Click on Last");
      bidAskStr = Messages.getMessage("OrderEntry", "Click on Bid / Ask");
    }

    // Panel that goes to the right
    ComponentPanel rightPanel = new ComponentPanel();
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
    rightPanel.add(Box.createVerticalStrut(10));
    rightPanel.add(createQuantityRow(lastStr, accounts, "Last", lastQuantityField, usesQuant));
    rightPanel.add(Box.createVerticalStrut(5));
    rightPanel.add(createQuantityRow(bidAskStr, accounts, "BidAsk", bidAskQuantityField, usesQuant));
    if (usesQuant == false) {
      rightPanel.add(Box.createVerticalStrut(5));
      // Offset and Reverse are built only in order type mode, where the passed field is ignored.
      rightPanel.add(createQuantityRow(Messages.getMessage("OrderEntry", "Offset"), accounts, "Offset",
          lastQuantityField, usesQuant));
      rightPanel.add(Box.createVerticalStrut(5));
      rightPanel.add(createQuantityRow(Messages.getMessage("OrderEntry", "Reverse"), accounts, "Reverse",
          lastQuantityField, usesQuant));
    }
    rightPanel.add(Box.createVerticalStrut(5));
    rightPanel.add(Box.createVerticalGlue());
    ComponentPanel outerRightPanel = new ComponentPanel();
    outerRightPanel.setLayout(new BorderLayout());
    outerRightPanel.add(rightPanel, BorderLayout.NORTH);
    // Final panel
    try {
      ((JComponent)SwingUtils2.findFocusableComponent(lastQuantityField)).setToolTipText(Messages.getMessage("OrderEntry", "quantity"));
      ((JComponent)SwingUtils2.findFocusableComponent(bidAskQuantityField)).setToolTipText(Messages.getMessage("OrderEntry", "quantity"));
    } catch (Throwable e) {
      // Failures while setting the quantity tooltips, which go on the focusable child of each
      // quantity component, are reported and the grid is still built.
      ErrorReporter.report(e, getClass());
    }

    TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Order Type by Action"));
    if (usesQuant) {
      border.setTitle(Messages.getMessage("OrderEntry", "Customize Order Quantity When Clicking on Last or Bid/Ask"));
    }
    border.setTitleFont(font);
    ComponentPanel panel = new ComponentPanel();
    panel.setBorder(border);
    panel.setLayout(new BorderLayout());
    panel.add(labelPanel, BorderLayout.NORTH);
    panel.add(outerRightPanel, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Returns a caption followed by a right-aligned control fixed at six 'W' widths plus 40 by the
   * common row height; a 10 pixel 'W' gives 100 pixels. In order type mode the property component
   * is shown. In quantity mode the property component is still fetched and sized, but the passed
   * field is shown instead.
   */
  private JPanel createQuantityRow(String caption, PropertyContainer list, String itemName, JComponent field,
      boolean usesQuant) {
    int charWidth = fontMetrics.charWidth('W');
    int width = charWidth * 6 + 40;
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    Dimension size = new Dimension(width, height);
    // Left panel
    ComponentPanel leftPanel = new ComponentPanel();
    JLabel leftLabel = new JLabel(caption);
    leftLabel.setFont(font);
    // Right panel
    ComponentPanel rightPanel = new ComponentPanel();
    JComponent component = null;
    if (list != null) {
      Property property = list.getProperty(itemName);
      // This registration covers the 'Last', 'BidAsk', 'Offset' and 'Reverse' properties, in
      // whichever mode the row is built.
      property.addChangeListener(changeHandler);
      if (property != null) {
        component = property.getOrCreateComponent();
        component.setFont(font);
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
      }
    }
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
    rightPanel.add(Box.createHorizontalGlue());
    rightPanel.add(Box.createHorizontalStrut(5));
    if (component != null && usesQuant == false) {
      rightPanel.add(component);
    }
    // Gray quantity field
    if (usesQuant) {
      field.setFont(font);
      field.setMinimumSize(size);
      field.setPreferredSize(size);
      field.setMaximumSize(size);
      rightPanel.add(field);
    }
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
    leftPanel.add(leftLabel);
    leftPanel.add(Box.createHorizontalStrut(5));
    leftPanel.add(rightPanel);
    return leftPanel;
  }

  // Order Quantity
  private JScrollPane createQuantityPanel() {
    // Builds the quantity tab: the scaling editor, an optional fat finger row, the presets row,
    // three quantity modes, the custom-quantity exchange panel, and the quantity action grid. The
    // three radio buttons share itemHandler. They are preselected by comparing 'Quantity type'
    // with 'Use default quantity', 'Use most recent quantity' and 'Use custom quantity'; a value
    // matching none of these leaves all three unselected.
    int charWidth = fontMetrics.charWidth('W');
    int width = charWidth * 6 + 40;
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    Dimension size = new Dimension(width, height);
    ComponentPanel quantOrderActionPanel = createOrderTypeRow(true);
    // Panels
    ComponentPanel panel = new ComponentPanel();
    TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Customize Order Quantity"));
    border.setTitleFont(font);
    border.setTitleFont(font);
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), border));
    // Radio group
    RadioGroup group = new RadioGroup();
    RadioButton defaultButton = new RadioButton("Use default quantity for all orders",
        Messages.getMessage("OrderEntry", "Use default quantity for all orders"));
    defaultButton.setFont(font);
    defaultButton.addActionListener(itemHandler);
    RadioButton currentButton = new RadioButton("Use most recent quantity for the next order",
        Messages.getMessage("OrderEntry", "Use most recent quantity for the next order"));
    currentButton.setFont(font);
    currentButton.addActionListener(itemHandler);
    RadioButton customButton = new RadioButton("Custom order quantity", Messages.getMessage("OrderEntry",
        "Custom order quantity"));
    customButton.setFont(font);
    customButton.addActionListener(itemHandler);
    group.addRadio(defaultButton);
    group.addRadio(currentButton);
    group.addRadio(customButton);
    // Current selection
    Property property = accounts.getProperty("Quantity type");
    // Default quantity
    ComponentPanel defaultPanel = new ComponentPanel();
    IntegerEditor defaultSpin = (IntegerEditor) accounts.getProperty("Default quantity for all orders").getOrCreateComponent();
    defaultSpin.setFont(font);
    defaultSpin.setMinimumSize(size);
    defaultSpin.setMaximumSize(size);
    defaultSpin.setPreferredSize(size);
    boolean selected = property.getValue().equals("Use default quantity");
    defaultButton.setSelected(selected);
    defaultPanel.setLayout(new BoxLayout(defaultPanel, BoxLayout.X_AXIS));
    defaultPanel.add(Box.createHorizontalStrut(5));
    defaultPanel.add(defaultButton);
    defaultPanel.add(Box.createHorizontalGlue());
    defaultPanel.add(defaultSpin);
    // Current quantity
    ComponentPanel currentPanel = new ComponentPanel();
    IntegerEditor currentSpin = (IntegerEditor) accounts.getProperty("Most recent quantity").getOrCreateComponent();
    selected = property.getValue().equals("Use most recent quantity");
    currentButton.setSelected(selected);
    currentSpin.setFont(font);
    currentSpin.setMinimumSize(size);
    currentSpin.setMaximumSize(size);
    currentSpin.setPreferredSize(size);

    currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
    currentPanel.add(Box.createHorizontalStrut(5));
    currentPanel.add(currentButton);
    currentPanel.add(Box.createHorizontalGlue());
    currentPanel.add(currentSpin);
    // Gray custom quantity option
    ComponentPanel container = new ComponentPanel();
    ComponentPanel actionPanel = new ComponentPanel();
    actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
    actionPanel.add(Box.createHorizontalStrut(5));
    actionPanel.add(customButton);
    actionPanel.add(Box.createHorizontalGlue());
    // The selector comes from quantityPanel, which the constructor built in quantity mode.
    ExchangeSelector quantityPanelSelector = quantityPanel.getModeSelector();
    quantityPanelSelector.setFont(font);
    actionPanel.add(quantityPanelSelector);
    actionPanel.add(Box.createHorizontalStrut(3));
    selected = property.getValue().equals("Use custom quantity");
    customButton.setSelected(selected);
    container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
    container.add(actionPanel);
    container.add(quantityPanel);
    container.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 2, 0, 0),
        BorderFactory.createTitledBorder("")));

    // Created on every build of this tab; onCommand reads it and destroy releases it.
    quantityScaling = new QuantityScalingEditor();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalStrut(3));
    panel.add(quantityScaling);
    panel.add(Box.createVerticalStrut(3));
    if (OrderEntrySettings.getInstance().isFatFingerAvailable()) {
      panel.add(createFatFingerRow());
      panel.add(Box.createVerticalStrut(3));
    }
    panel.add(createPresetsRow());
    panel.add(Box.createVerticalStrut(3));
    panel.add(defaultPanel);
    panel.add(Box.createVerticalStrut(3));
    panel.add(currentPanel);
    panel.add(Box.createVerticalStrut(3));
    panel.add(Box.createVerticalStrut(6));
    panel.add(container);
    panel.add(quantOrderActionPanel);
    JScrollPane pane = new JScrollPane(panel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  /**
   * Builds the presets checkbox and a Presets button. The button's initial enabled state follows
   * the property, and later checkbox toggles are handed to CheckboxEnableListener along with the
   * button. The button's action goes to PresetsButtonListener.
   */
  private ComponentPanel createPresetsRow() {
    int charWidth = fontMetrics.charWidth('W');
    int width = charWidth * 6 + 40;
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    Dimension size = new Dimension(width, height);

    ComponentPanel panel = new ComponentPanel();
    Property property = accounts.getProperty("Enable default quantity presets");
    CVSCheckBox checkBox = (CVSCheckBox) property.getOrCreateComponent();
    checkBox.setText(Messages.getMessage("OrderEntry", "Enable default quantity presets"));
    ComponentButton presetsButton = new ComponentButton("");
    presetsButton.setText(Messages.getMessage("OrderEntry", "Presets"));
    presetsButton.setFont(font);
    presetsButton.setMinimumSize(size);
    presetsButton.setMaximumSize(size);
    presetsButton.setPreferredSize(size);
    Boolean isSelected = (Boolean) property.getValue();
    checkBox.setSelected(isSelected.booleanValue());
    presetsButton.setEnabled(isSelected.booleanValue());
    checkBox.addItemListener(new CheckboxEnableListener(this, presetsButton));
    presetsButton.addActionListener(new PresetsButtonListener(this));

    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(Box.createHorizontalStrut(5));
    panel.add(WidgetFactory.createCheckBoxRow("Enable default quantity presets", accounts, font));
    panel.add(Box.createHorizontalGlue());
    panel.add(presetsButton);
    panel.add(Box.createHorizontalStrut(1));
    return panel;
  }


  /**
   * Pairs the fat finger checkbox with the quantity threshold editor. The editor starts enabled
   * only when the checkbox property is true, and it is handed to ComponentEnableListener for later
   * toggles. Any failure is reported, and the panel is still returned even if only partly filled.
   */
  private ComponentPanel createFatFingerRow() {
    int charWidth = fontMetrics.charWidth('W');
    int width = charWidth * 6 + 40;
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    Dimension size = new Dimension(width, height);

    ComponentPanel panel = new ComponentPanel();
    try {
      Property property = accounts.getProperty("Use Fat Finger protection quantity");
      JComponent component = property.getOrCreateComponent();
      component.setFont(font);
      component.setMinimumSize(size);
      component.setMaximumSize(size);
      component.setPreferredSize(size);

      property = accounts.getProperty("Fat Finger protection");
      CVSCheckBox checkBox = (CVSCheckBox) property.getOrCreateComponent();
      checkBox.setText(Messages.getMessage("OrderEntry",
          "Show Fat Finger warning on orders with quantity bigger than:"));
      Boolean isSelected = (Boolean) property.getValue();
      checkBox.setSelected(isSelected.booleanValue());
      component.setEnabled(isSelected.booleanValue());
      checkBox.addItemListener(new ComponentEnableListener(this, component));

      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(Box.createHorizontalStrut(5));
      panel.add(WidgetFactory.createCheckBoxRow("Fat Finger protection", accounts, font));
      panel.add(Box.createHorizontalGlue());
      panel.add(component);

    } catch (Throwable e) {
      ErrorReporter.report(e, OrderEntryProperties.class, "exception creating FatFinger protection panel in the OrderQuantity tab");
    }

    return panel;
  }

  /**
   * Trailing glue takes the spare width, keeping the component at the left edge of a BoxLayout
   * column.
   */
  private ComponentPanel createLeftAlignedPanel(Component component) {
    ComponentPanel panel = new ComponentPanel();
    try {
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(component);
      panel.add(Box.createHorizontalGlue());
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "GlobalSettingsEditor - create left alligned component panel");
    }
    return panel;
  }

  // Accounts
  private JScrollPane createAccountsPanel() {
    // Builds the accounts tab: the templates pane on top, and below it a column of optional
    // account checkboxes, the account ordering row and the purchasing power update row. Each
    // option depends on its own combination of provisioning ids and feature gates, computed once
    // into the local flags.
    int charWidth = fontMetrics.charWidth('W');
    int width = charWidth * 8 + 40;
    Math.max(fontMetrics.getHeight() + 6, 25);
    JCheckBox checkBox = new JCheckBox();
    checkBox.setFont(font);
    // Check if enabled

    Provisioning provisioning = Provisioning.getInstance();
    // dragdrop needs three provisioning ids, accountGroups needs two of them and
    // showGroupsFeatures needs one. showAccountGroups in this method means instead that the QOR
    // feed source is present.
    boolean dragdrop = provisioning.hasFeature(-9223372036854775776L)
        && provisioning.hasFeature(-9223372036854775744L)
        && provisioning.hasFeature(3458764513820540960L);
    boolean accountGroups = provisioning.hasFeature(-9223372036854775744L)
        && provisioning.hasFeature(3458764513820540960L);
    boolean showGroupsFeatures = provisioning.hasFeature(-9223372036854775744L);
    boolean showAccountGroups = FeatureGate.hasFeedSource(FeedSource.QOR);
    boolean showAccountFeatures = FeatureGate.isRiskAccountsEnabled();
    boolean isEfpAccountActive = FeatureGate.isEfpEnabled() || FeatureGate.isPntFillsEnabled();

    // Panel to hold them all
    CompoundBorder outerPanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
        BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "")));
    ComponentPanel panel = new ComponentPanel();
    panel.setBorder(outerPanelBorder);
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Show risk accounts feature (only for QOR accounts)
    if (showAccountGroups && showAccountFeatures) {
      JCheckBox checkBox1 = (JCheckBox) accounts.getProperty("show_risk_accounts").getOrCreateComponent();
      checkBox1.setText(Messages.getMessage("OrderEntry", "show_risk_accounts"));
      checkBox1.setFont(font);
      panel.add(WidgetFactory.createCheckBoxRow("show_risk_accounts", accounts, font));
    }
    // Show efp feature
    if (showAccountGroups && isEfpAccountActive) {
      JCheckBox checkBox1 = (JCheckBox) accounts.getProperty("show_efp_accounts").getOrCreateComponent();
      checkBox1.setText(Messages.getMessage("OrderEntry", "show_efp_accounts"));
      checkBox1.setFont(font);
      panel.add(WidgetFactory.createCheckBoxRow("show_efp_accounts", accounts, font));
    }

    if (accountGroups) {
      JCheckBox checkBox1 = (JCheckBox) accounts.getProperty("show acc groups").getOrCreateComponent();
      checkBox1.setText(Messages.getMessage("OrderEntry", "Show account groups including Entire Book and Sales Codes"));
      checkBox1.setFont(font);
      panel.add(WidgetFactory.createCheckBoxRow("show acc groups", accounts, font));
    }


    if (dragdrop) {

      checkBox = (JCheckBox) accounts.getProperty("show acc group warning").getOrCreateComponent();
      checkBox.setText(Messages.getMessage("OrderEntry",
          "Show warning message when performing an order entry function on a default or custom group of accounts"));
      checkBox.setFont(font);
      panel.add(WidgetFactory.createCheckBoxRow("show acc group warning", accounts, font));


      checkBox = (JCheckBox) accounts.getProperty("Load Custom Groups at login").getOrCreateComponent();
      checkBox.setText(Messages.getMessage("OrderEntry", "Load Custom Groups at login"));
      checkBox.setFont(font);
      panel.add(WidgetFactory.createCheckBoxRow("Load Custom Groups at login", accounts, font));
    }

    if (FeatureGate.isNotBuildCode50()) {
      checkBox = (JCheckBox) accounts.getProperty("Display icon to indicate shared accounts").getOrCreateComponent();
      checkBox.setText(Messages.getMessage("OrderEntry", "Display icon to indicate shared accounts"));
      checkBox.setFont(font);
      panel.add(WidgetFactory.createCheckBoxRow("Display icon to indicate shared accounts", accounts, font));
    }

    // Without this row the ordering buttons stay null, and onCommand then skips the ordering
    // property.
    if (showGroupsFeatures) {
      panel.add(createRegularGroupsRow());
    }


    JLabel leftUpdateLabel = new JLabel(Messages.getMessage("OrderEntry",
        "Updating of Purchasing Power & Total Account Margin Requirements:"));
    leftUpdateLabel.setFont(font);

    // Both update buttons are created on every build, since onCommand reads dynamicUpdateButton
    // without a null check. The row showing them is added only under isNotBuildCode50.
    staticUpdateButton = new RadioButton("staticUpdateOfPPandTotalAccMarginReq", Messages.getMessage("OrderEntry",
        "Static"));
    staticUpdateButton.setFont(font);
    dynamicUpdateButton = new RadioButton("dynamicUpdateOfPPandTotalAccMarginReq", Messages.getMessage("OrderEntry",
        "Dynamic"));
    dynamicUpdateButton.setFont(font);

    // Selecting only one button should be selected on the panel
    ButtonGroup group = new ButtonGroup();
    group.add(staticUpdateButton);
    group.add(dynamicUpdateButton);

    // Set the value of the radio button depending upon the value of the
    // property "Update PurchasingPower & TotalAccMarginReq Dynamicaly"
    try {
      // If reading the flag fails, the stack trace is printed and neither button is selected;
      // onCommand later stores that state as false.
      boolean isDynamic = (Boolean) accounts.getProperty("Update PurchasingPower & TotalAccMarginReq Dynamicaly")
          .getValue();
      if (isDynamic) {
        dynamicUpdateButton.setSelected(true);
      } else {
        staticUpdateButton.setSelected(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (FeatureGate.isNotBuildCode50()) {
      ComponentPanel updateActionPanel = new ComponentPanel();
      updateActionPanel.setLayout(new BoxLayout(updateActionPanel, BoxLayout.X_AXIS));
      updateActionPanel.add(Box.createHorizontalStrut(5));
      updateActionPanel.add(leftUpdateLabel);
      updateActionPanel.add(Box.createHorizontalStrut(5));
      updateActionPanel.add(staticUpdateButton);
      updateActionPanel.add(Box.createHorizontalStrut(5));
      updateActionPanel.add(dynamicUpdateButton);
      updateActionPanel.add(Box.createHorizontalGlue());
      panel.add(updateActionPanel);
    }

    ComponentPanel containerPanel = new ComponentPanel();
    containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
    // BoxLayout ignores the BorderLayout constraints, so the templates pane sits above the options
    // only because it is added first.
    containerPanel.add(templatesPanel,BorderLayout.NORTH);
    containerPanel.add(panel, BorderLayout.SOUTH);
    JScrollPane pane = new JScrollPane(containerPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pane.setBorder(BorderFactory.createEmptyBorder());
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  /**
   * Builds the account ordering radio pair, preselected from 'Regular account followed by groups'.
   * On an exception it reports and returns an empty panel, and any button assigned before the
   * failure stays assigned.
   */
  private ComponentPanel createRegularGroupsRow() {
      try {
          JLabel leftUpdateLabel = new JLabel(Messages.getMessage("OrderEntry", "id_accounts_order") + ":");
          leftUpdateLabel.setFont(font);
          regularFollowedByGroupsButton = new RadioButton("regularFollowedByGroupsButton", Messages.getMessage("OrderEntry",
                  "id_regular_to_groups"));
          regularFollowedByGroupsButton.setFont(font);
          groupsFollowedByRegularButton = new RadioButton("groupsFollowedByRegularButton", Messages.getMessage("OrderEntry",
                  "id_groups_to_regular"));
          groupsFollowedByRegularButton.setFont(font);

          // Selecting only one button should be selected on the panel
          ButtonGroup orderGroup = new ButtonGroup();
          orderGroup.add(regularFollowedByGroupsButton);
          orderGroup.add(groupsFollowedByRegularButton);
          if ((((Boolean)accounts.getProperty("Regular account followed by groups").getValue()).booleanValue())) {
              regularFollowedByGroupsButton.setSelected(true);
          } else {
              groupsFollowedByRegularButton.setSelected(true);
          }

          ComponentPanel updateActionPanel = new ComponentPanel();
          updateActionPanel.setLayout(new BoxLayout(updateActionPanel, BoxLayout.X_AXIS));
          updateActionPanel.add(Box.createHorizontalStrut(5));
          updateActionPanel.add(leftUpdateLabel);
          updateActionPanel.add(Box.createHorizontalStrut(5));
          updateActionPanel.add(regularFollowedByGroupsButton);
          updateActionPanel.add(Box.createHorizontalStrut(5));
          updateActionPanel.add(groupsFollowedByRegularButton);
          updateActionPanel.add(Box.createHorizontalGlue());
          return updateActionPanel;

      } catch (Exception e) {
          ErrorReporter.report(e, getClass());
          return new ComponentPanel();
      }
  }

  // OrderEntry actions
  private ComponentPanel createActionsPanel() {
    // Utility labels
    Property placeProp = accounts.getProperty("Place Order");
    // Builds the actions tab. The top row puts connection start and the P/L controls side by side;
    // the next row puts the order options beside option value, mark-to-market and fills; a
    // miscellaneous row follows. onCommand reads the radio fields created here: lifetime,
    // settlements, option value and both mark-to-market pairs. The spread fills and
    // remaining/total values captured here feed the refresh checks after Ok.
    Property startProp = accounts.getProperty("Start in");
    Property spreadFillProp = accounts.getProperty("Show Electronic Spread Fills");
    Property offsetProp = accounts.getProperty("P/L Engine Offsetting Algorithm");
    Property markToProp = accounts.getProperty("Mark Profit/Loss to");
    int charWidth = fontMetrics.charWidth('W');
    // Each width is the widest choice plus one 'W' plus 20, at least 160.
    int leftWidth0 = Math.max(WidgetFactory.maxItemWidth(placeProp) + charWidth + 20, 160);
    int leftWidth1 = Math.max(WidgetFactory.maxItemWidth(startProp) + charWidth + 20, 160);
    int leftWidth2 = Math.max(WidgetFactory.maxItemWidth(spreadFillProp) + charWidth + 20, 160);
    int leftWidth3a = Math.max(WidgetFactory.maxItemWidth(offsetProp) + charWidth + 20, 160);
    int leftWidth3 = Math.max(WidgetFactory.maxItemWidth(markToProp) + charWidth + 20, 160);
    // The two P/L rows use the larger of their widths so their controls line up; 180 against 170
    // gives 180 for both.
    leftWidth3 = leftWidth3a > leftWidth3 ? leftWidth3a : leftWidth3;
    int height = Math.max(fontMetrics.getHeight() + 6, 25);
    // Top half
    TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Orders"));
    border.setTitleFont(font);
    ComponentPanel leftPanel = new ComponentPanel();
    leftPanel.setBorder(border);
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
    JPanel rightActionPanel = createAccountRow(Messages.getMessage("OrderEntry", "When Placing an Order"), accounts,
        "Place Order", leftWidth0, height);
    leftPanel.add(rightActionPanel);
    // Two buttons
    ComponentPanel singleDouble = new ComponentPanel();
    singleDouble.setLayout(new BoxLayout(singleDouble, BoxLayout.X_AXIS));
    JLabel placeOrderBy = new JLabel(Messages.getMessage("OrderEntry", "Place Order By:") + " ");
    placeOrderBy.setFont(font);
    singleDouble.add(placeOrderBy);

    ComponentPanel defaultOrderTypePanel = new ComponentPanel();
    defaultOrderTypePanel.setLayout(new BoxLayout(defaultOrderTypePanel, BoxLayout.X_AXIS));
    JLabel defaultOrderLabel = new JLabel(Messages.getMessage("OrderEntry", "id_oe_default_order_lifetime") + ": ");
    defaultOrderLabel.setFont(font);

    dayLifetimeButton = new RadioButton("DAY", Messages.getMessage("OrderEntry", "Day"));
    dayLifetimeButton.setFont(font);
    gtcLifetimeButton = new RadioButton("GTC", Messages.getMessage("OrderEntry", "GTC"));
    gtcLifetimeButton.setFont(font);

    RadioGroup group = new RadioGroup();
    group.addRadio(dayLifetimeButton);
    group.addRadio(gtcLifetimeButton);

    String defaultOrderLifetime =  (String) accounts.getProperty("Default Order Lifetime").getValue();

    // Only the exact string 'DAY' selects Day. Any other value selects GTC.
    if (defaultOrderLifetime.equals("DAY")) {
      dayLifetimeButton.setSelected(true);
      gtcLifetimeButton.setSelected(false);
    } else {
      dayLifetimeButton.setSelected(false);
      gtcLifetimeButton.setSelected(true);
    }

    ComponentPanel defaultOrderRadioPanel = new ComponentPanel();
    defaultOrderRadioPanel.setLayout(new BoxLayout(defaultOrderRadioPanel, BoxLayout.X_AXIS));
    defaultOrderRadioPanel.add(dayLifetimeButton);
    defaultOrderRadioPanel.add(gtcLifetimeButton);

    defaultOrderTypePanel.add(defaultOrderLabel);
    defaultOrderTypePanel.add(defaultOrderRadioPanel);
    defaultOrderTypePanel.add(Box.createHorizontalGlue());


    // These checkboxes are the components of the properties held in singleClickSetting and
    // doubleClickSetting, so the exclusivity enforced in onSettingChanged shows up on them
    // directly.
    Component component = singleClickSetting.getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Single-clicking"));
    ((JCheckBox) component).setFont(font);
    singleDouble.add(component);
    singleDouble.add(Box.createHorizontalStrut(5));
    component = doubleClickSetting.getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Double-clicking"));
    ((JCheckBox) component).setFont(font);
    singleDouble.add(component);
    singleDouble.add(Box.createHorizontalGlue());
    leftPanel.add(singleDouble);
    leftPanel.add(defaultOrderTypePanel);
    // Group orders
    Provisioning provisioning = Provisioning.getInstance();
    boolean dragdrop = provisioning.hasFeature(-9223372036854775776L)
        && provisioning.hasFeature(-9223372036854775744L)
        && provisioning.hasFeature(3458764513820540960L);
    if (dragdrop) {
      component = accounts.getProperty("Place Group Orders when in Group View").getOrCreateComponent();
      ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Place Group Orders when in Group View"));
      ((JCheckBox) component).setFont(font);
      leftPanel.add(createLeftAlignedPanel(component));
    }
    // Order review
    component = accounts.getProperty("Show order review dialog").getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Show order review dialog"));
    ((JCheckBox) component).setFont(font);
    leftPanel.add(createLeftAlignedPanel(component));
    // Show confirmation
    component = accounts.getProperty("Show confirmation when canceling an order").getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Show confirmation when canceling an order"));
    ((JCheckBox) component).setFont(font);
    leftPanel.add(createLeftAlignedPanel(component));
    // Show confirmation for Cancel Replace
    component = accounts.getProperty("Show confirmation for Cancel/Replace").getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Show confirmation for Cancel/Replace"));
    ((JCheckBox) component).setFont(font);
    leftPanel.add(createLeftAlignedPanel(component));
    // Show warning if order will be immediately filled
    component = accounts.getProperty("Show warning if order will be immediately filled").getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Show warning if order will be immediately filled"));
    ((JCheckBox) component).setFont(font);
    leftPanel.add(createLeftAlignedPanel(component));
    // Show order number after order is placed
    component = accounts.getProperty("Show order number after order is placed").getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Show order number after order is placed"));
    ((JCheckBox) component).setFont(font);
    leftPanel.add(createLeftAlignedPanel(component));
    // Show order number dialog, wrapped onto two lines
    component = accounts.getProperty("Show order number dialog for orders placed by Shared Order Book group members").getOrCreateComponent();
    String testString = Messages.getMessage("OrderEntry", "Show order number dialog for orders placed by Shared Order Book group members");
    String testString1 = testString;
    String testString2 = "";
    // Captions longer than 45 characters are split at character 45 into two HTML lines, possibly
    // in the middle of a word; a 70-character message becomes 45 and 25 characters. Shorter
    // captions get an empty second line.
    if (testString.length() > 45) {
      testString1 = testString.substring(0, 45);
      testString2 = testString.substring(45, testString.length());
    }

    ((JCheckBox) component).setText("<html>" +testString1+ "<br>" +testString2 + "</html>");
    ((JCheckBox) component).setFont(font);
    leftPanel.add(createLeftAlignedPanel(component));

    if(FeatureGate.isOrderTicketResetEnabled()){
      component = accounts.getProperty("Reset the Order Ticket after order placement").getOrCreateComponent();
      ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Reset the Order Ticket after order placement"));
      ((JCheckBox) component).setFont(font);
      leftPanel.add(createLeftAlignedPanel(component));
    }
    // Fills settings
    TitledBorder fillBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Fills"));
    fillBorder.setTitleFont(font);

    ComponentPanel fillPanel = new ComponentPanel();
    fillPanel.setLayout(new BoxLayout(fillPanel, BoxLayout.Y_AXIS));

    Property remainingTotalProp = accounts.getProperty("Show remaining/total quantities on partially filled orders");
    component = remainingTotalProp.getOrCreateComponent();
    ((CVSCheckBox) component).setText(Messages.getMessage("General", "Show remaining/total quantities on partially filled orders"));
    ((CVSCheckBox) component).setFont(font);

    fillPanel.add(createLeftAlignedPanel(component));

    // Captures the starting value for remainingTotalChanged. This tab is always added, so the
    // capture happens on every build.
    Object remainingTotalValue = remainingTotalProp.getValue();
    if (remainingTotalValue instanceof Boolean) {
      showRemainingTotal = ((Boolean) remainingTotalValue).booleanValue();
    }

    // Show Electronic Spread Fills
    fillPanel.add(Box.createVerticalStrut(5));
    JPanel spreadFillPanel = createAccountRow(Messages
        .getMessage("OrderEntry", "Show Electronic Spread Fills"), accounts, "Show Electronic Spread Fills",
        leftWidth2, height);
    fillPanel.add(spreadFillPanel);
    // save the initial value for comparison in onCommand.
    initialSpreadFills = accounts.getProperty("Show Electronic Spread Fills").getValue().toString();
    fillPanel.add(Box.createVerticalStrut(5));
    fillPanel.add(Box.createVerticalGlue());

    ComponentPanel fillOuterPanel = new ComponentPanel();
    fillOuterPanel.setBorder(fillBorder);
    fillOuterPanel.setLayout(new BorderLayout());
    fillOuterPanel.add(fillPanel, BorderLayout.NORTH);

    // Order Entry connection settings
    TitledBorder connBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry",
        "Order Entry Connection"));
    connBorder.setTitleFont(font);

    ComponentPanel middlePanel = new ComponentPanel();
    middlePanel.setBorder(connBorder);

    middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
    // Start in
    JPanel middleActionPanel = createAccountRow(Messages.getMessage("OrderEntry", "Start in"), accounts, "Start in",
        leftWidth1, height);

    middlePanel.add(middleActionPanel);
    // Pad this one
    middlePanel.add(Box.createVerticalGlue());
    // Profit/Loss settings
    TitledBorder profitLossBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Profit/Loss"));
    profitLossBorder.setTitleFont(font);

    ComponentPanel profitLossPanel = new ComponentPanel();
    profitLossPanel.setBorder(profitLossBorder);

    profitLossPanel.setLayout(new BoxLayout(profitLossPanel, BoxLayout.Y_AXIS));
    JPanel offsetPanel = createAccountRow(Messages.getMessage("OrderEntry", "P/L Engine Offsetting Algorithm"),
        accounts, "P/L Engine Offsetting Algorithm", leftWidth3, height);
    profitLossPanel.add(offsetPanel);

    JPanel markToPanel = createAccountRow(Messages.getMessage("OrderEntry", "Mark Profit/Loss to"), accounts,
        "Mark Profit/Loss to", leftWidth3, height);
    profitLossPanel.add(markToPanel);

    // now add the include/exclude buttons
    includeSettlementsButton = new RadioButton("includeSettlements", Messages.getMessage("Charts",
        "Include Settlements"));
    includeSettlementsButton.setFont(font);
    excludeSettlementsButton = new RadioButton("excludeSettlements", Messages.getMessage("Charts",
        "Exclude Settlements"));
    excludeSettlementsButton.setFont(font);

    // Selecting only one button should be selected at a time
    ButtonGroup group2 = new ButtonGroup();
    group2.add(includeSettlementsButton);
    group2.add(excludeSettlementsButton);

    // Set the value of the radio button depending upon the value of the
    // property "Exclude Settlements"
    boolean exclude = ((Boolean)accounts.getProperty("Exclude Settlements").getValue()).booleanValue();
    // The property holds the exclude flag, so false preselects Include.
    if (exclude) {
      excludeSettlementsButton.setSelected(true);
    } else {
      includeSettlementsButton.setSelected(true);
    }

    ComponentPanel settlementsPanel = new ComponentPanel();
    settlementsPanel.setLayout(new BoxLayout(settlementsPanel, BoxLayout.X_AXIS));
    settlementsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    settlementsPanel.add(includeSettlementsButton);
    settlementsPanel.add(excludeSettlementsButton);

    profitLossPanel.add(settlementsPanel);

    TitledBorder optionBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry",
        "id_option_value_calculation"));

    optionBorder.setTitleFont(font);

    useCurrentPriceButton = new RadioButton("Use Current Price", Messages.getMessage("OrderEntry", "Use Current Price"));
    useCurrentPriceButton.setFont(font);
    useFairValueButton = new RadioButton("Use Fair Value", Messages.getMessage("OrderEntry", "Use Fair Value"));
    useFairValueButton.setFont(font);

    RadioGroup group3 = new RadioGroup();
    group3.addRadio(useCurrentPriceButton);
    group3.addRadio(useFairValueButton);

    String currentValue = (String) accounts.getProperty("For the Option Value Calculation").getValue();

    // Only 'Use Current Price' selects that button; anything else selects fair value, matching
    // what onCommand writes.
    if (currentValue.equals("Use Current Price")) {
      useCurrentPriceButton.setSelected(true);
      useFairValueButton.setSelected(false);
    } else {
      useCurrentPriceButton.setSelected(false);
      useFairValueButton.setSelected(true);
    }

    ComponentPanel panelOption = new ComponentPanel();
    panelOption.setBorder(optionBorder);
    panelOption.setLayout(new BoxLayout(panelOption, BoxLayout.X_AXIS));

    panelOption.add(Box.createHorizontalStrut(5));
    panelOption.add(useCurrentPriceButton);
    panelOption.add(useFairValueButton);
    panelOption.add(Box.createHorizontalGlue());

    TitledBorder mtmBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "id_mark_to_market"));

    mtmBorder.setTitleFont(font);

    ComponentPanel mtmPanel = new ComponentPanel();

    mtmPanel.setBorder(mtmBorder);
    mtmPanel.setLayout(new BoxLayout(mtmPanel, BoxLayout.Y_AXIS));

    AutoSizeLabel consumedPriceMessage = new AutoSizeLabel(Messages.getMessage("OrderEntry",
        "id_when_available_size_consumed"));
    consumedPriceMessage.setFont(font);

    ComponentPanel consumedPricePanel = new ComponentPanel();

    consumedPricePanel.setLayout(new BoxLayout(consumedPricePanel, BoxLayout.X_AXIS));
    consumedPricePanel.add(consumedPriceMessage);
    consumedPricePanel.add(Box.createHorizontalGlue());

    AutoSizeLabel futuresPriceMessage = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_for_futures_use"));
    futuresPriceMessage.setIcon(IconLoader.loadIcon(">"));
    futuresPriceMessage.setFont(font);

    futuresWeightedAverageButton = new RadioButton(ConsumedPriceType.WEIGHTED_AVERAGE.getCode(),
        ConsumedPriceType.WEIGHTED_AVERAGE.toString());

    futuresWeightedAverageButton.setFont(font);
    futuresEstimatedButton = new RadioButton(ConsumedPriceType.ESTIMATED.getCode(), ConsumedPriceType.ESTIMATED
        .toString());
    futuresEstimatedButton.setFont(font);

    RadioGroup futuresPriceGroup = new RadioGroup();

    futuresPriceGroup.addRadio(futuresWeightedAverageButton);
    futuresPriceGroup.addRadio(futuresEstimatedButton);

    // A stored WEIGHTED_AVERAGE code selects weighted average, and any other value selects
    // estimated. The options pair below follows the same rule.
    if (accounts.getProperty("MM Futures Price").getValue().equals(ConsumedPriceType.WEIGHTED_AVERAGE
        .getCode())) {

      futuresWeightedAverageButton.setSelected(true);
      futuresEstimatedButton.setSelected(false);
    } else {

      futuresWeightedAverageButton.setSelected(false);
      futuresEstimatedButton.setSelected(true);
    }

    ComponentPanel futuresPricePanel = new ComponentPanel();

    futuresPricePanel.setLayout(new BoxLayout(futuresPricePanel, BoxLayout.X_AXIS));
    futuresPricePanel.add(futuresPriceMessage);
    futuresPricePanel.add(Box.createHorizontalStrut(5));
    futuresPricePanel.add(futuresWeightedAverageButton);
    futuresPricePanel.add(futuresEstimatedButton);

    AutoSizeLabel optionsPriceMessage = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_for_options_use"));
    optionsPriceMessage.setIcon(IconLoader.loadIcon(">"));
    optionsPriceMessage.setFont(font);

    optionsWeightedAverageButton = new RadioButton(ConsumedPriceType.WEIGHTED_AVERAGE.getCode(),
        ConsumedPriceType.WEIGHTED_AVERAGE.toString());

    optionsWeightedAverageButton.setFont(font);
    optionsEstimatedButton = new RadioButton(ConsumedPriceType.ESTIMATED.getCode(), ConsumedPriceType.ESTIMATED
        .toString());
    optionsEstimatedButton.setFont(font);

    RadioGroup optionsPriceGroup = new RadioGroup();

    optionsPriceGroup.addRadio(optionsWeightedAverageButton);
    optionsPriceGroup.addRadio(optionsEstimatedButton);

    if (accounts.getProperty("MM Options Price").getValue().equals(ConsumedPriceType.WEIGHTED_AVERAGE
        .getCode())) {

      optionsWeightedAverageButton.setSelected(true);
      optionsEstimatedButton.setSelected(false);
    } else {

      optionsWeightedAverageButton.setSelected(false);
      optionsEstimatedButton.setSelected(true);
    }

    ComponentPanel optionsPricePanel = new ComponentPanel();

    optionsPricePanel.setLayout(new BoxLayout(optionsPricePanel, BoxLayout.X_AXIS));
    optionsPricePanel.add(optionsPriceMessage);
    optionsPricePanel.add(Box.createHorizontalStrut(5));
    optionsPricePanel.add(optionsWeightedAverageButton);
    optionsPricePanel.add(optionsEstimatedButton);

    mtmPanel.add(Box.createVerticalStrut(5));
    mtmPanel.add(consumedPricePanel);
    mtmPanel.add(Box.createVerticalStrut(5));
    mtmPanel.add(futuresPricePanel);
    mtmPanel.add(Box.createVerticalStrut(5));
    mtmPanel.add(optionsPricePanel);
    mtmPanel.add(Box.createVerticalStrut(5));

    TitledBorder miscBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Miscellaneous"));

    miscBorder.setTitleFont(font);

    ComponentPanel miscPanel = new ComponentPanel();

    miscPanel.setBorder(miscBorder);
    miscPanel.setLayout(new BoxLayout(miscPanel, BoxLayout.X_AXIS));

    ComponentPanel miscPanlLeft = new ComponentPanel();
    ComponentPanel miscPanlRight = new ComponentPanel();

    miscPanlLeft.setLayout(new BoxLayout(miscPanlLeft, BoxLayout.Y_AXIS));
    miscPanlRight.setLayout(new BoxLayout(miscPanlRight, BoxLayout.Y_AXIS));

    component = accounts.getProperty("Abbreviated Messages").getOrCreateComponent();
    ((JCheckBox) component).setText(Messages.getMessage("OrderEntry", "Abbreviated Messages"));
    ((JCheckBox) component).setFont(font);
    miscPanlLeft.add(WidgetFactory.createCheckBoxRow("Abbreviated Messages", accounts, font));

    component = accounts.getProperty("Allow pit and electronic to offset each other").getOrCreateComponent();
    ((CVSCheckBox) component).setText(Messages.getMessage("General", "Allow pit and electronic to offset each other"));
    ((CVSCheckBox) component).setFont(font);
    miscPanlLeft.add(WidgetFactory.createCheckBoxRow("Allow pit and electronic to offset each other", accounts, font));

    component = accounts.getProperty("Process background position monitors").getOrCreateComponent();
    ((CVSCheckBox) component).setText(Messages.getMessage("General", "Process background orders & positions monitors"));
    ((CVSCheckBox) component).setFont(font);
    miscPanlRight.add(WidgetFactory.createCheckBoxRow("Process background position monitors", accounts, font));

    component = accounts.getProperty("hideNotConnectedToServerWarning").getOrCreateComponent();
    ((CVSCheckBox) component).setText(Messages.getMessage("General", "id_place_order_warning_disconnected"));
    ((CVSCheckBox) component).setFont(font);
    miscPanlRight.add(WidgetFactory.createCheckBoxRow("hideNotConnectedToServerWarning", accounts, font));

    miscPanel.add(miscPanlLeft);
    miscPanel.add(Box.createHorizontalStrut(10));
    miscPanel.add(Box.createHorizontalGlue());
    miscPanel.add(miscPanlRight);

    ComponentPanel panelAll = new ComponentPanel();

    panelAll.setLayout(new BoxLayout(panelAll, BoxLayout.Y_AXIS));

    ComponentPanel panelHoriz = new ComponentPanel();

    panelHoriz.setLayout(new GridLayout(1, 2, 10, 5));
    panelHoriz.add(middlePanel);
    panelHoriz.add(profitLossPanel);

    ComponentPanel panelHoriz2 = new ComponentPanel();

    panelHoriz2.setLayout(new GridLayout(1, 2, 10, 5));

    ComponentPanel p11 = new ComponentPanel();

    p11.setLayout(new BoxLayout(p11, BoxLayout.Y_AXIS));
    p11.add(panelOption);
    p11.add(Box.createVerticalStrut(5));
    p11.add(mtmPanel);
    p11.add(Box.createVerticalStrut(5));
    p11.add(fillOuterPanel);
    panelHoriz2.add(leftPanel);
    panelHoriz2.add(p11);

    panelAll.add(Box.createVerticalStrut(5));
    panelAll.add(panelHoriz);
    panelAll.add(Box.createVerticalStrut(5));
    panelAll.add(panelHoriz2);
    panelAll.add(Box.createVerticalStrut(5));
    panelAll.add(miscPanel);
    panelAll.add(Box.createVerticalGlue());
    panelAll.add(Box.createVerticalStrut(5));
    panelAll.add(Box.createVerticalGlue());

    // Unlike most tabs, the scroll pane is wrapped in a panel, so this method returns a
    // ComponentPanel.
    JScrollPane verticalScrollPane = new JScrollPane(panelAll, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    verticalScrollPane.setBorder(BorderFactory.createEmptyBorder());
    WidgetFactory.applyScrollSpeed(verticalScrollPane);

    ComponentPanel outerPanel = new ComponentPanel();
    outerPanel.setLayout(new BorderLayout());
    outerPanel.add(verticalScrollPane, BorderLayout.CENTER);
    return outerPanel;
  }

  // Contingent orders
  private JScrollPane createNotificationsPanel() {
    // Builds the Contingent Orders tab content, which createTabbedPane adds only under its feature
    // gate. The content receives accounts and changeHandler.
    ContingentOrdersTab notificationPanel = new ContingentOrdersTab(accounts, changeHandler);
    JScrollPane pane = new JScrollPane(notificationPanel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  // Cross warnings
  private JScrollPane createCrossWarningsPanel() {
    // Assigns presetsEditor, which onCommand checks for edits on Ok. It stays null when this tab
    // is skipped.
    presetsEditor = new CrossWarningPanel(accounts, changeHandler);
    // Main panel
    JScrollPane pane = new JScrollPane(presetsEditor);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  private JScrollPane createOrderPreviewPanel() {
    // orderPreviewPanel is read on Ok for its color mode and destroyed in destroy, so this tab is
    // built on every path.
    orderPreviewPanel = new OrderPreviewPreferencesPanel(accounts, changeHandler);
    JScrollPane pane = new JScrollPane(orderPreviewPanel);
    WidgetFactory.applyScrollSpeed(pane);
    return pane;
  }

  private JScrollPane createGiveUpsPanel()
  {
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new BorderLayout());
      // GiveUpManager builds the panel here; onCommand saves its items and destroy closes it.
      panel.add(GiveUpManager.getInstance().buildPanel(), BorderLayout.CENTER);
      JScrollPane pane = new JScrollPane(panel);
      WidgetFactory.applyScrollSpeed(pane);
      return pane;
  }


  /**
   * Sets all three sizes to the same value, so BoxLayout keeps the component at exactly width by
   * height.
   */
  private void setFixedSize(JComponent component, int width, int height) {
    Dimension size = new Dimension(width, height);
    component.setMinimumSize(size);
    component.setMaximumSize(size);
    component.setPreferredSize(size);
  }

  /**
   * Delegates to the templates pane shown in the accounts tab.
   */
  public void setTemplates(OverrideAccountsStruct templates) {
    templatesPanel.setAccounts(templates);
  }

  /**
   * Reads the accounts back from the same templates pane.
   */
  public OverrideAccountsStruct getTemplates() {
    return templatesPanel.getAccounts();
  }

    /**
     * Only a change to false prompts: the warning and a confirmation question are shown, and
     * wasConfirmed is read after showPopupTitled returns. Declining sets the property back to
     * true; if that change comes back here, the value is true and no dialog appears. A property
     * that is not a BoolProperty is caught and reported.
     */
    private void suppressMarketMakerWarning(Property property) {
      try {
      BoolProperty boolProperty = (BoolProperty) property;
      if (boolProperty.getValue().equals(Boolean.FALSE)) {
        String warningMsg = Messages.getMessage("OrderEntry", "market_maker_warning") + "\n"
            + Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
        ConfirmationDialog dialog = new ConfirmationDialog(warningMsg, true);
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
        boolean confirmed = dialog.wasConfirmed();
        dialog.destroy();
        if (!confirmed) {
          boolProperty.setValue(Boolean.TRUE);
        }
      }
      }
      catch (Throwable e) {
          ErrorReporter.report(e, getClass(), "Market Maker suppress notifications warning");
      }
    }
}
