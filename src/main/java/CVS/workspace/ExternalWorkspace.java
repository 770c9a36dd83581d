package CVS.workspace;

import CVS.AppIcons;
import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.VideoHelp;
import CVS.ComponentsV2.ColumnLayoutPanel;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.M.overlay.OverlayManager;
import CVS.M.panels.LayoutVersion;
import CVS.M.undo.ApplyTemplateAction;
import CVS.M.undo.AutoArrangeAction;
import CVS.M.undo.CloseExternalWorkspaceAction;
import CVS.M.undo.OpenExternalWorkspaceAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.icons.IconConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Class ExternalWorkspace hosts a workspace in a separate window
 */
public class ExternalWorkspace extends JFrame implements KeyBindingRegistry {
    /**
     * True only when the V2024 icon set and large toolbar icons are both in use.
     */
    final boolean isModernLayoutEnabled() {
        return IconConfig.getInstance().getIconsTypeEnum() == LayoutVersion.V2024 && ToolbarSettings.getInstance().isLargeIcons();
    }

    /**
     * The popup is built on every call but shown only for the right button. It also needs a
     * selected frame with a content menu, and the click must fall outside that menu.
     */
    final void showContextMenu(final MouseEvent e) {
        int x = e.getX(), y = e.getY();

        JPopupMenu popup = new JPopupMenu();

        JMenuItem item = new JMenuItem("Customize");
        item.setActionCommand("Customize");
        item.setText( Messages.getMessage("MenuItems","Customize") );
        item.addActionListener(new ClickOutsideListener(this, x, y));
        popup.add(item);

        // check if the context menu was constructed
        if (workspace == null || workspace.getSelectedContentFrame() == null || workspace.getSelectedContentFrame().getContentMenu() == null)
            return;

        if (e.getButton() == MouseEvent.BUTTON3 && popup != null) {
            // show the menu only outside the content menu of the selected frame
            if (!workspace.getSelectedContentFrame().getContentMenu().contains(new Point(x, y)))
                popup.show((Component)e.getSource(), x, y);
        }
    }

    /**
     * Creates an external workspace that will display the workspace.
     *
     * @param ws The workspace model.
     */
    public ExternalWorkspace(WorkspaceDesktop ws, WorkspacesPane manager) {
        super(ws.getWorkspaceName());

        // workspace and workspaceManager must be set before the toolbar is built: initToolbar adds
        // workspace to the window and updateMenuState reads workspaceManager. Field initializers,
        // including menuActionListener, have already run, so the button factories can attach it.
        workspace = ws;
        workspaceManager = manager;
        // Closing the window never hides or disposes it by itself. Teardown goes through
        // disposeWorkspace, whose disposed flag limits it to one run.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        disposed = false;

        workspaceListener = new FrameActivityListener(this);
        windowListener = new ExternalFrameListener(this);
        windowStateListener = new WorkspaceWindowListener(this);
        toolbarListener = new WorkspaceSelectionListener(this);
        toolbarMouseListener = new ToolbarMouseListener(this);
        commandListener = new CommandListener(this);
        resizeListener = new WorkspaceResizeListener(this);
        lock = new Object();
        frameMouseListener = new WorkspaceMouseListener(this);


        // init workspace layout tracker
        layoutTracker = new OverlayManager(this);

        // The same listener serves window and window-state events and is removed from both in
        // disposeWorkspace.
        addWindowListener(windowStateListener);
        addWindowStateListener(windowStateListener);
        addComponentListener(resizeListener);

        // listen the add/remove/activate frame events
        ws.addFrameListener(windowListener);
        ws.addAutoArrangeListener(workspaceListener);
        ws.addMouseListener(frameMouseListener);

        // clear the frame mark
        frameButton = null;
        activeFrame = null;

        // create keystrokes manager
        keyStrokeManager = new KeyboardManager(ws);
        // Strokes reach the window only through dockingListener, which offers them to the key
        // overrides first; commandListener serves the toolbar and its buttons.

        // create the listener for the keystrokes recorded by the keystrokes manager
        dockingListener = new DockingListener(this);
        keyStrokeManager.addKeyStrokeListener(dockingListener);

        // register keystrokes with the external frame keystrokes manager
        registerKeyStrokes();

        // turn off the current workspace autoarrange feature
        if (ws.isAutoArrange() && manager.getWorkspaceCount() > 0)
            ws.setAutoArrange(false);

        // change the current workspace docking state
        ws.setDockingEnabled(ws.isDocking());

        // init docking button
        enableDockingItem = createCheckButton("Enable docking", "Enable Docking Frames large", VideoHelp.withHelpHint(Messages.getMessage("MenuItems", "id_enable_docking")));
        // These items are created before initToolbar below because refreshToolbar reads their
        // state and places them into the toolbar.
        enableDockingItem.setSelectedNoNotify(ws.isDocking());

        // init auto arrange button
        autoArrangeItem = createAutoArrangeButton("Auto Arrange", "Auto Arrange", VideoHelp.withHelpHint(Messages.getMessage("MenuItems", "auto_arrange_tooltip")));
        autoArrangeItem.setSelectedNoNotify(ws.isAutoArrange());

        // init show titlebars button
        showTitlebarsItem = createCheckButton("Show Titlebars", "Show titlebars", VideoHelp.withHelpHint(Messages.getMessage("MenuItems", "show_titlebars_tooltip")));
        // The option value must be a Boolean; anything else throws here and the window is not
        // built.
        boolean titlebarsOption = ((Boolean) ws.getSettings().getProperty("Show the titlebar").getValue()).booleanValue();
        showTitlebarsItem.setSelectedNoNotify( titlebarsOption );

        // prepare to construct the toolbar
        initToolbar();

        // set the workspace icon
        List sliceIcons = AppIcons.getInstance().getIcons();

        if (sliceIcons != null && !sliceIcons.isEmpty())
            setIconImages(sliceIcons);

        // set current internal frame
        ws.activateFrame(0);

        // get the selected frame
        ContentFrame cFrame = ws.getSelectedContentFrame();

        // Frame 0 was activated just above. Loading is deferred with invokeLater so it runs after
        // the constructor returns; with no selected frame nothing is loaded.
        if (cFrame != null)
            loadFrameAsync(cFrame);

    }

