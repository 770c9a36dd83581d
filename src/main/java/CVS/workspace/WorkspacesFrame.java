/*
 * Main window of the desktop application. It builds the menu bar, the main and order entry
 * toolbars, the shortcuts side bar, the workspaces pane and the status bar. handleAction,
 * processKeyStroke and executeShortcutAction all end in executeAction, which dispatches on string
 * action keys. The window is built hidden: setSettingsAllowed starts a load thread, and
 * finishLogin applies the loaded settings and the desktop.xml layout and shows the frame. Saving,
 * logout and exit run through startShutdown or startSaveSettings; their threads share the progress
 * fields and the LoadState held in loader, which the mark... and finish... methods move back to
 * INITED. Release runs once: releaseFrame stops services and queues the event-thread teardown, and
 * unregisterTradingListeners and disposeFrame undo the listeners and dispose the window.
 */
package CVS.workspace;

import CVS.AppIcons;
import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.ChartBridge;
import CVS.ExtensionsManagerFacade;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.FeatureGate;
import CVS.Language;
import CVS.VideoHelp;
import CVS.Platform;
import CVS.SessionLifecycle;
import CVS.ComponentsV2.ColumnLayoutPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ProgressOverlay;
import CVS.ComponentsV2.ScrollingMenu;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.ComponentsV2.ToolbarOffsetManager;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.WindowScope;
import CVS.ComponentsV2.WorkspaceMenuItem;
import CVS.ComponentsV2.actions.ActionBindings;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.dialogs.ConfirmDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.HelpWindowLauncher;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.form.AskChaseContingency;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.alarms.AlarmManager;
import CVS.algo.tester.TesterFrame;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.M.linked.FrameGroupManager;
import CVS.help.TopicHelper;
import CVS.i18n.Messages;
import CVS.i18n.DuplicatesPanel;
import CVS.i18n.AdvancedPanel;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.image.ThemeProvider;
import CVS.browser.LinkLauncher;
import CVS.modules.charts.EndOfDayStrategies;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.charts.tools.ChartToolsManager;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.OrderEntryController;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.orderentry.dump.CacheDump;
import CVS.multileg.tester.MultiLegOrdersTester;
import CVS.modules.orderentry.requests.OrderRequest;
import CVS.contingencies.ContingencyPopupManager;
import CVS.paper.enlt.TesterWindowManager;
import CVS.oe.scenario.ScenarioTesterWindow;
import CVS.orderentry.watermark.FrameManager;
import CVS.orderentry.toolbar.QuickEntryBarSettings;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.ui.options.CustomVolatilityManager;
import CVS.volatility.WindowCentering;
import CVS.order.TradingMode;
import CVS.protocol.gateway.inject.RequestInjector;
import CVS.protocol.gateway.inject.ResponseInjector;
import CVS.quotes.TestNewsWindow;
import CVS.quotes.ServerAPI;
import CVS.quotes.CommodityUpdateTestPanel;
import CVS.quotes.UpdatesSimulatorPanel;
import CVS.exchange.validator.test.ValidatorTestPanel;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import algo.dialog.NewAlgoDialog;
import CVS.tabs.KeyedActionListener;
import CVS.tabs.StatusBarItem;
import CVS.test.ContractTestDialog;
import CVS.test.AddressRequestPanel;
import CVS.test.InstanceMonitor;
import CVS.test.JarRunnerDialog;
import CVS.test.MathExpressionDialog;
import CVS.test.MemoryAllocationDialog;
import CVS.test.PasswordPanel;
import CVS.test.PricePanel;
import CVS.test.NewsTestPanel;
import CVS.test.RfqTestPanel;
import CVS.test.ServerRequestFrame;
import CVS.test.ServerUpdatesPanel;
import CVS.test.SortingTestPanel;
import CVS.test.CurrentTimeDialog;
import CVS.test.QuantitySplitterPanel;
import CVS.test.TestVwapQuantitySplitter;
import CVS.E.chartprices.ChartPricesTester;
import CVS.test.contingency.mock.ContingenciesTester;
import CVS.offsettest.OffsetTestPanel;
import CVS.E.csvexport.ReportPanel;
import CVS.themes.ThemesManager;
import CVS.crashreport.UploadHub;
import CVS.util.BrowserHelper;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FileUtils2;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.WebStartLauncher;
import CVS.util.WebStartEnvironment;
import CVS.xml.XmlNode;
import CVS.extensions.ExtensionsApiManager;
import load.descriptors.Descriptor;
import CVS.M.overlay.OverlayManager;
import CVS.glasspane.SplashManager;
import CVS.workspace.status.OrderStatusItem;
import CVS.M.undo.AllTitlebarsAction;
import CVS.M.undo.AutoArrangeAction;
import CVS.M.undo.FrameWrapper;
import CVS.M.undo.MainToolbarAction;
import CVS.M.undo.OeToolbarAction;
import CVS.M.undo.ShortcutsToolbarAction;
import CVS.M.undo.StatusBarAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkspacesFrame extends JFrame implements UndoStateListener, KeyBindingRegistry
{    
    /**
     * Acquired in the constructor only when FeatureGate.hasActiveAccount() holds, and null
     * otherwise. oeToolbarPanel is taken from it, and unregisterTradingListeners hands it back
     * through OrderEntryToolbar.releaseInstance.
     */
    private OrderEntryToolbar workspacesRoot = null;
    /**
     * Created on the first "Test Simulator Window" command and kept, so later requests show the
     * same panel again instead of building a new one.
     */
    UpdatesSimulatorPanel testSimulatorWindow;
    private WindowStateHandler windowListener;
    private FrameStateToggleListener mainMenuListener;
    private FrameCountListener newsController;
    private ContentPaneHandler contentPaneHandler;
    private ActionCallbacks keyListener;
    private FrameStateToggleObserver ownerListener;
    private WorkspaceListener workspaceListener;
    private ActionRouter actionListener;
    private ToolbarBuilder actionsCollector;
    
    protected LogActionListener actionHandler = new LogActionListener(this);
    ActionTextListener actionTextListener = new ActionTextListener(this);
    private ToolbarPopupHandler mouseListener = new ToolbarPopupHandler(this);
    
    /**
     * Read by showToolbarPopup to add the video help item, and set back to false after every
     * popup, so a true value lasts for one popup only.
     */
    boolean showVideoHelp = false;
    String lastStatus = "";
    private MenuActionListener menuActionListener = new MenuActionListener(this);
    /**
     * Set by executeAction when the Themes dialog returns true. While it is non-null,
     * updateProgress forwards its progress text to this task.
     */
    ApplyThemeTask themeTask;
    /**
     * Holds the LoadState that markLoadingAtLogin, markLoadingBackup, markSavingAtLogout,
     * saveSettingsOnRequest, finishLogout and finishSaving move between the loading, saving and
     * INITED states. It is passed twice to every WorkspacesPane the frame builds, and
     * isSettingsLoaded asks it.
     */
    SettingsStateHolder loader;
    private EmptyAdapter settingsListener;
    private ReloadCallback toolbarListener;
    private FrameBoundsListener frameBoundsListener;
    private WorkspaceAccountListener orderEntryListener;
    PropertyChangeHandler propertyChangeHandler;
    private FocusFlagListener focusFlagListener;
    private MenuHoverHighlighter menuHoverHighlighter;
    private SetupListener setupListener;
    ReloadOnChangeListener reloadOnChangeListener;
    private CloseCallback closeCallback;
    /**
     * Monitor shared by handleAction, onWorkspaceSelected and refreshWorkspacesCombo, so that a
     * combo refill and a combo-driven workspace switch do not interleave.
     * unregisterTradingListeners sets it to null.
     */
    Object lock; 
    private FrameWrapper windowWrapper;
    /**
     * Paints the active workspace's frame count over the Auto Arrange icon. It is created by
     * createAutoArrangeButton and given the count through setCount in updateArrangeIcon.
     */
    AutoArrangeNumberPainter numberPainter;
    /**
     * These three buttons, like workspacesCombo, are created once in the constructor and put back
     * into the toolbar on every rebuildMainToolbar, so their selection state carries over.
     * releaseToolsBar skips them, and releaseToggleButton disposes each one separately.
     */
    GradientButton showTitlebarsButton;
    GradientButton dockingButton;
    GradientButton autoArrangeButton;
    ToolsBar mainToolsBar;
    ColumnLayoutPanel mainToolbarPanel;
    private ColumnLayoutPanel oeToolbarPanel;
    ContentFrame activeContentFrame;
    /**
     * Non-null means a frame is selected. updateWorkspaceActions reads it to enable Delete Frame,
     * and together with canRenameFrame to enable Rename Frame.
     */
    ToolsBar selectedFrameTools;
    Vector cachedVector;
    JComboBox workspacesCombo;
    /**
     * True only while refreshWorkspacesCombo refills the combo under lock. handleAction returns
     * early on it, so the action events fired by removeAllItems, addItem and setSelectedItem
     * during a refill do not switch workspaces.
     */
    private boolean comboUpdating;
    WorkspacesPane workspacesPane;
    private ExtensionsApiManager processManager;
    private ShortcutBar sidePanel;
    StatusBarController statusBarController;
    private AdvertisementPanel advertisementPanel;
    SettingsStore settingsStore;
    private KeyboardManager keyboardManager;
    private ObjectList statusListeners;
    private JPanel contentHolder;
    /**
     * Whether the settings actions (save, backup, import, export, themes) may run.
     * applySettingsPermission sets it; saveSettings, loadBackupSettings, importSettings,
     * exportSettings and the Themes command each return at once when it is false.
     */
    boolean settingsAllowed;
    /**
     * The running load thread. setSettingsAllowed or loadBackupSettings creates it; updateProgress
     * writes into it; loadDesktopSettings hands it to the pane; finishLogin or reloadWorkspaces
     * releases it and sets it to null.
     */
    private WaitingThread progressDialog;
    /**
     * The running save thread, started by startShutdown or startSaveSettings. prepareShutdown and
     * updateProgress write messages into it while it is non-null, and finishLogout or finishSaving
     * releases it.
     */
    private WaitingThread savingThread;
    private PropertyContainer settingsModel;
    /**
     * Both stay null unless createRemoteStorage returned a storage in the constructor;
     * unregisterTradingListeners releases each only when it is non-null.
     */
    private ActivityWindow cacheLoader;
    private SplashScreenManager splashScheduler;
    CheckBoxItemRegistry shortcutsBarHandler;
    private UndoManager undoManager;

    public boolean isSettingsLoaded()
    {
        return loader.isSettingsLoaded();
    }

    /**
     * Makes the live order entry login in applyLoadedSettings happen at most once per frame, even
     * though applyLoadedSettings runs again on every reloadWorkspaces.
     */
    private boolean oeDefaultsSet = false;
    private TopicHelper topicHelper;
    private SplashManager splashManager;
    /**
     * BooleanFilters asked by exitApplication (with false) and by logoutInternal (with its
     * scheduled flag). The first one that returns false cancels the request, and null entries are
     * skipped.
     */
    private ObjectList validators;
    ToolbarOffsetManager toolbarOffsetManager;
    private FrameMenuHandler frameMenuHandler;
    private OverlayManager overlayManager;
    WorkspaceMinSizeManager minSizeManager;

    /**
     * Builds the whole window without loading any settings; the window stays hidden until
     * finishLogin shows it. The order of steps matters because later steps read fields set
     * earlier: the listeners come before the menu bar, combo and buttons; the workspaces pane
     * comes before the main toolbar; and both toolbars come before buildContent lays them out.
     */
    public WorkspacesFrame(TextListener splashPanel, SettingsStore pSettings)
    {
        validators = new ObjectList(2);
        setupListener = new SetupListener(this);
        reloadOnChangeListener = new ReloadOnChangeListener(this);
        topicHelper = new TopicHelper();
        
        // Created only with an active account. The same check guards registering it with
        // OrderEntryController at the end of the constructor and removing it in
        // unregisterTradingListeners.
        if (FeatureGate.hasActiveAccount())
        {
            orderEntryListener = new WorkspaceAccountListener(this);
        }
        
        // Paired with onInstanceReleased in finalize, so the instances monitor can count the
        // frames still held in memory.
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
        // Created before the first setBounds call below, so the overridden setBounds uses this
        // manager's minimum instead of its 1200 x 450 fallback for a null manager.
        minSizeManager = new WorkspaceMinSizeManager(this);
        WorkspaceDefaults.init();

        Rectangle r = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());

        int width = minSizeManager.getMinWidth();
        int height = minSizeManager.getMinHeight();
        // The shift binds more loosely than the subtraction, so each coordinate is the area's
        // origin plus half the spare room, which centres the window. For a usable area at x 0 that
        // is 1920 wide and a minimum width of 1200, x = 0 + (720 >> 1) = 360.
        int x = r.x + (r.width - width >> 1);
        int y = r.y + (r.height - height >> 1);
        setBounds(x, y, width, height);
        CVSApplication.getInstance().onDesktopCreated();
        splashPanel.onText(Messages.getMessage("General", "create_interface_message") + "...");

        updateTitle();

        focusFlagListener = new FocusFlagListener(this);
        propertyChangeHandler = new PropertyChangeHandler(this);
        
        // The window icons are replaced only when some were loaded; with a null or empty list the
        // default icons stay.
        List images = AppIcons.getInstance().getIconImages();
        if (images != null && !images.isEmpty())
        {
            this.setIconImages(images);
        }
        
        settingsStore = pSettings;
        
        closeCallback = new CloseCallback(this);
        // One wrapper is shared by the window state handler here and by the bounds listener
        // registered further down, and is released with the frame in unregisterTradingListeners.
        windowWrapper = new FrameWrapper(this);
        windowListener = new WindowStateHandler(this, windowWrapper);
        this.addWindowListener(windowListener);
        this.addWindowStateListener(windowListener);
        
        ownerListener = new FrameStateToggleObserver(this);
        workspaceListener = new WorkspaceListener(this);
        mainMenuListener = new FrameStateToggleListener(this);
        newsController = new FrameCountListener(this);
        
        contentPaneHandler = new ContentPaneHandler(this);
        sidePanel = new ShortcutBar();
        keyListener = new ActionCallbacks(this);
        sidePanel.addShortcutListener(keyListener);
        // A close request from the window system does nothing by itself; what happens is left to
        // the window listener added above.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Must exist before the WorkspacesPane is built, which receives it twice, and before
        // isSettingsLoaded can be called.
        this.loader = new SettingsStateHolder(this);
        
        frameBoundsListener = new FrameBoundsListener(this, windowWrapper);
        this.addComponentListener(frameBoundsListener);
        
        shortcutsBarHandler = new CheckBoxItemRegistry(this);
        statusListeners = new ObjectList(1);
        lock = new Object();

        // The frame listens as an UndoStateListener. setUndoEnabled and setRedoEnabled return
        // early until mainToolsBar exists, so undo events that arrive before the toolbar is built
        // change nothing.
        this.undoManager = UndoManager.ensureInstance();
        this.undoManager.addStateListener(this);

        // actionListener and menuHoverHighlighter are used by createMenuBar, createWorkspacesCombo
        // and the toggle buttons on the next lines, so both are created first.
        this.actionListener = new ActionRouter(this);
        menuHoverHighlighter = new MenuHoverHighlighter(this);

        // The menu bar is installed before the first rebuildMainToolbar, because that rebuild
        // enables and disables actions through findMenuItem, which walks getJMenuBar().
        this.setJMenuBar(createMenuBar());
        this.workspacesCombo = this.createWorkspacesCombo();
        this.comboUpdating = false;
        // The three toggle buttons and the combo exist before the main toolbar is built;
        // rebuildMainToolbar places these same objects in the bar instead of creating new ones.
        this.autoArrangeButton = this.createAutoArrangeButton("Auto Arrange", "Auto Arrange", VideoHelp.withHelpHint(Messages.getMessage("MenuItems", "auto_arrange_tooltip")));
        this.showTitlebarsButton = this.createToggleButton("Show Titlebars", "Show titlebars", VideoHelp.withHelpHint(Messages.getMessage("MenuItems", "show_titlebars_tooltip")));
        this.dockingButton = this.createToggleButton("Enable docking", "Enable Docking Frames", VideoHelp.withHelpHint(Messages.getMessage("MenuItems", "Enable Docking Frames")));
        splashPanel.onText(Messages.getMessage("General", "create_interface_message") + "...");

        JPanel contentPane = new JPanel();
        this.overlayManager = new OverlayManager(this);
        // The pane is created before the main toolbar because createMainToolsBar asks it whether
        // workspaces can be externalized; the four listeners added next are moved to each new pane
        // by reloadWorkspaces.
        workspacesPane = new WorkspacesPane(settingsStore, loader, loader, this, this);
        workspacesPane.addOwnerListener(ownerListener);
        workspacesPane.addWorkspaceListener(workspaceListener);
        workspacesPane.addMenuListener(mainMenuListener);
        workspacesPane.addNewsListener(newsController);
        
        // Create main toolbar.
        mainToolsBar = createMainToolsBar();
        workspacesPane.setMainToolsBar(mainToolsBar);
        mainToolbarPanel = new ColumnLayoutPanel(OrderEntry.getInstance());
        mainToolbarPanel.addColumn(mainToolsBar);
        // First fill of the toolbar. It also runs updateWorkspaceActions, applySettingsPermission
        // with settingsAllowed still false, and updateUndoRedo.
        this.rebuildMainToolbar();
        
        // Keeps the toolbar offsets that loadDesktopSettings restores from the toolbar node and
        // that saveDesktopSettings writes back into it.
        toolbarOffsetManager = new ToolbarOffsetManager(mainToolsBar, mainToolbarPanel);

        selectedFrameTools = null;
        activeContentFrame = null;

        toolbarListener = new ReloadCallback(this);
        mainToolsBar.addSelectionListener(toolbarListener);
        mainToolbarPanel.addMouseListener(mouseListener);
        mainToolbarPanel.addListener(closeCallback);

        if (FeatureGate.hasActiveAccount())
        {
            // Create order entry toolbar.
            splashPanel.onText(Messages.getMessage("General", "load_order_entry_message") + "...");
            // Without an active account oeToolbarPanel stays null, and buildContent leaves it out
            // of the toolbar column.
            workspacesRoot = OrderEntryToolbar.acquire();
            oeToolbarPanel = workspacesRoot.getToolbarPanel();
        }

        // Create main content pane.
        this.buildContent(contentPane);
        this.setContentPane(contentPane);
        
        splashManager = new SplashManager(this);

        // Every property of the frame's own settings model gets propertyChangeHandler;
        // unregisterTradingListeners walks the same names to remove it.
        settingsModel = this.buildSettingsModel();
        
        Enumeration names = settingsModel.propertyNames();
        
        while (names.hasMoreElements()) 
        {
            String name = (String) names.nextElement();
            
            Property prop = settingsModel.getProperty(name);
            if (prop != null) 
            {
                prop.addChangeListener(propertyChangeHandler);
            }
        }
        
        actionsCollector = new ToolbarBuilder(this);
        // Key strokes are bound on the content pane and delivered to actionsCollector;
        // registerKeyboardActions fills the table next.
        keyboardManager = new KeyboardManager(contentPane);
        keyboardManager.addKeyStrokeListener(actionsCollector);
        
        this.registerKeyboardActions();
        // The settings actions start hidden and disabled; they appear only when
        // applySettingsPermission is called again with true.
        this.applySettingsPermission(false);
        settingsListener = new EmptyAdapter(this);
        // Removed again in unregisterTradingListeners.
        ServerAPI.getInstance().getHostConfig().addListener(settingsListener);
        
        // Null for products and languages without remote storage, and when remote storage is
        // disabled. In that case neither the cache window nor the repeating splash is set up.
        RemoteStorage storage = this.createRemoteStorage();
        if (storage != null)
        {
            cacheLoader = new ActivityWindow(storage);
            splashScheduler = new SplashScreenManager(cacheLoader);
            
            // run once a day
            long startDelay = 0;
            // intervalTime is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. The first delay is the
            // computed time minus now, with one day added when that is negative. For example,
            // -3,600,000 ms becomes 82,800,000 ms.
            long intervalTime = 1000 * 60 * 60 * 24;

            // Starts from the current time in the server calendar and overwrites five fields by
            // their numeric index to get the computed time used below. That time can lie before
            // now, which the delay check turns into a time within the next interval.
            CalendarClock desiredTimes = CalendarClock.getServerCalendar();
            desiredTimes.setTimeInMillis(System.currentTimeMillis());

            desiredTimes.set(9, 0);
            desiredTimes.set(10, 5);
            desiredTimes.set(12, 0);
            desiredTimes.set(13, 0);
            desiredTimes.set(14, 0);

            long now = System.currentTimeMillis();
            long desiredTime = desiredTimes.getTimeInMillis();
            long difference = desiredTime - now;
            long delay = difference;
            if (delay < 0)
            {
                delay += intervalTime;
            }

            // The calendar obtained from getServerCalendar is handed back with setServerCalendar,
            // as exportSettings also does after reading one.
            CalendarClock.setServerCalendar(desiredTimes);
            
            // Passes the first delay and the one-day interval computed above, so the splash
            // scheduling starts only when remote storage exists.
            splashScheduler.showSplashDelayed(this, delay, intervalTime);
        }
        
        try
        {
            // The focus policy is installed only when getFocusOrder finds at least one component
            // (the workspaces combo or the order entry tools). Any failure is reported and
            // construction goes on.
            if (getFocusOrder().size() > 0)
            {
                this.setFocusTraversalPolicy(new OwnerSource(this));
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "set focus policy");
        }

        // The trading listeners are registered by a large operation, after construction has
        // finished.
        new RegisterTradingListenersOperation(this, true).startDefault();
        // Applies the configured font size to the menus, toolbars, combo and pane now that all of
        // them exist.
        updateFontSize();
        if (FeatureGate.hasActiveAccount())
        {
            OrderEntryController.getInstance().addListener(orderEntryListener);
        }
        // Removed again in releaseFrame.
        ServerAPI.getInstance().getMarketAPI().getTable().addListener(setupListener);
        // Installs a SettingsDropHandler on the frame; releaseFrame removes it through
        // removeTransferHandler.
        this.installTransferHandler();
        
        // Shows the splash manager's logo; releaseFrame hides it again through stopLayoutTimer.
        startLayoutTimer();
        this.frameMenuHandler = new FrameMenuHandler(this);
        
        // Keeps the delete-workspaces actions in step with each change event of the pane.
        // releaseFrame removes all of the pane's change listeners, and reloadWorkspaces adds the
        // same method to each new pane.
        workspacesPane.addChangeListener((ChangeListener) this::onChange);
    }

    /**
     * Set once by releaseFrame. The refresh and order status methods check it and return, because
     * the frame's parts are being torn down.
     */
    private boolean released = false;
    NewsMouseHandler saveSettingsAction;

    public boolean isReleased()
    {
        return released;
    }

    /**
     * Runs only once: the flag is set before any step, so a second call returns at once, even
     * after an earlier step threw. Non-UI services stop on the calling thread, and the UI teardown
     * is queued on the event thread. An exception in one step is reported and skips the steps
     * after it.
     */
    public void releaseFrame()
    {
        if (released)
            return;
        
        released = true;

        try
        {
            stopLayoutTimer();
            
            if (this.overlayManager != null)
            {
                this.overlayManager.release();
            }

            splashManager.release();

            // Locks the same monitor as the synchronized getProcessManager, so the manager is not
            // released while another thread is creating it. After the field is cleared, a later
            // getProcessManager call would create a new manager.
            synchronized (this)
            {
                if (processManager != null)
                    processManager.release();
                processManager = null;
            }
            
            topicHelper.release();

            // remove undo/redo listener
            this.undoManager.removeStateListener(this);
            // The frame's own listener is removed just before the shared manager is shut down, so
            // the shutdown reports nothing back to this frame.
            UndoManager.shutdown();
            // The next login builds its content panes from a new modules factory, with a new manager.
            ContentPaneManager.shutdown();
            this.removeTransferHandler();
    
            // Matches the registration at the end of the constructor.
            ServerAPI.getInstance().getMarketAPI().getTable().removeListener(setupListener);
    
            // The UI part of the release runs later from the event thread, after this method and
            // the tasks already queued there: a large operation removes the listeners, then
            // disposes the frame.
            SwingUtils.invokeLater(new ContractSettings(this, true));
            
            this.frameMenuHandler.release();
            
            // Remove any dangling listeners
            ChangeListener[] listeners = this.workspacesPane.getChangeListeners();
            // getChangeListeners returns an array, so removing listeners one by one does not
            // disturb the loop. This also removes the onChange listener the constructor added.
            for (int i = 0; i < listeners.length; i++)
            {
                ChangeListener listener = listeners[i];
                this.workspacesPane.removeChangeListener(listener);
            }
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass(), "Release");
        }
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }
    
    public void addExitValidator(BooleanFilter filter)
    {
        validators.add(filter);
    }

    public void removeExitValidator(BooleanFilter filter)
    {
        validators.remove(filter);
    }
    
    /**
     * Asks each exit validator first. With contingent orders enabled, it then asks the order entry
     * module, and then confirmPendingUpload; any refusal returns without exiting. Otherwise a
     * modal dialog is shown whose save action carries the EXIT choice and a fresh VolatileFlags,
     * the same pair handleExitResult reads. Errors are reported, not thrown.
     */
    final void exitApplication()
    {
        try
        {
            for (int i = 0; i < validators.size(); i++)
            {
                BooleanFilter listener = (BooleanFilter) validators.get(i);
                // The argument false marks the request as not scheduled, matching the scheduled
                // flag that logoutInternal passes.
                if (listener != null && !listener.filter(false))
                {
                    EventReporter.log("Exit not allowed by one of the registered validators", getClass());
                    // if some validator fails, abort this request
                    return;
                }
            }
            
            // A false answer from confirmContingentOrders stops the exit here; a null module skips
            // the question.
            if (FeatureGate.hasActiveAccount() && ((Boolean) OrderEntrySettings.getInstance().getValue("Enable contingent orders")).booleanValue())
            {
                OrderEntryAPI contingentModule = OrderEntryAPI.getInstance();

                if (contingentModule != null)
                {
                    if (!contingentModule.confirmContingentOrders(true))
                    {
                        return;
                    }
                }
            }
            
            if (!confirmPendingUpload())
                return;
            
            final VolatileFlags flags = new VolatileFlags(this);
            SaveSettingsDialog dialog = new SaveSettingsDialog(Messages.getMessage("MenuItems", "exit"), settingsAllowed);
            NewsMouseHandler exitHandler = new NewsMouseHandler(this, dialog, ExitChoice.EXIT, flags);
            dialog.setSaveAction(exitHandler);
            // Modal: the call returns only after the dialog closes, so destroy runs after the save
            // action has had its chance to act.
            dialog.showPopupTitled(this, Messages.getMessage("MenuItems", "exit"), true);
            dialog.destroy();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "GUI - exit");
        }
    }

    /**
     * An interactive logout: validators, contingent order and upload prompts, then the log-off
     * dialog.
     */
    private void logOff()
    {
        this.logoutInternal(false, false, null);
    }
    
    /**
     * A logout with the scheduled flag: validators still run, but logoutInternal skips every
     * prompt and shuts down with saving.
     */
    private void scheduledLogOff()
    {
        this.logoutInternal(false, true, null);
    }
    
    final void handleExitResult(ExitChoice exitKind, VolatileFlags flags)
    {
        // Nothing happens unless flagA is set. The remaining flags map onto parameters: for
        // startShutdown, flagD is save, flagB restart and flagC ignoreErrors; for
        // startSaveSettings, flagB is on the server and flagC on local storage. SAVE acts only when flagD is also
        // set.
        if (!flags.flagA)
        {
            return;
        }
        
        // SAVE without flagD does nothing, even with flagA set.
        if (exitKind == ExitChoice.SAVE && flags.flagD)
        {
            startSaveSettings(flags.flagB, flags.flagC);
        }
        else if (exitKind == ExitChoice.LOGOUT)
        {
            startShutdown("Desktop_Logout", flags.flagD, flags.flagB, flags.flagC);
        }
        else if (exitKind == ExitChoice.EXIT)
        {
            // For example, EXIT with flagA, flagD and flagB set and flagC clear calls
            // startShutdown("Desktop_Exit", true, true, false): save and restart, without ignoring
            // errors.
            startShutdown("Desktop_Exit", flags.flagD, flags.flagB, flags.flagC);
        }
    }
    
    /**
     * Same checks as exitApplication, except that the validators receive the scheduled flag. An
     * interactive logout confirms contingent orders and uploads, then runs LogOffTask on the event
     * thread and waits for it. A scheduled logout skips all prompts and shuts down with saving.
     * Errors are reported, not thrown.
     */
    public void logoutInternal(boolean p_api, boolean scheduled, String title)
    {
        try
        {
            for (int i = 0; i < validators.size(); i++)
            {
                BooleanFilter listener = (BooleanFilter) validators.get(i);
                if (listener != null && !listener.filter(scheduled))
                {
                    EventReporter.log("Logout not allowed by one of the registered validators", getClass());
                    // if some validator fails, abort this request
                    return;
                }
            }
            
            final VolatileFlags flags = new VolatileFlags(this);
            if (!scheduled)
            {
                if (FeatureGate.hasActiveAccount() && ((Boolean) OrderEntrySettings.getInstance().getValue("Enable contingent orders")).booleanValue())
                {
                    OrderEntryAPI contingentModule = OrderEntryAPI.getInstance();

                    if (contingentModule != null)
                    {
                        if (!contingentModule.confirmContingentOrders(true))
                        {
                            return;
                        }
                    }
                }
                
                if (!confirmPendingUpload())
                    return;

                // invokeAndWait blocks until the task, which gets the title, the flags and p_api,
                // has run on the event thread.
                SwingUtils.invokeAndWait(new LogOffTask(this, title, flags, p_api));
            }
            else
            {
                // A scheduled logout fills the flags itself: always save, restart when one is
                // pending, and ignore errors otherwise. With no restart pending this calls
                // startShutdown("Desktop_Logout", true, false, true).
                flags.flagA = true;
                flags.flagB = CVSApplication.getInstance().isRestartPending();
                flags.flagC = !CVSApplication.getInstance().isRestartPending();
                flags.flagD = true;
                startShutdown("Desktop_Logout", flags.flagD, flags.flagB, flags.flagC);
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "GUI - logout");
        }
    }
    
    private boolean confirmPendingUpload()
    {
        // Returns true when nothing is uploading or when the user agrees to cancel the upload. A
        // false return aborts the exit or logout.
        UploadHub uploadService = UploadHub.getInstance();
        // Any listener on the upload hub counts as a running upload; releaseAll drops them all
        // once the user agrees.
        if (uploadService.hasListeners())
        {
            ConfirmDialog confirmDialog = new ConfirmDialog(Messages.getMessage("General", "upload_not_finished"), "Yes", "No");
            confirmDialog.showPopupTitled(this, Messages.getMessage("General", "upload_unfinished"), true);
            if (confirmDialog.isConfirmed())
            {
                uploadService.releaseAll();
            }
            else
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Guards startShutdown so that only the first request of a session runs; setSettingsAllowed
     * clears it again.
     */
    private boolean exporting = false;
    /**
     * The same object as workspacesCombo, since createWorkspacesCombo stores it here and returns
     * it to the constructor. updateFontSize sizes the combo through this field.
     */
    private JComboBox comboBox;

    /**
     * Clears the shutdown guard and starts a SettingsLoader thread with the given flag, which
     * becomes the current load thread; open passes its serverSettings argument here.
     */
    public void setSettingsAllowed(boolean activated)
    {
        this.exporting = false;
        progressDialog = new SettingsLoader(this, getGraphicsConfiguration(), activated);
        progressDialog.start();
    }
    
    /**
     * A second call while the guard is set returns at once, so a double exit request starts one
     * shutdown. Without saving, prepareShutdown(false) runs here before ShutdownTask. With saving,
     * a ShutdownSaver thread takes the event, restart and ignoreErrors values instead, so restart
     * and ignoreErrors matter only when saving.
     */
    public void startShutdown(final String event, final boolean save, final boolean restart, final boolean ignoreErrors)
    {
        if (this.exporting)
        {
            return;
        }

        this.exporting = true;

        if (!save)
        {
            prepareShutdown(false);
            new ShutdownTask(this, event).start();
        }
        else
        {
            savingThread = new ShutdownSaver(this, null, restart, ignoreErrors, event);
            savingThread.start();
        }
    }

    /**
     * Loads the session's settings in this order: the optional live order entry login, trade
     * tasks, the settings store, the desktop layout, alarms with the chart tools panel, triggers,
     * volatilities, chart tool favorites and end-of-day strategies, then the titlebar menu item
     * and button. finishLogin passes p_api as forced; reloadWorkspaces passes true.
     */
    private void applyLoadedSettings(boolean forced)
    {
        // The live login runs only when Provisioning lacks this feature, an account is active and
        // the login has not yet run for this frame.
        if (!Provisioning.getInstance().hasFeature(3458764513820549120L) 
            && FeatureGate.hasActiveAccount()
            && !oeDefaultsSet)
        {
            oeDefaultsSet = true;
            OrderEntryAPI module = OrderEntryAPI.getInstance();
            if (module != null)
            {
                module.loginLive(true, true);
            }
        }
        
        // Paired with TradeTasks.shutdown in prepareShutdown.
        TradeTasks.initialize();
        
        settingsStore.loadSettings(forced, contentPaneHandler);

        // Runs after settingsStore.loadSettings, so the stored desktop layout and workspaces are
        // applied after the content settings have loaded.
        this.loadDesktopSettings();

        // initialize must come before getInstance().start(). The chart tools panel is activated
        // between the two, and prepareShutdown deactivates it again.
        AlarmManager.initialize();
        ChartToolsPanel chartTools = this.statusBarController.getChartTools();
        if (chartTools != null)
            chartTools.activate();
        AlarmManager.getInstance().start();
        
        TriggeringManager.getInstance();
        
        CustomVolatilityManager.getInstance().load();

        ChartToolsManager.getInstance().resetFavorites();

        EndOfDayStrategies.load();

        // Both the General menu check box and the toolbar button take the loaded pane's titlebar
        // state; setSelectedNoNotify sets the button without firing its listeners.
        this.setMenuItemSelected("Show Titlebars", workspacesPane.isTitlebarsVisible());
        boolean showTitlebars = workspacesPane.isTitlebarsVisible(); 
        showTitlebarsButton.setSelectedNoNotify(showTitlebars);
    }

    /**
     * Stops the session's services in order: pending notices, the window, the pane, the topic
     * helper, trade tasks and alarms, whose settings are saved in either case. With save true, the
     * trigger, volatility and chart tool settings are saved too, each in its own try so one
     * failure does not skip the others. The desktop and content pane settings are saved last.
     */
    private void prepareShutdown(boolean save)
    {
        // The session's notices still waiting go with the frame that they show over.
        OrderEntryNotificator.getInstance().clearPending();
        // Hidden first, so the user no longer sees the window while its parts stop.
        setVisible(false);
        
        workspacesPane.stop();

        topicHelper.stop();
        
        TradeTasks.shutdown();
        
        AlarmManager.getInstance().saveSettings();
        AlarmManager.shutdown();
        
        if (save)
        {
            try
            {
                TriggeringManager.getInstance().saveSettings();
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "Saving CVSTriggerController settings");
            }
        
            try
            {
                CustomVolatilityManager.getInstance().save();
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "Saving CustomVolatilityManager Settings!");
            }
        
            try
            {
                ChartToolsManager.getInstance().saveFavorites();
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "Saving Favorite Chart Tools");
            }
        }
        
        // Destroyed whether or not its settings were saved above.
        CustomVolatilityManager.destroy();

        ChartToolsPanel chartTools = this.statusBarController.getChartTools();
        if (chartTools != null)
            chartTools.deactivate();
        
        if (save)
        {
            saveDesktopSettings();

            try
            {
                // The error text reports this step as saving the content pane settings; a failure
                // is reported and the shutdown goes on.
                settingsStore.addSettingsListener(contentPaneHandler);
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "Saving ContentPaneFactory Settings!");
            }
        }

        // Only a shutdown with saving has a save thread, whose message now moves to the unregister
        // step.
        if (savingThread != null)
        {
            savingThread.setMessage(Messages.getMessage("General", "unregister_from_server_message") + "...");
        }
    }
    
    /**
     * Routes one progress step to every active thread; more than one may be set. For example,
     * percentage 40 and mess "Charts" give load and save texts ending in ": Charts... 40%", while
     * the theme task gets "Charts... 40%", or just "Charts" when the percentage is negative.
     */
    final void updateProgress(int percentage, String mess)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage(Messages.getMessage("General", "loading_message") + ": " + mess + "... " + percentage + "%");
        }
        
        if (savingThread != null)
        {
            savingThread.setMessage(Messages.getMessage("General", "saving_message") + ": " + mess + "... " + percentage + "%");
        }
        
        if (themeTask != null)
        {
            String msg = mess;
            if (percentage >= 0)
            {
                msg += "... " + percentage + "%";
            }
            
            themeTask.setMessage(msg);
        }
    }
    
    public void addStatusListener(KeyedActionListener listener)
    {
        statusListeners.add(listener);
    }

    public void removeStatusListener(KeyedActionListener listener)
    {
        statusListeners.remove(listener);
    }
    
    /**
     * Calls every listener in registration order on the calling thread with the same command;
     * entries are not checked for null.
     */
    final void fireStatusAction(String command)
    {
        for (int i = 0; i < statusListeners.size(); i++)
        {
            KeyedActionListener listener = (KeyedActionListener) statusListeners.get(i);
            listener.actionPerformed(command);
        }
    }

    /**
     * Binds for the focused window: each action stored in the settings store, then the Help Topics
     * key stroke when MenuShortcuts defines one, then the shortcuts of the main and order entry
     * toolbars.
     */
    private void registerKeyboardActions()
    {
        Vector settingsKeys = settingsStore.getNames();
        
        for (int i = 0; i < settingsKeys.size(); i++)
        {
            String key = (String) settingsKeys.elementAt(i);
            KeyActionDescriptor action = settingsStore.getOption(key);
            if (action != null)
            {
                keyboardManager.registerAction(action, JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }
        
        KeyStroke ks = MenuShortcuts.helpTopics;
        if (ks != null)
        {
            KeyActionDescriptor action = new KeyActionDescriptor("Help Topics", ks.getKeyCode(), ks.getModifiers());
            keyboardManager.registerAction(action, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        
        registerToolbarKeyActions("Main");
        registerToolbarKeyActions("Quick Entry Bar");
    }

    /**
     * Walks every visible action under each group of the named toolbar and binds each action that
     * has a shortcut. An error is reported and ends only this toolbar, so the caller still goes on
     * to the next one.
     */
    private void registerToolbarKeyActions(String actionName)
    {
        try
        {
            ActionManager actionManager = OrderEntry.createAction(actionName);
            
            Vector realGroups = actionManager.getActionList();
            for (int i = 0; i < realGroups.size(); i++)
            {
                Vector subitemsMenuItems = actionManager.getVisibleChildren((ToolbarAction) realGroups.elementAt(i));
                
                for (int j = 0; j < subitemsMenuItems.size(); j++)
                {
                    ToolbarAction subitem = (ToolbarAction) subitemsMenuItems.elementAt(j);
                    
                    // An action with a shortcut is bound twice under its key: once with its own
                    // key stroke and once with the alternate that KeyStrokes derives, when there
                    // is one.
                    if (subitem.shortcut != null)
                    {                    
                        registerKeyStroke(subitem.key, subitem.shortcut);
                        
                        // then the first configurable shortcut
                        KeyStroke keyStroke = KeyStrokes.getAltKeyStroke(subitem.shortcut);
                        if (keyStroke != null)
                        {
                            registerKeyStroke(subitem.key, keyStroke);
                        }
                    }
                }
            }                    
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "register kb actions");
        }
    }

    private void registerKeyStroke(String description, KeyStroke keyStroke)
    {
        KeyActionDescriptor action = new KeyActionDescriptor(description, keyStroke.getKeyCode(), keyStroke.getModifiers());
        keyboardManager.registerAction(action, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void clearKeyboardActions()
    {
        keyboardManager.unregisterAll();
    }

    /**
     * Builds one ScrollingMenu per group of the Main action manager, plus an order entry menu when
     * an account is active. Each item's component name is its action key, which findMenuItem,
     * setMenuItemSelected and isMenuItemChecked later search for. Every item sends its clicks to
     * menuActionListener.
     */
    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();

        MainToolbar mainActionManager = new MainToolbar("Main");
        Vector realGroups = mainActionManager.getActionList();
        for (int i = 0; i < realGroups.size(); i++)
        {
            ToolbarAction menuItem = (ToolbarAction) realGroups.get(i);

            ScrollingMenu realGroup = new ScrollingMenu(menuItem.label);
            realGroup.setMnemonic(menuItem.mnemonic);
            // The same font derivation is repeated by updateMenuFonts and rebuildScrollingMenu
            // when the font size changes later.
            realGroup.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), AppVersion.getFontSize()));
            realGroup.addMouseListener(menuHoverHighlighter);

            Vector subitemsMenuItems = mainActionManager.getVisibleChildren(menuItem);
            for (int j = 0; j < subitemsMenuItems.size(); j++)
            {
                ToolbarAction subitem = (ToolbarAction) subitemsMenuItems.get(j);
                JMenuItem subitemButton;
                
                // Checkbox menu items.
                if (subitem.isFixed())
                {
                    // Fixed actions become check boxes, and the Shortcuts Bar one is also handed
                    // with the side panel's Bar Type property to shortcutsBarHandler, which
                    // clearAll empties at release; other actions become plain items.
                    subitemButton = new CheckBoxMenuItemWithTip(this, subitem.label);
                    ((CheckBoxMenuItemWithTip) subitemButton).enabled = subitem.visible;
                    
                    if (subitem.key.equals("Shortcuts Bar"))
                        shortcutsBarHandler.register(sidePanel.getSettings().getProperty("Bar Type"), (CheckBoxMenuItemWithTip) subitemButton);
                }
                else
                {
                    subitemButton = new MenuItemWithTip(this, subitem.label);
                    ((MenuItemWithTip) subitemButton).enabled = subitem.visible;
                }
                
                // Only visible actions get the help hint in their tooltip. The item's enabled
                // field above takes the same visible flag, while setEnabled below takes
                // isEnabled().
                String text = subitem.tooltip;
                if (subitem.visible)
                {
                    text = VideoHelp.withHelpHint(subitem.tooltip);
                }
                
                // Lookups match this name, not the localized label, and setActionCommand gives
                // handleAction the same key to pass on to executeAction.
                subitemButton.setName(subitem.key);
                // the item runs its command (executeAction), which its text need not read as
                subitemButton.setActionCommand(subitem.key);
                subitemButton.setAccelerator(subitem.shortcut);
                subitemButton.setMnemonic(subitem.mnemonic);
                subitemButton.addActionListener(menuActionListener);
                subitemButton.setToolTipText(text);
                
                if (subitem.smallIcon != null)
                    subitemButton.setIcon(IconLoader.loadIconPixels(subitem.smallIcon, 16, 16));

                // A separator goes before this action's item in whichever group holds it.
                if (subitem.key.equals("Customize main toolbar"))
                {
                    realGroup.addSeparator();
                }

                subitemButton.setEnabled(subitem.isEnabled());
                realGroup.add(subitemButton);
            }

            // The General menu is recognised by its localized title, the same test
            // setMenuItemSelected and isMenuItemChecked use, and gets an extra Customize main
            // toolbar item at its end.
            if (realGroup.getText().equals(Messages.getMessage("MenuItems", "main_general")))
            {
                MenuItemWithTip customizeMainToolbar = new MenuItemWithTip(this, Messages.getMessage("MenuItems", "customize_main_toolbar"));
                customizeMainToolbar.addActionListener(menuActionListener);
                customizeMainToolbar.setName("Customize main toolbar");
                customizeMainToolbar.setActionCommand("Customize main toolbar");
                customizeMainToolbar.setToolTipText(Messages.getMessage("MenuItems", "customize_main_toolbar_tooltip"));
                realGroup.addSeparator();
                realGroup.add(customizeMainToolbar);
            }
            
            menuBar.add(realGroup);
        }

        // The order entry menu lists the toolbar's shown items, then its unused ones, and ends
        // with a Customize order entry toolbar item. Unlike the main menu items, these set no
        // action command; they are named by key and tagged with the OrderEntry menu name.
        if (FeatureGate.hasActiveAccount())
        {
            ToolbarAction orderEntryItem = new ToolbarAction(Messages.getMessage("MenuItems", "order_entry"), "", (char) 0);
            
            ScrollingMenu orderEntryMenu = new ScrollingMenu(orderEntryItem.label);
            orderEntryMenu.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), AppVersion.getFontSize()));
            orderEntryMenu.addMouseListener(menuHoverHighlighter);
            
            QuickEntryBarSettings oeActionManager = new QuickEntryBarSettings("Quick Entry Bar");
            if (oeActionManager != null)
            {
                Vector oeSubitemsMenuItems = oeActionManager.getToolbarItems();
                for (int j = 0; j < oeSubitemsMenuItems.size(); j++)
                {
                    ToolbarAction oeSubitem = (ToolbarAction) oeSubitemsMenuItems.get(j);
                    // Two entries stay out of the menu: the account combo and the Quick Entry
                    // control.
                    if (oeSubitem.key.equals("Account")
                        || oeSubitem.key.equals("Quick Entry"))
                    {
                        // skip the combo with accounts and the QE
                        continue;
                    }

                    JMenuItem subitemButton = new MenuItemWithTip(this, oeSubitem.label);
                    
                    ((MenuItemWithTip) subitemButton).enabled = oeSubitem.visible;
                    
                    String text = oeSubitem.tooltip;
                    if (oeSubitem.visible)
                    {
                        text = VideoHelp.withHelpHint(oeSubitem.tooltip);
                    }
                    
                    subitemButton.setName(oeSubitem.key);
                    subitemButton.setAccelerator(oeSubitem.shortcut);
                    subitemButton.setMnemonic(oeSubitem.mnemonic);
                    subitemButton.addActionListener(menuActionListener);
                    subitemButton.setToolTipText(text);
                    ((MenuItemWithTip) subitemButton).setMenuName("OrderEntry");

                    if (oeSubitem.smallIcon != null)
                        subitemButton.setIcon(IconLoader.loadIconPixels(oeSubitem.smallIcon, 16, 16));

                    subitemButton.setEnabled(oeSubitem.isEnabled());
                    
                    orderEntryMenu.add(subitemButton);
                }
                
                Vector oeUnusedItems = oeActionManager.getAvailableActions();
                for (int j = 0; j < oeUnusedItems.size(); j++)
                {
                    ToolbarAction oeUnusedItem = (ToolbarAction) oeUnusedItems.get(j);
                    if (oeUnusedItem.key.equals("Account")  
                        || oeUnusedItem.key.equals("Quick Entry"))
                    {
                        // skip the combo with accounts and the QE
                        continue;
                    }

                    JMenuItem unUsedItemButton = new MenuItemWithTip(this, oeUnusedItem.label);
                    
                    ((MenuItemWithTip) unUsedItemButton).enabled = oeUnusedItem.visible;
                    
                    String text = oeUnusedItem.tooltip;
                    if (oeUnusedItem.visible)
                    {
                        text = VideoHelp.withHelpHint(oeUnusedItem.tooltip);
                    }
                    
                    unUsedItemButton.setName(oeUnusedItem.key);
                    unUsedItemButton.setAccelerator(oeUnusedItem.shortcut);
                    unUsedItemButton.setMnemonic(oeUnusedItem.mnemonic);
                    unUsedItemButton.addActionListener(menuActionListener);
                    unUsedItemButton.setToolTipText(text);
                    ((MenuItemWithTip) unUsedItemButton).setMenuName("OrderEntry");

                    if (oeUnusedItem.smallIcon != null)
                        unUsedItemButton.setIcon(IconLoader.loadIconPixels(oeUnusedItem.smallIcon, 16, 16));

                    unUsedItemButton.setEnabled(oeUnusedItem.isEnabled());
                    
                    orderEntryMenu.add(unUsedItemButton);
                }

                orderEntryMenu.addSeparator();
                MenuItemWithTip customizeOrderEntryToolbar = new MenuItemWithTip(this, Messages.getMessage("OrderEntry", "Customize order entry toolbar"));
                customizeOrderEntryToolbar.addActionListener(menuActionListener);
                customizeOrderEntryToolbar.setName("Customize order entry toolbar");
                customizeOrderEntryToolbar.setActionCommand("Customize order entry toolbar");
                customizeOrderEntryToolbar.setToolTipText(Messages.getMessage("OrderEntry", "Customize order entry toolbar"));
                orderEntryMenu.add(customizeOrderEntryToolbar);

                menuBar.add(orderEntryMenu);
            }
        }
        
        // Outside the Mac, the menus and every component below them are made non-opaque through
        // setOpaqueRecursively.
        if (Platform.current() != Platform.MAC)
        {
            Component[] components = menuBar.getComponents();
            
            for (Component c : components)
            {
                setOpaqueRecursively(c, false);
            }
        }
        
        return menuBar;
    }
    
    /**
     * Components that are not JComponents or Containers make the casts throw, and the empty
     * catches turn those into no-ops. This way the walk visits every component below c without
     * type checks.
     */
    private void setOpaqueRecursively(Component c, boolean state)
    {
        try
        {
            ((JComponent) c).setOpaque(state);
        }
        catch (Exception ex)
        {
        }
        
        try
        {
            Component[] components = ((Container) c).getComponents();
            
            for (Component ch : components)
            {
                setOpaqueRecursively(ch, state);
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Undoes the listeners createMenuBar added to each top menu and its direct items; the contents
     * of submenus are not visited. Called from unregisterTradingListeners.
     */
    private void removeMenuListeners()
    {
        for (int menusCount = 0; menusCount < getJMenuBar().getComponentCount(); menusCount++)
        {
            JMenu menu = (JMenu) getJMenuBar().getComponent(menusCount);

            if (menu != null)
            {
                menu.removeMouseListener(menuHoverHighlighter);
                
                for (int itemsCount = 0; itemsCount < menu.getItemCount(); itemsCount++)
                {
                    JMenuItem mi = menu.getItem(itemsCount);
    
                    if (mi != null)
                    {
                        mi.removeActionListener(menuActionListener);
                    }
                }
            }
        }
    }

    /**
     * Lays out the content pane: the toolbar column at the top, the status bar at the bottom, and
     * contentHolder in the centre. contentHolder holds the optional advertisement on top, the
     * shortcuts bar on the left and the workspaces pane in the middle. reloadWorkspaces later
     * swaps the pane inside contentHolder.
     */
    private void buildContent(Container c)
    {
        contentHolder = new JPanel(new BorderLayout());
        
        // The side panel's preferences panel is used only to apply its stored settings once, and
        // is released right after.
        DesktopPreferencesPanel shortcutsBarColorSettings = new DesktopPreferencesPanel(sidePanel);
        shortcutsBarColorSettings.apply();
        shortcutsBarColorSettings.release();
        
        advertisementPanel = new AdvertisementPanel();
        // The advertisement is loaded and shown only when Provisioning lacks this feature; the
        // panel is created either way and destroyed at release.
        if (!Provisioning.getInstance().hasFeature(6917529027641081984L))
        {
            advertisementPanel.reload();        
            contentHolder.add(advertisementPanel, BorderLayout.NORTH);
        }
        
        contentHolder.add(sidePanel, BorderLayout.WEST);
        contentHolder.add(workspacesPane, BorderLayout.CENTER);
        
        // The status bar controller must exist before addComponent, which forwards each item to it
        // with its startup phase.
        statusBarController = new StatusBarController();
        // The workspace, order status and chart tools items: the frame finds them again through
        // the controller (refreshWorkspace, logOrderEvent, applyLoadedSettings).
        addComponent(new StatusBarWorkspaceItem(this), StartupPhase.AFTER_CONNECTION);
        if (FeatureGate.hasActiveAccount())
        {
            addComponent(new OrderStatusItem(), StartupPhase.BEFORE_OE);
        }
        addComponent(new ChartToolsPanel(), StartupPhase.BEFORE_TIMER);
        
        JPanel toolbarHolder = new JPanel();
        toolbarHolder.setLayout(new BoxLayout(toolbarHolder, BoxLayout.Y_AXIS));
        // Zero-height struts separate the bars in the vertical box without adding space.
        toolbarHolder.add(Box.createVerticalStrut(0));
        toolbarHolder.add(mainToolbarPanel);
        toolbarHolder.add(Box.createVerticalStrut(0));
        
        if (FeatureGate.hasActiveAccount())
        {
            toolbarHolder.add(oeToolbarPanel);
            toolbarHolder.add(Box.createVerticalStrut(0));
        }
        
        c.setLayout(new BorderLayout());

        c.add(toolbarHolder, BorderLayout.NORTH);
        c.add(contentHolder, BorderLayout.CENTER);
        c.add(statusBarController.getView(), BorderLayout.SOUTH);
    }
    
    /**
     * Empties the "default" group and refills it from the Main action manager. External workspaces
     * and the internal frames' tool bars are told to rebuild as well. Because the group is new,
     * the last three calls apply again which workspace, settings and undo tools are shown and
     * enabled.
     */
    final void rebuildMainToolbar()
    {
        mainToolsBar.removeGroup("default");

        mainToolsBar.addGroup("default");
        MainToolbar mainActionManager = new MainToolbar("Main");
        Vector mainToolbar = mainActionManager.getToolbarItems();
        
        // Large icons give 36 x 36 buttons with the large image; small icons give 20 x 20 buttons
        // with the small image.
        boolean isIconFontSize = mainActionManager.isLargeIcons();
        
        for (int i = 0; i < mainToolbar.size(); i++)
        {
            ToolbarAction amI = (ToolbarAction) mainToolbar.get(i);

            String text = amI.visible ? VideoHelp.withHelpHint(amI.tooltip) : amI.tooltip;

            // The combo and the three toggle buttons are reused across rebuilds instead of being
            // created again, so their state and listeners survive. Every other action gets a fresh
            // ToolBarButton.
            if (amI.key.equals("Workspaces Combo"))
            {
                mainToolsBar.addTool("default", amI.key, workspacesCombo);
            }
            else if (amI.key.equals("Auto Arrange"))
            {
                updateToggleButton(amI.label, autoArrangeButton, isIconFontSize, amI.smallIcon, amI.largeIcon);
                mainToolsBar.addTool("default", amI.key, autoArrangeButton);
            }
            else if (amI.key.equals("Enable docking"))
            {
                // The docking button's label comes from its own selection: when selected it shows
                // Disable docking, otherwise Enable docking. setDocking therefore sets the state
                // before calling this method.
                if (dockingButton.isSelected2())
                {
                    updateToggleButton(Messages.getMessage("MenuItems", "Disable docking"), dockingButton, isIconFontSize, amI.smallIcon, amI.largeIcon);
                    mainToolsBar.addTool("default", amI.key, dockingButton);
                }
                else
                {
                    updateToggleButton(Messages.getMessage("MenuItems", "Enable docking"), dockingButton, isIconFontSize, amI.smallIcon, amI.largeIcon);
                    mainToolsBar.addTool("default", amI.key, dockingButton);
                }
            }
            else if (amI.key.equals("Show Titlebars"))
            {
                updateToggleButton(amI.label, showTitlebarsButton, isIconFontSize, amI.smallIcon, amI.largeIcon);
                mainToolsBar.addTool("default", amI.key, showTitlebarsButton);
            }
            else
            {
                ToolBarButton button = createToolBarButton(amI.label, amI.key, (isIconFontSize) ? amI.largeIcon : amI.smallIcon, text, isIconFontSize, amI.visible);
                mainToolsBar.addTool("default", amI.key, button);
            }
        }

        // External workspaces rebuild their own copies of the toolbar.
        for (ExternalWorkspace frame : (Vector<ExternalWorkspace>) workspacesPane.getExternalWorkspaces())
        {
            frame.refreshToolbar();
        }
        
        // Update all the internal frame tools bars as well
        ContentFrame[] frameIndex = workspacesPane.getFrames();
        for (int i = 0; i < frameIndex.length; i++)
        {
            ToolsBar internalTools = frameIndex[i].getContentMenu();
            if (internalTools != null)
            {
                // The internal frames' tool bars are only scheduled to rebuild here, not rebuilt
                // at once.
                internalTools.scheduleRebuild();
            }
        }

        mainToolbarPanel.requestLayout();

        updateWorkspaceActions();
        applySettingsPermission(settingsAllowed);
        updateUndoRedo();
    }
    
    /**
     * Also stores the new bar in mainToolsBar. The Externalize Workspace tool is shown only when
     * the pane supports externalizing.
     */
    private ToolsBar createMainToolsBar()
    {
        mainToolsBar = new ToolsBar("Main", OrderEntry.getInstance());
        mainToolsBar.addGroup("default");
        mainToolsBar.addActionListener(actionListener);
        
        if (workspacesPane.isExternalizeSupported())
            mainToolsBar.addGroupTool("default", "Externalize Workspace");
        else
            mainToolsBar.removeGroupTool("default", "Externalize Workspace");

        return mainToolsBar;
    }
    
    /**
     * Tints the icon for 2024 themes, sizes the button to 36 or 20 pixels square, and wires the
     * action, mouse and tooltip. releaseToolBarButton removes the action and click listeners
     * again.
     */
    private ToolBarButton createToolBarButton(String text, String actionName, String iconName, String tooltip, boolean isIconFontSize, boolean formatted)
    {
        ImageIcon iconImage = applyTheme(null, IconLoader.loadIcon(iconName));
        ToolBarButton button = new ToolBarButton(actionName, iconImage);
                    
        if (isIconFontSize)
        {
            button.setButtonSize(36, 36);
        }
        else
        {
            button.setButtonSize(20, 20);
        }
    
        button.setName(text);
        button.addActionListener(actionListener);
        
        // The click listener for the action text is added only when formatted is true, which
        // callers pass as the action's visible flag, and AppVersion enables action text.
        if (formatted && AppVersion.isActionTextEnabled())
            button.addClickListener(actionTextListener);
        
        button.addMouseListener(mouseListener);
        button.setToolTipText(tooltip);
        return button;
    }
    
    private void releaseToolBarButton(ToolBarButton button)
    {
        button.removeActionListener4(actionListener);
        button.removeClickListener(actionTextListener);

        button.dispose();
    }
    
    /**
     * Builds a 20 x 20 toggle button with the tinted icon; updateToggleButton resizes it and swaps
     * its icon on every rebuildMainToolbar.
     */
    private GradientButton createToggleButton(String text, String iconName, String tooltip)
    {
        GradientButton button = new GradientButton(text, tooltip);
                ImageIcon iconImage = IconLoader.loadIcon(iconName);
        iconImage = applyTheme(null, iconImage);
        button.setIcon(iconImage);
            
        button.setDimensions(20, 20);
        
        button.addToggleListener(actionListener);
        if (AppVersion.isActionTextEnabled())
            button.addActionListener(actionTextListener);
        
        button.addMouseListener(mouseListener);
        button.setToolTipText(tooltip);
        return button;
    }
    
    /**
     * Like createToggleButton, but the button is a WorkspaceIconButton and its icon is wrapped in
     * a PaintedImageIcon that draws with numberPainter. If loadIcon returns null, applyTheme
     * passes the null on, getImage throws, the error is reported and the button is left without an
     * icon.
     */
    private GradientButton createAutoArrangeButton(String text, String iconName, String tooltip)
    {
        numberPainter = new AutoArrangeNumberPainter(this);

        GradientButton button = new WorkspaceIconButton(this, text, tooltip);
        ImageIcon iconImage = null;

        try
        {
            iconImage = IconLoader.loadIcon(iconName);
            iconImage = applyTheme(null, iconImage);
            iconImage = new PaintedImageIcon(iconImage.getImage(), numberPainter);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass());
        }

        if (iconImage != null)
            button.setIcon(iconImage);
            
        button.setDimensions(20, 20);
        
        button.addToggleListener(actionListener);
        if (AppVersion.isActionTextEnabled())
            button.addActionListener(actionTextListener);
            
        button.addMouseListener(mouseListener);
        button.setToolTipText(tooltip);
        return button;
    }
    
    /**
     * With large icons the button becomes 36 x 36 and shows the image named by pressedIcon, which
     * callers fill with the action's large icon, at its own size. Otherwise it becomes 20 x 20
     * with the small icon loaded at 16 x 16 pixels. The component name takes the given label.
     */
    private void updateToggleButton(String name, GradientButton button, boolean isIconFontSize, String icon, String pressedIcon)
    {
        if (isIconFontSize)
        {
            button.setDimensions(36, 36);
            button.setIcon(applyTheme(null, IconLoader.loadIcon(pressedIcon)));
        }
        else
        {
            button.setDimensions(20, 20);
            button.setIcon(applyTheme(null, IconLoader.loadIconPixels(icon, 16, 16)));
        }

        button.setName(name);
    }
    
    private void releaseToggleButton(GradientButton button)
    {
        button.removeActionListener4(actionListener);
        button.removeActionListener2(actionTextListener);

        button.dispose();
    }
    
    /**
     * Returns null unchanged. It looks up the named theme, falling back to the default theme when
     * none is found, and tints the image only for a 2024 theme; otherwise the image is returned as
     * given. Every caller here passes null as themeName.
     */
    private ImageIcon applyTheme(String themeName, ImageIcon image)
    {
        if (image == null)
            return image;
            
        ThemeProvider manager = ThemeManager.getInstance().getProvider();
        ColorTheme theme = manager.getTheme(themeName);
        
        if (theme == null)
        {
            theme = manager.getDefaultTheme();
        }
        
        if (theme != null && theme.isVersion2024())
        {
            image = theme.tint(image);
        }
        
        return image;
    }

    /**
     * Its name matches the toolbar key "Workspaces Combo". handleAction also treats menu items
     * with that same name as combo selections.
     */
    private JComboBox createWorkspacesCombo()
    {
        comboBox = new JComboBox<>();
        comboBox.setFocusable(true);
        comboBox.addActionListener(actionListener);
        comboBox.addFocusListener(focusFlagListener);
        comboBox.setToolTipText(Messages.getMessage("MenuItems", "workspaces_combo_tooltip"));
        comboBox.setName("Workspaces Combo");
        
        return comboBox;
    }

    private void releaseWorkspacesCombo(JComboBox combo)
    {
        combo.removeActionListener(actionListener);
        combo.removeFocusListener(focusFlagListener);
    }

    /**
     * Releases every ToolBarButton in each group, removes each group and destroys the bar. A
     * failure on one button is printed and the loop goes on.
     */
    private void releaseToolsBar(final ToolsBar pToolsBar)
    {
        Enumeration stateNamesEnum = pToolsBar.getGroupNames();
        while (stateNamesEnum.hasMoreElements())
        {
            String stateName = (String) stateNamesEnum.nextElement();

            Enumeration buttonNamesEnum = pToolsBar.getGroupTools(stateName);
            while (buttonNamesEnum.hasMoreElements())
            {
                Component currentButton = pToolsBar.getGroupTool(stateName, (String) buttonNamesEnum.nextElement());

                // The shared combo and toggle buttons are skipped here; unregisterTradingListeners
                // releases them through their own methods.
                if (currentButton == autoArrangeButton
                    || currentButton == showTitlebarsButton
                    || currentButton == dockingButton
                    || currentButton == workspacesCombo)
                    continue;

                try
                {
                    if (currentButton instanceof ToolBarButton)
                    {
                        releaseToolBarButton((ToolBarButton) currentButton);
                    }
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }

            pToolsBar.removeGroup(stateName);
        }
        pToolsBar.destroy();
    }
    
    /**
     * Applies the stored desktop: the side panel and status bar settings first, then the
     * server-cached desktop.xml. Any parse or load error is reported and marks the stored bounds
     * invalid. In every case the bar menu items are then synced from the model, a default
     * workspace is added if none loaded, and the workspace actions are updated.
     */
    private void loadDesktopSettings()
    {
        ServerAPI server = ServerAPI.getInstance();
        
        sidePanel.load();
        
        statusBarController.loadSettings();
        // Builds the bar's items with the loaded "Show ..." settings, the registered ones included.
        statusBarController.reset();

        XmlNode desktopConfig = server.getCachedSetting("desktop.xml");
        if (desktopConfig != null)
        {
            try
            {
                // A missing or non-numeric attribute throws here, which ends the whole block in
                // the outer catch.
                int x = Integer.parseInt(desktopConfig.getAttribute("x"));
                int y = Integer.parseInt(desktopConfig.getAttribute("y"));
                int w = Integer.parseInt(desktopConfig.getAttribute("width"));
                int h = Integer.parseInt(desktopConfig.getAttribute("height"));
                
                // Stored bounds count as valid only with a positive width and height;
                // minSizeManager uses this flag in restoreBounds at login.
                boolean hasBounds = (w > 0) && (h > 0);
                minSizeManager.setStoredBoundsValid(hasBounds);

                // verify also if the title bar is visible
                ScreenHelper screenHelper = ScreenHelper.getInstance();
                
                Rectangle screenBounds = screenHelper.getUsableBounds(screenHelper.findDeviceForBounds(x, y, w, h).getDefaultConfiguration());

                // Clamps the origin to the usable area of the screen that findDeviceForBounds
                // picks, keeping at least 20 x 20 pixels of the title bar on screen. For example,
                // on a screen at x 0 that is 1920 wide, a stored x of 2000 becomes 1900 and an x
                // of -50 becomes 0. Width and height are not clamped here; the overridden
                // setBounds still raises them to the minimum.
                int headerWidth = 20;
                int headerHeight = 20;
                
                if (x < screenBounds.x)
                    x = screenBounds.x;
                
                if (y < screenBounds.y)
                    y = screenBounds.y;

                if (x > screenBounds.x + screenBounds.width - headerWidth)
                    x = screenBounds.x + screenBounds.width - headerWidth;
             
                if (y > screenBounds.y + screenBounds.height - headerHeight)
                    y = screenBounds.y + screenBounds.height - headerHeight;

                this.setBounds(x, y, w, h);

                // now load the workspaces
                XmlNode wss = ExternalWorkspace.findChildById(desktopConfig, "workspaces");
                // The workspaces node is looked up first by its id attribute, as
                // saveDesktopSettings writes it, and then as a child named workspaces.
                if (wss == null)
                {
                    wss = desktopConfig.getChild("workspaces");
                }

                // A root coded "desktop" is the older layout; its converted node replaces whatever
                // was found above.
                if (desktopConfig.getCode().equals("desktop"))
                {
                    wss = convertLegacyDesktop(desktopConfig);
                }

                XmlNode containerNode = desktopConfig.getChild("container");
                try
                {
                    if (containerNode != null)
                    {
                        // The container node that saveDesktopSettings wrote with getPropertyKind
                        // goes back to the model. The three bar items, and the bars themselves,
                        // then take the model's values; a missing order entry panel is skipped.
                        settingsModel.setPropertyKind(containerNode);
                        
                        JMenuItem toolbarItem = findMenuItem("Main Toolbar");
                        JMenuItem oeToolbarItem = findMenuItem("Quick Entry Bar");
                        JMenuItem statusBarItem = findMenuItem("Status Bar");

                        if (toolbarItem != null)
                        {
                            toolbarItem.setSelected(((Boolean) settingsModel.getProperty("Main Toolbar").getValue()).booleanValue());
                            mainToolbarPanel.setVisible(toolbarItem.isSelected());
                        }
                        
                        if (oeToolbarItem != null)
                        {
                            oeToolbarItem.setSelected(((Boolean) settingsModel.getProperty("Quick Entry Bar").getValue()).booleanValue());
                            if (oeToolbarPanel != null)
                                oeToolbarPanel.setVisible(oeToolbarItem.isSelected());
                        }

                        if (statusBarItem != null)
                        {
                            statusBarItem.setSelected(((Boolean) settingsModel.getProperty("Status Bar").getValue()).booleanValue());
                            statusBarController.showStatusBar(statusBarItem.isSelected());
                        }
                    }
                }
                catch (Throwable t)
                {
                    ErrorReporter.report(t, getClass());
                }
                
                // The pane reports its progress through the load thread passed here, which is null
                // when no load is running.
                workspacesPane.load(wss, progressDialog);

                // set main tools bar
                XmlNode barNode = ExternalWorkspace.findChildById(desktopConfig, "toolsbar");
                if (barNode != null)
                {
                    // The offsets are stored inside the toolbar node, so they load only when a
                    // toolbar node exists.
                    mainToolsBar.loadFromXml(barNode);
                    
                    // retrieve offsets data
                    XmlNode offsetsData = barNode.getChild("toolBarsOffsets");
                    if (offsetsData != null)
                    {
                        toolbarOffsetManager.loadOffsets(offsetsData);
                    }
                }

                if (desktopConfig.getAttribute("state") != null)
                {
                    // The stored extended state is applied as written, except that a maximized
                    // state on a Mac with OS 10.8.4 or later and Java 1.7 or later opens as normal
                    // instead.
                    int state = Integer.parseInt(desktopConfig.getAttribute("state"));
                    
                    if (Platform.current() == Platform.MAC)
                    {
                        String osVersion = System.getProperty("os.version");
                        String javaVersion = System.getProperty("java.runtime.version");

                        // compareVersions pads each part, so numeric parts compare in number
                        // order, not character order.
                        boolean requiredOs = compareVersions(osVersion, "10.8.4") >= 0;
                        boolean requiredJava = compareVersions(javaVersion, "1.7") >= 0;
                        
                        // if maximized on mac OS >= 10.8.4 with java >= 7, restore the normal state
                        if (requiredOs && requiredJava && state == JFrame.MAXIMIZED_BOTH)
                        {
                            state = JFrame.NORMAL;
                        }
                    }

                    setExtendedState(state);
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "error when loading settings");

                // info is not set properly
                minSizeManager.setStoredBoundsValid(false);
            }
        }
        else
        {
            minSizeManager.setStoredBoundsValid(false);
        }

        // The bars' view items follow the settings, also when none were stored (a first login).
        for (String bar : new String[] {"Main Toolbar", "Quick Entry Bar", "Status Bar"})
        {
            // Runs whether or not desktop.xml existed, so on a first login the items show the
            // model's default values.
            JMenuItem item = findMenuItem(bar);
            if (item != null)
                item.setSelected(((Boolean) settingsModel.getProperty(bar).getValue()).booleanValue());
        }

        // make sure at least one workspace exists
        if (workspacesPane.getWorkspaceCount() == 0)
        {
            this.workspacesPane.addDefaultWorkspace();
        }
        
        this.updateWorkspaceActions();
    }
    
    /**
     * Compares two dotted versions part by part through padVersion. For example, "10.8.4" becomes
     * "  10   8   4" and "10.10" becomes "  10  10"; at the second part "   8" sorts before "
     * 10", so the result is negative. A longer version whose leading parts equal the shorter one
     * compares greater, so "1.7.0" counts as at least "1.7".
     */
    private int compareVersions(String first, String second)
    {
        return normalizeVersion(first).compareTo(normalizeVersion(second));
    }

    private String normalizeVersion(String input)
    {
        return this.padVersion(input, ".", 4);
    }
  
    /**
     * Splits on the literal separator (Pattern.LITERAL, so "." is not a regular expression) and
     * right-aligns each part in n characters; parts longer than n are kept whole. With n 4, "1.10"
     * gives "   1  10".
     */
    private String padVersion(String s, String separator, int n)
    {
        String[] parts = Pattern.compile(separator, Pattern.LITERAL).split(s);
        StringBuilder sb = new StringBuilder();
        
        for (String part : parts)
        {
            sb.append(String.format("%" + n + "s", part));
        }

        return sb.toString();
    }
    
    /**
     * Builds the current workspaces node from the older desktop layout. The externalFrames child
     * is copied, the activeWorkspace attribute of internalFrames is carried over, and each child
     * of internalFrames becomes a workspace titled by its name attribute, holding that child's own
     * children under internalFrames. For example, a child named "A" holding two frames gives one
     * workspace titled "A" with those two frames. Errors are swallowed, so a bad entry drops only
     * itself.
     */
    private XmlNode convertLegacyDesktop(XmlNode root)
    {
        XmlNode config = new XmlNode("workspaces");
    
        // retrieve external frames
        config.addChild(root.getChild("externalFrames"));
    
        XmlNode workspacesNode = root.getChild("internalFrames");
        
        // active workspace
        try
        {
            config.setAttribute("activeWorkspace", workspacesNode.getAttribute("activeWorkspace"));
        }
        catch (Throwable t)
        {
        }

        try
        {
            Vector workspaces = workspacesNode.getChildren();
            
            for (int i = 0; i < workspaces.size(); i++)
            {
                XmlNode oldWorkspaceNode = (XmlNode) workspaces.elementAt(i);
                
                try
                {
                    // create the workspace node
                    XmlNode workspaceNode = new XmlNode("workspace");
                    workspaceNode.setAttribute("title", oldWorkspaceNode.getAttribute("name"));
                    
                    // add the internal frames
                    XmlNode frames = new XmlNode("internalFrames");
                    
                    Vector vec = oldWorkspaceNode.getChildren();
                    for (int j = 0; j < vec.size(); j++)
                    {
                        frames.addChild((XmlNode) vec.elementAt(j));
                    }
                    
                    workspaceNode.addChild(frames);
                    
                    config.addChild(workspaceNode);
                }
                catch (Throwable t)
                {
                }
            }
        }
        catch (Throwable t)
        {
        }
        
        return config;
    }
    
    /**
     * Writes the desktop as a "workspaces" root holding the window bounds and state, the bar
     * settings, the pane's workspaces with id "workspaces", and the main toolbar with its offsets
     * under id "toolsbar", the ids loadDesktopSettings looks for. The root is sent to the server
     * cache as desktop.xml. Because the root is not coded "desktop", a later load never treats it
     * as the older layout.
     */
    private void saveDesktopSettings()
    {
        XmlNode root = new XmlNode("workspaces");
        root.setAttribute("x", String.valueOf(this.getX()));
        root.setAttribute("y", String.valueOf(this.getY()));
        root.setAttribute("width", String.valueOf(this.getWidth()));
        root.setAttribute("height", String.valueOf(this.getHeight()));
        
        // A minimized window is asked to leave that state before its extended state is read, so
        // the stored state is not meant to bring the window back minimized.
        if ((getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED)
        {
            this.setState(JFrame.NORMAL);
        }

        root.setAttribute("state", String.valueOf(this.getExtendedState()));
        
        root.addChild(settingsModel.getPropertyKind());
        
        XmlNode workspacesNode = workspacesPane.toXml();
        workspacesNode.setAttribute("id", "workspaces");

        XmlNode toolsbarNode = mainToolsBar.toXml();
        toolsbarNode.setAttribute("id", "toolsbar");
        
        toolsbarNode.addChild(toolbarOffsetManager.toXml());

        root.addChild(workspacesNode);
        root.addChild(toolsbarNode);

        statusBarController.saveSettings();

        try
        {
            // The layout is sent first, and the side panel is saved only if sending did not throw;
            // either failure is reported.
            ServerAPI.getInstance().sendCachedRequest("desktop.xml", root);
            
            sidePanel.save();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Saving workspaces settings!");
        }
    }

    /**
     * Takes the passed key stroke, or else the one registered for the command, and lets
     * KeyOverrideRegistry try to handle it. The command runs through executeAction only when no
     * override took it, no key stroke was found, or the lookup threw.
     */
    final void processKeyStroke(KeyStroke keyStroke, String menuActionCommand)
    {
        boolean processed = false;

        try
        {
            // the passed key stroke takes precedence over the registered one
            KeyStroke ks = keyStroke != null ? keyStroke : keyboardManager.findKeyStroke(menuActionCommand);                    
            if (ks != null)
            {
                processed = KeyOverrideRegistry.getInstance().processOverride(ks, this);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "GUI - process the action for a key stroke");
        }

        if (!processed)
        {
            executeAction(menuActionCommand);
        }
    }

    /**
     * Handles three kinds of source. The workspaces combo, and menu items named like it, select a
     * workspace under lock unless a refill is running. Any other menu item runs its action
     * command. Events from other sources are ignored here.
     */
    final void handleAction(ActionEvent e)
    {
        // is workspaces combo?
        if (e.getSource() == this.workspacesCombo)
        {
            synchronized (lock)
            {
                if (comboUpdating)
                {
                    return;
                }

                WorkspaceKey workspace = (WorkspaceKey) this.workspacesCombo.getSelectedItem();
                if (workspace == null)
                {
                    return;
                }
                
                // Selecting the workspace that is already active is skipped, so the event that
                // onWorkspaceSelected causes by setting the combo does not select it again.
                if (!workspacesPane.getActiveWorkspaceId().equals(workspace.getKey()))
                {
                    workspacesPane.selectWorkspace(workspace.getKey());
                }
            }
            
            return;
        }

        if (e.getSource() instanceof JMenuItem)
        {
            // is workspaces combo?
            JMenuItem item = (JMenuItem) e.getSource();
            
            if (item.getName().equals(this.workspacesCombo.getName()))
            {
                synchronized (lock)
                {
                    if (comboUpdating)
                    {
                        return;
                    }
                    
                    WorkspaceMenuItem workspaceItem = (WorkspaceMenuItem) item;
                    
                    if (!workspacesPane.getActiveWorkspaceId().equals(workspaceItem.getWorkspaceId()))
                    {
                        workspacesPane.selectWorkspace(workspaceItem.getWorkspaceId());
                    }
                }

                return;
            }

            // string actions
            String command = e.getActionCommand();
            
            executeAction(command);
        }
    }
    
    /**
     * Keeps three things in step: the menu check box (changed only when it differs), the model
     * value that saveDesktopSettings stores, and the panel's visibility. The focus order is
     * dropped because getFocusOrder includes the order entry tools only while this panel is
     * visible. Does nothing without an active account.
     */
    public void setOeToolbarVisible(boolean show)
    {
        try
        {
            if (!FeatureGate.hasActiveAccount())
                return;

            JMenuItem oeToolbarItem = findMenuItem("Quick Entry Bar");
            if (oeToolbarItem != null && oeToolbarItem.isSelected() != show)
            {
                oeToolbarItem.setSelected(show);
            }
            
            settingsModel.getProperty("Quick Entry Bar").setValue(Boolean.valueOf(show));
            
            oeToolbarPanel.setVisible(show);
            invalidateFocusOrder();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), ((show) ? "Show" : "Hide") + " OE toolbar");
        }
    }

    /**
     * Same pattern as setOeToolbarVisible, for the status bar; the focus order is not touched.
     */
    public void setStatusBarVisible(boolean show)
    {
        try
        {
            JMenuItem statusBarItem = findMenuItem("Status Bar");
            if (statusBarItem != null && statusBarItem.isSelected() != show)
            {
                statusBarItem.setSelected(show);
            }
            
            settingsModel.getProperty("Status Bar").setValue(Boolean.valueOf(show));
            statusBarController.showStatusBar(show);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), ((show) ? "Show" : "Hide") + " status bar");
        }
    }

    /**
     * Same pattern for the main toolbar; the focus order is dropped because the workspaces combo
     * belongs to it only while this bar is visible.
     */
    public void setMainToolbarVisible(boolean show)
    {
        try
        {
            JMenuItem toolbarItem = findMenuItem("Main Toolbar");
            if (toolbarItem != null && toolbarItem.isSelected() != show)
            {
                toolbarItem.setSelected(show);
            }
            
            settingsModel.getProperty("Main Toolbar").setValue(Boolean.valueOf(show));
            mainToolbarPanel.setVisible(show);
            invalidateFocusOrder();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), ((show) ? "Show" : "Hide") + " main toolbar");
        }
    }

    /**
     * The shortcuts bar is never hidden outright: showing maps to the Expanded bar type and hiding
     * maps to Compressed. Any other value is left as it is, and only the menu check box changes.
     */
    public void setShortcutsToolbarVisible(boolean show)
    {
        try
        {
            JMenuItem shortcutsBarItem = findMenuItem("Shortcuts Bar");
            if (shortcutsBarItem != null && shortcutsBarItem.isSelected() != show)
            {
                shortcutsBarItem.setSelected(show);
            }
            
            Property compressedExpanded = sidePanel.getSettings().getProperty("Bar Type");
            Object barType = compressedExpanded.getValue();

            if (show)
            {
                if (barType.equals("Compressed"))
                    compressedExpanded.setValue("Expanded");
            }
            else
            {
                if (barType.equals("Expanded"))
                    compressedExpanded.setValue("Compressed");
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), ((show) ? "Show" : "Hide") + " shortcuts bar");
        }
    }
    
    /**
     * Runs a menu, toolbar or shortcut command by its name; see executeAction.
     */
    public void processAction(String menuActionCommand)
    {
        executeAction(menuActionCommand);
    }

    /**
     * Dispatches a command by its action key. Each view toggle reads the current model value (null
     * counts as false), applies the opposite, and registers an undo/redo pair holding the old and
     * new states; with the main toolbar shown, for example, it is hidden and an undo would show it
     * again. A command that no branch matches only rebuilds the main toolbar.
     */
    public void executeAction(String menuActionCommand)
    {            
        // view options
        if (menuActionCommand.equals("Main Toolbar"))
        {
            Object itemSetting = settingsModel.getProperty("Main Toolbar").getValue();
            boolean oldSetting = (itemSetting != null) ? ((Boolean) itemSetting).booleanValue() : false;

            this.setMainToolbarVisible(!oldSetting);
            MainToolbarAction undoAction = new MainToolbarAction(oldSetting);
            MainToolbarAction redoAction = new MainToolbarAction(!oldSetting);

            // register this action
            UndoManager.getInstance().addUndoable(undoAction, redoAction);
        }
        else if (menuActionCommand.equals("Quick Entry Bar"))
        {
            Object value = settingsModel.getProperty("Quick Entry Bar").getValue();
            boolean oldSetting = (value != null) ? ((Boolean) value).booleanValue() : false;

            this.setOeToolbarVisible(!oldSetting);
            OeToolbarAction undoAction = new OeToolbarAction(oldSetting);
            OeToolbarAction redoAction = new OeToolbarAction(!oldSetting);

            // register this action
            UndoManager.getInstance().addUndoable(undoAction, redoAction);
        }
        else if (menuActionCommand.equals("Status Bar"))
        {
            Object value = settingsModel.getProperty("Status Bar").getValue();
            boolean oldSetting = (value != null) ? ((Boolean) value).booleanValue() : false;

            this.setStatusBarVisible(!oldSetting);
            StatusBarAction undoAction = new StatusBarAction(oldSetting);
            StatusBarAction redoAction = new StatusBarAction(!oldSetting);

            // register this action
            UndoManager.getInstance().addUndoable(undoAction, redoAction);
        }
        else if (menuActionCommand.equals("Shortcuts Bar"))
        {
            Object value = sidePanel.getSettings().getProperty("Bar Type").getValue();
            boolean oldSetting = value != null && value.equals("Expanded");

            this.setShortcutsToolbarVisible(!oldSetting);
            ShortcutsToolbarAction undoAction = new ShortcutsToolbarAction(oldSetting);
            ShortcutsToolbarAction redoAction = new ShortcutsToolbarAction(!oldSetting);

            // register this action
            UndoManager.getInstance().addUndoable(undoAction, redoAction);
        }
        else if (menuActionCommand.equals("Save Settings"))
        {
            this.saveSettings();
        }
        else if (menuActionCommand.equals("Load Backup Settings"))
        {
            this.loadBackupSettings();
        }
        else if (menuActionCommand.equals("Import Settings"))
        {
            this.importSettings();
        }
        else if (menuActionCommand.equals("Export Settings"))
        {
            this.exportSettings();
        }
        else if (menuActionCommand.equals("New Workspace"))
        {
            // In restricted mode the templates option is written as false into the model, so it
            // stays off from then on.
            Property newWorkspaceOption = settingsModel.getProperty("Show templates dialog for a new workspace");
            if (AppVersion.isRestrictedMode())
            {
                newWorkspaceOption.setValue(Boolean.FALSE);
            }
            
            boolean showTemplates = ((Boolean) newWorkspaceOption.getValue()).booleanValue();
            workspacesPane.newWorkspace(showTemplates);
            updateWorkspaceActions();
        }
        else if (menuActionCommand.equals("Rename Workspace"))
        {
            workspacesPane.renameWorkspace();
        }
        else if (menuActionCommand.equals("Delete Workspace"))
        {
            workspacesPane.deleteWorkspace();
            updateWorkspaceActions();
        }
        else if (menuActionCommand.equals("Delete Other Workspaces")
                   || menuActionCommand.equals("Delete Workspaces To Left")
                   || menuActionCommand.equals("Delete Workspaces To Right"))
        {
            deleteWorkspaces(menuActionCommand);
        }
        else if (menuActionCommand.equals("Externalize Workspace"))
        {
            workspacesPane.externalizeWorkspace();
        }
        else if (menuActionCommand.equals("New Frame"))
        {
            workspacesPane.newFrame();
            updateWorkspaceActions();
        }
        else if (menuActionCommand.equals("Rename Frame"))
        {
            workspacesPane.renameFrame();
        }
        else if (menuActionCommand.equals("int_frame_visible")
                   || menuActionCommand.equals("int_frame_persistent")
                   || menuActionCommand.equals("int_frame_iconify")
                   || menuActionCommand.equals("int_frame_maximize")
                   || menuActionCommand.equals("int_frame_close")
                   || menuActionCommand.equals("int_frame_switch")
                   || menuActionCommand.equals("int_frame_settings"))
        {
            // The command acts on the selected frame of the active workspace.
            ContentFrame selectedFrame = getActiveDesktop().getSelectedContentFrame();
            // With no frame selected on the active workspace these frame commands do nothing.
            if (selectedFrame != null)
            {
                selectedFrame.handleAction(menuActionCommand);
            }
        }
        else if (menuActionCommand.equals("Delete Frame"))
        {
            workspacesPane.deleteFrame();
            updateWorkspaceActions();
        }
        else if (menuActionCommand.equals("Undo"))
        {
            UndoManager.getInstance().undo();
        }
        else if (menuActionCommand.equals("Redo"))
        {
            UndoManager.getInstance().redo();
        }
        // test options
        else if (menuActionCommand.equals("Test Quotes Updates"))
        {
            new CommodityUpdateTestPanel().showDialog(this, false);
        }
        else if (menuActionCommand.equals("Test Injector"))
        {
            new ServerUpdatesPanel().showPopupOnTop(this, false);
        }
        else if (menuActionCommand.equals("Test Timestamp"))
        {
            new CurrentTimeDialog().showDialog(this, false);
        }
        else if (menuActionCommand.equals("Test Simulator Window"))
        {
            // The panel is created only on the first request; later requests reuse it.
            if (testSimulatorWindow == null)
            {
                testSimulatorWindow = new UpdatesSimulatorPanel();
            }
            testSimulatorWindow.showPopupTitled(this, "Test Simulator Window", false);
        }
        else if (menuActionCommand.equals("OE Inject Request"))
        {
            RequestInjector.show();
        }
        else if (menuActionCommand.equals("OE Inject Response to Cache"))
        {
            ResponseInjector.show();
        }
        else if (menuActionCommand.equals("Order Entry Scenario Tester"))
        {
            ScenarioTesterWindow.show();
        }
        else if (menuActionCommand.equals("Order Entry Assert Window"))
        {
            CVS.order.entry3.OrderStatus.showWindow();
        }
        else if (menuActionCommand.equals("Dump Order Entry Informations"))
        {
            CacheDump.dumpOrderEntryFrames();
        }
        else if (menuActionCommand.equals("Test Contingencies"))
        {
            ContingenciesTester.getInstance().open();
        }
        else if (menuActionCommand.equals("Test Contingency Scenarios"))
        {
            ContingencyPopupManager.getInstance().showPanel();
        }
        else if (menuActionCommand.equals("What-If Price Changes"))
        {
            FrameManager.getInstance().openFrame();
        }
        else if (menuActionCommand.equals("Test Emulate eNLT Order"))
        {
            TesterWindowManager.getInstance().show();
        }
        else if (menuActionCommand.equals("Test Server Request"))
        {
            // Modal test windows follow one pattern: shown with the frame as owner, then destroyed
            // once the modal call returns. Non-modal ones are shown and left open.
            ServerRequestFrame testWindows = new ServerRequestFrame();
            testWindows.show(this, true, true);
            testWindows.destroy();
        }
        else if (menuActionCommand.equals("Test Host Request"))
        {
            AddressRequestPanel requestTester = new AddressRequestPanel();
            requestTester.show(this, true, true);
            requestTester.destroy();
        }
        else if (menuActionCommand.equals("Test RFQS"))
        {
            new RfqTestPanel().showDialog(this, false);
        }
        else if (menuActionCommand.equals("Test Option Pricing"))
        {
            WindowCentering.centerPrimaryWindow(this);
        }
        else if (menuActionCommand.equals("Test Volatilities Estimations"))
        {
            WindowCentering.centerSecondaryWindow(this);
        }
        else if (menuActionCommand.equals("Test TWAP Quantity Splitter"))
        {
            QuantitySplitterPanel qsTester = new QuantitySplitterPanel();
            qsTester.showDialog(this, true);
            qsTester.destroy();
        }
        else if (menuActionCommand.equals("Test VWAP Quantity Splitter"))
        {
            TestVwapQuantitySplitter qsTester = new TestVwapQuantitySplitter();
            qsTester.showDialog(this, true);
            qsTester.destroy();
        }
        else if (menuActionCommand.equals("Test Trading Algo"))
        {
            TesterFrame tester = new TesterFrame();
            tester.showDialog(this, true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Test Contracts"))
        {
            ContractTestDialog tester = new ContractTestDialog();
            tester.showDialog(this, true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Test Passwords"))
        {
            PasswordPanel tester = new PasswordPanel();
            tester.showDialog(this, true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Test JAR Runner"))
        {
            new JarRunnerDialog().showDialog(this, false);
        }
        else if (menuActionCommand.equals("WebICE"))
        {
            WebStartLauncher.getInstance().launch(WebStartEnvironment.WebICE);
        }
        else if (menuActionCommand.equals("Instances Monitor"))
        {
            InstanceMonitor.getInstance().showMonitor(this);
        }
        else if (menuActionCommand.equals("Test Price Representation Rendering"))
        {
            new PricePanel().show(WindowScope.APPLICATION, this, false);
        }
        else if (menuActionCommand.equals("Test Inlined Label Editor"))
        {
            new AskChaseContingency().show(WindowScope.APPLICATION, this, false);
        }
        else if (menuActionCommand.equals("Test Memory Allocation"))
        {
            new MemoryAllocationDialog().show(WindowScope.APPLICATION, this, false);
        }
        else if (menuActionCommand.equals("Test News Updates"))
        {
            new TestNewsWindow().showDialog(this, false);
        }
        else if (ExtensionsManagerFacade.getInstance().isEnabled()
                   && menuActionCommand.equals("Extensions"))
        {
            // This branch is reached only with extensions enabled; with them disabled, the
            // "Extensions" command goes on to the later branches.
            openContent("Extensions", false);
        }
        else if (menuActionCommand.equals("Symbol Search"))
        {
            openContent("Symbol search", false);
        }
        else if (menuActionCommand.equals("Alarms"))
        {
            openContent("Alarms", false);
        }
        else if (menuActionCommand.equals("Set Template"))
        {
            workspacesPane.setTemplate();
        }
        else if (menuActionCommand.equals("Themes"))
        {
            // The Themes command is ignored without settings permission. themeTask is replaced and
            // started only when the dialog returns true.
            if (!settingsAllowed)
            {
                return;
            }
            
            if (ThemesManager.getInstance().showThemesDialog(this))
            {
                themeTask = new WorkspaceIteratorResetTask(this, contentPaneHandler);
                themeTask.start();
            }
        }
        else if (menuActionCommand.equals("Preferences"))
        {
            showPreferences();
        }
        else if (menuActionCommand.equals("Quotes Data Source"))
        {
            ArrangeTemplatesDialog tester = new ArrangeTemplatesDialog();
            tester.showPopupOnTop(this, true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Order Entry Properties")
                  || menuActionCommand.equals("Show Order Ticket")
                  || menuActionCommand.equals("Toggle on/off the paper trading (simulated trading)")
                  || menuActionCommand.equals("Paper Trading Editor")
                  || menuActionCommand.equals("Requery the Order Entry Server")
                  || menuActionCommand.equals("Requery Messages"))
        {
            // These order entry commands reach the toolbar only with an active account and an
            // existing toolbar; otherwise they do nothing.
            if (FeatureGate.hasActiveAccount())
            {
                OrderEntryToolbar oeToolbar = OrderEntryToolbar.getExisting();
                if (oeToolbar != null)
                {
                    oeToolbar.execute(menuActionCommand);
                }
            }
        }
        // general options
        else if (menuActionCommand.equals("Auto Arrange"))
        {
            // The request flips the active workspace's state. The button may already show the
            // new state (a click toggles it before the command arrives), so it is not read here.
            WorkspaceDesktop active = workspacesPane.getActiveDesktop();
            // With no active workspace, the value passed is the opposite of the toolbar button's
            // state.
            this.toggleOption(menuActionCommand, active == null ? !autoArrangeButton.isSelected2() : !active.isAutoArrange());
        }
        else if (menuActionCommand.equals("Show Titlebars"))
        {
            this.toggleOption(menuActionCommand, !workspacesPane.isTitlebarsVisible());
        }
        else if (menuActionCommand.equals("Enable docking"))
        {
            // Enable docking takes its new state from the General menu check box named Enable
            // docking.
            this.setDocking(isMenuItemChecked(menuActionCommand));
        }
        else if (menuActionCommand.equals(Messages.getMessage("MenuItems", "Disable docking")))
        {
            // The localized Disable docking label is what updateDockingMenuItems and
            // rebuildMainToolbar show while docking is on, and it arrives as a command of its own.
            // toggleOption flips the pane's docking state, and setDocking then applies the state
            // of the menu check box with that name.
            this.toggleOption("Enable docking", !workspacesPane.isDocking());
            this.setDocking(isMenuItemChecked(menuActionCommand));
        }
        else if (menuActionCommand.equals("Print"))
        {
            workspacesPane.print();
        }
        else if (menuActionCommand.equals("Change Contract Month"))
        {
            ChangeContractWindow dialog = new ChangeContractWindow(settingsStore, workspacesPane);
            
            dialog.showPopupTitled(this, Messages.getMessage("MenuItems", "Change Contract Month"), true);
            if (dialog.isApplied())
            {
                dialog.launchChange();
            }
            dialog.release();
        }
        else if (menuActionCommand.equals("Customize main toolbar"))
        {
            mainToolsBar.customize();
        }
        else if (menuActionCommand.equals("Customize order entry toolbar"))
        {
            workspacesRoot.customize();
        }
        else if (menuActionCommand.equals("Futuresline"))
        {
            // The content-open flag is held while the Futures Line content opens, so
            // non-command-line openContent requests made meanwhile are ignored.
            beginContentOpen();
            workspacesPane.openContent("Futures Line");
            updateWorkspaceActions();
            endContentOpen();
        }
        else if (menuActionCommand.equals("Pocket Calendar"))
        {
            TriggeringManager.getInstance().openWindow(menuActionCommand);
        }
        else if (menuActionCommand.equals("Help Topics"))
        {
            // Open the HTML help window
            QuotesVendor helpAction = new QuotesVendor();
            helpAction.startInit();
            
            HelpWindowLauncher helpLauncher = new HelpWindowLauncher(helpAction);
            helpLauncher.launch();
        }
        else if (menuActionCommand.equals("About..."))
        {
            AboutDialog dialog = new AboutDialog();
            dialog.showPopupOnTop(this, true);
            dialog.destroy();
        }
        else if (menuActionCommand.equals("Contact Us"))
        {
            ContactUsDialog dialog = new ContactUsDialog();
            dialog.showPopupOnTop(this, true);
            dialog.destroy();
        }
        else if (menuActionCommand.equals("Log off"))
        {
            logOff();
        }
        else if (menuActionCommand.equals("Scheduled log off"))
        {
            scheduledLogOff();
        }
        else if (menuActionCommand.equals("Exit"))
        {
            exitApplication();     
        }
        else if (menuActionCommand.equals("View Features"))
        {
            Provisioning.getInstance().buildProvisioningTree();
        }
        else if (menuActionCommand.equals("View/Change My Subscriptions"))
        {
            SubscriptionsDialog dialog = new SubscriptionsDialog();
            dialog.showPopupOnTop(this, true);
            dialog.destroy();
        }
        else if (menuActionCommand.equals("close frame - ok"))
        {
            // Close confirmations from the frame: ok saves with errors ignored, cancel shuts down
            // without saving, and neither restarts.
            startShutdown("Desktop_Exit", true, false, true);
        }
        else if (menuActionCommand.equals("close frame - cancel"))
        {
            startShutdown("Desktop_Exit", false, false, false);
        }
        else if (menuActionCommand.equals("Edit Resources"))
        {
            new AdvancedPanel().showDialog(this, false);
        }
        else if (menuActionCommand.equals("Cleanup Resources"))
        {
            DuplicatesPanel dialog = new DuplicatesPanel();
            dialog.showDialog(this, true);
            dialog.destroy();
        }
        else if (menuActionCommand.equals("Cattle Fax"))
        {
            TriggeringManager.getInstance().openWindow(menuActionCommand);
        }
        else if (menuActionCommand.equals("American Option"))
        {
            TriggeringManager.getInstance().openWindow(menuActionCommand);
        }
        else if (menuActionCommand.equals("Publish"))
        {
            this.publishWorkspace();
        }
        else if (menuActionCommand.equals("Live Help"))
        {
            TriggeringManager.getInstance().openWindow(menuActionCommand);
        }
        else if (menuActionCommand.equals("Screenshot"))
        {
            // The screenshot operation is queued on the event thread behind the events already
            // pending.
            SwingUtils.invokeLater(new TechSupportScreenshotOperation(this, true));
        }
        else if (menuActionCommand.equals("Server Configuration Wizard"))
        {
        }
        else if (menuActionCommand.equals("Video Help"))
        {
            VideoHelp.openTopic("index");
        }
        else if (menuActionCommand.equals("Daily Research"))
        {
            this.openContent("Daily Research", false);
        }
        else if (menuActionCommand.equals("Current Margins"))
        {
            this.openContent("Current Margins", false);
        }
        else if (menuActionCommand.equals("Linn Customer Center"))
        {
            this.openContent(LinkLauncher.CUSTOMER_CENTER_NAME, false);
        }
        else if (QuickEntryBarSettings.isToolbarAction(menuActionCommand))
        {
            // Any other order entry toolbar action is passed to the existing toolbar, or dropped
            // when there is none.
            OrderEntryToolbar oeToolbar = OrderEntryToolbar.getExisting();
            if (oeToolbar != null)
            {
                oeToolbar.execute(menuActionCommand);
            }
        }
        else if (menuActionCommand.equals("Test Multi Leg Scenarios"))
        {
            new MultiLegOrdersTester().show();
        }
        else if (menuActionCommand.equals("Test Chart Prices"))
        {
            new ChartPricesTester().show();
        }
        else if (menuActionCommand.equals("Test Chart Primitives Offset"))
        {
            new OffsetTestPanel().showDialog(this, false);
        }
        else if (menuActionCommand.equals("Test EXT Access Rights"))
        {
            new ValidatorTestPanel().show();
        }
        else if (menuActionCommand.equals("Test Generate Mass Price Report"))
        {
            ReportPanel tester = new ReportPanel();
            tester.showDialog(this, true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Test Sorting Algo"))
        {
            SortingTestPanel tester = new SortingTestPanel();
            tester.showDialog(this, true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Test New Algo"))
        {
            NewAlgoDialog tester = new NewAlgoDialog();
            tester.showDialog(CVSApplication.getInstance().getMainWindow(), true);
            if (tester.isConfirmed())
            {
            }
            tester.destroy();
        }        
        else if (menuActionCommand.equals("Test Mathematical Expression"))
        {
            MathExpressionDialog tester = new MathExpressionDialog();
            tester.showDialog(CVSApplication.getInstance().getMainWindow(), true);
            tester.destroy();
        }
        else if (menuActionCommand.equals("Test QST News"))
        {
            NewsTestPanel tester = new NewsTestPanel();
            tester.showDialog(CVSApplication.getInstance().getMainWindow(), true);
            tester.destroy();
        }
        else
        {
            // Any command not matched above ends here and only rebuilds the main toolbar.
            this.rebuildMainToolbar();
        }
    }

    /**
     * Deletes the other workspaces, or those left or right of the current one.
     */
    private void deleteWorkspaces(String menuActionCommand)
    {
        if (this.getActiveDesktop() == null)
        {
            return;
        }

        try
        {
            WorkspaceKey curWS = getActiveDesktop().getIdentity();
            int wsIndex = workspacesPane.indexOf(curWS);
            int wsCount = workspacesPane.getTabCount();
    
            final String workspaceName = curWS.getName();
    
            int[] indexes = null;
            String confirmationMessage = null;
            HashMap parameters = new HashMap<>(1);

            // seq counts down from wsCount - 1 to 0, and each command filters it, so the indexes
            // come highest first. For example, five tabs with the current one at index 2 give [4,
            // 3, 1, 0] for Other, [1, 0] for Left and [4, 3] for Right. Removed in array order,
            // the higher indexes go first, so no index still to come is shifted. The confirmation
            // text, filled with the current name, goes to the pane with the indexes.
            IntStream seq = IntStream.iterate(wsCount - 1, n -> n - 1).limit(wsCount);

            if (menuActionCommand.equals("Delete Other Workspaces"))
            {
                indexes = seq.filter(n -> n != wsIndex).toArray();
                parameters.put("workspaceName", workspaceName);
                confirmationMessage = Messages.getMessage("General", "id_delete_other_workspaces_confirmation", parameters);
            }
            else if (menuActionCommand.equals("Delete Workspaces To Left"))
            {
                indexes = seq.filter(n -> wsIndex > n).toArray();
                parameters.put("workspaceName", workspaceName);
                confirmationMessage = Messages.getMessage("General", "id_delete_left_workspaces_confirmation", parameters);
            }
            else if (menuActionCommand.equals("Delete Workspaces To Right"))
            {
                indexes = seq.filter(n -> wsIndex < n).toArray();
                parameters.put("workspaceName", workspaceName);
                confirmationMessage = Messages.getMessage("General", "id_delete_right_workspaces_confirmation", parameters);
            }
            
            if (indexes != null)
            {
                workspacesPane.deleteWorkspaces(indexes, confirmationMessage);
            }
            updateWorkspaceActions();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSWorkspacesFrame.deleteWorkspacesAction() - ");
        }
    }

    /**
     * Exports the active workspace's settings into a one-entry map under "workspace" and runs
     * PublishWorkspaceTask on the event thread, waiting for it. Any error, including a missing
     * active workspace, is reported.
     */
    private void publishWorkspace()
    {
        try
        {           
            HashMap params = new HashMap<>(1);
            params.put("workspace", getActiveDesktop().exportSettings());
            SwingUtils.invokeAndWait(new PublishWorkspaceTask(this, params));
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Publish Workspace");
        }
    }

    /**
     * The pane shows the preferences for the side panel, the status bar and the frame's model. If
     * the titlebar setting changed, the titlebars button's alternate rendering follows the new
     * state, and the topic helper is refreshed afterwards.
     */
    public void showPreferences()
    {
        workspacesPane.showPreferences(sidePanel, statusBarController, settingsModel);
        
        if (workspacesPane.isTitlebarsChanged())
        {
            showTitlebarsButton.setAlternateRendering(workspacesPane.isTitlebarsVisible());
        }
        
        topicHelper.refresh();
    }

    void setMenuItemSelected(String menuActionCommand, boolean selected)
    {
        JMenuBar menuBar = getJMenuBar();
        
        for (int i = 0; i < menuBar.getComponentCount(); i++)
        {
            JMenu m = (JMenu) menuBar.getComponent(i);
            
            // Only the General menu (its text as createMenuBar gives it) is searched, and only the
            // first item whose name matches.
            if (m.getText().equals(Messages.getMessage("MenuItems", "main_general")))
            {
                for (int j = 0; j < m.getItemCount(); j++)
                {
                    JMenuItem item = m.getItem(j);
                    
                    if (item != null && item.getName().equals(menuActionCommand))
                    {
                        item.setSelected(selected);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Menu items are matched by their localized text, which switches between Enable docking and
     * Disable docking. Each match gets the text and check state of the new docking state, and only
     * the first match in each menu changes.
     */
    private void updateDockingMenuItems(boolean enabled)
    {
        for (int j = 0; j < getJMenuBar().getMenuCount(); j++)
        {
            JMenu menu1 = getJMenuBar().getMenu(j);

            for (int i = 0; i < menu1.getItemCount(); i++)
            {
                JMenuItem mi = menu1.getItem(i);

                if (mi == null)
                {
                    continue;
                }

                if (mi.getText().equals(Messages.getMessage("MenuItems", "Enable docking"))
                    || mi.getText().equals(Messages.getMessage("MenuItems", "Disable docking")))
                {
                    if (!enabled)
                    {
                        mi.setText(Messages.getMessage("MenuItems", "Enable docking"));
                        mi.setSelected(false);
                    }
                    else
                    {
                        mi.setText(Messages.getMessage("MenuItems", "Disable docking"));
                        mi.setSelected(true);
                    }

                    break;
                }
            }
        }
    }

    /**
     * After the button and the toolbar, the pane applies the change. The menu items then follow
     * the pane's resulting state rather than the argument, while every external workspace gets the
     * argument.
     */
    private void setDocking(boolean isDocking)
    {
        // The button state must be set before rebuildMainToolbar. The rebuild picks the "Enable
        // docking" or "Disable docking" label from dockingButton.isSelected2().
        dockingButton.setSelectedNoNotify(isDocking);
        
        // refresh the GUI elements for the new docking state
        rebuildMainToolbar();

        // The pane applies the docking state here, after the toolbar rebuild.
        workspacesPane.setDocking(isDocking);
        
        updateDockingMenuItems(workspacesPane.isDocking());
        
        for (ExternalWorkspace frame : (Vector<ExternalWorkspace>) workspacesPane.getExternalWorkspaces())
        {
            frame.setDockingEnabled(isDocking);
        }
    }
    
    /**
     * Applies a state chosen by the caller: docking (matched against both localized docking
     * labels, ignoring case), titlebars with an undo pair, or auto arrange. Any other command does
     * nothing.
     */
    final void toggleOption(String menuActionCommand, boolean state)
    {
        if (menuActionCommand.equalsIgnoreCase(Messages.getMessage("MenuItems", "Disable docking"))
            || menuActionCommand.equalsIgnoreCase(Messages.getMessage("MenuItems", "Enable docking")))
        {
            this.setDocking(state);
        }
        else if (menuActionCommand.equals("Show Titlebars"))
        {
            this.setAllTitlebarsVisible(state);
            
            AllTitlebarsAction newStateAction = new AllTitlebarsAction(state);
            AllTitlebarsAction oldStateAction = new AllTitlebarsAction(!state);

            // register this action
            UndoManager.getInstance().addUndoable(oldStateAction, newStateAction);        
        }
        else if (menuActionCommand.equals("Auto Arrange"))
        {
            // The active workspace must exist here. When it already has the requested state,
            // nothing changes and no undo entry is made.
            if (state == workspacesPane.getActiveDesktop().isAutoArrange())
            {
                return;
            }
            
            // While recording is blocked (isBlocked() is false then), no snapshots are taken at all.
            if (!UndoManager.getInstance().isBlocked())
            {
                setAutoArrange(state);
            }
            else
            {
                // Takes a snapshot of the active workspace before and after the change, with
                // recording blocked in between, and registers the two snapshots as one undo/redo
                // step.
                AutoArrangeAction undonableAction = new AutoArrangeAction(workspacesPane.getActiveDesktop());
                UndoManager.getInstance().block();
                
                setAutoArrange(state);

                UndoManager.getInstance().unblock();
                
                AutoArrangeAction redonableAction = new AutoArrangeAction(workspacesPane.getActiveDesktop());
                UndoManager.getInstance().addUndoable(undonableAction, redonableAction);
            }
        }
    }

    /**
     * Opens a named content. Command-line requests go straight to the pane. Other requests are
     * dropped while another opening holds the flag; some names open windows or run actions
     * instead, and any other name opens in the pane. For example, "QST Weather" with the browser
     * embedded matches no special branch and opens in the pane like any other name.
     */
    public void openContent(String name, boolean commandLine)
    {
        if (commandLine == false)
        {
            if (isContentOpening())
            {
                return;
            }
            // general options
            else if (name.equals("Launch DJ News"))
            {
                TriggeringManager.getInstance().openWindow(name);
            }
            else if (name.equals("Alarms"))
            {
                // beginContentOpen and endContentOpen bracket each opening, so that a request
                // arriving meanwhile, for example from the dialog shown here, is ignored.
                beginContentOpen();
                AlarmManager.showAlarmDialog(this);
                endContentOpen();
            }
            else if (name.equals("Conditional orders"))
            {
                beginContentOpen();
                ConditionalOrdersManager.initialize();
                ConditionalOrdersManager.getInstance().showOrdersDialog(this);
                endContentOpen();
            }
            else if (ExtensionsManagerFacade.getInstance().isEnabled()
                       && name.equals("Extensions"))
            {
                beginContentOpen();
                Runnable r = new ExtensionsDialogTask(this);
                SwingUtils.invokeAndWait(r);
                endContentOpen();
            }
            else if (name.equals("Symbol search"))
            {
                beginContentOpen();
                Runnable r = new OpenSymbolSearchTask(this);
                SwingUtils.invokeAndWait(r);
                endContentOpen();
            }
            else if (name.equals("Change Contract Month"))
            {
                beginContentOpen();
                Runnable r = new ChangeContractTask(this);
                SwingUtils.invokeAndWait(r);
                endContentOpen();
            } 
            else if (name.equals(LinkLauncher.CUSTOMER_CENTER_NAME))
            {
                TriggeringManager.getInstance().openWindow(name); 
            }
            else if (name.equals("QST Weather")
                     && !BrowserHelper.isBrowserModeEmbedded()
                     && !BrowserHelper.isBrowserModeKiosk()
                     && !BrowserHelper.isBrowserModeDisabled())
            {
                TriggeringManager.getInstance().openWindow(name); 	
            }
            else if (name.equals("Futuresline"))
            {
                // Delegated to executeAction, whose Futuresline branch holds the flag itself.
                this.executeAction("Futuresline");
            }
            else if (name.equals("Pocket Calendar"))
            {
                this.executeAction("Pocket Calendar");
            }
            else if (name.equals("Live Help"))
            {
                this.executeAction("Live Help");
            }
            else if (name.equals("Cattle Fax"))
            {
                this.executeAction("Cattle Fax");
            }
            else if (name.equals("Import Settings"))
            {
                this.importSettings();
            }
            else if (name.equals("Export Settings"))
            {
                this.exportSettings();
            }
            else if (name.equals("What-If Price Changes"))
            {
                // FrameManager is always called on the event thread: the call is queued when it
                // comes from another thread and made directly otherwise.
                if (!SwingUtils.isEventDispatchThread())
                {
                    SwingUtils.invokeLater(() -> FrameManager.getInstance().openFrame());
                }
                else
                {
                    FrameManager.getInstance().openFrame();
                }
            }
            else
            {
                beginContentOpen();
                workspacesPane.openContent(name);
                // update Titlebars state after adding 1+ frame
                updateWorkspaceActions();
                endContentOpen();
            }
        }
        else
        {
            workspacesPane.openCommandLineContent(name);
        }
    }
    
    final void updateContentState()
    {
    }

    /**
     * True only between beginContentOpen and endContentOpen; isContentOpening reads it.
     */
    private boolean contingentOrdersBusy = false;
    
    private void beginContentOpen()
    {
        contingentOrdersBusy = true;
    }
    
    private void endContentOpen()
    {
        contingentOrdersBusy = false;
    }

    private boolean isContentOpening()
    {
        return contingentOrdersBusy;
    }

    /**
     * Both refresh methods do nothing after release, and otherwise refresh the status bar's
     * workspace item when it exists.
     */
    public void refreshStatusBar()
    {
        if (this.released)
            return;

        StatusBarWorkspaceItem statusBarChartWorkspace = this.statusBarController.getWorkspaceItem();
        if (statusBarChartWorkspace != null)
        {
            statusBarChartWorkspace.refresh();
        }
    }
    
    public void refreshWorkspace()
    {
        if (this.released)
            return;
        
        StatusBarWorkspaceItem statusBarChartWorkspace = this.statusBarController.getWorkspaceItem();
        if (statusBarChartWorkspace != null)
        {
            statusBarChartWorkspace.refresh();
        }
    }
    
    /**
     * Refreshes the pane's frames, then the status bar's workspace item; does nothing after
     * release.
     */
    public void refreshFrames()
    {
        if (this.released)
            return;
        
        this.workspacesPane.refreshFrames();
        
        StatusBarWorkspaceItem statusBarChartWorkspace = this.statusBarController.getWorkspaceItem();
        if (statusBarChartWorkspace != null)
        {
            statusBarChartWorkspace.refresh();
        }
    }

    public void refreshAllFrames()
    {
        if (this.released)
            return;

        workspacesPane.refreshFrames();
        
        StatusBarWorkspaceItem statusBarChartWorkspace = this.statusBarController.getWorkspaceItem();
        if (statusBarChartWorkspace != null)
        {
            statusBarChartWorkspace.refresh();
        }
    }
    
    /**
     * The order status item exists only with an active account, so without one the event is
     * dropped; does nothing after release.
     */
    public void logOrderEvent(String logMessage, OrderRequest req, String tag, String operation)
    {
        if (this.released)
            return;

        // order event go to status bar
        OrderStatusItem stat = this.statusBarController.getOrderStatusItem();
        if (stat != null)
        {
            stat.logEvent(logMessage, req, tag, operation);
        }
    }

    public void updateOrderStatus(OrderRequest req)
    {
        if (this.released)
            return;

        // order event go to status bar
        OrderStatusItem stat = this.statusBarController.getOrderStatusItem();
        if (stat != null)
        {
            stat.update(req);
        }
    }
    
    /**
     * Recomputes which workspace and frame actions are enabled and shown on the main toolbar. A
     * single workspace turns off Delete and Externalize Workspace. With more, Delete is turned on,
     * and Externalize only when supported; otherwise Externalize is left as it was. The three
     * multi-delete actions follow updateDeleteWorkspacesActions.
     */
    final void updateWorkspaceActions()
    {
        // Delete Workspace:
        if (workspacesPane.getWorkspaceCount() == 1)
        {
            setActionEnabled("Delete Workspace", false);
            mainToolsBar.removeGroupTool("default", "Delete Workspace");
            setActionEnabled("Externalize Workspace", false);
            mainToolsBar.removeGroupTool("default", "Externalize Workspace");
        }
        else
        {
            setActionEnabled("Delete Workspace", true);
            mainToolsBar.addGroupTool("default", "Delete Workspace");
            
            if (workspacesPane.isExternalizeSupported())
            {
                setActionEnabled("Externalize Workspace", true);
                mainToolsBar.addGroupTool("default", "Externalize Workspace");
            }
        }
        
        // Delete Frame:
        boolean hasFrame = (selectedFrameTools != null);
        // Rename Frame needs a selected frame and the pane's canRenameFrame; Delete Frame needs
        // only the selection.
        boolean canRename = (selectedFrameTools != null) && workspacesPane.canRenameFrame();
        
        setActionEnabled("Delete Frame", hasFrame);
        setActionEnabled("Rename Frame", canRename);

        if (hasFrame)
            mainToolsBar.addGroupTool("default", "Delete Frame");
        else
            mainToolsBar.removeGroupTool("default", "Delete Frame");
            
        if (canRename)
            mainToolsBar.addGroupTool("default", "Rename Frame");
        else
            mainToolsBar.removeGroupTool("default", "Rename Frame");

        // Rename Workspace
        if (workspacesPane.canRenameWorkspace())
            mainToolsBar.addGroupTool("default", "Rename Workspace");
        else
            mainToolsBar.removeGroupTool("default", "Rename Workspace");
        setActionEnabled("Rename Workspace", workspacesPane.canRenameWorkspace());
        
        updateDeleteWorkspacesActions();
    }

    /**
     * Returns the check state of the first General menu item with that name, or false when there
     * is none. The item must be a JCheckBoxMenuItem, as createMenuBar makes for fixed actions, or
     * the cast throws.
     */
    private boolean isMenuItemChecked(String menuActionCommand)
    {
        JMenuBar menuBar = getJMenuBar();
        
        for (int i = 0; i < menuBar.getComponentCount(); i++)
        {
            JMenu m = (JMenu) menuBar.getComponent(i);
            
            if (m.getText().equals(Messages.getMessage("MenuItems", "main_general")))
            {
                for (int j = 0; j < m.getItemCount(); j++)
                {
                    JMenuItem item = m.getItem(j);
                    
                    if (item != null && item.getName().equals(menuActionCommand))
                    {
                        return ((JCheckBoxMenuItem) item).getState();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Searches the top-level items of every menu, not submenus, and returns the first whose name
     * equals the key, or null. Items without a name are skipped, and an error is printed and gives
     * null.
     */
    private JMenuItem findMenuItem(String menuActionCommand)
    {
        try
        {
            for (int j = 0; j < getJMenuBar().getComponentCount(); j++)
            {               
                JMenu m = (JMenu) getJMenuBar().getComponent(j);
    
                if (m != null)
                {
                    for (int i = 0; i < m.getItemCount(); i++)
                    {
                        JMenuItem item = m.getItem(i);
    
                        if (item != null && item.getName() != null && item.getName().equals(menuActionCommand))
                        {
                            return item;
                        }
                    }
                }
            }
            
            return null;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Changes the enabled state of a menu action, also in the workspaces pane.
     */
    public void setActionEnabled(String menuActionCommand, boolean menuState)
    {
        // main menu bar
        JMenuItem menuItem = this.findMenuItem(menuActionCommand);
        // A missing menu item is skipped; the pane still gets the call while it exists.
        if (menuItem != null)
        {
            menuItem.setEnabled(menuState);
        }

        WorkspacesPane frame = this.workspacesPane;
        if (frame != null)
        {
            frame.setActionEnabled(menuActionCommand, menuState);
        }
    }
    
    /**
     * Runs when the pane changes workspace. The combo is set under lock without comboUpdating, so
     * the action event it fires reaches handleAction, which takes the same lock on this thread and
     * skips the workspace that is already active. The titlebar button and menu then show the new
     * workspace's state, and the arrange icon and undo tools are updated.
     */
    final void onWorkspaceSelected(WorkspaceKey newWorkspace)
    {
        synchronized (lock)
        {
            workspacesCombo.setSelectedItem(newWorkspace);
            updateWorkspaceActions();
        }

        // state for different workspaces
        boolean showTitlebars = workspacesPane.isTitlebarsVisible();
        showTitlebarsButton.setSelectedNoNotify(showTitlebars);
        setMenuItemSelected("Show Titlebars", showTitlebars);

        // The pane's own value is applied again, so the new workspace's frames show it.
        workspacesPane.setTitlebarsVisible(showTitlebars);
        
        // update arrange value
        this.updateArrangeIcon();

        updateUndoRedo();
    }

    /**
     * Shows the active workspace's frame count on the Auto Arrange icon, or 0 without a workspace.
     * Auto Arrange, Show Titlebars and Set Template are enabled only when that count is above 0.
     */
    final void updateArrangeIcon()
    {
        int innerFramesCount = 0;
        WorkspaceDesktop desktop = workspacesPane.getActiveDesktop();
        if (desktop != null)
        {
            innerFramesCount = desktop.getFrameCount();
        }

        numberPainter.setCount(innerFramesCount);
        autoArrangeButton.repaint();

        // Arranging, the titlebars and the templates act on the frames of the active workspace.
        setActionEnabled("Auto Arrange", innerFramesCount > 0);
        setActionEnabled("Show Titlebars", innerFramesCount > 0);
        setActionEnabled("Set Template", innerFramesCount > 0);
    }

    public void refreshArrangeIcon() 
    {
        this.updateArrangeIcon();
    }
    
    public void setDockingSelected(boolean enabled)
    {
        dockingButton.setSelectedNoNotify(enabled);
    }
    
    /**
     * Refills the combo from the pane's workspaces and selects the pane's selected one, with
     * comboUpdating set so that handleAction ignores the events this fires.
     */
    final void refreshWorkspacesCombo()
    {
        synchronized (lock)
        {
            comboUpdating = true;

            workspacesCombo.removeAllItems();
            for (WorkspaceKey aWorkspace : (ArrayList<WorkspaceKey>) workspacesPane.getWorkspaces())
            {
                workspacesCombo.addItem(aWorkspace);
            }

            workspacesCombo.setSelectedItem(workspacesPane.getSelectedWorkspace());

            comboUpdating = false;
        }
    }
    
    /**
     * Frame activation and deactivation are handled later on the event thread, after the events
     * already queued.
     */
    final void onFrameActivated(ContentFrame page)
    {
        SwingUtils.invokeLater(new FrameActivatedTask(this, page));
    }
    
    final void onFrameDeactivated(final ContentFrame page)
    {
        SwingUtils.invokeLater(new MenuResetAction(this, page));
    }
    
    /**
     * Starts a SaveSettingsTask thread with the two flags as the current save thread;
     * handleExitResult passes flagB and flagC here.
     */
    private void startSaveSettings(final boolean logoff, final boolean exit)
    {
        savingThread = new SaveSettingsTask(this, this, logoff, exit);
        savingThread.start();
    }
    
    /**
     * Does nothing in restricted mode or without settings permission. The modal dialog's save
     * action carries the SAVE choice with fresh flags, and stays in saveSettingsAction after the
     * dialog is destroyed.
     */
    private void saveSettings()
    {
        if (AppVersion.isRestrictedMode())
            return;

        if (!settingsAllowed)
        {
            return;
        }

        final VolatileFlags flags = new VolatileFlags(this);

        SaveSettingsDialog saveDialog = new SaveSettingsDialog(Messages.getMessage("MenuItems", "save_settings"), settingsAllowed);
        
        saveSettingsAction = new NewsMouseHandler(this, saveDialog, ExitChoice.SAVE, flags);
        
        saveDialog.setSaveAction(saveSettingsAction);
        saveDialog.showPopupTitled(this, Messages.getMessage("MenuItems", "save_settings"), true);
        saveDialog.destroy(); 
    }

    /**
     * Ignored without settings permission. Otherwise it starts a BackupSettingsLoader thread as
     * the current load thread, replacing any earlier thread in progressDialog.
     */
    private void loadBackupSettings()
    {
        if (!settingsAllowed)
        {
            return;
        }
        
        progressDialog = new BackupSettingsLoader(this, this);
        progressDialog.start();
    }
    
    /** Shows an information message over the main window. */
    public void showMessage(String message)
    {
        MessageWindow messageDialog = new MessageWindow(message, MessageWindow.infoLevel);
        messageDialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "Information"), true);
        messageDialog.dispose();
    }

    /**
     * Refreshes the status bar item, then hides every visible modal JDialog the frame owns before
     * showing the modal error dialog. Other owned windows make the cast throw and are skipped, and
     * the hidden dialogs are not shown again here.
     */
    public void showError(final String message)
    {
        StatusBarWorkspaceItem statusBarChartWorkspace = this.statusBarController.getWorkspaceItem();
        if (statusBarChartWorkspace != null)
        {
            statusBarChartWorkspace.refresh();
        }

        MessageWindow errorDialog = new MessageWindow(message, MessageWindow.errorLevel);

        Window[] ownedWindows = getOwnedWindows();
        
        for (int i = 0; i < ownedWindows.length; i++)
        {
            try
            {
                JDialog dialog = (JDialog) ownedWindows[i];
                
                if (dialog.isVisible() == true && dialog.isModal() == true)
                {
                    dialog.setVisible(false);
                }
            }
            catch (ClassCastException cce)
            {               
            }
        }

        errorDialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
        errorDialog.dispose();
    }
    
    /**
     * Stores the permission as given. The save, backup, export, import and themes tools are shown
     * and enabled only when it is true and the product is not in restricted mode; in restricted
     * mode they stay off even though the stored flag may be true.
     */
    final void applySettingsPermission(boolean allowParam)
    {
        this.settingsAllowed = allowParam;
                    
        if (this.settingsAllowed && !AppVersion.isRestrictedMode())
        {
            setActionEnabled("Save Settings", true);
            mainToolsBar.addGroupTool("default", "Save Settings");
            
            setActionEnabled("Load Backup Settings", true);
            mainToolsBar.addGroupTool("default", "Load Backup Settings");
            setActionEnabled("Export Settings", true);
            mainToolsBar.addGroupTool("default", "Export Settings");
            setActionEnabled("Import Settings", true);
            mainToolsBar.addGroupTool("default", "Import Settings");
            setActionEnabled("Themes", true);
            mainToolsBar.addGroupTool("default", "Themes");
        }
        else
        {
            setActionEnabled("Save Settings", false);
            mainToolsBar.removeGroupTool("default", "Save Settings");
            
            setActionEnabled("Load Backup Settings", false);
            mainToolsBar.removeGroupTool("default", "Load Backup Settings");
            setActionEnabled("Export Settings", false);
            mainToolsBar.removeGroupTool("default", "Export Settings");
            setActionEnabled("Import Settings", false);
            mainToolsBar.removeGroupTool("default", "Import Settings");
            setActionEnabled("Themes", false);
            mainToolsBar.removeGroupTool("default", "Themes");
        }
    }
    
    boolean isSettingsAllowed()
    {
        return this.settingsAllowed;
    }
    
    final void markLoadingAtLogin()
    {
        loader.setState(LoadState.LOADING_SETTINGS_AT_LOGIN);
    }
    
    /**
     * Completes a login and needs progressDialog set by setSettingsAllowed. It rebuilds the
     * toolbar, applies the loaded settings, shows the window on the event thread and waits for it.
     * It then starts the chart bridge, the splash and, when allowed, trade tasks, and ends the
     * load thread. Finally the pane is told the settings are loaded.
     */
    final void finishLogin(boolean p_api)
    {
        topicHelper.start();
        
        UploadHub.ensureInstance();

        progressDialog.setMessage(Messages.getMessage("General", "create_content_panes_message") + "...");
        SessionLifecycle.start();

        // Update the status of all tools bars buttons
        rebuildMainToolbar();

        // Auto Arrange and Show Titlebars are hidden, and Set Template disabled, until
        // updateArrangeIcon finds frames on the active workspace.
        mainToolsBar.removeGroupTool("default", "Auto Arrange");
        setActionEnabled("Auto Arrange", false);
        mainToolsBar.addGroupTool("default", "Set Template");
        setActionEnabled("Set Template", false);
        mainToolsBar.removeGroupTool("default", "Show Titlebars");
        setActionEnabled("Show Titlebars", false);

        if (workspacesRoot != null)
        {
            workspacesRoot.refresh();
        }
        this.applyLoadedSettings(p_api);
        
        // On the event thread the window is shown directly; from any other thread ShowWindowAction
        // is run there and waited for, and a failure is only printed.
        if (SwingUtils.isEventDispatchThread())
        {
            statusBarController.setWorkspacesInfo(workspacesPane.getStatusInfo());
            minSizeManager.restoreBounds();
            setVisible(true);            
        }
        else
        {
            try
            {
                SwingUtils.invokeAndWait(new ShowWindowAction(this));
            }
            catch (Exception f)
            {
                f.printStackTrace();
            }
        }
        
        // block until the window is shown
        while (!isShowing())
        {
            // Polls every 100 ms until the frame is showing; an interrupt or any other error ends
            // the wait early.
            try
            {
                Thread.sleep(100);
            }
            catch (Throwable t)
            {
                break;
            }
        }

        // update layout
        this.updateFontSize();

        // raise the priority of the event queue thread
        try
        {
            // Looks at up to 100 threads of the current thread group, gives the first whose name
            // starts with AWT-EventQueue the maximum priority, and logs the old and new values.
            // Any failure is ignored and the login goes on.
            Thread[] arr = new Thread[100];
            int size = Thread.enumerate(arr);
            
            for (int i = 0; i < size; i++)
            {
                Thread t = arr[i];
                if (t.getName().startsWith("AWT-EventQueue"))
                {
                    int old = t.getPriority();
                    t.setPriority(Thread.MAX_PRIORITY);
                    
                    StringBuilder builder = StringBuilderPool.acquire();
                    
                    builder.append("Priority changed for Events Queue from ");
                    builder.append(old);
                    builder.append(" to ");
                    builder.append(Thread.MAX_PRIORITY);
                    
                    ConsoleLogger.println(builder.toString());
                        
                    StringBuilderPool.release(builder);
                    break;
                }
            }
        }
        catch (Throwable t)
        {
        }
        
        ChartBridge.getInstance().start();

        CVSApplication.getInstance().onDesktopShown();

        if (splashScheduler != null)
            splashScheduler.showSplash(this);

        // Trade tasks start only for these product ids, with the provisioning feature present and
        // trade tasks enabled in AppVersion; prepareShutdown stops them.
        if ((AppVersion.getProductId() == 1 
                || AppVersion.getProductId() == 25
                || AppVersion.getProductId() == 8)
            && Provisioning.getInstance().hasFeature(2305843009213693953L)
            && AppVersion.isTradeTasksEnabled())
        {
            TradeTasks.start();
        }
        
        progressDialog.setMessage(Messages.getMessage("General", "Done"));
        
        // remove and release any dangling resources
        progressDialog.release();
        // Clearing the field stops updateProgress from writing to the finished thread.
        progressDialog = null;
        
        this.workspacesPane.onSettingsLoaded();
    }
    
    final void markLoadingBackup()
    {
        loader.setState(LoadState.LOADING_BACKUP_SETTINGS);
    }
    
    /**
     * Replaces the workspaces pane with a new one built from the same store. The old pane is
     * stopped, its four listeners move to the new pane, and the settings are applied again,
     * forced, into the new pane, which then takes the old one's place in contentHolder. The old
     * pane is released, the status information is set on the event thread, and any load thread is
     * released.
     */
    final void reloadWorkspaces()
    {
        WorkspacesPane old = this.workspacesPane;
        old.stop();

        FrameSizeSettings.clear();

        this.workspacesPane = new WorkspacesPane(settingsStore, loader, loader, this, this);

        old.removeOwnerListener(this.ownerListener);
        old.removeWorkspaceListener(this.workspaceListener);
        old.removeMenuListener(this.mainMenuListener);
        old.removeNewsListener(this.newsController);

        this.workspacesPane.addOwnerListener(this.ownerListener);
        this.workspacesPane.addWorkspaceListener(this.workspaceListener);
        this.workspacesPane.addMenuListener(this.mainMenuListener);
        this.workspacesPane.addNewsListener(this.newsController);
        this.workspacesPane.setMainToolsBar(mainToolsBar);
        this.workspacesPane.addChangeListener((ChangeListener) this::onChange);
        
        applyLoadedSettings(true);
        
        if (this.workspacesPane.getWorkspaceCount() == 0)
        {
            this.workspacesPane.addDefaultWorkspace();
        }
        
        // The new pane is added before the old one is removed, so BorderLayout's centre slot
        // already belongs to the new pane and removing the old one does not clear it.
        this.contentHolder.add(this.workspacesPane, BorderLayout.CENTER);
        this.contentHolder.remove(old);
        
        old.release();

        // On the event thread the status information is set directly; otherwise RefreshAction is
        // run there and waited for, with errors reported.
        if (SwingUtils.isEventDispatchThread())
        {
            this.statusBarController.setWorkspacesInfo(this.workspacesPane.getStatusInfo());
        }
        else
        {
            try
            {
                SwingUtils.invokeAndWait(new RefreshAction(this));
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, this.getClass(), "load settings from working area");
            }
        }

        if (progressDialog != null)
        {
            progressDialog.release();
            progressDialog = null;
        }

        this.workspacesPane.onSettingsLoaded();
    }
    
    /**
     * Prepares a save at logout: sets the state, prepares the session, resets the action bindings,
     * and runs prepareShutdown(true), which saves and stops the services.
     */
    final void markSavingAtLogout()
    {      
        loader.setState(LoadState.SAVING_SETTINGS_AT_LOGOUT);

        SessionLifecycle.prepareSave();
        
        // make sure to reset those bindings
        ActionBindings.getInstance().reset();

        prepareShutdown(true);
    }
    
    /**
     * Ends a logout after saving: releases the save thread, starts ShutdownTask with the message
     * and hides an active progress overlay. If any of this throws, the process is ended with exit
     * code 1. The loader is set back to INITED afterwards.
     */
    final void finishLogout(String mess)
    {
        try
        {
            savingThread.release();
            savingThread = null;

            new ShutdownTask(this, mess).start();
            
            if (ProgressOverlay.isActive())
            {
                ProgressOverlay.dismiss();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "settings have been saved at logout -> force system exit");
            // no choice here, it has to be forced
            CVSApplication.exitProcess(1);
        }
        
        loader.setState(LoadState.INITED);
    }
    
    /**
     * Saves everything on a user request without stopping anything. Each store is saved in its own
     * try, so one failure is reported and the rest still run. The desktop layout, every toolbar's
     * customized items and the content pane settings follow.
     */
    final void saveSettingsOnRequest()
    {
        // saved only on user request
        loader.setState(LoadState.SAVING_SETTINGS_AT_REQUEST);

        SessionLifecycle.prepareSave();

        // make sure to reset those bindings
        ActionBindings.getInstance().reset();

        try
        {
            CustomVolatilityManager.getInstance().save();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Saving CustomVolatilityManager Settings At Request!");
        }
        
        try
        {
            AlarmManager.getInstance().saveSettings();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Saving CVSAlarmsManager Settings At Request!");
        }
        
        try
        {
            TriggeringManager.getInstance().saveSettings();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Saving CVSTriggerController settings @ request!");
        }

        try
        {
            TemplateRegistry.getInstance().saveTemplates();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Saving Account Summary Templates Managerg @ request!");
        }
        
        try
        {
            ChartToolsManager.getInstance().saveFavorites();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Saving favorite chart tools at request");
        }
        
        this.saveDesktopSettings();
        // the toolbars' customized items (toolsbars.xml)
        CVS.ToolbarSettings.saveAll();
        
        try
        {
            settingsStore.addSettingsListener(contentPaneHandler);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Saving contentPaneFactory Settings At Request!");
        }
    }
    
    /**
     * Releases the save thread if there is one, hides an active progress overlay, and sets the
     * loader back to INITED.
     */
    final void finishSaving()
    {
        if (savingThread != null)
        {
            savingThread.release();
            savingThread = null;
        }

        if (ProgressOverlay.isActive())
        {
            ProgressOverlay.dismiss();
        }

        loader.setState(LoadState.INITED);
    }
    
    /**
     * The frame's own settings; their names are the keys used with getProperty elsewhere in the
     * frame. The first number of the frame limit, 20, is also what getMaxFramesPerWorkspace falls
     * back to.
     */
    private PropertyContainer buildSettingsModel()
    {
        PropertyGroup group = new PropertyGroup();
        PropertyFactory typeFactory = PropertyFactory.getInstance();
        
        PropertyVisitor settingsGroup = group.getChangeListener();
        
        settingsGroup.visit(typeFactory.boolProperty("Show templates dialog for a new workspace", true, false));
        settingsGroup.visit(typeFactory.boolProperty("Main Toolbar", true, false));
        settingsGroup.visit(typeFactory.boolProperty("Quick Entry Bar", true, false));
        settingsGroup.visit(typeFactory.boolProperty("Status Bar", true, false));
        settingsGroup.visit(typeFactory.boolProperty("Automatically log into Order Entry Server at startup", true, false));

        settingsGroup.visit(typeFactory.boolProperty("Bring persistent frames to front", true, false));
        settingsGroup.visit(typeFactory.boolProperty("Show warning when closing internal frame", true, false));
        settingsGroup.visit(typeFactory.intProperty("Maximum number of frames on a workspace", 20, 10, 50));
        
        return group.getModel();
    }
    
    /**
     * Chooses the remote storage by product id and language. Ids 25 and 8 get
     * ProprietaryRemoteStorage. Ids 2, 20 and 3 get EnglishRemoteStorage or FrenchRemoteStorage by
     * language. Any other product or language, or remote storage being disabled, gives null.
     */
    private RemoteStorage createRemoteStorage()
    {
        RemoteStorage storage = null;

        if (!AppVersion.isRemoteStorageEnabled())
        {
            return null;
        }

        if (AppVersion.getProductId() != 25 && AppVersion.getProductId() != 8)
        {
            if (AppVersion.getProductId() == 2 || AppVersion.getProductId() == 20 || AppVersion.getProductId() == 3)
            {
                if (AppVersion.getLanguage() == Language.LANGUAGE_EN)
                {
                    storage = new EnglishRemoteStorage(this);
                }
                else if (AppVersion.getLanguage() == Language.LANGUAGE_FR)
                {
                    storage = new FrenchRemoteStorage(this);
                }
            }
        }
        else
        {
            storage = new ProprietaryRemoteStorage(this);
        }
        
        return storage;
    }

    /**
     * Every bounds change, including the constructor's and loadDesktopSettings' calls, is raised
     * to the minimum size. With minSizeManager null the minimum is 1200 x 450, so setBounds(0, 0,
     * 800, 600) then gives 1200 x 600.
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        int minW = (this.minSizeManager == null) ? 1200 : this.minSizeManager.getMinWidth();
        int minH = (this.minSizeManager == null) ? 450 : this.minSizeManager.getMinHeight();
        
        if (width < minW)
        {
            width = minW;
        }
        
        if (height < minH)
        {
            height = minH;
        }

        super.setBounds(x, y, width, height);
    }

    /**
     * The order entry toggle methods from here share one pattern. Called off the event thread,
     * each queues its task class there and returns. On the event thread it changes the order entry
     * toolbar and the matching menu actions. workspacesRoot must be set, so they need an active
     * account.
     */
    public void requeryOrderEntryServer()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new Maturity(this));
        }
        else
        {
            workspacesRoot.disableRequeryButtons();

            setActionEnabled("Requery the Order Entry Server", false);
            setActionEnabled("Requery Messages", false);
        }
    }
    
    /**
     * Reverse of requeryOrderEntryServer: enables the requery buttons and both requery actions.
     */
    public void stopRequeryOrderEntryServer()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new DisposablePanelBase(this));
        }
        else
        {
            workspacesRoot.enableRequeryButtons();

            setActionEnabled("Requery the Order Entry Server", true);
            setActionEnabled("Requery Messages", true);
        }
    }

    /**
     * Disables the legs/differential toggle on the toolbar and its menu action.
     */
    public void toggleLegsDisplayOn()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new ComparisonType(this));
        }
        else
        {
            workspacesRoot.disableLegsToggle();

            setActionEnabled("Toggle Legs/Differential fill display", false);
        }
    }
    
    /**
     * Reverse of toggleLegsDisplayOn.
     */
    public void toggleLegsDisplayOff()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new GroupSettings(this));
        }
        else
        {
            workspacesRoot.enableLegsToggle();
            setActionEnabled("Toggle Legs/Differential fill display", true);
        }
    }

    /**
     * Disables the cancel-all control and its menu action.
     */
    public void cancelAllWorkingOrders()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new MemoryUtil(this));
        }
        else
        {
            workspacesRoot.disableCancelAll();
            setActionEnabled("Cancel All Working Orders", false);
        }
    }

    /**
     * Reverse of cancelAllWorkingOrders.
     */
    public void cancelAllWorkingOrdersOff()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new Context(this));
        }
        else
        {
            workspacesRoot.enableCancelAll();
            setActionEnabled("Cancel All Working Orders", true);
        }
    }

    /**
     * Disables the offset-all control and its menu action.
     */
    public void offsetAllPositions()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new MessageBuilder(this));
        }
        else
        {
            workspacesRoot.disableOffsetAll();
            setActionEnabled("Offset All Positions", false);
        }
    }

    /**
     * Reverse of offsetAllPositions.
     */
    public void offsetAllPositionsOff()
    {
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(new TradeSort(this));
        }
        else
        {
            workspacesRoot.enableOffsetAll();
            setActionEnabled("Offset All Positions", true);
        }
    }

    /**
     * Aligns the requery and fill display actions with the order entry toolbar.
     */
    public void syncRequeryState()
    {
        if (oeToolbarPanel == null) 
        {
            return;
        }

        ToolsBar oeToolbar = workspacesRoot.getQuickEntryBar();

        if (oeToolbar == null)
        {
            return;
        }

        // The single value read from the quick entry bar's requery tool drives the requery
        // buttons, the legs toggle and their three menu actions together.
        boolean enable = oeToolbar.isToolCompressed("default", "Requery the Order Entry Server");

        if (enable == true)
        {
            workspacesRoot.enableRequeryButtons();
            workspacesRoot.enableLegsToggle();
        }
        else
        {
            workspacesRoot.disableRequeryButtons();
            workspacesRoot.disableLegsToggle();
        }

        setActionEnabled("Requery the Order Entry Server", enable);
        setActionEnabled("Requery Messages", enable);
        setActionEnabled("Toggle Legs/Differential fill display", enable);
    }
    
    /**
     * Switches the paper trading item between two commands, texts and icons. With paper trading
     * on, its command becomes "Switch to live trading", which executeShortcutAction maps back to
     * the toggle command. The legs/differential item gets its fixed command and a text and icon
     * chosen by the spread fill setting. A missing item ends the method, and errors are reported.
     */
    private void updateTradingMenuItems()
    {
        try
        {
            boolean isPaperTrading = ((Boolean) SettingsManager.getInstance().getSetting("Paper Trading")).booleanValue();

            JMenuItem paperTradingMenuItem = findMenuItem("Toggle on/off the paper trading (simulated trading)");

            if (paperTradingMenuItem == null)
                return;

            if (isPaperTrading == true)
            {
                paperTradingMenuItem.setActionCommand("Switch to live trading");
                paperTradingMenuItem.setText(Messages.getMessage("OrderEntry", "Switch to live trading"));
                paperTradingMenuItem.setIcon(IconLoader.loadIconPixels("Paper Trading", 16, 16));
            }
            else
            {
                paperTradingMenuItem.setActionCommand("Switch to paper trading");
                paperTradingMenuItem.setText(Messages.getMessage("OrderEntry", "Switch to paper trading"));
                paperTradingMenuItem.setIcon(IconLoader.loadIconPixels("Live Trading", 16, 16));
            }

            boolean electronicFillDisplay = OrderEntrySettings.getInstance().showDifferentialSpreadFills();
            JMenuItem spreadLegsMenuItem = findMenuItem("Toggle Legs/Differential fill display");

            if (spreadLegsMenuItem == null)
                return;

            spreadLegsMenuItem.setActionCommand("Toggle Legs/Differential fill display");

            if (electronicFillDisplay == true)
            {
                spreadLegsMenuItem.setText(Messages.getMessage("OrderEntry", "id_oe_spread_legs"));
                spreadLegsMenuItem.setIcon(IconLoader.loadIconPixels("Differential", 16, 16));
            }
            else
            {
                spreadLegsMenuItem.setText(Messages.getMessage("OrderEntry", "switch_to_differential_view"));
                spreadLegsMenuItem.setIcon(IconLoader.loadIconPixels("Legs", 16, 16));
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Shows the paper trading and contingent orders editors on the main toolbar, and enables their
     * actions, only while their settings are on, then updates the trading menu items. Does nothing
     * without an active account.
     */
    final void refreshPaperTradingMenu()
    {
        if (!FeatureGate.hasActiveAccount())
            return;

        ToolsBar toolsBar = this.mainToolsBar;
        try
        {
            boolean isPaper = ((Boolean) SettingsManager.getInstance().getSetting("Paper Trading")).booleanValue();
            boolean isContingent = ((Boolean) OrderEntrySettings.getInstance().getValue("Enable contingent orders")).booleanValue();

            if (toolsBar != null)
            {
                if (isPaper)
                {
                    toolsBar.addGroupTool("default", "Paper Trading Editor");
                }
                else
                {
                    toolsBar.removeGroupTool("default", "Paper Trading Editor");
                }
                
                if (isContingent)
                {
                    toolsBar.addGroupTool("default", "Contingent Orders Editor");
                }
                else
                {
                    toolsBar.removeGroupTool("default", "Contingent Orders Editor");
                }
            }

            setActionEnabled("Paper Trading Editor", isPaper);

            setActionEnabled("Contingent Orders Editor", isContingent);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }

        this.updateTradingMenuItems();
    }

    /**
     * Shows again the state that other windows change while open, such as the What-If marker of
     * the title.
     */
    public void refresh()
    {
        updateTitle();
    }

    /**
     * Builds the title from the application title, a paper or live trading suffix when an account
     * is active, and the What-If suffix while that frame is open, for example "<title> - <Paper
     * Trading> - What If Price Changes?". If reading the modes fails, the title built so far is
     * still set.
     */
    final void updateTitle()
    {
        StringBuilder sb = StringBuilderPool.acquire();

        sb.append(AppVersion.getApplicationTitle());

        try
        {
            if (FeatureGate.hasActiveAccount())
            {
                TradingMode tag = OrderEntryController.getInstance().getTradingMode();

                if (tag == TradingMode.PAPER)
                {
                    sb.append(" - ").append(Messages.getMessage("Properties", "Paper Trading"));
                }
                else if (tag == TradingMode.LIVE)
                {
                    sb.append(" - ").append(Messages.getMessage("Properties", "Live Trading"));
                }
            }

            if (FrameManager.getInstance().isFrameOpen())
            {
                sb.append(" - ").append("What If Price Changes?");
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }

        setTitle(sb.toString());

        StringBuilderPool.release(sb);
    }

    public void updateLater()
    {
        SwingUtils.invokeLater(new ExpiringContract(this));
    }

    /**
     * Turns a shortcut label into an action. The two paper trading texts mean the toggle command,
     * and Customize main toolbar opens the customizer. A Quick Entry Bar label runs on the order
     * entry toolbar. Otherwise the matching Main action key, or the text itself when no label
     * matches, goes to executeAction.
     */
    protected void executeShortcutAction(String event)
    {
        if (event.equals("Switch to live trading")
            || event.equals("Switch to paper trading"))
        {
            event = "Toggle on/off the paper trading (simulated trading)";
        }

        if (event.equals("Customize main toolbar"))
        {
            this.mainToolsBar.customize();
        }
        else
        {
            String key = OrderEntry.createAction("Quick Entry Bar").findIdByLabel(event);
            if (key != null)
            {
                this.workspacesRoot.execute(key);
            }
            else
            {
                key = OrderEntry.createAction("Main").findIdByLabel(event);

                if (key == null)
                {
                    key = event;
                }

                this.executeAction(key);
            }
        }
    }

    /**
     * Cached focus order. getFocusOrder builds it under indexLock, and invalidateFocusOrder drops
     * it whenever a bar is shown or hidden.
     */
    private ObjectListView cachedIndexView = null;
    private Object indexLock = new Object();
    private SettingsDropHandler transferHandler;

    /**
     * Builds the focus order once and returns the cached view until it is dropped. The order holds
     * the workspaces combo while the main toolbar is visible, then the order entry toolbar's
     * rebuilt list while that panel is visible and a toolbar exists.
     */
    public ObjectListView getFocusOrder()
    {
        synchronized (indexLock)
        {
            if (cachedIndexView == null)
            {
                ObjectList indexViewBuilder = new ObjectList();
    
                if (mainToolbarPanel.isVisible())
                {
                    indexViewBuilder.add(workspacesCombo);
                }
            
                if (FeatureGate.hasActiveAccount() && oeToolbarPanel.isVisible())
                {
                    OrderEntryToolbar oeToolbar = OrderEntryToolbar.getExisting();
                    if (oeToolbar != null)
                    {
                        oeToolbar.rebuildCachedList();
                        indexViewBuilder.addAll(oeToolbar.getCachedList());
                    }
                }

                cachedIndexView = indexViewBuilder.getView();
            }

            return cachedIndexView;
        }
    }

    /**
     * Clears the cache without taking indexLock; the next getFocusOrder builds it again.
     */
    public void invalidateFocusOrder()
    {
        cachedIndexView = null;
    }

    AbstractContentPane openFrame(String name, Descriptor context)
    {
        return TriggeringManager.getInstance().openWindowWith(name, context);
    }

    public void updatePopupMenu(JPopupMenu menu)
    {
        WorkspacesPane pane = this.workspacesPane;
        if (pane != null)
        {
            pane.updatePopupMenu(menu);
        }
    }

    /**
     * Applies the current font size to each top-level entry. Scrolling menus are rebuilt so that
     * their row count matches the new font; other menus and items only get the font.
     */
    public void updateMenuBarFonts(JMenuBar bar)
    {
        for (int i = 0; i < bar.getComponentCount(); i++)
        {
            Component component = bar.getComponent(i);
            if (component instanceof ScrollingMenu)
            {
                rebuildScrollingMenu((ScrollingMenu) component);
            }
            else if (component instanceof JMenu)
            {
                updateMenuFonts((JMenu) component);
            }
            else if (component instanceof JMenuItem || component instanceof JCheckBoxMenuItem)
            {
                updateMenuItemFont((JMenuItem) component);
            }
        }
    }

    private void updateMenuFonts(JMenu menu)
    {
        menu.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), AppVersion.getFontSize()));
        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem item = menu.getItem(i);
            if (item != null)
            {
                if (item instanceof JMenu)
                {
                    updateMenuFonts((JMenu) item);
                }
                else
                {
                    updateMenuItemFont(item);
                }
            }
        }
    }

    /**
     * Sets the font on the menu and its entries, empties it, resets scrolling to a row count for
     * the screen, and adds the entries back, rebuilding nested menus first. Rows = round((usable
     * height - 20) / max(font height, 22)); for example, a 1040-pixel area with a 16-pixel font
     * gives round(1020 / 22) = 46.
     */
    private void rebuildScrollingMenu(ScrollingMenu scrollMenu)
    {
        try
        {
            Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), AppVersion.getFontSize());
            scrollMenu.setFont(font);
            ArrayList list = new ArrayList<>(1);
            for (int i = 0; i < scrollMenu.getMenuComponentCount(); i++)
            {
                Component menuComponent = scrollMenu.getMenuComponent(i);
                if (menuComponent != null)
                {
                    menuComponent.setFont(font);
                    list.add(menuComponent);
                }
            }
            scrollMenu.removeAll();
            // number of visible rows depends on the screen height and the font height
            scrollMenu.initScrolling(false,
                    Math.round((float) (ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height - 20)
                    / Math.max(FallbackFont.getMetrics(font).getHeight(), 22)));
            for (int i = 0; i < list.size(); i++)
            {
                Component component = (Component) list.get(i);
                if (component != null)
                {
                    if (component instanceof ScrollingMenu)
                    {
                        rebuildScrollingMenu((ScrollingMenu) component);
                    }
                    else if (component instanceof JMenu)
                    {
                        updateMenuFonts((JMenu) component);
                    }
                    scrollMenu.add(component);
                }
            }
            scrollMenu.finishScrolling();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Rebuild scrollable menu");
        }
    }

    private void updateMenuItemFont(JMenuItem item)
    {
        item.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), AppVersion.getFontSize()));
    }

    /**
     * Asks only while the warning setting is on, and otherwise allows the close. The modal dialog
     * is owned by the main window and destroyed after it is answered.
     */
    public boolean confirmFrameClose(String frameName)
    {
        if ((Boolean) settingsModel.getProperty("Show warning when closing internal frame").getValue())
        {
            HashMap map = new HashMap<>(1);
            map.put("frame", frameName);
            ConfirmDialog dialog = new ConfirmDialog(Messages.getMessage("General", "id_delete_frame_confirmation", map),
                    "Yes", "No");
            dialog.showDialog(CVSApplication.getInstance().getMainWindow(), Messages.getMessage("General", "dialog_confirmation"), true);
            boolean confirmed = dialog.isConfirmed();
            dialog.destroy();
            return confirmed;
        }
        return true;
    }

    /**
     * Builds a popup with the Customize item, bound to the click position, and adds the video help
     * item while showVideoHelp is set; the flag is cleared here in either case. The popup is shown
     * only for the right button (BUTTON3).
     */
    final void showToolbarPopup(MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Customize");
        item.setActionCommand("Customize");
        item.setText(Messages.getMessage("MenuItems", "Customize"));
        item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        item.addActionListener(new ActiveMenuPointListener(this, x, y));
        menu.add(item);
        if (showVideoHelp)
        {
            JMenuItem videoItem = new JMenuItem("Show video help");
            videoItem.setActionCommand("Show video help");
            videoItem.setText("Show video help");
            videoItem.addActionListener(new LogTextListener(this));
            menu.add(videoItem);
        }
        showVideoHelp = false;
        if (event.getButton() == MouseEvent.BUTTON3 && menu != null)
        {
            menu.show((Component) event.getSource(), x, y);
        }
    }

    /**
     * Listens to the paper trading setting and, with an account, to contingent orders and, when
     * present, electronic spread fills. It then brings the toolbar, menus and requery state up to
     * date.
     */
    final void registerTradingListeners()
    {
        SettingsManager.getInstance().getSettings().getProperty("Paper Trading").addChangeListener(propertyChangeHandler);
        if (FeatureGate.hasActiveAccount())
        {
            OrderEntrySettings oeSettings = OrderEntrySettings.getInstance();
            oeSettings.getSettings().getProperty("Enable contingent orders").addChangeListener(propertyChangeHandler);
            Property spreadFills = oeSettings.getSettings().getProperty("Show Electronic Spread Fills");
            if (spreadFills != null)
            {
                spreadFills.addChangeListener(propertyChangeHandler);
            }
        }
        refreshPaperTradingMenu();
        syncRequeryState();
        onOrderEntryReady();
    }

    /**
     * Undoes what the frame registered, releases what it owns, then sets the fields to null so the
     * frame holds no more references to its parts. An exception stops the remaining steps and is
     * reported.
     */
    final void unregisterTradingListeners()
    {
        try
        {
            SettingsManager.getInstance().getSettings().getProperty("Paper Trading").removeChangeListener(propertyChangeHandler);
            if (FeatureGate.hasActiveAccount())
            {
                OrderEntryController.getInstance().removeListener(orderEntryListener);
                if (FeatureGate.hasActiveAccount())
                {
                    OrderEntrySettings oeSettings = OrderEntrySettings.getInstance();
                    oeSettings.getSettings().getProperty("Enable contingent orders").removeChangeListener(propertyChangeHandler);
                    Property spreadFills = oeSettings.getSettings().getProperty("Show Electronic Spread Fills");
                    if (spreadFills != null)
                    {
                        spreadFills.removeChangeListener(propertyChangeHandler);
                    }
                }
            }
            if (advertisementPanel != null)
            {
                advertisementPanel.destroy();
            }
            if (splashScheduler != null)
            {
                splashScheduler.release();
            }
            if (cacheLoader != null)
            {
                cacheLoader.destroy();
            }
            ServerAPI.getInstance().getHostConfig().removeListener(settingsListener);
            Enumeration names = settingsModel.propertyNames();
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                Property prop = settingsModel.getProperty(name);
                if (prop == null)
                {
                    continue;
                }
                prop.removeChangeListener(propertyChangeHandler);
            }
            if (FeatureGate.hasActiveAccount())
            {
                OrderEntryToolbar.releaseInstance(workspacesRoot);
            }
            removeWindowListener(windowListener);
            removeWindowStateListener(windowListener);
            removeComponentListener(frameBoundsListener);
            minSizeManager.release();
            clearKeyboardActions();
            if (keyboardManager != null)
            {
                keyboardManager.removeKeyStrokeListener(actionsCollector);
                keyboardManager.release();
            }
            if (toolbarOffsetManager != null)
            {
                toolbarOffsetManager.release();
            }
            if (toolbarListener != null)
            {
                mainToolsBar.removeSelectionListener(toolbarListener);
                toolbarListener = null;
            }
            if (mainToolbarPanel != null)
            {
                mainToolbarPanel.removeColumn(mainToolsBar);
                mainToolbarPanel.removeListener(closeCallback);
                mainToolbarPanel.destroy();
                // The shared combo and toggle buttons are skipped by releaseToolsBar and released
                // separately just below.
                releaseToolsBar(mainToolsBar);
            }
            releaseToggleButton(autoArrangeButton);
            releaseToggleButton(showTitlebarsButton);
            releaseToggleButton(dockingButton);
            releaseWorkspacesCombo(workspacesCombo);
            if (sidePanel != null)
            {
                sidePanel.removeShortcutListener(keyListener);
                sidePanel.destroy();
            }
            if (shortcutsBarHandler != null)
            {
                shortcutsBarHandler.clearAll();
            }
            if (workspacesPane != null)
            {
                workspacesPane.removeNewsListener(newsController);
                workspacesPane.removeMenuListener(mainMenuListener);
                workspacesPane.removeWorkspaceListener(workspaceListener);
                workspacesPane.removeOwnerListener(ownerListener);
                try
                {
                    workspacesPane.release();
                }
                catch (Throwable t)
                {
                    ErrorReporter.report(t, getClass(), "release workspaces frame");
                }
            }
            if (selectedFrameTools != null)
            {
                selectedFrameTools.destroy();
                selectedFrameTools = null;
            }
            activeContentFrame = null;
            if (statusBarController != null)
            {
                statusBarController.release();
            }
            removeMenuListeners();
            menuHoverHighlighter = null;
            settingsStore = null;
            statusListeners.clear();
            if (progressDialog != null)
            {
                progressDialog.release();
                progressDialog = null;
            }
            if (savingThread != null)
            {
                savingThread.release();
                savingThread = null;
            }
            validators.clear();
            windowWrapper.release();
            setFocusTraversalPolicy(null);
            // FrameSizeSettings is cleared here as in reloadWorkspaces, after the holder has been
            // emptied.
            contentHolder.removeAll();
            FrameSizeSettings.clear();
            propertyChangeHandler = null;
            windowListener = null;
            actionListener = null;
            autoArrangeButton = null;
            showTitlebarsButton = null;
            dockingButton = null;
            mainMenuListener = null;
            settingsStore = null;
            workspaceListener = null;
            keyboardManager = null;
            progressDialog = null;
            contentPaneHandler = null;
            savingThread = null;
            sidePanel = null;
            keyListener = null;
            loader = null;
            lock = null;
            themeTask = null;
            mainToolbarPanel = null;
            mainToolsBar = null;
            contentHolder = null;
            ownerListener = null;
            workspacesCombo = null;
            workspacesPane = null;
            oeToolbarPanel = null;
            focusFlagListener = null;
            frameBoundsListener = null;
            settingsListener = null;
            menuActionListener = null;
            actionHandler = null;
            advertisementPanel = null;
            settingsModel = null;
            shortcutsBarHandler = null;
            cachedIndexView = null;
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Large operation worker release");
        }
    }

    /**
     * Empties and replaces the content pane, clears the layout and the AWT menu bar, and disposes
     * the window; errors are reported.
     */
    final void disposeFrame()
    {
        try
        {
            getContentPane().removeAll();
            getContentPane().setLayout(null);
            setContentPane(new JPanel());
            setLayout(null);
            setMenuBar(null);
            dispose();
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Release after large operation");
        }
    }

    /**
     * Applies the current font size to the menus, the toolbar icon size, a toolbar rebuild, the
     * order entry fonts, the combo, the pane, the side panel, alarms and conditional orders. The
     * combo uses the scaled font only when the toolbar has wide labels, and a 12-point font
     * otherwise.
     */
    public void updateFontSize()
    {
        try
        {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(12.0F);
            Font scaledFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), AppVersion.getFontSize());
            JMenuBar menuBar = getJMenuBar();
            updateMenuBarFonts(menuBar);
            setJMenuBar(menuBar);
            updateToolbarIconSize();
            rebuildMainToolbar();
            if (workspacesRoot != null)
            {
                workspacesRoot.updateFonts();
            }
            boolean largeFont = mainToolsBar.wideLabels;
            if (largeFont)
            {
                comboBox.setFont(scaledFont);
            }
            else
            {
                comboBox.setFont(font);
            }
            FontMetrics metrics = FallbackFont.getMetrics(largeFont ? scaledFont : font);
            // The combo gets one fixed size: height = font height + 6, width = ceil(10 x width of
            // 'W') + 40. For example, a 16-pixel font with a 12-pixel W gives 160 x 22.
            int height = metrics.getHeight() + 6;
            // room for about ten wide characters plus the arrow button
            int width = (int) Math.ceil(10.0 * metrics.charWidth('W')) + 40;
            comboBox.setMinimumSize(new Dimension(width, height));
            comboBox.setPreferredSize(new Dimension(width, height));
            comboBox.setMaximumSize(new Dimension(width, height));
            workspacesPane.setFont(scaledFont);
            workspacesPane.setWorkspaceFont(scaledFont);
            sidePanel.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            AlarmManager.getInstance().updateFonts();
            if (ConditionalOrdersManager.getInstance() != null)
            {
                ConditionalOrdersManager.getInstance().refreshFont();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "updateFontSize");
        }
    }

    /**
     * Acts only when the main toolbar sizes its icons automatically; large icons go with a default
     * font of 16 points or more. When the main setting changes, the order entry toolbar follows
     * it, if set to follow and different, and is refreshed.
     */
    private void updateToolbarIconSize()
    {
        ActionManager mainManager = OrderEntry.createAction("Main");
        if (!mainManager.isAutoIconSize())
        {
            return;
        }
        try
        {
            boolean largeIcons = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize() >= 16;
            if (mainManager.isLargeIcons() != largeIcons)
            {
                mainManager.setLargeIcons(largeIcons);
                if (workspacesRoot != null)
                {
                    ActionManager oeManager = OrderEntry.createAction("Quick Entry Bar");
                    if (oeManager.isIconSizeFollowingMain() && oeManager.isLargeIcons() != largeIcons)
                    {
                        oeManager.setLargeIcons(largeIcons);
                        workspacesRoot.refresh();
                    }
                }
                mainToolbarPanel.requestLayout();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Update toolbars icons based on font size");
        }
    }

    /**
     * Adds an item to the status bar; the phase tells where among the standard items it goes.
     */
    public void addComponent(StatusBarItem item, StartupPhase phase)
    {
        statusBarController.addStatusItem(item, phase);
    }

    public void removeComponent(StatusBarItem item)
    {
        statusBarController.removeStatusItem(item);
    }

    final void onOrderEntryReady()
    {
    }

    /**
     * Runs only with settings permission outside restricted mode, and on the event thread,
     * queueing itself there otherwise. It proposes a file named prefix_settings_ followed by year,
     * month, day, hour, minute and second from the server calendar, each part below 10 padded with
     * a zero (month 3 gives "03"). On approval the folder is remembered and ExportSettingsTask is
     * queued.
     */
    private void exportSettings()
    {
        if (AppVersion.isRestrictedMode())
        {
            return;
        }
        if (!settingsAllowed)
        {
            return;
        }
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(this::exportSettings);
            return;
        }
        CalendarClock clock = CalendarClock.getServerCalendar();
        int year = clock.get(1);
        int month = clock.get(2) + 1;
        int day = clock.get(5);
        int hour = clock.get(11);
        int minute = clock.get(12);
        int second = clock.get(13);
        CalendarClock.setServerCalendar(clock);
        StringBuilder builder = StringBuilderPool.acquire();
        // The brand name in lower case is the prefix, except "cvs", which is replaced by the fixed
        // prefix below.
        String prefix = ServerAPI.getInstance().getBrandName().toLowerCase();
        if (prefix == null || prefix.equals("cvs"))
        {
            prefix = "tradedesk";
        }
        builder.append(prefix);
        builder.append("_settings_");
        builder.append(year);
        if (month < 10)
        {
            builder.append('0');
        }
        builder.append(month);
        if (day < 10)
        {
            builder.append('0');
        }
        builder.append(day);
        if (hour < 10)
        {
            builder.append('0');
        }
        builder.append(hour);
        if (minute < 10)
        {
            builder.append('0');
        }
        builder.append(minute);
        if (second < 10)
        {
            builder.append('0');
        }
        builder.append(second);
        String fileName = builder.toString();
        StringBuilderPool.release(builder);
        SettingsFileChooser chooser = new SettingsFileChooser(FileChooserMode.SAVE);
        chooser.setSelectedFile(getExportFile(fileName));
        chooser.showDialog(this, Messages.getMessage("General", "id_export_settings"), true);
        if (chooser.isApproved())
        {
            File file = chooser.getSelectedFile();
            FileUtils2.saveLastFolderPath(file.getParent(), "ExportSettings");
            SwingUtils.invokeLater(new ExportSettingsTask(this, file));
        }
        chooser.destroy();
    }

    /**
     * The remembered export folder is joined to the name as a plain string, with no separator
     * added. With no folder remembered, the Mac gets an export folder under the home directory,
     * created if missing. Otherwise, or after an error, the bare name is returned and resolves
     * against the working directory.
     */
    private File getExportFile(String fileName)
    {
        try
        {
            String directory;
            if (Platform.current().equals(Platform.MAC))
            {
                directory = FileUtils2.getLastFolderPath("ExportSettings", Long.parseLong("1668431475015"));
            }
            else
            {
                directory = FileUtils2.getLastFolderPath("ExportSettings");
            }
            if (directory != null)
            {
                return new File(directory + fileName);
            }
            if (Platform.current().equals(Platform.MAC))
            {
                String exportDirectory = Platform.getHomeDirectory() + AppVersion.getApplicationName() + "_export" + File.separator;
                File file = new File(exportDirectory);
                if (!file.exists())
                {
                    file.mkdir();
                }
                return new File(exportDirectory + fileName);
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
        return new File(fileName);
    }

    /**
     * Disables the window's controls while settings are imported or exported, and enables them
     * again afterwards.
     */
    final void setWorkspaceEnabled(boolean enabled)
    {
        if (workspacesPane != null)
            workspacesPane.setEnabled(enabled);
        if (mainToolbarPanel != null)
            mainToolbarPanel.setEnabled(enabled);
        if (getJMenuBar() != null)
            getJMenuBar().setEnabled(enabled);
    }

    /**
     * Runs only with settings permission outside restricted mode, and on the event thread. The
     * chooser starts in the last import folder, or else the last export folder; on approval that
     * folder is remembered and the file imported.
     */
    private void importSettings()
    {
        if (AppVersion.isRestrictedMode())
        {
            return;
        }
        if (!settingsAllowed)
        {
            return;
        }
        if (!SwingUtils.isEventDispatchThread())
        {
            SwingUtils.invokeLater(this::importSettings);
            return;
        }
        SettingsFileChooser chooser = new SettingsFileChooser(FileChooserMode.LOAD);
        String importDirectory = FileUtils2.getLastFolderPath("ImportSettings");
        if (importDirectory != null)
        {
            chooser.setCurrentDirectory(new File(importDirectory));
        }
        else
        {
            String exportDirectory = FileUtils2.getLastFolderPath("ExportSettings");
            if (exportDirectory != null)
            {
                chooser.setCurrentDirectory(new File(exportDirectory));
            }
        }
        chooser.showDialog(this, Messages.getMessage("General", "id_import_settings"), true);
        if (chooser.isApproved())
        {
            File file = chooser.getSelectedFile();
            FileUtils2.saveLastFolderPath(file.getParent(), "ImportSettings");
            importSettingsFile(file);
        }
        chooser.destroy();
    }

    /**
     * Copies the chosen file to tmp_import_settings.zip in the working settings folder and queues
     * ImportSettingsTask with that copy; when the copy does not exist afterwards, nothing is
     * imported.
     */
    void importSettingsFile(File file)
    {
        String settingsDirectory = CVSApplication.getWorkingFolder() + "settings";
        File tempFile = new File(settingsDirectory, "tmp_import_settings.zip");
        FileUtils2.copyFile(file, tempFile);
        if (!tempFile.exists())
        {
            return;
        }
        SwingUtils.invokeLater(new ImportSettingsTask(this, tempFile));
    }
    
    /**
     * The drop handler lets a settings file dropped on the frame reach SettingsDropListener;
     * removeTransferHandler releases it.
     */
    private void installTransferHandler()
    {
        transferHandler = new SettingsDropHandler(new SettingsDropListener(this));
        this.setTransferHandler(transferHandler);
    }
    
    private void removeTransferHandler()
    {
        this.setTransferHandler(null);
        
        transferHandler.release();
        transferHandler = null;
    }

    /**
     * Both undo/redo callbacks show and enable the tool and the menu action together. Before the
     * main toolbar exists, or after release, the call is ignored.
     */
    @Override
    public void setUndoEnabled(boolean undoEnabled)
    {
        if (mainToolsBar == null)
        {
            return;
        }

        if (undoEnabled)
        {
            setActionEnabled("Undo", true);
            mainToolsBar.addGroupTool("default", "Undo");
        }
        else
        {
            setActionEnabled("Undo", false);
            mainToolsBar.removeGroupTool("default", "Undo");
        }
    }

    @Override
    public void setRedoEnabled(boolean redoEnabled)
    {
        if (mainToolsBar == null)
        {
            return;
        }

        if (redoEnabled)
        {
            setActionEnabled("Redo", true);
            mainToolsBar.addGroupTool("default", "Redo");
        }
        else
        {
            setActionEnabled("Redo", false);
            mainToolsBar.removeGroupTool("default", "Redo");
        }
    }

    private void updateUndoRedo()
    {
        UndoManager undoManager = UndoManager.getInstance();

        setUndoEnabled(undoManager.canUndo());
        setRedoEnabled(undoManager.canRedo());
    }

    /**
     * Applies auto arrange with a refresh of the pane.
     */
    public void setAutoArrange(boolean enabled)
    {
        this.applyAutoArrange(enabled, true);
    }

    /**
     * The menu check box and the button follow without firing. The docking button shows the
     * alternate rendering for auto arrange only while docking is off, and doRefresh is passed on
     * to the pane.
     */
    public void applyAutoArrange(boolean enabled, boolean doRefresh)
    {
        setMenuItemSelected("Auto Arrange", enabled);
        autoArrangeButton.setSelectedNoNotify(enabled);
        if (!dockingButton.isSelected2())
            dockingButton.setAlternateRendering(enabled);
        workspacesPane.setAutoArrange(enabled, doRefresh);
    }
    
    public void setAllTitlebarsVisible(boolean enabled)
    {
        setMenuItemSelected("Show Titlebars", enabled);
        showTitlebarsButton.setSelectedNoNotify(enabled);
        workspacesPane.setTitlebarsVisible(enabled);
    }
    
    public WorkspaceDesktop getActiveDesktop()
    {
        if (workspacesPane == null)
        {
            return null;
        }
        
        return workspacesPane.getActiveDesktop();
    }
    
    /**
     * The selected workspace of the main window.
     */
    /**
     * Shows the window after login: the settings are loaded (from the server when the login chose
     * the server repository, LoginFrame3.isSessionActive), the content panes are created and the
     * frame becomes visible.
     */
    public void open(boolean serverSettings)
    {
        setSettingsAllowed(serverSettings);
    }

    /** The selected workspace of the main window, or null. */
    public WorkspaceDesktop getActiveWorkspace()
    {
        return workspacesPane.getActiveDesktop();
    }

    /** The desktop of the workspace with the given key, for screenshots; null if it is gone. */
    public Component getWorkspaceComponent(WorkspaceKey key)
    {
        return workspacesPane.getDesktop(key);
    }

    public WorkspaceDesktop currentWorkspace()
    {
        return getActiveDesktop();
    }

    /**
     * The window of an externalized workspace, or null when it is shown in the main window.
     */
    public ExternalWorkspace findExternalWorkspace(WorkspaceDesktop desktop)
    {
        return workspacesPane == null ? null : workspacesPane.getExternalWorkspace(desktop);
    }

    /**
     * The frame group manager that links the frames of the workspaces.
     */
    public FrameGroupManager getAccount()
    {
        return workspacesPane == null ? null : workspacesPane.getFrameGroupManager();
    }

    /**
     * The frames shown in windows of their own.
     */
    public Iterator workspaceIterator()
    {
        Vector windows = new Vector();
        for (Iterator it = FrameRegistry.getInstance().frameIterator(); it.hasNext();)
        {
            Object frame = it.next();
            if (frame instanceof ExternalFrame2)
            {
                windows.addElement(frame);
            }
        }
        return windows.iterator();
    }

    /**
     * The first component of the focus order, or null when there is none.
     */
    Component getFocusTarget()
    {
        ObjectListView order = getFocusOrder();
        return (order == null || order.size() == 0) ? null : (Component) order.get(0);
    }

    /**
     * The listeners of the shortcuts bar and the connection state have nothing to pass on here.
     */
    void noOp()
    {
    }

    void doNothing()
    {
    }

    /**
     * A shortcut of the shortcuts bar was chosen: its content opens.
     */
    void applyPair(String value, boolean override)
    {
        openContent(value, override);
    }

    public WorkspaceDesktop getDesktop(WorkspaceKey ws)
    {
        if (workspacesPane == null)
            return null;
        
        return workspacesPane.getDesktop(ws);
    }

    public ObjectListView getDesktops()
    {
        if (workspacesPane == null)
            return null;
        
        return workspacesPane.getDesktops();
    }

    /**
     * Falls back to 20 when the value is null or reading it throws.
     */
    public int getMaxFramesPerWorkspace()
    {
        try
        {
            Object obj = this.settingsModel.getProperty("Maximum number of frames on a workspace").getValue();
            
            if (obj == null)
                return 20;
            else
                return ((Integer) obj).intValue();
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
            return 20;
        }
    }
    
    public LayoutManager getWorkspaceLayout()
    {
        return workspacesPane == null ? null : workspacesPane.getLayout();
    }
    
    public Iterator getFrameIterator()
    {
        return workspacesPane == null ? null : workspacesPane.getFrameIterator();
    }

    /**
     * The manager of the content frames opened in their own windows.
     */
    public WorkspaceManager frameMenuModel()
    {
        return workspacesPane == null ? null : workspacesPane.getExternalFrameManager();
    }

    public FrameRegistry getFrameRegistry()
    {
        return workspacesPane == null ? null : workspacesPane.getFrameRegistry();
    }

    /** The stand-alone frame windows (ExternalFrame2) open outside the main window. */
    public Iterator getExternalFrames()
    {
        Vector result = new Vector();
        for (Iterator it = FrameRegistry.getInstance().frameIterator(); it.hasNext();)
        {
            Object frame = it.next();
            if (frame instanceof ExternalFrame2)
                result.addElement(frame);
        }
        return result.iterator();
    }

    /**
     * The web socket API that extension processes connect to. It is created, and its server
     * started when enabled, on the first request; releaseFrame stops it.
     */
    public synchronized ExtensionsApiManager getProcessManager()
    {
        if (processManager == null)
        {
            processManager = new ExtensionsApiManager();
            processManager.onFrameOpened();
        }
        return processManager;
    }

    public ExternalFrame getExternalFrame(WorkspaceDesktop desktop)
    {
        return workspacesPane == null ? null : workspacesPane.getExternalFrame(desktop);
    }

    public SettingsStore getSettingsStore()
    {
        return this.settingsStore;
    }
    
    public void setLinked(boolean sync)
    {
        this.workspacesPane.setLinked(sync);
    }

    /**
     * Shows the splash manager's logo; stopLayoutTimer hides it and setLayoutTimerValue passes a
     * progress count.
     */
    private void startLayoutTimer()
    {
        splashManager.showLogo();
    }

    final void stopLayoutTimer()
    {
        splashManager.hideLogo();
    }
    
    private void setLayoutTimerValue(int updates)
    {
        splashManager.setProgress(updates);
    }
    
    public TopicHelper getTopicHelper()
    {
        return topicHelper;
    }

    public void restoreFrameState(XmlNode frameState)
    {
        if (workspacesPane != null)
        {
            workspacesPane.restoreFrameState(frameState);
        }
    }

    public void openWorkspace(String workspaceName, String guid)
    {
        this.workspacesPane.openWorkspace(workspaceName, guid);
    }

    /**
     * Errors are reported together with the event, so a failing update does not propagate into the
     * pane's change notification.
     */
    private void onChange(ChangeEvent e)
    {
        try
        {
            updateDeleteWorkspacesActions();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSWorkspacesFrame.changeOccurred() for " + e);
        }
    }

    /**
     * Set state of Delete Other Workspaces, Delete Workspaces to Left and Delete Workspaces to Right menu items
     * depending on number of workspaces and index of selected workspace.
     */
    private void updateDeleteWorkspacesActions()
    {
        if (this.getActiveDesktop() == null
            || this.mainToolsBar == null
            || workspacesPane == null)
        {
            return;
        }

        WorkspaceKey curWS = getActiveDesktop().getIdentity();
        
        if (curWS == null)
        {
            return;
        }
        
        int wsIndex = workspacesPane.indexOf(curWS);
        int wsCount = workspacesPane.getWorkspaceCount();
        
        // For example, three workspaces with the current one at index 0 enable Other and Right and
        // disable Left; a single workspace disables all three.
        boolean total = wsCount > 1;
        setActionEnabled("Delete Other Workspaces", total);
        if (total)
            mainToolsBar.addGroupTool("default", "Delete Other Workspaces");
        else
            mainToolsBar.removeGroupTool("default", "Delete Other Workspaces");
        
        total = wsIndex > 0;
        setActionEnabled("Delete Workspaces To Left", total);
        if (total) 
            mainToolsBar.addGroupTool("default", "Delete Workspaces To Left");
        else
            mainToolsBar.removeGroupTool("default", "Delete Workspaces To Left");
        
        total = wsIndex < wsCount - 1;
        setActionEnabled("Delete Workspaces To Right", total);
        if (total)
            mainToolsBar.addGroupTool("default", "Delete Workspaces To Right");
        else
            mainToolsBar.removeGroupTool("default", "Delete Workspaces To Right");
    }

    /**
     * The KeyBindingRegistry methods bind for the focused window, and after release, when
     * keyboardManager is null, they do nothing or return false.
     */
    @Override
    public void addKeyStroke(String key, KeyStroke keystroke)
    {
        if (this.keyboardManager == null)
        {
            return;
        }

        keyboardManager.registerAction(new KeyActionDescriptor(key, keystroke.getKeyCode(), keystroke.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void removeKeyStroke(String key, KeyStroke keystroke)
    {
        if (this.keyboardManager == null)
        {
            return;
        }

        keyboardManager.unregisterAction(new KeyActionDescriptor(key, keystroke.getKeyCode(), keystroke.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public boolean consumeKeyStroke(String key, KeyStroke keystroke)
    {
        if (this.keyboardManager == null)
        {
            return false;
        }

        return keyboardManager.isKeyStrokeRegistered(key, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public boolean hasAction(String name)
    {
        if (this.keyboardManager == null)
        {
            return false;
        }

        return keyboardManager.isActionRegistered(name);
    }

    /**
     * Shows (true) or hides (false) the Mobile Data workspace in the workspaces pane, against the
     * "Hide the Mobile Data" setting still in force; nothing changes when it already is so.
     */
    public void setFrameBorders(boolean shown)
    {
        if (workspacesPane == null)
        {
            return;
        }

        MobileVisibilityController controller = new MobileVisibilityController(workspacesPane);
        controller.removeListener();
        controller.applyVisibility(shown);
    }
}
