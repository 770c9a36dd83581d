/*
 * Base Swing panel for a workspace content pane. It turns the ToolbarAction tree of an
 * ActionManager, looked up by the pane's frame key, into Swing Actions, menus, a lazily built
 * popup menu, toolbar tools and key bindings, and keeps them in step when an action is enabled,
 * disabled or toggled. The constructor builds the actions, the toolbar model and a JRootPane whose
 * glass overlay covers persistent panes until activate runs; activate first waits for one of the
 * settings calls to mark settings ready. Contract-month changes rebuild the pane's contracts
 * through ContractFactory and hand old/new pairs to subclass hooks. destroy tears all of this down
 * once, and after it canClose makes most builders return at once.
 */
package CVS.workspace;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.OperatingSystem;
import CVS.VideoHelp;
import CVS.ComponentsV2.ColumnLayoutPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollingMenu;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.dialogs.HelpWindowLauncher;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.toolbar.DropdownToolButton;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.Hub.HubPublisher;
import CVS.Hub.settings.HubResourceType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.themes.ModuleConfig;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.TimeBasis;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.image.ThemeProvider;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.HelpModel;
import CVS.tabs.KeyBindings;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.M.monthchange.ExtendedMonthChange;
import load.descriptors.Descriptor;
import load.descriptors.NameDescriptor;
import frame.groups.IconCache;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Subclasses supply the content through the abstract hooks and may override the many empty hooks.
 * A persistent ResourceDescriptor gets key bindings, the action listeners and the glass overlay. A
 * non-persistent one gets an emptied toolbar and no key bindings, and its pane counts as
 * interactive at once.
 */
public abstract class AbstractContentPane extends ComponentPanel implements PopupMenuContributor, FileEventListener {
    /**
     * FrameStateChangeListener set used by notifySwitched and notifyPersistent. Being a set, it
     * ignores a listener that is added twice.
     */
    private HashSet listeners;
    /**
     * FrameLifecycleListener list, walked under frameLock by onFrameActivated and
     * onFrameDeactivated. Unlike listeners, it may hold duplicates.
     */
    private ArrayList frameListeners;
    /**
     * Directory of the settings. It is the key for theme listening, help and video-help topics,
     * the toolbar display name and the published frame_type.
     */
    String frameType;
    /**
     * Action tree for this pane's frame key, or null when OrderEntry has none. Every user checks
     * for null, and releaseContent sets it back to null.
     */
    protected ActionManager actionModel;
    SettingsStore frameHost;
    private String frameName;
    private String title;
    WorkspaceFrame frame;
    protected String frameKey;
    /**
     * Created only for persistent settings, so registerKeyBinding and the key queries do nothing
     * for other panes.
     */
    private KeyBindings hotkeyHandler;
    /**
     * Visible toolbar panel. It exists only while onShow2 has placed it at NORTH, and onHide2 and
     * destroy clear it.
     */
    ColumnLayoutPanel toolBar;
    /**
     * Toolbar model that owns the tool buttons. It is guarded by toolBarLock and outlives the
     * visible panel, which onShow2 rebuilds around it.
     */
    private ToolsBar toolBarModel;
    /**
     * Action key to MenuAction, filled by buildActions for non-pinned actions only. It is assigned
     * during construction, before any toolbar or menu code reads it.
     */
    private HashMap actions = null;
    /**
     * Action to Vector of every menu item, copies included, that shows that action.
     * updateMenuSelection uses it to tick all of them together.
     */
    private HashMap actionMenuItems = new HashMap();
    /**
     * Top-level menus, built lazily by getMenuList or contributePopupMenu, one per top-level
     * action.
     */
    private Vector menuList;
    private JPopupMenu popupMenu;
    /**
     * Guards toolBarModel between populateToolBarOnce and getToolBarModel.
     */
    protected Object toolBarLock;
    private Object frameLock;
    /**
     * JRootPane built by initLayout. Its content pane holds the subclass content and its glass
     * pane holds the overlay.
     */
    private JComponent rootPanel;
    private MessageOverlay glassPane;
    private int defaultWidth;
    private int defaultHeight;
    private SettingsLoadListener stateTracker;
    private ResourceDescriptor settings;
    /**
     * Not read anywhere in the code shown here.
     */
    public static boolean focusRequested = false;
    /**
     * Shared by all panes; when false, restoreFocus does nothing.
     */
    static boolean requestFocusEnabled = true;
    /**
     * Set by activate. It decides whether refreshState saves or loads and whether onFileChanged
     * calls onActiveEvent or onInactiveEvent.
     */
    private boolean actionsEnabled;
    /**
     * Polled by activate. applySettingsChanges and applyState set it only for persistent settings,
     * while resetState sets it in every case.
     */
    private boolean settingsReady;
    private boolean glassActive;
    /**
     * Read once at construction; setGround logs only when this is true.
     */
    private boolean loggingEnabled = CVSApplication.isGuiMode();

    /**
     * Builds the popup on first use. After release ensurePopupMenu builds nothing, so popupMenu
     * stays null if it was never built.
     */
    protected void showPopup(java.awt.Component invoker, int x, int y) {
        ensurePopupMenu();
        popupMenu.show(invoker, x, y);
    }

    protected void onShowPopup(java.awt.Component invoker, int x, int y) {}

    protected void onHidePopup(java.awt.Component invoker, int x, int y) {}

    /**
     * Added to the content panel in initLayout and released in destroy.
     */
    protected ComponentMouseHandler mouseListener = new ComponentMouseHandler(this);

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    public JPopupMenu getPopupMenu() {
        ensurePopupMenu();
        return popupMenu;
    }

    /**
     * Keys of the toggle (fixed) actions that are currently selected, without duplicates. Menu
     * check items and toggle buttons read their state from it.
     */
    protected Vector selectedNames = new Vector();

    /**
     * Order matters: the locks, the state tracker and, for persistent panes, the listener objects
     * must exist before initLayout, because building the toolbar registers those listeners on
     * every tool.
     */
    public AbstractContentPane(ResourceDescriptor settings, SettingsStore frameHost) {
        this.settings = settings;
        toolBarLock = new Object();
        frameLock = new Object();
        stateTracker = new CallbackAdapter(this);
        actionsEnabled = false;
        settingsReady = false;
        // Hot keys and the action, customize, button, selection and toggle listeners exist only
        // for persistent panes. For other panes they stay null, and the toolbar built for them is
        // emptied anyway.
        if(settings.isPersistent()) {
            hotkeyHandler = new KeyBindings();
            keyHandler = new ObjectRelay(this);
            actionListener = new ActionRelay(this);
            customizeListener = new CommandActionAdapter(this);
            buttonListener = new ActionForwarder(this);
            menuTracker = new WorkspaceSelectionListener(this);
            toggleListener = new ToggleRelay(this);
        }
        listeners = new HashSet(1);
        setFocusable(true);
        setFocusCycleRoot(true);
        frameName = settings.getName();
        title = settings.getName();
        this.frameHost = frameHost;
        frameType = settings.getDirectory();
        released = false;
        frameListeners = new ArrayList(1);
        frameKey = settings.getKey();
        // OrderEntry may return null, and most action code then does nothing. When a model exists,
        // ActionStateListener forwards its changes to this pane.
        actionModel = OrderEntry.createAction(frameKey);
        if(actionModel != null) actionModel.addListener(new ActionStateListener(this));
        // Fallback size of 200 by 200. Subclasses may change it in beforeLayout through
        // setDefaultSize.
        defaultWidth = 200;
        defaultHeight = 200;
        menuMouseListener = new MenuHighlighter(this);
        // beforeLayout is called from this constructor, before any subclass constructor body or
        // field initializer has run, so an override must not rely on subclass fields.
        beforeLayout();
        initLayout();
        // Registration by frame type; destroy removes it again.
        ThemesMonitor.getInstance().addListener(frameType, this);
    }

