/*
 * Swing filter panel for an RFQ table, combining five instrument-kind switches, an all/my radio
 * pair, a text filter bar and a button that opens the filter manager. A shared selection listener
 * on the switches and radios, and an RfqRefreshListener on the table's filter manager, lead back
 * to requestRefresh. requestRefresh snapshots the controls into FilterOptions and registers a task
 * with the default context. replaceDataSet swaps the current AlgoLoadResult under the panel's
 * lock, keeps its contract filter and notifies the RfqMerger listeners. setXmlData and getXmlData
 * persist the filter state, and close detaches listeners, cancels the repeating RefreshTask and
 * releases the data set.
 */
package CVS.rfq;

import CVS.FeatureGate;
import CVS.G.condition.FilterManager;
import CVS.G.condition.ui.FilterBar;
import CVS.G.filter.manager.FilterShortcuts;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.Rfq;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

class RfqPanel2 extends DisposablePanel {
    /**
     * Current data set, assigned only by replaceDataSet and cleared by close; getXmlData copies it
     * to a local before reading it outside the lock.
     */
    AlgoLoadResult dataSet;

    /**
     * One listener instance is shared by all seven controls, so close can detach it from each of
     * them through this single reference.
     */
    private ConfirmListener selectionListener;

    private RefreshTask refreshTask;

    private final SwitchButton futuresBox;
    private final SwitchButton optionsBox;
    private final SwitchButton futuresStrategiesBox;
    private final SwitchButton optionsStrategiesBox;
    private final SwitchButton coveredStrategiesBox;
    private RadioButton allRfqBox;
    private RadioButton myRfqBox;

    private FilterBar filterPanel;
    private ComponentButton openManagerButton;

    private RfqModule owner;
    RfqTableModel workspace;
    private RowSelection eventSink;
    /**
     * RfqMerger listeners, stored untyped and cast back in notifyDataSetChanged; created with
     * capacity one.
     */
    private ObjectList listeners;

    private boolean dirty;

    public RfqPanel2(RfqTableModel workspace, RfqModule frame, RowSelection callback) {
        this.workspace = workspace;
        owner = frame;
        eventSink = callback;
        listeners = new ObjectList(1);

        String flagStr = Messages.getMessage("RFQ", "id_all_rfq");
        allRfqBox = new RadioButton("", flagStr);
        allRfqBox.setToolTipText(flagStr);

        flagStr = Messages.getMessage("RFQ", "id_my_rfq");
        myRfqBox = new RadioButton("", flagStr);
        myRfqBox.setToolTipText(flagStr);

        flagStr = Messages.getMessage("RFQ", "Futures");
        futuresBox = new SwitchButton("", flagStr);
        futuresBox.setToolTipText(flagStr);

        flagStr = Messages.getMessage("RFQ", "Options");
        optionsBox = new SwitchButton(flagStr);
        optionsBox.setToolTipText(flagStr);

        flagStr = Messages.getMessage("RFQ", "Futures Strategies");
        futuresStrategiesBox = new SwitchButton(flagStr);
        futuresStrategiesBox.setToolTipText(flagStr);

        flagStr = Messages.getMessage("RFQ", "Options Strategies");
        optionsStrategiesBox = new SwitchButton(flagStr);
        optionsStrategiesBox.setToolTipText(flagStr);

        flagStr = Messages.getMessage("RFQ", "id_covered_strategies");
        coveredStrategiesBox = new SwitchButton(flagStr);
        coveredStrategiesBox.setToolTipText(flagStr);

        // Every kind switch starts on, so the first FilterOptions built in initComponents passes
        // true for all five kinds.
        futuresBox.setSelected(true);
        optionsBox.setSelected(true);
        futuresStrategiesBox.setSelected(true);
        optionsStrategiesBox.setSelected(true);
        coveredStrategiesBox.setSelected(true);

        // Attached to the same seven controls that close later detaches it from; keep both lists
        // in step when adding a control.
        selectionListener = new ConfirmListener(this);
        allRfqBox.addSelectionListener(selectionListener);
        myRfqBox.addSelectionListener(selectionListener);
        futuresBox.addSelectionListener(selectionListener);
        optionsBox.addSelectionListener(selectionListener);
        futuresStrategiesBox.addSelectionListener(selectionListener);
        optionsStrategiesBox.addSelectionListener(selectionListener);
        coveredStrategiesBox.addSelectionListener(selectionListener);

        FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        openManagerButton = new ComponentButton("Open Manager");
        openManagerButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        String txt = Messages.getMessage("PositionMonitor", "Column Filters");
        openManagerButton.setText(txt);
        // Sized for ten 'W' glyphs plus padding: with an 8 px 'W' and a 15 px line height this
        // gives 100 by 25 pixels.
        Dimension size = new Dimension(fm.charWidth('W') * 10 + 20, fm.getHeight() + 10);
        openManagerButton.setPreferredSize(size);
        openManagerButton.setMaximumSize(size);
        openManagerButton.setActionCommand("Open Manager");
        openManagerButton.setToolTipText(Messages.getMessage("PositionMonitor", "Create a filter"));
        // Forwards the "Open Manager" command to the filter bar, whose own manager button is
        // hidden; filterPanel is read at click time and is already set by initComponents.
        openManagerButton.addActionListener(e -> filterPanel.actionPerformed(e.getActionCommand()));
        openManagerButton.setToolTipText(txt);

        // Needs the controls and workspace set above, and builds the first data set before the
        // timer task is attached.
        initComponents();

        // The task is attached to the shared default timer group, so it stays registered until
        // close cancels it.
        refreshTask = new RefreshTask(this);
        TimerRegistry
                .getInstance()
                .getDefaultGroup()
                .attachRepeating(
                        refreshTask,
                        1000L,
                        21600000L // six hours
                );
    }