    /**
     * Destroys the hosted workspace
     */
    public void disposeWorkspace(boolean removeOrder) {
        // A second call returns at once. Both internalize and deleteWorkspace end here, and the
        // fields are nulled at the end, so no step below may run twice.
        if (disposed)
            return;

        disposed = true;

        // Window listeners are removed before dispose() so the WINDOW_CLOSED event that dispose()
        // raises does not reach them.
        removeWindowStateListener(windowStateListener);
        removeWindowListener(windowStateListener);
        removeComponentListener(resizeListener);

        dispose();

        // remove the key stroke recorder
        keyStrokeManager.removeKeyStrokeListener(dockingListener);

        // release the key strokes
        keyStrokeManager.release();

        if (frameButton != null) {
            toolbarPanel.removeColumn(frameButton);
            frameButton = null;
        }

        activeFrame = null;

        if (layoutTracker != null)
            layoutTracker.release();

        // free toolbar resources
        toolbar.removeSelectionListener(toolbarListener);

        toolbarListener = null;
        toolbarPanel.removeColumn(toolbar);
        toolbarPanel.dispose();
        disposeToolbar(toolbar);
        toolbarPanel.dispose();
        disposeCheckButton(enableDockingItem);
        disposeCheckButton(autoArrangeItem);
        disposeCheckButton(showTitlebarsItem);

        // The workspace listeners are detached only while a manager is set; internalize detaches
        // them itself before calling in.
        if (workspaceManager != null) {
            // remove the workspace from the manager
            if (removeOrder)
                workspaceManager.removeWorkspacePane(workspace);

            workspaceManager.removeExternalWorkspace(this);
            workspace.removeFrameListener(windowListener);
            workspace.removeAutoArrangeListener(workspaceListener);
            workspace.removeMouseListener(frameMouseListener);
        }

        // From here workspace and workspaceManager are null, so anything reached afterwards must
        // cope with null fields.
        workspaceManager = null;
        workspace = null;
    }

    /**
     * Performs the action attached to a key stroke
     * @param actionId - the action command
     */
    final void processKeyStroke(KeyStroke key, String actionId) {
        // Starts false so that any failure in the lookup or the override falls through to
        // handleAction.
        boolean overridden = false;

        try {
            // fast mapping between a key and an action ID
            if (key == null)
                key = keyStrokeManager.findKeyStroke( actionId );

            // A null key with no stroke registered for actionId skips the overrides and goes
            // straight to handleAction.
            if (key != null) {
                // redirect the key stroke to the key suppliers
                overridden = KeyOverrideRegistry.getInstance().processOverride(key, this);
            }
        } catch (Throwable e) {
            ErrorReporter.report( e, getClass(), "External Workspace - process the action for a key stroke" );
        }

        // user defined key stroke associated with a command has not handled the action
        if (!overridden)
            handleAction(actionId);
    }

    /**
     * Returns the workspace hosted by the window
     *
     * @return WorkspaceDesktop
     */
    public WorkspaceDesktop getWorkspace() {
        return workspace;
    }

