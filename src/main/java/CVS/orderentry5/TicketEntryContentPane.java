/*
 * Workspace content pane for the multi-leg order ticket. It owns an OrderEntryPanel, an
 * OrderSettings object and two toolbar selectors for leg type and leg count, and keeps all three
 * in step. beforeLayout must run before content is built, because it creates the settings, panel,
 * selectors and listeners that createContentPanel and the later handlers use. Settings are read
 * and pushed into the selectors and panel in setupContent and written back in updateContent. An
 * incoming pending operation in loadTrigger drives the panel and selectors directly and sets
 * loadingFromTrigger so that stored settings do not override it.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.PendingOperation;
import CVS.orderentry.SettingsManager;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.orderentry.grid.GridRefreshListener;
import CVS.orderentry.grid.OrdersGridUtil;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ExternalFrame;
import CVS.workspace.KeyStrokes;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.Descriptor;
import load.descriptors.ItemDescriptor;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class TicketEntryContentPane extends AbstractContentPane implements LegsNumberListener, LegsTypeListener
{
  private OrderEntryAPI accountState;
  OrderEntryPanel ticketPanel;
  private OrderSettings ticketSettings;
  /**
   * True while the ticket was filled from an incoming pending operation; setupContent then keeps
   * the selector values instead of reloading them from settings.
   */
  private boolean loadingFromTrigger = false;
  /**
   * Watermark drawn by TicketEntryPaintPane; null when paper trading was off when beforeLayout
   * ran.
   */
  Overlay overlayPainter;
  private LegsTypeSelector legsTypeSelector;
  private LegsNumberSelector legsNumberSelector;
  /**
   * True in an external frame, as set in setToolBarVisible; settings are then stored and read
   * under the label instead of the name.
   */
  private boolean useAlternateSettings;
  /**
   * Set by loadContent after it loads the defaults; it makes saveContent read from the settings
   * path.
   */
  private boolean settingsDirty = false;
  /**
   * Guards the one-time grid load in saveContent.
   */
  private boolean settingsApplied;
  TicketEntryPaintPane overlayPane;
  private PaperTradingListener paperTradingListener;

  public TicketEntryContentPane(ResourceDescriptor resourceDescriptor, CVSModulesFactory modulesFactory)
  {
    super(resourceDescriptor, modulesFactory);
    resizeToFit(FontFactory.getInstance().resolveDefaultSize());
    settingsApplied = false;
  }

  @Override
  public void destroy()
  {
    if (canClose())
      return;
    try
    {
      legsTypeSelector.removeListener(this);
      legsTypeSelector.destroy();
      legsNumberSelector.removeListener(this);
      legsNumberSelector.destroy();
      if (loadingFromTrigger)
      {
        OrderEntryToolbar accountSelector = OrderEntryToolbar.getExisting();
        if (accountSelector != null)
          accountSelector.setAccountNumber("");
      }
      // Removes the listener added in beforeLayout so the shared setting no longer refers to this
      // pane.
      SettingsManager.getInstance().getSettings().getProperty("Paper Trading").removeChangeListener(paperTradingListener);
      if (ticketPanel != null)
      {
        ticketPanel.destroy();
        ticketPanel = null;
      }
      if (ticketSettings != null)
      {
        ticketSettings.release();
        ticketSettings = null;
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass());
    }
    super.destroy();
  }

  @Override
  protected void beforeLayout()
  {
    super.beforeLayout();
    loadingFromTrigger = false;
    accountState = OrderEntryAPI.getInstance();
    // The frame's settings file gives the name, and the external file name becomes the label used
    // when useAlternateSettings is set.
    String fileName = getSettings().getFileName();
    String defaultFileName = OrderSettings.defaultFileName(getFrameType());
    String externalFileName = OrderSettings.externalFileName(getFrameType());
    ticketSettings = new OrderSettings(fileName, defaultFileName);
    ticketSettings.setLabel(externalFileName);
    ticketPanel = new OrderEntryPanel(this, accountState);
    // The watermark is chosen once, here, from the Paper Trading setting as it stands now.
    overlayPainter = isPaperTrading() ? Watermarks.createPaperTrade() : null;
    legsTypeSelector = new LegsTypeSelector();
    legsTypeSelector.addListener(this);
    legsNumberSelector = new LegsNumberSelector();
    legsNumberSelector.addListener(this);
    paperTradingListener = new PaperTradingListener(this);
    SettingsManager.getInstance().getSettings().getProperty("Paper Trading").addChangeListener(paperTradingListener);
  }

  @Override
  protected JComponent createContentPanel()
  {
    // The overlay sits on layer 1 above the ticket panel on layer 0 and is non-opaque, so the
    // panel shows through and the watermark paints on top; TicketEntryLayeredPane keeps both the
    // same size.
    overlayPane = new TicketEntryPaintPane(this);
    overlayPane.setOpaque(false);
    TicketEntryLayeredPane layeredPane = new TicketEntryLayeredPane(this);
    layeredPane.add(ticketPanel, Integer.valueOf(0));
    layeredPane.add(overlayPane, Integer.valueOf(1));
    ComponentPanel contentPanel = new ComponentPanel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(layeredPane, "Center");
    return contentPanel;
  }

  @Override
  protected Component createButton(String name, String label, String command, String tooltip, String icon, boolean flag, boolean otherFlag)
  {
    // The two selector commands return the existing selector components instead of a new button,
    // so the toolbar and this pane share one instance of each.
    if (command == "Legs Type Selector")
      return legsTypeSelector;
    if (command == "Legs Number Selector")
      return legsNumberSelector;
    return super.createButton(name, label, command, tooltip, icon, flag, otherFlag);
  }

  @Override
  public byte getTraversalMode()
  {
    return 0;
  }

  @Override
  public byte getFocusMode()
  {
    return 1;
  }

  private void toggleCheckbox(OrderLegPanel legPanel)
  {
    try
    {
      // When a leg is unchecked, focus moves to the first of the panel's enabled components.
      legPanel.setChecked(!legPanel.isChecked());
      legPanel.refreshLater();
      if (!legPanel.isChecked())
        ((Component)ticketPanel.getEnabledComponents().first()).requestFocus();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass());
    }
  }

  @Override
  protected void handleCommand(String command)
  {
    // The four checkbox commands come from the Alt key bindings in registerKeyActions and map to
    // the first and second buy and sell legs.
    if (command.equals("First Buy Checkbox"))
      toggleCheckbox(ticketPanel.getBuyLeg(0));
    else if (command.equals("Second Buy Checkbox"))
      toggleCheckbox(ticketPanel.getBuyLeg(1));
    else if (command.equals("First Sell Checkbox"))
      toggleCheckbox(ticketPanel.getSellLeg(0));
    else if (command.equals("Second Sell Checkbox"))
      toggleCheckbox(ticketPanel.getSellLeg(1));
    else if (command.equals("Preferences"))
    {
      if (OrdersGridUtil.isAvailable())
        showPreferences();
    }
    else
      super.handleCommand(command);
  }

  @Override
  protected void refreshContent()
  {
    // Picks the file to save to: the label in an external frame, otherwise the settings name.
    String name = ticketSettings.getName();
    if (useAlternateSettings)
      name = ticketSettings.getLabel();
    else if (settingsDirty)
      name = ticketSettings.getName();
    ticketSettings.saveSettings(name);
  }

  @Override
  public void updateContent()
  {
    if (canClose())
      return;
    // Copies the selectors' current values, and the panel's busy flag under "show templates", into
    // the settings before saving, so setupContent can restore them.
    ticketSettings.setLegsType(legsTypeSelector.getLegsType());
    ticketSettings.setLegsNumber(legsNumberSelector.getLegsNumber());
    ticketSettings.getSettings().getProperty("show templates").setValue(Boolean.valueOf(ticketPanel.isBusy()));

    String name = ticketSettings.getName();
    if (useAlternateSettings)
      name = ticketSettings.getLabel();
    else if (settingsDirty)
      name = ticketSettings.getName();
    ticketSettings.saveSettings(name);
    ticketPanel.refreshGridName(useAlternateSettings);
  }

  /**
   * The orders grid is saved again whenever its rows change.
   */
  GridRefreshListener getGridListener()
  {
    return () -> {
      if (ticketPanel != null)
        ticketPanel.refreshGridName(useAlternateSettings);
    };
  }

  public void resetOrderEntrySettings()
  {
    // Only a trigger-loaded ticket saves here; otherwise the settings are left as they are.
    if (loadingFromTrigger)
      updateContent();
  }

  @Override
  public void saveContent()
  {
    if (canClose())
      return;
    // Reads settings from the label in an external frame, from the path after loadContent marked
    // them dirty, and from the name otherwise.
    String name = ticketSettings.getName();
    if (useAlternateSettings)
      name = ticketSettings.getLabel();
    else if (settingsDirty)
      name = ticketSettings.getPath();
    ticketSettings.loadSettings(name);
    // The grid is loaded only on the first call; later calls reload only the settings.
    if (!settingsApplied)
    {
      ticketPanel.loadGrid(useAlternateSettings);
      settingsApplied = true;
    }
  }

  @Override
  protected void setupContent()
  {
    try
    {
      // Unless a trigger filled the ticket, stored settings are read and pushed into both
      // selectors; after a trigger the selectors keep what loadTrigger set.
      if (!loadingFromTrigger)
        saveContent();
      LegType legType = legsTypeSelector.getLegsType();
      if (!loadingFromTrigger)
      {
        legType = ticketSettings.getLegsType();
        legsTypeSelector.setLegsType(legType);
      }
      ticketPanel.updateLegs(legType);

      LegCount legCount = legsNumberSelector.getLegsNumber();
      if (!loadingFromTrigger)
      {
        legCount = ticketSettings.getLegsNumber();
        legsNumberSelector.setLegsNumber(legCount);
      }
      ticketPanel.setLegsLayout(legCount);
      boolean showTemplates = false;
      WorkspaceFrame frame = getFrameReference();
      // Templates can show only in an internal frame; in any other frame the stored flag is
      // ignored and busy is set to false.
      if ((frame != null) && (frame.getFrameType().equals("internal")))
        showTemplates = ((Boolean)ticketSettings.getSettings().getProperty("show templates").getValue()).booleanValue();
      ticketPanel.setBusy(showTemplates);
      ticketPanel.applySettings(ticketSettings);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Ticket Entry - apply settings");
    }
  }

  private void applySettings(OrderSettings settings)
  {
    ticketSettings.copyFrom(settings);
  }

  @Override
  public void loadContent()
  {
    if (canClose())
      return;
    // External frames keep their own file, so defaults are loaded only for the other frames;
    // settingsDirty then makes saveContent read from the path.
    if (!useAlternateSettings)
    {
      settingsDirty = true;
      ticketSettings.loadDefaultSettings();
    }
  }

  @Override
  protected void onAddAction(Descriptor descriptor)
  {
    // Only an ItemDescriptor carries a pending operation; any other descriptor is reported, yet it
    // is still set on the frame below.
    if ((descriptor == null) || (canClose()))
      return;
    try
    {
      if ((descriptor instanceof ItemDescriptor))
      {
        ItemDescriptor itemDescriptor = (ItemDescriptor)descriptor;
        loadTrigger(itemDescriptor.getItem());
      }
      else
      {
        ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."), getClass(), "loadDescriptor: " + descriptor);
      }
      WorkspaceFrame frame = getFrame();
      if (frame != null)
        frame.setDescriptor(descriptor);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "loadDescriptor: " + descriptor);
    }
  }

  private void loadTrigger(PendingOperation operation)
  {
    if ((operation == null) || (canClose()))
      return;
    // Set before the checks so the panel and selector calls below see trigger mode; a submit (type
    // 0) without a current leg security or without legs clears it, so stored settings apply
    // instead.
    loadingFromTrigger = true;
    try
    {
      PendingOperation pendingOperation = operation;
      MultiLegOrder order = pendingOperation.getAccount();
      byte type = pendingOperation.getType();
      if (type == 0)
      {
        if ((pendingOperation.getAccount() != null) && (pendingOperation.getAccount().getCurrentLegSecurity() == null))
        {
          loadingFromTrigger = false;
        }
        if ((pendingOperation.getAccount() == null) || (pendingOperation.getAccount().getLegCount() == 0))
        {
          loadingFromTrigger = false;
        }
      }
      // Care is enabled only for an order with at least one leg.
      boolean hasLegs = (order != null) && (order.getLegCount() > 0);
      ticketPanel.setCareEnabled(hasLegs);
      // The operation type picks the panel view: types 3 and 9 use the fill record, 1, 2, 5, 7 and
      // 8 the cancel record, and 0, 4 and 6 the order alone, with 4 also requesting buy/sell.
      if (type == 3)
        ticketPanel.showPositionEntry(pendingOperation.getFillRecord(), order);
      else if (type == 1)
        ticketPanel.showPositionEntry(pendingOperation.getCancelRecord(), order);
      else if (type == 2)
        ticketPanel.showPositionReplace(pendingOperation.getCancelRecord(), order);
      else if (type == 5)
        ticketPanel.showPositionClose(pendingOperation.getCancelRecord(), order);
      else if (type == 8)
        ticketPanel.showPositionAdd(pendingOperation.getCancelRecord(), order);
      else if (type == 7)
      {
        // A duplicate takes its pricing from the operation's item descriptor when the order has
        // none.
        if ((order.getPricing() == null) && (pendingOperation.getOrder() != null))
          order.setPricing((Security)pendingOperation.getOrder().getDescriptor());
        ticketPanel.showPositionDuplicate(pendingOperation.getCancelRecord(), order);
      }
      else if (type == 9)
        ticketPanel.showPositionReplace(pendingOperation.getFillRecord(), order);
      else if (type == 0)
        ticketPanel.showSubmitted(order);
      else if (type == 6)
        ticketPanel.showRejected(order);
      else if (type == 4)
      {
        ticketPanel.showSubmitted(order);

        ticketPanel.requestBuySell();
      }
      AccountDescription accountDescription = pendingOperation.getOrder();
      if (accountDescription != null)
        ticketPanel.selectItem(accountDescription);
      // Leg type follows the order's legs; null leaves the selector unchanged.
      LegType legType = determineLegsType(order);
      if (legType != null)
        legsTypeSelector.setLegsType(legType);
      if ((order != null) && (loadingFromTrigger))
      {
        int legs = order.getLegCount();
        LegCount legCount = LegCount.SIDEBYSIDE;
        // saveContent reloads the settings first, so the comparison below uses the stored count.
        saveContent();
        // The count is changed only when the saved count isn't SIDEBYSIDE or the order was
        // rejected (type 6); then 1 to 4 legs map to their count and any other number requests
        // SIDEBYSIDE. For example, three legs with a saved TwoLegs request ThreeLegs.
        if ((ticketSettings.getLegsNumber() != legCount) || (type == 6))
        {
          if (legs == 1)
            legCount = LegCount.OneLeg;
          else if (legs == 2)
            legCount = LegCount.TwoLegs;
          else if (legs == 3)
            legCount = LegCount.ThreeLegs;
          else if (legs == 4)
            legCount = LegCount.FourLegs;
          requestLegsNumber(legCount);
        }
      }
      ticketPanel.setBusy(false);
      return;
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "load CVSOrderEntryTriggeringObject");
    }
  }

  void applyActionState(String key, boolean value)
  {
    super.setFrameFlag(key, value);
    // The workspaces frame is brought to front later, after the current event finishes.
    SwingUtils.invokeLater(new TicketEntryFocusTask(this));
  }

  @Override
  protected void onReady()
  {
    try
    {
      updateContent();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "CVSOrderEntryTicketContentPane - run when frame is closing");
    }
  }

  @Override
  public void setToolBarVisible(boolean visible)
  {
    super.setToolBarVisible(visible);
    // useAlternateSettings is recomputed from the current frame on each call, and the panel's
    // account mode follows toolbar visibility.
    useAlternateSettings = (getFrameReference() instanceof ExternalFrame);
    if (visible)
      ticketPanel.setAccountMode(true);
    else
      ticketPanel.setAccountMode(false);
    resizeToFit(FontFactory.getInstance().resolveDefaultSize());
  }

  final boolean isPaperTrading()
  {
    return ((Boolean)SettingsManager.getInstance().getSetting("Paper Trading")).booleanValue();
  }

  @Override
  public ObjectListView getDefaultSelection()
  {
    return ticketPanel != null ? ticketPanel.getEnabledComponents() : null;
  }

  @Override
  protected void registerKeyActions()
  {
    super.registerKeyActions();
    registerKeyBinding(KeyStrokes.alt1b.getKeyCode(), KeyStrokes.alt1b.getModifiers(), "First Buy Checkbox");
    registerKeyBinding(KeyStrokes.alt2b.getKeyCode(), KeyStrokes.alt2b.getModifiers(), "Second Buy Checkbox");
    registerKeyBinding(KeyStrokes.alt3b.getKeyCode(), KeyStrokes.alt3b.getModifiers(), "First Sell Checkbox");
    registerKeyBinding(KeyStrokes.alt4b.getKeyCode(), KeyStrokes.alt4b.getModifiers(), "Second Sell Checkbox");
  }

  @Override
  public XmlNode createPublishData()
  {
    return null;
  }

  @Override
  public void onActiveEvent(XmlNode element)
  {
  }

  @Override
  protected void onPreShow()
  {
    if (ticketPanel != null)
      ticketPanel.updateHeaderText();
  }

  @Override
  protected void onPostShow()
  {
    // The account part of the top panel depends on the frame type, known once shown.
    if (ticketPanel != null)
      ticketPanel.refreshTopPanel();
  }

  @Override
  protected void onActiveEvent(ModuleConfig config)
  {
  }

  @Override
  protected void onInactiveEvent(ModuleConfig config)
  {
  }

  @Override
  public void applyMenuFont(int fontType, int fontSize, Font font)
  {
    try
    {
      super.applyMenuFont(fontType, fontSize, font);
      ticketPanel.applyFontSize(fontSize, font);
      resizeToFit(fontSize);

      ToolsBar toolBarModel = getToolBarModel();
      Object selectorFont;
      // Wide toolbar labels keep the menu font's size; otherwise the legs type selector uses a
      // fixed 12-point plain font.
      if ((toolBarModel != null) && (toolBarModel.wideLabels))
        selectorFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
      else
        selectorFont = FontFactory.deriveFontBySizeAndStyle(font, 12.0F, FontStyle.STYLE_PLAIN);
      legsTypeSelector.updateFont((Font)selectorFont);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Ticket Entry - update font size");
    }
  }

  @Override
  public void legsTypeChanged(LegType legType)
  {
    // Selector callback that keeps the panel and the settings in step with the user's choice.
    try
    {
      if (ticketPanel != null)
        ticketPanel.updateLegs(legType);
      ticketSettings.setLegsType(legType);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Ticket Entry - event legs type selected");
    }
  }

  private LegType determineLegsType(MultiLegOrder order)
  {
    LegType legType = null;
    try
    {
      // Any option leg makes the type OPTIONS at once; otherwise a single non-null leg gives
      // FUTURES, and an order that is null or has no non-null legs gives null. A future followed
      // by an option returns OPTIONS.
      if (order != null)
      {
        ContractFactory contractFactory = ContractFactory.getInstance();
        for (int i = 0; i < order.getLegCount(); i++)
        {
          Contract contract = order.getLegSecurity(i);
          if (contract != null)
          {
            if (contractFactory.isOption(contract))
              return LegType.OPTIONS;
            legType = LegType.FUTURES;
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Ticket Entry - determine legs type for entry");
    }
    return legType;
  }

  // Scales the base size with the font size, limited by the usable screen area.
  private void resizeToFit(int fontSize)
  {
    try
    {
      int baseWidth = 1178;
      int baseHeight = 625;
      if (ticketPanel.isDetailsVisible())
        baseHeight += 25;
      // For example, font 16 with details hidden gives 16*1178/12 = 1570 by 16*625/12 = 833; on a
      // 1920 by 1080 usable screen the height cap of 730 applies, and the floors that follow keep
      // both values at least the base size even on smaller screens.
      int width = fontSize * baseWidth / 12;
      int height = fontSize * baseHeight / 12;
      int screenWidth = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).width;
      int screenHeight = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height;
      if (width > screenWidth - 300)
        width = screenWidth - 300;
      if (height > screenHeight - 350)
        height = screenHeight - 350;
      if (width < baseWidth)
        width = baseWidth;
      if (height < baseHeight)
        height = baseHeight;
      setDefaultSize(width, height);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Order Ticket - update component sizes");
    }
  }

  @Override
  public void legsNumberChanged(LegCount legCount)
  {
    try
    {
      if (ticketPanel != null)
        ticketPanel.setLegsLayout(legCount);
      ticketSettings.setLegsNumber(legCount);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Ticket Entry - event legs number selected");
    }
  }

  public void requestLegsNumber(LegCount legCount)
  {
    if (legCount == null)
      return;
    // Null requests are ignored first; off the event thread the caller blocks in invokeAndWait
    // while LegsNumberChangeTask reruns this method on the event thread.
    if (!SwingUtils.isOnEventThread())
    {
      SwingUtils.invokeAndWait(new LegsNumberChangeTask(this, legCount));
      return;
    }
    try
    {
      // The selector is updated along with the layout so both show the same count.
      legsNumberSelector.setLegsNumber(legCount);
      ticketPanel.setLegsLayout(legCount);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Ticket Entry - request legs number change to: " + legCount);
    }
  }

  public void requestLegsType(LegType legType)
  {
    // Only a different type is set, so a request for the current type leaves the selector alone.
    if (legsTypeSelector.getLegsType() != legType)
      legsTypeSelector.setLegsType(legType);
  }

  @Override
  protected void initSize(int size)
  {
  }

  @Override
  protected int getDefaultWidth()
  {
    // Internal frames, and a pane without a panel, use a fixed 1180 by 650; other frames take the
    // panel's preferred size.
    if ((ticketPanel != null) && (!isInternalMode()))
      return ticketPanel.getPreferredSize().width;
    return 1180;
  }

  @Override
  protected int getDefaultHeight()
  {
    if ((ticketPanel != null) && (!isInternalMode()))
      return ticketPanel.getPreferredSize().height;
    return 650;
  }

  private boolean isInternalMode()
  {
    WorkspaceFrame frame = getFrameReference();
    return (frame != null) && (frame.getFrameType().equals("internal"));
  }

  private void showPreferences()
  {
    // The dialog edits a clone, and only an apply copies its values back through applySettings;
    // the second argument is true outside external frames.
    OrderSettings settingsCopy = (OrderSettings)ticketSettings.clone();
    TicketSettingsPanel settingsPanel = new TicketSettingsPanel(settingsCopy, !useAlternateSettings);
    HashMap<String, String> map = new HashMap<>(1);
    map.put("frame", getFrameReference().getTitle());
    settingsPanel.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
    settingsPanel.showDialog(this, true);
    if (settingsPanel.isApplyRequested())
    {
      // Undo snapshots keyed by the frame name are taken before and after the settings are applied
      // and registered together.
      StringKeyUndoAction undoBefore = new StringKeyUndoAction(getFrameName());
      OrderSettings settings = settingsPanel.getContext();
      applySettings(settings);
      applySettingsToLegs(settings);
      ticketPanel.applySettings(settings);
      StringKeyUndoAction undoAfter = new StringKeyUndoAction(getFrameName());
      UndoManager.ensureInstance().addUndoable(undoBefore, undoAfter);
    }
    // The dialog is destroyed whether or not an apply was requested.
    settingsPanel.destroy();
  }

  private void applySettingsToLegs(OrderSettings settings)
  {
    legsNumberSelector.setLegsNumber(settings.getLegsNumber());
    legsTypeSelector.setLegsType(settings.getLegsType());
  }
}