    /**
     * Releases the panel's resources.
     */
    @Override
    public void close() {
        if (canClose()) {
            return;
        }

        // The repeating task is cancelled before the controls are disposed below, so the timer
        // group stops holding this panel.
        refreshTask.cancelSafely();
        futuresBox.removeSelectionListener(selectionListener);
        optionsBox.removeSelectionListener(selectionListener);
        futuresStrategiesBox.removeSelectionListener(selectionListener);
        optionsStrategiesBox.removeSelectionListener(selectionListener);
        coveredStrategiesBox.removeSelectionListener(selectionListener);
        allRfqBox.removeSelectionListener(selectionListener);
        myRfqBox.removeSelectionListener(selectionListener);
        selectionListener = null;
        futuresBox.dispose();
        optionsBox.dispose();
        futuresStrategiesBox.dispose();
        optionsStrategiesBox.dispose();
        coveredStrategiesBox.dispose();
        allRfqBox.dispose();
        myRfqBox.dispose();
        openManagerButton.dispose();
        listeners.release();
        // After this, getDataSet returns null and getXmlData returns null.
        if (dataSet != null) {
            dataSet.release();
            dataSet = null;
        }
        eventSink = null;
        owner = null;

        super.close();
    }

    /**
     * Sets up components and the initial data set.
     */
    private void initComponents() {
        // Create components
        JPanel fut = new JPanel(new GridLayout());
        // The five kind switches share one equal-width grid row.
        fut.add(futuresBox);
        fut.add(optionsBox);
        fut.add(futuresStrategiesBox);
        fut.add(optionsStrategiesBox);
        fut.add(coveredStrategiesBox);
        JPanel underlying = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The switch row takes all spare width (weightx 1) while the manager button, added with
        // weightx 0, keeps its preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        underlying.add(fut, c);
        c.weightx = 0;
        underlying.add(openManagerButton, c);

        // The bar works on the table's FilterManager; its built-in manager button is hidden
        // because openManagerButton drives it instead.
        filterPanel = new FilterBar(workspace.getSelectionHolder().getTable());
        filterPanel.setOpaque(false);
        filterPanel.getManagerButton().setVisible(false);
        filterPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
        // Every filter reset on that manager calls requestRefresh, so the data set is rebuilt with
        // the new filter text.
        workspace.getSelectionHolder().getTable().getFilters().addListener(new RfqRefreshListener(this));

        JPanel flatFilter = new JPanel();
        flatFilter.setOpaque(false);
        // A one-cell grid stretches the filter bar over the whole cell.
        flatFilter.setLayout(new GridLayout(1, 1));
        flatFilter.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        flatFilter.add(filterPanel);

        // The group makes the two radios exclusive; "all" is the default, so myRfqBox reports
        // false unless the user or setXmlData changes it.
        RadioGroup cg1 = new RadioGroup();
        cg1.add(allRfqBox);
        cg1.add(myRfqBox);
        allRfqBox.setSelected(true);

        DisposablePanel panel3 = new DisposablePanel();
        panel3.setLayout(new GridBagLayout());
        GridBagConstraints c3 = new GridBagConstraints();
        c3.insets = new Insets(0, 2, 0, 5);
        panel3.add(allRfqBox, c3);
        c3.insets.right = 2;
        panel3.add(myRfqBox, c3);

        DisposablePanel col = new DisposablePanel();
        col.setLayout(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();
        cc.weightx = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        col.add(flatFilter, cc);
        // The radio pair is added only when this feature gate is on; otherwise it is never shown,
        // but its default state still feeds FilterOptions.
        if (FeatureGate.isDevOrEclipseFeatureThree()) {
            cc.fill = GridBagConstraints.NONE;
            cc.weightx = 0;
            col.add(panel3, cc);
        }

        DisposablePanel _pane = new DisposablePanel();
        _pane.setLayout(new BoxLayout(_pane, BoxLayout.Y_AXIS));

        _pane.add(col);
        _pane.add(underlying);

        // Layout components
        removeAll();
        setLayout(new BorderLayout(5, 5));
        add(_pane, BorderLayout.CENTER);
        // The first data set is built directly on the constructing thread from the default
        // controls, while later changes go through requestRefresh and a registered task.
        refresh();

        // Initialize data set
        replaceDataSet(new FilterOptions(
                this,
                filterPanel.getFilterText(),
                futuresBox.isSelected(),
                optionsBox.isSelected(),
                futuresStrategiesBox.isSelected(),
                optionsStrategiesBox.isSelected(),
                coveredStrategiesBox.isSelected(),
                myRfqBox.isSelected()
        ));
    }

    /**
     * Returns the current data set.
     */
    public RfqCollection getDataSet() {
        // Non-null from construction until close clears it.
        return dataSet;
    }

    final void refresh() {
    }

    /**
     * Builds filter options from the current controls and submits them to be
     * applied.
     */
    final void requestRefresh() {
        refresh();

        // A snapshot of the controls taken on the calling thread; later control changes do not
        // alter it.
        FilterOptions st = new FilterOptions(
                this,
                filterPanel.getFilterText(),
                futuresBox.isSelected(),
                optionsBox.isSelected(),
                futuresStrategiesBox.isSelected(),
                optionsStrategiesBox.isSelected(),
                coveredStrategiesBox.isSelected(),
                myRfqBox.isSelected()
        );

        // The task receives both the panel and the snapshot and is handed to the default context
        // rather than run here.
        ChartTheme task = new ChartTheme(this, st);

        ContextRegistry
                .getOrCreateInstance()
                .getDefaultContext()
                .register(task);
    }

    /**
     * Replaces the data set, carrying over the previous contract filter, and
     * notifies all listeners. Exclusive with setFilter, so a registry attached while the set is
     * swapped is not left on the old one.
     */
    synchronized void replaceDataSet(AlgoStateStore newValue) {
        AlgoLoadResult old = dataSet;
        // The contract filter belongs to the data set, so it is read from the old set and copied
        // onto the new one, or a filter set through setFilter would be lost.
        QuoteRegistry contractFilter = old == null ? null : old.getContractFilter();
        dataSet = new AlgoLoadResult(this, newValue);
        if (contractFilter != null) {
            dataSet.setContractFilter(contractFilter);
        }

        // Listeners are notified while the old set is still unreleased, so they can still read
        // from it during merge.
        notifyDataSetChanged(old, dataSet);

        if (old != null) {
            old.release();
        }
    }

    /**
     * Sets the contract filter of the current data set; replaceDataSet carries it over to later
     * data sets.
     */
    public synchronized void setFilter(QuoteRegistry filter) {
        // After close, dataSet is null and the filter is dropped.
        if (dataSet != null) {
            dataSet.setContractFilter(filter);
        }
    }

    /**
     * Registers a listener to be notified when the data set changes.
     */
    public void addListener(RfqMerger listener) {
        listeners.add(listener);
    }

    /**
     * Remove listener from notification list.
     */
    public void removeListener(RfqMerger listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Notify all listeners of data set change.
     *
     * @param oldValue Data set before the change.
     * @param newValue New data set after the change.
     */
    final void notifyDataSetChanged(RfqCollection oldValue,
                                    RfqCollection newValue) {
        // Runs under the panel's lock when called from replaceDataSet, so a slow listener delays
        // setFilter and other replacements.
        for (int i = 0; i < listeners.size(); i++) {
            RfqMerger listener = (RfqMerger) listeners.get(i);
            // Each listener has its own try block, so one failing merge is reported and the
            // remaining listeners are still notified.
            try {
                listener.merge(oldValue, newValue);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "RFQ - notify that data set was changed");
            }
        }
    }

    /**
     * Set filter criteria from xml node.
     *
     * @param node XML node element.
     */
    public void setXmlData(XmlNode node) {
        if (null == node) {
            return;
        }
        try {
            XmlNode filterNode = node.getChild("filter");

            boolean isFilterSet = filterNode != null;
            // A missing filter child leaves the expression null, which becomes the empty string
            // below.
            String filterCdata = isFilterSet ? filterNode.getValue() : null;

            // RFQ Filter
            boolean fut = Boolean.parseBoolean(node.getAttribute("futuresOn"));
            boolean opt = Boolean.parseBoolean(node.getAttribute("optionsOn"));
            boolean futStr = Boolean.parseBoolean(node.getAttribute("futuresStrategiesOn"));
            boolean optStr = Boolean.parseBoolean(node.getAttribute("optionsStrategiesOn"));
            boolean coverStr = Boolean.parseBoolean(node.getAttribute("coveredStrategiesOn"));
            String _allRfqOn = node.getAttribute("allRfqOn");
            boolean allRfqOn = _allRfqOn == null ? true : Boolean.parseBoolean(_allRfqOn);

            resetFilterFlag();
            FilterManager manager = workspace.getSelectionHolder().getTable();
            XmlNode shortcutsNode = node.getChild("filter_shortcuts");
            // Shortcuts are restored first, so the manager already holds them when applyExpression
            // runs below.
            if (shortcutsNode != null) {
                if (manager != null) {
                    FilterShortcuts anchor = manager.getAttributeMetadata();
                    if (anchor != null) {
                        anchor.fromXml(shortcutsNode);
                    }
                }
            }

            String expression = filterCdata != null ? filterCdata : "";
            // The same expression goes to the bar's text and to the manager, keeping the visible
            // text and the applied filter in step.
            filterPanel.setFilterText(expression);
            if (manager != null) {
                manager.applyExpression(expression);
            }

            futuresBox.setSelected(fut);
            optionsBox.setSelected(opt);
            futuresStrategiesBox.setSelected(futStr);
            optionsStrategiesBox.setSelected(optStr);
            coveredStrategiesBox.setSelected(coverStr);
            // Both radios are set explicitly, one from allRfqOn and the other from its negation,
            // so exactly one ends up selected.
            allRfqBox.setSelected(allRfqOn);
            myRfqBox.setSelected(!allRfqOn);

            // Update panel's state
            markClean();
            refresh();
            // The data set is rebuilt from the controls just restored; until that task completes,
            // getXmlData still reports the previous state store.
            requestRefresh();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "set xml data descriptor");
        }
    }