    /**
     * Internalize the workspace in place
     */
    public void internalize() {
        // clear the selected frame
        if (frameButton != null) {
            toolbarPanel.removeColumn(frameButton);
            frameButton = null;
        }

        // hide the external window
        setVisible(false);

        // un-register the external workspace associated with the workspace desktop
        workspace.removeFrameListener(windowListener);
        workspace.removeAutoArrangeListener(workspaceListener);
        workspace.removeMouseListener(frameMouseListener);

        // Local copies keep both references usable for the steps that follow, since
        // disposeWorkspace nulls the fields.
        WorkspaceDesktop ws = workspace;
        WorkspacesPane manager = workspaceManager;

        // internalize the workspace in place
        manager.externalizeWorkspace(workspace);

        // turn off the workspace autoarrange feature if an other workspace uses it
        if (ws.isAutoArrange() && manager.getWorkspaceCount() > 0)
            ws.setAutoArrange(false);

        // destroy the external workspace, it was replaced with a workspace inside the pane
        disposeWorkspace(false);
    }

    /**
     * Shows the workspace on a selected device
     */
    public void showOnDevice(GraphicsConfiguration config) {
        // the target config - retrieve the current config
        if (config == null)
            config = getGraphicsConfiguration();

        // set bounds to the usable size
        Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(config);
        // A null config uses the window's current one. Bounds are set to the usable area first, so
        // the later return to NORMAL leaves the window filling that area.
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // maximize the frame
        setExtendedState(MAXIMIZED_BOTH);

        // listen for the window focus changes
        addWindowFocusListener(new FocusTimeListener( this ));

        // make the frame in normal state
        setExtendedState(JFrame.NORMAL);

        // show the window
        setVisible(true);

        // request the focus
        toFront();
        requestFocusInWindow();
        requestFocus();

        // repaint the frame
        setVisible(true);
    }

    /**
     * Init the toolbar
     */
    private void initToolbar() {
        toolbar = createToolbar();

        // These replace the listeners made in the constructor; the toolbar and panel are
        // registered with the ones created here.
        toolbarMouseListener = new ToolbarMouseListener(this);
        toolbarPanel = new ColumnLayoutPanel(OrderEntry.getInstance());
        toolbarPanel.addColumn(toolbar);
        toolbarPanel.addMouseListener(toolbarMouseListener);

        refreshToolbar();

        frameButton = null;
        activeFrame = null;
        toolbarListener = new WorkspaceSelectionListener(this);

        toolbar.addSelectionListener(toolbarListener);

        setLayout(new BorderLayout(0, 0));
        add(toolbarPanel, BorderLayout.NORTH);
        add(workspace, BorderLayout.CENTER);

        setResizable(true);
    }

    /**
     * Asynchronously loads the current active frame that was just selected
     */
    final void loadFrameAsync(final ContentFrame desktop) {
        SwingUtils.invokeLater(new DesktopActivateTask(this, desktop));
    }

    /**
     * Asynchronously swaps a frame for a new one
     */
    final void swapFrameAsync(final ContentFrame desktop) {
        SwingUtils.invokeLater(new DesktopDeactivateTask(this, desktop));
    }

    /**
     * Creates the buttons that are added with respect to the user preferences
     */
    public void refreshToolbar() {
        // remove the default buttons from workspace toolbar
        toolbar.removeGroup("default");
        // Dropping and re-adding the group rebuilds it from scratch, so repeated calls do not
        // stack tools.
        toolbar.addGroup("default");

        ExternalToolbar groupsVector = new ExternalToolbar("External Workspace");

        // take each node and create the toolbar button
        Vector buttonsVector = groupsVector.getToolbarItems();
        boolean bigIcons = groupsVector.isLargeIcons();

        for (int i = 0; i < buttonsVector.size(); i++) {
            // The visible flag decides both whether the tooltip gets the video help hint and
            // whether the button gets menuActionListener.
            ToolbarAction toolbarAction = (ToolbarAction) buttonsVector.get(i);

            // add the video help hint to the tooltip
            String help = toolbarAction.visible ? VideoHelp.withHelpHint(toolbarAction.tooltip) : toolbarAction.tooltip;

            // intercept the creation of the special buttons
            if (toolbarAction.key.equals("Enable docking")) {
                // The label names what a click will do: a selected docking item reads Disable
                // docking.
                if (enableDockingItem.isSelected2()) {
                    String label = Messages.getMessage("MenuItems", "Disable docking");

                    updateItemIcon(label, enableDockingItem, bigIcons, toolbarAction.smallIcon, toolbarAction.largeIcon);

                    toolbar.addTool("default", toolbarAction.key, enableDockingItem);
                }
                else {
                    String label = Messages.getMessage("MenuItems", "Enable docking");

                    updateItemIcon(label, enableDockingItem, bigIcons, toolbarAction.smallIcon, toolbarAction.largeIcon);

                    toolbar.addTool("default", toolbarAction.key, enableDockingItem);
                }
            }
            // init autoarrange button
            else if (toolbarAction.key.equals("Auto Arrange")) {
                updateItemIcon(toolbarAction.label, autoArrangeItem, bigIcons, toolbarAction.smallIcon, toolbarAction.largeIcon);

                toolbar.addTool("default", toolbarAction.key, autoArrangeItem);
            }
            // init show/hide titlebars button
            else if (toolbarAction.key.equals("Show Titlebars")) {
                updateItemIcon(toolbarAction.label, showTitlebarsItem, bigIcons, toolbarAction.smallIcon, toolbarAction.largeIcon);

                toolbar.addTool("default", toolbarAction.key, showTitlebarsItem);
            }

            // create a button
            else {
                // load the icon
                String icon = null;

                // Large icons use largeIcon at 36 by 36 pixels, otherwise smallIcon at 20 by 20,
                // matching updateItemIcon.
                if (bigIcons)
                    icon = toolbarAction.largeIcon;
                else
                    icon = toolbarAction.smallIcon;

                // add the button to toolbar
                ToolBarButton button = createMenuButton(toolbarAction.label, toolbarAction.key, icon, help, bigIcons, toolbarAction.visible);

                toolbar.addTool("default", toolbarAction.key, button);
            }
        }

        // Layout is requested once after all tools are added. The menu state is then pushed so the
        // Delete, Rename and Rename Workspace tools match the current selection.
        toolbarPanel.requestLayout();

        // update the state of the toolbar
        updateMenuState();
    }

