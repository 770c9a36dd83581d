/*
 * Lets the user pick a contract, chart type, resolution, lookback limit, continuation, session
 * alignment and optional time-based filters, and turns those choices into a ChartDescriptor. The
 * constructor creates the widgets and listeners, lays them out with buildLayout, then copies an
 * existing chart in with applyChart when one is given and settles the continuation panel with
 * refreshContract. A chart-type change runs through onChartTypeSelected, which resets the
 * resolution default and unit label, recomputes the limit through updateLimit and refreshes the
 * continuation state. buildChart reads every widget back into a descriptor, and dispose detaches
 * the listeners and releases the child panels. Chart types move between combo keys such as "Daily"
 * and chart keys such as "day" through chartKeyOf and chartTypeOf.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.cache.BorderLayoutStyle;
import CVS.collections.IntList;
import CVS.tabs.ListenableCheckBox;
import CVS.tabs.ListenableComboBox;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.InstrumentType;
import CVS.contract.ProvisioningLimits;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * The NewChartDialog enables a variety of user-selectable options
 * for specifying chart features.  It can be used to edit
 * existing charts or defining completely new ones.
 */
class NewChartDialog extends PopupContent implements SettingsSource {

    /**
     * Holds the OK/Cancel buttons; it receives the dialog's key handler, sits in the south area of
     * the layout and is disposed with the dialog.
     */
    OkCancelButtons helpHandler;

    ContractField contractField;
    ListenableComboBox chartTypeCombo;
    IntegerEditor resolutionSpinner;
    private JLabel resolutionUnitLabel;
    ListenableCheckBox limitCheckBox;
    IntegerEditor limitSpinner;
    private JLabel limitUnitLabel;
    private ContinuationPanel filterOptions;
    /**
     * False while the constructor runs and set true as its last step; refreshState passes it on to
     * refreshContract.
     */
    private boolean initialized4;
    private SettlementOptionsPanel extraPanel;
    private ComponentPanel settingsPanel;
    /**
     * Tracks whether extraPanel is currently a child of settingsPanel, so setExtraPanelVisible
     * adds or removes it only once; buildLayout sets it true right after the first add.
     */
    private boolean extraPanelShown = false;
    private SessionAlignmentPanel sessionSettings;
    /**
     * Created only when the "enableTimeBasedFilters" setting is on and stays null otherwise, so
     * every use of it in this class is null-checked.
     */
    private TimeBasedFilterPane timeFilterPanel;

    /**
     * Starts false and is cleared again by Cancel; isConfirmed reports it.
     */
    boolean confirmed;

    /**
     * The chart being edited, or null when a new chart is being defined; applyChart and
     * updateLimit read its continuation.
     */
    private ChartDescriptor originalChart;

    /**
     * Captured once in the constructor from the continuation panel.
     */
    private String initialContract;
    private String initialChartKey;
    /**
     * Per-chart-key continuation defaults that refreshContract applies; may be null, in which case
     * no defaults are applied.
     */
    private ContinuationRegistry contractDefaults;

    // list of intra-day resolution
    private IntList intradayResolutions;
    // list of tick resolutions
    private IntList tickResolutions;
    // list of volume resolutions
    private IntList volumeResolutions;
    // list of price change resolutions
    private IntList priceChangeResolutions;
    // list of price range resolutions
    private IntList priceRangeResolutions;

    /**
     * Receives enter/escape, selection and key events from the spinners, the combo, the contract
     * field and the child panels.
     */
    private DialogButtonHandler changeListener;
    /**
     * Receives command and item events from the chart-type combo and events from the limit check
     * box.
     */
    private ControlListener controlListener;
    public CheckStateListener filterListener;
    /**
     * Moves keyboard focus between the contract field, chart type, resolution and OK button, as
     * handleShortcut and onOpened ask.
     */
    private FocusCycler resolutionController;
    private ContractFieldWatcher contractValidator;
    /**
     * Shows its bottom panel for Intraday and its top panel for every other type; applyChart and
     * onChartTypeSelected switch it.
     */
    private ViewSwitcherPanel intradayOptionsPanel;

