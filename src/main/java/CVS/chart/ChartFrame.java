/*
 * Hosts one chart window in the workspace and forwards menu, toolbar, hotkey and lifecycle events
 * to a single ChartContainer2 pane. beforeLayout builds the pane and every listener and
 * collection, so it must run before any other method touches them. Load requests arrive as
 * descriptors and are routed to a regular, point-and-figure or spread chart load on the pane,
 * while settings are saved, loaded and reset through the pane under the settings name. Registered
 * ChartLifecycleListeners are told about constraint changes and about activation. Most entry
 * points return early once canClose() reports true.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.quotes.DataSourceSettings;
import CVS.quotes.HistoricalApi;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.test.InstanceMonitor;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.buttons.ToggleActionSource;
import CVS.ComponentsV2.buttons.ToggleGroup;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.conditionalorders.ConditionalOrdersSupport;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.InstrumentType;
import CVS.i18n.Messages;
import CVS.chart.AbstractIndicator;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryLegendDialog;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.q.c.hotkeys.HotkeyDispatcher;
import CVS.q.c.hotkeys.KeyBinding;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.ModelDescriptor;
import load.descriptors.TargetDescriptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JComponent;

/**
 * Many interface methods here are thin adapters onto the frame's menu model: flags become menu
 * check marks, overrides become enabled states and entries become menu labels.
 */
public class ChartFrame extends ObservableBase implements ComponentRegistrar, ChartPanelModel
{
  /**
   * Created in beforeLayout and returned by createContentPanel as the window content; nearly every
   * method delegates to it, so it is null until beforeLayout has run.
   */
  protected ChartContainer2 chartPane;
  /**
   * Collects the toggle sources taken off the toolbar in populateToolBarComponents before they are
   * disposed.
   */
  private ToggleGroup toggleGroup;
  /**
   * Searched by title in findChartType; performAction toggles a matching entry in and out of the
   * pane's active collection.
   */
  private ObjectList chartTypes;
  /**
   * Holds ChartLifecycleListeners added through addListener and removed by identity; setSettings
   * and the activation notifiers walk it in index order.
   */
  private ObjectList frameListeners;
  /**
   * The same dispatcher serves three roles: its bindings are registered as key actions,
   * performAction dispatches parsed commands to it, and getKeyBindings and getHotkeys both return
   * it.
   */
  private HotkeyDispatcher keyBindings;
  static String undoLabel = "Undo";
  static String redoLabel = "Redo";
  /**
   * Registered with the customer handler in the constructor and removed and cleared in dispose.
   */
  private ChartDataListener dataListener;
  private ChartPaneListener paneListener;
  /**
   * Added as a frame listener in beforeLayout and removed in dispose.
   */
  private ChartSelectionListener windowListener;
  private ChartFocusListener focusListener;
  /**
   * Created only when conditional-order support is enabled, and registered only when a
   * ConditionalOrdersManager instance exists at that moment.
   */
  private ChartSelectionListener2 selectionListener;
  /**
   * setSettings replaces a null argument with a fresh ChartSettings, so once beforeLayout has run
   * this field stays non-null; showPopup reads its popupEnabled flag.
   */
  private ChartSettings frameSettings;

  /**
   * Sets the default window size from the size TriggeringManager keeps for the localized "Charts"
   * menu name, then fixes the starting menu state: reload is on, and the alarm and
   * conditional-order entries are off until something enables them (onConnectionChanged does so
   * for "New Conditional Order").
   */
  public ChartFrame(ResourceDescriptor resourceDescriptor, SettingsStore settingsStore)
  {
    super(resourceDescriptor, settingsStore);

    // Paired with onInstanceReleased in dispose, so each frame that is fully disposed balances its
    // creation count.
    InstanceMonitor.getInstance().onInstanceCreated(getClass());

    Dimension defaultSize =
        TriggeringManager.getInstance().getDefaultSize(
            Messages.getMessage("MenuItems", "Charts"));
    setDefaultSize(defaultSize.width, defaultSize.height);
    setMenuEnabled("Reload Chart", true);
    setMenuEnabled("New Alarm", false);
    setMenuEnabled("Chart Alarms", false);
    setMenuEnabled("New Conditional Order", false);
    setMenuEnabled("Conditional Order", false);
    // the connection read at open (beforeLayout runs in the base constructor, before the lines above)
    if (ConditionalOrdersSupport.isEnabled() && ConditionalOrdersManager.getInstance() != null)
      ConditionalOrdersManager.getInstance().checkAdapterConnection();

    // The data listener goes to the same customer handler that dispose later unregisters it from.
    dataListener = new ChartDataListener(this);
    ServerAPI.getInstance().getCustomerHandler().addListener(dataListener);
  }

  /**
   * Picks the pane mode from the frame name and then builds every collection, listener and the
   * pane itself.
   */
  @Override
  protected void beforeLayout()
  {
    // Once canClose() is true, this does nothing, and the base class is not initialized
    // either.
    if (canClose())
    {
      return;
    }

    super.beforeLayout();
    try
    {
      // Mode 0 is the fallback for any other name, so for example a frame named "Spread Charts"
      // gets 2 and "Charts" gets 0.
      int mode = 0;

      if (getFrameName().equals("P&F Charts"))
      {
        mode = 1;
      }
      else
      {
        if (getFrameName().equals("Spread Charts"))
        {
          mode = 2;
        }
      }
      // The pane must exist before the series listener and property forwarder are attached to it,
      // which is why it is built ahead of them.
      frameSettings = new ChartSettings();
      frameListeners = new ObjectList(1);
      keyBindings = new HotkeyDispatcher();
      // The int mode is narrowed to a byte; only 0, 1 and 2 can reach this point.
      chartPane = new ChartContainer2((byte)mode, this);
      toggleGroup = new ToggleGroup();
      paneListener = new ChartPaneListener(this);
      chartPane.addSeriesListener(paneListener);
      chartTypes = new ObjectList(1);
      windowListener = new ChartSelectionListener(this);
      addFrameListener(windowListener);
      focusListener = new ChartFocusListener(this);
      addListener(focusListener);

      if (ConditionalOrdersSupport.isEnabled())
      {
        selectionListener = new ChartSelectionListener2(this);
        ConditionalOrdersManager manager = ConditionalOrdersManager.getInstance();
        if (manager != null)
        {
          manager.addListener(selectionListener);
          // Registration happens before checking the adapter connection so the new listener can
          // see whatever that check produces.
          manager.checkAdapterConnection();
        }
      }

      // Forwards property changes raised by the pane back to this frame.
      SelectionForwarder forwarder = new SelectionForwarder(this);
      chartPane.addPropertyListener(forwarder);
    }
    catch (Throwable t)
    {
      // Failures are reported rather than thrown, so construction still completes; any field
      // assigned after the failing step remains null.
      ErrorReporter.report(t, getClass(), "init local members");
    }
  }

