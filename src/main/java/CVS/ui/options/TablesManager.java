/*
 * Keeps one tab of option tables per option series and keeps those tabs in step with settings,
 * prices and what-if changes. setOptionsData clears the tabs, loads option contracts for the given
 * underlyings, groups each chain entry into optionGroups by OptionKey, sorts the keys by the
 * configured ExpiryOrder, builds one OptionsView per key and hands the views to a RowsRefreshTask
 * on the event thread. activateTab and setGround decide which tab shows live bid/ask data: only
 * the selected tab follows the ground, and the others stay in background. lock guards
 * optionGroups, noBidAskViews and the per-tab futures refresh, while the refreshing flag marks a
 * rebuild or activation in progress. setTabPanel and setTableView must be called before methods
 * that use tabs, tabPanel or optionsModel, and none of these may be used after dispose.
 */
package CVS.ui.options;

import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.cache.TextLayer;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;
import CVS.properties.PropertyContainer;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.RoiListener;
import CVS.quotes.ServerAPI;
import CVS.test.InstanceMonitor;
import CVS.whatif.WhatIfController;
import CVS.whatif.WhatIfListener2;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsCallbacks;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.G.greeks.PricingModel;
import CVS.workspace.AbstractContentPane;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Manages the option views shown in the tabbed pane, together with
 * the data they display.
 */
public class TablesManager implements RoiListener, UdsCallbacks, WhatIfListener2 {
    /** listeners for the current tab */
    private ObjectList listeners;
    /**
     * Double-click listener on the tabbed pane; clearTabs removes it and re-adds it around the
     * rebuild, reorderTabs clears it, and dispose drops it.
     */
    TabActivationListener tabListener;
    /**
     * Returned as the OrderBook by getPriceTracker; the name of its leg source is the symbol used
     * to look up and record greeks settings.
     */
    ChainPanelCache priceListener;
    /**
     * Guards optionGroups and noBidAskViews while setOptionsData rebuilds them, and serialises
     * clearTabs against the per-tab refresh in onFuturesPricesModified.
     */
    private final Object lock = new Object();
    /**
     * General settings taken from configSource; source of the font size, strike pane width, strike
     * row limit and show flags. Set to null by dispose, so the getters that check it return
     * defaults afterwards.
     */
    private TableProperties properties;
    // display font size
    private int fontSize;
    // model for the options shown
    private FuturesTableModel optionsModel;
    /**
     * Set by setTabPanel, which also derives optionsModel from this table's model.
     */
    private FuturesTable tabPanel;
    // tabbed pane containing one tab for each option series
    CloseAndMaxTabbedPane tabs;
    /**
     * Views that still need their first load; the first activateTab on such a view starts a
     * TabLoadTask instead of activateView and removes it from the set, and activateTab leaves the
     * greek side flag of these views untouched while they are not selected.
     */
    private HashSet noBidAskViews;
    /**
     * Column model shared with eventHandler; rebuilt from the properties on every
     * refreshFromProperties and frozen by dispose. setStateStore never replaces it.
     */
    private StrikeColumnModel stateStore;
    /**
     * Registered as a tab-change listener in the constructor; detached in clearTabs, then removed
     * and released in dispose.
     */
    private StrikeColumnMoveManager eventHandler;
    /**
     * Holds the rate of the selected tab: activateView and onUpdate write the view's ROI here, and
     * getUnderlyingPrice reads it back.
     */
    private InterestRateSettings underlying;
    /**
     * Receives the active page, calculation flags, calc settings and font; set through
     * setGreeksView, which moves this manager's listener from the old controller to the new one.
     */
    private WhatIfController greeksView;
    private UdsBuilder tableView;
    /**
     * ServerAPI singleton; its perpetual mapper supplies the option chain of each loaded contract
     * in setOptionsData.
     */
    private ServerAPI chainProvider;
    /**
     * Maps each OptionKey to the ObjectList of option contracts in that series; setOptionsData
     * builds one tab per key, and getOptionsFor reads a group back.
     */
    Hashtable optionGroups;
    // all the available options underlyings
    ObjectList allOptions;
    /**
     * Cast to OptionsPanel in updateModelItem, so the pane given to the constructor must be one
     * for the model item to update.
     */
    private AbstractContentPane mainFrame;
    private QuoteListener context;
    private OptionsSettings configSource;
    // expiry order of the tabs
    private ExpiryOrder sortOrder;
    // is the current set of options disposed?
    boolean disposed = false;
    /**
     * Set by setOptionsData from the type of the first or last underlying; left unchanged when the
     * list is null or empty.
     */
    private boolean underlyingChanged = false;
    // are the contents of this class refreshing?
    private boolean refreshing;

    /**
     * Creates a new Options Table Manager
     * @param mainFrame the containing pane
     * @param context the quote listener
     * @param configSource Options Settings
     * @param underlying the interest rate settings
     */
    public TablesManager(AbstractContentPane mainFrame, QuoteListener context, OptionsSettings configSource,
        InterestRateSettings underlying) {
        disposed = false;
        // Paired with the release report in finalize, so InstanceMonitor can count live managers.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        this.context = context;
        this.mainFrame = mainFrame;
        this.configSource = configSource;
        this.underlying = underlying;
        listeners = new ObjectList(1);
        noBidAskViews = new HashSet<OptionsView>(2);
        stateStore = new StrikeColumnModel();
        eventHandler = new StrikeColumnMoveManager(stateStore);
        // The column move manager is the first tab-change listener, so it receives every view
        // passed to fireTabChanged.
        addListener(eventHandler);
        tabListener = new TabActivationListener(this);
        priceListener = new ChainPanelCache(this);
        // properties must be assigned before the font size is read from its store on the next
        // line.
        properties = configSource.getGeneralSettings();
        chainProvider = ServerAPI.getInstance();
        optionGroups = new Hashtable<>(0);
        allOptions = new ObjectList(0);
        // default font size
        fontSize = (Integer) properties.getPropertyStore().getProperty("Font_Size").getValue();
        // Qt-based products always start at size 18, whatever the stored property says.
        if (ProductConfig.isQtBased()) {
            fontSize = 18;
        }
        sortOrder = configSource.getGeneralSettings().getAdvancedTabsOrder();
        // Registration runs asynchronously on the "AO" context; dispose submits the matching
        // RemoveFromRegistryTask on the same context.
        ContextRegistry.getOrCreateInstance().getContext("AO").submit(new AddToRegistryTask(this));
    }