    /**
     * Creates a NewChartDialog.
     */
    public NewChartDialog(ChartDescriptor originalChart, ChartSettings2 settings, ContinuationRegistry contractDefaults) {

        // get default font.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // set dialog title.
        setTitle(Messages.getMessage("Charts", "new_chart"));

        // resolution cycler.
        resolutionController = new FocusCycler(this);

        // create help handler.
        helpHandler = new OkCancelButtons(this);
        // Lets the OK/Cancel buttons react to the dialog's key bindings; dispose removes the same
        // handler.
        helpHandler.addKeyHandler(getKeyHandler());

        // create contract field object.
        contractField = new ContractField("Contract Field");
        // When editing, the contract is preselected by name here; applyChart sets it again later
        // through ContractFactory.
        if (originalChart != null) {
            String contractName = originalChart.getName();
            Contract contract = ContractField.findContract(contractName);
            contractField.setContract(contract);
        }

        // set the border layout style for the contract field.
        contractField.setLayout(new BorderLayoutStyle());

        // Create the list of possible resolution values for intra-day, tick, volume, price change and price range time series.
        intradayResolutions = new IntList(5);
        // Predefined intraday resolutions in minutes; addCustomResolution registers any other
        // value with the ResolutionManager.
        intradayResolutions.add(1);
        intradayResolutions.add(5);
        intradayResolutions.add(15);
        intradayResolutions.add(30);
        intradayResolutions.add(60);

        // Predefined tick resolutions; values outside this list count as custom.
        tickResolutions = new IntList(5);
        tickResolutions.add(1);
        tickResolutions.add(5);
        tickResolutions.add(10);
        tickResolutions.add(25);
        tickResolutions.add(100);

        // Only three values are added, though the list is sized for five.
        volumeResolutions = new IntList(5);
        volumeResolutions.add(1);
        volumeResolutions.add(10);
        volumeResolutions.add(100);

        // Predefined price change resolutions; 89 and 144 are stored as they stand.
        priceChangeResolutions = new IntList(3);
        priceChangeResolutions.add(1);
        priceChangeResolutions.add(89);
        priceChangeResolutions.add(144);

        // Predefined price range resolutions.
        priceRangeResolutions = new IntList(3);
        priceRangeResolutions.add(1);
        priceRangeResolutions.add(5);
        priceRangeResolutions.add(10);

        // create control listener.
        controlListener = new ControlListener(this);

        // create button handler.
        changeListener = new DialogButtonHandler(this);

        // create the chart type combo box and apply the default font.
        chartTypeCombo = new ListenableComboBox();
        chartTypeCombo.setFont(font);

        // set up the resolution portion of the panel.
        resolutionSpinner = new IntegerEditor("resolution range", 1, 1, 25000);
        // Starts empty; onChartTypeSelected fills in the unit for the selected type, and
        // buildLayout fixes its width.
        resolutionUnitLabel = new JLabel("");

        // set up the "Limit to" portion of the panel.
        limitCheckBox = new ListenableCheckBox(Messages.getMessage("Charts", "Limit to"));
        limitCheckBox.setFont(font);
        // "Limit to" is the key that setLimitEnabled checks before it enables or disables the
        // limit spinner.
        limitCheckBox.setActionCommand("Limit to");
        // Limit to units: Days, Years...
        limitSpinner = new IntegerEditor("limit range", 1, 1, 100);
        // Add listener to limitSpinner.
        limitSpinner.addEnterEscapeListener(changeListener);
        // updateLimit sets this label to the localized days or years unit, and buildChart maps the
        // text back through unitFromLabel, so the label text is what carries the limit unit into
        // the descriptor.
        limitUnitLabel = new JLabel("", JLabel.LEADING);
        limitUnitLabel.setFont(font);

        // create filter listener object.
        filterListener = new CheckStateListener(this);

        // settlement options panel.
        extraPanel = new SettlementOptionsPanel();

        // Continuation properties object.
        ContinuationSettings2 continuationSettings;
        // A new chart starts from default continuation properties; an edited chart converts its
        // own continuation into editable properties.
        if (originalChart == null)
            continuationSettings = new ContinuationSettings2();
        else
            continuationSettings = ContinuationUtils.toProperties(originalChart.getContinuation());

        // continuation panel.
        filterOptions = new ContinuationPanel(continuationSettings);
        // Add listener to filterOptions.
        filterOptions.addListeners(changeListener);
        // filterListener is notified when the continuation panel's check state changes, separately
        // from the enter/escape listeners added just above.
        filterOptions.setChangeListener(filterListener);

        // The session panel edits the edited chart's intraday build descriptor, or a fresh one for
        // a new chart.
        sessionSettings = new SessionAlignmentPanel(originalChart == null ? new IntradayBuildDescriptor() : originalChart.getIntradayBuild());
        sessionSettings.addListener(changeListener);

        // intradayOptionsPanel combines the sessionSettings and filterOptions.
        intradayOptionsPanel = new ViewSwitcherPanel(this, filterOptions, sessionSettings);

        // optional time based filters.
        if (settings.getBooleanSetting("enableTimeBasedFilters"))
            timeFilterPanel = new TimeBasedFilterPane(this);

        // Attach a selection listener to the contractField.
        contractField.addSelectionListener(changeListener);

        // create contract validator object.
        contractValidator = new ContractFieldWatcher(this, contractField);

        // Attach listeners to "Chart Type" Combo.
        chartTypeCombo.addCommandListener(controlListener);
        // The combo gets both a command listener and an item listener, so selection changes reach
        // controlListener either way.
        chartTypeCombo.addItemListener(controlListener);
        chartTypeCombo.addKeyTarget(changeListener);

        // add key listener to resolutionSpinner.
        resolutionSpinner.addKeyHandler(getKeyHandler());
        // add action listener to resolutionSpinner
        resolutionSpinner.addEnterEscapeListener(changeListener);

        // Check box toggles go to controlListener, which is expected to call setLimitEnabled with
        // the "Limit to" command.
        limitCheckBox.addListener(controlListener);
        limitCheckBox.addKeyTarget(changeListener);

        // Was "OK" selected?
        confirmed = false;

        // Chart passed in to controller, may be null.
        this.originalChart = originalChart;

        // get the initial contract name from filterOption control.
        initialContract = filterOptions.getContractName();

        // get initial chart key (e.g. Daily, Intraday, ...).
        initialChartKey = filterOptions.getChartKey();

        // Must be stored before buildLayout and refreshContract run, because refreshContract looks
        // up defaults in it.
        this.contractDefaults = contractDefaults;

        // build the layout.
        buildLayout();

        // This must come after buildLayout, because applyChart selects combo items that
        // buildLayout adds; initialized4 is still false at this point.
        if (originalChart != null) {
            applyChart(originalChart);
            refreshContract(false);
        } else {
            // A new chart passes true to refreshContract; an edited chart passes false.
            refreshContract(true);
        }

        // initialized indicates that the setup is finished.
        initialized4 = true;
    }

    // Contract has changed; schedules the follow-up task.
    final void onContractChanged() {
        // Only calls made on the event thread schedule the task; calls from other threads do
        // nothing. Any error is reported, not thrown to the caller.
        try {
            if (SwingUtils.isOnEventThread()) {
                ContractChangeTask task = new ContractChangeTask(this);
                // The task runs after the current event finishes, so it sees the contract field's
                // final state.
                SwingUtils.invokeLater(task);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "NewChartDialog - eventContractChanged()");
        }
    }