    /**
     * Runs once because released is checked first. It tells the host the pane is closed, stops
     * theme updates, drops hot keys, disposes every toolbar tool and the model, and empties the
     * menu-item map. releaseContent then clears the actions and menus. Any throwable is reported
     * instead of thrown, so a failing step skips the remaining ones.
     */
    @Override
    public void destroy() {
        // released is set before any teardown, so canClose is already true while the steps below
        // run and later builders return early.
        if(released) return;
        released = true;
        try {
            if(frameHost != null && openedInHost) frameHost.frameClosed(this);
            openedInHost = false;
            frame = null;
            ThemesMonitor.getInstance().removeListener(frameType, this);
            notifyRelease();
            if(toolBarModel != null) {
                // Detaches listeners from each tool, disposes it and destroys the model. The field
                // is then cleared so nothing can repopulate it.
                populateToolBarComponents(toolBarModel);
                toolBarModel = null;
            }
            if(toolBar != null) {
                toolBar.destroy();
                toolBar = null;
            }
            listeners.clear();
            frameHost = null;
            rootPanel.removeAll();
            menuTracker = null;
            // Only the item lists are emptied here. releaseContent clears the map itself later.
            synchronized(actionMenuItems) {
                Iterator items = actionMenuItems.values().iterator();
                while(items.hasNext()) {
                    Vector list = (Vector)items.next();
                    list.clear();
                }
            }
            rootPanel.removeMouseListener(mouseListener);
            mouseListener.release();
            releaseContent();
            menuMouseListener = null;
            // The final removeAll is queued on the Swing event thread instead of running in the
            // caller's thread.
            SwingUtils.invokeLater(this::removeAll);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    @Override
    public boolean canClose() {
        // True once destroy has begun, so the "if(canClose()) return" guards mean "do nothing once
        // released"; false only while releaseContent runs the content's own dispose.
        return released && !disposing;
    }

    /**
     * Keeps three views of one action in step: the Swing Action's enabled flag, the tool in the
     * "default" toolbar group, and its hot key. The hot key is bound again with the action's
     * shortcut when enabled and unbound when disabled.
     */
    void applyActionState(String key, boolean isEnabled) {
        updateActionEnabled(key, isEnabled);
        updateToolBarState(key, isEnabled);
        if(actionModel == null) return;
        ToolbarAction action = actionModel.getActionById(key);
        // Actions without a shortcut have no key binding to change.
        if(action.shortcut == null) return;
        if(isEnabled) {
            registerKeyBinding(action.shortcut.getKeyCode(),
                    action.shortcut.getModifiers(), key);
        } else if(hotkeyHandler != null) hotkeyHandler.unbind(this, key);
    }

    /**
     * Loads the action's small icon at 16 by 16 pixels, puts it on the Swing Action and rebuilds
     * the toolbar so the buttons pick the new icon up.
     */
    void updateActionIcon(String key) {
        if(actionModel == null) return;
        ImageIcon icon = IconLoader.loadIconPixels(actionModel.getActionById(key).smallIcon, 16, 16);
        Action action = getAction(key);
        action.putValue(Action.SMALL_ICON, icon);
        populateToolBar(toolBarModel);
        return;
    }

    public final String getFrameName() {
        return frameName;
    }

    public final String getFrameType() {
        return frameType;
    }

    public byte getFocusMode() {
        return 0;
    }

    /**
     * A zero minimum lets a surrounding layout shrink the pane fully.
     */
    @Override
    public java.awt.Dimension getMinimumSize() {
        return new java.awt.Dimension(0, 0);
    }

    public byte getTraversalMode() {
        return 0;
    }

    /**
     * For persistent panes it asks the state tracker to prepare and then marks settings ready,
     * which releases a waiting activate. Other panes ignore this call.
     */
    public final void applySettingsChanges() {
        if(settings.isPersistent()) {
            stateTracker.prepare();
            settingsReady = true;
        }
    }

    /**
     * Persistent panes only: hands the stored XML to the state tracker and marks settings ready.
     */
    public final void applyState(XmlNode node) {
        if(settings.isPersistent()) {
            stateTracker.apply(node);
            settingsReady = true;
        }
    }

    /**
     * After activate (actionsEnabled) the tracker saves state; before it, the tracker loads state.
     * Non-persistent panes do neither.
     */
    public final void refreshState() {
        if(settings.isPersistent()) {
            if(actionsEnabled) stateTracker.save();
                else stateTracker.load();
        }
    }

    /**
     * Unlike the other settings calls, this runs for every pane. It is therefore the only call
     * that marks a non-persistent pane's settings ready.
     */
    public final void resetState() {
        stateTracker.cleanup();
        settingsReady = true;
    }

    public boolean isSettingsReady() {
        return settingsReady;
    }

    public boolean isActionsEnabled() {
        return actionsEnabled;
    }

    /**
     * Polls settingsReady every 100 ms and returns only after one of the settings calls above has
     * set it; the thread blocks until then. It then lets the state tracker finish, enables actions
     * and removes the glass overlay. A failure in either step is reported, and the steps after it
     * still run.
     */
    public final void activate() {
        if(released) return;
        if(!canActivate()) return;
        while(!settingsReady) {
            try {
                Thread.sleep(100L);
            } catch(InterruptedException ie) {}
        }
        long startTime = 0L;
        try {
            stateTracker.finish();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSContentPane->applySettings");
        }
        // Set even when finish failed, so the pane becomes interactive in any case.
        actionsEnabled = true;
        try {
            hideGlassPane();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSContentPane->enableAllActions");
        }
    }

    public boolean canActivate() {
        return true;
    }

    protected abstract void setupContent();

    protected abstract void loadContent();

    protected abstract void saveContent();

    protected abstract void updateContent();

    protected abstract void refreshContent();

    protected void suspendActions() {
        if(actionModel == null) return;
        actionModel.enableNotifications();
    }

    protected void resumeActions() {
        if(actionModel == null) return;
        actionModel.deferNotifications();
    }

    /**
     * Persistent panes forward the descriptor to onAddAction; other panes drop it.
     */
    public final void addAction(Descriptor instance) {
        if(settings.isPersistent()) onAddAction(instance);
    }

    protected void onAddAction(Descriptor instance) {}

    /**
     * Like addAction, only persistent panes reach the onInit hook.
     */
    public final void initContent() {
        if(settings.isPersistent()) onInit();
    }

    protected void onInit() {}

    /**
     * Extra XML that publishSubject appends only for frame types HubPublisher knows.
     */
    protected abstract XmlNode createPublishData();

    protected abstract void onActiveEvent(XmlNode subject);


    /**
     * Called each time the pane is shown through its host.
     */
    public void close() {
        // The host lists the pane as open the first time it is shown; destroy takes it off again.
        if(frameHost != null && !openedInHost) {
            frameHost.frameOpened(this);
            openedInHost = true;
        }
        // Runs on every call, so the pane's hot keys are registered again each time.
        registerKeyActions();
    }

    /**
     * Persistent panes only reach onReady.
     */
    public final void notifyReady() {
        if(settings.isPersistent()) onReady();
    }

    protected void onReady() {}

    public void addListener(FrameStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FrameStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every state listener the pane was attached, passing null. The set is copied first so a
     * listener may add or remove listeners during the loop. One listener's exception is reported
     * and the rest are still called. While the glass overlay is up, nothing is sent.
     */
    protected void notifySwitched() {
        if(isGlassActive()) return;
        Vector items = new Vector(listeners);
        for(int idx = 0;idx < items.size();idx++) {
            FrameStateChangeListener listener = (FrameStateChangeListener)items.elementAt(idx);
            try {
                listener.onFrameAttached(null);
            } catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Workspaces / CVSContentPane - switched(null)");
            }
        }
        return;
    }

    /**
     * Same pattern as notifySwitched, but each listener receives onFrameDetached(null).
     */
    protected void notifyPersistent() {
        if(isGlassActive()) return;
        Vector items = new Vector(listeners);
        for(int idx = 0;idx < items.size();idx++) {
            FrameStateChangeListener listener = (FrameStateChangeListener)items.elementAt(idx);
            try {
                listener.onFrameDetached(null);
            } catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Workspaces / CVSContentPane - toPersistent(null)");
            }
        }
        return;
    }

    /**
     * Binds the key and modifiers to the action key on this pane through KeyBindings, with
     * actionListener receiving the key event. Without a hotkeyHandler (non-persistent panes)
     * nothing is bound.
     */
    protected void registerKeyBinding(int key, int modifiers, String action) {
        if(hotkeyHandler == null) return;
        hotkeyHandler.bind(this, action, key, modifiers, 1, actionListener);
        return;
    }

    /**
     * Binds the shortcut of every visible child under every top-level action, plus each one's
     * alternative keystroke when KeyStrokes has one. It then adds four fixed bindings: the
     * hidden-task pair, "Show in main desktop" and "Help".
     */
    protected void registerKeyActions() {
        try {
            if(actionModel == null) return;
            Vector topItems = actionModel.getActionList();
            for(int idx = 0;idx < topItems.size();idx++) {
                ToolbarAction parentAction = (ToolbarAction)topItems.elementAt(idx);
                Vector visibleItems = actionModel.getVisibleChildren(parentAction);
                for(int idy = 0;idy < visibleItems.size();idy++) {
                    ToolbarAction action = (ToolbarAction)visibleItems.elementAt(idy);
                    if(action.shortcut == null) continue;
                    registerKeyBinding(action.shortcut.getKeyCode(),
                            action.shortcut.getModifiers(), action.key);
                    // getAltKeyStroke may return null, and then only the main shortcut is bound.
                    KeyStroke altKey = KeyStrokes.getAltKeyStroke(action.shortcut);
                    if(altKey != null) registerKeyBinding(altKey.getKeyCode(),
                            altKey.getModifiers(), action.key);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "register kb actions");
        }
        // The fixed bindings sit after the try block, so they are registered even when walking the
        // action tree threw.
        registerKeyBinding(KeyStrokes.ctrlAltBackQuote.getKeyCode(), KeyStrokes.ctrlAltBackQuote.getModifiers(), "Enable hidden task");
        registerKeyBinding(KeyStrokes.ctrlAltShiftBackQuote.getKeyCode(), KeyStrokes.ctrlAltShiftBackQuote.getModifiers(), "Disable hidden task");
        registerKeyBinding(KeyStrokes.ctrlShiftS2.getKeyCode(), KeyStrokes.ctrlShiftS2.getModifiers(), "Show in main desktop");
        KeyStroke altKey = KeyStrokes.getAltKeyStroke(KeyStrokes.altH);
        if(altKey != null) registerKeyBinding(altKey.getKeyCode(), altKey.getModifiers(), "Help");
    }

    /**
     * Drops every binding this pane made; destroy calls it.
     */
    protected void notifyRelease() {
        if(hotkeyHandler != null) hotkeyHandler.unbindAll(this);
    }

    /**
     * Opens the help window for the pane's frame type; the "Help" command leads here.
     */
    private void refresh() {
        String helpTopic = HelpModel.toDisplayName(getFrameType());
        HelpModel model = new HelpModel(helpTopic);
        model.startInit();
        new HelpWindowLauncher(model).launch();
    }

    public Descriptor createDefaultAction() {
        return new NameDescriptor(frameName);
    }

    /**
     * Runs ToolBarPlacementTask with true on the Swing event thread. Off that thread it blocks
     * through invokeAndWait, and any failure is reported.
     */
    public void runOnUiThread() {
        RunnableTask task = new ToolBarPlacementTask(this, true);
        if(SwingUtils.isOnEventThread()) task.run();
            else try {
                SwingUtils.invokeAndWait(task);
            } catch(Throwable t) {
                ErrorReporter.report(t, getClass(), "");
            }
    }

    /**
     * Removes whatever toolbar panel is present, either the tracked one (which is destroyed) or a
     * leftover ColumnLayoutPanel found among the children. It then wraps the current toolbar model
     * in a new panel at NORTH and relayouts.
     */
    final void onShow2() {
        try {
            if(toolBar != null) {
                this.remove(toolBar);
                toolBar.destroy();
            } else {
                Component bar = findToolBar();
                if(bar != null) this.remove(bar);
            }
            toolBar = new ColumnLayoutPanel(OrderEntry.getInstance());
            toolBar.addColumn(toolBarModel);
            this.add(toolBar, BorderLayout.NORTH);
            revalidate();
            repaint();
        } catch(Exception e) {
            ErrorReporter.report(e, getClass(), "Show toolbar");
        }
    }

    /**
     * Same as runOnUiThread but passes false to the task; it too runs synchronously on the event
     * thread.
     */
    public void runOnUiThreadLater() {
        RunnableTask task = new ToolBarPlacementTask(this, false);
        if(SwingUtils.isOnEventThread()) task.run();
            else try {
                SwingUtils.invokeAndWait(task);
            } catch(Throwable t) {
                ErrorReporter.report(t, getClass(), "");
            }
    }

    /**
     * Removes the toolbar panel and destroys it, leaving the model intact, so onShow2 can rebuild
     * the panel from the same model later.
     */
    final void onHide2() {
        try {
            if(toolBar != null) {
                this.remove(toolBar);
                toolBar.destroy();
                toolBar = null;
            } else {
                Component bar = findToolBar();
                if(bar != null) this.remove(bar);
            }
            updateUI();
            revalidate();
            repaint();
        } catch(Exception e) {
            ErrorReporter.report(e, getClass(), "Hide toolbar");
        }
    }

    /**
     * Returns the model under toolBarLock so a reader never sees it while populateToolBarOnce is
     * assigning it.
     */
    public ToolsBar getToolBarModel() {
        synchronized(toolBarLock) {
            return toolBarModel;
        }
    }

    /**
     * Builds a toolbar model named by frame key and frame-type display name and fills its
     * "default" group from the action tree. For non-persistent panes menuTracker is still null
     * when it is registered as the selection listener.
     */
    protected ToolsBar createToolBarModel() {
        ToolsBar toolBarModel = new ToolsBar(frameKey, CVSModulesFactory.toDisplayName(frameType), OrderEntry.getInstance());
        toolBarModel.addSelectionListener(menuTracker);
        populateToolBar(toolBarModel);
        return toolBarModel;
    }

    /**
     * Builds the menus on first call. The result is null when there is no action model or the pane
     * is released before that first build.
     */
    public Vector getMenuList() {
        onRefresh2();
        return menuList;
    }

    /**
     * Runs the parent destroy under the disposing flag, then detaches every menu and popup item
     * from its action and empties the menus. After that it clears and drops the action model, the
     * MenuAction map and the menu-item map. Any failure is reported and stops the remaining steps.
     */
    protected void releaseContent() {
        try {
            disposing = true;
            try {
                super.destroy();
            } finally {
                disposing = false;
            }
            // Each top-level menu loses the highlighter and all of its direct items before the
            // list is emptied. Submenus of the top-level menus are only removed, not walked.
            if(menuList != null) synchronized(menuList) {
                Iterator items = menuList.iterator();
                while(items.hasNext()) {
                    JMenu anchor = (JMenu)items.next();
                    anchor.removeMouseListener(menuMouseListener);
                    java.awt.Component[] children = anchor.getComponents();
                    for(int idx = 0;idx < children.length;idx++) {
                        if(children[idx] instanceof PlainMenuItem) {
                            PlainMenuItem trigger = (PlainMenuItem)children[idx];
                            trigger.clearAction();
                        } else if(children[idx] instanceof CheckMenuItem) {
                            CheckMenuItem trigger = (CheckMenuItem)children[idx];
                            trigger.clearAction();
                        }
                    }
                    anchor.removeAll();
                }
                menuList.clear();
            }
            if(actionModel != null) {
                actionModel.clearAll();
                actionModel = null;
            }
            // actions is never null here because buildActions always assigns it during
            // construction. clearValues empties each MenuAction before the map is cleared.
            synchronized(actions) {
                Iterator items = actions.values().iterator();
                while(items.hasNext()) {
                    MenuAction item = (MenuAction)items.next();
                    item.clearValues();
                }
                actions.clear();
            }
            synchronized(actionMenuItems) {
                actionMenuItems.clear();
            }
            if(popupMenu != null) {
                java.awt.Component[] components = popupMenu.getComponents();
                for(int idx = 0;idx < components.length;idx++) {
                    if(components[idx] instanceof PlainMenuItem) {
                        PlainMenuItem trigger = (PlainMenuItem)components[idx];
                        trigger.clearAction();
                    } else if(components[idx] instanceof CheckMenuItem) {
                        CheckMenuItem trigger = (CheckMenuItem)components[idx];
                        trigger.clearAction();
                    }
                }
                popupMenu.removeAll();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "release the content pane");
        }
    }

    /**
     * menuList is built only once; later calls keep the existing menus.
     */
    private void onRefresh2() {
        if(menuList == null) buildMenus();
    }

    /**
     * One menu per top-level action. Each is built with lastItem true, so every top-level menu
     * ends with a separator and a "Customize toolbar" item. The pane's plain language font is used
     * throughout.
     */
    private void buildMenus() {
        if(actionModel == null || canClose()) return;
        Vector topItems = actionModel.getActionList();
        menuList = new Vector(topItems.size());
        Font font = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
        for(int idx = 0;idx < topItems.size();idx++) {
            ToolbarAction parentAction = (ToolbarAction)topItems.elementAt(idx);
            JMenu menu = createMenu(parentAction, font, true);
            menuList.add(menu);
        }
        return;
    }

    /**
     * Builds a scrolling menu for one action recursively. Child actions become submenus (never
     * with the customize item) and visible children become menu items. The menu is named by action
     * key and labelled, with a mnemonic, from the action.
     */
    private JMenu createMenu(ToolbarAction parentAction, Font font, boolean lastItem) {
        ScrollingMenu menu = new ScrollingMenu(parentAction.label);
        // On macOS the menu keeps its default opacity; elsewhere it is made transparent.
        if(OperatingSystem.detect() != OperatingSystem.MAC) menu.setOpaque(false);
        menu.setFont(font);
        menu.setMnemonic(parentAction.mnemonic);
        menu.setName(parentAction.key);
        menu.addMouseListener(menuMouseListener);
        // The visible item count comes from activateTab with the font height, but never less than
        // 22 pixels per row.
        int tabs = FallbackFont.getMetrics(font).getHeight();
        menu.initScrolling(false, activateTab(Math.max(tabs, 22)));
        Vector children = actionModel.getChildActions(parentAction);
        if(children != null) {
            Iterator items = children.iterator();
            while(items.hasNext()) {
                ToolbarAction trigger = (ToolbarAction)items.next();
                JMenu submenu = createMenu(trigger, font, false);
                menu.add(submenu);
            }
        }
        children = actionModel.getVisibleChildren(parentAction);
        Iterator items = children.iterator();
        while(items.hasNext()) {
            ToolbarAction trigger = (ToolbarAction)items.next();
            JMenuItem item = createMenuItem(trigger, font);
            menu.add(item);
        }
        // Only top-level menus from buildMenus get the trailing customize entry. Its tooltip names
        // the frame through the frameType token.
        if(lastItem) {
            menu.addSeparator();
            MenuAction customizeLink = new MenuAction(this, CVS.i18n.Messages.getMessage("MenuItems", "menu_customize_toolbar"), null, null, null, "Customize toolbar", null);
            JMenuItem menuItem = new PlainMenuItem(this, customizeLink);
            menuItem.addActionListener(customizeListener);
            HashMap tokens = new HashMap(1);
            tokens.put("frameType", CVS.i18n.Messages.getMessage("MenuItems", frameKey));
            menuItem.setToolTipText(CVS.i18n.Messages.getMessage("MenuItems", "menu_customize_toolbar_tooltip", tokens));
            menu.add(menuItem);
        }
        menu.finishScrolling();
        return menu;
    }

    /**
     * Picks a CheckMenuItem for fixed (toggle) actions and a PlainMenuItem otherwise.
     * contextMenuEnabled is copied from the action's visible flag, and the item is registered in
     * actionMenuItems.
     */
    private JMenuItem createMenuItem(ToolbarAction trigger, Font font) {
        JMenuItem menuItem = null;
        // actions has no entry for pinned actions, so for those the item is built with a null
        // action.
        MenuAction action = (MenuAction)actions.get(trigger.key);
        menuItem = null;
        if(trigger.isFixed()) {
            CheckMenuItem inner = new CheckMenuItem(this, action);
            inner.contextMenuEnabled = trigger.visible;
            menuItem = inner;
        } else {
            PlainMenuItem inner = new PlainMenuItem(this, action);
            inner.contextMenuEnabled = trigger.visible;
            menuItem = inner;
        }
        menuItem.setFont(font);
        associateMenuItem(action, menuItem);
        menuItem.setName(trigger.key);
        menuItem.setHorizontalAlignment(SwingConstants.LEFT);
        return menuItem;
    }

    /**
     * Fills the lazily created popup. With more than one top-level action each becomes a submenu
     * without the customize entry; with exactly one, its visible children are added directly. The
     * workspaces frame, when present, may then adjust the finished popup.
     */
    protected void buildPopupMenu() {
        if(actionModel == null || canClose()) return;
        Font font = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
        Vector topItems = actionModel.getActionList();
        boolean groupItems = topItems.size() > 1;
        for(int idx = 0;idx < topItems.size();idx++) {
            ToolbarAction parentAction = (ToolbarAction)topItems.get(idx);
            if(groupItems) {
                JMenu menu = createMenu(parentAction, font, false);
                popupMenu.add(menu);
            } else {
                Vector children = actionModel.getVisibleChildren(parentAction);
                for(int idy = 0;idy < children.size();idy++) {
                    ToolbarAction childAction = (ToolbarAction)children.get(idy);
                    JMenuItem item = createMenuItem(childAction, font);
                    popupMenu.add(item);
                }
            }
        }
        if(CVSApplication.getInstance().getWorkspacesFrame() != null) {
            CVSApplication.getInstance().getWorkspacesFrame().updatePopupMenu(popupMenu);
        }
        return;
    }

    /**
     * Null popup or item is ignored; otherwise the item goes in at the given position.
     */
    public void insertMenuItem(JPopupMenu popup, JMenuItem menuItem, int index) {
        if(popup == null || menuItem == null) return;
        popup.insert(menuItem, index);
        return;
    }

    /**
     * Rebuilds the "default" group from scratch while keeping the user's scroll anchor. It first
     * collects the parents that have visible children. It then adds one tool per toolbar item: a
     * drop-down for such a parent, nothing for that parent's children (they sit inside the
     * drop-down), a toggle for a fixed action, and a plain button for the rest. Without an action
     * model the group is left empty.
     */
    public void populateToolBar(ToolsBar bar) {
        if(canClose()) return;
        int lastPos = bar.getAnchorX();
        bar.removeGroup("default");
        bar.addGroup("default");
        if(actionModel == null) return;
        // The toolbar item vector is locked while both passes run so they see the same list.
        java.util.Vector items = actionModel.getToolbarItems();
        boolean largeIcon = actionModel.isLargeIcons();
        synchronized(items) {
            HashMap eventGroups = new HashMap();
            for(int idx = 0;idx < items.size();idx++) {
                ToolbarAction parentAction = (ToolbarAction)items.elementAt(idx);
                java.util.Vector eventActions = actionModel.getVisibleChildren(parentAction);
                if(eventActions != null && eventActions.size() > 0) eventGroups.put(parentAction.key, eventActions);
            }
            for(int idx = 0;idx < items.size();idx++) {
                ToolbarAction action = (ToolbarAction)items.elementAt(idx);
                String tooltip = action.visible ? VideoHelp.withHelpHint(action.tooltip) : action.tooltip;
                ToolbarAction parentAction = action.parent;
                String parentId = parentAction != null ? parentAction.key : null;
                // Example: items A, B with parent A, and C, where A has visible children.
                // eventGroups then holds A, so B is skipped, A becomes a drop-down listing its
                // children, and C becomes a plain button.
                if(parentId != null && eventGroups.containsKey(parentId)) continue;
                    else if(eventGroups.containsKey(action.key)) {
                    bar.addTool("default", action.key, createDropDown("default", action.key, largeIcon ? action.largeIcon : action.smallIcon,
                            tooltip, (Vector)eventGroups.get(action.key), largeIcon), action.pinned);
                } else if(action.isFixed()) {
                    // A toggle already in the group is kept as it is instead of being added a
                    // second time.
                    if(bar.getGroupTool("default", action.key) == null) bar.addTool("default", action.key, createToggleButton(action.getTitle(), action.label,
                            action.key, largeIcon ? action.largeIcon : action.smallIcon, tooltip, largeIcon), action.pinned);
                } else {
                    Component button = createButton(action.getTitle(), action.label, action.key, largeIcon ? action.largeIcon : action.smallIcon,
                            tooltip, largeIcon, action.visible);
                    bar.addTool("default", action.key, button, action.pinned);
                }
                // Tools whose MenuAction exists but is disabled are taken out again right after
                // being added. Pinned actions have no MenuAction and always stay.
                MenuAction link = (MenuAction)actions.get(action.key);
                if(link == null || link.isEnabled()) continue;
                    else bar.removeGroupTool("default", action.key);
            }
        }
        // The anchor read before the rebuild is restored, then a rebuild of the bar is scheduled
        // and any shown toolbar panel relayouts.
        bar.setAnchorX(lastPos);
        bar.scheduleRebuild();
        if(toolBar != null) toolBar.requestLayout();
    }

    /**
     * Looks up the current language's plain font and applies it to every built menu. The two ids
     * are only passed on.
     */
    public void refreshMenuFonts(int languageId, int variantId) {
        Font menuFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
        applyMenuFont(languageId, variantId, menuFont);
        return;
    }

    /**
     * Nothing happens before menus are built. ScrollingMenus also get their visible item count
     * recomputed for the new font height.
     */
    public void applyMenuFont(int languageId, int variantId, Font menuFont) {
        if(menuList == null) return;
        for(int idx = 0;idx < menuList.size();idx++) {
            JMenu menu = (JMenu)menuList.elementAt(idx);
            setMenuFont(menu, menuFont);
            if(menu instanceof ScrollingMenu) updateMenuHeight((ScrollingMenu)menu, menuFont);
        }
        return;
    }

    /**
     * Sets the font on the menu and on each item, recursing into submenus. It also refreshes the
     * popup menu's entries, so the popup is updated once per menu in menuList. Errors are reported
     * and stop only this menu.
     */
    private void setMenuFont(JMenu menu, Font menuFont) {
        try {
            menu.setFont(menuFont);
            for(int idx = 0;idx < menu.getItemCount();idx++) {
                JMenuItem item = menu.getItem(idx);
                if(item != null) item.setFont(menuFont);
                if(item instanceof JMenu) setMenuFont((JMenu)item, menuFont);
            }
            // Popup submenus are handled by setMenuFontRecursively, plain popup items directly.
            if(popupMenu != null) {
                java.awt.Component[] components = popupMenu.getComponents();
                for (int idx = 0; idx < components.length; idx++) {
                    java.awt.Component item = components[idx];
                    if(item instanceof JMenu) setMenuFontRecursively((JMenu)components[idx], menuFont);
                        else if(item instanceof JMenuItem) item.setFont(menuFont);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSContentPane - setFontForMenu method - update components Font");
        }
    }

    /**
     * Depth-first font update for a popup submenu and all of its items and submenus.
     */
    private void setMenuFontRecursively(JMenu menu, Font menuFont) {
        try {
            menu.setFont(menuFont);
            for(int idx = 0;idx < menu.getItemCount();idx++) {
                JMenuItem item = menu.getItem(idx);
                if(item != null) item.setFont(menuFont);
                if(item instanceof JMenu) setMenuFontRecursively((JMenu)item, menuFont);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSContentPane - setFontRecursively method - update components Font");
        }
    }

    /**
     * Scrolls the menu to the row count from activateTab, using this pane's font metrics and at
     * least 22 pixels per row.
     */
    private void updateMenuHeight(ScrollingMenu menu, Font menuFont) {
        if(menu == null) return;
        Font fontToUse = menuFont;
        // A null font falls back to the default plain font.
        if(fontToUse == null) fontToUse = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        int tabs = getFontMetrics(fontToUse).getHeight();
        menu.scrollTo(activateTab(Math.max(tabs, 22)));
        return;
    }

    /**
     * Tears down a toolbar model: each tool in each group has its listeners removed and is
     * disposed. A tool that throws is printed and skipped. Afterwards the model loses menuTracker
     * and is destroyed, so it must not be used again.
     */
    protected void populateToolBarComponents(ToolsBar toolBar) {
        String groupName;
        Enumeration groupEnum = toolBar.getGroupNames();
        while(groupEnum.hasMoreElements()) {
            groupName = (String)groupEnum.nextElement();
            Enumeration keysEnum = toolBar.getGroupTools(groupName);
            while(keysEnum.hasMoreElements()) {
                String key = (String)keysEnum.nextElement();
                Component component = toolBar.getGroupTool(groupName, key);
                try {
                    if(component instanceof ToolBarButton) {
                        setupButton((ToolBarButton)component);
                    } else if(component instanceof GradientButton) {
                        // GradientButtons that are already disposed are left alone.
                        if(!((GradientButton)component).isDisposed()) setupToggle((GradientButton)component);
                    } else if(component instanceof DropdownToolButton) {
                        setupDropDown((DropdownToolButton)component);
                    }
                } catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        toolBar.removeSelectionListener(menuTracker);
        toolBar.destroy();
    }

    /**
     * Assigns the model under toolBarLock. Non-persistent panes then have every tool removed, so
     * their toolbar shows nothing.
     */
    private void populateToolBarOnce() {
        synchronized(toolBarLock) {
            toolBarModel = createToolBarModel();
            if(!settings.isPersistent()) clearToolBar(toolBarModel);
        }
    }

    public ActionManager getActionModel() {
        return actionModel;
    }

    /**
     * Removes every tool from every group, leaving the groups themselves in place.
     */
    private void clearToolBar(ToolsBar bar) {
        String groupName;
        Enumeration groupEnum = bar.getGroupNames();
        while(groupEnum.hasMoreElements()) {
            groupName = (String)groupEnum.nextElement();
            Enumeration keysEnum = bar.getGroupTools(groupName);
            while(keysEnum.hasMoreElements()) {
                String key = (String)keysEnum.nextElement();
                bar.removeGroupTool(groupName, key);
            }
        }
        return;
    }

    /**
     * Plain toolbar button whose icon is tinted by the theme for key. When the icon is missing and
     * the name starts with "ext_frame_group", the icon comes from IconCache and a small button is
     * drawn without a border. Large buttons are 36 by 36, small ones 20 by 20.
     */
    protected Component createButton(String key, String id, String description,
            String iconName, String tooltip, boolean largeIcon, boolean visible) {
        ImageIcon icon = applyIconFilter(key, IconLoader.loadIcon(iconName));
        boolean useBorder = false;
        if(icon == null && iconName.startsWith("ext_frame_group")) {
            icon = IconCache.getInstance().getIcon(iconName);
            useBorder = true;
        }
        ToolBarButton button = new ToolBarButton(description, icon);
        button.setPadded(true);
        if(largeIcon) {
            button.setButtonWidth(36);
            button.setButtonHeight(36);
        } else {
            button.setBordered(!useBorder);
            button.setButtonWidth(20);
            button.setButtonHeight(20);
        }
        button.setName(id);
        button.setToolTipText(tooltip);
        button.addActionListener(buttonListener);
        // The video-help click listener is attached only when the action is visible and video help
        // is turned on; setupButton removes it again.
        if(visible && AppVersion.isVideoHelpEnabled()) button.addClickListener(pressListener);
        return button;
    }

    /**
     * Drop-down button listing the child actions. Its size follows the large-icon flag (36 or 20
     * square), and it is named by its tooltip, not its id.
     */
    protected DropdownToolButton createDropDown(String key, String id, String iconName,
            String tooltip, Vector actions, boolean largeIcon) {
        ImageIcon icon = applyIconFilter(key, IconLoader.loadIcon(iconName));
        DropdownToolButton dropdown = new DropdownToolButton(id, tooltip, icon, actions, largeIcon);
        if(largeIcon) dropdown.setDimensions(36, 36);
            else dropdown.setDimensions(20, 20);
        dropdown.setName(tooltip);
        dropdown.setToolTipText(tooltip);
        dropdown.addToggleListener(toggleListener);
        dropdown.addCommandListener(buttonListener);
        return dropdown;
    }

    /**
     * Icon button with a fixed 20-pixel height, wired to buttonListener.
     */
    protected IconButton createIconButton(String key, String label, String iconName, String tooltip) {
        ImageIcon icon = applyIconFilter(key, IconLoader.loadIcon(iconName));
        IconButton button = new IconButton(label, icon);
        button.setFixedHeight(20);
        button.addFireListener(buttonListener);
        button.setToolTipText(tooltip);
        return button;
    }

    /**
     * Mirrors createButton: removes the two listeners it added and disposes the button.
     */
    protected void setupButton(ToolBarButton button) {
        button.removeActionListener4(buttonListener);
        button.removeClickListener(pressListener);
        button.dispose();
    }

    /**
     * Mirrors createToggleButton's listeners before disposing.
     */
    protected void setupToggle(GradientButton button) {
        button.removeStateListener(toggleListener);
        button.removeActionListener2(pressListener);
        button.dispose();
    }

    /**
     * Mirrors createDropDown's listeners before disposing.
     */
    protected void setupDropDown(DropdownToolButton button) {
        button.removeToggleListener(toggleListener);
        button.removeCommandListener(buttonListener);
        button.dispose();
    }

    /**
     * Toggle button sized 36 or 20 square. populateToolBar passes the action key as description,
     * so the initial state comes from selectedNames and is set without notifying toggleListener. A
     * failure is reported and the partly set-up button is still returned.
     */
    protected Component createToggleButton(String key, String id, String description, String iconName, String tooltip, boolean largeIcon) {
        GradientButton button = new GradientButton(description, tooltip);
        try {
            if(largeIcon) button.setDimensions(36, 36);
                else button.setDimensions(20, 20);
            button.setIcon(applyIconFilter(key, IconLoader.loadIcon(iconName)));
            button.addStateListener(toggleListener);
            if(AppVersion.isVideoHelpEnabled()) button.addActionListener(pressListener);
            button.setToolTipText(tooltip);
            button.setName(id);
            button.setSelectedNoNotify(isSelected(description));
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "create togle button");
        }
        return button;
    }

    /**
     * Hook for the content component placed in the root pane; the default is an empty JPanel.
     */
    protected JComponent createContentPanel() {
        return new JPanel();
    }

    /**
     * Runs once from the constructor.
     */
    private void initLayout() {
        // A non-persistent pane has no glass phase, so its actions are switched on through
        // resumeActions before they are built.
        if(!settings.isPersistent()) resumeActions();
        // actions must exist before the toolbar is filled, because populateToolBar looks each
        // tool's MenuAction up in it.
        buildActions();
        populateToolBarOnce();
        JComponent contentPanel = createContentPanel();
        contentPanel.addMouseListener(mouseListener);
        // A JRootPane gives the pane its own glass pane, which MessageOverlay uses to cover the
        // content.
        rootPanel = new JRootPane();
        ((JRootPane)rootPanel).setContentPane(contentPanel);
        glassPane = new MessageOverlay(this);
        ((JRootPane)rootPanel).setGlassPane(glassPane);
        setLayout(new BorderLayout());
        add(rootPanel, BorderLayout.CENTER);
        // Persistent panes start covered until activate calls hideGlassPane.
        if(settings.isPersistent()) showGlassPane();
    }

    /**
     * Creates and fills the popup at most once and never after release.
     */
    private void ensurePopupMenu() {
        if(popupMenu == null && !canClose()) {
            popupMenu = new JPopupMenu();
            buildPopupMenu();
        }
    }

    /**
     * Routes any object through its string form to handleCommand; errors are reported, not thrown.
     */
    protected void handleAction(Object object) {
        try {
            handleCommand(object.toString());
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }
    }

    protected void performAction(String key) {
        try {
            // "Customize toolbar" is taken literally. Any other text is a label that is first
            // translated to an action id, or already an id (the pane's menu items send ids).
            if(key.equals("Customize toolbar")) getToolBarModel().customize();
                else if(actionModel != null) {
                    String id = actionModel.findIdByLabel(key);
                    handleCommand(id != null ? id : key);
                }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }
    }

    /**
     * Fixed command keys are handled first; then a toggle action's key flips its selection and a
     * key starting with "ext_frame_group" notifies the frame. Unknown keys are ignored. For "Video
     * Help" the topic is the frame-type display name with spaces removed, "/" and "&" turned into
     * "_" and lower-cased: "Order Book/Depth & Sales" becomes "orderbook_depth_sales".
     */
    protected void handleCommand(String key) {
        if(key.equals("Show in main desktop")) notifySwitched();
            else if(key.equals("Close")) closeContentPane();
            else if(key.equals("Enable hidden task")) enableHiddenTask();
            else if(key.equals("Disable hidden task")) disableHiddenTask();
            else if(key.equals("Help")) refresh();
            else if(key.equals("Video Help")) VideoHelp.openTopic(CVSModulesFactory.toDisplayName(getFrameType()).replaceAll(" ", "").replaceAll("/", "_").replaceAll("&", "_").toLowerCase());
            else if(isToggleAction(key)) setSelectedItem(key, !isSelected(key));
            else if(key.startsWith("ext_frame_group")) getFrameReference().notifyTitleChanged(key);
    }

    protected StringActionListener getButtonListener() {
        return buttonListener;
    }

    protected void beforeLayout() {}

    /**
     * Zero or negative values are ignored by both setters, leaving the 200-pixel defaults.
     */
    protected void setDefaultSize(int width, int height) {
        setDefaultWidth(width);
        setDefaultHeight(height);
    }

    protected void setDefaultWidth(int width) {
        if(width <= 0) return;
        this.defaultWidth = width;
    }

    protected void setDefaultHeight(int height) {
        if(height <= 0) return;
        this.defaultHeight = height;
    }

    protected int getDefaultWidth() {
        return defaultWidth;
    }

    protected int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * A null title is ignored.
     */
    public void setTitle(String title) {
        if(title != null) this.title = title;
    }

    public String getTitle2() {
        return title;
    }

    public void onContractReplaced(Contract oldContract, Contract newContract) {}

    /**
     * Calls onContractReplaced once per entry, with the key as the old contract and its value as
     * the new one. Order follows the Hashtable's enumeration.
     */
    public void replaceContracts(Hashtable contracts) {
        Enumeration oldContracts = contracts.keys();
        while(oldContracts.hasMoreElements()) {
            Contract oldContract = (Contract)oldContracts.nextElement();
            onContractReplaced(oldContract, (Contract)contracts.get(oldContract));
        }
    }

    /**
     * The defaults of this method and the two below return null, which changeContractMonth treats
     * as having nothing to change.
     */
    public Contract getCurrentContract() {
        return null;
    }

    public ObjectListView getContractList() {
        return null;
    }

    public ObjectListView getAllContracts() {
        return null;
    }

    public void enableHiddenTask() {}

    public void disableHiddenTask() {}

    /**
     * Hook; the default creates nothing.
     */
    protected ModuleConfig createContentFor(String key) {
        return null;
    }

    protected abstract void onInactiveEvent(ModuleConfig config);

    protected abstract void onActiveEvent(ModuleConfig config);

    /**
     * After activate the change goes to onActiveEvent, before it to onInactiveEvent.
     */
    @Override
    public final void onFileChanged(ModuleConfig module) {
        if(actionsEnabled) onActiveEvent(module);
            else onInactiveEvent(module);
    }

    public void onVisibilityChanged(boolean visible) {}

    /**
     * Changes the default font size saved for this pane's frame type by sizeChange points
     * (DefaultFontSizeSaver). Panes without a default font do nothing.
     */
    protected void initSize(int sizeChange) {}

    /**
     * The default reports no unsaved changes, so isFrameModified is false unless overridden.
     */
    public boolean isDirty() {
        return false;
    }

    public void onActiveChanged(boolean active) {}

    /**
     * For each month change it first checks the current contract and then every entry of the
     * contract list. Each replacement found through ContractFactory is passed to the hooks and
     * collected as a new ticker. Any exception is reported and ends the processing of the
     * remaining changes. The listener is still notified with 0 and an empty string, and the
     * tickers gathered so far are returned.
     */
    public Vector changeContractMonth(ObjectList changes, SettingChangeListener listener) {
        Vector newTickers = new Vector();
        try {
            // The ObjectList is iterated through its Iterable view; each element must be an
            // ExtendedMonthChange.
            Iterator changeList = ((Iterable)changes).iterator();
            while(changeList.hasNext()) {
                ExtendedMonthChange modByKey = (ExtendedMonthChange)changeList.next();
                // The symbol may be "All", which matches every instrument. The other four values
                // are the old and new month codes and short years that are compared with each
                // contract.
                Contract custContract = getCurrentContract();
                String reqExchange = modByKey.getSymbol();
                String pcode = modByKey.getOldMonth();
                String fexch = modByKey.getOldYear();
                String ncode = modByKey.getNewMonth();
                String nexch = modByKey.getNewYear();
                // A contract matches when its symbol fits, its pricing code equals the old month
                // and its short year equals the old year.
                if(custContract != null) if((reqExchange.equals("All") || custContract.getInstrument().getSymbol().equals(reqExchange)) &&
                        custContract.getPricing() != null && custContract.getPricing().getCode().equals(pcode) &&
                        custContract.getSettings() != null && custContract.getSettings().getShortYear().equals(fexch)) {
                    // nothing to replace: skip the rest of this change entirely
                    if(custContract.getPricing().getCode().equals(ncode) && custContract.getSettings().getShortYear().equals(nexch)) continue;
                    // A replacement is reported only when the factory finds a contract for the new
                    // reference.
                    Contract origContract = custContract;
                    custContract = createAdjustedContract(custContract, ncode, nexch);
                    if(custContract != null) {
                        onContractReplaced(origContract, custContract);
                        newTickers.addElement(custContract);
                    }
                }
                // List replacements are collected per change and handed over in one batch through
                // replaceContracts.
                ObjectListView instList = getContractList();
                if(instList != null) {
                    Hashtable instReplacements = new Hashtable();
                    for(int idz = 0;idz < instList.size();idz++) {
                        Contract data = (Contract)instList.get(idz);
                        if(data == null) continue;
                        // Every formula instrument is rebuilt and, when the factory finds it, added
                        // as a new ticker, even when its text holds nothing that matches the change.
                        if(data instanceof FormulaInstrument) {
                            // Formulas are rewritten as text. Example: symbol "XY", old "H" and
                            // "5", new "M" and "5", so the text "XYH5/2" becomes "XYM5/2". With
                            // "All" the bare month and year are replaced wherever they appear.
                            FormulaInstrument origFormula = (FormulaInstrument)data;
                            String formula = origFormula.toString();
                            String oldPrefix = reqExchange.equals("All") ? "" : (reqExchange);
                            String newPrefix = reqExchange.equals("All") ? "" : (reqExchange);
                            // replaceAll reads its first argument as a regular expression, so the
                            // search text is matched as a pattern.
                            String newRef = formula.replaceAll(oldPrefix + pcode + fexch, newPrefix + ncode + nexch);
                            FormulaInstrument newFormula = ContractFactory.getInstance().findFormula(newRef);
                            if(newFormula != null) {
                                instReplacements.put(origFormula, newFormula);
                                newTickers.addElement(newFormula);
                            }
                        } else if((reqExchange.equals("All") || data.getInstrument().getSymbol().equals(reqExchange)) &&
                                data.getPricing() != null && data.getPricing().getCode().equals(pcode) &&
                                data.getSettings() != null && data.getSettings().getShortYear().equals(fexch)) {
                            // Unlike the current contract's check, this continue skips only the
                            // one list entry.
                            if(data.getPricing().getCode().equals(ncode) && data.getSettings().getShortYear().equals(nexch)) continue;
                            Contract newContract = data;
                            newContract = createAdjustedContract(data, ncode, nexch);
                            if(newContract != null) {
                                instReplacements.put(data, newContract);
                                newTickers.addElement(newContract);
                            }
                        }
                    }
                    replaceContracts(instReplacements);
                    instReplacements.clear();
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contract month in content pane");
        }
        // Reached after both a normal end and a reported error.
        listener.onSettingChanged(0, "");
        return newTickers;
    }

    /**
     * Builds the factory reference from the symbol followed by the new month code and year.
     * ContractDetails sources also carry their settlement in braces and, when there is an option
     * type, that type followed by the timestamp. Example: "XY", "M", "5", settlement "S1", type
     * "C", timestamp 100 gives "XYM5{S1}C100". Other contracts cause a ClassCastException that is
     * swallowed, leaving the plain reference.
     */
    private Contract createAdjustedContract(Contract source, String newPricingCode, String newExchangeCode) {
        String refBase = source.getInstrument().getSymbol() + newPricingCode;
        String finalRef = refBase + newExchangeCode;
        try {
            ContractDetails origContract = (ContractDetails)source;
            if(origContract.getSettlement() != null) finalRef += "{" + origContract.getSettlement() + "}";
            if(origContract.getOptionType() != null) {
                finalRef += origContract.getOptionType();
                finalRef += String.valueOf(origContract.getTimestamp());
            }
        } catch(ClassCastException ce) {}
        // May return null; callers then skip the replacement.
        return ContractFactory.getInstance().findContract(finalRef);
    }

    public WorkspaceFrame getFrame() {
        return frame;
    }

    /**
     * frame must not be null. The toolbar is shown only for frames whose type is "external",
     * hidden for all others. A pane still under its glass overlay gives the frame's title bar
     * focus.
     */
    public void setFrame(WorkspaceFrame frame) {
        this.frame = frame;
        if(frame.getFrameType() == "external") setToolBarVisible(true);
            else setToolBarVisible(false);
        if(isGlassActive() && this.frame instanceof ContentFrame) {
            ContentFrame contentFrame = (ContentFrame)frame;
            contentFrame.setTitleBarFocus(true);
        }
        return;
    }

    /**
     * The pane counts as changed only while it has a frame that reports itself visible.
     */
    public boolean hasFrameChanges() {
        if(frame != null) return frame.isVisibleFrame();
        return false;
    }

    public WorkspaceFrame getFrameReference() {
        return frame;
    }

    public ProgressCallback getSource() {
        return frame == null ? null : frame.getProgressCallback();
    }

    /**
     * Records the toolbar state on the action model and rebuilds the toolbar. For an
     * ExternalFrame2 that is shown, the model also gets the frame type's window placement and the
     * frame's selection copy. After release nothing happens.
     */
    public void setToolBarVisible(boolean state) {
        if(canClose()) return;
        if(state) {
            WorkspaceFrame frame2 = getFrameReference();
            if(frame2 instanceof ExternalFrame2) {
                WindowPlacement placement = TriggeringManager.getInstance().getPlacement(getFrameType());
                actionModel.applyToolbarShown(state, placement, ((ExternalFrame2)frame2).getSelectionCopy());
            } else actionModel.setToolbarShown(state);
        } else actionModel.setToolbarShown(state);
        populateToolBar(toolBarModel);
    }

    protected void onBeforeClose() {}

    /**
     * Asks the frame to close; without a frame or after release nothing happens.
     */
    protected void closeContentPane() {
        if(frame != null && !released) frame.closeFrame("content pane", true);
    }

    /**
     * Despite the setter shape, this passes key and state to the frame's closeFrame, again only
     * while framed and not released.
     */
    protected final void setFrameFlag(String key, boolean state) {
        if(frame != null && !released) frame.closeFrame(key, state);
    }

    /**
     * Passes key and state to the frame's changeContent under the same guard.
     */
    protected void resetFrameFlag(String key, boolean state) {
        if(frame != null && !released) frame.changeContent(key, state);
    }

    /**
     * Adds or removes the key's tool in the "default" group of the current model; with no model it
     * does nothing.
     */
    protected void updateToolBarState(String key, boolean isEnabled) {
        ToolsBar bar = getToolBarModel();
        if(bar == null) return;
        if(isEnabled) bar.addGroupTool("default", key);
            else bar.removeGroupTool("default", key);
    }

    /**
     * A missing map or key is ignored, and the flag is written only when it differs from the
     * current state.
     */
    protected void updateActionEnabled(String key, boolean isEnabled) {
        Action action = actions == null ? null : (Action)actions.get(key);
        if(action == null) return;
        if(action.isEnabled() != isEnabled) action.setEnabled(isEnabled);
        return;
    }

    /**
     * Ticks or clears every menu item, copies included, that shows the key's action. The item list
     * is fetched under the map's lock but walked outside it.
     */
    protected void updateMenuSelection(String key, boolean isSelected) {
        if(actions == null) return;
        Action action = (Action)actions.get(key);
        if(action == null) return;
        Vector menuItems = null;
        synchronized(actionMenuItems) {
            if(actionMenuItems.containsKey(action)) menuItems = (Vector)actionMenuItems.get(action);
            if(menuItems == null) return;
        }
        for(int idx = 0;idx < menuItems.size();idx++) {
            JMenuItem menuItem = (JMenuItem)menuItems.get(idx);
            menuItem.setSelected(isSelected);
        }
        return;
    }

    public void addFrameListener(FrameLifecycleListener listener) {
        if(listener != null) frameListeners.add(listener);
    }

    public void removeFrameListener(FrameLifecycleListener listener) {
        if(listener != null) frameListeners.remove(listener);
    }

    /**
     * Calls onFrameOpened on each lifecycle listener under frameLock; one listener's exception is
     * reported and the loop goes on.
     */
    void onFrameActivated(WorkspaceFrame frame) {
        synchronized(frameLock) {
            for(int idx = 0;idx < frameListeners.size();idx++) {
                FrameLifecycleListener listener = (FrameLifecycleListener)frameListeners.get(idx);
                try {
                    listener.onFrameOpened(frame);
                } catch(Exception e) {
                    ErrorReporter.report(e, getClass(), "Workspaces / CVSContentPane - frameActivated");
                }
            }
        }
    }

    /**
     * Counterpart of onFrameActivated, calling onFrameClosed on each listener.
     */
    void onFrameDeactivated(WorkspaceFrame frame) {
        synchronized(frameLock) {
            for(int idx = 0;idx < frameListeners.size();idx++) {
                FrameLifecycleListener listener = (FrameLifecycleListener)frameListeners.get(idx);
                try {
                    listener.onFrameClosed(frame);
                } catch(Exception e) {
                    ErrorReporter.report(e, getClass(), "Workspaces / CVSContentPane - frameDeactivated");
                }
            }
        }
    }

    public boolean containsFocus() {
        return isFocusWithin(this);
    }

    /**
     * Walks up from the current focus owner through its parents; true if comp is on that chain.
     * Any failure counts as false.
     */
    private boolean isFocusWithin(java.awt.Component comp) {
        try {
            java.awt.Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            while(focused != null) {
                if(focused == comp) return true;
                focused = focused.getParent();
            }
            return false;
        } catch(Throwable t) {}
        return false;
    }

    /**
     * Adding an already selected key changes nothing, so the list holds each key at most once.
     */
    private void updateSelected(String key, boolean isSelected) {
        if(isSelected) {
            if(!(isSelected(key))) selectedNames.add(key);
        } else selectedNames.remove(key);
    }

    public boolean isSelected(String key) {
        return selectedNames.indexOf(key) >= 0;
    }

    public ResourceDescriptor getSettings() {
        return settings;
    }

    public ObjectListView getDefaultSelection() {
        return new ObjectList(0).getView();
    }

    /**
     * Does nothing while the overlay is up or when focus requests are turned off for all panes.
     * With no default selection the pane itself asks for focus.
     */
    public void restoreFocus() {
        if(isGlassActive()) return;
        if(!requestFocusEnabled) return;
        ObjectListView initList = getDefaultSelection();
        if(initList == null || initList.size() == 0) requestFocusInWindow();
            else {
                // From here on refreshState saves instead of loading, and onFileChanged routes to
                // onActiveEvent.
                java.awt.Component initGridSection = (java.awt.Component)initList.first();
                if(initGridSection == null) requestFocusInWindow();
                    else {
                    // The first selected component gets focus only when the pane's top-level
                    // window is active; otherwise nothing is requested.
                    Window topWindow = (Window)getTopLevelAncestor();
                    if(topWindow != null && topWindow.isActive()) {
                        requestFocusInWindow();
                        initGridSection.requestFocus();
                    }
                }
            }
    }

    /**
     * Syncs a check item's tick from selectedNames and then appends the item to the action's list
     * in actionMenuItems. The check can only turn a tick on, never clear one.
     */
    private void associateMenuItem(Action action, JMenuItem menuItem) {
        try {
            if(menuItem instanceof CheckMenuItem) {
                boolean isSelected = isSelected(menuItem.getActionCommand());
                if(isSelected && !menuItem.isSelected()) menuItem.setSelected(isSelected);
            }
            Vector menuItems = null;
            // A new Vector is created for an action's first item and stored back under the lock in
            // every case.
            synchronized(actionMenuItems) {
                if(actionMenuItems.containsKey(action)) menuItems = (Vector)actionMenuItems.get(action);
                    else menuItems = new Vector();
                menuItems.add(menuItem);
                actionMenuItems.put(action, menuItems);
            }
        } catch(Exception e) {
            ErrorReporter.report(e, this.getClass(), "CVSContentPane - add action menu item association");
        }
        return;
    }

    /**
     * The copy shares the original's Action and is registered in actionMenuItems, so later
     * selection changes reach it too. Text, name and the current language font are copied; check
     * items also copy their tick.
     */
    protected JMenuItem copyMenuItem(JMenuItem menuItem) {
        JMenuItem copy = null;
        if(menuItem instanceof CheckMenuItem) {
            copy = new CheckMenuItem(this, menuItem.getAction());
            ((CheckMenuItem)copy).setSelected(menuItem.isSelected());
        } else {
            copy = new PlainMenuItem(this, menuItem.getAction());
        }
        associateMenuItem(menuItem.getAction(), copy);
        copy.setText(menuItem.getText());
        copy.setName(menuItem.getName());
        copy.setFont(FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN));
        return copy;
    }

    /**
     * Copies a plain JMenu's text, mnemonic, name, icon, tooltip and enabled state, then copies
     * its entries recursively.
     */
    protected JMenu copyMenu(JMenu menu) {
        JMenu copy = new JMenu();
        copy.setFont(FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN));
        copy.setText(menu.getText());
        copy.setMnemonic(menu.getMnemonic());
        copy.setName(menu.getName());
        copy.setIcon(menu.getIcon());
        copy.setToolTipText(menu.getToolTipText());
        copy.setEnabled(menu.isEnabled());
        for(int idx = 0;idx < menu.getItemCount();idx++) {
            JMenuItem item = menu.getItem(idx);
            // JMenu.getItem returns null for separators, so they become separators in the copy.
            if(item == null) {
                copy.addSeparator();
            } else if(item instanceof ScrollingMenu) {
                copy.add(copyToolBarMenu((ScrollingMenu)item));
            } else if(item instanceof JMenu) {
                copy.add(copyMenu((JMenu)item));
            } else {
                copy.add(copyMenuItem(item));
            }
        }
        return copy;
    }

    /**
     * Like copyMenu but for scrolling menus: the row count is recomputed from the current font, at
     * least 22 pixels per row, and separators are dropped.
     */
    private ScrollingMenu copyToolBarMenu(ScrollingMenu menu) {
        ScrollingMenu copy = new ScrollingMenu("");
        Font font = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        copy.setFont(font);
        copy.setText(menu.getText());
        copy.setMnemonic(menu.getMnemonic());
        copy.setName(menu.getName());
        copy.setIcon(menu.getIcon());
        copy.setToolTipText(menu.getToolTipText());
        copy.setEnabled(menu.isEnabled());
        int tabs = metrics.getHeight();
        copy.initScrolling(false, activateTab(Math.max(tabs, 22)));
        for(int idx = 0;idx < menu.getItemCount();idx++) {
            JMenuItem item = menu.getItem(idx);
            if(item == null) continue;
            if(item instanceof ScrollingMenu) copy.add(copyToolBarMenu((ScrollingMenu)item));
            else if(item instanceof JMenu) copy.add(copyMenu((JMenu)item));
                else copy.add(copyMenuItem(item));
        }
        copy.finishScrolling();
        return copy;
    }

    /**
     * Copies each popup entry by kind; any component that is not a menu item becomes a separator.
     */
    public JPopupMenu copyPopupMenu(JPopupMenu menu) {
        JPopupMenu copy = new JPopupMenu(menu.getLabel());
        for(int idx = 0;idx < menu.getComponentCount();idx++) {
            java.awt.Component child = menu.getComponent(idx);
            if(child instanceof ScrollingMenu) copy.add(copyToolBarMenu((ScrollingMenu)child));
            else if(child instanceof JMenu) copy.add(copyMenu((JMenu)child));
                else if(child instanceof JMenuItem) copy.add(copyMenuItem((JMenuItem)child));
                    else copy.addSeparator();
        }
        return copy;
    }

    /**
     * Appends a copy of this pane's popup to the parent menu. When the parent already has entries
     * and the pane has exactly one top-level menu, the copy is wrapped in a submenu titled by
     * frame type. Otherwise the entries follow a separator, which is added only when the parent is
     * not empty.
     */
    @Override
    public void contributePopupMenu(JPopupMenu parentMenu) {
        ensurePopupMenu();
        if(parentMenu == null) return;
        // The pane's own popup is copied, so it stays intact for its own use.
        JPopupMenu localMenu = copyPopupMenu(popupMenu);
        if(localMenu != null) {
            onRefresh2();
            if(parentMenu.getComponentCount() > 0 && menuList.size() == 1) {
                parentMenu.addSeparator();
                Font font = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
                ScrollingMenu menu = new ScrollingMenu(CVS.i18n.Messages.getMessage("MenuItems", getFrameType()));
                menu.setFont(font);
                int tabs = FallbackFont.getMetrics(font).getHeight();
                menu.initScrolling(false, activateTab(Math.max(tabs, 22)));
                // Adding a Swing component to a new container removes it from the old one, so
                // taking index 0 until the copy is empty moves every entry over in order.
                while(localMenu.getComponentCount() > 0) {
                    menu.add(localMenu.getComponent(0));
                }
                menu.finishScrolling();
                parentMenu.add(menu);
            } else {
                if(parentMenu.getComponentCount() > 0) parentMenu.addSeparator();
                while(localMenu.getComponentCount() > 0) {
                    parentMenu.add(localMenu.getComponent(0));
                }
            }
        }
    }

    // number of items of the given height that fit into the usable screen height
    private int activateTab(int targetHeight) {
        ScreenHelper helper = ScreenHelper.getInstance();
        Rectangle bounds = helper.getUsableBounds(getGraphicsConfiguration());
        int maxHeight = bounds.height - 20;
        // Example: usable height 1060 leaves 1040; with the 22-pixel minimum row, 1040 / 22 is
        // about 47.3, which rounds to 47 rows. A zero height yields 0.
        return targetHeight == 0 ? 0 : Math.round((float)maxHeight / targetHeight);
    }

    /**
     * Creates one MenuAction per non-pinned action. Each has a 16 by 16 icon, the label, mnemonic,
     * key and shortcut, and the model's enabled state. Visible actions get the video-help hint in
     * their tooltip.
     */
    private void buildActions() {
        actions = new HashMap();
        if(actionModel == null) return;
        Iterator keys = actionModel.actions.keySet().iterator();
        while(keys.hasNext()) {
            String key = (String)keys.next();
            ToolbarAction action = (ToolbarAction)actionModel.actions.get(key);
            if(action.pinned) continue;
            String tooltip = action.tooltip;
            if(action.visible) tooltip = VideoHelp.withHelpHint(action.tooltip);
            MenuAction actionEntry = new MenuAction(this, action.label,
                    IconLoader.loadIconPixels(action.smallIcon, 16, 16),
                    tooltip, (int)action.mnemonic, action.key, action.shortcut);
            actionEntry.setEnabled(action.isEnabled());
            actions.put(key, actionEntry);
        }
        return;
    }

    /**
     * Copies each non-pinned action's enabled state from the model onto its existing MenuAction;
     * keys without one are skipped.
     */
    private void refreshActions() {
        if(actionModel == null) return;
        Iterator keys = actionModel.actions.keySet().iterator();
        while(keys.hasNext()) {
            String key = (String)keys.next();
            ToolbarAction action = (ToolbarAction)actionModel.actions.get(key);
            if(action.pinned) continue;
            MenuAction actionLink = (MenuAction)actions.get(key);
            if(actionLink != null) actionLink.setEnabled(action.isEnabled());
        }
        return;
    }

    /**
     * Null for pinned or unknown keys.
     */
    public Action getAction(String key) {
        return (Action)actions.get(key);
    }

    protected void onPreShow() {}

    protected void onPostShow() {}

    /**
     * Updates selectedNames, every menu item for the key and then the onSelectionChanged hook, in
     * that order.
     */
    final void setSelectionState(String key, boolean isSelected) {
        updateSelected(key, isSelected);
        updateMenuSelection(key, isSelected);
        onSelectionChanged(key, isSelected);
    }

    protected void onSelectionChanged(String key, boolean isSelected) {}

    /**
     * Also sets the matching toolbar toggle without notifying its listener, so the change does not
     * come back through toggleListener.
     */
    final void setSelectedItem(String key, boolean isSelected) {
        setSelectionState(key, isSelected);
        java.awt.Component item = toolBarModel.getGroupTool("default", key);
        if(item != null && item instanceof GradientButton) ((GradientButton)item).setSelectedNoNotify(isSelected);
    }

    public void setItemSelected(String key, boolean isSelected) {
        setSelectedItem(key, isSelected);
    }

    /**
     * Only fixed actions known to the model count as toggles; handleCommand flips these.
     */
    private boolean isToggleAction(String key) {
        if(actionModel != null && actionModel.actions.get(key) != null) {
            return ((ToolbarAction)actionModel.actions.get(key)).isFixed();
        }
        return false;
    }

    private ColorRole ground = ColorRole.FORE;
    /**
     * Set at the start of destroy and never cleared; it makes destroy run once and guards the
     * frame calls.
     */
    private boolean released;
    /**
     * True only while releaseContent runs the parent destroy; canClose uses it.
     */
    private boolean disposing;

    /**
     * The log line is written before the check, so ignored calls are logged too. A null or
     * unchanged ground changes nothing.
     */
    public void setGround(ColorRole ground) {
        if(loggingEnabled) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[....]Content Pane [").append(getFrameName()).append(" - ").append(getTitle2()).append(" - ").append(getGround()).append("] - set ground ").append(ground);
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        if(ground == null || this.ground == ground) return;
        this.ground = ground;
        return;
    }

    public ColorRole getGround() {
        return ground;
    }

    public boolean isGlassActive() {
        return glassActive;
    }

    /**
     * Non-persistent panes are interactive at once; persistent ones after activate.
     */
    public boolean isInteractive() {
        return actionsEnabled || !settings.isPersistent();
    }

    /**
     * Refreshes the enabled state of the actions, then covers the content with a blank overlay and
     * makes the root pane unfocusable. A ContentFrame gets title-bar focus while the overlay is
     * up.
     */
    public void showGlassPane() {
        if(rootPanel != null) {
            resumeActions();
            refreshActions();
            glassActive = true;
            rootPanel.setFocusable(false);
            glassPane.showMessage(" ");
            if(frame instanceof ContentFrame) {
                ContentFrame contentFrame = (ContentFrame)frame;
                contentFrame.setTitleBarFocus(true);
            }
        }
        return;
    }

    /**
     * Reverses showGlassPane. Persistent panes then call suspendActions.
     */
    public void hideGlassPane() {
        if(rootPanel != null) {
            rootPanel.setFocusable(true);
            glassPane.hideOverlay();
            glassActive = false;
            if(frame instanceof ContentFrame) {
                ContentFrame contentFrame = (ContentFrame)frame;
                contentFrame.setTitleBarFocus(false);
            }
            if(settings.isPersistent()) suspendActions();
        }
        return;
    }

    /**
     * This and the next three listeners exist only for persistent panes.
     */
    private CommandActionAdapter customizeListener;

    private ActionForwarder buttonListener;

    private ToggleRelay toggleListener;

    private ObjectRelay keyHandler;

    public boolean canClose2() {
        return true;
    }

    /**
     * Replaces the default CallbackAdapter; the settings calls and activate use whichever tracker
     * is set at that time.
     */
    public void setStateListener(SettingsLoadListener newTracker) {
        stateTracker = newTracker;
    }

    public SettingsLoadListener getStateListener() {
        return stateTracker;
    }

    public void onContractEvent(TimeBasis basis) {}

    public void onResized(int formerWidth, int formerHeight, int newWidth, int newHeight) {}

    public LinkRole getStatus() {
        return LinkRole.NEUTRAL;
    }

    protected void onShow() {}

    protected void onHide() {}

    protected XmlNode createSubject() {
        return null;
    }

    protected void onInactiveEvent(XmlNode subject) {}

    protected void onPrepare() {}

    protected void onUpdate() {}

    /**
     * Runs LegQuote on the Swing event thread with the title under "frame", waiting for it to
     * finish.
     */
    protected void dispatchFrameEvent() {
        HashMap params = new HashMap(1);
        params.put("frame", getTitle2());
        SwingUtils.invokeAndWait(new LegQuote(this, params));
    }

    /**
     * Publishes the frame's saved state to the hub, tagged with subject type, internal flag and
     * frame type. Without a frame, or on any other failure, the exception is reported and nothing
     * is published.
     */
    public void publishSubject() {
        try {
            WorkspaceFrame frame = getFrameReference();
            XmlNode publishData = frame.saveState();
            // The type is compared with "internal" by reference here, unlike the equals checks in
            // the key-stroke methods below.
            String internal = String.valueOf(frame.getFrameType() == "internal");
            publishData.setAttribute("subject_type", HubResourceType.FRAME.getLabel());
            publishData.setAttribute("internal", internal);
            publishData.setAttribute("frame_type", frameType);
            if(HubPublisher.isKnownFrame(frameType)) publishData.addChild(createPublishData());
            HubPublisher hub = new HubPublisher();
            hub.publishSubject(publishData);
            // A new HubPublisher is used for each publish and released right after.
            hub.release();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Publish subject");
        }
    }

    /**
     * Unsaved changes count only while the pane has a frame.
     */
    public boolean isFrameModified() {
        if(frame != null) return isDirty();
        return false;
    }

    /**
     * Internal frames keep their key strokes on the ContentFrame; all other frames bind through
     * this pane's KeyBindings. With no frame nothing happens.
     */
    protected void registerKeyStroke(String ref, KeyStroke keyStroke) {
        WorkspaceFrame frame = getFrameReference();
        if(frame == null) return;
        if("internal".equals(frame.getFrameType())) {
            ContentFrame cf = (ContentFrame)frame;
            cf.addKeyStroke(ref, keyStroke);
        } else registerKeyBinding(keyStroke.getKeyCode(), keyStroke.getModifiers(), ref);
    }

    /**
     * Internal frames drop the stroke from the ContentFrame; others go through
     * JComponent.unregisterKeyboardAction.
     */
    protected void unregisterKeyStroke(String ref, KeyStroke keyStroke) {
        WorkspaceFrame frame = getFrameReference();
        if(frame == null) return;
        if("internal".equals(frame.getFrameType())) {
            ContentFrame cf = (ContentFrame)frame;
            cf.removeKeyStroke(ref, keyStroke);
        } else unregisterKeyboardAction(keyStroke);
    }

    /**
     * Asks the ContentFrame for internal frames and KeyBindings otherwise. False without a frame
     * or, for other frames, without a hotkeyHandler.
     */
    protected boolean handleKeyStroke(String ref, KeyStroke keyStroke) {
        WorkspaceFrame frame = getFrameReference();
        if(frame == null) return false;
        boolean keyBound = false;
        if("internal".equals(frame.getFrameType())) {
            ContentFrame cf = (ContentFrame)frame;
            keyBound = cf.hasKeyStroke(ref, keyStroke);
        } else if(hotkeyHandler != null) keyBound = hotkeyHandler.isRegistered(this, ref, keyStroke, 1);
        return keyBound;
    }

    /**
     * Same split as handleKeyStroke, checking whether anything is bound to ref.
     */
    protected boolean isKeyEnabled(String ref) {
        WorkspaceFrame frame = getFrameReference();
        if(frame == null) return false;
        boolean keyEnabled = false;
        if("internal".equals(frame.getFrameType())) {
            ContentFrame cf = (ContentFrame)frame;
            keyEnabled = cf.isKeyBound(ref);
        } else if(hotkeyHandler != null) keyEnabled = hotkeyHandler.isBound(this, ref);
        return keyEnabled;
    }

    /**
     * Uses the theme for ref, or the dark theme when there is none, and tints the icon only when
     * that theme reports isVersion2024. A null icon is returned as it is.
     */
    private ImageIcon applyIconFilter(String ref, ImageIcon icon) {
        if(icon == null) return icon;
        ThemeProvider themes = ThemeManager.getInstance().getProvider();
        ColorTheme newTheme = themes.getTheme(ref);
        if(newTheme == null) newTheme = themes.getDarkTheme();
        if(newTheme != null && newTheme.isVersion2024()) icon = newTheme.tint(icon);
        return icon;
    }

    /**
     * The first ColumnLayoutPanel child, or null; onShow2 and onHide2 use it when no panel is
     * tracked.
     */
    private Component findToolBar() {
        Component bar = null;
        for(int idx = 0;idx < getComponentCount();idx++) {
            Component child = getComponent(idx);
            if(child != null && child instanceof ColumnLayoutPanel) {
                bar = child;
                break;
            }
        }
        return bar;
    }

    private ActionRelay actionListener;

    /**
     * Video-help click listener, created for every pane.
     */
    protected ActionDispatcher pressListener = new ActionDispatcher(this);

    /**
     * Selection listener on the toolbar model; it stays null for non-persistent panes and destroy
     * clears it.
     */
    private WorkspaceSelectionListener menuTracker;

    /**
     * Attached to each top-level menu in createMenu and removed in releaseContent.
     */
    private MenuHighlighter menuMouseListener;

    /** True while the frame host lists this pane among its open frames. */
    private boolean openedInHost;
}