    /**
     * Return xml, representing data set editor state.
     */
    public XmlNode getXmlData() {
        AlgoLoadResult st = dataSet;
        if (null == st) {
            return null;
        }
        // Values are written from the applied state store, not from the controls, so unapplied
        // control changes are not saved.
        AlgoStateStore filter = st.getStateStore();
        if (null == filter) {
            return null;
        }

        XmlNode dsNode;
        dsNode = new XmlNode("data");
        dsNode.setAttribute("futuresOn", String.valueOf(filter.isFuturesOn()));
        dsNode.setAttribute("optionsOn", String.valueOf(filter.isOptionsOn()));
        dsNode.setAttribute("futuresStrategiesOn", String.valueOf(filter.isFuturesStrategiesOn()));
        dsNode.setAttribute("optionsStrategiesOn", String.valueOf(filter.isOptionsStrategiesOn()));
        dsNode.setAttribute("coveredStrategiesOn", String.valueOf(filter.isCoveredStrategiesOn()));
        // These attribute names and the "filter" child are the ones setXmlData reads back.
        dsNode.setAttribute("allRfqOn", String.valueOf(filter.isAllRfqOn()));

        XmlNode filterNode = new XmlNode("filter");
        filterNode.setCdata(filter.getFilterExpression());
        dsNode.addChild(filterNode);
        try {
            // If saving the shortcuts fails, the error is reported and the node is still returned,
            // without a filter_shortcuts child.
            dsNode.addChild(workspace.getSelectionHolder().getTable().getAttributeMetadata().toXml());
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "save filters macros");
        }