    /**
     * The early return on an already disposed dialog keeps a second call from touching listeners
     * and lists that the first call has released or set to null.
     */
    @Override
    public void dispose() {

        // already disposed?
        if (isDisposed())
            return;

        // *** Delist from objects ***
        // Detach listeners from the "Chart Type" Combo.
        chartTypeCombo.removeCommandListener(controlListener);
        chartTypeCombo.removeItemListener(controlListener);
        chartTypeCombo.removeKeyTarget(changeListener);

        // Detach listeners from the "Resolution" spinner.
        resolutionSpinner.removeKeyHandler(getKeyHandler());
        resolutionSpinner.removeEnterEscapeListener(changeListener);
        // The resolution spinner is disposed only after its listeners are removed.
        resolutionSpinner.dispose();

        limitCheckBox.removeListener(controlListener);

        // Detach listener from the "Limit" spinner.
        limitSpinner.removeEnterEscapeListener(changeListener);

        // control listener
        controlListener = null;

        sessionSettings.removeListener(changeListener);
        // Each child panel is detached from changeListener before it is disposed.
        sessionSettings.dispose();

        // The continuation settings are released before the panel's listeners are removed and the
        // panel is disposed.
        filterOptions.getSettings().release();
        filterOptions.removeListeners(changeListener);
        filterOptions.dispose();

        extraPanel.dispose();

        // settingsPanel is created in buildLayout, so it is non-null once the constructor has
        // finished.
        settingsPanel.dispose();

        intradayOptionsPanel.dispose();

        // The time filter panel exists only when time-based filters were enabled at construction.
        if (timeFilterPanel != null)
            timeFilterPanel.dispose();

        helpHandler.removeKeyHandler(getKeyHandler());
        helpHandler.dispose();

        chartTypeCombo.removeCommandListener(controlListener);
        chartTypeCombo.removeItemListener(controlListener);
        chartTypeCombo.removeKeyTarget(changeListener);
        // The combo and check box are reset after their listeners are removed, so the reset
        // notifies no dialog listener.
        chartTypeCombo.reset();

        limitCheckBox.removeListener(controlListener);
        limitCheckBox.removeKeyTarget(changeListener);
        limitCheckBox.reset();

        limitSpinner.dispose();

        // *** Null object pointers ***
        controlListener = null;
        // The focus cycler is released before its reference is dropped.
        resolutionController.release();
        resolutionController = null;

        contractValidator.release();

        contractField.removeSelectionListener(changeListener);

        changeListener = null;
        // The resolution lists are closed here, so addCustomResolution must not run after dispose.
        intradayResolutions.close();
        priceChangeResolutions.close();
        priceRangeResolutions.close();
        tickResolutions.close();
        volumeResolutions.close();

        // The base class is disposed last, after all child resources are released.
        super.dispose();

    }

