/*
 * Shows the derivatives of one equity as tabs grouped by product type, beside a column holding
 * filter controls and a square chart. setEquity hands the equity and any saved state to a task
 * queued on the runner named "EQT Frame", and loadEquity rebuilds the tabs from the derivative
 * registry and then either lays them out or shows a message. Filter gestures queue a
 * ViewRefreshTask, which calls applyFilter and then pushTabState. Layout and message changes are
 * re-posted to the Swing event thread when called from elsewhere, and a new derivative of the
 * shown equity triggers a reload that carries the captured view state.
 */
package CVS.equity.derivatives;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.notification.NotificationContent;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.DerivativeCodes;
import CVS.derivatives2.Contract;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.StrikeQuote;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.i18n.Messages;
import CVS.q.j.price.FiltersPane;
import CVS.q.j.price.Refreshable;
import CVS.q.j.price.ValueSet;
import CVS.q.j.tables.AbstractTablePanel;
import CVS.q.j.tables.DerivativeTable;
import CVS.quotes.ServiceLocator;
import CVS.quotes.DerivativeListener;
import CVS.tabs.ToolbarListener;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.NamedRunner;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ViewPanel extends TransparentPanel
        implements DerivativeListener, ToolbarListener, Refreshable, EquityDerivativesListener {

    /**
     * Settings that supply saved filters and receive tab state; it is null before the constructor
     * assigns it and after destroy, and the setters check for that.
     */
    private EquityDerivativesSettings model;
    private DerivativeTable tabs;
    private ComponentPanel body;
    private FiltersPane summary;
    private ContractSummaryPanel chart;
    /**
     * Equity being shown, or null when none is set; onDerivativeAdded compares each new
     * derivative's contract against it.
     */
    private Contract currentEquity;
    /**
     * Receives the message shown when there is nothing to list, and is told to dismiss it when the
     * tabs are laid out again.
     */
    private NotificationContent host;

    /**
     * Children are created before layoutBody stacks them into body, and the registry listener is
     * added last, after every child exists.
     */
    public ViewPanel(AbstractContentPane frame, EquityDerivativesSettings model, NotificationContent host) {
        this.model = model;
        this.currentEquity = null;
        this.host = host;
        createChildren(frame);
        layoutBody();
        registerListener();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // The registry listener is removed before the fields are cleared; with currentEquity null,
        // a late onDerivativeAdded returns at once.
        unregisterListener();
        this.model = null;
        this.currentEquity = null;
        this.host = null;

        this.body.destroy();
        this.chart.destroy();
        this.summary.destroy();
        this.tabs.removeTabListener(this);
        this.tabs.dispose();
        super.destroy();
    }

    private void createChildren(AbstractContentPane frame) {
        chart = new ContractSummaryPanel(this);
        summary = new FiltersPane(this);
        body = new TransparentPanel();
        tabs = new DerivativeTable(frame, model);
        tabs.addTabListener(this);
    }

    private void layoutBody() {
        // Vertical stack of a 20 px gap, the filters, stretchable glue, the chart and a 30 px gap;
        // the glue takes any extra height, so the chart sits near the bottom.
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.add(Box.createVerticalStrut(20));
        body.add(summary);
        body.add(Box.createVerticalGlue());
        body.add(chart);
        body.add(Box.createVerticalStrut(30));
    }

    void showMessage(String message) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> showMessage(message));
            return;
        }
        // Body and tabs are removed from this panel before the host shows the message.
        removeAll();
        host.onMessage(message);
    }

    private void layoutPanels() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::layoutPanels);
            return;
        }
        // Any message the host shows is dismissed before body and tabs are added back.
        host.onDismiss();
        removeAll();
        setLayout(new GridBagLayout());
        // Both cells fill vertically; body and the 5 px strut get no horizontal weight, and
        // weightx is set to 1 only before the tabs are added, so the tabs take all extra width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(body, gbc);
        add(Box.createHorizontalStrut(5), gbc);
        gbc.weightx = 1;
        add(tabs, gbc);
    }

    private void resetSummaryAndChart() {
        if (summary != null)
            summary.clear();
        if (chart != null)
            chart.clearData();
    }

    @Override
    public void onItemAdded(String title) {
        if (canClose()) {
            return;
        }
        // Index of the tab with this title: that tab is refreshed and pushed into the filters and
        // chart, while every other non-null tab is only activated.
        int tab = tabs.indexOfRow(title);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            AbstractTablePanel panel = tabs.getRowAt(i);
            if (panel == null)
                continue;
            if (i == tab) {
                activateTab(panel);
            } else {
                panel.activate();
            }
        }
    }


    /**
     * Order matters: the panel is refreshed before its included and excluded sets reach the
     * filters, the chart is drawn from its counts, and then the filters take their colors from the
     * chart data.
     */
    private void activateTab(AbstractTablePanel panel) {
        try {
            panel.refresh();
            summary.setFilters(panel.getIncluded(), panel.getExcluded());
            updateChart(panel);
            summary.applyColors(chart.getData());
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * The counts always come from the panel; only the color source varies: issuer icons when all
     * issuers are chosen or no series is chosen, series colors otherwise.
     */
    private void updateChart(AbstractTablePanel panel) {
        if (summary == null)
            return;
        if (summary.isAllIssuers()) {
            chart.setData(panel.getCounts(), summary.getColorIcons());
        } else if (summary.isSeriesUnselected()) {
            chart.setData(panel.getCounts(), summary.getColorIcons());
        } else {
            chart.setData(panel.getCounts(), summary.getSeriesColors());
        }
    }

    @Override
    public void onItemRemoved(String title) {
        try {
            // Looks up a saved filter for this tab's product code and included set and, when one
            // exists, applies it to the tab with false as the second argument.
            AbstractTablePanel panel = tabs.findRowByName(title);
            ValueSet values = model.lookupFilter(panel.getSource().getCode(), panel.getIncluded());
            if (values != null)
                panel.applyFilter(values, false);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ViewPanel.tabAdded() - ");
        }
    }

    @Override
    public void onItemSelected(String item) {
        model.resetCache();
    }

    @Override
    public void onItemRenamed(String from, String to) {
    }

    @Override
    public void onCleared() {
    }

    @Override
    protected void onFirstPaint() {
        super.onFirstPaint();
        // Sizing is skipped while any of the children is still null.
        if (body == null || chart == null || summary == null)
            return;
        updateChartVisibility();

    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        if (body == null || chart == null || summary == null)
            return;

        // Sizing needs real component heights, so nothing is done while the panel is not on
        // screen.
        if (!isShowing())
            return;

        updateChartVisibility();
    }

    // The chart is only shown when it fits below the filters
    private void updateChartVisibility() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::updateChartVisibility);
            return;
        }

        // Example: a summary preferring 200x150 makes the chart 200x200, so 350 px are needed; a
        // body 400 px tall shows the chart, one 300 px tall hides it.
        int height = body.getHeight();
        int chartMinimumHeight = heightWithSummary(syncChartSize());
        chart.setVisible(chartMinimumHeight <= height);
    }

    private int heightWithSummary(int chartMinimumHeight) {
        Dimension summaryPreferredSize = summary.getPreferredSize();
        // Capping the filters at their preferred size keeps BoxLayout from stretching them, so the
        // height summed here is the height they get.
        summary.setMaximumSize(summary.getPreferredSize());
        return summaryPreferredSize.height + chartMinimumHeight;
    }

    private int syncChartSize() {
        // The chart is forced square, its side equal to the filters' preferred width, so it
        // matches the column above it.
        int size = summary.getPreferredSize().width;
        chart.setPreferredSize(new Dimension(size, size));
        chart.setMinimumSize(new Dimension(size, size));
        chart.setMaximumSize(new Dimension(size, size));
        chart.revalidate();
        return size;
    }

    private void onFontChanged(Font font) {
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Children are only updated while model is set, which excludes the time before the
        // constructor assigns it and the time after destroy.
        if (model == null || canClose())
            return;
        tabs.setFont(font);
        body.setFont(font);
        summary.setFont(font);
        chart.setFont(font);
        onFontChanged(font);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Same guard as setFont.
        if (model == null || canClose())
            return;
        tabs.setBackground(color);
        body.setBackground(color);
        chart.setBackground(color);
        summary.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        // Same guard as setFont.
        if (model == null || canClose())
            return;

        tabs.setForeground(color);
        body.setForeground(color);
        summary.setForeground(color);
        chart.setForeground(color);
        AbstractTablePanel panel = getSelectedTab();
        if (panel != null) {
            summary.setFilters(panel.getIncluded(), panel.getExcluded());
        }
    }

    private void resetTabs() {
        tabs.clearRows();
        resetSummaryAndChart();
    }

    private void hideView() {
        // invokeAndWait blocks the caller until the panel is hidden, so the rebuild in loadEquity
        // happens while nothing is visible.
        SwingUtils.invokeAndWait(() -> setVisible(false));
    }

    private void showView() {
        // After showing the panel, the chart check is rerun against the new layout.
        SwingUtils.invokeNowOrLater(() -> {
            setVisible(true);
            updateChartVisibility();
        });
    }

    private ViewState captureState() {
        // Failures are reported, and the state is still returned with whatever fields were set
        // before the failure.
        ViewState state = new ViewState();
        try {
            state.setSelectedTab(tabs.selectedIndex());
            state.setSelections(collectSelections());
            state.setChartStates(collectCurrentSelections());
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Save the current state of the view");
        }
        return state;
    }

    private ObjectList collectSelections() {
        int count = tabs.getTabCount();
        ObjectList selections = new ObjectList();
        for (int i = 0; i < count; i++) {
            AbstractTablePanel panel = tabs.getRowAt(i);
            // Each tab's excluded set is stored at the tab's position, so index i later belongs to
            // tab i.
            selections.add(panel.getExcluded().copy());
        }
        return selections;
    }

    private ObjectList collectCurrentSelections() {
        int count = tabs.getTabCount();
        ObjectList states = new ObjectList();
        for (int i = 0; i < count; i++) {
            AbstractTablePanel panel = tabs.getRowAt(i);
            // Each tab's buildModel result, stored by tab position like the selections.
            states.add(panel.buildModel());
        }
        return states;
    }

    /**
     * Saved entries are matched to tabs by position, so a restore expects the tabs in the same
     * order and number as when captured; filters go in before snapshots, the saved tab is selected
     * last, and the state is then released, which clears its lists.
     */
    final void restoreState(ViewState state) {
        if (state == null)
            return;

        // Off the event thread, the call is handed to invokeNowOrLater and this call returns.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(() -> restoreState(state));
            return;
        }
        try {
            restoreTabs(state);
            restoreSelections(state);
            tabs.selectTab(state.getSelectedTab());
            state.release();
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Load the saved sate of the view");
        }
    }

    private void restoreTabs(ViewState state) {
        int count = tabs.getTabCount();
        for (int i = 0; i < count; i++) {
            AbstractTablePanel panel = tabs.getRowAt(i);
            panel.applyFilter((ValueSet) state.getSelections().get(i), true);
        }
    }

    private void restoreSelections(ViewState state) {
        int count = tabs.getTabCount();
        for (int i = 0; i < count; i++) {
            AbstractTablePanel panel = tabs.getRowAt(i);
            panel.loadSnapshot((ObjectList) state.getChartStates().get(i));
        }
    }

    public void setEquity(Contract equity) {
        setEquity(equity, null);
    }

    /**
     * A null equity shows a prompt message instead of loading; otherwise the equity and the
     * optional state go to a task queued on the "EQT Frame" runner.
     */
    public void setEquity(Contract equity, ViewState state) {
        this.currentEquity = equity;
        if (equity == null) {
            showMessage(Messages.getMessage("General", "id_specify_equity_message"));
            return;
        }
        NamedRunner frame = findEqtFrame();
        frame.enqueue(new ColumnDef(this, equity, state));
    }

    /**
     * The view is hidden for the rebuild and shown again at the end even when loading throws,
     * because the exception is caught before showView.
     */
    final void loadEquity(Contract equity) {
        hideView();
        try {
            resetTabs();
            Hashtable contracts = findDerivatives(equity);
            // With no derivatives, the message names the equity's instrument; the tabs are
            // populated in both cases with whatever table was built.
            if (contracts != null && !contracts.isEmpty()) {
                layoutPanels();
            } else {
                final HashMap<String, String> context = new HashMap<>(1);
                context.put("outright", equity.getInstrument().getName());
                showMessage(Messages.getMessage("General", "no_derivatives_equity_message", context));
            }
            tabs.populate(contracts);
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
        showView();
    }

    private Hashtable findDerivatives(Contract equity) {
        return buildDerivativeTable(ServiceLocator.getInstance().getContractsHandler().getDerivativeRegistry().getDerivatives(equity));
    }

    // Groups the derivatives by product type
    private Hashtable buildDerivativeTable(ObjectListView orders) {
        // Sized for one entry per product type.
        Hashtable ct = new NullSafeHashtable(ProductType.values().length);
        for (StrikeQuote meta : (Iterable<StrikeQuote>) orders) {
            ProductType t = meta.getLegs();
            ObjectList c;
            // Example: quotes A1 and A2 of type A and B1 of type B give {A: [A1, A2], B: [B1]}.
            if (ct.containsKey(t)) {
                c = (ObjectList) ct.get(t);
            } else {
                c = new ObjectList(1);
            }
            c.add(meta);
            ct.put(t, c);
        }

        // Each grouped list is replaced by its view in the returned table, under the same product
        // type key.
        Hashtable ans = new NullSafeHashtable(ct.size());
        ct.keySet().forEach((t) -> {
            ObjectList oa = (ObjectList) ct.get(t);
            ans.put(t, oa.getView());
        });
        return ans;
    }

    private NamedRunner findEqtFrame() {
        // Shared runner stored under the key "EQT Frame"; equity loads and view refreshes both
        // queue on it.
        return ContextRegistry.getOrCreateInstance().getContext("EQT Frame");
    }

    @Override
    public void selectItem(String item) {
        setIssuerFilter(item);
        refreshFrame();
    }

    @Override
    public void onRightClick2() {
        if (summary == null) {
            return;
        }
        // Toggles the mode: from all series to all issuers, and from anything else to all series.
        if (summary.isAllSeries()) {
            setIssuerFilter("all issuers");
        } else {
            setIssuerFilter("all series");
        }
        refreshFrame();
    }

    @Override
    public void onMiddleClick() {
        setIssuerFilter("all issuers");
        refreshFrame();
    }

    private void setIssuerFilter(String value) {
        if (summary == null) {
            return;
        }
        String splitter = ":";
        // Only the text after the first colon is kept: "Issuer:ABC" becomes "ABC", and "a:b:c"
        // becomes "b".
        if (value != null && value.contains(splitter)) {
            value = value.split(splitter)[1];
        }
        summary.updateIssuerSeries(value);
    }

    @Override
    public void onChange() {
        refreshFrame();
    }

    private void refreshFrame() {
        NamedRunner frame = findEqtFrame();
        // The filter work runs as a queued task instead of on the caller's thread.
        frame.enqueue(new ViewRefreshTask(this));
    }

    /**
     * Does nothing without filters or a selected tab; otherwise the filter sets go into the
     * selected tab, then the chart is redrawn and the filters recolored as in activateTab.
     */
    final void applyFilter() {
        AbstractTablePanel panel = getSelectedTab();
        if (summary == null || panel == null)
            return;
        try {
            panel.applyFilter(summary.getFilters(), summary.isAllIssuers());
            updateChart(panel);
            summary.applyColors(chart.getData());
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Maps each tab's product type code to its excluded set and gives the map to the settings;
     * when two tabs share a code, the later tab's set is kept.
     */
    final void pushTabState() {
        if (model == null || tabs == null)
            return;
        int count = tabs.getTabCount();
        Map states = new HashMap();
        for (int i = 0; i < count; i++) {
            AbstractTablePanel panel = tabs.getRowAt(i);
            ProductType type = panel.getSource();
            ValueSet values = panel.getExcluded();
            states.put(type.getCode(), values);
        }
        model.loadMap(states);
    }

    public void applyEvent(ColorRole colorRole) {
        AbstractTablePanel panel = getSelectedTab();
        if (panel != null)
            panel.onEvent(colorRole);
    }

    private AbstractTablePanel getSelectedTab() {
        if (tabs == null)
            return null;
        int index = tabs.selectedIndex();
        return tabs.getRowAt(index);
    }

    private void registerListener() {
        ServiceLocator.getInstance().getContractsHandler().getDerivativeRegistry().addListener(this);
    }

    private void unregisterListener() {
        ServiceLocator.getInstance().getContractsHandler().getDerivativeRegistry().removeListener(this);
    }

    // Reloads the view when the new derivative belongs to the displayed equity
    @Override
    public void onDerivativeAdded(Contract instrument, StrikeQuote meta) {
        // Read once into a local so the checks below use one value even if setEquity changes the
        // field meanwhile.
        Contract equity = this.currentEquity;
        if (equity == null || instrument == null)
            return;
        // A different contract still counts when both map to the same explicit contract; if either
        // maps to none, the event is ignored.
        if (!equity.equals(instrument)) {
            Contract curr = DerivativeCodes.toExplicitContract(equity);
            Contract col = DerivativeCodes.toExplicitContract(instrument);
            if (curr == null || col == null)
                return;
            if (!curr.equals(col))
                return;
        }
        ConsoleLogger.println("EQT - reload the frame because of this new derivative: " + meta);
        // The state is captured on the event thread and waited for, so the reload receives the
        // tabs' filters and selection as they were before it starts.
        AtomicReference<ViewState> state = new AtomicReference<>();
        SwingUtils.invokeAndWait(() -> state.set(captureState()));
        setEquity(instrument, state.get());
    }
}