    /**
     * Creates the workspace local toolbar with proper group
     */
    private ToolsBar createToolbar() {
        // create the toolbar,  use the symbol interface
        toolbar = new ToolsBar("External Workspace", OrderEntry.getInstance());
        toolbar.addGroup("default");
        toolbar.addActionListener(commandListener);

        return toolbar;
    }

    /**
     * Creates a toolbar button
     */
    private ToolBarButton createMenuButton(String label, String key, String iconName, String hint, boolean bigIcons, boolean hasVideoHelp) {
        ToolBarButton button = new ToolBarButton(key, IconLoader.loadIcon(iconName));

        button.setPadded(true);

        if (bigIcons)
            button.setButtonSize(36, 36);
        else
            button.setButtonSize(20, 20);

        // show only the label
        button.setName(label);

        // register for simplifying the life cycle
        button.addActionListener(commandListener);

        // The video help listener is attached only when the action declares video help and the
        // product enables it.
        if (hasVideoHelp && ProductConfig.isVideoHelpEnabled())
            button.addClickListener(menuActionListener);

        button.setToolTipText(hint);

        return button;
    }

    /**
     * Disposes a button
     */
    private void disposeButton(ToolBarButton button) {
        button.removeClickListener(menuActionListener);
        button.removeActionListener4(commandListener);
        button.dispose();
    }

    /**
     * Creates a check button
     */
    private GradientButton createCheckButton(String key, String iconName, String hint) {
        final GradientButton button = new GradientButton(key, hint);

        // Always starts at 20 by 20; refreshToolbar resizes it to 36 by 36 through updateItemIcon
        // when large icons are on.
        button.setWidth(20);
        button.setHeight(20);

        button.setIcon(IconLoader.loadIcon(iconName));

        // register for simplifying the life cycle
        button.addToggleListener(commandListener);

        if (ProductConfig.isVideoHelpEnabled()) {
            button.addActionListener(menuActionListener);
        }

        button.setToolTipText(hint);

        return button;
    }

    /**
     * Creates the toggle button for auto arrange
     */
    private AutoArrangeBadge createAutoArrangeButton(String key, String iconName, String hint) {
        AutoArrangeBadge button = new AutoArrangeBadge(this, key, hint);

        button.setIcon(IconLoader.loadIcon(iconName));
        button.setWidth(20);
        button.setHeight(20);

        // register for simplifying the life cycle
        button.addToggleListener(commandListener);

        if (ProductConfig.isVideoHelpEnabled()) {
            button.addActionListener(menuActionListener);
        }

        button.setToolTipText(hint);

        return button;
    }

    /**
     * Updates the button icons
     */
    final void updateItemIcon(String label, GradientButton button, boolean bigIcons, String smallIcon, String largeIcon) {
        if (bigIcons) {
            button.setDimensions(36, 36);
            button.setIcon(IconLoader.loadIcon(largeIcon));
        }
        else {
            button.setDimensions(20, 20);
            button.setIcon(IconLoader.loadIcon(smallIcon));
        }

        // show only the label
        button.setName(label);
    }

