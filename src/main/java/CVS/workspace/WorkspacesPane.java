package CVS.workspace;

import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.M.linked.FrameGroupManager;
import CVS.M.panels.PreferencesDialog;
import CVS.M.staticworkspace.StaticWorkspace;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The workspaces of the main window: one tab per internal workspace desktop, plus the workspaces
 * shown in their own windows (ExternalWorkspace). It creates the desktops, keeps the persistent
 * frames that follow the selected workspace, stores the layout as XML and tells its listeners
 * about workspaces and frames.
 */
public class WorkspacesPane extends CloseAndMaxTabbedPane implements WorkspaceView, FrameCloseListener, FrameCollection,
        FrameStateChangeListener, FrameLifecycleListener
{
    private static final String TAB_ACTIONS_KEY = "workspaces";

    private SettingsStore settingsStore;
    private StateHolder stateHolder;
    private IndexListener progressListener;
    private WorkspacesFrame owner;
    private KeyBindingRegistry keyBindings;

    private final FrameNameRegistry frameNames = new FrameNameRegistry();
    private final FrameGroupManager groupManager = new FrameGroupManager();
    /**
     * The content frames opened in their own windows, saved as "externalFrames".
     */
    private final ExternalFrameManager externalFrames;
    /**
     * Every workspace, internal (a tab) or external (own window), in creation order.
     */
    private final Vector desktops = new Vector();
    /**
     * The windows of the externalized workspaces.
     */
    Vector externalWorkspaces = new Vector();
    private final Vector persistentFrames = new Vector();

    private final ObjectList ownerListeners = new ObjectList(1);
    private final ObjectList workspaceListeners = new ObjectList(1);
    private final ObjectList menuListeners = new ObjectList(1);
    private final ObjectList newsListeners = new ObjectList(1);

    private final HashSet disabledActions = new HashSet();
    private ToolsBar mainToolsBar;
    private Font workspaceFont;
    private boolean titlebarsVisible = true;
    private boolean titlebarsChanged;
    private boolean docking;
    private boolean linked;
    private boolean bringToFront;
    private boolean loadingSettings;
    private boolean released;
    private int workspaceCounter;
    private WorkspaceDesktop lastSelected;
    private final SelectionRelay selectionRelay = new SelectionRelay(this);

    public WorkspacesPane(SettingsStore settingsStore, StateHolder stateHolder, IndexListener progressListener,
            WorkspacesFrame owner, KeyBindingRegistry keyBindings)
    {
        super(JTabbedPane.SCROLL_TAB_LAYOUT);
        // again, now that the tab UI stands: the tab strip hands its clicks on to mouseClicked2
        setTabPlacement(JTabbedPane.TOP);
        this.settingsStore = settingsStore;
        this.stateHolder = stateHolder;
        this.progressListener = progressListener;
        this.owner = owner;
        this.keyBindings = keyBindings;
        externalFrames = new ExternalFrameManager(settingsStore, frameNames, groupManager, this);
        addChangeListener(selectionRelay);
        addMouseListener(new FrameMouseListener(this));
    }

    public void release()
    {
        if (released)
        {
            return;
        }
        released = true;
        removeChangeListener(selectionRelay);
        for (int i = externalWorkspaces.size() - 1; i >= 0; i--)
        {
            ((ExternalWorkspace) externalWorkspaces.elementAt(i)).disposeWorkspace(false);
        }
        externalWorkspaces.clear();
        for (int i = 0; i < desktops.size(); i++)
        {
            ((WorkspaceDesktop) desktops.elementAt(i)).release();
        }
        desktops.clear();
        persistentFrames.clear();
        removeAll();
        groupManager.release();
        ownerListeners.clear();
        workspaceListeners.clear();
        menuListeners.clear();
        newsListeners.clear();
        settingsStore = null;
        stateHolder = null;
        progressListener = null;
        owner = null;
        keyBindings = null;
    }

    /**
     * Called before the application saves and shuts down: the external workspace windows are
     * hidden.
     */
    public void stop()
    {
        for (int i = 0; i < externalWorkspaces.size(); i++)
        {
            ((ExternalWorkspace) externalWorkspaces.elementAt(i)).setVisible(false);
        }
        externalFrames.closeWorkspace();
    }

    /**
     * The manager of the external content frames.
     */
    public WorkspaceManager getExternalFrameManager()
    {
        return externalFrames;
    }

    // ------------------------------------------------------------------ listeners

    public void addOwnerListener(FrameStateObserver l)
    {
        ownerListeners.add(l);
    }

    public void removeOwnerListener(FrameStateObserver l)
    {
        ownerListeners.removeIdentity(l);
    }

    public void addWorkspaceListener(WorkspaceObserver l)
    {
        workspaceListeners.add(l);
    }

    public void removeWorkspaceListener(WorkspaceObserver l)
    {
        workspaceListeners.removeIdentity(l);
    }

    public void addMenuListener(FrameStateListener2 l)
    {
        menuListeners.add(l);
        for (int i = 0; i < desktops.size(); i++)
        {
            ((WorkspaceDesktop) desktops.elementAt(i)).addAutoArrangeListener(l);
        }
    }

    public void removeMenuListener(FrameStateListener2 l)
    {
        menuListeners.removeIdentity(l);
        for (int i = 0; i < desktops.size(); i++)
        {
            ((WorkspaceDesktop) desktops.elementAt(i)).removeAutoArrangeListener(l);
        }
    }

    public void addNewsListener(FrameListener l)
    {
        newsListeners.add(l);
    }

    public void removeNewsListener(FrameListener l)
    {
        newsListeners.removeIdentity(l);
    }

    /**
     * Event kinds passed to fireWorkspaceEvent.
     */
    private static final int OPEN = 0, CLOSE = 1, SAVE = 2, RENAME = 3, REFRESH = 4;

    private void fireWorkspaceEvent(int kind, WorkspaceDesktop desktop)
    {
        WorkspaceKey key = (desktop == null) ? null : desktop.getIdentity();
        for (int i = 0; i < workspaceListeners.size(); i++)
        {
            try
            {
                WorkspaceObserver l = (WorkspaceObserver) workspaceListeners.get(i);
                switch (kind)
                {
                    case OPEN: l.onOpen(key); break;
                    case CLOSE: l.onClose(key); break;
                    case SAVE: l.onSave(key); break;
                    case RENAME: l.onRename(key); break;
                    default: l.onRefresh(); break;
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "notify workspace listener");
            }
        }
    }

    void fireFrameChanged(WorkspaceDesktop desktop, ContentFrame frame)
    {
        WorkspaceKey key = (desktop == null) ? null : desktop.getIdentity();
        for (int i = 0; i < workspaceListeners.size(); i++)
        {
            try
            {
                ((WorkspaceObserver) workspaceListeners.get(i)).onFrameChanged(key, frame);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "notify frame change");
            }
        }
    }

    private void fireTitlebarsChanged(boolean visible, WorkspaceDesktop desktop)
    {
        for (int i = 0; i < ownerListeners.size(); i++)
        {
            try
            {
                ((FrameStateObserver) ownerListeners.get(i)).onFrameStateUpdated(visible, desktop);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "notify titlebar state");
            }
        }
    }

    private void fireFrameReleased(WorkspaceFrame frame)
    {
        for (int i = 0; i < newsListeners.size(); i++)
        {
            try
            {
                ((FrameListener) newsListeners.get(i)).onFrameReleased(frame);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "notify frame release");
            }
        }
    }

    // ------------------------------------------------------------------ workspace model

    /**
     * The class of desktop made for each workspace kind: 1 trading, 2 chart-linked, 3 mobile,
     * 4 quote monitor, 5 the static workspace, any other a regular workspace whose frames can be
     * linked.
     */
    private WorkspaceDesktop createDesktop(ApplicationKind kind)
    {
        String id = kind.getKey();
        String name = kind.getLabel();
        WorkspaceDesktop desktop;
        switch (kind.getType())
        {
            case 1:
                desktop = new Workspace(id, name, settingsStore, frameNames, this, this, this, this,
                        (Contract) kind.getValue());
                break;
            case 2:
                desktop = new ChartLinkedDesktopPane(id, name, settingsStore, frameNames, this, this, this, this,
                        (Contract) kind.getValue());
                break;
            case 3:
                desktop = new MobileDesktopFrameManager(id, name, settingsStore, frameNames, this, this, this, this);
                break;
            case 4:
                desktop = new QuoteMonitorWindow(id, name, settingsStore, frameNames, this, this, this, this);
                break;
            case 5:
                desktop = new WorkspaceDesktop2(id, name, settingsStore, frameNames, this, this, this, this, groupManager);
                break;
            default:
                desktop = new GroupedWorkspaceWindow(id, name, settingsStore, frameNames, this, this, this, this,
                        groupManager);
                break;
        }
        desktop.setLayoutStrategy(keyBindings);
        desktop.setInternalMode(kind.isVisible());
        desktop.addFrameListener(this);
        for (int i = 0; i < menuListeners.size(); i++)
        {
            desktop.addAutoArrangeListener((FrameStateListener2) menuListeners.get(i));
        }
        if (workspaceFont != null)
        {
            desktop.updateFont(workspaceFont);
        }
        return desktop;
    }

    /**
     * A workspace id not yet used by any workspace of the pane.
     */
    private String newWorkspaceId()
    {
        String id;
        do
        {
            id = "Workspace_" + (++workspaceCounter);
        }
        while (findDesktopById(id) != null);
        return id;
    }

    /**
     * A "Workspace N" name not yet used by any workspace of the pane.
     */
    private String newWorkspaceName()
    {
        String base = Messages.getMessage("General", "Workspace");
        int n = 1;
        while (indexOfWorkspaceName(base + " " + n) >= 0 || findExternal(base + " " + n) != null)
        {
            n++;
        }
        return base + " " + n;
    }

    private ExternalWorkspace findExternal(String workspaceName)
    {
        for (int i = 0; i < externalWorkspaces.size(); i++)
        {
            ExternalWorkspace ext = (ExternalWorkspace) externalWorkspaces.elementAt(i);
            WorkspaceDesktop ws = ext.getWorkspace();
            if (ws != null && workspaceName.equals(ws.getWorkspaceName()))
            {
                return ext;
            }
        }
        return null;
    }

    private WorkspaceDesktop findDesktopById(String id)
    {
        for (int i = 0; i < desktops.size(); i++)
        {
            WorkspaceDesktop d = (WorkspaceDesktop) desktops.elementAt(i);
            if (id.equals(d.getDesktopName()))
            {
                return d;
            }
        }
        return null;
    }

    /**
     * Adds a workspace of the given kind as the last tab and selects it.
     */
    public WorkspaceDesktop addWorkspace(ApplicationKind kind)
    {
        return addWorkspaceAt(kind, getTabCount());
    }

    /**
     * Adds a workspace of the given kind as the tab at index and selects it. A kind whose
     * visible flag is off becomes an external workspace window instead of a tab.
     */
    public WorkspaceDesktop addWorkspaceAt(ApplicationKind kind, int index)
    {
        WorkspaceDesktop desktop = createDesktop(kind);
        desktops.addElement(desktop);
        if (kind.isVisible())
        {
            insertTab(desktop.getWorkspaceName(), null, desktop, null, Math.max(0, Math.min(index, getTabCount())));
            setSelectedComponent(desktop);
        }
        else
        {
            openExternal(desktop);
        }
        fireWorkspaceEvent(OPEN, desktop);
        return desktop;
    }

    /**
     * Loaded through a WorkspaceLoader as saved workspaces are, so that the content pane manager
     * starts and fills the frames opened on it.
     */
    public void addDefaultWorkspace()
    {
        WorkspaceLoader loader = new WorkspaceLoader(stateHolder, progressListener);
        addStaticWorkspace(loader);
        WorkspaceDesktop desktop = addWorkspace(new ApplicationKind((byte) 0, newWorkspaceId(), newWorkspaceName()));
        loader.addWorkspace(desktop);
        loader.start();
    }

    /**
     * The static workspace, when settings/config_static_workspace.xml enables it: a tab of its own
     * with the frames of its saved view, kept by Save Static Workspace rather than with the
     * desktop.
     */
    private void addStaticWorkspace(WorkspaceLoader loader)
    {
        StaticWorkspace staticWorkspace = StaticWorkspace.getInstance();
        if (staticWorkspace.isEnabled() && findDesktopById(staticWorkspace.getId()) == null)
        {
            WorkspaceDesktop2 desktop = (WorkspaceDesktop2) addWorkspace(new ApplicationKind((byte) 5, staticWorkspace.getId(),
                    staticWorkspace.getTitle()));
            desktop.restoreSelection();
            loader.addWorkspace(desktop);
        }
    }

    /**
     * Creates a new regular workspace; with showTemplates the user then picks its layout template.
     */
    public void newWorkspace(boolean showTemplates)
    {
        WorkspaceDesktop desktop = addWorkspace(new ApplicationKind((byte) 0, newWorkspaceId(), newWorkspaceName()));
        if (showTemplates)
        {
            chooseTemplate(desktop);
        }
    }

    /**
     * Opens the workspace with the given id, or a new one with that id and name.
     */
    public void openWorkspace(String workspaceName, String guid)
    {
        WorkspaceDesktop desktop = (guid == null) ? null : findDesktopById(guid);
        if (desktop == null)
        {
            int index = indexOfWorkspaceName(workspaceName);
            desktop = (index >= 0) ? getWorkspaceAt(index) : null;
        }
        if (desktop == null)
        {
            desktop = addWorkspace(new ApplicationKind((byte) 0, (guid == null) ? newWorkspaceId() : guid,
                    (workspaceName == null) ? newWorkspaceName() : workspaceName));
        }
        selectWorkspace(desktop);
    }

    public int getWorkspaceCount()
    {
        return getTabCount();
    }

    public WorkspaceDesktop getWorkspaceAt(int index)
    {
        if (index < 0 || index >= getTabCount())
        {
            return null;
        }
        return (WorkspaceDesktop) getComponentAt(index);
    }

    public WorkspaceDesktop getWorkspace(int index)
    {
        return getWorkspaceAt(index);
    }

    /**
     * The keys of the tab workspaces, in tab order.
     */
    public ArrayList getWorkspaces()
    {
        ArrayList keys = new ArrayList(getTabCount());
        for (int i = 0; i < getTabCount(); i++)
        {
            keys.add(getWorkspaceAt(i).getIdentity());
        }
        return keys;
    }

    public ArrayList getWorkspaceIds()
    {
        return getWorkspaces();
    }

    /**
     * Every desktop of the pane, tabs and external windows.
     */
    public ObjectListView getDesktops()
    {
        ObjectList list = new ObjectList(desktops.size());
        for (int i = 0; i < desktops.size(); i++)
        {
            list.add(desktops.elementAt(i));
        }
        return list.getView();
    }

    /**
     * The tab desktops, in tab order.
     */
    public Vector getWorkspaceWindows()
    {
        Vector result = new Vector(getTabCount());
        for (int i = 0; i < getTabCount(); i++)
        {
            result.addElement(getWorkspaceAt(i));
        }
        return result;
    }

    public WorkspaceDesktop getDesktop(WorkspaceKey key)
    {
        return findWorkspace(key);
    }

    public WorkspaceDesktop findWorkspace(WorkspaceKey key)
    {
        return (key == null) ? null : findDesktopById(key.getDesktopName());
    }

    public WorkspaceDesktop getActiveDesktop()
    {
        return (WorkspaceDesktop) getSelectedComponent();
    }

    public WorkspaceDesktop getActiveWorkspace()
    {
        return getActiveDesktop();
    }

    public WorkspaceKey getSelectedWorkspace()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        return (desktop == null) ? null : desktop.getIdentity();
    }

    public String getActiveWorkspaceId()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        return (desktop == null) ? "" : desktop.getDesktopName();
    }

    public boolean hasNoActiveWorkspace()
    {
        return getActiveDesktop() == null;
    }

    public ContentFrame getActiveFrame()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        return (desktop == null) ? null : desktop.getSelectedContentFrame();
    }

    public int indexOf(WorkspaceKey key)
    {
        WorkspaceDesktop desktop = findWorkspace(key);
        return (desktop == null) ? -1 : indexOfComponent(desktop);
    }

    public int indexOfWorkspaceName(String name)
    {
        for (int i = 0; i < getTabCount(); i++)
        {
            if (getWorkspaceAt(i).getWorkspaceName().equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    public void selectWorkspace(String id)
    {
        WorkspaceDesktop desktop = findDesktopById(id);
        if (desktop != null)
        {
            selectWorkspace(desktop);
        }
    }

    public void selectWorkspace(WorkspaceDesktop desktop)
    {
        if (indexOfComponent(desktop) >= 0)
        {
            setSelectedComponent(desktop);
        }
        else
        {
            ExternalWorkspace ext = getExternalWorkspace(desktop);
            if (ext != null)
            {
                ext.toFront();
            }
        }
    }

    public void selectTabIndex(int index)
    {
        if (index >= 0 && index < getTabCount())
        {
            setSelectedIndex(index);
        }
    }

    public void onTabSelected(int index)
    {
        selectTabIndex(index);
    }

    /**
     * A new tab selection moves the persistent frames to the selected desktop, gives it the
     * focus and tells the listeners.
     */
    final void onSelectionChanged()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop == null || desktop == lastSelected)
        {
            return;
        }
        for (int i = 0; i < persistentFrames.size(); i++)
        {
            ContentFrame frame = (ContentFrame) persistentFrames.elementAt(i);
            if (frame.getDesktopPane() != desktop && !frame.isReleased())
            {
                if (frame.getParent() != null)
                {
                    frame.getParent().remove(frame);
                }
                desktop.add(frame);
                frame.setVisible(true);
            }
        }
        lastSelected = desktop;
        desktop.activateLastFrame();
        fireWorkspaceEvent(OPEN, desktop);
        fireFrameChanged(desktop, desktop.getSelectedContentFrame());
    }

    // ------------------------------------------------------------------ remove, rename, order

    public void removeWorkspace(WorkspaceDesktop desktop)
    {
        removeWorkspacePane(desktop);
    }

    /**
     * Takes the workspace out of the pane and releases it; the last tab is never removed.
     */
    public void removeWorkspacePane(WorkspaceDesktop desktop)
    {
        if (desktop == null)
        {
            return;
        }
        int index = indexOfComponent(desktop);
        if (index >= 0)
        {
            if (getTabCount() <= 1)
            {
                return;
            }
            removeTabAt(index);
        }
        desktops.removeElement(desktop);
        if (lastSelected == desktop)
        {
            lastSelected = null;
        }
        fireWorkspaceEvent(CLOSE, desktop);
        desktop.release();
        onSelectionChanged();
    }

    public void deleteWorkspace()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop == null || getTabCount() <= 1)
        {
            return;
        }
        if (confirm(Messages.getMessage("General", "Delete Workspace") + " \"" + desktop.getWorkspaceName() + "\" ?"))
        {
            removeWorkspacePane(desktop);
        }
    }

    /**
     * Removes the tabs at the given indexes, given from the last to the first, once the user
     * confirms the message.
     */
    public void deleteWorkspaces(int[] indexes, String confirmationMessage)
    {
        if (indexes == null || indexes.length == 0)
        {
            return;
        }
        if (confirmationMessage != null && !confirm(confirmationMessage))
        {
            return;
        }
        removeWorkspaces(indexes, null);
    }

    /**
     * Removes the workspaces at the given indexes after the user confirmed; returns whether they
     * were removed.
     */
    public boolean removeWorkspaces(int[] indexes, String confirmationMessage)
    {
        if (confirmationMessage != null && !confirm(confirmationMessage))
        {
            return false;
        }
        Vector toRemove = new Vector(indexes.length);
        for (int i = 0; i < indexes.length; i++)
        {
            WorkspaceDesktop desktop = getWorkspaceAt(indexes[i]);
            if (desktop != null)
            {
                toRemove.addElement(desktop);
            }
        }
        for (int i = 0; i < toRemove.size(); i++)
        {
            removeWorkspacePane((WorkspaceDesktop) toRemove.elementAt(i));
        }
        return true;
    }

    private boolean confirm(String message)
    {
        CVS.ComponentsV2.dialogs.ConfirmDialog dialog = new CVS.ComponentsV2.dialogs.ConfirmDialog(message,
                Messages.getMessage("General", "Yes"), Messages.getMessage("General", "No"));
        dialog.showPopupTitled(owner, Messages.getMessage("General", "Workspaces"), true);
        boolean confirmed = dialog.wasConfirmed();
        dialog.destroy();
        return confirmed;
    }

    public boolean canRenameWorkspace()
    {
        return getActiveDesktop() != null;
    }

    public boolean canRenameActiveWorkspace()
    {
        return canRenameWorkspace();
    }

    public void renameWorkspace()
    {
        renameWorkspace(getActiveDesktop());
    }

    /**
     * Renames the workspace at index; returns whether its name changed.
     */
    public boolean renameWorkspaceAt(int index)
    {
        WorkspaceDesktop desktop = getWorkspaceAt(index);
        String before = desktop == null ? null : desktop.getWorkspaceName();
        renameWorkspace(desktop);
        return desktop != null && before != null && !before.equals(desktop.getWorkspaceName());
    }

    /**
     * Asks the user for a new name of the workspace; names already in use are refused.
     */
    public void renameWorkspace(WorkspaceDesktop desktop)
    {
        if (desktop == null)
        {
            return;
        }
        RenameWorkspaceWindow dialog = new RenameWorkspaceWindow(desktop.getWorkspaceName(),
                desktop.getCurrentTemplate(), desktop.getFrameCount(), desktop.getInternalMode());
        dialog.showPopupTitled(owner, Messages.getMessage("General", "Rename Workspace"), true);
        String name = dialog.wasConfirmed() ? dialog.getInput() : null;
        dialog.destroy();
        if (name == null)
        {
            return;
        }
        name = name.trim();
        if (name.length() == 0 || name.equals(desktop.getWorkspaceName())
                || indexOfWorkspaceName(name) >= 0 || findExternal(name) != null)
        {
            return;
        }
        desktop.setWorkspaceName(name);
        int index = indexOfComponent(desktop);
        if (index >= 0)
        {
            super.setStatus(index, name);
        }
        ExternalWorkspace ext = getExternalWorkspace(desktop);
        if (ext != null)
        {
            ext.setTitle(name);
        }
        fireWorkspaceEvent(RENAME, desktop);
    }

    /**
     * WorkspaceView: shows a new title on the tab at key.
     */
    @Override
    public void setStatus(int key, String message)
    {
        WorkspaceDesktop desktop = getWorkspaceAt(key);
        if (desktop == null)
        {
            return;
        }
        desktop.setWorkspaceName(message);
        super.setStatus(key, message);
        fireWorkspaceEvent(RENAME, desktop);
    }

    /**
     * WorkspaceView: the template of a workspace changed; its tab and the listeners are brought up
     * to date.
     */
    @Override
    public void attachWorkspace(WorkspaceDesktop ws)
    {
        int index = indexOfComponent(ws);
        if (index >= 0)
        {
            super.setStatus(index, ws.getWorkspaceName());
        }
        fireWorkspaceEvent(REFRESH, ws);
    }

    /**
     * Puts the tabs in the order of the given keys, then selects the tab at selected.
     */
    public void reorderWorkspaces(ObjectListView order, int selected)
    {
        removeChangeListener(selectionRelay);
        try
        {
            for (int i = 0; i < order.size(); i++)
            {
                WorkspaceDesktop desktop = findWorkspace((WorkspaceKey) order.get(i));
                if (desktop == null || indexOfComponent(desktop) < 0)
                {
                    continue;
                }
                remove(desktop);
                insertTab(desktop.getWorkspaceName(), null, desktop, null, Math.min(i, getTabCount()));
            }
        }
        finally
        {
            addChangeListener(selectionRelay);
        }
        selectTabIndex(selected);
        refreshWorkspaceTabs();
    }

    /**
     * Re-reads the tab titles from the workspace names.
     */
    public void refreshWorkspaceTabs()
    {
        for (int i = 0; i < getTabCount(); i++)
        {
            super.setStatus(i, getWorkspaceAt(i).getWorkspaceName());
        }
        fireWorkspaceEvent(REFRESH, null);
    }

    // ------------------------------------------------------------------ external workspaces

    public boolean isExternalizeSupported()
    {
        return true;
    }

    public Vector getExternalWorkspaces()
    {
        return externalWorkspaces;
    }

    public ExternalWorkspace getExternalWorkspace(WorkspaceDesktop desktop)
    {
        for (int i = 0; i < externalWorkspaces.size(); i++)
        {
            ExternalWorkspace ext = (ExternalWorkspace) externalWorkspaces.elementAt(i);
            if (ext.getWorkspace() == desktop)
            {
                return ext;
            }
        }
        return null;
    }

    public void externalizeWorkspace()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop != null && getTabCount() > 1)
        {
            externalizeWorkspace(desktop);
        }
    }

    /**
     * Moves a tab workspace into its own window, or, when it has a window already, moves it back
     * into the pane as the last tab.
     */
    public void externalizeWorkspace(WorkspaceDesktop desktop)
    {
        if (desktop == null)
        {
            return;
        }
        if (indexOfComponent(desktop) >= 0)
        {
            hideWorkspace(desktop);
            openExternal(desktop);
        }
        else
        {
            internalizeWorkspace(desktop, getTabCount());
        }
    }

    /**
     * Takes a workspace off its tab without releasing it.
     */
    public void hideWorkspace(WorkspaceDesktop desktop)
    {
        int index = indexOfComponent(desktop);
        if (index >= 0)
        {
            removeTabAt(index);
        }
        desktop.setInternalMode(false);
    }

    private void openExternal(WorkspaceDesktop desktop)
    {
        desktop.setInternalMode(false);
        ExternalWorkspace ext = new ExternalWorkspace(desktop, this);
        externalWorkspaces.addElement(ext);
        ext.showOnDevice(owner == null ? null : owner.getGraphicsConfiguration());
    }

    /**
     * Shows an external workspace as the tab at index again.
     */
    public void internalizeWorkspace(WorkspaceDesktop desktop, int index)
    {
        ExternalWorkspace ext = getExternalWorkspace(desktop);
        if (ext != null)
        {
            externalWorkspaces.removeElement(ext);
        }
        desktop.setInternalMode(true);
        if (!desktops.contains(desktop))
        {
            desktops.addElement(desktop);
        }
        insertTab(desktop.getWorkspaceName(), null, desktop, null, Math.max(0, Math.min(index, getTabCount())));
        setSelectedComponent(desktop);
    }

    public void removeExternalWorkspace(ExternalWorkspace ext)
    {
        externalWorkspaces.removeElement(ext);
    }

    /**
     * The frame windows of every workspace of the pane.
     */
    public Vector getExternalFrames()
    {
        Vector result = new Vector();
        for (Iterator it = FrameRegistry.getInstance().frameIterator(); it.hasNext();)
        {
            Object frame = it.next();
            if (frame instanceof ExternalFrame)
            {
                result.addElement(frame);
            }
        }
        return result;
    }

    public ExternalFrame getExternalFrame(WorkspaceDesktop desktop)
    {
        Vector frames = getExternalFrames();
        for (int i = 0; i < frames.size(); i++)
        {
            ExternalFrame frame = (ExternalFrame) frames.elementAt(i);
            if (desktop != null && frame.getSourceDesktop() == desktop)
            {
                return frame;
            }
        }
        return null;
    }

    public void setInternalFrames(boolean internal)
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop != null)
        {
            desktop.setInternalMode(internal);
        }
    }

    public FrameGroupManager getFrameLayoutStore()
    {
        return groupManager;
    }

    public FrameGroupManager getFrameGroupManager()
    {
        return groupManager;
    }

    // ------------------------------------------------------------------ frames

    /**
     * Asks the user for a frame type and name and opens it on the active workspace.
     */
    public void newFrame()
    {
        newFrame(getActiveDesktop(), null);
    }

    public void newFrame(WorkspaceDesktop desktop, ExternalWorkspace window)
    {
        if (desktop == null)
        {
            return;
        }
        NewFrameDialog2 dialog = new NewFrameDialog2(frameNames);
        Component parent = (window != null) ? (Component) window : (Component) owner;
        dialog.showPopupTitled(parent, Messages.getMessage("General", "New Frame"), true);
        if (dialog.isConfirmed())
        {
            desktop.addFrameNamed(dialog.getFrameName(), dialog.getSelectedFrameType(), "internal", null, false);
        }
        dialog.release();
    }

    /**
     * Opens the content of the given module type on the active workspace.
     */
    public void openContent(String contentType)
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop != null)
        {
            desktop.addFrameById(contentType, null, false);
        }
    }

    public void openCommandLineContent(String contentType)
    {
        openContent(contentType);
    }

    /**
     * Brings the frame with the given title to the front, on whichever workspace holds it.
     */
    public void showFrame(String title)
    {
        for (int i = 0; i < desktops.size(); i++)
        {
            WorkspaceDesktop desktop = (WorkspaceDesktop) desktops.elementAt(i);
            ContentFrame frame = desktop.getFrameByTitle(title);
            if (frame != null)
            {
                selectWorkspace(desktop);
                desktop.showFrame(frame);
                return;
            }
        }
    }

    public void deleteFrame()
    {
        ContentFrame frame = getActiveFrame();
        if (frame != null)
        {
            frame.closeFrame("Workspaces menu", true);
        }
    }

    public boolean canRenameFrame()
    {
        return getActiveFrame() != null;
    }

    public void renameFrame()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop != null)
        {
            desktop.renameActiveFrame();
        }
    }

    public void refreshFrames()
    {
        for (int i = 0; i < desktops.size(); i++)
        {
            new FrameRefreshTask(this, (WorkspaceDesktop) desktops.elementAt(i)).start();
        }
    }

    public Iterator getFrameIterator()
    {
        return FrameRegistry.getInstance().frameIterator();
    }

    public FrameRegistry getFrameRegistry()
    {
        return FrameRegistry.getInstance();
    }

    /**
     * Applies a stored frame state (its id, bounds and flags) to the frame of that id.
     */
    public void restoreFrameState(XmlNode frameState)
    {
        if (frameState == null)
        {
            return;
        }
        String id = frameState.getAttribute("id");
        for (int i = 0; i < desktops.size() && id != null; i++)
        {
            ContentFrame frame = ((WorkspaceDesktop) desktops.elementAt(i)).findFrameById(id);
            if (frame != null)
            {
                frame.loadState(frameState);
                return;
            }
        }
    }

    // ------------------------------------------------------------------ templates

    public void chooseTemplate(WorkspaceDesktop desktop)
    {
        WorkspaceTemplate template = selectTemplate(desktop);
        if (template != null)
        {
            desktop.applyTemplate(template);
        }
    }

    /**
     * Lets the user pick a template for the desktop. The dialog's internal/external choice is
     * applied to the desktop at once; the template itself is returned, or null when the dialog
     * was cancelled.
     */
    public WorkspaceTemplate selectTemplate(WorkspaceDesktop desktop)
    {
        if (desktop == null)
        {
            return null;
        }
        WorkspaceTemplateManager templates = new WorkspaceTemplateManager();
        templates.load();
        NewWorkspacePanel panel = templates.createModel(desktop.getFrameCount());
        panel.showPopupTitled(owner, Messages.getMessage("General", "Workspace Templates"), true);
        // the panel hands its lists back (added, renamed or removed templates) whatever the answer
        templates.save();
        WorkspaceTemplate chosen = null;
        if (panel.isApplied() && panel.getSelectedTemplate() != null)
        {
            chosen = panel.getSelectedTemplate();
            desktop.setInternalMode(panel.isInternalSelected());
        }
        panel.release();
        return chosen;
    }

    /**
     * Saves the layout of the active workspace as a template (named in WorkspaceTemplateBuilder's
     * dialog), listed with the others from then on.
     */
    public void applyTemplate()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop == null)
        {
            return;
        }
        WorkspaceTemplateBuilder builder = new WorkspaceTemplateBuilder(desktop);
        WorkspaceTemplate template = builder.getTemplate();
        builder.release();
        if (template != null)
        {
            WorkspaceTemplateManager templates = new WorkspaceTemplateManager();
            templates.load();
            templates.add(template);
            templates.save();
        }
    }

    public void setTemplate()
    {
        chooseTemplate(getActiveDesktop());
    }

    // ------------------------------------------------------------------ FrameCloseListener, FrameCollection, FrameStateChangeListener

    /**
     * A frame taken out of its desktop is released.
     */
    @Override
    public void onClose(ContentFrame frame)
    {
        persistentFrames.removeElement(frame);
        fireFrameReleased(frame);
        frame.releaseFrame();
    }

    @Override
    public void addFrame(ContentFrame frame)
    {
        if (!persistentFrames.contains(frame))
        {
            persistentFrames.addElement(frame);
        }
    }

    @Override
    public void removeFrame(ContentFrame frame)
    {
        persistentFrames.removeElement(frame);
    }

    @Override
    public ContentFrame[] getFrames()
    {
        synchronized (persistentFrames)
        {
            return (ContentFrame[]) persistentFrames.toArray(new ContentFrame[persistentFrames.size()]);
        }
    }

    @Override
    public int getFrameCount()
    {
        return persistentFrames.size();
    }

    /**
     * The frame asks to leave its workspace for a window of its own.
     */
    @Override
    public void onFrameAttached(WorkspaceFrame wf)
    {
        if (wf instanceof ExternalFrame2)
        {
            internalizeFrame((ExternalFrame2) wf);
            return;
        }
        if (!(wf instanceof ContentFrame))
        {
            return;
        }
        ContentFrame frame = (ContentFrame) wf;
        WorkspaceDesktop desktop = (WorkspaceDesktop) frame.getDesktopPane();
        if (desktop == null)
        {
            return;
        }
        ExternalFrame2 window = frame.createDetachedFrame(desktop, frame.getGraphicsConfiguration());
        // its Show in main desktop asks to come back (onFrameAttached)
        window.addListener(this);
        desktop.removeFrame(frame);
        persistentFrames.removeElement(frame);
        frame.transferTo(window);
        new RestoreWindowTask(this, desktop, window).run();
    }

    /**
     * A frame in a window of its own asks to come back: its content goes into a frame of the
     * workspace it left (else the active one), and the window closes.
     */
    private void internalizeFrame(ExternalFrame2 window)
    {
        WorkspaceDesktop desktop = desktops.contains(window.getWorkspace()) ? window.getWorkspace() : getActiveDesktop();
        ContentFrame frame = (desktop == null) ? null : window.detachContent();
        if (frame == null)
        {
            return;
        }
        FrameRegistry.getInstance().frameReleased(window);
        window.dispose();
        desktop.addFrameNamedDesktop(frame);
        ExternalFrameManager2.getInstance().onFrameInternalized(frame);
    }

    /**
     * The frame switches between internal (its workspace only) and persistent (shown on every
     * workspace).
     */
    @Override
    public void onFrameDetached(WorkspaceFrame wf)
    {
        if (!(wf instanceof ContentFrame))
        {
            return;
        }
        ContentFrame frame = (ContentFrame) wf;
        WorkspaceDesktop desktop = (WorkspaceDesktop) frame.getDesktopPane();
        frame.toggleFrameType();
        if (frame.getFrameType() == "persistent")
        {
            addFrame(frame);
            if (desktop != null)
            {
                desktop.internalToPersistent(frame);
            }
        }
        else
        {
            removeFrame(frame);
            if (desktop != null)
            {
                desktop.persistentToInternal(frame);
            }
        }
    }

    /**
     * A frame of one of the desktops became the active one: the listeners hear of it.
     */
    @Override
    public void onFrameOpened(WorkspaceFrame frame)
    {
        if (frame instanceof ContentFrame)
        {
            Object desktop = ((ContentFrame) frame).getDesktopPane();
            fireFrameChanged(desktop instanceof WorkspaceDesktop ? (WorkspaceDesktop) desktop : null,
                    (ContentFrame) frame);
        }
    }

    @Override
    public void onFrameClosed(WorkspaceFrame frame)
    {
        fireFrameChanged(null, null);
    }

    // ------------------------------------------------------------------ settings

    public boolean isTitlebarsVisible()
    {
        return titlebarsVisible;
    }

    /**
     * Shows or hides the title bars of the frames of every workspace.
     */
    public void setTitlebarsVisible(boolean visible)
    {
        titlebarsChanged = (titlebarsVisible != visible);
        titlebarsVisible = visible;
        for (int i = 0; i < desktops.size(); i++)
        {
            WorkspaceDesktop desktop = (WorkspaceDesktop) desktops.elementAt(i);
            try
            {
                desktop.getSettings().getProperty("Show the titlebar").setValue(Boolean.valueOf(visible));
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "show titlebars");
            }
        }
        fireTitlebarsChanged(visible, getActiveDesktop());
    }

    public boolean isTitlebarsChanged()
    {
        return titlebarsChanged;
    }

    public boolean isDocking()
    {
        return docking;
    }

    public void setDocking(boolean docking)
    {
        this.docking = docking;
        for (int i = 0; i < desktops.size(); i++)
        {
            ((WorkspaceDesktop) desktops.elementAt(i)).setDockingEnabled(docking);
        }
    }

    /**
     * Switches auto arrange of the active workspace; doRefresh lays its frames out at once.
     */
    public void setAutoArrange(boolean enabled, boolean doRefresh)
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop == null)
        {
            return;
        }
        desktop.setAutoArrangeEnabled(enabled, !doRefresh);
        if (enabled && doRefresh)
        {
            desktop.arrangeIfAuto();
        }
    }

    public void setLinked(boolean linked)
    {
        this.linked = linked;
        groupManager.refresh();
    }

    public boolean isLinked()
    {
        return linked;
    }

    /**
     * Whether a persistent frame comes to the front when its workspace is selected.
     */
    public void setBringToFront(boolean bringToFront)
    {
        this.bringToFront = bringToFront;
    }

    public void setMainToolsBar(ToolsBar bar)
    {
        this.mainToolsBar = bar;
    }

    public ToolsBar getMainToolsBar()
    {
        return mainToolsBar;
    }

    public void setWorkspaceFont(Font font)
    {
        this.workspaceFont = font;
        setFont(font);
        for (int i = 0; i < desktops.size(); i++)
        {
            ((WorkspaceDesktop) desktops.elementAt(i)).updateFont(font);
        }
    }

    /**
     * Enables or disables a workspace action in the tab popup menu.
     */
    public void setActionEnabled(String action, boolean enabled)
    {
        if (enabled)
        {
            disabledActions.remove(action);
        }
        else
        {
            disabledActions.add(action);
        }
    }

    public void setMenuActionEnabled(String action, boolean enabled)
    {
        setActionEnabled(action, enabled);
    }

    boolean isActionEnabled(String action)
    {
        return !disabledActions.contains(action);
    }

    /**
     * Runs a workspace command chosen in a menu of the pane.
     */
    public void handleAction(String command)
    {
        if (owner != null)
        {
            owner.processAction(command);
        }
    }

    /**
     * Shows the workspace commands over the tabs.
     */
    public void openContextMenu(MouseEvent event, WorkspacesPane pane)
    {
        if (!event.isPopupTrigger() && event.getButton() != MouseEvent.BUTTON3)
        {
            return;
        }
        WorkspaceTabMenu menu = new WorkspaceTabMenu(pane, createTabActions());
        menu.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * A click on the tabs, which their strip hands on here rather than to the pane's mouse
     * listeners: a right click opens the workspace commands there.
     */
    @Override
    protected void mouseClicked2(MouseEvent e)
    {
        super.mouseClicked2(e);
        openContextMenu(e, this);
    }

    /**
     * A right click on the desktop of an external workspace window opens the workspace menu
     * there.
     */
    public void handleMouse(MouseEvent event, ExternalWorkspace window)
    {
        if (window == null || event.getButton() != MouseEvent.BUTTON3)
        {
            return;
        }
        Component source = event.getComponent() != null ? event.getComponent() : window;
        WorkspaceTabMenu menu = new WorkspaceTabMenu(this, createTabActions());
        menu.show(source, event.getX(), event.getY());
    }

    /**
     * The workspace commands of the tabs' menu, by command (WorkspaceTabMenu takes its items from
     * them, WorkspaceAction runs them).
     */
    private HashMap createTabActions()
    {
        String[][] commands = { { "New Workspace", "new_workspace" }, { "Externalize Workspace", "Externalize Workspace" },
                { "Rename Workspace", "rename_workspace" }, { "Delete Workspace", "delete_workspace" },
                { "Delete Workspaces To Left", "id_delete_workspaces_left" }, { "Delete Workspaces To Right", "id_delete_workspaces_right" },
                { "Delete Other Workspaces", "id_delete_other_workspaces" }, { "Save Workspace Template", "Save Workspace Template" },
                { "Show Workspaces Window", "Show Workspaces Window" }, { "Save Static Workspace", "Save Static Workspace" } };
        HashMap actions = new HashMap(commands.length);
        for (int i = 0; i < commands.length; i++)
        {
            actions.put(commands[i][0], new WorkspaceAction(this, Messages.getMessage("MenuItems", commands[i][1]), null, null, null,
                    commands[i][0], null));
        }
        return actions;
    }

    /**
     * Called when an external workspace window becomes the active window; its workspace becomes
     * the one that the workspace commands act on until another window or tab is activated.
     */
    public void onActivated(JFrame window)
    {
        activeExternalWindow = window;
        refreshWorkspaceTabs();
    }

    /** The external workspace window activated last, or null. */
    public JFrame getActiveExternalWindow()
    {
        return activeExternalWindow;
    }

    private JFrame activeExternalWindow;

    /**
     * Adds the workspace commands to a popup menu built elsewhere, each item named by its command:
     * New, Rename and Delete Workspace in the New / Rename / Delete submenus (where the panes move
     * their tab items), Externalize Workspace at the top level.
     */
    public void updatePopupMenu(JPopupMenu menu)
    {
        String[] commands = { "New Workspace", "Rename Workspace", "Delete Workspace", "Externalize Workspace" };
        String[] submenus = { "menu_new", "menu_rename", "menu_delete", null };
        for (int i = 0; i < commands.length; i++)
        {
            javax.swing.JMenuItem item = new javax.swing.JMenuItem(Messages.getMessage("MenuItems", commands[i]));
            item.setName(commands[i]);
            item.setActionCommand(commands[i]);
            item.setEnabled(isActionEnabled(commands[i]));
            item.addActionListener(new FrameAction(this, commands[i], null, null, commands[i]));
            if (submenus[i] == null)
            {
                menu.add(item);
                continue;
            }
            javax.swing.JMenu submenu = new javax.swing.JMenu(Messages.getMessage("MenuItems", submenus[i]));
            submenu.add(item);
            menu.add(submenu);
        }
    }

    /**
     * Short description of the workspaces for the status bar.
     */
    public String getStatusInfo()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        String name = (desktop == null) ? "" : desktop.getWorkspaceName();
        return name + " (" + (getSelectedIndex() + 1) + "/" + getTabCount() + ")";
    }

    public void print()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop != null)
        {
            desktop.registerTarget();
        }
    }

    /**
     * The preferences dialog over the active workspace's settings (its titlebar) and the desktop's
     * (its dialogs), with the shortcuts bar, the status bar and the main toolbar to customize; Ok
     * copies the edited settings back, and the title bars follow the workspace setting.
     */
    public void showPreferences(ShortcutBar shortcutBar, StatusBarController statusBar, PropertyContainer desktopSettings)
    {
        titlebarsChanged = false;
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop == null)
        {
            return;
        }
        String title = Messages.getMessage("MenuItems", "Preferences");
        PreferencesDialog dialog = new PreferencesDialog(title, desktop.getSettings(), desktopSettings, shortcutBar,
                statusBar.getView(), mainToolsBar);
        dialog.showPopupTitled(owner, title, true);
        if (dialog.isAccepted())
        {
            desktop.getSettings().copyFrom(dialog.getPassedSettings());
            desktopSettings.copyFrom(dialog.getFallbackSettings());
        }
        dialog.dispose();
        boolean visible = ((Boolean) desktop.getSettings().getProperty("Show the titlebar").getValue()).booleanValue();
        if (visible != titlebarsVisible)
        {
            setTitlebarsVisible(visible);
        }
    }

    public boolean isLoadingSettings()
    {
        return loadingSettings;
    }

    /**
     * Called once the settings of every frame are loaded.
     */
    public void onSettingsLoaded()
    {
        loadingSettings = false;
        groupManager.loadGroups();
        fireWorkspaceEvent(REFRESH, null);
    }

    // ------------------------------------------------------------------ XML

    /**
     * Builds the workspaces from the settings written by toXml: the tab workspaces, the external
     * ones and the persistent frames, then their frames load in the background while progress is
     * reported.
     */
    public void load(XmlNode config, WaitingThread progress)
    {
        if (config == null)
        {
            return;
        }
        loadingSettings = true;
        WorkspaceLoader loader = new WorkspaceLoader(stateHolder, progressListener);
        addStaticWorkspace(loader);
        String activeId = config.getAttribute("activeWorkspace");
        WorkspaceDesktop active = null;
        Vector children = config.getChildren();
        for (int i = 0; children != null && i < children.size(); i++)
        {
            XmlNode node = (XmlNode) children.elementAt(i);
            try
            {
                if ("workspace".equals(node.getCode()))
                {
                    String id = node.getAttribute("id");
                    if (id == null || findDesktopById(id) != null)
                    {
                        id = newWorkspaceId();
                    }
                    String title = node.getAttribute("title");
                    if (title == null)
                    {
                        title = newWorkspaceName();
                    }
                    boolean internal = !"false".equals(node.getAttribute("internal"));
                    byte type = ApplicationKind.typeOf(node.getAttribute("type"));
                    WorkspaceDesktop desktop = addWorkspace(new ApplicationKind(type, id, title, null, internal));
                    desktop.loadSettings(node);
                    loader.addWorkspace(desktop);
                    if (id.equals(activeId))
                    {
                        active = desktop;
                    }
                }
                else if ("ext_workspace".equals(node.getCode()))
                {
                    WorkspaceDesktop desktop = findDesktopById(node.getAttribute("id"));
                    ExternalWorkspace ext = (desktop == null) ? null : getExternalWorkspace(desktop);
                    if (ext != null)
                    {
                        ext.loadFromElement(node);
                    }
                }
                else if ("externalFrames".equals(node.getCode()))
                {
                    externalFrames.restoreFrames(node);
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "load workspace " + node);
            }
        }
        if (active != null)
        {
            selectWorkspace(active);
            loader.activateWorkspace(active);
        }
        // the persistent frames come back on the active workspace, as internal frames made persistent
        XmlNode persistent = config.getChild("persistentFrames");
        WorkspaceDesktop desktop = getActiveDesktop();
        for (int i = 0; persistent != null && desktop != null && i < persistent.getChildCount(); i++)
        {
            XmlNode node = (XmlNode) persistent.getChildren().elementAt(i);
            if (settingsStore.getFrameSettings(node.getAttribute("id")) != null)
            {
                ContentFrame frame = desktop.createFrameFromSettings(node.getAttribute("id"), node, "internal");
                desktop.queueFrameAdd(false, frame);
                onFrameDetached(frame);
            }
        }
        if (progress != null)
        {
            progress.setMessage(Messages.getMessage("General", "loading_message") + "...");
        }
        loader.start();
    }

    /**
     * The settings of every workspace, tabs first in tab order, then the external ones with the
     * bounds of their windows, then the persistent frames.
     */
    public XmlNode toXml()
    {
        XmlNode root = new XmlNode("workspaces");
        root.setAttribute("activeWorkspace", getActiveWorkspaceId());
        for (int i = 0; i < getTabCount(); i++)
        {
            if (!(getWorkspaceAt(i) instanceof WorkspaceDesktop2))
            {
                root.addChild(workspaceToXml(getWorkspaceAt(i)));
            }
        }
        for (int i = 0; i < externalWorkspaces.size(); i++)
        {
            ExternalWorkspace ext = (ExternalWorkspace) externalWorkspaces.elementAt(i);
            WorkspaceDesktop desktop = ext.getWorkspace();
            if (desktop != null)
            {
                root.addChild(workspaceToXml(desktop));
                root.addChild(ext.toElement());
            }
        }
        root.addChild(externalFrames.toState());
        XmlNode persistent = new XmlNode("persistentFrames");
        ContentFrame[] frames = getFrames();
        for (int i = 0; i < frames.length; i++)
        {
            persistent.addChild(frames[i].saveState());
        }
        root.addChild(persistent);
        for (int i = 0; i < desktops.size(); i++)
        {
            fireWorkspaceEvent(SAVE, (WorkspaceDesktop) desktops.elementAt(i));
        }
        return root;
    }

    private XmlNode workspaceToXml(WorkspaceDesktop desktop)
    {
        XmlNode node = desktop.saveSettings(new XmlNode("workspace"));
        node.setAttribute("title", desktop.getWorkspaceName());
        node.setAttribute("type", ApplicationKind.typeName(kindOf(desktop)));
        return node;
    }

    private static byte kindOf(WorkspaceDesktop desktop)
    {
        if (desktop instanceof ChartLinkedDesktopPane)
        {
            return 2;
        }
        if (desktop instanceof Workspace)
        {
            return 1;
        }
        if (desktop instanceof MobileDesktopFrameManager)
        {
            return 3;
        }
        if (desktop instanceof QuoteMonitorWindow)
        {
            return 4;
        }
        return 0;
    }

    /**
     * Passes tab selection changes to the pane.
     */
    private static class SelectionRelay implements ChangeListener
    {
        private final WorkspacesPane pane;

        SelectionRelay(WorkspacesPane pane)
        {
            this.pane = pane;
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            pane.onSelectionChanged();
        }
    }

    /**
     * Applies the month changes to the frames of every desktop and to the frames in their own
     * windows. For each frame whose contracts changed, a new title is offered in one confirmation
     * dialog, whose "Yes to all" or "Cancel" holds for the rest.
     */
    public void changeContractMonth(ObjectList lines, SettingChangeListener listener)
    {
        ConfirmDialog dialog = new ConfirmDialog(owner);
        try
        {
            for (int i = 0; i < desktops.size(); i++)
            {
                ((WorkspaceDesktop) desktops.elementAt(i)).updateFrameContracts(lines, listener, dialog);
            }
            externalFrames.updateFrameTitles(lines, listener, dialog);
        }
        finally
        {
            dialog.dispose();
        }
    }

    // ------------------------------------------------------------------ resize (FrameResizeListener)

    /**
     * Set while a workspace opens by itself, so that the next resize skips one layout restore.
     * Nothing in this build sets it.
     */
    boolean autoOpen;

    /**
     * Scrolls the tab strip so that the selected workspace tab stays in view after a resize.
     */
    public void refreshLayout()
    {
        resetTabLayout();
    }

    /**
     * Puts the frames of the active workspace back into the cells of its template, when it has one.
     */
    public void restoreLayout()
    {
        WorkspaceDesktop desktop = getActiveDesktop();
        if (desktop != null)
        {
            desktop.reapplyTemplate();
        }
    }
}
