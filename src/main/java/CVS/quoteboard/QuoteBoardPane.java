/*
 * Hosts a quote-board module made of tabbed pages, where each page is a QuoteBoard wrapped in a
 * StyledScrollPane, with a UdsBuilder side panel placed west of the tabs. beforeLayout creates the
 * shared helpers that every page is built with: the settings model, font cache, contracts
 * controller, tab container and listeners. The constructor uses tabbedPane and tabChangeListener
 * as soon as super returns, so they must already exist by then. Named actions reaching
 * performAction are routed to tab operations or to the selected page, and adding, removing or
 * renaming a tab registers a paired undo action with UndoManager. Page layouts travel as XmlNode
 * entries in the model, and theme, preference and font changes go into the shared
 * PropertyContainer and reach each page through applySettings.
 */
package CVS.quoteboard;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.dialogs.InputDescriptor;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.TabListener;
import CVS.ComponentsV2.tabs.TabSelectWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.M.undo.StringKeyUndoAction;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.quoteboard.undo.AddPageAction;
import CVS.quoteboard.undo.RemovePageAction;
import CVS.quoteboard.undo.RenamePageAction;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.KeyStrokes;
import CVS.workspace.LinkRole;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class QuoteBoardPane
        extends ObservableBase
        implements TabListener, UdsCallbacks
{
    /**
     * Each tab component is a JScrollPane whose viewport view is the QuoteBoard; getPage relies on
     * this layout when it casts.
     */
    TabbedPages tabbedPane;
    /**
     * Handed to every page and to the preferences dialog; onPrepare and onUpdate read the font to
     * apply from it after a size change.
     */
    private FontMetricsCache fontDefaults;
    /**
     * Shared model. Its PropertyContainer is given to every page and receives theme, preference
     * and font changes, and its page list of XmlNode entries is what setupContent reads and
     * syncPagesToSettings writes.
     */
    private QuoteBoardModel settings23;
    /**
     * Passed to every page; it also answers getContractList and onInit, and takes the layer mode
     * from setGround.
     */
    private ContractsController quoteModel;
    /**
     * Built lazily by createPopupMenu and stays null until that runs.
     */
    JPopupMenu tabsPopupMenu;
    /**
     * Side panel placed west of the tabs and passed to each page; this pane is registered as its
     * listener from beforeLayout until destroy.
     */
    private UdsBuilder tabNavigator;
    private TabChangeListener tabChangeListener;
    /**
     * Added as a listener to each page when the page is created, in onShow2, addPage and
     * setupContent.
     */
    private BoardActionHandler pageSelectionListener;

    /**
     * Calls refresh right after super, so the Delete Tab, Delete Row and Delete Column actions
     * start out matching the current tab state, then starts listening for tab changes. An
     * exception is reported rather than thrown, so construction still completes.
     */
    public QuoteBoardPane(ResourceDescriptor resource, SettingsStore store)
    {
        super(resource, store);
        try {
            refresh();
            tabbedPane.addChangeListener(tabChangeListener);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "constructor");
        }
    }

    @Override
    public void beforeLayout()
    {
        try {
            super.beforeLayout();
            pageSelectionListener = new BoardActionHandler(this);
            tabChangeListener = new TabChangeListener(this);
            fontDefaults = new FontMetricsCache();
            settings23 = new QuoteBoardModel();
            tabbedPane = new TabbedPages(this);
            quoteModel = new ContractsController(this);
            tabNavigator = new UdsBuilder();
            tabNavigator.addListener(this);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "init local members");
        }
    }

    @Override
    public void destroy()
    {
        if (canClose()) {
            return;
        }
        try {
            tabNavigator.removeListener(this);
            tabNavigator.release();
            quoteModel.release();
            tabbedPane.removeChangeListener(tabChangeListener);
            // Pages are destroyed before the settings model whose PropertyContainer they were
            // built with is released.
            clearPages();
            settings23.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "release");
        }
        super.destroy();
    }

    @Override
    protected JComponent createContentPanel()
    {
        ComponentPanel panel;
        panel = new ComponentPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tabNavigator.getPanel(), BorderLayout.WEST);
        panel.add(tabbedPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Returns the QuoteBoard in the tab at pageIndex. It returns null when the tab container does
     * not exist yet or the index is negative, for example -1 from getSelectedIndex when there are
     * no tabs. An index past the last tab, or a tab whose component is not a JScrollPane, throws
     * inside the try; that error is reported and null is returned, so callers only need a null
     * check.
     */
    final QuoteBoard getPage(int pageIndex)
    {
        try {
            if (tabbedPane == null || pageIndex < 0) {
                return null;
            }
            JScrollPane p;
            p = (JScrollPane) tabbedPane.componentAt(pageIndex);
            return (QuoteBoard) p.getViewport().getView();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Get QB page at index " + pageIndex);
            return null;
        }
    }

    @Override
    public boolean renameTab(int selectedPage)
    {
        boolean tabSuccessfullyRenamed = true;
        try {
            String oldTitle = tabbedPane.titleAt(selectedPage);
            InputDescriptor descriptor;
            descriptor = new InputDescriptor(Messages.getMessage("QuotesMonitor", "Change tab name"),
                    Messages.getMessage("News", "Tab name:"));
            InputWindow dialog = new InputWindow(descriptor);
            dialog.showOver(this, true);
            if (!dialog.isConfirmed()) {
                return false;
            }
            String newTitle = dialog.getInputText();
            // This check comes before the duplicate scan because that scan also compares against
            // the tab being renamed and would otherwise report the tab's own title as taken.
            if (newTitle.equals(oldTitle)) {
                return false;
            }
            boolean tabMustAlreadyExist = false;
            // The comparison is exact and case-sensitive, so "Page 1" and "page 1" count as
            // different titles.
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                if (tabbedPane.titleAt(i).equals(newTitle)) {
                    tabMustAlreadyExist = true;
                    break;
                }
            }
            if (tabMustAlreadyExist) {
                // The id_tab_exists message template receives the new title under the key tabName.
                HashMap<String, String> contractData = new HashMap<>(1);
                contractData.put("tabName", newTitle);
                String message = Messages.getMessage("General", "id_tab_exists", contractData);
                MessageWindow warning = new MessageWindow(message, MessageWindow.errorLevel);
                warning.showWithTitle(this, Messages.getMessage("General",
                        "Renaming Error"), true);
                warning.destroy();
                return false;
            }
            // Suspend undo recording while the title changes; the rename is recorded explicitly below
            UndoManager.ensureInstance().block();
            tabbedPane.setTitleAt(selectedPage, newTitle);
            // The first action maps newTitle back to oldTitle and the second maps oldTitle to
            // newTitle. addUndoable receives them in that order, which is the same order used in
            // renamePage and in the add and remove paths.
            RenamePageAction oldUaction = new RenamePageAction(getFrameName(), newTitle, oldTitle);
            RenamePageAction newUaction = new RenamePageAction(getFrameName(), oldTitle, newTitle);
            UndoManager.ensureInstance().unblock();
            UndoManager.ensureInstance().addUndoable(oldUaction, newUaction);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "rename tab");
        }
        return tabSuccessfullyRenamed;
    }

    final void refresh()
    {
        // Recomputes which actions are enabled from the current state and does nothing when
        // canClose() is true. Delete Tab needs at least two tabs, so that action can never remove
        // the last page. Delete Row and Delete Column follow the selected page's cell state and
        // are disabled when no page is selected. performAction and setupContent call this after
        // they change the tabs.
        if (canClose()) {
            return;
        }
        actionModel.setActionEnabled("Delete Tab", tabbedPane.getTabCount() > 1);
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            actionModel.setActionEnabled("Delete Row", page.isSelectedCellFilled());
            actionModel.setActionEnabled("Delete Column", page.isSelectedCellOccupied());
        } else {
            actionModel.setActionEnabled("Delete Row", false);
            actionModel.setActionEnabled("Delete Column", false);
        }
    }

    private String nextPageTitle()
    {
        // Picks the lowest "Page n", counting from 1, that no tab uses yet. Tabs "Page 1" and
        // "Page 3" give "Page 2", while "Page 1" and "Page 2" give "Page 3". A tab renamed to
        // other text does not block any number.
        int i = 1;
        String newPageTitle;
        do {
            newPageTitle = "Page " + i++;
        } while (indexOfTitle(newPageTitle) >= 0);
        return newPageTitle;
    }

    private int indexOfTitle(String title)
    {
        // Linear scan that returns the index of the first tab with exactly this title, or -1 when
        // no tab has it.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (title.equals(tabbedPane.titleAt(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void performAction(String actionName)
    {
        try {
            switch (actionName) {
                case "Go to next tab":
                    tabbedPane.selectNextTab();
                    break;
                case "Go to previous tab":
                    tabbedPane.selectPreviousTab();
                    break;
                case "Go to tab 1":
                    tabbedPane.selectTab(0);
                    break;
                case "Go to tab 2":
                    tabbedPane.selectTab(1);
                    break;
                case "Go to tab 3":
                    tabbedPane.selectTab(2);
                    break;
                case "Go to tab 4":
                    tabbedPane.selectTab(3);
                    break;
                case "Go to tab 5":
                    tabbedPane.selectTab(4);
                    break;
                case "Go to tab 6":
                    tabbedPane.selectTab(5);
                    break;
                case "Go to tab 7":
                    tabbedPane.selectTab(6);
                    break;
                case "Go to tab 8":
                    tabbedPane.selectTab(7);
                    break;
                case "Go to tab 9":
                    tabbedPane.selectTab(8);
                    break;
                case "Go to tab 10":
                    tabbedPane.selectTab(9);
                    break;
                case "New Tab":
                    onShow2();
                    break;
                case "Rename Tab":
                    renameTab(tabbedPane.getSelectedIndex());
                    break;
                case "Delete Tab":
                    // onHide2 reads the selected index without checking it, so the no-selection
                    // case has to be stopped here.
                    if (tabbedPane.getSelectedIndex() < 0) {
                        return;
                    }
                    onHide2();
                    break;
                // Each of the private helpers called below acts on the selected page and does
                // nothing when there is none. onRefresh2 inserts a row, buildMenus deletes a row,
                // initToolBar inserts a column, initLayout deletes a column, ensurePopupMenu looks
                // up the current cell, buildActions opens preferences and refreshActions prints.
                case "Insert Row":
                    onRefresh2();
                    break;
                case "Delete Row":
                    buildMenus();
                    break;
                case "Insert Column":
                    initToolBar();
                    break;
                case "Delete Column":
                    initLayout();
                    break;
                case "Contract Lookup":
                    ensurePopupMenu();
                    break;
                case "Increase font size": {
                    // A FrameVisibilityTask pair is recorded around the size change: false then
                    // true for an increase, and the reverse order for a decrease. The pair is
                    // added even when onPrepare returns early without changing the size.
                    FrameVisibilityTask oldTask;
                    oldTask = new FrameVisibilityTask(getFrameName(), false);
                    onPrepare();
                    FrameVisibilityTask newTask;
                    newTask = new FrameVisibilityTask(getFrameName(), true);
                    UndoManager.ensureInstance().addUndoable(oldTask, newTask);
                    break;
                }
                case "Decrease font size": {
                    FrameVisibilityTask oldTask;
                    oldTask = new FrameVisibilityTask(getFrameName(), true);
                    onUpdate();
                    FrameVisibilityTask newTask;
                    newTask = new FrameVisibilityTask(getFrameName(), false);
                    UndoManager.ensureInstance().addUndoable(oldTask, newTask);
                    break;
                }
                case "Preferences":
                    buildActions();
                    break;
                case "Print":
                    refreshActions();
                    break;
                case "Copy to clipboard":
                    copyToClipboard();
                    break;
                case "Publish":
                    dispatchFrameEvent();
                    break;
                default:
                    super.performAction(actionName);
                    break;
            }
            refresh();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "module action performed");
        }
    }

    private void onShow2()
    {
        // Creates a blank page from the shared model settings, font cache, contracts controller
        // and navigator. The page is appended under the next free "Page n" title and selected.
        // Then a remove-by-title action and an add-at-index action are registered as the undo
        // pair. Because the pair is built after the selection, getSelectedTitle returns the new
        // page's title.
        QuoteBoard page = new QuoteBoard(this, settings23.getSettings(), fontDefaults, quoteModel, tabNavigator);
        page.addListener(pageSelectionListener);
        StyledScrollPane scrollPane = new StyledScrollPane(page);
        // Both scroll bars step 15 units per scroll increment; every place in this class that
        // wraps a page uses the same value.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        tabbedPane.addTab(nextPageTitle(), scrollPane);
        tabbedPane.selectIndex(tabbedPane.getTabCount() - 1);
        RemovePageAction oldUaction = new RemovePageAction(getFrameName(), getSelectedTitle());
        AddPageAction newUaction = new AddPageAction(getFrameName(), getSelectedTitle(), indexOfTitle(getSelectedTitle()), true);
        UndoManager.ensureInstance().addUndoable(oldUaction, newUaction);
    }

    public void addPage(String title, int tabIndex)
    {
        // Used when undo or redo restores a removed page. It builds a blank page, inserts it at
        // tabIndex under the given title and selects it, and registers no undo action of its own.
        // Errors are reported and not thrown.
        try {
            QuoteBoard page = new QuoteBoard(this, settings23.getSettings(), fontDefaults, quoteModel, tabNavigator);
            page.addListener(pageSelectionListener);
            StyledScrollPane scrollPane = new StyledScrollPane(page);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
            scrollPane.getVerticalScrollBar().setUnitIncrement(15);
            tabbedPane.addTab(title, scrollPane, tabIndex);
            tabbedPane.selectIndex(tabIndex);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Add Quote Board page initiated by the UNDO/REDO");
        }
    }

    private void onHide2()
    {
        // The index and title are read before removal because the AddPageAction needs both to put
        // the page back at the same position. The page is destroyed before its tab is removed. The
        // removal action registered afterwards needs only the title.
        int pageIndex = tabbedPane.getSelectedIndex();
        String oldPageTitle = tabbedPane.titleAt(pageIndex);
        QuoteBoard page = getPage(pageIndex);
        AddPageAction oldUaction = new AddPageAction(getFrameName(), oldPageTitle, pageIndex, false);
        if (page != null) {
            page.destroy();
        }
        tabbedPane.removeTab(pageIndex);
        RemovePageAction newUaction = new RemovePageAction(getFrameName(), oldPageTitle);
        UndoManager.ensureInstance().addUndoable(oldUaction, newUaction);
    }

    private void onRefresh2()
    {
        // Does nothing when there is no selected page, as do the four helpers that follow.
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            page.insertRow();
        }
    }

    private void buildMenus()
    {
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            page.deleteRow();
        }
    }

    private void initToolBar()
    {
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            page.insertColumn();
        }
    }

    private void initLayout()
    {
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            page.deleteColumn();
        }
    }

    private void ensurePopupMenu()
    {
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            page.lookupCurrentCell();
        }
    }

    private void buildActions()
    {
        // Writes the live page layouts into the model first, so the dialog starts from the current
        // pages, then opens the preferences dialog over this pane.
        settings23.setPages(collectPageSettings());
        QuoteBoardPreferences prefs = new QuoteBoardPreferences(settings23, fontDefaults);
        HashMap<String, String> contractData = new HashMap<>(1);
        contractData.put("frame", getFrameReference().getTitle());
        prefs.setTitle(Messages.getMessage("Properties", "id_frame_properties", contractData));
        prefs.showPopupOnTop(this, true);
        // On acceptance, the dialog's properties are copied into the shared container. Tab and
        // navigator fonts change only when FontUtils finds that the font settings differ from the
        // tab container's current font. Every page then reapplies the settings. One
        // StringKeyUndoAction is built before the change and one after, and they are registered as
        // a pair.
        if (prefs.isAccepted()) {
            StringKeyUndoAction allPagesUaction = new StringKeyUndoAction(getFrameName());
            PropertyContainer settings = settings23.getSettings();
            settings.copyFrom(prefs.getProperties());
            if (FontUtils.isFontModified(settings23.getFontSettingsAdapter(), tabbedPane.getFont())) {
                Font effectiveFont = FontUtils.getEffectiveFont(settings23.getFontSettingsAdapter());

                tabbedPane.setFont(effectiveFont);
                tabbedPane.applyFont(effectiveFont);
                tabNavigator.setFont(effectiveFont);
            }
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                QuoteBoard page = getPage(i);
                if (page != null) {
                    page.applySettings(settings);
                }
            }
            StringKeyUndoAction allPagesNaction = new StringKeyUndoAction(getFrameName());
            UndoManager.ensureInstance().addUndoable(allPagesUaction, allPagesNaction);
        }
        // The dialog is destroyed whether it was accepted or not.
        prefs.destroy();
    }

    private void refreshActions()
    {
        // Prints the selected page with the landscape option and does nothing when there is no
        // selected page.
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        if (page != null) {
            Printer.getInstance().printDefault(page, Printer.landscape);
        }
    }

    private void copyToClipboard()
    {
        // Copies the selected page through a ClipboardCopyAction, which is released right after
        // the copy.
        QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
        ClipboardCopyAction clipboard = new ClipboardCopyAction(page);
        clipboard.copyToClipboard();
        clipboard.release();
    }

    @Override
    protected void onSelectionChanged(String id, boolean selected)
    {
        if (id.equals("id_build_uds")) {
            if (tabNavigator.isActive() == selected) {
                return;
            }
            if (selected) {
                tabNavigator.toggle();
                tabNavigator.setFont(fontDefaults.getFont());
            } else {
                tabNavigator.deactivate();
            }
        } else {
            super.onSelectionChanged(id, selected);
        }
    }

    @Override
    public void onActiveEvent(ModuleConfig config)
    {
        try {
            CVS.quoteboard.QuoteBoardModuleTheme theme;
            // Copies the theme colours into the board settings and reapplies them to every open
            // page. The name-to-key mapping must match applyThemeToXml and applyState.
            theme = (QuoteBoardModuleTheme) config;
            PropertyContainer settings = settings23.getSettings();

            settings.getProperty("textBackground").setValue(theme.getSetting("Background Color").getValue());
            settings.getProperty("textForeground").setValue(theme.getSetting("Foreground Color").getValue());
            settings.getProperty("positiveNC").setValue(theme.getSetting("Net Change Positive Color").getValue());
            settings.getProperty("negativeNC").setValue(theme.getSetting("Net Change Negative Color").getValue());

            settings.getProperty("highlightBackground").setValue(theme.getSetting("Highlight Background").getValue());
            settings.getProperty("highlightForeground").setValue(theme.getSetting("Highlight Foreground").getValue());

            settings.getProperty("symbolBackground").setValue(theme.getSetting("Symbol Background Color").getValue());
            settings.getProperty("symbolForeground").setValue(theme.getSetting("Symbol Foreground Color").getValue());

            settings.getProperty("lowToLastColor").setValue(theme.getSetting("Thermometer Low To Last Color").getValue());
            settings.getProperty("lastToHighColor").setValue(theme.getSetting("Thermometer Last To High Color").getValue());
            settings.getProperty("openColor").setValue(theme.getSetting("Thermometer Open Color").getValue());

            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                QuoteBoard page = getPage(i);
                if (page != null) {
                    page.applySettings(settings);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "apply theme");
        }
    }

    @Override
    protected void onInactiveEvent(ModuleConfig config)
    {
        try {
            CVS.quoteboard.QuoteBoardModuleTheme theme;
            // Same mapping as applyTheme, but open pages are not updated here.
            theme = (QuoteBoardModuleTheme) config;
            PropertyContainer settings = settings23.getSettings();

            settings.getProperty("textBackground").setValue(theme.getSetting("Background Color").getValue());
            settings.getProperty("textForeground").setValue(theme.getSetting("Foreground Color").getValue());
            settings.getProperty("positiveNC").setValue(theme.getSetting("Net Change Positive Color").getValue());
            settings.getProperty("negativeNC").setValue(theme.getSetting("Net Change Negative Color").getValue());

            settings.getProperty("highlightBackground").setValue(theme.getSetting("Highlight Background").getValue());
            settings.getProperty("highlightForeground").setValue(theme.getSetting("Highlight Foreground").getValue());

            settings.getProperty("symbolBackground").setValue(theme.getSetting("Symbol Background Color").getValue());
            settings.getProperty("symbolForeground").setValue(theme.getSetting("Symbol Foreground Color").getValue());

            settings.getProperty("lowToLastColor").setValue(theme.getSetting("Thermometer Low To Last Color").getValue());
            settings.getProperty("lastToHighColor").setValue(theme.getSetting("Thermometer Last To High Color").getValue());
            settings.getProperty("openColor").setValue(theme.getSetting("Thermometer Open Color").getValue());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "apply theme");
        }
    }

    @Override
    public ModuleConfig createContentFor(String settingsName)
    {
        // The new theme is named settingsName and filled from the colours currently in the model,
        // so saving it captures the look now in use.
        CVS.quoteboard.QuoteBoardModuleTheme theme = new CVS.quoteboard.QuoteBoardModuleTheme(settingsName);
        applyState(theme);
        return theme;
    }

    private void applyState(ModuleConfig config)
    {
        // Reverse of the copy in onActiveEvent, covering the same eleven name and key pairs. A
        // colour added to one mapping must be added to both, or it will not round-trip between
        // theme and settings.
        PropertyContainer settings = settings23.getSettings();

        config.getSetting("Background Color").setValue(settings.getProperty("textBackground").getValue());
        config.getSetting("Foreground Color").setValue(settings.getProperty("textForeground").getValue());
        config.getSetting("Net Change Positive Color").setValue(settings.getProperty("positiveNC").getValue());
        config.getSetting("Net Change Negative Color").setValue(settings.getProperty("negativeNC").getValue());

        config.getSetting("Highlight Background").setValue(settings.getProperty("highlightBackground").getValue());
        config.getSetting("Highlight Foreground").setValue(settings.getProperty("highlightForeground").getValue());

        config.getSetting("Symbol Background Color").setValue(settings.getProperty("symbolBackground").getValue());
        config.getSetting("Symbol Foreground Color").setValue(settings.getProperty("symbolForeground").getValue());

        config.getSetting("Thermometer Low To Last Color").setValue(settings.getProperty("lowToLastColor").getValue());
        config.getSetting("Thermometer Last To High Color").setValue(settings.getProperty("lastToHighColor").getValue());
        config.getSetting("Thermometer Open Color").setValue(settings.getProperty("openColor").getValue());
    }

    @Override
    public void saveContent()
    {
        // Loads the model from the file named by getSettings() and gives the tab container the
        // resulting effective font. No pages are built here; setupContent turns the loaded page
        // list into tabs.
        try {
            settings23.loadSettings(getSettings().getFileName());
            Font effectiveFont = FontUtils.getEffectiveFont(settings23.getFontSettingsAdapter());

            tabbedPane.setFont(effectiveFont);
            tabbedPane.applyFont(effectiveFont);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "load settings");
        }
    }

    @Override
    public void loadContent()
    {
        // Resets the model to its default settings; a failure is reported and the model keeps
        // whatever state it had.
        try {
            settings23.loadDefault();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "load default settings");
        }
    }

    @Override
    protected void setupContent()
    {
        // Rebuilds every tab from the model's page list. Existing pages are destroyed first. Then,
        // in list order, one page is created for each XmlNode, loaded from it, given the shared
        // settings and appended under the node's name attribute. If an entry fails, the loop stops
        // and the tabs built before it remain.
        try {
            clearPages();
            Vector settings = settings23.getPages();
            for (int i = 0; i < settings.size(); i++) {
                XmlNode pageSettings = (XmlNode) settings.elementAt(i);
                String tabName = pageSettings.getAttribute("name");
                QuoteBoard page = new QuoteBoard(this, settings23.getSettings(), fontDefaults, quoteModel, tabNavigator);
                page.addListener(pageSelectionListener);
                page.loadPage(pageSettings, true);
                page.applySettings(settings23.getSettings());
                StyledScrollPane scrollPane = new StyledScrollPane(page);
                scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
                scrollPane.getVerticalScrollBar().setUnitIncrement(15);
                tabbedPane.addTab(tabName, scrollPane);
            }
            refresh();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "apply settings");
        }
    }

    public void applyPageSettings(QuoteBoardModel settings)
    {
        // Pushes the given model's properties to each open page; this pane's own model is not
        // changed.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            QuoteBoard page = getPage(i);
            if (page != null) {
                page.applySettings(settings.getSettings());
            }
        }
    }

    @Override
    protected void refreshContent()
    {
        settings23.saveSettings(getSettings().getFileName());
    }

    private void syncPagesToSettings()
    {
        // Replaces the model's page list with one entry per live page, in tab order. Each page's
        // XML gets its current tab title in the name attribute, which setupContent reads back as
        // the tab name. A null from savePage is still added to the list; only the attribute step
        // is skipped for it.
        try {
            Vector pages;
            pages = new Vector();
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                QuoteBoard page = getPage(i);
                if (page != null) {
                    XmlNode pageSettings = page.savePage();
                    if (pageSettings != null) {
                        pageSettings.setAttribute("name", tabbedPane.titleAt(i));
                    }
                    pages.addElement(pageSettings);
                }
            }
            settings23.setPages(pages);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Apply XML pages to Settings");
        }
    }

    @Override
    public void updateContent()
    {
        // Pages are collected before the save so that the file holds the current layouts and tab
        // titles.
        try {
            syncPagesToSettings();
            settings23.saveSettings(getSettings().getFileName());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "save settings");
        }
    }

    private Vector collectPageSettings()
    {
        // Builds the same list as syncPagesToSettings but returns it instead of storing it, and
        // any exception goes to the caller.
        Vector pages;
        pages = new Vector();
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            QuoteBoard page = getPage(i);
            if (page != null) {
                XmlNode pageSettings = page.savePage();
                if (pageSettings != null) {
                    pageSettings.setAttribute("name", tabbedPane.titleAt(i));
                }
                pages.addElement(pageSettings);
            }
        }
        return pages;
    }

    @Override
    public boolean isFocusable()
    {
        return false;
    }

    @Override
    public ObjectListView getDefaultSelection()
    {
        ObjectList contents;
        contents = new ObjectList(1);
        try {
            QuoteBoard page;
            page = getPage(tabbedPane.getSelectedIndex());
            if (page != null) {
                contents.add(page);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "get focusable components");
        }
        return contents.getView();
    }

    @Override
    protected void registerKeyActions()
    {
        try {
            super.registerKeyActions();
            KeyStroke stroke;
            stroke = KeyStrokes.alt1;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 1");

            stroke = KeyStrokes.alt2;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 2");

            stroke = KeyStrokes.alt3;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 3");

            stroke = KeyStrokes.alt4;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 4");

            stroke = KeyStrokes.alt5;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 5");

            stroke = KeyStrokes.alt6;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 6");

            stroke = KeyStrokes.alt7;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 7");

            stroke = KeyStrokes.alt8;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 8");

            stroke = KeyStrokes.alt9;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 9");

            stroke = KeyStrokes.alt0;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to tab 10");

            stroke = KeyStrokes.altPageUp;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to previous tab");

            stroke = KeyStrokes.altPageDown;
            registerKeyBinding(stroke.getKeyCode(), stroke.getModifiers(), "Go to next tab");

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "register keyboard actions");
        }
    }

    private void clearPages()
    {
        // Destroys every page first and then removes tabs at index 0 until none remain. Removing
        // inside the first loop would shift the remaining tabs and skip every other one.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            QuoteBoard page = getPage(i);
            if (page != null) {
                page.destroy();
            }
        }
        while (tabbedPane.getTabCount() > 0) {
            tabbedPane.removeTab(0);
        }
    }

    @Override
    public Contract getCurrentContract()
    {
        try {
            QuoteBoard page = getPage(tabbedPane.getSelectedIndex());
            if (page == null) {
                return null;
            }
            return page.getSelectedContract();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "get selected contract");
        }
        return null;
    }

    @Override
    public void onContractReplaced(Contract source, Contract target)
    {
        try {
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                QuoteBoard page = getPage(i);
                if (page != null) {
                    page.subscribeAll(source, target);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "replace active contract");
        }
    }

    @Override
    public ObjectListView getContractList()
    {
        return quoteModel.collectContracts();
    }

    @Override
    protected void buildPopupMenu()
    {
        try {
            super.buildPopupMenu();

            JMenuItem renameTabItem;
            JMenuItem newTabItem, deleteTabItem;
            JMenu newMenu;
            JMenu renameMenu;
            JMenu deleteMenu;
            newTabItem = null;
            renameTabItem = null;
            deleteTabItem = null;
            newMenu = null;
            renameMenu = null;
            deleteMenu = null;

            JPopupMenu popupMenu;
            popupMenu = getPopupMenu();
            for (int i = 0; i < popupMenu.getComponentCount(); i++) {
                Component component = popupMenu.getComponent(i);
                if (component instanceof JMenu) {
                    JMenu menu = (JMenu) component;
                    if (menu.getText().equals(Messages.getMessage("MenuItems", "menu_rename"))) {
                        renameMenu = menu;
                    }
                    if (menu.getText().equals(Messages.getMessage("MenuItems", "menu_new"))) {
                        newMenu = menu;
                    }
                    if (menu.getText().equals(Messages.getMessage("MenuItems", "menu_delete"))) {
                        deleteMenu = menu;
                    }
                } else if (component instanceof JMenuItem) {
                    JMenuItem jMenuItem = (JMenuItem) component;
                    switch (jMenuItem.getName()) {
                        case "New Tab":
                            newTabItem = jMenuItem;
                            break;
                        case "Rename Tab":
                            renameTabItem = jMenuItem;
                            break;
                        case "Delete Tab":
                            deleteTabItem = jMenuItem;
                            break;
                        default:
                            break;
                    }
                }
            }
            newTabItem.setText("Tab");
            renameTabItem.setText("Tab");
            deleteTabItem.setText("Tab");
            newMenu.add(newTabItem);
            deleteMenu.add(deleteTabItem);
            renameMenu.add(renameTabItem);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "create menu");
        }
    }

    final void createPopupMenu()
    {
        // Builds the tab popup only once; later calls keep the existing menu. The menu holds the
        // New, Rename and Delete Tab actions in the plain default font, then a separator, then a
        // Tabs... item that opens the tab list dialog.
        if (tabsPopupMenu != null) {
            return;
        }
        tabsPopupMenu = new JPopupMenu();
        Font font;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        tabsPopupMenu.add(getAction("New Tab")).setFont(font);
        tabsPopupMenu.add(getAction("Rename Tab")).setFont(font);
        tabsPopupMenu.add(getAction("Delete Tab")).setFont(font);
        tabsPopupMenu.addSeparator();
        JMenuItem tabsItem;
        tabsItem = createTabsMenuItem(font);
        tabsPopupMenu.add(tabsItem);
    }

    private JMenuItem createTabsMenuItem(Font font)
    {
        JMenuItem item = new JMenuItem(Messages.getMessage("News", "Tabs..."));
        item.setFont(font);
        item.addActionListener((ActionEvent event) -> showTabsDialog());
        return item;
    }

    private void showTabsDialog()
    {
        // Opens a TabSelectWindow on the tab container, positioned against the workspaces frame,
        // with this pane as its TabListener, so choices made in it come back through activateTab
        // and closeTabs. The window is destroyed once showRelativeTo returns.
        try {
            TabSelectWindow window = new TabSelectWindow(tabbedPane);
            window.setTitle(Messages.getMessage("QuotePages", "menu_tabs"));
            window.addListener((TabListener) this);
            window.showRelativeTo(CVSApplication.getInstance().getWorkspacesFrame(), true);
            window.destroy();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    @Override
    public void activateTab(int index)
    {
        // Ignored when canClose() is true or the tab container has not been created.
        if (canClose()) {
            return;
        }
        if (tabbedPane != null) {
            tabbedPane.selectTab(index);
        }
    }

    @Override
    public boolean closeTabs(int[] indices)
    {
        // Destroys and removes each listed tab in array order, returning false when canClose() is
        // true or an exception is reported. Each removal shifts later tabs left, so every index
        // applies to the tab list as it stands after the earlier removals: [1, 2] on tabs A, B, C,
        // D removes B and then D.
        if (canClose()) {
            return false;
        }
        try {
            for (int i = 0; i < indices.length; i++) {
                QuoteBoard page = getPage(indices[i]);
                if (page != null) {
                    page.destroy();
                }
                tabbedPane.removeTab(indices[i]);
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
            return false;
        }
    }

    @Override
    protected void onInit()
    {
        // Asks the contracts controller to refresh missing contracts; errors are reported.
        try {
            quoteModel.refreshMissing();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "reload");
        }
    }

    @Override
    protected void onAddAction(Descriptor descriptor)
    {
        // Only a ContractLoadDescriptor is handled. Its contract goes to position (0, 0) of the
        // selected page. When the instrument precision is 0, the contracts returned by applyMode
        // with modes 1 and 2 are looked up by their string form and placed at (1, 0) and (2, 0).
        // Other descriptor types are reported. Either way the descriptor is then stored on the
        // frame, except when no page is selected, where the method returns first.
        if (descriptor != null && !canClose()) {
            try {
                if (descriptor instanceof ContractLoadDescriptor) {
                    QuoteBoard page;
                    page = getPage(tabbedPane.getSelectedIndex());
                    if (page == null) {
                        return;
                    }
                    Contract cc;
                    cc = ((ContractLoadDescriptor) descriptor).getContract();
                    page.setContractAt(0, 0, cc);
                    if (cc.getInstrument().getPrecision() == 0) {
                        ContractFactory factory;
                        factory = ContractFactory.getInstance();
                        page.setContractAt(1, 0, factory.findContract(factory.applyMode(cc, (byte) 1).toString()));
                        page.setContractAt(2, 0, factory.findContract(factory.applyMode(cc, (byte) 2).toString()));
                    }
                } else {
                    ErrorReporter.report(new Exception("Unsupported data received. This should be fixed."),
                            this.getClass(), "loadDescriptor: " + descriptor);
                }
                WorkspaceFrame frame = getFrame();
                if (frame != null) {
                    frame.setDescriptor(descriptor);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "loadDescriptor: " + descriptor);
            }
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e)
    {
        super.processKeyEvent(e);
    }

    @Override
    public XmlNode createPublishData()
    {
        // Collects the live pages into the model before serializing, so the published XML carries
        // the current layouts and titles. Returns null when that step fails.
        XmlNode subject = null;
        try {
            syncPagesToSettings();
            subject = settings23.toXml();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Save settings to XML");
        }
        return subject;
    }

    @Override
    public void onActiveEvent(XmlNode subject)
    {
        // Replaces the model from the XML; open pages are not rebuilt or updated here.
        try {
            settings23.loadXml(subject);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Load settings from XML");
        }
    }

    @Override
    public void applyMenuFont(int oldSize, int newSize, Font cached)
    {
        super.applyMenuFont(oldSize, newSize, cached);
        Font oldFont = tabbedPane.getFont();
        FontSettings fontSettings = settings23.getFontSettingsAdapter();
        if (!FontUtils.isFontModifiedBy(fontSettings, oldFont, cached, newSize - oldSize)) {
            return;
        }
        Font newFont = FontUtils.scaleFont(fontSettings, cached, oldSize, newSize);
        tabbedPane.setFont(newFont);
        tabbedPane.applyFont(newFont);
        tabNavigator.setFont(newFont);
        SwingUtils2.applyFontToMenu(tabsPopupMenu, FontFactory.deriveFontByStyle(cached, FontStyle.STYLE_PLAIN));

        for (int index = 0; index < tabbedPane.getTabCount(); index++) {
            QuoteBoard page = getPage(index);
            if (page != null) {
                page.setFont(newFont);
                page.refreshLayout();
            }
        }
    }

    @Override
    public LinkRole getStatus()
    {
        return LinkRole.MASTER;
    }

    @Override
    public void setGround(ColorRole role)
    {
        super.setGround(role);
        Layer mode = (role == ColorRole.FORE) ? Layer.FORE : Layer.BACK;
        quoteModel.setMode(mode);
    }

    @Override
    public void onReset2()
    {
        getActionModel().setActionChecked("id_build_uds", true);
    }

    @Override
    public void onStart()
    {
        getActionModel().setActionChecked("id_build_uds", false);
    }

    @Override
    public void onStop()
    {
        tabbedPane.getTabContainer().repaint();
    }

    @Override
    protected XmlNode createSubject()
    {
        return settings23.getSettings().getPropertyKind();
    }

    @Override
    protected void onInactiveEvent(XmlNode subject)
    {
        settings23.getSettings().setPropertyKind(subject);
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            QuoteBoard page = getPage(i);
            if (page == null) {
                return;
            }
            page.applySettings(settings23.getSettings());
        }
        Font effectiveFont = FontUtils.getEffectiveFont(settings23.getFontSettingsAdapter());

        tabbedPane.setFont(effectiveFont);
        tabbedPane.applyFont(effectiveFont);
        tabNavigator.setFont(effectiveFont);
    }

    @Override
    protected void onPrepare()
    {
        if (!FontUtils.increaseFontSize(settings23.getFontSettingsAdapter())) {
            return;
        }
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            QuoteBoard page = getPage(i);
            if (page != null) {
                page.applySettings(settings23.getSettings());
            }
        }
        Font effectiveFont = fontDefaults.getFont();

        tabbedPane.setFont(effectiveFont);
        tabbedPane.applyFont(effectiveFont);
        tabNavigator.setFont(effectiveFont);
    }

    @Override
    protected void onUpdate()
    {
        if (!FontUtils.decreaseFontSize(settings23.getFontSettingsAdapter())) {
            return;
        }
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            QuoteBoard page = getPage(i);
            if (page != null) {
                page.applySettings(settings23.getSettings());
            }
        }
        Font effectiveFont = fontDefaults.getFont();

        tabbedPane.setFont(effectiveFont);
        tabbedPane.applyFont(effectiveFont);
        tabNavigator.setFont(effectiveFont);
    }

    @Override
    public void initSize(int increment)
    {
        try {
            XmlNode default_settings = ServiceLocator.getInstance().getCachedResponse("Quote_Board_default.xml");
            if (default_settings == null) {
                return;
            }

            QuoteBoardModel fs = new QuoteBoardModel();
            fs.loadXml(default_settings);
            PropertyContainer cPropertyContainer = fs.getSettings();

            Property cProperty;

            int fSize;

            cProperty = cPropertyContainer.getProperty("fontSize");
            // A fontSize value that is not an Integer fails this cast; the error is reported and
            // nothing is saved.
            fSize = ((Integer) cProperty.getValue()) + increment;
            // keep the default font size within 9..36
            fSize = Math.max(Math.min(fSize, 36), 9);
            cProperty.setValue(Integer.valueOf(fSize));
            cPropertyContainer.setProperty("fontSize", cProperty);
            fs.setSettings(cPropertyContainer);
            fs.saveDefault();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Quote Board content pane - save new default font size");
        }
    }

    public QuoteBoard getPageByTitle(String title)
    {
        // Returns the page only when the title belongs to the selected tab. Any other title gives
        // null, and so does a title not found while no tab is selected, because getPage returns
        // null for -1.
        try {
            int pageIndex = indexOfTitle(title);
            if (pageIndex != tabbedPane.getSelectedIndex()) {
                return null;
            }
            return getPage(pageIndex);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Quote Board Content Pane Page by title");
            return null;
        }
    }

    public String getSelectedTitle()
    {
        // onShow2 calls this right after selecting the new tab, so there it returns the new page's
        // title.
        int pageIndex = tabbedPane.getSelectedIndex();
        return tabbedPane.titleAt(pageIndex);
    }

    public void updateActionIcon(String title)
    {
        // This is itself the undo or redo step, so it registers no new undo action.
        try {
            // Removes the tab by title for undo and redo. As in onHide2, the page is
            // destroyed first.
            QuoteBoard page = getPage(indexOfTitle(title));
            if (page != null) {
                page.destroy();
            }
            removeTabAt(indexOfTitle(title));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Remove Quote Board page initiated by the UNDO/REDO");
        }
    }

    private void removeTabAt(int i)
    {
        tabbedPane.remove(i);
    }

    public void renamePage(String oldTitle, String newTitle)
    {
        // Undo and redo entry point for renames. It finds the tab by oldTitle and ignores titles
        // that are not found, sets the new title while recording is suspended, then registers a
        // fresh pair the same way renameTab does. Unlike renameTab, it does not check whether
        // another tab already uses newTitle.
        try {
            int pageIndex = indexOfTitle(oldTitle);
            if (pageIndex < 0 || pageIndex >= tabbedPane.getTabCount()) {
                return;
            }
            UndoManager.ensureInstance().block();
            tabbedPane.setTitleAt(pageIndex, newTitle);
            RenamePageAction oldUaction = new RenamePageAction(getFrameName(), newTitle, oldTitle);
            RenamePageAction newUaction = new RenamePageAction(getFrameName(), oldTitle, newTitle);
            UndoManager.ensureInstance().unblock();
            UndoManager.ensureInstance().addUndoable(oldUaction, newUaction);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Rename Quote Board page initiated by the UNDO/REDO");
        }
    }

    public void selectPage(String title)
    {
        // Selects the first tab with this title and does nothing when no tab has it.
        int index = indexOfTitle(title);
        if (index > -1 && index < tabbedPane.getTabCount()) {
            tabbedPane.selectTab(index);
        }
    }

    public void insertPage(String title, int pageIndex)
    {
        tabbedPane.insertTitle(title, pageIndex);
    }

    public FontSettings getFontSettings()
    {
        // Returns the same font settings adapter that the font operations in this class read and
        // change, so changes made through it affect this pane.
        return settings23.getFontSettingsAdapter();
    }
}