    /**
     * Runs once: the disposed flag makes later calls return at once. It detaches and releases
     * listeners and models, then nulls the references, so methods that dereference tabs, tabPanel
     * or properties must not be called afterwards.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        removeListener(eventHandler);
        eventHandler.release();
        if (tabs != null) {
            tabs.removeDoubleClickListener(tabListener);
            // Each view is disposed from the last index to the first. The views stay in the pane;
            // only their resources are released.
            for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
                ((OptionsView) tabs.getComponentAt(i)).dispose();
            }
        }
        tabListener = null;
        if (optionsModel != null) {
            optionsModel.dispose();
            optionsModel = null;
        }
        if (optionGroups != null) {
            optionGroups.clear();
        }
        // Freezes the shared column model so it takes no further changes after this manager is
        // gone.
        stateStore.freeze();
        listeners.release();
        // Removal runs asynchronously on the "AO" context, matching the registration from the
        // constructor.
        ContextRegistry.getOrCreateInstance().getContext("AO").submit(new RemoveFromRegistryTask(this));
        if (tableView != null) {
            tableView.removeListener(this);
            tableView = null;
        }
        if (greeksView != null) {
            greeksView.removeListener(this);
            greeksView = null;
        }
        priceListener.release();
        // set all objects to null
        tabPanel = null;
        tabs = null;
        allOptions = null;
        chainProvider = null;
        properties = null;
        mainFrame = null;
        context = null;
        configSource = null;
        underlying = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Reports the release to InstanceMonitor before the standard finalization; pairs with the
        // creation report in the constructor.
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    public void addListener(RowConsumer listener) {
        listeners.add(listener);
    }

    public void removeListener(RowConsumer listener) {
        // Removes by identity, so only the very listener object that was added is dropped.
        listeners.removeIdentity(listener);
    }

    /**
     * Calls accept on each RowConsumer in list order with the newly active view; used by
     * activateView and onUpdate.
     */
    private void fireTabChanged(OptionsView view) {
        for (int i = 0; i < listeners.size(); i++) {
            ((RowConsumer) listeners.get(i)).accept(view);
        }
    }

    public void setTabPanel(FuturesTable tabPanel) {
        this.tabPanel = tabPanel;
        // The table's model must be a FuturesTableModel, or the cast throws; this is the only
        // place optionsModel is set before setOptionsData can run.
        optionsModel = (FuturesTableModel) tabPanel.getModel();
    }

    /**
     * Moves the double-click listener from the old pane to the new one; passing null detaches
     * without attaching anything.
     */
    public void setTableView(CloseAndMaxTabbedPane tabs) {
        if (this.tabs != null) {
            this.tabs.removeDoubleClickListener(tabListener);
        }
        this.tabs = tabs;
        if (this.tabs != null) {
            this.tabs.addDoubleClickListener(tabListener);
        }
    }

    /**
     * Unlike the pane setter, a null controller is not accepted, because addListener is called on
     * it unconditionally.
     */
    public void setGreeksView(WhatIfController greeksView) {
        // remove old listener
        if (this.greeksView != null) {
            this.greeksView.removeListener(this);
        }
        this.greeksView = greeksView;
        this.greeksView.addListener(this);
    }

    public WhatIfController getGreeksView() {
        return greeksView;
    }

