/*
 * Tabbed pane that shows one HeadlineTab per news group from the NewsGroups model. Each tab wraps
 * its own HeadlinesTable, and every table shares one header column model. Tabs are built by
 * createTab, and their headlines load either in the calling thread or through LoadHeadlinesTask
 * and HeadlineLoaderThread workers. When tabs are removed, HeadlineRemovalTask drops their groups
 * from the model. Headline selected and actioned events from the tables go to the ItemSubscriber
 * list, index/value notifications go to the notify listeners, and multi-step tab changes lock on
 * tabLock.
 */
package CVS.news.ui;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.IndexedValueListener;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.AbstractDataset;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class HeadlinesTabbedPane extends CloseAndMaxTabbedPane implements IndexedValueListener, MouseListener {

    /**
     * Workers and listeners read pane.model directly. Its selectedGroup and firstGroup steer which
     * tab updateHeadlines selects and scrolls to.
     */
    NewsGroups model;
    private PrintSettings prefs;
    /**
     * One column model is passed to every table that createTab builds, so all tabs share header
     * column state.
     */
    private HeaderColumnModel sharedState;
    /**
     * ItemSubscribers that receive headline selected and actioned events.
     */
    private ObjectList tabModules;
    /**
     * IndexedValueListeners told about tab names by index, from createTab, renameTab and forwarded
     * table notifications.
     */
    private Vector listeners = new Vector();
    public boolean loading = false;
    /**
     * Cleared by dispose; LoadHeadlinesTask.run then does its work directly instead of going
     * through its waiting thread.
     */
    NewsContentPane newsModule;
    private boolean updatesSuspended = false;
    /**
     * Held by updateHeadlines, deleteTab, removeTabs and collectHeadlines, and around each
     * removeTab in dispose. syncHeadlines, addHeadline and removeTab itself do not take it.
     */
    private Object tabLock = new Object();

    private TabsRefreshListener modelListener;
    private HeadlineSubscriber tabListener;
    private SelectionChangeListener changeListener;
    private PreferenceChangeListener prefListener;

    /**
     * Font given to the delete confirmation dialog.
     */
    Font tabFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    public HeadlinesTabbedPane(NewsGroups model, PrintSettings prefs, NewsContentPane module) {
        super(true, JTabbedPane.SCROLL_TAB_LAYOUT);

        setScrollButtonsVisible(false);
        setTabLayoutVisible(false);
        setTabPlacementEnabled(true);

        newsModule = module;

        this.prefs = prefs;
        sharedState = new HeaderColumnModel();

        this.model = model;
        modelListener = new TabsRefreshListener(this);
        // The pane listens to the model through a TabsRefreshListener and to its own selection
        // changes through a SelectionChangeListener; dispose removes both.
        model.addListener(modelListener);
        tabModules = new ObjectList();
        tabListener = new HeadlineSubscriber(this);
        changeListener = new SelectionChangeListener(this);
        addChangeListener(changeListener);

        prefListener = new PreferenceChangeListener(this);
        prefs.addListener(prefListener);
        // Feeds the current stored single-row value through the listener, so the tab layout
        // matches it from the start.
        prefListener.propertyChanged(prefs.getStore().getProperty("Headline Tabs on Single Row"));

        try {
            // refreshTabs is queued for a later event instead of running inside the constructor. A
            // failure to queue it is reported, not thrown.
            RunnableTask rt = new RebuildTabsTask(this);
            SwingUtils.invokeLater(rt);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "exception during rebuilding tabs");
        }

    }

    public void dispose() {
        // The change listener is removed first, so taking the tabs down does not call
        // notifySelectionChanged.
        removeChangeListener(changeListener);
        tabModules.release();
        model.removeListener(modelListener);

        ArrayList groups=new ArrayList(getTabCount());

        // Always removes index 0 until none remain. Each group is read before removeTab, because
        // removeTab sets the tab's group to null.
        while (getTabCount() > 0) {
            HeadlineTab tab = (HeadlineTab) getTabComponent(0);
            groups.add(tab.group);
            synchronized (tabLock) {
                removeTab(0);
            }
        }

        // After every tab is gone, all collected groups go to the model in one removal task.
        HeadlineRemovalTask hrt= new HeadlineRemovalTask(this, groups);
        hrt.start();
        newsModule = null;
    }

    /**
     * Refresh tabs
     *
     */
    public void refreshTabs() {
        // Re-applies settings to each tab's table; RebuildTabsTask and ListRefreshTask both end up
        // here.
        for (int i = 0; i < getTabCount(); i++) {
            ((HeadlineTab) getTabComponent(i)).view.applySettings();
        }
    }

    public void updateFont() {
        FontSettings newFont = prefs.getFontSettings();

        /*
         * Update the tab UI if the font has been changed
         */
        if (FontUtils.isFontModified(newFont, getFont())) {
            Font font = FontUtils.getEffectiveFont(newFont);
            setTabFont(font);
            setFont(font);
            updateTabFont();
        }
    }

    /**
     * Clear selection.
     *
     */
    public void clearSelection() {

        HeadlinesTable selectedTable = getSelectedView();
        if (selectedTable != null) {
            selectedTable.clearSelection();
        }
    }

    /**
     * Get the headlines table from selected tab
     * @return HeadlinesTable Headlines table
     */
    public HeadlinesTable getSelectedView() {
        // Any failure returns null. For example, while setLoadState has swapped the viewport to
        // the preloader panel, the cast to HeadlinesTable fails.
        try {
            JScrollPane pane = (JScrollPane) getSelectedComponent();

            if (pane == null) {
                return null;
            }

            HeadlinesTable table = (HeadlinesTable) pane.getViewport().getView();
            pane.getViewport().getView();
            return table;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Add headlines listener
     * @param listener
     */
    public void addHeadlineListener(ItemSubscriber listener) {
        tabModules.add(listener);
    }

    /**
     * A Headline item is selected
     * @param selectedHeadline NewsDataset Headline
     * @param sourceTable Refreshable Source
     */
    final void notifySelected(AbstractDataset selectedHeadline, Refreshable sourceTable) {
        // An exception from one subscriber is reported and the loop goes on, so later subscribers
        // are still called.
        for (int i = 0; i < tabModules.size(); i++) {
            ItemSubscriber item = (ItemSubscriber) tabModules.get(i);
            try {
                item.onHeadlineSelected(selectedHeadline, sourceTable);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(),
                        "Modules/News/HeadlinesTabbedPane - headlineSelected: " + selectedHeadline);
            }
        }

    }

    /**
     * A headline item is under actioning
     * @param headline NewsDataset
     */
    final void notifyActioned(AbstractDataset headline) {
        // Same per-subscriber error handling as notifySelected.
        for (int i = 0; i < tabModules.size(); i++) {
            ItemSubscriber item = (ItemSubscriber) tabModules.get(i);
            try {
                item.onHeadlineActioned(headline);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(),
                        "Modules/News/HeadlinesTabbedPane - headlineActioned: " + headline);
            }
        }

    }

    /**
     * Select headline on tabs
     * @param headline NewsDataset
     */
    void selectHeadlineOnTabs(AbstractDataset headline) {
        // Calls addIfMatches on every tab's table, not just the selected one.
        for (int i = 0; i < getTabCount(); i++) {
            ((HeadlineTab) getTabComponent(i)).view.addIfMatches(headline);
        }
    }

    /**
     * Hide headline on tabs
     * @param headline NewsDataset
     */
    void hideHeadlineOnTabs(AbstractDataset headline) {
        // Likewise calls removeIfMatches on every tab's table.
        for (int i = 0; i < getTabCount(); i++) {
            ((HeadlineTab) getTabComponent(i)).view.removeIfMatches(headline);
        }
    }

    /**
     * Notify selection changed.
     *
     */

    final void  notifySelectionChanged() {
        // Runs on each tab selection change. With no table in view, because no tab is selected or
        // a preloader is showing, subscribers get a null headline and a null source.
        HeadlinesTable view=getSelectedView();
        AbstractDataset headline=null;
        if (view!=null)
            headline=view.getSelectedHeadline();
        notifySelected(headline, null);
    }

    /**
     * Notify data changed
     * @param index int Item index
     * @param itemObjectOrNull Object Item value
     */
    @Override
    public void onItemChanged(int index, Object itemObjectOrNull) {
        // createTab registers this pane as each table's notify listener, so table notifications
        // are forwarded unchanged to this pane's listeners.
        notifyListeners(index, itemObjectOrNull);
    }



    /**
     * Add Notify listener
     * @param listener EventListener
     */
    public void addNotifyListener(IndexedValueListener listener) {
        listeners.addElement(listener);
    }



    /**
     * On notify
     * @param type int Item index
     * @param message Object Message content
     */
    private void notifyListeners(int type, Object message) {

        // An error from one listener is reported and skipped, so the rest are still notified.
        for (int i = 0; i < listeners.size(); i++) {
            IndexedValueListener target = (IndexedValueListener) listeners.elementAt(i);
            try {
                target.onItemChanged(type, message);

            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(),
                        "Modules/News/HeadlinesTabbedPane - onNotify");
            }
        }

    }

    /**
     * Rename tab.
     * If the input is cancelled or the new name equals the old name, then returns false; otherwise returns true.
     *
     * @param index int
     * @return boolean
     */
    public boolean renameTab(int index) {
        String oldName = getTabTitle(index);
        HeadlineTab tab = (HeadlineTab) getTabComponent(index);
        NewsItem ng = tab.group;

        InputWindow input = new InputWindow(
                Messages.getMessage("News", "Rename"),
                Messages.getMessage("News", "Tab name:"), oldName);
        input.showPopupOnTop(this, true);

        // Cancel leaves the tab title, its group and the listeners untouched.
        if (!input.isConfirmed()) {
            return false;
        }

        String newName = input.getInputText();

        // Only NewsGroup2 groups store a display name; for other types only the tab title changes.
        if (ng instanceof NewsGroup2) {
            ((NewsGroup2) ng).setDisplayName(newName);
        }
        setStatus(index, newName);
        notifyListeners(index, newName);
        // The title is set and listeners are told even when the name is unchanged; only the return
        // value shows whether it differed.
        return !oldName.equals(newName);
    }

    /**
     * Rename the selected tab and notify all tab listeners
     */
    public void renameSelectedTab() {
        renameTab(getSelectedIndex());
    }

    @Override
    protected void fireTabActivated(String tab) {
        super.fireTabActivated(tab);
        NewsItem ng = getSelectedGroup();
        // Records the newly selected group on the model, where updateHeadlines reads it to choose
        // the tab to select and load directly.
        model.selectedGroup = ng;
    }

    @Override
    protected void fireTabsOrderChanged() {
        super.fireTabsOrderChanged();
    }

    @Override
    protected void fireTabRemoved(String tab){
        super.fireTabRemoved(tab);
    }

    /**
     * Get selected group
     * @return NewsItem
     */
    public NewsItem getSelectedGroup() {
        NewsItem ng = null;
        try {
            // With no selected tab the cast yields null and reading group throws; the exception is
            // reported and null is returned.
            ng = ((HeadlineTab) getSelectedComponent()).group;
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Exception at getting the selected group.");
        }
        return ng;
    }

    /**
     * Get visible group
     * @return NewsItem
     */
    public NewsItem getCurrentGroup() {

        int index = super.firstVisibleTab();
        // Any failure while reading the tab is swallowed without a report and null is returned,
        // unlike getSelectedGroup.
        try {
            HeadlineTab tab = (HeadlineTab) getTabComponent(index);
            NewsItem ng = tab.group;
            return ng;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Set shown on single row
     * @param singleRow boolean
     */
    public void setSingleRow(boolean singleRow) {
        // Returns early when the pane already reports the requested layout, so repeated preference
        // events make no setTabPlacement call.
        if (singleRow) {
            if (getTabPlacement() == JTabbedPane.SCROLL_TAB_LAYOUT) {
                return;
            }
        } else if (getTabPlacement() == JTabbedPane.WRAP_TAB_LAYOUT) {
            return;
        }
        setTabPlacement(singleRow ? JTabbedPane.SCROLL_TAB_LAYOUT : JTabbedPane.WRAP_TAB_LAYOUT);
    }

    /**
     * When the tabs are shown, keep the selected tab in view
     *
     * @param e ComponentEvent
     */
    @Override
    protected void componentShown(ComponentEvent e) {
        super.componentShown(e);
        scrollTabIntoView(getSelectedIndex());
    }

    /**
     * Sync groups, add / remove tabs
     */
    public void syncHeadlines() {

        // Pushes the current tab order into the model first, so the dialog receives the groups in
        // the order the tabs show them.
        collectHeadlines();

        Vector items = model.defaultCategories();
        Vector groups = model.getGroups();
        NewsCategoriesDialog selectChannels = new NewsCategoriesDialog(items, groups);

        selectChannels.showPopupOnTop(this, true);
        // Cancelling skips every change, but the popup is still disposed and the tab layout
        // updated below.
        if (selectChannels.isOkPressed()) {

            Vector selected = selectChannels.getSelectedCategories();

            Vector toRebuild = new Vector();

            Vector toRemove = new Vector();

            // remove to be removed tabs
            for (int i = 0; i < getTabCount(); i++) {
                HeadlineTab tab = (HeadlineTab) getTabComponent(i);
                /* Remove tabs that are not selected from already known groups */
                if (selected.indexOf(tab.group) < 0) {

                    // A tab whose group is not among the chosen ones is removed. i then steps back
                    // because the following tabs shift down by one.
                    toRemove.add(tab.group);

                    this.remove(i);
                    i--;
                }
            }

            // Groups of the removed tabs are dropped from the model on a separate worker.
            new HeadlineRemovalTask(this, toRemove).start();

            // rebuild the tabs now
            for (int i = 0; i < selected.size(); i++) {
                // Walks the chosen groups in order so that tab i ends up holding group i. Example:
                // tabs [A, B, C] with choice [C, A, D]. B is removed, giving [A, C]. C is found at
                // 1 and moved to 0, giving [C, A]. A is already at 1. D gets a new tab at 2 and is
                // the only group queued for loading.
                NewsItem selectedGroup = (NewsItem) selected.elementAt(i);

                // it already exist?
                if (i >= 0 && i < getTabCount()) {
                    HeadlineTab checkTab = (HeadlineTab) getTabComponent(i);
                    if (checkTab.group == selectedGroup) {
                        // this is alright now, and belongs to the selected group
                        continue;
                    }
                }

                // try to find it
                boolean createNew = true;
                // Searches only from i onward, because tabs before i are already settled. A tab
                // found here is moved to i and is not reloaded.
                for (int j = i; j < getTabCount(); j++) {
                    HeadlineTab checkTab = (HeadlineTab) getTabComponent(j);
                    if (checkTab.group == selectedGroup) {
                        // found the missing group somewhere
                        // move it here
                        createNew = false;
                        remove(j);
                        insertTab(selectedGroup.getName(), null, checkTab, null, i);
                    }
                }

                // rebuild an all new tab here
                if (createNew) {
                    // Only brand-new tabs are queued for loading, in the task started after the
                    // loop.
                    createTab(i, selectedGroup);
                    toRebuild.add(selectedGroup);
                }
            }

            // load the headlines now
            new LoadHeadlinesTask(this, toRebuild).start();
        }

        selectChannels.disposePopup();

        updateTabLayout();

    }


    /**
     * Add headlines
     * @param items Vector NewsGroup items
     */
    public void updateHeadlines(Vector items) {
        // Null items or suspended updates leave the tabs unchanged.
        if (items == null) {
            return;
        }

        if (updatesSuspended) {
            return;
        }

        // The whole build, the direct load and the selection run under tabLock.
        synchronized (tabLock) {

            // selectedGroup picks the tab to select and to load directly; firstGroup only picks
            // the index to scroll into view.
            NewsItem selectedGroup = model.selectedGroup;
            NewsItem selectGroup = model.firstGroup;

            HeadlineTab selectTab = null;
            int selectedIndex = -1;

        
            Vector s = new Vector(items.size());
            Vector n = new Vector(items.size());


            // create tabs, prepare groups and tabs
            for (int i = 0; i < items.size(); i++) {

                NewsItem item = (NewsItem) items.elementAt(i);

                // Each item gets a new tab appended at the end, in item order.
                HeadlineTab tab = createTab(getTabCount(), item);

                if (tab == null) {
                    // A null tab means updates are suspended, so the remaining items and all
                    // loading are skipped.
                    return;
                }

                boolean selected = item.equals(selectedGroup);
                if (selected) {
                    selectTab = tab;
                }

                if (item.equals(selectGroup)) {
                    selectedIndex = i;
                }

                // Unselected search groups are deferred to a background thread, while the selected
                // group and every non-search group load now. Example: items [A search and
                // selected, B search, C plain] give n = [A, C] and s = [B].
                if (!selected && (item.getType() == NewsGroup.Search)){
                    s.addElement(item);
                } else {
                    n.addElement(item);
                }

            }

            // Load headlines of the current group and of non-search groups directly
            LoadHeadlinesTask lht = new LoadHeadlinesTask(this, n);
            // doWork runs in the calling thread, so this method returns only after these groups
            // have loaded.
            lht.doWork();
            lht.release();
            n.clear();

        
            // load the search groups in the background
            new HeadlineLoaderThread(this, s).start();
            // Clearing s does not affect the loader, which copied its items in its constructor.
            s.clear();


            // select the current table
            if (selectTab != null) {
                // The tab is selected only if it is still part of the pane.
                int selectTabIndex = indexOfComponent(selectTab);
                if (selectTabIndex != -1) {
                    setSelectedComponent(selectTab);
                }
            }

            if (selectedIndex > -1) {
                scrollTabIntoView(selectedIndex);
            }

        }

    }

    /**
     * Add headline to tabs.
     *
     * @param position int
     * @param item NewsItem
     */
    public void addHeadline(int position, NewsGroup2 item) {
        ArrayList groups=new ArrayList(1);
        groups.add(item);
        // Creates the tab at the given position, loads its group in a separate task, then selects
        // that position.
        createTab(position, item);
        new LoadHeadlinesTask(this, groups).start();
        setSelectedIndex(position);
    }

    /**
     * Create tab from NewsItem
     * @param position Tab index
     * @param item NewsItem
     * @return HeadlineTab
     */
    private HeadlineTab  createTab(int position, NewsItem item) {
        // Returns null while updates are suspended, and updateHeadlines stops when it sees that.
        if (updatesSuspended)
            return null;

        // Each tab gets its own table; only the pane-wide column model is shared.
        HeadlinesTable table = new HeadlinesTable(newsModule, model, prefs, sharedState);

        // The table's headline events go to the shared HeadlineSubscriber and its notifications go
        // to this pane; removeTab unregisters both.
        table.addHeadlineListener(tabListener);
        table.addNotifyListener(this);

        HeadlineTab tab = new HeadlineTab(this, item, table);
        // The group's phrase becomes the tab's tooltip.
        insertTab(item.getName(), null, tab, item.getPhrase(), position);

        notifyListeners(position, item.getName());

        if (item.getType() == NewsGroup.Search) {
            // Search groups are shown in blue, except one whose name is exactly "LSN".
            if (!item.getName().equals("LSN")) {
                this.setForegroundAt(position, Color.BLUE);
            }
        }

        return tab;
    }

    /**
     * Remove selected tab after the user confirmed it.
     */
    public void deleteTab() {
        synchronized (tabLock) {
            int i = getSelectedIndex();
            if (i < 0) {
                // none selected, return
                return;
            }

            HeadlineTab tab = (HeadlineTab) getTabComponent(i);

            String name = null;
            String message = null;
            // The confirmation names the group in angle brackets, or uses a generic phrase when no
            // tab component is found.
            if (tab == null) {
                name = "the selected";
            } else {
                name = "<" + tab.group.getName() + ">";
            }
            HashMap map = new HashMap(1);
            map.put("name", name);
            message = CVS.i18n.Messages.getMessage("News", "id_delete_tab", map);
            ConfirmationDialog dialog = new ConfirmationDialog(message, false, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));

            dialog.setTitle(CVS.i18n.Messages.getMessage("News", "Delete Tab"));

            dialog.setFont(tabFont);
            dialog.showPopupOnTop(this, true);
            // On confirmation the group is captured before removeTab clears it, then dropped from
            // the model on a worker.
            if (dialog.wasConfirmed()) {
                ArrayList toRemove=new ArrayList(1);

                toRemove.add(tab.group);

                new HeadlineRemovalTask(this, toRemove).start();

                removeTab(i);
            }
            // The dialog is disposed whether or not the user confirmed.
            dialog.disposePopup();
        }

    }

    /**
     * Remove tab by its index
     * @param index Index
     * @return boolean Successful
     */
    public boolean removeTab(int index) {
        HeadlineTab tab = (HeadlineTab) getTabComponent(index);
        // The group is cleared before the tab leaves the pane, so callers that need it, such as
        // removeTabs and dispose, read it first.
        tab.group = null;

        remove(index);

        // Unhooks the listeners that createTab added, disposes the table, and has the tab detach
        // its scroll listener.
        tab.view.removeHeadlineListener(tabListener);
        tab.view.removeNotifyListener(this);
        tab.view.dispose();

        tab.release();

        return true;
    }

    /**
     * Multiple removal tabs
     * @param indices int[] Tab indices to remove
     * @return boolean Successful
     */
    public boolean removeTabs(int[] indices) {
        synchronized (tabLock) {
            boolean result = false;

            ArrayList toRemove = new ArrayList(1);
            // Each group is read before its tab is removed, and all of them are then dropped from
            // the model by a single removal task.
            for (int i = 0; i < indices.length; i++) {
                toRemove.add(((HeadlineTab) getTabComponent(indices[i])).group);
                result |= removeTab(indices[i]);
            }

            new HeadlineRemovalTask(this, toRemove).start();

            return result;
        }
    }

    /**
     * Collect the groups in tab order and pass them to the model
     */
    public void collectHeadlines() {
        ArrayList list;
        // Groups are read under tabLock, but the model reorder runs after the lock is released.
        synchronized(tabLock) {
            int n = getTabCount();
            list = new ArrayList(n);
            for (int i = 0; i < n; i++) {
                // collect groups
                HeadlineTab tab = (HeadlineTab) getTabComponent(i);
                list.add(tab.group);
            }
        }
        // reorder
        model.reorderGroups(list);

    }

    /**
     * Mouse clicked
     * @param e Mouse event
     */
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Mouse entered
     * @param e Mouse event
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        ConsoleLogger.println("mouse entered in headline Pane...");

    }

    /**
     * Mouse exited
     * @param e Mouse event
     */
    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * Mouse pressed
     * @param e Mouse event
     */
    @Override
    public void mousePressed(MouseEvent e) {

    }

    /**
     * Mouse released
     * @param e Mouse event
     */
    @Override
    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Update tab UI font
     */
    public void updateTabFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        JPopupMenu popupMenu = getPopupMenu();
        // Reapplies the default plain font to the tab popup menu only when a menu exists and its
        // font size differs from that font's size.
        if (popupMenu != null && popupMenu.getFont() != null && popupMenu.getFont().getSize() != f.getSize()) {
            SwingUtils2.applyFontToMenu(popupMenu, f);
        }
    }
}