    /**
     * Disposes a toolbar already applied
     */
    private void disposeToolbar(ToolsBar toolbar) {
        for (Enumeration e = toolbar.getGroupNames(); e.hasMoreElements();) {
            // disposes  a group
            String groupName = (String) e.nextElement();
            for (Enumeration g = toolbar.getGroupTools(groupName); g.hasMoreElements();) {
                // disposes each button from the group
                String toolName = (String) g.nextElement();
                Component tool = toolbar.getGroupTool(groupName, toolName);

                try {
                    // check if the button is a toolbar button or a custom button
                    if (tool == enableDockingItem || tool == autoArrangeItem || tool == showTitlebarsItem)
                        continue;

                    // dispose the button
                    if (tool instanceof ToolBarButton)
                        disposeButton((ToolBarButton) tool);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            toolbar.removeGroup(groupName);
        }

        toolbar.dispose();
    }

    /**
     * Disposes a check button
     */
    private void disposeCheckButton(GradientButton button) {
        button.removeActionListener4(commandListener);
        button.removeActionListener2(menuActionListener);

        button.dispose();
    }

    /**
     * Updates the autoarrange value depending on workspace state
     */
    private void updateAutoArrangeValue() {
        int frameCount = 0;

        // Any failure, including a null workspace after disposal, is treated as zero frames.
        try {
            frameCount = workspace.getFrameCount();
        } catch (Throwable t) {
            frameCount = 0;
        }

        autoArrangeItem.setCount(frameCount);
    }

    public void refreshAutoArrange() {
        updateAutoArrangeValue();
    }

    /**
     * Restores the window from an element (tag)
     */
    public void loadFromElement(XmlNode tag) {
        // internal frame toolbar button settings
        XmlNode vector = findChildById(tag, "toolsbar");

        if (vector != null)
            toolbar.loadFromXml(vector);

        // program the correct window size - guarantee the external window is visible
        int x = 0, y = 0, width = 800, height = 600;

        // Values are parsed in order and parsing stops at the first failure, so earlier ones stay.
        // For example, x=10, y=20, width=abc gives bounds 10, 20, 800, 600.
        try {
            x = Integer.parseInt(tag.getAttribute("x"));
            y = Integer.parseInt(tag.getAttribute("y"));

            width = Integer.parseInt(tag.getAttribute("width"));
            height = Integer.parseInt(tag.getAttribute("height"));

        } catch (NumberFormatException e) {
            ErrorReporter.report( e, getClass(), "can't load external workspace bounds" );
        } catch (NullPointerException e) {
            ErrorReporter.report( e, getClass(), "can't load external workspace bounds" );
        }

        // Bounds are set before the extended state, so a restored maximized window keeps these as
        // its normal bounds.
        setBounds(x, y, width, height);

        try {
            int state = Integer.parseInt(tag.getAttribute("state"));
            // restore Maximized state for the window, if the window was previously maximized
            setExtendedState(state);
        }
        catch (Throwable t) {
            ErrorReporter.report( t, getClass(), "can't load or apply state" );
        }
    }

    /**
     * Converts the workspace to an element (tag)
     *
     * @return XmlNode
     */
    public XmlNode toElement() {
        XmlNode tag = new XmlNode("ext_workspace");

        // retrieve the workspace
        if (workspace == null)
            return tag;

        tag.setAttribute("x", String.valueOf(getBounds().x));
        tag.setAttribute("y", String.valueOf(getBounds().y));

        tag.setAttribute("width", String.valueOf(getBounds().width));
        tag.setAttribute("height", String.valueOf(getBounds().height));

        // push the toolbars local to the internal frame
        XmlNode xmlToolbar = toolbar.toXml();
        // The id must stay toolsbar, because loadFromElement looks the toolbar up by it.
        xmlToolbar.setAttribute("id", "toolsbar");

        tag.addChild(xmlToolbar);

        // assign variables
        tag.setAttribute("id", workspace.getDesktopName());

        // save the window state
        tag.setAttribute("state", String.valueOf(getExtendedState()));

        return tag;
    }

    /**
     * Updates the state
     */
    final void updateMenuState() {
        // workspaceManager is dereferenced here, so this must not run after disposeWorkspace. It
        // is asked about renaming only when a frame mark exists. Each flag is applied both to the
        // manager's menu and to whether the tool is present in the default group.
        boolean flag = frameButton != null;

        // a mark exists only if there are frames (of various types)
        boolean canRename = frameButton != null ? workspaceManager.canRenameActiveWorkspace() : false;

        // manage local frames
        setWorkspaceFlag("Rename Frame", canRename);

        // detect the active delete
        setWorkspaceFlag("Delete Frame", flag);

        // register/ remove the key bindings
        if (flag)
            toolbar.addGroupTool("default", "Delete Frame");
        else
            toolbar.removeGroupTool("default", "Delete Frame");

        if (canRename)
            toolbar.addGroupTool("default", "Rename Frame");
        else
            toolbar.removeGroupTool("default", "Rename Frame");

        // update the autoarrange state
        updateAutoArrangeValue();

        // enable the workspace menu item
        boolean enabled = workspaceManager.hasNoActiveWorkspace();

        setWorkspaceFlag("Rename Workspace", enabled);

        if (enabled)
            toolbar.addGroupTool("default", "Rename Workspace");
        else
            toolbar.removeGroupTool("default", "Rename Workspace");
    }

    /**
     * Set the menu item state to give a toolbar button
     *
     * @param name -  the menu name
     */
    private void setWorkspaceFlag(String name, boolean flag) {
        workspaceManager.setMenuActionEnabled(name, flag);
    }

    /**
     * Sets the enabled state of menu items
     */
    private void applyToggle(String ch, boolean value) {
        // While the workspaces frame disallows it, nothing changes, not even the check mark.
        if (!CVSApplication.getInstance().getWorkspacesFrame().isSettingsAllowed())
            return;

        // set the docking state
        if (ch.equals("Enable docking")) {
            // The check mark follows the request even without a workspace. The manager's frame
            // style and the workspace docking change only while a workspace is hosted.
            enableDockingItem.setSelectedNoNotify(value);

            // update the docking state on the current workspace if different with requested state
            if (workspace != null) {
                // set the workspace FramesStyle value
                workspaceManager.setInternalFrames(value);
                workspace.setDockingEnabled(value);
            }
        }

        if   (ch.equals("Auto Arrange")) {
            if(workspace != null) {
                // The undo snapshots bracket the change: oldAction is taken before and newAction
                // after, and they are registered as a pair.
                AutoArrangeAction oldAction = new AutoArrangeAction(workspace);

                // set the autoarrange option
                setAutoArrangeMode(value);

                AutoArrangeAction newAction = new AutoArrangeAction(workspace);

                UndoManager.ensureInstance().addUndoable(oldAction, newAction);
            }
        }
        else if (ch.equals("Show Titlebars")) {
            // set the titlebar state
            showTitlebarsItem.setSelectedNoNotify(value);

            if (workspace != null) {
                workspace.getSettings().getProperty("Show the titlebar").setValue(Boolean.valueOf(value));
            }
        }
    }

    /**
     * Executes the AWT menu command, or toolbar button command
     */
    public void handleAction(String command) {
        // delete the current workspace
        if (command.equals("Delete Workspace"))
            deleteWorkspace();

        else if (command.equals("Rename Workspace")) {
            if (workspace != null)
                workspaceManager.renameWorkspace(workspace);
        }

        // change the workspace location
        else if (command.equals("Internalize Workspace"))
            internalize();

            // customize the toolbar
        else if (command.equals("Customize main toolbar"))
            toolbar.customize(this);

        // add the new frame
        else if (command.equals("New Frame")) {
            if (workspace != null) {
                workspaceManager.newFrame(workspace, this);
                // The item is resynced from the workspace after the frame is added, so it shows
                // whatever state newFrame left.
                autoArrangeItem.setSelectedNoNotify(workspace.isAutoArrange());
            }

            updateMenuState();
        }

        // rename the current active frame
        else if (command.equals("Rename Frame")) {
            if (workspace != null)
                workspace.renameActiveFrame();
        }

        // delete the active frame
        else if (command.equals("Delete Frame")) {
            if (workspace != null)
                workspace.markWorkspaces();

            updateMenuState();
        }

        // apply a template
        else if (command.equals("Set Template")) {
            // let the user choose the template
            WorkspaceTemplate template = workspaceManager.selectTemplate(workspace);

            if (template != null) {
                ApplyTemplateAction oldAction = new ApplyTemplateAction(workspace);

                if (workspace != null)
                    workspace.applyTemplate(template);

                // Applying a template always turns auto arrange on and realigns; the undo pair
                // brackets both changes.
                setAutoArrangeMode(true);

                if (workspace != null) {
                    ApplyTemplateAction newAction = new ApplyTemplateAction(workspace);

                    UndoManager.ensureInstance().addUndoable(oldAction, newAction);
                }
            }
        }

        else if (command.equals("Auto Arrange")) {
            // Each toggle passes the inverse of the current selection, so every command flips the
            // state.
            // The workspace state is flipped; a click may already have toggled the button.
            applyToggle(command, workspace != null ? !workspace.isAutoArrange() : !autoArrangeItem.isSelected2());
        }

        else if (command.equals("Enable docking"))
            applyToggle(command, workspace != null ? !workspace.isDocking() : !enableDockingItem.isSelected2());

        else if (command.equals("Show Titlebars"))
            applyToggle(command, workspace != null ? !((Boolean) workspace.getSettings().getProperty("Show the titlebar").getValue()).booleanValue() : !showTitlebarsItem.isSelected2());

        else if (command.equals("Print")) {
            if (workspace != null)
                workspace.registerTarget();
        }

        else if (command.equals("Publish"))
            publish();

            // run the undo facility
        else  if (command.equals("Undo"))
            UndoManager.ensureInstance().undo();

            // redo the action, if any is possible
        else if (command.equals("Redo"))
            UndoManager.ensureInstance().redo();
    }

    /** Syntesize a workspace publish call */
    private void publish() {
        try {
            HashMap attributes = new HashMap(1);
            attributes.put("workspace", workspace.getWorkspaceName());

            // invokeAndWait blocks the caller until the task has run. Any failure, including a
            // null workspace, is reported rather than thrown.
            SwingUtils.invokeAndWait(new PublishWorkspaceTask(this, attributes));

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Publish Workspace");
        }
    }

    /**
     * Init the external workspace default keystrokes
     */
    private void registerKeyStrokes() {
        // get the local module keystrokes
        CVSModulesFactory factory = CVSModulesFactory.getInstance();
        // Module keystrokes are registered first, then the fixed ones below. The fixed action IDs
        // must match the command strings that handleAction compares against.
        Vector options = factory.getNames();

        for (int i = 0; i < options.size(); i++) {
            KeyActionDescriptor key = factory.getOption((String) options.elementAt(i));

            // enable the key stroke
            if (key != null)
                keyStrokeManager.registerAction(key, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        // registers the keystroke to display help
        KeyStroke k = KeyStrokes.getAltKeyStroke(KeyStrokes.ctrlH);

        // A null stroke skips registration. WHEN_IN_FOCUSED_WINDOW makes each stroke fire
        // whichever component in this window has focus.
        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Help Topics", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Auto Arrange keystroke
        k = KeyStrokes.shiftF3;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Auto Arrange", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Internalize Workspace keystroke
        k = KeyStrokes.internalizeKey;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Internalize Workspace", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the New Frame keystroke
        k = KeyStrokes.ctrlShiftN;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("New Frame", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Rename Frame keystroke
        k = KeyStrokes.ctrlShiftR;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Rename Frame", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Delete Frame keystroke
        k = KeyStrokes.ctrlShiftD;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Delete Frame", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Set Template keystroke
        k = KeyStrokes.F3;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Set Template", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Print keystroke
        k = KeyStrokes.ctrlBackspace;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Print", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Show Titlebars keystroke
        k = KeyStrokes.ctrlT;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Show Titlebars", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Enable Docking keystroke
        k = KeyStrokes.ctrlShiftG;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Enable docking", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Undo keystroke
        k = KeyStrokes.ctrlZ;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Undo", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // registers the Redo keystroke
        k = KeyStrokes.ctrlY;

        if (k != null)
            keyStrokeManager.registerAction(new KeyActionDescriptor("Redo", k.getKeyCode(), k.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Retrives a child element by it's ID
     * @param parent
     * @param id
     * @return the child, if found; otherwise, null
     */
    static XmlNode findChildById(XmlNode parent, String id) {
        // first level only
        Vector nodes = parent.getChildren();

        // The first direct child whose id equals the given one wins; children without an id are
        // skipped.
        for (int i = 0; i < nodes.size(); i++) {
            XmlNode node = (XmlNode)nodes.elementAt(i);

            String nodeId = node.getAttribute("id");

            if (nodeId != null && nodeId.equals(id))
                return node;
        }

        return null;
    }

    public void setDockingEnabled(boolean value) {
        enableDockingItem.setSelectedNoNotify(value);
    }

    /**
     * Displays a confirmation dialog, before deleting the workspace
     */
    final void confirmDelete() {
        // the name of the workspace
        String key = workspace.getWorkspaceName();

        // this is used as the confirmation message
        HashMap map = new HashMap(1);
        map.put("workspace", key);

        // this is the confirmation dialog
        ConfirmationDialog dialog = new ConfirmationDialog(
                Messages.getMessage("General", "delete_workspace_confirmation", map),
                true,
                "Yes",
                "No",
                null, null,
                IconLoader.loadIcon("Close Modern Large")
        );
        // The dialog is cleaned up on both paths. On No, the window is shown again and the
        // workspace is kept.
        dialog.showPopupTitled(this, CVS.i18n.Messages.getMessage("General", "dialog_confirmation"), true);

        /** do not remove the workspace if not confirmed yes */
        if (!dialog.wasConfirmed()) {
            // reset the visible state
            setVisible(true);

            // free resources
            dialog.release();
        }
            /**  delete the selected workspace */
        else {
            deleteWorkspace();

            // free resources
            dialog.release();
        }
    }

    /**
     * Deletes the workspace
     */
    private void deleteWorkspace() {
        // remove the selected workspace
        OpenExternalWorkspaceAction action = new OpenExternalWorkspaceAction(workspaceManager, workspace);
        CloseExternalWorkspaceAction undoAction = new CloseExternalWorkspaceAction(workspaceManager, workspace);

        // The undo pair and cleanupFor must run before disposeWorkspace, which nulls workspace and
        // workspaceManager.
        UndoManager.ensureInstance().addUndoable(action, undoAction);

        // if there is a Mobile Data frame in the workspace set flag ON to prevent MD frame from reopening at session startup
        if(workspace instanceof MobileDesktopFrameManager) {
            GeneralSettings.getInstance().setValue("Hide the Mobile Data", Boolean.valueOf(true));
        }
        ExternalFrameManager2.getInstance().cleanupFor(workspace);
        // Passing true also removes the workspace pane from the manager; internalize passes false.
        disposeWorkspace(true);
    }

    /**
     * Sets the autoarrange mode
     */
    public void setAutoArrangeMode(boolean autoArrange) {
        applyAutoArrange(autoArrange, true);
    }

    /**
     * Sets the autoarrange mode
     */
    public void applyAutoArrange(boolean autoArrange, boolean realign) {
        // setAutoArrangeMode always passes realign as true; call this directly to pass false.
        // workspace must still be set.
        autoArrangeItem.setSelectedNoNotify(autoArrange);

        // send the new value to workspace
        workspace.setAutoArrangeEnabled(autoArrange, realign);
    }

    public void handleChange(ColorTarget source) {
        if (workspace != null)
            workspace.setGround(source);
    }

    /**
     * Adds a keystroke to an action ID
     *
     * @param actionId - the action command
     */
    @Override
    public void addKeyStroke(String actionId, KeyStroke key) {
        // Before the keyboard manager exists, these calls do nothing or report false.
        if (keyStrokeManager == null)
            return;

        keyStrokeManager.registerAction(new KeyActionDescriptor(actionId, key.getKeyCode(), key.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Removes a keystroke from an action ID
     */
    @Override
    public void removeKeyStroke(String actionId, KeyStroke key) {
        if (keyStrokeManager == null)
            return;

        keyStrokeManager.unregisterAction(new KeyActionDescriptor(actionId, key.getKeyCode(), key.getModifiers()), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Checks if the keystroke is registered for the action
     *
     * @return boolean
     */
    @Override
    public boolean consumeKeyStroke(String actionId, KeyStroke key) {
        if (keyStrokeManager == null)
            return false;

        return keyStrokeManager.isKeyStrokeRegistered(actionId, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Checks if the overrides registered at a supplier (this) support the declared action
     *
     * @param actionId - the action ID
     */
    @Override
    public boolean hasAction(String actionId) {
        if (keyStrokeManager == null)
            return false;

        return keyStrokeManager.isActionRegistered(actionId);
    }

    private FrameActivityListener workspaceListener;
    /** Listens for the workspace frame events */
    private ExternalFrameListener windowListener;
    /** Listens for window-s state changes */
    private WorkspaceWindowListener windowStateListener;

    /** Listens for toolbar selections */
    private WorkspaceSelectionListener toolbarListener;
    /** Listens for mouse events for toolbar instance */
    private ToolbarMouseListener toolbarMouseListener;
    /** Listens for commands */
    private CommandListener commandListener;

    /** Listens for menu commands */
    protected MainActionListener menuActionListener = new MainActionListener(this);

    /** Listens for mouse events on the workspace */
    private WorkspaceMouseListener frameMouseListener;

    /** Listens for workspaces resize events */
    private WorkspaceResizeListener resizeListener;

    /** Listens for keystrokes recorded at the workspace */
    private DockingListener dockingListener;

    /** The hosted workspace */
    WorkspaceDesktop workspace;

    /** Workspaces manager were the external window was created */
    WorkspacesPane workspaceManager;

    /** Items described below will be inserted at toolbar */
    AutoArrangeBadge autoArrangeItem;
    private GradientButton enableDockingItem;
    private GradientButton showTitlebarsItem;

    /** Toolbar instance */
    ToolsBar toolbar;
    /** Toolbar panel  */
    ColumnLayoutPanel toolbarPanel;

    /** The keystroke manager */
    private KeyboardManager keyStrokeManager;

    /** The selected frame */
    ContentFrame activeFrame;
    /** The selected frame toolbar button */
    ToolsBar frameButton;

    /** synchronization lock */
    Object lock;

    /** The overlay manager */
    private OverlayManager layoutTracker;

    /** Disposed flag */
    private boolean disposed;
}