        return dsNode;
    }

    /**
     * Passes an event on to the event sink if the owner allows it.
     */
    private void forwardEvent(Rfq event) {
        if (owner == null || event == null) {
            return;
        } else if (!owner.isUpdateLinkedFramesOn()) {
            return;
        }

        eventSink.setSelected(event);
    }

    private void markClean() {
        dirty = false;
    }

    private void resetFilterFlag() {
        dirty = false;
    }

    final boolean isClean() {
        return !dirty;
    }

    public void applyFont(Font f) {
        try {
            futuresBox.setFont(f);
            optionsBox.setFont(f);
            futuresStrategiesBox.setFont(f);
            optionsStrategiesBox.setFont(f);
            coveredStrategiesBox.setFont(f);

            // Width is the label width plus 100 px of padding and height is the line height plus
            // 10 px; with an 80 px label and a 14 px line height this gives 180 by 24.
            int width = FallbackFont.getMetrics(f).stringWidth(openManagerButton.getText()) + 100;
            int height = FallbackFont.getMetrics(f).getHeight() + 10;
            openManagerButton.setFont(f);
            openManagerButton.setPreferredSize(new Dimension(width, height));
            openManagerButton.setMaximumSize(new Dimension(width, height));

            allRfqBox.setFont(f);
            myRfqBox.setFont(f);

            filterPanel.applyFont(f);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "RFQ - DataSetEditor - update font");
        }
    }

    public int getPanelHeight() {
        // Example: with a 12 pt font, a 25 px button and a 25 px filter bar this gives 24 + 25 +
        // 25 + 20 = 94.
        return (int) (getFont().getSize() * 2 + openManagerButton.getPreferredSize().getHeight() + filterPanel.getPreferredSize().getHeight()) + 20;
    }

    /**
     * Reads the live radio state rather than the applied data set, so it can differ until the next
     * refresh completes.
     */
    public boolean isMyRfqSelected() {
        return myRfqBox.isSelected();
    }
}