    /**
     * This method is responsible for laying out the dialog panel, but it does not position the panel.
     */
    private void buildLayout() {

        // main panel of the dialog, stacking the rows vertically.
        JPanel mainPanel = new JPanel();

        // Mimic the encompassing JPanel effect of other widgets.
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // get default font.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Metrics of the plain default font size every fixed-width widget; rows are the font
        // height plus 6, e.g. a 16 px font gives 22 px rows.
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // Provide a "dense" row height for spinners and such.
        int row = metrics.getHeight() + 6;

        // *** begin contract row panel ***
        ComponentPanel contractPanel = new ComponentPanel();
        // One row, two equal cells: the label on the left and the contract field on the right,
        // with 5 px gaps.
        contractPanel.setLayout(new GridLayout(1, 2, 5, 5));
        // create contract label and apply default font.
        JLabel contractLabel = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
        contractLabel.setFont(font);
        contractPanel.add(contractLabel);
        // create contract field and add it to panel.
        contractPanel.add(contractField);
        // set compound border for contract panel.
        contractPanel.setBorder(compoundBorder);
        // *** end contract row panel ***

        JPanel lb = new JPanel();

        // Size the combo from the width of the "Price Change" label.
        String longest = Messages.getMessage("Charts", "Price Change");
        // The combo width is the localized "Price Change" width plus 50, e.g. 70 px of text gives
        // a 120 px combo.
        int longestWidth = metrics.stringWidth(longest);
        longestWidth += 50;
        chartTypeCombo.setFixedSize(longestWidth, row);

        // Resolution Spinner.
        resolutionSpinner.setFont(font);
        // The resolution spinner gets a fixed 100 px width and the dense row height.
        resolutionSpinner.setFixedSize(100, row);
        // resolutionUnitLabel: units for the resolution (e.g. ticks, minutes).
        String hard = Messages.getMessage("Charts", "changes");
        // The unit label is sized once from the localized "changes" text; setting minimum, maximum
        // and preferred sizes keeps BoxLayout from resizing it when onChartTypeSelected changes
        // the text.
        longestWidth = metrics.stringWidth(hard);
        Dimension dim = new Dimension(longestWidth, row);
        resolutionUnitLabel.setMinimumSize(dim);
        resolutionUnitLabel.setMaximumSize(dim);
        resolutionUnitLabel.setPreferredSize(dim);
        resolutionUnitLabel.setFont(font);

        ComponentPanel resolutionPanel = new ComponentPanel();
        resolutionPanel.setLayout(new BoxLayout(resolutionPanel, BoxLayout.X_AXIS));
        resolutionPanel.add(resolutionSpinner);
        resolutionPanel.add(Box.createHorizontalStrut(5));
        resolutionPanel.add(resolutionUnitLabel);
        // The glue takes up leftover width so the spinner and unit stay left-aligned.
        resolutionPanel.add(Box.createHorizontalGlue());

        // With rows fixed at 1, GridLayout derives the column count from the number of children,
        // so the combo and resolution panel share the width equally.
        lb.setLayout(new GridLayout(1, 3, 5, 5));
        lb.add(chartTypeCombo);
        lb.add(resolutionPanel);
        lb.setBorder(compoundBorder);

        // settingsPanel stacks the type/resolution row above the settlement panel;
        // setExtraPanelVisible later adds the settlement panel back or removes it.
        settingsPanel = new ComponentPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.add(lb);
        settingsPanel.add(extraPanel);
        extraPanelShown = true;


        // Stays null unless daily data is available; it decides which item is preselected.
        ContractItem defaultChart = null;

        // Note: chartKeyOf returns a chart key from a string (e.g. "Tick" yields "tick").
        if (ChartOptions.hasDataForInterval(chartKeyOf("Tick"))) {
            // An item is added only for intervals that have data, in this fixed order; each item's
            // key is the display type ("Tick", "Daily", ...) that findItem and chartKeyOf match
            // on.
            ContractItem tickItem = new ContractItem(this, "Tick", Messages.getMessage("Charts","tick_view"));
            chartTypeCombo.addItem(tickItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Volume"))) {
            ContractItem volumeItem = new ContractItem(this, "Volume", Messages.getMessage("Charts", "Volume"));
            chartTypeCombo.addItem(volumeItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Price Change"))) {
            ContractItem priceChangeItem = new ContractItem(this, "Price Change", Messages.getMessage("Charts", "Price Change"));
            chartTypeCombo.addItem(priceChangeItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Price Range"))) {
            ContractItem priceRangeItem = new ContractItem(this, "Price Range", Messages.getMessage("Charts", "id_price_range"));
            chartTypeCombo.addItem(priceRangeItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Intraday"))) {
            ContractItem intradayItem = new ContractItem(this, "Intraday", Messages.getMessage("Charts", "intraday_view"));
            chartTypeCombo.addItem(intradayItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Daily"))) {
            // The Daily item is kept so it can be preselected once all items are added.
            defaultChart = new ContractItem(this, "Daily", Messages.getMessage("Charts", "daily_view"));
            chartTypeCombo.addItem(defaultChart);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Weekly"))) {
            ContractItem weeklyItem = new ContractItem(this, "Weekly", Messages.getMessage("Charts", "weekly_view"));
            chartTypeCombo.addItem(weeklyItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Monthly"))) {
            ContractItem monthItem = new ContractItem(this, "Monthly", Messages.getMessage("Charts", "monthly_view"));
            chartTypeCombo.addItem(monthItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Quarterly"))) {
            ContractItem quarterlyItem = new ContractItem(this, "Quarterly", Messages.getMessage("Charts", "quarterly_view"));
            chartTypeCombo.addItem(quarterlyItem);
        }

        if (ChartOptions.hasDataForInterval(chartKeyOf("Yearly"))) {
            ContractItem yearlyItem = new ContractItem(this, "Yearly", Messages.getMessage("Charts", "id_yearly_view"));
            chartTypeCombo.addItem(yearlyItem);
        }

        // Set the day chart as default.
        if (defaultChart != null)
            chartTypeCombo.setSelectedItem(defaultChart);

        // set up the limit row.
        JPanel lb2 = new JPanel();

        // The limit check box starts checked unless the edited chart's continuation has adjustment
        // enabled.
        boolean enabled = true;

        ContinuationSettings continuation = null;

        if (originalChart != null)
            continuation = originalChart.getContinuation();

        if (continuation != null && continuation.isEnableAdjustment()) {
            enabled = false;
        }

        // The check box width is its text width plus 25 px, leaving room for the box itself.
        limitCheckBox.setSelected(enabled);
        longestWidth = metrics.stringWidth(limitCheckBox.getText());
        longestWidth += 25;
        dim = new Dimension(longestWidth, row);
        limitCheckBox.setFixedSize(dim);

        limitSpinner.setFixedSize(100, row);
        limitSpinner.setFont(font);
        // The limit spinner starts enabled exactly when the check box is checked.
        limitSpinner.setEnabled(limitCheckBox.isSelected());
        // The unit label is sized from whatever text it holds at this point, plus 25 px.
        longestWidth = metrics.stringWidth(limitUnitLabel.getText());
        longestWidth += 25;
        dim = new Dimension(longestWidth, row);
        limitUnitLabel.setMinimumSize(dim);
        limitUnitLabel.setMaximumSize(dim);
        limitUnitLabel.setPreferredSize(dim);

        ComponentPanel limitPanel = new ComponentPanel();
        limitPanel.setLayout(new BoxLayout(limitPanel, BoxLayout.X_AXIS));
        limitPanel.add(limitSpinner);
        limitPanel.add(Box.createHorizontalStrut(5));
        limitPanel.add(limitUnitLabel);
        limitPanel.add(Box.createHorizontalGlue());

        // Two equal cells: the check box and the spinner with its unit.
        lb2.setLayout(new GridLayout(1, 2, 5, 5));
        lb2.add(limitCheckBox);
        lb2.add(limitPanel);
        lb2.setBorder(compoundBorder);

        // set up the main panel of the dialog.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        // Rows from top to bottom: contract, chart type and resolution, continuation/session
        // options, optional time filters, then the limit, separated by 10 px struts.
        mainPanel.add(contractPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(settingsPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(intradayOptionsPanel);
        mainPanel.add(Box.createVerticalStrut(10));

        // The time filter row and its strut appear only when that panel was created.
        if (timeFilterPanel != null) {
            mainPanel.add(timeFilterPanel);
            mainPanel.add(Box.createVerticalStrut(10));
        }

        mainPanel.add(lb2);

        // set up the dialog panel as a whole.
        setLayout(new BorderLayout(10, 10));
        // The rows fill the center, and the OK/Cancel buttons go to the south with a 10 px margin
        // around the dialog.
        add(mainPanel, BorderLayout.CENTER);
        add(new LabeledControlPanel(helpHandler, "CVS.Modules.Charts.NewChartDialog"), BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Copies a stored chart into the widgets in order: contract, type, resolution, default limit,
     * stored limit, option panel, time filter and settlements. The stored limit is applied after
     * updateLimit so it overrides the computed default.
     */
    private void applyChart(ChartDescriptor chart) {
        // Initialize the contract name fields.
        String contractName = chart.getName();
        Contract contract = ContractFactory.getInstance().findContract(contractName);
        // ContractField is the widget at the top which displays the contract name.
        contractField.setContract(contract);

        // Initialize the chart type fields from the chart key (e.g. "tick", "day", ...).
        String intervalName = chart.getType();
        // Converts the stored chart key back to a combo key, e.g. "pchange" becomes "Price
        // Change"; an unknown key becomes "Daily".
        String type = chartTypeOf(intervalName);
        ContractItem chartItem = findItem(type);

        // If chartItem is found, select it from the "Chart Type" combo box.
        if (chartItem != null) {
            // When the type has no item, because its interval had no data, the combo keeps its
            // current selection.
            chartTypeCombo.setSelectedItem(chartItem);
        }

        // Initialize the "Resolution" fields.
        resolutionSpinner.setValue(chart.getRange());

        // Computes the default limit and unit label for this type and resolution before the
        // chart's own limit is applied.
        updateLimit(type, chart.getRange());

        // Initialize the "Limit to" fields.
        LookbackLimit limitValue = chart.getLimit();

        // A chart without a limit leaves both the check box and the spinner off, and buildChart
        // then produces a null limit again, since it checks whether the spinner is enabled.
        if (limitValue == null) {
            // Disable the components
            limitCheckBox.setSelected(false);
            limitSpinner.setEnabled(false);
        } else {
            limitCheckBox.setSelected(true);
            limitSpinner.setEnabled(true);
            // The spinner's range was set by updateLimit just above, and the stored count is
            // applied within it.
            limitSpinner.setValue(limitValue.getCount());
        }

        // Intraday charts show the bottom panel, all others the top panel.
        if (type == "Intraday")
            intradayOptionsPanel.showBottomPanel();
        else
            intradayOptionsPanel.showTopPanel();

        // The time filter panel takes the chart's time filter only when that panel exists.
        if (timeFilterPanel != null)
            timeFilterPanel.applyDescriptor(chart.getTimeFilter());

        if (extraPanel != null)
            extraPanel.setIncludeSettlements(chart.isIncludeSettlements());
    }

    /**
     * Maps the selected item's key to a chart key, e.g. "Weekly" becomes "week"; it requires a
     * selected item, because a null selection throws a NullPointerException.
     */
    final String getSelectedKey() {
        ContractItem typeItem = (ContractItem) chartTypeCombo.getSelectedItem();
        return chartKeyOf(typeItem.getKey());
    }

    /**
     * Reads every widget back into a new descriptor. The contract name is empty when no contract
     * is set, and any failure is reported and yields null, so callers must handle a null result.
     */
    public ChartDescriptor buildChart() {
        try {
            String contractName = "";

            // Get the Contract name from contractField.
            Contract contract = contractField.getContract();

            if (contract != null)
                contractName = contract.toString();

            // Get the chart key.
            String chartKey = getSelectedKey();

            // Resolution value from the value spinner.
            int resolution = resolutionSpinner.getValue();
            LookbackLimit limit = null;

            // A limit is built only when the limit spinner is enabled; its unit comes from the
            // unit label text, e.g. the localized "days" label maps back through unitFromLabel.
            if (limitSpinner.isEnabled()) {
                String limitTypeName = unitFromLabel(limitUnitLabel.getText());
                byte limitType = LookbackLimit.typeFromName(limitTypeName);

                // Limit value from the limit spinner.
                int limitSize = limitSpinner.getValue();
                limit = new LookbackLimit(limitType, limitSize);
            }

            // Settlements default to included when there is no settlement panel.
            boolean includeSettlements = true;

            if (extraPanel != null)
                includeSettlements = extraPanel.isIncludeSelected();

            ContinuationSettings continuation = ContinuationUtils.fromProperties(filterOptions.getSettings());

            // Same-symbol formula or strategy contracts and packed strategies lose a filtered
            // continuation unless continuation is enabled and adjustment is on. For example, a
            // filtered packed strategy with adjustment off is reset to new
            // ContinuationSettings(false, 0, false, false), while one with adjustment on keeps its
            // settings.
            InstrumentType instrumentType = ContractFactory.getInstance().getContractType(contract);

            // Same-symbol spreads and packed strategies fall back to no filtering unless continuation applies.
            if ((instrumentType == InstrumentType.SAME_SYMBOL_FORMULA || instrumentType == InstrumentType.SAME_SYMBOL_STRATEGY
                    || instrumentType == InstrumentType.PACKED_STRATEGY) && continuation.isFiltered()
                    && (!ContinuationUtils.isContinuationEnabled() || (ContinuationUtils.isContinuationEnabled() && !continuation.isEnableAdjustment()))) {
                continuation = new ContinuationSettings(false, 0, false, false);
            }

            IntradayBuildDescriptor intradayBuild = sessionSettings.getDescriptor();
            // The time filter is null when time-based filters are off.
            TimeBasedFilterDescriptor timeFilter = (timeFilterPanel == null) ? null : timeFilterPanel.getFilterDescriptor();

            ChartDescriptor descriptor = new ChartDescriptor(contractName, chartKey, resolution, limit, continuation, intradayBuild, timeFilter);

            // The settlement choice is set on the descriptor after construction, because the
            // constructor does not take it.
            descriptor.setIncludeSettlements(includeSettlements);

            return descriptor;
        } catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "NewChartDialog - buildChart()");
            return null;
        }
    }

    /**
     * Scans the combo linearly for the item whose key equals the given display type; it returns
     * null when that type was never added.
     */
    private ContractItem findItem(String text) {
        for (int nCount = 0; nCount < chartTypeCombo.getItemCount(); nCount++) {
            ContractItem chartItem = (ContractItem) chartTypeCombo.getItemAt(nCount);
            String str = chartItem.getKey();
            if (str.equals(text))
                return chartItem;
        }

        return null;
    }

    /**
     * Ignores every key but "Limit to", so other check boxes routed here leave the spinner alone.
     */
    final void setLimitEnabled(String key, boolean enabled) {
        if (key.equals("Limit to")) {
            limitSpinner.setEnabled(enabled);
        }
    }

    /**
     * Each known type sets whether the resolution spinner is enabled and its default value from
     * ChartOptions, shows the settlement panel only for Daily through Yearly, switches the option
     * panel and sets the time filter mode: INTRADAY for Intraday, DAILY for Daily, null for the
     * rest.
     */
    final void onChartTypeSelected(String key) {
        if (key.equals("Intraday")) {
            // Control behavior of the resolution spinner value.
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("intraday"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("intraday"));
            setExtraPanelVisible(false);
            intradayOptionsPanel.showBottomPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode(ChartInterval.INTRADAY);
        } else if (key.equals("Tick")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("tick"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("tick"));
            setExtraPanelVisible(false);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Volume")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("volume"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("volume"));
            setExtraPanelVisible(false);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Price Change")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("pchange"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("pchange"));
            setExtraPanelVisible(false);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Price Range")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("prange"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("prange"));
            setExtraPanelVisible(false);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Daily")) {
            // Daily always uses resolution 1 with the spinner locked.
            resolutionSpinner.setEnabled(false);
            resolutionSpinner.setValue(1);
            setExtraPanelVisible(true);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode(ChartInterval.DAILY);
        } else if (key.equals("Weekly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("week"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("week"));
            setExtraPanelVisible(true);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Monthly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("month"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("month"));
            setExtraPanelVisible(true);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Quarterly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("quarterly"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("quarterly"));
            setExtraPanelVisible(true);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else if (key.equals("Yearly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("yearly"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("yearly"));
            setExtraPanelVisible(true);
            intradayOptionsPanel.showTopPanel();
            if (timeFilterPanel != null)
                timeFilterPanel.setMode((ChartInterval) null);
        } else {
            // Shouldn't happen but handle it anyway.
            resolutionSpinner.setValue(1);
            resolutionSpinner.setEnabled(false);
            setExtraPanelVisible(false);
            intradayOptionsPanel.showTopPanel();
        }

        // The limit is recomputed after the resolution default is set, so it reflects the new
        // type's resolution.
        updateLimit(key, resolutionSpinner.getValue());

        // Set label next to the "Resolution" spinner.
        if (key.equals("Tick")) {
            resolutionUnitLabel.setText(Messages.getMessage("Charts", "ticks"));
        } else if (key.equals("Volume")) {
            resolutionUnitLabel.setText(Messages.getMessage("Charts", "volume"));
        } else if (key.equals("Price Change")) {
            resolutionUnitLabel.setText(Messages.getMessage("Charts", "changes"));
        } else if (key.equals("Price Range")) {
            resolutionUnitLabel.setText(Messages.getMessage("Charts", "ticks"));
        } else if (key.equals("Intraday")) {
            resolutionUnitLabel.setText(Messages.getMessage("Charts", "minutes"));
        } else if (key.equals("Daily"))
            resolutionUnitLabel.setText("");
        else if (key.equals("Weekly"))
            resolutionUnitLabel.setText("");
        else if (key.equals("Monthly"))
            resolutionUnitLabel.setText("");
        else if (key.equals("Quarterly"))
            resolutionUnitLabel.setText("");
        else if (key.equals("Yearly"))
            resolutionUnitLabel.setText("");

        // The continuation panel is refreshed for the new type, then settlements are reset to
        // included on every type change.
        refreshState();
        extraPanel.setIncludeSettlements(true);
        repaint();
    }

    /**
     * Passes initialized4, which stays false while the constructor runs and is true afterwards.
     */
    final void refreshState() {
        refreshContract(initialized4);
    }

    /**
     * When the contract validator is not valid and continuation is allowed for the current
     * contract and chart key, the registered default for that key (if any) is applied and the
     * panel is enabled. Otherwise the panel gets the default continuation and is disabled.
     */
    private void refreshContract(boolean free) {
        // Continuation allowed for this contract and chart key: apply registered defaults.
        if (!contractValidator.isValid() && ContinuationUtils.isContinuationAllowed(getSource(), getSelectedKey())) {
            String chartKey = getSelectedKey();

            if (contractDefaults != null) {
                ContinuationSettings cc = contractDefaults.lookup(chartKey);

                if (cc != null)
                    filterOptions.setContinuation(cc);
            }

            // Enabled is decided again from the same contract and chart key that passed the check
            // above.
            filterOptions.setEnabled(ContinuationUtils.isContinuationAllowed(getSource(), chartKey));
        } else {
            ContinuationSettings continuation = ContinuationUtils.defaultContinuation();

            filterOptions.setContinuation(continuation);
            filterOptions.setEnabled(false);
        }
    }

    final void updateForContractChange(Contract contract, boolean enabled) {
        // Does nothing when the continuation panel or its settings are absent.
        if (filterOptions == null || filterOptions.getSettings() == null)
            return;

        // When disabled, this falls back to the normal refresh; when enabled, the panel is set for
        // the current chart key and contract type and then enabled.
        if (!enabled) {
            refreshState();
        } else {
            // The chart key comes from the selected item's toString(); chartKeyOf maps any text it
            // does not recognize to "day".
            filterOptions.setValue(chartKeyOf(chartTypeCombo.getSelectedItem().toString()), ContractFactory.getInstance().getContractType(contract));
            filterOptions.setEnabled(true);
        }
    }

    /**
     * Asks ChartFactory for the default lookback for this chart key and resolution. No period
     * gives an empty label and a count of 1. A count of -1 turns the limit off. Any other count
     * enables the limit unless both contract roll and day roll are selected, then sets the spinner
     * range and value.
     */
    private void updateLimit(String key, int resolution) {
        // This will update limit spinner and the label to right
        LookbackLimit limit = ChartFactory.buildPeriod(chartKeyOf(key), resolution);

        String label = "";

        int limitValue = 1;

        // If limit has data then update the limitUnitLabel indicating
        // Type of limit, e.g. Days, Years...
        if (limit != null) {
            // Only day and year limit types get a label; unitToLabel returns null for any other
            // type.
            label = unitToLabel(LookbackLimit.typeName(limit.getType()));
            limitValue = limit.getCount();
        }

        limitUnitLabel.setText(label);

        // -1 means unlimited.
        if (limitValue == -1L) {
            // Disable the components
            limitCheckBox.setSelected(false);
            limitSpinner.setEnabled(false);
        } else {
            boolean enabled = true;
            ContinuationSettings continuation = null;

            if (originalChart != null)
                continuation = originalChart.getContinuation();

            if (filterOptions.isContractRollSelected() && filterOptions.isDayRollSelected())
                enabled = false;

            limitCheckBox.setSelected(enabled);
            limitSpinner.setEnabled(enabled);
            // The range is set before the value so the new count fits, e.g. an Intraday
            // provisioning limit of 30 gives a range of 1 to 30.
            limitSpinner.setRange(1, maxResolutionFor(key));
            limitSpinner.setValue(limitValue);
        }
    }

    /**
     * Returns Integer.MAX_VALUE unless the provisioning limit for the key is positive. Daily,
     * Weekly, Monthly, Quarterly and Yearly convert that limit through getYearCount; the other
     * types use it directly, cast to int. Keys are combo keys such as "Daily", not chart keys.
     */
    private int maxResolutionFor(String key) {
        ProvisioningLimits provisioningLimits = ExchangesData.getInstance().getLimits();

        long limitValue;
        int maxResolution = Integer.MAX_VALUE;

        if (key.equals("Daily")) {
            limitValue = provisioningLimits.getLimit(0);

            // The "> 0" test alone already excludes -1 and 0.
            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) provisioningLimits.getYearCount(limitValue);
        } else if (key.equals("Intraday")) {
            limitValue = provisioningLimits.getLimit(3);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) limitValue;
        } else if (key.equals("Tick")) {
            limitValue = provisioningLimits.getLimit(4);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) limitValue;
        } else if (key.equals("Volume")) {
            limitValue = provisioningLimits.getLimit(5);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) limitValue;
        } else if (key.equals("Price Change")) {
            limitValue = provisioningLimits.getLimit(6);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) limitValue;
        } else if (key.equals("Price Range")) {
            limitValue = provisioningLimits.getLimit(8);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) limitValue;
        } else if (key.equals("Weekly")) {
            limitValue = provisioningLimits.getLimit(1);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) provisioningLimits.getYearCount(limitValue);
        } else if (key.equals("Monthly") || key.equals("Quarterly") || key.equals("Yearly")) {
            // Monthly, Quarterly and Yearly share a single provisioning limit.
            limitValue = provisioningLimits.getLimit(2);

            if (limitValue != -1 && limitValue != 0 && (limitValue > 0))
                maxResolution = (int) provisioningLimits.getYearCount(limitValue);
        }

        return maxResolution;
    }

    /**
     * The inverse of unitToLabel: the localized "days" label maps to type name 1 and "years" to
     * type name 2; null, empty or any other text returns null.
     */
    private String unitFromLabel(String label) {
        if (label != null) {
            if (label.equals(Messages.getMessage("Charts", "days"))) {
                return LookbackLimit.typeName((byte) 1);
            } else if (label.equals(Messages.getMessage("Charts", "years"))) {
                return LookbackLimit.typeName((byte) 2);
            }
        }

        return null;
    }

    /**
     * Maps type names 1 and 2 to the localized "days" and "years" labels; other names and null
     * return null.
     */
    private String unitToLabel(String type) {
        if (type != null) {
            if (type.equals(LookbackLimit.typeName((byte) 1))) {
                return Messages.getMessage("Charts", "days");
            } else if (type.equals(LookbackLimit.typeName((byte) 2))) {
                return Messages.getMessage("Charts", "years");
            }
        }

        return null;
    }

    /**
     * Converts a combo key to a chart key, e.g. "Price Range" becomes "prange"; any unrecognized
     * key falls back to "day".
     */
    private String chartKeyOf(String type) {
        if (type.equals("Tick")) {
            return "tick";
        } else if (type.equals("Volume")) {
            return "volume";
        } else if (type.equals("Price Change")) {
            return "pchange";
        } else if (type.equals("Price Range")) {
            return "prange";
        } else if (type.equals("Intraday")) {
            return "intraday";
        } else if (type.equals("Daily")) {
            return "day";
        } else if (type.equals("Weekly")) {
            return "week";
        } else if (type.equals("Monthly")) {
            return "month";
        } else if (type.equals("Quarterly")) {
            return "quarterly";
        } else if (type.equals("Yearly")) {
            return "yearly";
        } else
            return "day";
    }

    /**
     * The inverse of chartKeyOf, e.g. "quarterly" becomes "Quarterly"; any unrecognized key falls
     * back to "Daily".
     */
    private String chartTypeOf(String key) {
        if (key.equals("tick")) {
            return "Tick";
        } else if (key.equals("volume")) {
            return "Volume";
        } else if (key.equals("pchange")) {
            return "Price Change";
        } else if (key.equals("prange")) {
            return "Price Range";
        } else if (key.equals("intraday")) {
            return "Intraday";
        } else if (key.equals("day")) {
            return "Daily";
        } else if (key.equals("week")) {
            return "Weekly";
        } else if (key.equals("month")) {
            return "Monthly";
        } else if (key.equals("quarterly")) {
            return "Quarterly";
        } else if (key.equals("yearly")) {
            return "Yearly";
        } else
            return "Daily";
    }

    /**
     * A shortcut that starts with a comma and has at least two characters is a command chosen by
     * its second character; anything else, including null, is put into the contract field as it
     * stands and focus moves to the chart type.
     */
    public void handleShortcut(String shortcut) {
        if (shortcut != null && shortcut.length() > 1 && shortcut.charAt(0) == ',') {
            char ch = shortcut.charAt(1);
            switch (ch) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // A digit sets the resolution.
                    if (chartTypeCombo.getSelectedItem() == null || !ChartOptions.isNonDailyType(chartKeyOf(((ContractItem) chartTypeCombo.getSelectedItem()).getKey()))) {
                        chartTypeCombo.setSelectedItem(findItem("Intraday"));
                    }
                    resolutionSpinner.setValue(shortcut.charAt(1) - '0');
                    // Editing is stopped so the spinner commits the new value before focus moves
                    // to it.
                    resolutionSpinner.stopEditing();
                    resolutionController.focusResolution();
                    break;
                case 'D':
                    // shortcut BEGINS WITH THE LETTER D.
                    chartTypeCombo.setSelectedItem(findItem("Daily"));
                    // Letters that select a fixed-step type move focus to the OK button, since
                    // there is no resolution to type.
                    resolutionController.focusOkButton();
                    break;
                case 'W':
                    // shortcut BEGINS WITH THE LETTER W.
                    chartTypeCombo.setSelectedItem(findItem("Weekly"));
                    resolutionController.focusOkButton();
                    break;
                case 'M':
                    // shortcut BEGINS WITH THE LETTER M.
                    chartTypeCombo.setSelectedItem(findItem("Monthly"));
                    resolutionController.focusOkButton();
                    break;
                case 'Q':
                    // shortcut BEGINS WITH THE LETTER Q.
                    chartTypeCombo.setSelectedItem(findItem("Quarterly"));
                    resolutionController.focusOkButton();
                    break;
                case 'Y':
                    // shortcut BEGINS WITH THE LETTER Y.
                    chartTypeCombo.setSelectedItem(findItem("Yearly"));
                    resolutionController.focusOkButton();
                    break;
                case 'T':
                    // shortcut BEGINS WITH THE LETTER T.
                    chartTypeCombo.setSelectedItem(findItem("Tick"));

                    // Tick focuses the resolution only when tick is a non-daily type, meaning the
                    // resolution can be edited.
                    if (ChartOptions.isNonDailyType("tick"))
                        resolutionController.focusResolution();
                    else
                        resolutionController.focusOkButton();
                    break;
                case 'V':
                    // shortcut BEGINS WITH THE LETTER V.
                    chartTypeCombo.setSelectedItem(findItem("Volume"));
                    resolutionController.focusResolution();
                    break;
                case 'I':
                    // shortcut BEGINS WITH THE LETTER I.
                    chartTypeCombo.setSelectedItem(findItem("Intraday"));
                    resolutionController.focusResolution();
                    break;
                case 'C':
                    // shortcut BEGINS WITH THE LETTER C.
                    chartTypeCombo.setSelectedItem(findItem("Price Change"));
                    resolutionController.focusResolution();
                    break;
                case 'R':
                    // shortcut BEGINS WITH THE LETTER R.
                    if (ChartOptions.hasDataForInterval("prange")) {
                        chartTypeCombo.setSelectedItem(findItem("Price Range"));
                        resolutionController.focusResolution();
                    } else {
                        String newShortcut = shortcut.substring(1);
                        contractField.setText(newShortcut);
                        resolutionController.focusChartType();
                    }
                    break;
                default:
                    // An unmatched character drops the leading comma and puts the rest into the
                    // contract field, e.g. ",X1" becomes "X1".
                    shortcut = shortcut.substring(1);
                    contractField.setText(shortcut);
                    resolutionController.focusChartType();
            }
        } else {
            contractField.setText(shortcut);
            resolutionController.focusChartType();
        }
    }

    @Override
    protected void onCommand(String command) {
        // The resolution value changed.
        if (command.equals("resolution range")) {
            // "resolution range" is the name given to the resolution spinner, so a new resolution
            // recomputes the limit for the selected type.
            updateLimit(((ContractItem) chartTypeCombo.getSelectedItem()).getKey(), resolutionSpinner.getValue());
        }

        // if "Ok" was pressed.
        else if (command.equals("Ok")) {
            // OK does not close at once; contract validation is posted to run after the current
            // event, with the holder passed along.
            ValueHolder holder = new ValueHolder(this);
            SwingUtils.invokeLater(new ValidateContractAction(this, holder));
        } else if (command.equals("Cancel")) {
            // Cancel is ignored while the contract field has focus and is still editing, so the
            // keystroke is left to the field.
            if (contractField.hasFocus() && contractField.isEditing())
                return;

            confirmed = false;

            requestClose();
        } else {
            super.onCommand(command);
        }
    }

    @Override
    protected void onOpened() {
        // Initial focus is set before the base class finishes opening the dialog.
        resolutionController.focusInitial();
        super.onOpened();
    }

    /**
     * Gets confirmed.
     *
     * @return whether "Ok" confirmed the dialog
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public Contract getSource() {
        // The contract currently in the contract field, or whatever the field returns when none is
        // set.
        return contractField.getContract();
    }

    /**
     * Show or hide the extra settlement panel.
     *
     * @param visible whether the panel is shown
     */
    public void setExtraPanelVisible(boolean visible) {
        // Does nothing before buildLayout has created settingsPanel. Off the event thread, the
        // call re-posts itself and returns. The panel is added or removed, and onAction called,
        // only when its visibility actually changes.
        if (settingsPanel == null)
            return;

        if (!SwingUtils.isOnEventThread()) {
            SetValueAction action = new SetValueAction(this, visible);
            SwingUtils.invokeLater(action);
            return;
        }

        if (visible) {
            if (extraPanelShown == false) {
                // Re-adding appends the settlement panel at the end of settingsPanel, below the
                // type row.
                settingsPanel.add(extraPanel);
                extraPanelShown = true;
                onAction();
            }
        } else {
            if (extraPanelShown == true) {
                settingsPanel.remove(extraPanel);
                extraPanelShown = false;
                onAction();
            }
        }
    }

    final boolean canUseFilter(Contract contract, String chartKey) {
        // Applies the same allowance test that refreshContract uses.
        return ContinuationUtils.isContinuationAllowed(contract, chartKey);
    }

    // Registers the current resolution with the ResolutionManager when it is not one of the predefined values.
    final void addCustomResolution() {
        // Registers the current resolution when it is not one of the predefined values for the
        // selected chart key, e.g. intraday 7 is added and intraday 15 is skipped. Daily and
        // longer types are never registered, and any failure is reported instead of thrown.
        ResolutionManager rangeManager = ResolutionManager.getInstance();

        try {
            int resolution = resolutionSpinner.getValue();
            String chartKey = getSelectedKey();

            if (chartKey.equals("intraday")) {
                if (intradayResolutions.indexOf(resolution) < 0)
                    rangeManager.addResolution("intraday", resolution);
            } else if (chartKey.equals("tick")) {
                if (tickResolutions.indexOf(resolution) < 0)
                    rangeManager.addResolution("tick", resolution);
            } else if (chartKey.equals("volume")) {
                if (volumeResolutions.indexOf(resolution) < 0)
                    rangeManager.addResolution("volume", resolution);
            } else if (chartKey.equals("pchange")) {
                if (priceChangeResolutions.indexOf(resolution) < 0)
                    rangeManager.addResolution("pchange", resolution);
            } else if (chartKey.equals("prange")) {
                if (priceRangeResolutions.indexOf(resolution) < 0)
                    rangeManager.addResolution("prange", resolution);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "NewChartDialog -> addCustomResolutionRangeToManager()");
        }
    }
}