    /**
     * Forces a greeks recalculation on every tab; requires the pane to be set.
     */
    public void refreshTabs() {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((OptionsView) tabs.getComponentAt(i)).forceGreeksUpdate();
        }
    }

    /**
     * Stores the width first so new or refreshed tabs pick it up, then applies it to every tab
     * except pane, the view that reported the change and already has that width.
     */
    public void propagatePaneWidth(int width, OptionsView pane) {
        // propagate the new value of strikes pane width to all tabs
        properties.setInt("Strikes_Pane_Width", width);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            OptionsView view = (OptionsView) tabs.getComponentAt(i);
            if (view != pane) {
                view.setTablesWidth(width);
            }
        }
    }

    public int getStrikesPaneWidth() {
        return properties.getInt("Strikes_Pane_Width");
    }

    /**
     * Returns null when no pane is set or nothing is selected (index -1); otherwise the strikes
     * model of the selected view.
     */
    final StrikesTableModel getSelectedItem() {
        if (tabs == null) {
            return null;
        }
        int selected = tabs.getSelectedIndex();
        if (selected < 0) {
            return null;
        }
        return ((OptionsView) tabs.getComponentAt(selected)).getStrikesModel();
    }

    /**
     * Returns the strikes models of all the tabs
     * @return ObjectList containing StrikesTableModel
     */
    final ObjectList getTabItems() {
        // An empty list is returned when there is no pane; otherwise one strikes model per tab, in
        // tab order.
        ObjectList models = new ObjectList();
        if (tabs == null) {
            return models;
        }
        for (int i = 0; i < tabs.getTabCount(); i++) {
            models.add(((OptionsView) tabs.getComponentAt(i)).getStrikesModel());
        }
        return models;
    }

    public OptionsView getSelectedTab() {
        try {
            // A local copy keeps the null check and the later calls on the same pane even if
            // dispose clears the field meanwhile; any failure is reported and null is returned.
            CloseAndMaxTabbedPane tabs = this.tabs;
            if (tabs == null) {
                return null;
            }
            int selected = tabs.getSelectedIndex();
            if (selected < 0) {
                return null;
            }
            return ((OptionsView) tabs.getComponentAt(selected));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "AO - determine the currently selected options view");
            return null;
        }
    }

    /**
     * Updates the menu item showing what greek model is currently active
     * @param view the view whose model is shown
     */
    private void updateModelItem(OptionsView view) {
        if (view == null) {
            return;
        }
        try {
            // The "Default Model" flag picks the source: when true, the per-symbol model from the
            // greeks settings, falling back to the view's default model; when false, the view's
            // own pricing model.
            PropertyContainer store = getProperties().getPropertyStore();
            boolean useDefaultModel = (Boolean) store.getProperty("Default Model").getValue();
            String symbol = null;
            // symbol stays null when the price tracker has no leg source, and the greeks settings
            // are then asked for the model of a null symbol.
            try {
                symbol = getPriceTracker().getLegSource().getName();
            } catch (NullPointerException ne) {
                // ignore it
            }
            Object unusedValue = null;
            PricingModel model;
            if (useDefaultModel) {
                Object unusedDefault = null;
                PricingModel symbolModel = PricingModel.fromName(getConfigSource().getGreeksSettings().getModel(symbol));
                if (symbolModel != null) {
                    model = symbolModel;
                } else {
                    model = view.getDefaultModel();
                }
            } else {
                model = view.getPricingModel();
            }
            if (model != null) {
                // With the default model on, only the status text changes. Otherwise the view's
                // model is written into "Greeks Model" and the panel is refreshed. mainFrame must
                // be an OptionsPanel.
                if (useDefaultModel) {
                    ((OptionsPanel) mainFrame).onStatusText(model.toString());
                } else {
                    // Writing "Greeks Model" before refresh lets the panel read the new model name
                    // when it redraws.
                    store.getProperty("Greeks Model").setValue(model.toString());
                    ((OptionsPanel) mainFrame).refresh();
                }
            }
        } catch (Throwable t) {
            // Any failure, including a mainFrame that is not an OptionsPanel, is reported and
            // leaves the model item unchanged.
            ErrorReporter.report(t, getClass(), "AO - update model item");
        }
    }

    /**
     * Activates the selected tab: clears selections elsewhere, puts the other loaded tabs in
     * NO_BID_ASK mode, points the futures model at the view's future, then loads or activates the
     * view and selects its greeks page. The refreshing flag set here is cleared by activateView or
     * on failure; on the TabLoadTask path this method leaves it set.
     */
    void activateTab(String tabTitle) {
        if (tabs == null) {
            return;
        }
        // With no selected tab (index -1) nothing happens and the refreshing flag is not touched.
        int selected = tabs.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        if (!isRefreshing()) {
            markRefreshing();
        }
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // clear all non-active tab panel components
            if (i != selected) {
                ((OptionsView) tabs.getComponentAt(i)).clearAllSelections();
            }
        }
        try {
            OptionsView view = (OptionsView) tabs.getComponentAt(selected);
            String symbol = null;
            try {
                symbol = getPriceTracker().getLegSource().getName();
            } catch (NullPointerException ne) {
                // ignore it
            }
            // Records the current symbol as the greeks option tab; symbol stays null if the
            // tracker chain has no leg source.
            getConfigSource().getGreeksSettings().setOptionTab(symbol);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                OptionsView other = (OptionsView) tabs.getComponentAt(i);
                if (other != view && !noBidAskViews.contains(other)) {
                    other.setGreekSideFlag(BidAskMode.NO_BID_ASK);
                }
            }
            optionsModel.setUnderlying(view.getFutureKey());
            // The mode follows the ground: FORE gives TOP_BID_ASK, BACK gives NO_BID_ASK.
            BidAskMode mode = (getGround() == LayerOrder.FORE) ? BidAskMode.TOP_BID_ASK : BidAskMode.NO_BID_ASK;
            if (noBidAskViews.contains(view)) {
                noBidAskViews.remove(view);
                // The flag is reset to null before the load task starts, and the task receives the
                // mode to apply once the view is loaded.
                view.setGreekSideFlag((BidAskMode) null);
                QuoteModel quote = getQuoteFor(view.getFutureKey());
                new TabLoadTask(this, quote, view, mode).start();
            } else {
                activateView(view, mode);
            }
            OptionKey key = view.getFutureSeries();
            if (key != null) {
                YearCode year = null;
                FutureMonthCode month = null;
                // Month and year are only built for a positive year; for a key with year 0 the
                // greeks page gets null month and year.
                if (key.getYear() > 0) {
                    year = new YearCode(key.getYear());
                    month = new FutureMonthCode(key.getMonth());
                }
                Contract contract = key.getUnderlying();
                ContractFactory factory = ContractFactory.getInstance();
                // Only option underlyings set a greeks page; other contracts leave the what-if
                // controller on its current page.
                if (contract != null && factory.isOption(contract)) {
                    ContractDetails details = factory.asOption(contract);
                    greeksView.setActivePage(details.getContract2(), details.getSettlement(), month, year,
                        view);
                }
            }
            // Reapplied after the switch so the newly selected tab takes the current layer and all
            // others go to background.
            updateGround();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "tables manager - activated tab");
            // Clearing here keeps a failed activation from leaving isRefreshing true, which would
            // make onShow2 and onHide2 keep submitting wait tasks.
            clearRefreshing();
        }
    }

    /**
     * The internal properties holder has changed, so change the attributes of components to reflect that
     */
    public void refreshFromProperties() {
        // Work must run on the event thread; from any other thread a RestartTask is posted and
        // this call returns at once.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new RestartTask(this));
            return;
        }
        if (disposed) {
            return;
        }
        try {
            // A local copy of the pane keeps the whole refresh on one pane even if dispose clears
            // the field meanwhile.
            CloseAndMaxTabbedPane tabs = this.tabs;
            if (tabs == null) {
                return;
            }
            setAllTabsFlag(properties.getBoolean("Sync_Horiz_Scroll"));
            // the font and the number of rows shown - from the properties
            fontSize = properties.getFontSize();
            refreshTabsRows(properties.getInt("Strikes_Nr_Limit"));
            PropertyContainer store = properties.getPropertyStore();
            // The boolean "Default Model" property is derived from the text of "Greeks Model":
            // true only when that text equals "Default Model".
            if (store.getProperty("Greeks Model").getValue().equals("Default Model")) {
                store.getProperty("Default Model").setValue(Boolean.valueOf(true));
            } else {
                store.getProperty("Default Model").setValue(Boolean.valueOf(false));
            }
            refreshTabs();
            int strikesPaneWidth = properties.getInt("Strikes_Pane_Width");
            // A positive stored width is applied to each tab, and a failing tab is skipped. With 0
            // or less, the first tab's preferred width is stored instead, so the next refresh
            // applies that width to all tabs.
            if (strikesPaneWidth > 0) {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    try {
                        ((OptionsView) tabs.getComponentAt(i)).setTablesWidth(strikesPaneWidth);
                    } catch (Exception e) {
                        continue;
                    }
                }
            } else if (tabs.getTabCount() > 0) {
                try {
                    int width = ((OptionsView) tabs.getComponentAt(0)).getPreferredWidth();
                    properties.setInt("Strikes_Pane_Width", width);
                } catch (Exception e) {
                }
            }
            // Columns are rebuilt from the new settings before the column move manager receives
            // them, so both work on the same layout.
            stateStore.rebuildColumns(properties, tableView, greeksView);
            eventHandler.setSettings(properties);
            tabPanel.enableMultiSelect();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                ((OptionsView) tabs.getComponentAt(i)).refreshProperties();
            }
            updateModelItem(getSelectedTab());
            // A change of tab order since the last refresh is recorded, and a ResetTask is
            // submitted on the "AO" context to rebuild the tabs in that order.
            if (configSource.getGeneralSettings().getAdvancedTabsOrder() != sortOrder) {
                sortOrder = configSource.getGeneralSettings().getAdvancedTabsOrder();
                ContextRegistry.getOrCreateInstance().getContext("AO").submit(new ResetTask(this));
            }
            // the what if settings should follow the options settings
            boolean greeksUsingCalendarDays = properties.getBoolean("Greeks_using_calendar_days");
            boolean useDynamicTimeDecay = properties.getBoolean("Use dynamic time decay");
            boolean ignoreSuspendResume = properties.getBoolean("Ignore suspend-resume period");
            // The what-if calculation flags are copied from the options settings so both panels
            // compute greeks the same way.
            greeksView.setCalculationFlags(useDynamicTimeDecay, greeksUsingCalendarDays, ignoreSuspendResume);
            // set the calculation settings for the Greeks table
            greeksView.setCalcSettings(configSource.getGreeksSettings());
            // Runs after fontSize was reloaded above, so every table gets the size from the
            // settings.
            setFontSize(fontSize);
            applyDisplayOptions();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Exception while refreshing from properties");
        }
    }

    /**
     * Makes the view the active one at the given quotes level: model item, rate, level and tab
     * listeners, then the refreshing flag is cleared.
     */
    final void activateView(OptionsView view, BidAskMode mode) {
        updateModelItem(view);
        // The view's ROI becomes the shared rate before listeners are told, so listeners see the
        // new tab's rate.
        underlying.setRate(view.getRoi());
        view.setGreekSideFlag(mode);
        fireTabChanged(view);
        // Clearing last keeps isRefreshing true until the listeners have run.
        clearRefreshing();
    }

    /**
     * The effective table font of the options settings.
     */
    public Font getFont() {
        return FontUtils.getEffectiveFont(properties.getViewHelper());
    }

    public TableProperties getProperties() {
        return properties;
    }

    /**
     * Sets a new font size to the contents of tables shown by this class
     * @param fontSize font size
     */
    public void setFontSize(int fontSize) {
        // Requires tabPanel and tabs to be set; the effective font from the settings is applied to
        // every tab with the given size.
        this.fontSize = fontSize;
        tabPanel.setTableFontSize(fontSize);
        Font font = FontUtils.getEffectiveFont(properties.getViewHelper());
        // set the font size of all the tables in each of the tabs of the tabbed pane
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((OptionsView) tabs.getComponentAt(i)).applyFontWithSize(font, fontSize);
        }
    }

    /**
     * A null font is ignored. Otherwise the popup font of the tab panel and every tab take the
     * given font.
     */
    public void setFont(Font font) {
        // do nothing if the font sent is null
        if (font == null) {
            return;
        }
        tabPanel.updatePopupFont(font);
        // use this font for all tabs
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((OptionsView) tabs.getComponentAt(i)).applyFont(font);
        }
    }

    /**
     * Rebuilds the pane in the current sort order: keys are collected per view, sorted, the pane
     * is emptied, and views are added back by key, restoring the previous selection when its view
     * is found. On failure the error is reported and a RefreshTask3 is posted.
     */
    final void reorderTabs() {
        try {
            tabListener.clear();
            // order in which the tabs are sorted
            ExpiryOrder sortOrder = this.sortOrder;
            // keep the last active component
            OptionsView selectedView = (OptionsView) tabs.getSelectedComponent();
            ObjectList keys = new ObjectList(tabs.getTabCount());
            // Maps each view's future data key to its view, so views can be found again after the
            // key list is sorted.
            NullSafeHashtable viewsByKey = new NullSafeHashtable(tabs.getTabCount());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                OptionsView view = (OptionsView) tabs.getComponentAt(i);
                viewsByKey.put(view.getFutureData(), view);
                keys.add(view.getFutureData());
            }
            // With BY_DTE order, updateOptionsByDte runs its per-key actions before the sort; this
            // also happens in setOptionsData.
            if (sortOrder == ExpiryOrder.BY_DTE) {
                updateOptionsByDte(keys.getView());
            }
            Sorter.sort(keys, new OptionKeyComparator(sortOrder));
            // re-add the existing tabs in the new order
            tabs.removeAll();
            // Stays -1 when the previously selected view is not re-added, and the pane selection
            // is then left to addTab.
            int selectedIndex = -1;
            for (int i = 0; i < keys.size(); i++) {
                OptionsView view = (OptionsView) viewsByKey.get((OptionKey) keys.get(i));
                if (view != null) {
                    tabs.addTab(view.getViewTitle(), view);
                    if (view.equals(selectedView)) {
                        selectedIndex = i;
                    }
                }
            }
            if (selectedIndex >= 0) {
                tabs.setSelectedIndex(selectedIndex);
            }
            // A FlushTask runs on the event thread after the re-added tabs are laid out.
            SwingUtils.invokeLater(new FlushTask(this));
            keys.release();
            viewsByKey.clear();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Exception while reordering tabs");
            SwingUtils.invokeLater(new RefreshTask3(this));
        }
    }

    /**
     * Wraps one DeferredAction per key in an "AO-DTE" loader sized to the key count, starts it,
     * then releases it.
     */
    private void updateOptionsByDte(ObjectListView keys) {
        LoaderTask loader = new LoaderTask("AO-DTE", keys.size());
        for (int i = 0; i < keys.size(); i++) {
            OptionKey key = (OptionKey) keys.get(i);
            loader.add(new DeferredAction(this, key));
        }
        loader.start();
        loader.release();
    }

    /**
     * Sets the horizontal scroll synchronization for all the tabs in the options pane
     * @param flag boolean to be set for all tab views
     */
    private void setAllTabsFlag(boolean flag) {
        // Requires the pane to be set; each tab takes the same scroll sync flag.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((OptionsView) tabs.getComponentAt(i)).syncScrollPositions(flag);
        }
    }

    /**
     * Reflects a new number of strikes in all the tabs
     * @param rows number of rows to be shown
     */
    public void refreshTabsRows(int rows) {
        // Every tab re-reads its rows; rows itself is not passed on to the views.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((OptionsView) tabs.getComponentAt(i)).refreshRows();
        }
    }

    /**
     * Sets the table layout of the selected tab
     * @param scrollingFlag scrolling flag to be applied
     * @param sideFlag side flag to be applied
     */
    public void setSelectedTabFlags(boolean scrollingFlag, boolean sideFlag) {
        // A tab must be selected: with index -1, getComponentAt throws.
        int selected = tabs.getSelectedIndex();
        ((OptionsView) tabs.getComponentAt(selected)).setDisplayMode(scrollingFlag, sideFlag);
    }

    public void clearSelectedTab() {
        // Same precondition as setSelectedTabFlags: a selected tab is required.
        int selected = tabs.getSelectedIndex();
        ((OptionsView) tabs.getComponentAt(selected)).refreshStrikesModel();
    }

    /**
     * Sets the greek columns flag of the selected tab
     * @param isGreekColumnFlag new settings flag
     */
    public void setSelectedTabFlag(boolean isGreekColumnFlag) {
        // Same precondition: getComponentAt fails with no selected tab.
        int selected = tabs.getSelectedIndex();
        ((OptionsView) tabs.getComponentAt(selected)).setGreekColumns(isGreekColumnFlag);
    }

    public int getStrikesNrLimit() {
        // 0 is returned after dispose has cleared the properties.
        if (properties == null) {
            return 0;
        }
        return properties.getInt("Strikes_Nr_Limit");
    }

    /**
     * Returns the option display font size
     * @return the display font size
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Cached options underlyings
     * @return cached ObjectListView set of options
     */
    public ObjectListView getAllOptions() {
        // A view of allOptions, which setOptionsData clears and refills on each rebuild.
        return allOptions.getView();
    }

    /**
     * Rebuilds the option tabs for the given underlyings
     * @param underlyings the underlying contracts
     */
    public void setOptionsData(ObjectListView underlyings) {
        // Rebuilds every tab for the given underlyings. The refreshing flag set here is cleared at
        // the end only when no RowsRefreshTask was created; otherwise it stays set for the task. A
        // disposed manager returns without marking anything.
        RowsRefreshTask refreshTask = null;
        if (disposed) {
            return;
        }
        markRefreshing();
        clearTabs();
        Object unusedValue = null;
        // underlyingChanged becomes true when the first, or failing that the last, underlying is a
        // ContractDetails, and false otherwise; a null or empty list leaves it as it was.
        if (underlyings != null && underlyings.size() > 0) {
            if (underlyings.first() instanceof ContractDetails) {
                ContractDetails details = (ContractDetails) underlyings.first();
                details.getContract2();
                underlyingChanged = true;
            } else {
                if (underlyings.last() instanceof ContractDetails) {
                    underlyingChanged = true;
                } else {
                    underlyingChanged = false;
                }
            }
        }
        optionsModel.setUnderlyings(underlyings);
        // With no strike data in the model, no tabs are built and the refreshing flag is cleared
        // at the end.
        if (optionsModel.getStrikeData() != null) {
            synchronized (lock) {
                // clear all rows from the existing contents
                optionGroups.clear();
                // Groups and pending-load views are reset under the lock so no refresh sees a
                // half-cleared state; the ClearTask runs later on the event thread.
                SwingUtils.invokeLater(new ClearTask(this));
                noBidAskViews.clear();
            }
            allOptions.clear();
            // One UnderlyingUpdateTask per underlying fills allOptions; the loop below reads
            // allOptions right after start and release.
            LoaderTask loader = new LoaderTask("AO - get options from server");
            for (int i = 0; i < underlyings.size(); i++) {
                Contract contract = (Contract) underlyings.get(i);
                loader.add(new UnderlyingUpdateTask(this, contract, allOptions));
            }
            loader.start();
            loader.release();
            // Each contract name is queried once: for example, two loaded contracts with the same
            // name give one chain lookup, the first one's.
            HashSet set = new HashSet();
            for (int i = 0; i < allOptions.size(); i++) {
                Contract contract = (Contract) allOptions.get(i);
                // each underlying name is queried only once
                if (!set.contains(contract.getName())) {
                    set.add(contract.getName());
                    ObjectListView chain = chainProvider.getContractsHandler().getPerpetualMapper().getOptionSet(contract);
                    synchronized (lock) {
                        for (int j = 0; j < chain.size(); j++) {
                            ContractDetails details = (ContractDetails) chain.get(j);
                            OptionKey key = new OptionKey(contract, details);
                            // Chain entries that give equal OptionKeys accumulate in the same
                            // list, so each distinct key becomes one tab; each entry must also be
                            // a Contract for the add below.
                            ObjectList group = (ObjectList) optionGroups.get(key);
                            if (group == null) {
                                group = new ObjectList();
                                optionGroups.put(key, group);
                            }
                            group.add((Contract) details);
                        }
                    }
                }
            }
            Object unusedKeys = null;
            ObjectList keys;
            // The keys are copied into a list so they can be sorted without holding the table.
            synchronized (optionGroups) {
                keys = new ObjectList(optionGroups.size());
                Enumeration enumeration = optionGroups.keys();
                while (enumeration.hasMoreElements()) {
                    keys.add((OptionKey) enumeration.nextElement());
                }
            }
            // order in which the tabs are sorted
            sortOrder = configSource.getGeneralSettings().getAdvancedTabsOrder();
            if (sortOrder == ExpiryOrder.BY_DTE) {
                updateOptionsByDte(keys.getView());
            }
            Sorter.sort(keys, new OptionKeyComparator(sortOrder));
            int strikesPaneWidth = properties.getInt("Strikes_Pane_Width");
            try {
                ObjectList views = new ObjectList(keys.size());
                for (int i = 0; i < keys.size(); i++) {
                    OptionKey key = (OptionKey) keys.get(i);
                    String title = key.toString();
                    // One view per sorted key, titled with the key's text; each starts with the
                    // current show flags and, when positive, the shared strike pane width.
                    OptionsView view = new OptionsView(mainFrame, context, this, key, title, underlying,
                        greeksView, tableView);
                    view.setDisplayMode(isShowPuts(), isShowCalls(), isShowSide());
                    if (strikesPaneWidth > 0) {
                        view.setTablesWidth(strikesPaneWidth);
                    }
                    views.add(view);
                }
                OptionsView selectedView = null;
                OptionContract selectedContract = null;
                // try to obtain the selection from the list of underlyings
                if (underlyings.first() instanceof OptionContract) {
                    selectedContract = (OptionContract) underlyings.first();
                }
                // if such contract has been determined
                if (selectedContract != null) {
                    for (int i = 0; i < keys.size(); i++) {
                        OptionKey key = (OptionKey) keys.get(i);
                        // settlement of the option view
                        OptionRoot root = null;
                        Contract contract = key.getUnderlying();
                        if (contract != null && contract instanceof OptionContract) {
                            root = ((OptionContract) contract).getSettlement();
                        }
                        if (root != null && key.matches(selectedContract)) {
                            if (selectedContract.getSettlement().equals(root)) {
                                selectedView = (OptionsView) views.get(i);
                                break;
                            }
                        }
                    }
                }
                if (selectedView == null) {
                    selectedView = (OptionsView) views.last();
                }
                if (selectedView != null) {
                    // The selected view's future data, as text, becomes the greeks option tab.
                    getConfigSource().getGreeksSettings().setOptionTab(selectedView.getFutureData().toString());
                }
                keys.release();
                // The views are installed later, on the event thread, together with the selected
                // view, the pending-load set and the pane.
                refreshTask = new RowsRefreshTask(this, views, selectedView, noBidAskViews, tabs);
            } catch (Throwable t) {
                // On failure only the message is printed; refreshTask stays null, so the
                // refreshing flag is cleared below.
                System.err.println(t.getLocalizedMessage());
            }
        }
        if (refreshTask != null) {
            SwingUtils.invokeLater(refreshTask);
        } else {
            clearRefreshing();
        }
    }

    /**
     * True while clearTabs runs, so onFuturesPricesModified skips tabs that are being disposed.
     */
    private boolean clearing = false;
    /**
     * Records price changes that arrived while in background; setGround back to FORE submits a
     * RebuildTask for them.
     */
    private boolean pendingFutures = false;

    /**
     * Called when the futures prices have been modified
     */
    public void onFuturesPricesModified() {
        // In BACK only the pending flag is set, and the refresh waits for the return to FORE.
        if (ground == LayerOrder.BACK) {
            pendingFutures = true;
            return;
        }
        pendingFutures = false;
        // no refresh when the tabs are in the process of being cleared
        if (clearing) {
            return;
        }
        synchronized (lock) {
            int strikesNrLimit = getStrikesNrLimit();
            // Both settings are read once under the lock and applied to each tab.
            boolean recenter = (Boolean) properties.getRecenterStrikesProperty().getValue();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                try {
                    OptionsView view = ((OptionsView) tabs.getComponentAt(i));
                    view.refreshIfForeground();
                    // Only views that report a needed rebuild are updated: the tables only when
                    // the strike limit is positive, and the centring only when recentering is on.
                    // With limit 0 a view can still be recentred.
                    if (view.needsDataRebuild()) {
                        if (strikesNrLimit > 0) {
                            view.updateTables();
                        }
                        if (recenter) {
                            view.centerOnFuturesLastRow();
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "TablesManager - futuresPricesModified() - for tab - " + i);
                    // The first failing tab is reported, and the loop stops, so the remaining tabs
                    // are not refreshed this time.
                    break;
                }
            }
        }
    }

    /**
     * Removes all the option tabs but the first one
     */
    public void clearTabs() {
        // Every view is disposed, including the one at index 0, but that first tab stays in the
        // pane with its status set to "Options". The listener is taken off during the rebuild and
        // put back at the end.
        synchronized (lock) {
            if (tabs == null || optionsModel == null) {
                return;
            }
            clearing = true;
            tabs.removeDoubleClickListener(tabListener);
            optionsModel.clearSelection();
            eventHandler.detach();
            for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
                ((OptionsView) tabs.getComponentAt(i)).dispose();
                if (i > 0) {
                    tabs.remove(i);
                }
            }
            if (tabs.getTabCount() > 0) {
                tabs.setStatus(0, "Options");
            }
            tabs.addDoubleClickListener(tabListener);
            clearing = false;
        }
    }

    public ObjectListView getSelectedTabOptions() {
        // Requires a selected tab; the quotes of its options are returned.
        return ((OptionsView) tabs.getSelectedComponent()).getOptionQuotes();
    }

    public QuoteModel getQuoteFor(Contract contract) {
        // null until a tab panel has supplied the model.
        return optionsModel == null ? null : optionsModel.findSeries(contract);
    }

    public double getUnderlyingPrice() {
        // Returns the rate last written by activateView or onUpdate.
        return underlying.getRate();
    }

    public boolean isShowPuts() {
        return properties.getBoolean("Show_Puts");
    }

    public boolean isShowCalls() {
        return properties.getBoolean("Show_Calls");
    }

    public boolean isShowSide() {
        return properties.getBoolean("Show_Side");
    }

    public void applyDisplayOptions() {
        // No-op after dispose, when the properties are gone.
        if (properties == null) {
            return;
        }
        applyShowFlags(isShowPuts(), isShowCalls(), isShowSide());
    }

    /**
     * Does nothing without a pane; otherwise every tab takes the same three flags.
     */
    private void applyShowFlags(boolean showPuts, boolean showCalls, boolean showSide) {
        if (tabs == null) {
            return;
        }
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((OptionsView) tabs.getComponentAt(i)).setDisplayMode(showPuts, showCalls, showSide);
        }
    }

    public QuoteListener getContext() {
        return context;
    }

    public StrikeColumnModel getStateStore() {
        return stateStore;
    }

    public void setStateStore(StrikeColumnModel stateStore) {
        // the state store is never replaced
    }

    public OrderBook getPriceTracker() {
        // The ChainPanelCache is handed out as the price tracker, so it must be an OrderBook.
        return priceListener;
    }

    protected void refreshPriceTracker() {
        priceListener.notifyListeners();
    }

    public void refreshSelectedTab() {
        // Does nothing with no selected tab; otherwise the selected view starts exportToExcelAsync
        // with the calls flag first and the puts flag second.
        Component component = tabs.getSelectedComponent();
        if (component == null) {
            return;
        }
        ((OptionsView) component).exportToExcelAsync(isShowCalls(), isShowPuts());
    }

    public void updateSelectedTab() {
        // Stops any cell editing in the selected tab; no selection means no action.
        Component component = tabs.getSelectedComponent();
        if (component == null) {
            return;
        }
        ((OptionsView) component).stopEditing();
    }

    /**
     * Force updating of the selection mode label
     */
    public void updateSelectionModeLabel() {
        Component component = tabs.getSelectedComponent();
        if (component == null) {
            return;
        }
        // Icon choice: a fully loaded tab gets the one-click icons with an active account and the
        // deselect icons without one; a tab that is not fully loaded gets the copy-paste icons.
        if (((OptionsView) component).isFullyLoaded()) {
            if (FeatureGate.hasActiveAccount()) {
                mainFrame.getActionModel().setActionIcons("Selection mode", "One click trading mode", "One click trading mode large");
            } else {
                mainFrame.getActionModel().setActionIcons("Selection mode", "Deselect mode", "Deselect mode large");
            }
        } else {
            mainFrame.getActionModel().setActionIcons("Selection mode", "Copy Paste mode", "Copy Paste mode large");
        }
    }

    public OptionsSettings getConfigSource() {
        return configSource;
    }

    private boolean suspended = false;

    /**
     * Marks this object as suspended
     */
    public void suspend() {
        // Only sets the flag; it is read by isSuspended and by nothing else shown here.
        suspended = true;
    }

    /**
     * Resume the operation on this class
     */
    public void resume() {
        suspended = false;
    }

    /**
     * Is this object suspended?
     * @return true when suspended
     */
    public boolean isSuspended() {
        return suspended;
    }

    public void updateGreeks() {
        try {
            // Only the selected tab is recalculated; failures are reported, not thrown.
            OptionsView view = (OptionsView) tabs.getSelectedComponent();
            if (view == null) {
                return;
            }
            view.forceGreeksUpdate();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update greeks");
        }
    }

    /**
     * Starts in the foreground, so the first activation uses TOP_BID_ASK.
     */
    private LayerOrder ground = LayerOrder.FORE;

    public void setGround(LayerOrder layerOrder) {
        // A null or unchanged layer is ignored, so the rest runs only on a real FORE/BACK switch.
        if (layerOrder == null || ground == layerOrder) {
            return;
        }
        ground = layerOrder;
        BidAskMode mode = (ground == LayerOrder.FORE) ? BidAskMode.TOP_BID_ASK : BidAskMode.NO_BID_ASK;
        // Without a pane the new ground is kept, but the model pricing mode and the tabs are not
        // updated until a later call.
        if (tabs == null) {
            return;
        }
        int selected = tabs.getSelectedIndex();
        if (selected >= 0) {
            try {
                OptionsView view = (OptionsView) tabs.getComponentAt(selected);
                // Only a selected view that already has a level gets the new flag.
                if (view != null && view.getLevel() != null) {
                    view.setGreekSideFlag(mode);
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Options: set ground to " + ground + " - update selected view");
            }
        }
        optionsModel.setPricingMode(mode);
        // Price changes deferred in the background trigger one RebuildTask on the "AO" context
        // when the ground returns to FORE.
        if (pendingFutures && (ground == LayerOrder.FORE)) {
            ContextRegistry.getOrCreateInstance().getContext("AO").submit(new RebuildTask(this));
        }
        updateGround();
    }

    /**
     * Applies the current ground to the options model and the tabs:
     * only the selected tab follows the ground, the others are put in background
     */
    private void updateGround() {
        // The selected tab takes the model's layer and every other tab is set to BACK. For
        // example, with three tabs and tab 1 selected, FORE gives FORE, BACK, BACK... more
        // precisely BACK for tabs 0 and 2 and FORE for tab 1; with ground BACK all three are BACK.
        try {
            TextLayer layer = (ground == LayerOrder.FORE) ? TextLayer.FORE : TextLayer.BACK;
            optionsModel.setDisplayMode(layer);
            int selected = tabs.getSelectedIndex();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                OptionsView view = (OptionsView) tabs.getComponentAt(i);
                if (i == selected) {
                    view.setGreekSide(layer);
                } else {
                    view.setGreekSide(TextLayer.BACK);
                }
            }
        } catch (Throwable t) {
            // Failures, such as no pane after dispose, are reported and leave the layers as they
            // were.
            ErrorReporter.report(t, getClass(), "AO - update ground");
        }
    }

    public LayerOrder getGround() {
        return ground;
    }

    public ObjectListView getOptionsFor(OptionKey key) {
        // null is returned for a null key or for a key with no group.
        if (key == null) {
            return null;
        }
        ObjectList group = (ObjectList) optionGroups.get(key);
        if (group == null) {
            return null;
        }
        return group.getView();
    }

    /**
     * Is called when the ROI has been updated
     */
    @Override
    public void onUpdate() {
        // Every tab refreshes its default ROI, then the selected view's ROI becomes the shared
        // rate and the listeners are told; an empty pane returns before any of this.
        try {
            OptionsView view;
            if (tabs.getTabCount() == 0) {
                return;
            }
            for (int i = 0; i < tabs.getTabCount(); i++) {
                ((OptionsView) tabs.getComponentAt(i)).updateDefaultRoi();
            }
            view = (OptionsView) tabs.getSelectedComponent();
            underlying.setRate(view.getRoi());
            fireTabChanged(view);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "AO: roi updated event");
        }
    }

    /**
     * Overload for the UDS builder; it moves this manager's listener from the old builder to the
     * new one, and a null builder is not accepted.
     */
    public void setTableView(UdsBuilder tableView) {
        if (this.tableView != null) {
            this.tableView.removeListener(this);
        }
        this.tableView = tableView;
        this.tableView.addListener(this);
    }

    public UdsBuilder getTableView() {
        return tableView;
    }

    @Override
    public void onReset2() {
        applyDisplayOptions();
        tabPanel.enableMultiSelect();
        // The builder takes the effective font of the current general settings.
        Font font = FontUtils.getEffectiveFont(configSource.getGeneralSettings().getViewHelper());
        tableView.setFont(font);
    }

    @Override
    public void onStart() {
        applyDisplayOptions();
        tabPanel.enableMultiSelect();
    }

    @Override
    public void onStop() {
        try {
            if (tabs == null) {
                return;
            }
            // Each tab's calls, puts and strikes tables reload their rows, then the tab panel does
            // the same.
            for (int i = 0; i < tabs.getTabCount(); i++) {
                OptionsView view = (OptionsView) tabs.getComponentAt(i);
                view.getCallsTable().refreshRows();
                view.getPutsTable().refreshRows();
                view.getStrikesTable().refreshRows();
            }
            tabPanel.refreshRows();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "AO: uds build modified");
        }
    }

    final void onSettingsUpdate() {
        // transfer control to the GUI thread
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new UpdateTask(this));
            return;
        }
        applyDisplayOptions();
        tabPanel.enableMultiSelect();
    }

    @Override
    public void onEnable() {
        applyDisplayOptions();
        // The greeks font is set only while the properties exist, that is, before dispose.
        if (properties != null) {
            Font font = FontUtils.getEffectiveFont(properties.getViewHelper());
            greeksView.setFont(font);
        }
    }

    @Override
    public void onDisable() {
        applyDisplayOptions();
    }

    @Override
    public void onShow2() {
        // While a refresh is running, a WaitAndFinishTask on the "AO-WI" context takes over
        // instead of updating at once.
        if (isRefreshing()) {
            ContextRegistry.getOrCreateInstance().getContext("AO-WI").submit(new WaitAndFinishTask(this));
        } else {
            onSettingsUpdate();
        }
    }

    @Override
    public void onHide2() {
        // While a refresh is running, a WaitAndCloseTask on the "AO-WI" context takes over;
        // otherwise the settings are applied at once.
        if (isRefreshing()) {
            ContextRegistry.getOrCreateInstance().getContext("AO-WI").submit(new WaitAndCloseTask(this));
        } else {
            onSettingsUpdate();
        }
    }

    @Override
    public void onRefresh2() {
        try {
            if (tabs == null) {
                return;
            }
            // Same row reload as onStop: calls, puts and strikes tables of each tab, then the tab
            // panel.
            for (int i = 0; i < tabs.getTabCount(); i++) {
                OptionsView view = (OptionsView) tabs.getComponentAt(i);
                view.getCallsTable().refreshRows();
                view.getPutsTable().refreshRows();
                view.getStrikesTable().refreshRows();
            }
            tabPanel.refreshRows();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "AO: what-if contracts set changed");
        }
    }

    /**
     * Signals that this table starts refreshing
     */
    private void markRefreshing() {
        // Set by setOptionsData and activateTab, cleared by activateView, by setOptionsData when
        // no refresh task was made, and by a failed activation.
        refreshing = true;
    }

    /** Signals the finished update */
    final void clearRefreshing() {
        refreshing = false;
    }

    /** @return the current refreshing state */
    final boolean isRefreshing() {
        return refreshing;
    }

    public boolean isColumnValid(QuoteModel quote, OptionColumn column) {
        // Tells whether the quote has a usable value for the column; null arguments and columns
        // not listed here give false.
        if (quote == null || column == null) {
            return false;
        }
        boolean valid = false;
        try {
            if (column == OptionColumn.ASK_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("ak"));
            } else if (column == OptionColumn.BID_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("bd"));
            } else if (column == OptionColumn.BID_ASK_AVERAGE_COLUMN) {
                double value = quote.getValueFor("bd");
                valid = quote.isNumber(quote.getValueFor("ak")) && quote.isNumber(value);
            } else if (column == OptionColumn.LAST_COLUMN) {
                // Falls back from "ls" to "st" to "ps": for example, with no number for "ls" but a
                // number for "st", the column is valid.
                double value = quote.getValueFor("ls");
                if (!quote.isNumber(value)) {
                    value = quote.getValueFor("st");
                }
                if (!quote.isNumber(value)) {
                    value = quote.getValueFor("ps");
                }
                valid = quote.isNumber(value);
            } else if (column == OptionColumn.CLOSE_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("cl"));
            } else if (column == OptionColumn.OPEN_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("op"));
            } else if (column == OptionColumn.PREV_SETTLEMENT_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("ps"));
            } else if (column == OptionColumn.SETTLEMENT_COLUMN) {
                // Falls back from "st" to "ps", so a missing settlement with a previous settlement
                // number still counts as valid.
                double value = quote.getValueFor("st");
                if (!quote.isNumber(value)) {
                    value = quote.getValueFor("ps");
                }
                valid = quote.isNumber(value);
            } else if (column == OptionColumn.LOW_COLUMN) {
                valid = !Double.isNaN(quote.getValueFor("lw"));
            } else if (column == OptionColumn.HIGH_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("hg"));
            } else if (column == OptionColumn.NET_CHANGE_COLUMN) {
                valid = quote.isNumber(quote.getValueFor("nc"));
            } else if (column == OptionColumn.FAIR_VALUE_COLUMN ||
                column == OptionColumn.FAIR_VALUE_CUSTOM_COLUMN) {
                // Fair value columns are always valid, whatever the quote holds.
                valid = true;
            }
        } catch (Throwable e) {
            // valid is only assigned at the end of a branch, so a failure reports the error and
            // returns false.
            ErrorReporter.report(e, getClass(), "Tables Manager - Verify if price table cell");
        }
        return valid;
    }
}
