/*
 * Shows one MonitorTable per category key as a tab, ordered by key and titled by the category name
 * from ExchangesData. populate turns each key-to-row-list entry into a table in _tableMap, applies
 * the remembered theme, font and column layout, then adds the tabs. On a tab switch, the previous
 * table is set to NO_BID_ASK and the new one gets the mode chosen from _ground, and the selected
 * table's quote data goes to the ExchangeSelectionListener. Titles are mapped back to keys through
 * findCategory, falling back to the title itself, so each title must resolve to a key in
 * _tableMap.
 */
package app.ui.exchange;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.FeatureGate;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.content.pane.ColorRole;
import CVS.monitor.ui.MonitorTable;
import CVS.monitor.ui.MonitorTableModel;
import CVS.monitor.model.MonitorDataModel;
import CVS.monitor.model.quote.QuoteUpdater;
import CVS.content.pane.filter.GlobalFilterComponent;
import CVS.instruments.InstrumentUtils;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.equities.monitor.settings.LookSettings;
import CVS.quotes.BidAskMode;
import CVS.util.ErrorReporter;
import CVS.workspace.PopupMenuContributor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;

// TODO handle that layout changes in ArrangeDialog / arrange dialog save works
// TODO updates with correct layout

public class ExchangeTabs extends TransparentPanel
    {
    //
    // STATE
    //

    private final ExchangeSelectionListener _listener;

    //
    // COMPONENTS (package)
    //

    final CloseAndMaxTabbedPane _tabs;

    //
    // FIELDS (private / final)
    //

    private final Map _tableMap;

    private final ChangeListener _changeHandler;
    /**
     * Index of the tab whose table last got a bid/ask mode; -1 means none, which unregisterTab
     * treats as nothing to undo.
     */
    private int _activeIndex;

    //
    // FIELDS (private)
    //

    private ColorRole _ground;
    /**
     * Remembered so that tables created by a later populate get the same look; applyTheme itself
     * reaches only tables that already exist.
     */
    private LookSettings _theme;
    private FilterSettings _overrideTheme;

    /**
     * Created at most once, by the first populate that runs while FeatureGate reports an active
     * account.
     */
    private QuoteUpdater _autoUpdater;

    //
    // CONSTRUCTORS
    //

    public ExchangeTabs(final ExchangeSelectionListener listener)
        {
        _listener = listener;
        _activeIndex = -1;
        _changeHandler = new TabChangeHandler(this);

        _tabs = new CloseAndMaxTabbedPane(3);
        _tabs.setSelectedTabColor(Color.WHITE);
        _tabs.setBackground(Color.WHITE);
        _tabs.setScrollButtonsVisible(false);

        _tabs.addChangeListener(_changeHandler);
        _tableMap = new HashMap<>();

        buildLayout();
        }

    @Override
    public void release()
        {
        if (canClose())
            return;

        _tabs.removeChangeListener(_changeHandler);
        _tableMap.values().forEach(t -> ((MonitorTable) t).dispose());

        if (_autoUpdater != null && FeatureGate.hasActiveAccount())
            _autoUpdater.update();

        super.release();
        }

    private void buildLayout()
        {
        setLayout(new BorderLayout());

        add(_tabs, BorderLayout.CENTER);
        }

    //
    // PUBLIC METHODS
    //

    public void populate(final GlobalFilterComponent filter,
                         final Map tableMap,
                         final PopupMenuContributor contributor)
        {
        // Each value must be a List of rows. Each table gets its own column model, shared between
        // its MonitorTableModel and the MonitorTable.
        for (Object o : tableMap.entrySet())
            {
            Map.Entry e = (Map.Entry) o;

            DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
            MonitorTableModel m = new MonitorTableModel((List) e.getValue(), columnModel);

            // create table

            MonitorTable mt = new MonitorTable(filter, m, contributor, columnModel);
            _tableMap.put(e.getKey(), mt);

            // update look
            if (_theme != null)
                {
                // The panel font is copied only when a theme is set, so without a theme new tables
                // keep their own font.
                mt.applyTheme(_theme);
                mt.setFont(getFont());
                }

            if (_overrideTheme != null)
                mt.applyColumnLayout(_overrideTheme);
            }

        // The whole _tableMap is passed, not only the entries from this call.
        addTabsSorted(_tableMap);

        if (_autoUpdater == null && FeatureGate.hasActiveAccount())
            _autoUpdater = new QuoteUpdater(this);
        }

    private void addTabsSorted(final Map tabs)
        {
        // sort by key
        List keys = (List) tabs.keySet().stream()
            .sorted().collect(Collectors.toList());

        // Keys are sorted in natural order, so they must be mutually comparable Strings; with keys
        // B and A, the A tab is added first, at index 0.
        for (Object key : keys)
            {
            // assume `MonitorTable`

            MonitorTable table = (MonitorTable) tabs.get(key);

            JScrollPane scrollable = InstrumentUtils.wrapInScrollPane(table);

            // use the category name as title if there is one

            // TODO is there also a non config way to do this?

            ExchangesData mpd = ExchangesData.getInstance();
            // A key with no category name becomes its own title, which the findCategory fallback
            // maps straight back to the key.
            String fullName = mpd.getCategoryName((String) key);

            if (fullName == null)
                fullName = (String) key;

            _tabs.addTab(fullName, scrollable);
            }

        // TODO show active table
        }

    public void reset()
        {
        // Detached so that removing tabs one by one does not fire selection changes into
        // switchToTab for tabs that are being torn down.
        _tabs.removeChangeListener(_changeHandler);

        while (_tabs.getTabCount() > 0)
            {
            _tabs.removeTabAt(0);
            }

        _tableMap.values().forEach(t ->
            {
            MonitorTable table = (MonitorTable) t;
            table.dispose();
            });

        // The tables are disposed before the map is cleared, because after the clear they can no
        // longer be reached.
        _tableMap.clear();

        // Without this the next switchToTab would try to unregister an index from the removed set
        // of tabs.
        _activeIndex = -1;

        // restore listener

        _tabs.addChangeListener(_changeHandler);
        }

    void switchToTab(int index)
        {
        // old
        unregisterTab(_activeIndex);

        // new
        registerTab(index);

        // The old tab is unregistered while _activeIndex still names it, and the new one is
        // registered; only then does the index move on.
        _activeIndex = index;

        // The listener gets the table of the pane's selected tab, not the one at the index
        // argument, and is not called when that table has no quote data.
        Optional table = findSelectedTable();
        table.ifPresent(m -> _listener.onExchangeSelected((MonitorDataModel) m));
        }

    public Optional findSelectedTable()
        {
        int index = _tabs.getSelectedIndex();
        String title = _tabs.getTabTitle(index);

        // map the tab title back to the table key

        title = (String) ExchangesData.getInstance()
            .findCategory(title)
            .orElse(title);

        MonitorTable table = (MonitorTable)_tableMap.get(title);
        // Empty when the table's monitor model has no quote data.
        return Optional.ofNullable(table.getMonitorModel().getQuoteData());
        }

    private void registerTab(int tabIndex)
        {
        String title = _tabs.getTabTitle(tabIndex);

        try
            {
            // Only the FORE role gives TOP_BID_ASK; any other role, or none set yet, gives
            // NO_BID_ASK.
            BidAskMode mode = _ground == ColorRole.FORE ?
                BidAskMode.TOP_BID_ASK :
                BidAskMode.NO_BID_ASK;

            applyMode(title, mode);
            }
        catch (Throwable e)
            {
            // Any failure is reported and not rethrown, so a failing table does not stop the tab
            // switch.
            String info = "TabPanel - registerNewTab()"
                + " - " + title;
            ErrorReporter.report(e, getClass(), info);
            }
        }

    private void unregisterTab(int tabIndex)
        {
        // marker for no previous tab selected
        if (tabIndex == -1)
            return;

        String title = _tabs.getTabTitle(tabIndex);

        try
            {
            applyMode(title, BidAskMode.NO_BID_ASK);
            }
        catch (Throwable e)
            {
            String info = "TabPanel - unregisterLastTab()"
                + " - tab Index " + tabIndex + " named " + title;
            ErrorReporter.report(e, getClass(), info);
            }
        }

    public void setGround(ColorRole color)
        {
        _ground = color;

        BidAskMode mode = _ground == ColorRole.FORE ?
            BidAskMode.TOP_BID_ASK :
            BidAskMode.NO_BID_ASK;

        int index = _tabs.getSelectedIndex();
        // With no selected tab the role is only stored and takes effect at the next registerTab.
        if (index == -1)
            return;

        String title = _tabs.getTabTitle(index);

        try
            {
            applyMode(title, mode);
            }
        catch (Throwable e)
            {
            String info = "TabPanel - setGround()"
                + " - " + _ground + " index: " + title;
            ErrorReporter.report(e, getClass(), info);
            }
        }

    private void applyMode(String title, BidAskMode mode)
        {
        // map the tab title back to the table key

        title = (String) ExchangesData.getInstance().findCategory(title).orElse(title);

        MonitorTable table = (MonitorTable) _tableMap.get(title);

        // The table is reloaded before the new watch list mode is set on it.
        table.reload();
        table.setWatchList(mode);
        }

    public void refreshAll()
        {
        _tableMap.values().forEach(t -> ((MonitorTable) t).refreshMonitor());
        }

    public void updateBounds(ObjectListView start, ObjectListView end)
        {
        _tableMap.values().forEach(t -> ((MonitorTable) t).setRange(start, end));
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void setFont(Font font)
        {
        super.setFont(font);

        // If setFont runs from a superclass constructor, _tabs is still null and no tables exist
        // yet.
        if (_tabs == null)
            return;

        _tabs.setFont(font);
        _tabs.setTabFont(font);

        // set on all tables

        _tableMap.values().forEach(t ->
            {
            MonitorTable table = (MonitorTable) t;
            table.setFont(font);
            });
        }

    //
    // THEME SUPPORT
    //

    public void applyTheme(final LookSettings theme)
        {
        _theme = theme;

        Color bk = theme.getColor("background");

        // Only the tab pane takes the background color directly; each table applies the theme
        // itself.
        _tabs.setBackground(bk);

        _tableMap.values().forEach(t ->
            {
            MonitorTable table = (MonitorTable) t;
            table.applyTheme(theme);
            });
        }

    public void applyThemeOverride(final FilterSettings overrideTheme)
        {
        // Kept so that populate gives later tables the same column layout.
        _overrideTheme = overrideTheme;

        _tableMap.values().forEach(t ->
            {
            MonitorTable table = (MonitorTable) t;
            table.applyColumnLayout(overrideTheme);
            });
        }

    //
    // PUBLIC METHODS
    //

    @Override
    public String toString()
        {
        // Produces ExchangeTabs[monitorTables={...}], with the map's own text inside.
        return new StringJoiner(", ", ExchangeTabs.class.getSimpleName() + "[", "]")
            .add("monitorTables=" + _tableMap)
            .toString();
        }
    }
