/*
 * Hosts one entitlement table per connection in a bottom-tabbed pane and keeps those tabs in step
 * with a connection registry. The constructor builds the settings, the registry and a shared
 * column model, creates tabs for connections already known, then listens for additions, removals
 * and updates. Each of these is handed to a small task that runs now or later on the event thread.
 * Settings and font changes come in through loadFromSettings and the font methods, which walk
 * every tab and expect each to be a scroll pane wrapping an EntitlementTable, as AddTabTask builds
 * it.
 */
package CVS.entitlements;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;

/**
 * Main entitlements container panel.
 *
 */
class EntitlementsContentPane extends ComponentPanel implements ConnectionListener {

    private AccountEntitlementsSettings settings;
    private ConnectionRegistry tabSource;
    private CloseAndMaxTabbedPane tabbedPane;
    /**
     * Column model shared by all tabs; each tab's table model is built on it, and it carries the
     * column state that is saved and loaded with the settings.
     */
    private EntitlementColumnModel tabStore;

    public EntitlementsContentPane() {
        super();
        try {
            settings = new AccountEntitlementsSettings();
            this.tabSource = new OeConnectionRegistry();
            this.tabStore = new EntitlementColumnModel();
            tabbedPane = new CloseAndMaxTabbedPane(JTabbedPane.BOTTOM);
            tabbedPane.setTabBorderVisible(false);
            tabbedPane.setScrollButtonsVisible(false);
            // Runs before any tab exists, so it only prepares the column model and the tab pane
            // fonts.
            loadFromSettings(settings);

            ObjectListView nodes = tabSource.getConnections();

            for (int i = 0; i < nodes.size(); ++i) {
                ConnectionNode node = (ConnectionNode) nodes.get(i);
                connectionAdded(node);
            } //sync local nodes
            tabSource.addListener(this);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - create content pane");
        }
        // Outside the try block, so the layout is attempted even when setup reported an error.
        buildLayout();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        try {
            tabSource.removeListener(this);
            tabbedPane.removeAll();
            tabStore.reset();
            tabSource.release();
            settings.release();
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - release content pane");
        }
        super.destroy();
    }

    private void buildLayout() {
        try {
            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - build content pane");
        }
    }

    /**
     * Each tab gets its own table model over the shared column model, and every table shares the
     * same settings object.
     */
    final EntitlementTable createTab(ConnectionNode node) {
        EntitlementTableModel model = new EntitlementTableModel(this.tabStore, node);
        return new EntitlementTable(model, settings);
    }

    private void refreshTab(EntitlementTable tab) {
        EntitlementTableModel model = (EntitlementTableModel) tab.getModel();
        tab.dispose();
        model.release();
    }

    /**
     * Sends notification to add new tab using connection data.
     *
     * @param node tab data source
     */
    @Override
    public void connectionAdded(ConnectionNode node) {
        SwingUtils.invokeNowOrLater(new AddTabTask(this, tabbedPane, node.getTitle(), node));
    }

    /**
     * Sends notification to remove tab with title specified by connection node.
     *
     * @param node tab data source
     */
    @Override
    public void connectionRemoved(ConnectionNode node) {
        // Only the title is passed, so the removal and update tasks can identify a tab by its
        // title alone.
        SwingUtils.invokeNowOrLater(new RemoveTabTask(this, tabbedPane, node.getTitle()));
    }

    /**
     * Sends notification to refresh tab data specified by node.
     *
     * @param node tab data source
     */
    @Override
    public void connectionUpdated(ConnectionNode node) {
        SwingUtils.invokeNowOrLater(new UpdateTabTask(this, tabbedPane, node.getTitle()));
    }

    /**
     * Saves local settings to specified instance.
     *
     * @param set target settings
     */
    public void saveToSettings(AccountEntitlementsSettings set) {
        try {
            // Column state is pulled from the column model into the local settings before they are
            // copied out, so the target receives the current column state.
            tabStore.saveSettings(settings.getColumns());
            set.copyFrom(settings);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - content pane save to settings");
        }
    }

    /**
     * Loads specified settings to this instance.
     *
     * @param set source settings
     */
    public void loadFromSettings(AccountEntitlementsSettings set) {
        try {
            settings.copyFrom(set);
            tabStore.loadSettings(settings.getColumns());
            Font save = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            save = FontFactory.deriveFontBySize(save, set.getColumnsSize());

            tabbedPane.setFont(save);
            tabbedPane.setTabFont(save);
            // Row height is the font size plus 5, so size 14 gives rows 19 high.
            for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
                JScrollPane pane = (JScrollPane) tabbedPane.getComponentAt(i);
                JViewport viewport = pane.getViewport();
                EntitlementTable tab = (EntitlementTable) viewport.getView();
                tab.applyStyle(set);
                tab.setRowHeight(tab.getFontSize() + 5);
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - content pane load from settings");
        }
    }

    /**
     * Increases font size for cells and header of entitlements table.
     */
    public void increaseFontSize() {
        // The size stays within 9 to 36; at 36 the step would give 37, and the call returns with
        // nothing changed.
        int col = settings.getColumnsSize() + 1;
        if (col > 36) {
            return;
        }
        settings.setColumnsSize(col);
        applyFontSize(col);
    }

    /**
     * Decreases font size for cells and header of entitlements table.
     */
    public void decreaseFontSize() {
        int col = settings.getColumnsSize() - 1;
        // At 9 the step would give 8, so the call returns unchanged.
        if (col < 9) {
            return;
        }
        settings.setColumnsSize(col);
        applyFontSize(col);
    }

    private void applyFontSize(int col) {
        settings.setColumnsSize(col);
        Font fav = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fav = FontFactory.deriveFontBySize(fav, col);
        applyFont(fav);
    }

    /**
     * Sets the font on this panel, the tab strip, every table and its header; row heights are not
     * changed here.
     */
    private void applyFont(Font fav) {
        super.setFont(fav);
        tabbedPane.setFont(fav);
        tabbedPane.setTabFont(fav);
        for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
            JScrollPane pp = (JScrollPane) tabbedPane.getComponentAt(i);
            JViewport p = pp.getViewport();
            EntitlementTable tab = (EntitlementTable) p.getView();
            tab.setFont(fav);
            tab.getTableHeader().setFont(fav);
        }
    }

    /**
     * Sends notification to change font size and family.
     *
     * @param size font size
     * @param famSize font family size
     * @param fam font family
     */
    public void adjustFontSize(int size, int famSize, Font fam) {
        Font save = this.getFont();
        int col0 = settings.getColumnsSize();

        // Resizes when the menu size differs from the family size, or when a current font exists
        // and its family differs from the given one; fam must be non-null in that second case.
        if ((size != famSize) || (save != null) && !fam.getFamily().equals(save.getFamily())) {
            // The column size moves by the same difference and is clamped to 9..36. With 12 now,
            // size 10 and famSize 14, it becomes 16; from 34 it would be 38 and is clamped to 36.
            int col = col0 + (famSize - size);
            if (col < 9) {
                col = 9;
            } else if (col > 36) {
                col = 36;
            }
            applyFontSize(col);
        }
    }
}