  /**
   * Unregisters listeners, releases the collections and the pane, and records the instance
   * release, all inside one try. super.dispose runs even when a step throws, but it is skipped
   * entirely when canClose() is already true.
   */
  @Override
  public void dispose()
  {
    if (canClose())
    {
      return;
    }

    try
    {
      // Must use the same handler instance the constructor registered with, so the listener is
      // actually removed.
      ServerAPI.getInstance().getCustomerHandler().removeListener(dataListener);
      dataListener = null;
      // Guarded by the same checks as the registration in beforeLayout.
      if (ConditionalOrdersSupport.isEnabled() && ConditionalOrdersManager.getInstance() != null)
      {
        ConditionalOrdersManager.getInstance().removeListener(selectionListener);
      }
      if (focusListener != null)
      {
        removeListener(focusListener);
      }
      focusListener = new ChartFocusListener(this);
      removeFrameListener(windowListener);
      windowListener = null;
      chartTypes.release();
      // The series listener is detached before the pane is disposed so it receives no events from
      // a pane being torn down.
      chartPane.removeSeriesListener(paneListener);
      chartPane.dispose();
      keyBindings.release();
      frameListeners.release();
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass());
    }
    super.dispose();
  }

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  /**
   * Walks each tool of each toolbar group and pulls every ToggleActionSource into the toggle group
   * and disposes it, before the base class fills the toolbar.
   */
  @Override
  protected void populateToolBarComponents(ToolsBar toolsBar)
  {
    try
    {
      Enumeration groups = toolsBar.getGroupNames();
      while (groups.hasMoreElements())
      {
        String groupName = (String)groups.nextElement();
        Enumeration groupComponents = toolsBar.getGroupTools(groupName);
        while (groupComponents.hasMoreElements())
        {
          String componentName = (String)groupComponents.nextElement();
          Component component = toolsBar.getGroupTool(groupName, componentName);
          // The inner try keeps one failing tool from stopping the walk; the outer catch only
          // covers enumeration failures, and the base call runs in either case.
          try
          {
            if ((component instanceof ToggleActionSource))
            {
            	removeToolbarItem( (ToggleActionSource) component);
            }
          }
          catch (Throwable e)
          {
            // Per-tool failures go to standard error, not to ErrorReporter.
            e.printStackTrace();
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "release toolbar");
    }

    super.populateToolBarComponents(toolsBar);
  }

  /**
   * The item is added to the group first and then disposed, in that order.
   */
  private void removeToolbarItem(ToggleActionSource item)
  {
    toggleGroup.add(item);
    item.dispose();
  }

  /**
   * Attaches this frame to the pane and returns the pane even when attaching failed; the return is
   * null if beforeLayout never created it.
   */
  @Override
  protected JComponent createContentPanel()
  {
    try
    {
      chartPane.attachFrame(this);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "create content pane");
    }

    return chartPane;
  }

  @Override
  public byte getFocusMode()
  {
    return 0;
  }

  @Override
  public byte getTraversalMode()
  {
    return 1;
  }

  @Override
  public String getName()
  {
    return getFrameName();
  }

  /**
   * Falls back to the frame name whenever reading the window title throws, including when
   * getFrame() returns null.
   */
  public String getTitle()
  {
    try {
	    return getFrame().getTitle();
    }
    catch (Throwable t) {
       	return getFrameName();
    }

  }

  @Override
  public ChartSettings getChartSettings()
  {
    return frameSettings;
  }

  public ChartContainer2 getChartPane()
  {
    return chartPane;
  }

  /**
   * Passes the id straight to the pane's setCode; failures are reported, not thrown.
   */
  public void updateActionIcon(String actionIconId)
  {
    try
    {
      chartPane.setCode(actionIconId);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "trigger new chart dialog");
    }
  }

  final void deletePaintingPrimitive()
  {
    try
    {
      chartPane.deletePaintingPrimitive();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "trigger delete painting primitive");
    }
  }

  /**
   * Returns the pane's isReady result, or false when that call throws.
   */
  final boolean undoPen()
  {
    boolean rv = false;
    try
    {
      rv = chartPane.isReady();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "trigger pen tool undo");
    }
    return rv;
  }

  /**
   * Returns the pane's isLoading result, or false when that call throws.
   */
  final boolean redoPen()
  {
    boolean rv = false;
    try
    {
      rv = chartPane.isLoading();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "trigger pen tool redo");
    }
    return rv;
  }

  final void deleteSelectedPrimitive()
  {
    try
    {
      chartPane.deleteSelectedPrimitive();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "trigger delete selected primitive");
    }
  }

  /**
   * Tries the command as a key binding first and stops if the dispatcher consumes it; otherwise it
   * checks chart types and then runs the three command chains.
   */
  @Override
  protected void performAction(String actionCommand)
  {
    try
    {
      // parse may return null for ordinary menu commands, in which case the dispatcher is not
      // consulted.
      KeyBinding binding = KeyBinding.parse(actionCommand);
      if ((binding != null) && (keyBindings.dispatch(binding)))
      {
        return;
      }

      // A command whose text equals a chart type title toggles that type: present in the pane's
      // collection means removed, absent means added.
      BoundedPanel chartType = findChartType(actionCommand);
      if (chartType != null)
      {
        ItemCollection primitives = chartPane.getMode();
        if (primitives.containsItem(chartType))
        {
          primitives.removeItem(chartType);
        } else
        {
          primitives.addItem(chartType);
        }

        // Redrawn after every toggle so the display matches the new collection.
        chartPane.refreshChart();
      } else if (actionCommand.equals("New Chart"))
      {
        chartPane.reset();
      } else if (actionCommand.equals("New Overlay Chart"))
      {
        chartPane.refreshAll();
      } else if (actionCommand.equals("New Imported Chart"))
      {
        chartPane.recalculate();
      } else if (actionCommand.equals("Swap Primary with Overlay"))
      {
        chartPane.swapPrimaryWithOverlay();
      } else if (actionCommand.equals("Edit Overlay Synchronization"))
      {
        chartPane.showEditOverlayDefault();
      }

      // This chain and the one at line 487 are tested independently of the one above. Only the
      // last chain has a final else. So any command not listed there, including those already
      // handled above, also reaches super.performAction.
      if (actionCommand.equals("Reload Chart"))
      {
        // setupFilter is true here, unlike reload, which passes false when there is no data
        // provider.
        reloadChart(true, ModeFlags.none());
      } else if (actionCommand.equals("Dump Chart to XML File"))
      {
        chartPane.dumpToXmlFile();
      } else if (actionCommand.equals("Indicators"))
      {
        chartPane.activate();
      }
      else if (actionCommand.equals("Contract Details"))
      {
        chartPane.zoomIn();
      }
      else if (actionCommand.equals("Order Entry Legend"))
      {
        // The dialog is disposed as soon as show returns.
        OrderEntryLegendDialog orderEntryLegendDialog = new OrderEntryLegendDialog();
        orderEntryLegendDialog.show(this, true);
        orderEntryLegendDialog.dispose();
      }
      else if (actionCommand.equals("Increase Gap"))
      {
        chartPane.increaseGap();
      }
      else if (actionCommand.equals("Decrease Gap"))
      {
        chartPane.decreaseGap();
      }
      else if (actionCommand.equals("Best Fit"))
      {
        chartPane.zoomToFit();
      }
      else if (actionCommand.equals("Increase font size"))
      {
        // The undo and redo tasks carry opposite flags and are registered as one pair; increasing
        // uses false for undo and true for redo, and decreasing uses the reverse.
        FrameVisibilityTask undoHandler = new FrameVisibilityTask(getFrameName(), false);
        increaseFontSize();
        FrameVisibilityTask redoHandler = new FrameVisibilityTask(getFrameName(), true);
        UndoManager.ensureInstance().addUndoable(undoHandler, redoHandler);
      }
      else if (actionCommand.equals("Decrease font size"))
      {
        FrameVisibilityTask undoHandler = new FrameVisibilityTask(getFrameName(), true);
        decreaseFontSize();
        FrameVisibilityTask redoHandler = new FrameVisibilityTask(getFrameName(), false);
        UndoManager.ensureInstance().addUndoable(undoHandler, redoHandler);
      }
      else if (actionCommand.equals("Switch To / From Info Box"))
      {
        chartPane.switchInfoBox();
      }
      else if (actionCommand.equals("Show/Hide Trade Pad"))
      {
        chartPane.toggleTradePad();
      }
      else if (actionCommand.equals("Tabular Data"))
      {
        chartPane.showTabularData();
      }
      else if (actionCommand.equals("Publish"))
      {
        publishSubject();
      }
      else if (actionCommand.equals("Print"))
      {
        chartPane.print();
      }
      else if (actionCommand.equals("Save as Jpeg"))
      {
        chartPane.saveChartImage();
      }
      else if (actionCommand.equals("Jpeg Auto Saver"))
      {
        // Currently an empty hook, so this command has no effect here.
        onJpegAutoSave();
      }
      else if (actionCommand.equals("Preferences"))
      {
        chartPane.showPreferences();
      }
      else if (actionCommand.equals("Chart Alarms"))
      {
        chartPane.chartAlarms();
      } 
      else if (actionCommand.equals("New Alarm"))
      {
        chartPane.newAlarm();
      }
      else if (actionCommand.equals("New Conditional Order")) 
      {
        chartPane.newConditionalOrder();
      }

      if (actionCommand.equals("Conditional Order"))
      {
        chartPane.showConditionalOrders();
      }
      else if (actionCommand.equals("Erase"))
      {
        chartPane.deleteSelectedPrimitive();
      }
      else if (actionCommand.equals("Erase All"))
      {
        chartPane.eraseAll();
      }
      else if (actionCommand.equals("Copy to clipboard"))
      {
        // In selection mode only the pane's selection is copied; in any other mode an image of the
        // whole component goes to the clipboard.
        if (chartPane.getZoom() == InteractionMode.SELECTION)
        {
          chartPane.copyToClipboard();
        } else
        {
          ClipboardHelper.copyComponentImage(this);
        }
      } else if (actionCommand.equals("Send Email"))
      {
        chartPane.sendChartByEmail();
      } else if (actionCommand.equals("Play Tick By Tick"))
      {
        // Flips the player between playing and stopped; when the pane has no renderer nothing
        // happens.
        TickPlayer bw = chartPane.getRenderer();
        if (bw != null)
          bw.setPlaying(bw.isPlaying() ? false : true);
      } else
      {
        super.performAction(actionCommand);
      }
    } catch (Throwable t)
    {
      // The command text is appended so the report shows which action failed.
      ErrorReporter.report(t, getClass(), "action performed: " + actionCommand);
    }
  }

  /**
   * Runs the base registration first, then adds the chart key handler and registers every binding
   * the dispatcher then holds.
   */
  @Override
  protected void registerKeyActions()
  {
    super.registerKeyActions();
    // Added before the binding list is read below, so its bindings can be part of that list.
    keyBindings.register(new ChartKeyHandler(this));
    try
    {
      // Each binding is registered under its key code and modifiers, with KeyBinding.describe as
      // the action command. performAction tries KeyBinding.parse on every command it receives.
      ObjectListView bindingList = keyBindings.getBindings();
      for (int i = 0; i < bindingList.size(); i++)
      {
        KeyBinding binding = (KeyBinding)bindingList.get(i);
        int withModifiers = binding.getModifiers();
        registerKeyBinding(binding.getKeyCode(), withModifiers, KeyBinding.describe(binding));
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "register keyboard actions");
    }
  }

  public HotkeyDispatcher getKeyBindings()
  {
    return keyBindings;
  }

  @Override
  public HotkeyDispatcher getHotkeys()
  {
    return keyBindings;
  }

  /**
   * These lifecycle hooks map one to one onto this class's own operations: setup applies settings,
   * load loads them, save saves them, update reloads the data and refresh restores defaults.
   */
  @Override
  protected void setupContent()
  {
    applySettings();
  }

  @Override
  protected void loadContent()
  {
    loadSettings();
  }

  @Override
  protected void saveContent()
  {
    saveSettings();
  }

  @Override
  protected void updateContent()
  {
    reload();
  }

  @Override
  protected void refreshContent()
  {
    loadDefaultSettings();
  }

  /**
   * getCurrentDescriptor falls back to super.createDefaultAction, not to this override, so the two
   * do not recurse.
   */
  @Override
  public Descriptor createDefaultAction()
  {
    return getCurrentDescriptor();
  }

  @Override
  public String getDescription()
  {
    return getTitle();
  }

  /**
   * Flags map to menu check marks.
   */
  @Override
  public void setFlag(String key, boolean value)
  {
    setMenuChecked(key, value);
  }

  @Override
  public boolean isFlagSet(String key)
  {
    return isSelected(key);
  }

  @Override
  public void setOverride(String key, boolean value)
  {
    setMenuEnabled(key, value);
  }

  @Override
  public void addEntry(String key, String label, String value)
  {
    updateMenuLabel(key, label, value);
  }

  /**
   * Removing an entry only deselects its menu item; nothing is deleted.
   */
  @Override
  public void removeEntry(String key)
  {
    setItemSelected(key, false);
  }

  @Override
  public void reset()
  {
    chartPane.reset();
  }

  @Override
  public void refresh()
  {
    refreshChart();
  }

  /**
   * Replaces the settings (a null argument becomes a fresh ChartSettings) and notifies each
   * non-null listener that constraints changed.
   */
  public void setSettings(ChartSettings settings)
  {
    if (canClose())
      return;

    try
    {
      if (settings != null)
        frameSettings = settings;
      else
        frameSettings = new ChartSettings();
      for (int i = 0; i < frameListeners.size(); i++)
      {
        ChartLifecycleListener listener = (ChartLifecycleListener)frameListeners.get(i);
        if (listener != null)
        {
          // Each listener has its own try, so one failing listener does not keep the rest from
          // being notified.
          try
          {
            listener.onConstraintsUpdated();
          }
          catch (Throwable e)
          {
            ErrorReporter.report(e, getClass(), "notify listeners : constrains updated");
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "constrains");
    }
  }

  /**
   * Settings are saved every time the frame is about to close.
   */
  @Override
  protected void onBeforeClose()
  {
    saveSettings();
  }

  /**
   * Saves through the pane under the settings name; loadSettings reads back under the same name,
   * so the two round-trip.
   */
  public void saveSettings()
  {
    if (canClose())
      return;

    try
    {
      chartPane.saveSettings(getSettings().getName());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "save settings");
    }
  }

  public void loadSettings()
  {
    if (canClose())
      return;

    try
    {
      chartPane.loadSettings(getSettings().getName());
      // After a load, the tooltip and primitive pad menu checks are synced to the loaded values.
      setItemSelected("Enable DataViews Tooltip", isTooltipEnabled());
      setItemSelected("Show/Hide Primitives Pad", chartPane.getChart().getDrawing().isPrimitivePadEnabled());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "load settings");
    }
  }

  /**
   * Resets the pane settings, then checks that the pane's current style is a known style for the
   * chart type and otherwise switches to that type's default style.
   */
  public void loadDefaultSettings()
  {
    if (canClose())
      return;

    try
    {
      chartPane.resetSettings();
      String symbol = chartPane.getStatus();
      ChartStyleNames styleName = ChartStyleNames.getInstance();
      // For example, if the status names a style not registered for the current type value, the
      // symbol becomes getDefaultStyle for that value and is pushed to the pane.
      if (!styleName.hasStyleName(chartPane.getSettings().getValue(), symbol))
      {
        symbol = styleName.getDefaultStyle(chartPane.getSettings().getValue());
        chartPane.setSymbol(symbol);
      }
      setItemSelected("Enable DataViews Tooltip", isTooltipEnabled());
      setItemSelected("Show/Hide Primitives Pad", chartPane.getChart().getDrawing().isPrimitivePadEnabled());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "load default settings");
    }
  }

  public void loadDefaultIndicators()
  {
    if (canClose())
    {
      return;
    }

    try
    {
      chartPane.loadDefaultIndicators();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "load default indicators in current thread");
    }
  }

  /**
   * Unlike the load and save paths, this has no canClose() guard.
   */
  protected void applySettings()
  {
    try
    {
      chartPane.applySettings();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "apply settings");
    }
  }

  protected ChartType getChartState()
  {
    return chartPane.getSettings();
  }

  @Override
  public XmlNode createPublishData()
  {
    return chartPane.getSettingsElement();
  }

  @Override
  public void onActiveEvent(XmlNode xmlElement)
  {
    chartPane.setSettingsModel(xmlElement);
  }

  /**
   * Wraps the price panel's chart descriptor in a TargetDescriptor; returns null while closing,
   * and the base default action when there is no price panel or descriptor.
   */
  public Descriptor getCurrentDescriptor()
  {
    if (canClose())
      return null;

    SeriesDescriptor series = chartPane.getPricePanel();

    ChartDescriptor descriptor = null;

    if (series != null)
      descriptor = series.getChartDescriptor();
    if (descriptor != null) {
      return new TargetDescriptor(descriptor);
    }

    return super.createDefaultAction();
  }

  /**
   * Adding an action loads it with painting on, force off and loading mode on.
   */
  @Override
  protected void onAddAction(Descriptor descriptor)
  {
    loadDescriptor(descriptor, true);
  }

  /**
   * Both overloads end in loadDescriptorFull with force false and loading mode on; register is the
   * only caller shown that turns loading mode off.
   */
  protected void loadDescriptor(Descriptor descriptor, boolean paintChart) {
    loadDescriptor(descriptor, paintChart, false);
  }

  private void loadDescriptor(Descriptor descriptor, boolean onLoad, boolean force) {
    loadDescriptorFull(descriptor, onLoad, force, true);
  }

  /**
   * Routes by descriptor type: a target descriptor loads directly, an account descriptor is
   * ignored, and a model descriptor re-targets the current chart to the model's contract. Any
   * other type is reported and still recorded on the window.
   */
  private void loadDescriptorFull(Descriptor descriptor, boolean onLoad, boolean force, boolean hasUnloadingMask)
  {
    if ((descriptor == null) || (canClose()))
    {
      return;
    }

    // A true value puts the pane into loading mode and a false value takes it out. register
    // passes false.
    setLoadingMode(hasUnloadingMask);

    try
    {
      if ((descriptor instanceof TargetDescriptor))
      {
        loadChartDescriptor((TargetDescriptor)descriptor, onLoad, force);
      } else if ((descriptor instanceof AccountLoadDescriptor))
      {
        // Returning here skips recording the descriptor on the window, and the loading mode set
        // above stays as it is.
        return;
      } else if ((descriptor instanceof ModelDescriptor))
      {
        Contract instrument = ((ModelDescriptor)descriptor).getModel().getContract();
        // Keeps the current chart's settings and only swaps the instrument; nothing loads when
        // there is no current descriptor.
        TargetDescriptor chartDescriptor = (TargetDescriptor)getCurrentDescriptor();
        if (chartDescriptor != null)
        {
          chartDescriptor = chartDescriptor.resolve(instrument);
          loadChartDescriptor(chartDescriptor, onLoad, force);
        }
      } else
      {
        Exception ex = new Exception("Unsupported data received. This should be fixed.");
        ErrorReporter.report(ex, getClass(), "loadDescriptor: " + descriptor);
      }

      // Every path that reaches here, including the unsupported-type report, records the
      // descriptor on the window.
      WorkspaceFrame frame = getFrame();
      if (frame != null)
      {
        frame.setDescriptor(descriptor);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "loadDescriptor: " + descriptor);
    }
  }

  private void setLoadingMode(boolean hasUnloadingMask)
  {
    if (hasUnloadingMask)
      chartPane.enterLoadingMode();
    else
      chartPane.exitLoadingMode();
  }

  /**
   * A target descriptor holds three alternatives, tried in order: a regular chart item, a
   * point-and-figure spec and a spread group. Only the first non-null one is loaded, each with a
   * new DataSource2.
   */
  private void loadChartDescriptor(TargetDescriptor chartDescriptor, boolean onLoad, boolean force)
  {
    try
    {
      ChartDescriptor targetDescriptor = chartDescriptor.getItem();
      PFChartSpec pfMetadata = chartDescriptor.getEntry();
      SpreadDescriptor group = chartDescriptor.getGroup();

      if (targetDescriptor != null)
      {
        String contract = targetDescriptor.getName();
        Contract instrument = ContractFactory.getInstance().findContract(contract);
        // When no contract matches the name, the descriptor is rebuilt with a period that
        // ChartFactory builds from its code and resolved type.
        if (instrument == null)
        {
          String src = targetDescriptor.getCode();
          int type = targetDescriptor.resolve();
          targetDescriptor = targetDescriptor.withResolution(src, type, ChartFactory.buildPeriod(src, type));
        }

        ChartDescriptor sub = null;
        ContinuationRegistry continuations = getContinuations();
        // A continuation registered for the code takes priority; otherwise one is derived from the
        // instrument type, or parsed from the code when the instrument or its type is unknown.
        if ((continuations != null) && (continuations.lookup(targetDescriptor.getCode()) != null))
        {
          sub = targetDescriptor.withContinuation(continuations.lookup(targetDescriptor.getCode()));
        }
        else {
          InstrumentType type = instrument != null ? ContractFactory.getInstance().getContractType(instrument) : null;
          sub = targetDescriptor.withContinuation(type != null ? ContinuationUtils.specForFormula(targetDescriptor.getCode(), type) : ContinuationUtils.parsePeriod(targetDescriptor.getCode()));
        }

        chartPane.loadChart(sub, new DataSource2(), onLoad, force);
      }
      else if (pfMetadata != null)
      {
        String contractName = pfMetadata.getName();
        ContractFactory factory = ContractFactory.getInstance();
        Contract contract = factory.findContract(contractName);

        // An unknown contract leaves the spec unchanged; a known one is normalized when the
        // factory can resolve it.
        if (contract != null)
        {
          if (factory.canResolve(contract))
          {
            Contract resolvedContract = factory.normalize(contract);
            if (resolvedContract != null)
            {
              contract = resolvedContract;
            }
          }

          // For a contract that is not a future, the spec is replaced by one of its child entries
          // before loading.
          if (!factory.isFuture(contract))
          {
            pfMetadata = pfMetadata.getChild("");
          }
        }

        chartPane.loadPfChart(pfMetadata, new DataSource2(), onLoad, force);
      }
      else if (group != null)
      {
        String contractName = group.getLegLabel();
        Contract instrument = ContractFactory.getInstance().findContract(contractName);
        // A leg label that names no known contract causes the group's formula to be replaced.
        if (instrument == null)
        {
          group = group.withFormula("");
        }

        ContinuationRegistry continuations = getContinuations();
        // When a registry exists but has no entry for the type, the roll settings stay as they
        // are; derived roll settings are used only when there is no registry at all.
        if (continuations != null)
        {
          ContinuationSettings continuation = continuations.lookup(group.getResType());
          if (continuation != null)
          {
            group = group.withRollSettings(continuation);
          }
        }
        else {
          InstrumentType type = instrument != null ? ContractFactory.getInstance().getContractType(instrument) : null;
          group = group.withRollSettings(type != null ? ContinuationUtils.specForFormula(group.getResType(), type) : ContinuationUtils.parsePeriod(group.getResType()));
        }

        chartPane.loadSpreadChart(group, new DataSource2(), onLoad, force);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Load Chart Desciptor: " + chartDescriptor);
    }
  }

  /**
   * Loads with painting, force and loading mode all off.
   */
  @Override
  public void register(Descriptor descriptor)
  {
    loadDescriptorFull(descriptor, false, false, false);
  }

  /**
   * The base class runs first; the new-chart action is then queued on the event thread so it runs
   * after the show has finished.
   */
  @Override
  public void onShow()
  {
    super.onShow();
    if (canClose()) {
      return;
    }
    SwingUtils.invokeLater(new NewChartAction(this));
  }

  /**
   * Handles the named toggles; any other command is treated as a drawing-primitive menu label, and
   * labels toInternalName does not know are ignored.
   */
  @Override
  public void onSelectionChanged(String actionCommand, boolean value)
  {
    if (actionCommand.equals("Enable DataViews Tooltip"))
    {
      // Skips the write when the setting already matches.
      if (isTooltipEnabled() == value) {
        return;
      }
      setTooltipEnabled(value);
    }
    else if (actionCommand.equals("Show/Hide Primitives Pad"))
    {
      chartPane.setPrimitivesPadVisible(value);
    }
    else if (actionCommand.equals("Quick Change Chart"))
    {
      chartPane.setQuickChangeEnabled(value);
      chartPane.repaint();
    }
    else if (actionCommand.equals("Selection mode"))
    {
      if (chartPane != null)
      {
        if (value)
        {
          chartPane.setDrawingTool(InteractionMode.SELECTION);
        }
        else
        {
          chartPane.setDrawingTool(InteractionMode.DEFAULT);
        }
      }
    }
    else if (actionCommand.equals("Play Chart"))
    {
      if (value)
        chartPane.startPlayback();
      else
        chartPane.stopPlayback();
    }
    else {
      String primitiveName = toInternalName(actionCommand);

      if (primitiveName == null)
      {
        return;
      }

      // Selecting a primitive removes the current one and arms the new one; deselecting removes it
      // only when it is the current one. For example, with "Trend Line" active, unchecking "Ray"
      // does nothing, while unchecking "Support/Resistance Line" maps to "Trend Line" and removes
      // it.
      String label = chartPane.getLabel();
      if (label != null)
      {
        if (value)
        {
          chartPane.deletePaintingPrimitive();
          chartPane.setAxisLabel(primitiveName);
        }
        else if (label.equals(primitiveName))
        {
          chartPane.deletePaintingPrimitive();
        }
      }
      else if (value)
      {
        chartPane.setAxisLabel(primitiveName);
      }
    }
  }

  /**
   * Maps a menu label to the primitive's internal name, or null for any other label; for example
   * "Text" becomes "Label" and "Pen" becomes "Pen Primitive". toDisplayName is its exact inverse,
   * so both must change together.
   */
  private String toInternalName(String name)
  {
    if (name.equals("Line"))
      return "Line";
    if (name.equals("Channel"))
      return "ChannelV2";
    if (name.equals("Fibonacci"))
      return "Fibonacci";
    if (name.equals("Fibonacci Levels"))
      return "Fibonacci Levels";
    if (name.equals("Fibonacci Extensions"))
      return "Fibonacci extensions";
    if (name.equals("Support/Resistance Line"))
      return "Trend Line";
    if (name.equals("Trend Angle"))
      return "Trend Angle";
    if (name.equals("Info Line"))
      return "Info Line";
    if (name.equals("Text"))
      return "Label";
    if (name.equals("Pointer"))
      return "Pointer";
    if (name.equals("Andrew Pitchfork"))
      return "Andrew Pitchfork";
    if (name.equals("Ellipse"))
      return "Ellipse";
    if (name.equals("Fibonacci Fan"))
      return "Fibonacci fan";
    if (name.equals("Fibonacci Arc"))
      return "Fibonacci arc";
    if (name.equals("Cyclic Arc"))
      return "Cyclic arc";
    if (name.equals("Cyclic Leveled Arcs"))
      return "Cyclic Leveled Arcs";
    if (name.equals("P&L Calculator"))
      return "P&L Calculator";
    if (name.equals("Gann Fan"))
      return "Gann fan";
    if (name.equals("Gann Retracement"))
      return "Gann Retracement";
    if (name.equals("Gann Box"))
      return "Gann Box";
    if (name.equals("Rectangle"))
      return "Rectangle";
    if (name.equals("Speed Resistance Fan"))
      return "Speed resistance fan";
    if (name.equals("Speed Resistance Arc"))
      return "Speed resistance arc";
    if (name.equals("Peak And Trough"))
      return "Peak And Trough";
    if (name.equals("Horizontal Ray"))
      return "Horizontal Ray";
    if (name.equals("Ray"))
      return "Ray";
    if (name.equals("Extended"))
      return "Extended";
    if (name.equals("Disjoint Channel"))
      return "Disjoint Channel";
    if (name.equals("Flat Top/Bottom"))
      return "Flat Top/Bottom";
    if (name.equals("Arrow"))
      return "Arrow";
    if (name.equals("Regression Trend"))
      return "Regression Trend";
    if (name.equals("Vertical Line"))
      return "Vertical Line";
    if (name.equals("Cross Line"))
      return "Cross Line";
    if (name.equals("Pen"))
      return "Pen Primitive";
    if (name.equals("Long Position"))
      return "Long Position Primitive";
    if (name.equals("Short Position"))
      return "Short Position Primitive";
    if (name.equals("Circle"))
      return "Circle Primitive";
    if (name.equals("Cyclic Lines"))
      return "Cyclic Lines Primitive";
    if (name.equals("Path"))
      return "Path Primitive";
    if (name.equals("ABCD Pattern"))
      return "ABCD Pattern Primitive";
    if (name.equals("Pitchfan"))
      return "Pitchfan Primitive";
    if (name.equals("Arc"))
      return "Arc Primitive";
    if (name.equals("Triangle"))
      return "Triangle Primitive";
    if (name.equals("Date Range"))
      return "Date Range Primitive";
    if (name.equals("Price Range"))
      return "Price Range Primitive";
    if (name.equals("Date and Price Range"))
      return "Date and Price Range Primitive";
    if (name.equals("Trend-Based Fib Time"))
      return "Trend-Based Fib Time Primitive";
    if (name.equals("Rotated Rectangle"))
      return "Rotated Rectangle Primitive";
    if (name.equals("Polyline"))
      return "Polyline Primitive";
    if (name.equals("Projection"))
      return "Projection Primitive";
    if (name.equals("Elliot Impulse Wave"))
      return "Elliot Impulse Wave Primitive";
    return null;
  }

  /**
   * Inverse of toInternalName, for example "ChannelV2" back to "Channel"; returns null for names
   * it does not list.
   */
  private String toDisplayName(String name)
  {
    if (name.equals("Line"))
      return "Line";
    if (name.equals("ChannelV2"))
      return "Channel";
    if (name.equals("Fibonacci"))
      return "Fibonacci";
    if (name.equals("Fibonacci Levels"))
      return "Fibonacci Levels";
    if (name.equals("Fibonacci extensions"))
      return "Fibonacci Extensions";
    if (name.equals("Trend Line"))
      return "Support/Resistance Line";
    if (name.equals("Trend Angle"))
      return "Trend Angle";
    if (name.equals("Info Line"))
      return "Info Line";
    if (name.equals("Label"))
      return "Text";
    if (name.equals("Pointer"))
      return "Pointer";
    if (name.equals("Andrew Pitchfork"))
      return "Andrew Pitchfork";
    if (name.equals("Ellipse"))
      return "Ellipse";
    if (name.equals("Fibonacci fan"))
      return "Fibonacci Fan";
    if (name.equals("Fibonacci arc"))
      return "Fibonacci Arc";
    if (name.equals("Cyclic arc"))
      return "Cyclic Arc";
    if (name.equals("Cyclic Leveled Arcs"))
      return "Cyclic Leveled Arcs";
    if (name.equals("P&L Calculator"))
      return "P&L Calculator";
    if (name.equals("Gann fan"))
      return "Gann Fan";
    if (name.equals("Gann Retracement"))
      return "Gann Retracement";
    if (name.equals("Gann Box"))
      return "Gann Box";
    if (name.equals("Rectangle"))
      return "Rectangle";
    if (name.equals("Speed resistance fan"))
      return "Speed Resistance Fan";
    if (name.equals("Speed resistance arc"))
      return "Speed Resistance Arc";
    if (name.equals("Peak And Trough"))
      return "Peak And Trough";
    if (name.equals("Horizontal Ray"))
      return "Horizontal Ray";
    if (name.equals("Ray"))
      return "Ray";
    if (name.equals("Extended"))
      return "Extended";
    if (name.equals("Disjoint Channel"))
      return "Disjoint Channel";
    if (name.equals("Flat Top/Bottom"))
      return "Flat Top/Bottom";
    if (name.equals("Arrow"))
      return "Arrow";
    if (name.equals("Regression Trend"))
      return "Regression Trend";
    if (name.equals("Vertical Line"))
      return "Vertical Line";
    if (name.equals("Cross Line"))
      return "Cross Line";
    if (name.equals("Pen Primitive"))
      return "Pen";
    if (name.equals("Long Position Primitive"))
      return "Long Position";
    if (name.equals("Short Position Primitive"))
      return "Short Position";
    if (name.equals("Circle Primitive"))
      return "Circle";
    if (name.equals("Cyclic Lines Primitive"))
      return "Cyclic Lines";
    if (name.equals("Path Primitive"))
      return "Path";
    if (name.equals("ABCD Pattern Primitive"))
      return "ABCD Pattern";
    if (name.equals("Pitchfan Primitive"))
      return "Pitchfan";
    if (name.equals("Arc Primitive"))
      return "Arc";
    if (name.equals("Triangle Primitive"))
      return "Triangle";
    if (name.equals("Date Range Primitive"))
      return "Date Range";
    if (name.equals("Price Range Primitive"))
      return "Price Range";
    if (name.equals("Date and Price Range Primitive"))
      return "Date and Price Range";
    if (name.equals("Trend-Based Fib Time Primitive"))
      return "Trend-Based Fib Time";
    if (name.equals("Rotated Rectangle Primitive"))
      return "Rotated Rectangle";
    if (name.equals("Polyline Primitive"))
      return "Polyline";
    if (name.equals("Projection Primitive"))
      return "Projection";
    if (name.equals("Elliot Impulse Wave Primitive"))
      return "Elliot Impulse Wave";
    return null;
  }

  /**
   * Lets an existing data provider handle the idle step; only when there is none is a reload
   * started, with the filter setup off and the start-only mode.
   */
  public void reload()
  {
    if (canClose())
      return;

    try
    {
      AbstractChart chartData = chartPane.getDataProvider();
      if (chartData == null)
      {
        reloadChart(false, ModeFlags.startOnly());
      }
      else
        chartData.onIdle();
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "reload");
    }
  }

  /**
   * Does nothing once the frame can close; failures are reported, not thrown.
   */
  private void reloadChart(boolean setupFilter, ModeFlags mode) {
    if (canClose()) {
      return;
    }
    try
    {
      chartPane.reloadSelection(setupFilter, mode);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "reload");
    }
  }

  /**
   * Both methods map an internal primitive name to its menu label and uncheck that item; unknown
   * names are ignored.
   */
  final void disableMenuItem(String tile)
  {
    String key = toDisplayName(tile);
    if (key != null)
      setItemSelected(key, false);
  }

  final void disableMenuItem2(String title)
  {
    String itemKey = toDisplayName(title);
    if (itemKey != null)
      setItemSelected(itemKey, false);
  }

  /**
   * Reloads only when the historical source resolved for the chart's contract differs between the
   * old and new settings. For a spread, the first leg whose source differs is enough.
   */
  void onDataSourceSettingsChanged(DataSourceSettings oldValue, DataSourceSettings newValue)
  {
    try
    {
      AbstractChart chart = chartPane.getDataProvider();
      if (chart == null) {
        return;
      }

      boolean sourceChanged = false;
      HistoricalApi historicalApi = ServerAPI.getInstance().getCustomerHandler();
      // Any provider that is neither kind leaves sourceChanged false, so nothing reloads.
      if ((chart instanceof AbstractChartController))
      {
        AbstractChartController controller = (AbstractChartController)chart;
        QuoteModel quoteModel = controller.getDataSource();
        if (quoteModel == null) {
          return;
        }

        Contract contract = quoteModel.getUnderlying();
        if (contract == null) {
          return;
        }

        sourceChanged = historicalApi.resolveSource(contract, oldValue) != historicalApi.resolveSource(contract, newValue);
      }
      else if ((chart instanceof SpreadChart))
      {
        SpreadChart controller = (SpreadChart)chart;
        AbstractChart[] children = controller.getLegCharts();
        if (children == null) {
          return;
        }

        for (AbstractChart child : children)
        {
          // Null legs, legs of other kinds and legs without a model or contract are skipped, not
          // treated as changes.
          if ((child == null) || (!(child instanceof AbstractChartController)))
            continue;
          QuoteModel quoteModel = ((AbstractChartController)child).getDataSource();
          if (quoteModel == null) {
            continue;
          }
          Contract contract = quoteModel.getUnderlying();
          if (contract == null) {
            continue;
          }

          if (historicalApi.resolveSource(contract, oldValue) == historicalApi.resolveSource(contract, newValue)) {
            continue;
          }

          sourceChanged = true;
          break;
        }
      }

      // A changed source reloads with the filter set up and the end-only mode.
      if (sourceChanged)
        reloadChart(true, ModeFlags.endOnly());
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "chart frame - data source settings changed");
    }
  }

  public void onJpegAutoSave()
  {
  }

  public void onRelease()
  {
  }

  /**
   * Any failure along the chain, including a missing price panel, yields null.
   */
  public Contract getActiveContract()
  {
    try
    {
      String contractName = chartPane.getPricePanel().getChartDescriptor().getName();
      return ContractFactory.getInstance().findContract(contractName);
    }
    catch (Throwable t)
    {
    }
    return null;
  }

  /**
   * Reloads only when the current chart's name equals the old contract's string form, reusing the
   * price panel's data source.
   */
  @Override
  public void onContractReplaced(Contract oldContract, Contract newContract)
  {
    try
    {
      ChartDescriptor series = chartPane.getPricePanel().getChartDescriptor();
      if (!series.getName().equals(oldContract.toString()))
      {
        return;
      }

      ChartDescriptor newSeries = series.withContract(newContract.toString());
      chartPane.loadChart(newSeries, chartPane.getPricePanel().getDataSource(), false);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "replace active contract");
    }
  }

  public void notifyContractChanged()
  {
    new ChartSelectionAction(this, "Charts - notify contract changed").start();
  }

  @Override
  public ModuleConfig createContentFor(String rawData)
  {
    return chartPane.findPanel(rawData);
  }

  /**
   * The theme must be a ChartsModuleTheme; any other type fails the cast and is reported.
   */
  @Override
  public void onActiveEvent(ModuleConfig theme)
  {
    try
    {
      if (canClose())
        return;

      chartPane.removeMarker((ChartsModuleTheme)theme);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "apply theme");
    }
  }

  @Override
  protected void onInactiveEvent(ModuleConfig theme)
  {
    try
    {
      if (canClose())
        return;

      chartPane.addMarker((ChartsModuleTheme)theme);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "apply theme to xml");
    }
  }

  /**
   * True switches the pane to print mode and false to default mode; isDirty reports true exactly
   * while print mode is active.
   */
  @Override
  public void onVisibilityChanged(boolean state)
  {
    try
    {
      if (state)
        chartPane.setDrawingTool(InteractionMode.PRINT);
      else
        chartPane.setDrawingTool(InteractionMode.DEFAULT);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "set invert colors");
    }
  }

  @Override
  public boolean isDirty()
  {
    return chartPane.getZoom() == InteractionMode.PRINT;
  }

  /**
   * This is a linear search that returns the first chart type whose title equals the name, or
   * null. It relies on beforeLayout having created chartTypes.
   */
  public BoundedPanel findChartType(String name)
  {
    for (int i = 0; i < chartTypes.size(); i++)
    {
      BoundedPanel chartType = (BoundedPanel)chartTypes.get(i);
      if (chartType.getTitle().equals(name))
      {
        return chartType;
      }
    }
    return null;
  }

  /**
   * No duplicate check is made here, and removal matches by identity.
   */
  @Override
  public void addListener(ChartLifecycleListener listener)
  {
    frameListeners.add(listener);
  }

  @Override
  public void removeListener(ChartLifecycleListener listener)
  {
    frameListeners.removeIdentity(listener);
  }

  /**
   * Each listener's failure is reported separately so the loop continues with the next one.
   */
  protected void notifyFrameActivated()
  {
    for (int i = 0; i < frameListeners.size(); i++)
    {
      ChartLifecycleListener listener = (ChartLifecycleListener)frameListeners.get(i);
      try
      {
        listener.onFrameActivated();
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, getClass(), "notify listeners : frame activated");
      }
    }
  }

  protected void notifyFrameDeactivated()
  {
    for (int i = 0; i < frameListeners.size(); i++)
    {
      ChartLifecycleListener listener = (ChartLifecycleListener)frameListeners.get(i);
      try
      {
        listener.onFrameDeactivated();
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, getClass(), "notify listeners : frame deactivated");
      }
    }
  }

  /**
   * Subscribes to the four properties that onPropertyChanged reacts to; removeSettingsListeners
   * drops the same four and skips any that are missing.
   */
  private void addSettingsListeners(PropertyListener listener)
  {
    ChartSettings2 settings = chartPane.getChart();
    {
      settings.getSettings().getProperty("Chart Tooltip Text Box").addChangeListener(listener);
      PropertyContainer properties = settings.getDrawing().getProperties();
      properties.getProperty("Auto adjust font size").addChangeListener(listener);
      properties.getProperty("Info Use scales font size").addChangeListener(listener);
      properties.getProperty("primitivePadEnable").addChangeListener(listener);
    }
  }

  private void removeSettingsListeners(PropertyListener listener)
  {
    ChartSettings2 settings = chartPane.getChart();
    {
      Property p = settings.getSettings().getProperty("Chart Tooltip Text Box");
      if (p != null)
      {
        p.removeChangeListener(listener);
      }
      PropertyContainer properties = settings.getDrawing().getProperties();
      p = properties.getProperty("Auto adjust font size");
      if (p != null) {
        p.removeChangeListener(listener);
      }
      p = properties.getProperty("Info Use scales font size");
      if (p != null) {
        p.removeChangeListener(listener);
      }
      p = properties.getProperty("primitivePadEnable");
      if (p != null)
        p.removeChangeListener(listener);
    }
  }

  /**
   * Keeps menu state in step with changed properties. The font-size actions are disabled only when
   * auto scaling is on and both font properties are true; for example, auto adjust true with
   * scales font false leaves them enabled.
   */
  private void onPropertyChanged(Property property)
  {
    if (property.getName().equals("Chart Tooltip Text Box"))
    {
      setItemSelected("Enable DataViews Tooltip", chartPane.getChart().getBooleanSetting("Chart Tooltip Text Box"));
    }
    if (((property.getName().equals("Auto adjust font size")) || (property.getName().equals("Info Use scales font size"))) && (ChartOptions.isAutoScale()))
    {
      ChartSettings3 drawing = chartPane.getChart().getDrawing();
      boolean isAuto = drawing.getBoolean("Auto adjust font size");
      boolean isScale = drawing.getBoolean("Info Use scales font size");
      boolean mode = isAuto && isScale;
      actionModel.setActionEnabled("Increase font size", !mode);
      actionModel.setActionEnabled("Decrease font size", !mode);
    }
    if (property.getName().equals("primitivePadEnable"))
      setItemSelected("Show/Hide Primitives Pad", ((Boolean)property.getValue()).booleanValue());
  }

  /**
   * Unless trading settings may be overridden, the incoming settings are cloned and given the
   * existing order-entry and OAP settings, so the caller's object is not modified. The pane is
   * then notified in a fixed order.
   */
  void setChartSettings(ChartSettings2 settings)
  {
    try
    {
      ChartSettings2 chartSettings = settings;
      ChartSettings2 existingSettings = chartPane.getChart();
      if ((existingSettings != null) && (!getChartSettings().overrideTradingSettings))
      {
        chartSettings = (ChartSettings2)settings.clone();
        chartSettings.getOrderEntrySettings().copyFrom(existingSettings.getOrderEntrySettings());
        chartSettings.getOapSettings().copyFrom(existingSettings.getOapSettings());
      }

      chartPane.setChart(chartSettings);
      chartPane.onSettingsReady();
      chartPane.notifySwitched();
      chartPane.notifyPersistent();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "set settings");
    }
  }

  /**
   * Reports false when the pane has no chart settings yet.
   */
  private boolean isTooltipEnabled()
  {
    ChartSettings2 chartSettings = chartPane.getChart();
    if (chartSettings == null)
    {
      return false;
    }
    return chartSettings.getBooleanSetting("Chart Tooltip Text Box");
  }

  private void setTooltipEnabled(boolean state) {
    chartPane.getChart().setBooleanSetting("Chart Tooltip Text Box", state);
  }

  public ObjectListView getChartItems()
  {
    // This returns null until beforeLayout has created the pane.
    return chartPane != null ? chartPane.getModel() : null;
  }

  @Override
  public Contract getContract()
  {
    return getActiveContract();
  }

  /**
   * These menu helpers silently do nothing while actionModel is null.
   */
  public void setMenuEnabled(String key, boolean enabled)
  {
    if (actionModel == null)
    {
      return;
    }
    actionModel.setActionEnabled(key, enabled);
  }

  public void updateMenuLabel(String name, String oldLabel, String newLabel)
  {
    if (actionModel == null)
    {
      return;
    }
    actionModel.setActionIcons(name, oldLabel, newLabel);
  }

  /**
   * Always answers true, whatever the command.
   */
  public boolean canPerform(String actionCommand)
  {
    return true;
  }

  public void setMenuChecked(String actionCommand, boolean value1)
  {
    if (actionModel == null)
    {
      return;
    }
    actionModel.setActionChecked(actionCommand, value1);
  }

  @Override
  public void setGround(ColorRole role)
  {
    super.setGround(role);
    // FORE maps to the front layer and any other role to the back layer.
    chartPane.addListener(role == ColorRole.FORE ? Layer.FORE : Layer.BACK);
  }

  public void refreshChart()
  {
    if (chartPane != null)
    {
      chartPane.refreshDisplay();
    }
  }

  @Override
  public LinkRole getStatus()
  {
    return LinkRole.SLAVE;
  }

  public void applyIndicator(AbstractIndicator indicator, String indicatorName)
  {
    chartPane.applyEntry(indicator, indicatorName);
  }

  /**
   * The published subject is the chart settings serialized to XML.
   */
  @Override
  protected XmlNode createSubject()
  {
    return chartPane.getChart().toXmlElement();
  }

  /**
   * Applies the XML model first and then the settings, so the pane applies the new model.
   */
  @Override
  protected void onInactiveEvent(XmlNode xmlElement)
  {
    onActiveEvent(xmlElement);
    applySettings();
  }

  protected void increaseFontSize()
  {
    chartPane.increaseFontSize();
  }

  protected void decreaseFontSize()
  {
    chartPane.decreaseFontSize();
  }

  @Override
  public void applyMenuFont(int type, int style, Font font)
  {
    super.applyMenuFont(type, style, font);
    chartPane.setLayoutMetrics(type, style, font);
  }

  /**
   * Connected enables and disconnected disables the conditional order entry; any other state
   * leaves it unchanged.
   */
  void onConnectionChanged(TradingMode accountId, ConnectionState state)
  {
    if (ConnectionState.CONNECTED == state)
    {
      setMenuEnabled("New Conditional Order", true);
    }
    else if (ConnectionState.DISCONNECTED == state)
    {
      setMenuEnabled("New Conditional Order", false);
    }
  }

  /**
   * Shifts both font sizes of the default template by attrValue, clamps each to 9..36 and
   * broadcasts the result for the chart state. For example 12 + 30 gives 36, 10 - 5 gives 9 and 14
   * + 2 gives 16.
   */
  @Override
  public void initSize(int attrValue)
  {
    try
    {
      // When there is no default template, nothing changes.
      ChartTemplate defaultTemplate = ChartTemplate.loadDefault(getChartState());
      if (defaultTemplate == null)
      {
        return;
      }

      ChartSettings2 settings = new ChartSettings2();
      settings.loadSettings(defaultTemplate.getGeneral());

      ChartSettings3 drawing = settings.getDrawing();
      PropertyContainer properties = drawing.getProperties();
      Property fontProp = properties.getProperty("Font size");
      Property infoFontProp = properties.getProperty("Info font size");

      int fontSize = ((Integer)fontProp.getValue()).intValue();
      int infoFontSize = ((Integer)infoFontProp.getValue()).intValue();
      int newFontSize = Math.max(Math.min(fontSize + attrValue, 36), 9);
      int newInfoSize = Math.max(Math.min(infoFontSize + attrValue, 36), 9);
      fontProp.setValue(Integer.valueOf(newFontSize));
      infoFontProp.setValue(Integer.valueOf(newInfoSize));
      properties.setProperty("Font size", fontProp);
      properties.setProperty("Info font size", infoFontProp);
      drawing.setProperties(properties);
      settings.setDrawing(drawing);

      settings.broadcast(getChartState());
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Charts content pane - save new default font size");
    }
  }

  /**
   * The continuation registry is the pane's store; loadChartDescriptor reads it when building
   * continuations.
   */
  public ContinuationRegistry getContinuations()
  {
    return chartPane.getStore();
  }

  public ChartBarSeries getSnapshot()
  {
    return chartPane.getSnapshot();
  }

  public void setSnapshot(ChartBarSeries modelSnapshot)
  {
    chartPane.setSnapshot(modelSnapshot);
  }

  /**
   * The popup appears only when the current settings allow it.
   */
  @Override
  protected void showPopup(Component component, int xpos, int ypos)
  {
    if (frameSettings.popupEnabled)
      super.showPopup(component, xpos, ypos);
  }
}
