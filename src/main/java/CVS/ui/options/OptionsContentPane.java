package CVS.ui.options;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.Maturity;
import CVS.contract.OptionType;
import CVS.contract.TimeBasis;
import CVS.test.InstanceMonitor;
import CVS.cache.TextLayer;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.OptionChainCache;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.tabs.StatusBar;
import CVS.statusbar.SpacerStatusItem;
import CVS.statusbar.TextStatusItem;
import CVS.order.entry3.ContractUtil;
import CVS.chart2.ChartPane;
import CVS.chart2.ChartSettings;
import CVS.chart2.ColorKey;
import CVS.undo2.UndoLoadOptionsContract;
import CVS.undo2.UndoSetCallsPuts;
import CVS.undo2.UndoSetSide;
import CVS.volskew.SkewCache;
import CVS.volskew.VolComponent;
import CVS.volskew.VolFrameDataSource;
import CVS.volskew.VolSkewPanel;
import CVS.volskew.VolSkewSettings;
import CVS.whatif.WhatIfController;
import CVS.uds.ui.UdsBuilder;
import CVS.util.SwingUtils2;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;
import CVS.G.greeks.PricingModel;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableModel;

/**
 * <p>Title: OptionsSettings Content Pane</p>
 *
 * <p>Description: Terminal Screen for viewing OptionsSettings</p>
 */

public class OptionsContentPane extends JPanel implements PriceModeListener, StringActionListener, RowConsumer, PropertyListener {

    ViewSelectionListener viewSelectionListener;

    /**
     * separate lock for separate frames
     */
    private Object lock = new Object();

    ScrollActionListener scrollListener;
    KeyFocusHandler keyListener;
    boolean disposed;
    SkewCache dataRetention;
    private DoubleClickListener mouseHandler;

    /**
     * table
     */
    private FuturesTableModel tableModel = null;
    private FuturesTable table = null;
    private JPanel tablePanel;
    StyledScrollPane tableScroll;

    SelectableList tabPane;

    /** default modules panel */
    private OptionsView optionsPanel;

    /** data source component */
    TablesManager optionsModel;

    /**
     * last loaded contract
     */
    String lastContractKey;

    /**
     * rate of interest and pricing model labels
     */
    private TextStatusItem rateLabel = null;
    private TextStatusItem statusLabel = null;

    /**
     * top panel: contract input field
     */
    ContractField contractField;

    /** scroll to end button */
    IconButton endButton;
    /** scroll left button */
    IconButton leftUnitButton;
    /** scroll to home button */
    IconButton rightButton;
    /** scroll right button */
    IconButton rightUnitButton;

    private CVSCheckBox showPutsBox;
    private CVSCheckBox showCallsBox;
    private RadioButton sideBySideBox, aboveBelowBox;
    private RadioButton byMonthBox, groupedByMonthBox;

    /** frame pane object */
    AbstractContentPane context;
    /** event listeners destination */
    QuoteListener environment;

    /** application settings */
    OptionsSettings settings;

    /** volatility skew window */
    VolSkewPanel skewWindow;
    VolFrameDataSource contractValidator;
    VolComponent skewCalculator;
    GreeksBar greeksBar;

    /** interest rate calculation context */
    InterestRateSettings calcContext;

    WhatIfController chartsListener;

    /** west panel */
    UdsBuilder westPanel;

    /** status bar */
    StatusBar toolbar;

    /** top panel with contract */
    private JLabel contractLabel;
    private ComponentPanel contractPane;
    private ComponentPanel topPanel;
    /** row with greeks bar */
    private ComponentPanel greeksPanel;
    ChartPane chartsPanel;
    private Font font;
    PutCallRatioItem statusBarController;
    private String exportExtension;
    private SixSlotPanel toolbarListener;
    private WheelScrollListener wheelListener;

    /**
     * Construct content pane with mode
     * @param context AbstractContentPane
     * @param env QuoteListener
     */
    public OptionsContentPane(AbstractContentPane context, QuoteListener env) {
        disposed = false;

        // Paired with onInstanceReleased in finalize, so the monitor counts live panes of this
        // class.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());

        this.context 	 = context;
        environment 	 = env;

        // init properties panel
        settings = new OptionsSettings();

        // A 12-point plain font sizes the check boxes and radio buttons before any font settings
        // are applied.
        font = FontFactory.deriveFontBySize(
                 FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
                 (float) 12);

        // init rate calculation context
        calcContext 	 = new InterestRateSettings(settings.getGeneralSettings());

        mouseHandler 	 = new DoubleClickListener(this);

        // The table manager must exist before the toolbar panel, properties and skew parts that
        // follow, since they read from it. addListener registers this pane to receive accept
        // calls.
        optionsModel = new TablesManager(this.context, environment, settings, calcContext);
        optionsModel.addListener(this);

        toolbarListener = new SixSlotPanel(this);

        Property show_puts = settings.getGeneralSettings().getPropertyStore().getProperty("Show_Puts");
        show_puts.addChangeListener(this);
        show_puts.setIgnoreUnchanged(true);  // the strikes table writes it back as it lays out
        // The check box is the property's own component, so ticking it writes Show_Puts, and
        // propertyChanged records undo for it.
        showPutsBox = (CVSCheckBox) show_puts.getOrCreateComponent();
        showPutsBox.setFont(font);
        showPutsBox.setText(Messages.getMessage("OrderEntry", "Show Puts"));
        showPutsBox.setActionCommand("Show_Puts");
        Property show_calls = settings.getGeneralSettings().getPropertyStore().getProperty("Show_Calls");
        show_calls.addChangeListener(this);
        show_calls.setIgnoreUnchanged(true);  // the strikes table writes it back as it lays out
        showCallsBox = (CVSCheckBox) show_calls.getOrCreateComponent();
        showCallsBox.setFont(font);
        showCallsBox.setText(Messages.getMessage("OrderEntry", "Show Calls"));
        showCallsBox.setActionCommand("Show_Calls");

        // The group keeps side-by-side and above/below mutually exclusive.
        ButtonGroup grouner = new ButtonGroup();
        settings.getGeneralSettings().getPropertyStore().getProperty("Show_Side").addChangeListener(this);
        sideBySideBox = new RadioButton("Show_Side", Messages.getMessage("Properties", "Show Side by Side"));
        sideBySideBox.setFont(font);
        sideBySideBox.addActionListener(this);
        aboveBelowBox = new RadioButton("Above", Messages.getMessage("Properties", "Show Above/Below"));
        aboveBelowBox.setFont(font);
        aboveBelowBox.addActionListener(this);

        // Undo is blocked while the initial radio selection is seeded from Show_Side, so building
        // the pane records nothing on the undo stack.
        UndoManager.ensureInstance().block();
        sideBySideBox.setSelected(settings.getGeneralSettings().getBoolean("Show_Side"));
        aboveBelowBox.setSelected(!settings.getGeneralSettings().getBoolean("Show_Side"));
        UndoManager.ensureInstance().unblock();

        grouner.add(sideBySideBox);
        grouner.add(aboveBelowBox);

        // These two radio buttons share no button group; propertyChanged keeps them opposite from
        // Show_By_Month.
        settings.getGeneralSettings().getPropertyStore().getProperty("Show_By_Month").addChangeListener(this);
        byMonthBox = new RadioButton("Show_By_Month", "Grouped by Month and Type");
        byMonthBox.setFont(font);
        byMonthBox.addActionListener(this);
        byMonthBox.setSelected(settings.getGeneralSettings().getBoolean("Show_By_Month"));

        groupedByMonthBox = new RadioButton("Month", "Grouped by Month");
        groupedByMonthBox.setFont(font);
        groupedByMonthBox.setSelected(!settings.getGeneralSettings().getBoolean("Show_By_Month"));
        groupedByMonthBox.addActionListener(this);

        toolbarListener.setComponents(showPutsBox,
                                                 showCallsBox, sideBySideBox, aboveBelowBox,
                                         byMonthBox, groupedByMonthBox);

        wheelListener = new WheelScrollListener(this);
        viewSelectionListener = new ViewSelectionListener(this);

        // These defaults, 500 snapshots and 10 days, stand if the volatility settings cannot be
        // read or cast; that failure is only reported.
        int value = 500;
        int days = 10;

        try {
            PropertyContainer pc = settings.getVolatilitySettings().getSettings();
            value    = (Integer) pc.getProperty("Number of maximum saved snapshots").getValue();
            days     = (Integer) pc.getProperty("Number of days to retain data").getValue();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass());
        }

        // One cache is shared by the frame data source and the skew calculator.
        dataRetention  = new SkewCache(value, days);
        contractValidator = new VolFrameDataSource(optionsModel.getPriceTracker(), dataRetention);
        skewCalculator  = new VolComponent(this, contractValidator, settings.getVolatilitySettings(),
                                dataRetention);

        // charts panel
        chartsListener = new WhatIfController();
        // The what-if controller and UDS builder must be set before buildLayout, which passes them
        // to the table, greeks bar and default view.
        optionsModel.setGreeksView(chartsListener);

        // Default UDS and WhatIf table models
        westPanel = new UdsBuilder();
        optionsModel.setTableView(westPanel);

        // buildLayout adds the chart pane to the bottom panel, so it must exist first.
        chartsPanel = new ChartPane(settings.getChartSettings());
        // create layout
        buildLayout();
        validate();
        // Registered last; dispose removes it.
        PriceConverter.getState().addListener(this);
    }

    /**
     * Returns the models of the calls, strikes and puts tables
     * @return Vector
     */
    public Vector getTableModels() {
        // The vector always holds the calls, strikes and puts models, in that order, all taken
        // from the selected view.
        Vector vector = new Vector();
        vector.add(((OptionsView) tabPane.getSelectedComponent()).getCallsTable().getModel());
        vector.add(((OptionsView) tabPane.getSelectedComponent()).getStrikesTable().getModel());
        vector.add(((OptionsView) tabPane.getSelectedComponent()).getPutsTable().getModel());
        return vector;
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    public void dispose() {
        // A pane already marked disposed is not released again.
        if (disposed) return;
        // perform disposal in background if called on the event thread
        WorkerThread disposal = new CloseTask(this, "Options - release");

        // On the event thread the release runs as its own started task; on any other thread it
        // runs inline.
        if (SwingUtils.isOnEventThread())
            disposal.start();
        else
            disposal.run();

        // detach manual listener
        rateLabel.removeMouseListener(mouseHandler);
        // Removes the listeners added in buildLayout and the constructor.
        statusLabel.removeMouseListener(mouseHandler);
        PriceConverter.getState().removeListener(this);
    }

    /**
     * Builds the component layout
     */
    private void buildLayout() {
        // init top panel and components
        JPanel contractPanel = new JPanel();

        contractLabel = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
        contractLabel.setFont(font);
        // JComponent clamps alignment to the range 0 to 1, so 2.0 acts as 1.0, which is
        // right-aligned.
        contractLabel.setAlignmentX(2.0F);

        contractField = new ContractField("contract field", 2, true, false);
        contractField.setFont(font);
        contractField.addActionListener(this);
        contractField.getTextField().setDropTarget(new DropLoadListener(this));
        keyListener = new KeyFocusHandler(this);
        contractField.addKeyListener(keyListener);
        contractField.setInputEnabled(true);

        contractPane = new ComponentPanel();
        contractPane.setLayout(new BoxLayout(contractPane, BoxLayout.Y_AXIS));
        contractPane.setBorder(BorderFactory.createEmptyBorder(1, 5, 2, 4));
        // init buttons
        scrollListener = new ScrollActionListener(this);

        endButton = new IconButton("End", IconLoader.loadIcon(">>"));
        endButton.moveBy(20, 15);
        endButton.setToolTipText(Messages.getMessage("Options", "scroll_to_end"));
        endButton.addCommandListener(scrollListener);
        endButton.setFocusable(true);
        rightButton = new IconButton("Right", IconLoader.loadIcon("<<"));
        rightButton.moveBy(20, 15);
        rightButton.setToolTipText(Messages.getMessage("Options", "scroll_to_home"));
        rightButton.addCommandListener(scrollListener);
        rightButton.setFocusable(true);
        leftUnitButton = new IconButton("Unit Left", IconLoader.loadIcon("<"));
        leftUnitButton.moveBy(20, 15);
        leftUnitButton.setToolTipText(Messages.getMessage("Options", "scroll_to_leftUnit"));
        leftUnitButton.addCommandListener(scrollListener);
        leftUnitButton.setFocusable(true);
        // Only the single-step buttons fire on press; the home and end buttons fire on the normal
        // click.
        leftUnitButton.setFireOnPress(true);
        rightUnitButton = new IconButton("Unit Right", IconLoader.loadIcon(">"));
        rightUnitButton.moveBy(20, 15);
        rightUnitButton.setToolTipText(Messages.getMessage("Options", "scroll_to_rightUnit"));
        rightUnitButton.addCommandListener(scrollListener);
        rightUnitButton.setFocusable(true);
        rightUnitButton.setFireOnPress(true);

        // construct contract field panel
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(contractLabel);
        row.add(Box.createHorizontalGlue());

        ComponentPanel anotherRow = new ComponentPanel();
        anotherRow.setLayout(new BoxLayout(anotherRow, BoxLayout.X_AXIS));
        anotherRow.add(contractField);
        anotherRow.add(Box.createHorizontalGlue());
        contractPane.add(row);
        contractPane.add(anotherRow);
        contractPane.add(Box.createVerticalGlue());

        // initial contract field width: 10 characters plus margins
        int width = 10;
        FontMetrics fm = FallbackFont.getMetrics(font);
        // 'W' width times 10, plus 25 plus 10. For example, an 11-pixel W gives 145, the same
        // formula updateContractFonts uses.
        int widthCalc = fm.charWidth('W') * width + 25 + 10;
        contractPane.setWidth2(widthCalc);

        ComponentPanel arrowPanel = new ComponentPanel();
        // The grid fills row by row: home and end on top, single steps left and right below.
        arrowPanel.setLayout(new GridLayout(2, 2));
        arrowPanel.add(rightButton);
        arrowPanel.add(endButton);
        arrowPanel.add(leftUnitButton);
        arrowPanel.add(rightUnitButton);
        arrowPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));
        // Caps the width at 60 and keeps whatever maximum height the grid reports.
        arrowPanel.setMaximumSize(new Dimension(60, arrowPanel.getMaximumSize().height));

        // 'init table'
        tablePanel = new JPanel();
        tableModel = new FuturesTableModel(optionsModel);

        table = new FuturesTable(context, environment, tableModel, westPanel);
        table.setContractSource(contractField);
        table.addMouseWheelListener(wheelListener);
        // The table will not rebuild its columns when the model changes, so columns are managed
        // explicitly.
        table.setAutoCreateColumnsFromModel(false);
        optionsModel.setTabPanel(table);
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        // The table sits in a plain panel rather than as a scroll pane view, so its header is not
        // installed automatically and is added here.
        tablePanel.add(table.getTableHeader());
        tablePanel.add(table);
        tablePanel.setBackground(ThemeColors.ON_DARK_TEXT);
        // Both scroll bars are off; scrolling goes through the arrow buttons and the wheel
        // listener.
        tableScroll = new StyledScrollPane(tablePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // compose 1st row (contract + rows panel)
        contractPanel.setBorder(BorderFactory.createEtchedBorder());
        contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.X_AXIS));
        contractPanel.add(contractPane);
        contractPanel.add(arrowPanel);
        contractPanel.add(tableScroll);

        // construct greeks bar
        greeksBar = new GreeksBar(optionsModel.getPriceTracker(), tableModel, chartsListener.getGreeksEngine());
        // 'create top panel'
        topPanel = new ComponentPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(contractPanel, BorderLayout.CENTER);
        // Without an active account greeksPanel stays null, and the bar is never shown.
        if (FeatureGate.hasActiveAccount()) {
            greeksPanel = new ComponentPanel();
            greeksPanel.setLayout(new BorderLayout());
            greeksBar.setHeight2(25);
            greeksPanel.add(greeksBar, BorderLayout.CENTER);
            topPanel.add(greeksPanel, BorderLayout.SOUTH);
        }

        // init OptionsSettings Pane
        tabPane = new SelectableList(this, true, 1);
        tabPane.setScrollingEnabled(false);
        tabPane.setTabLayoutVisible(false);
        tabPane.addTabListener(viewSelectionListener);
        tabPane.setDropTarget(new DropLoadHandler(this));
        // The tab font is sized to the table's font size.
        tabPane.setFont(FontFactory.deriveFontBySize(tabPane.getFont(), table.getFontSize()));
        tabPane.setTabFont(tabPane.getFont());
        // assign table manager to tab pane
        optionsModel.setTableView(tabPane);

        // add default modules panel
        optionsPanel = new OptionsView(context, environment, optionsModel, null, null, calcContext,
                                    chartsListener, westPanel);
        tabPane.addTab(Messages.getMessage("General", "id_options"), optionsPanel);

        // init toolbar
        toolbar = new StatusBar();

        // create display label for interest rate
        rateLabel = new TextStatusItem();
        rateLabel.addMouseListener(mouseHandler);

        // create display label for pricing model
        statusLabel = new TextStatusItem();
        // The status labels must exist before updateRateLabel and setStatusText, which read their
        // font metrics.
        statusLabel.setText(optionsPanel.getDefaultModel().toString());
        statusLabel.addMouseListener(mouseHandler);

        // create put-call ratio display
        PutCallRatio putCallRatio = new PutCallRatio(optionsModel, settings.getPutCallRatioSettings());
        statusBarController = new PutCallRatioItem(putCallRatio);

        // update contents of labels
        updateRateLabel(optionsModel.getUnderlyingPrice());
        setStatusText(optionsPanel.getDefaultModel().toString());
        // add labels to toolbar
        toolbar.addItem(rateLabel);
        toolbar.addItem(toolbarListener);
        toolbar.addItem(new SpacerStatusItem());

        toolbar.addItem(statusBarController);
        toolbar.addItem(statusLabel);

        // init bottom panel
        ComponentPanel bottomPanel = new ComponentPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(tabPane, BorderLayout.CENTER);
        bottomPanel.add(chartsPanel, BorderLayout.SOUTH);

        // construct main content pane
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.CENTER);
        add(toolbar, BorderLayout.SOUTH);
        add(chartsListener.getPanel(), BorderLayout.EAST);
        add(westPanel.getPanel(), BorderLayout.WEST);
    }

    // Edits the interest rate context with the rate dialog
    private void editCalcContext() {
        // Create context editing dialog panel
        RoiDialog rc = new RoiDialog(calcContext.isDefaultRate(), calcContext.getRate());
        // The dialog is modal. It is destroyed whether or not the change is confirmed.
        rc.show(this, true);
        // if settings confirmed then update trade context and label
        if (rc.isConfirmed()) {

            // Save OptionsSettings
            calcContext.saveSettings(rc.isUseDefault(), rc.getPercent());
            updateRateLabel(calcContext.getRate());
        }
        // release resources
        rc.destroy();

    }

    // Edits the model choice with a model selection dialog
    private void chooseModel() {

        // Create model selection window
        ModelSettingsPanel dlg = new ModelSettingsPanel(settings.getGeneralSettings());
        // launch model selection dialog and analyze results if confirmed
        dlg.show(this, true);
        if (dlg.isConfirmed()) {

            // Set status label
            String model = dlg.getModelName();
            // The label shows the chosen name as-is. "Default Model" resets the greeks model
            // instead of storing a name.
            setStatusText(model);

            // Save new model settings if "Default Model" is not selected
            if (!model.equals("Default Model")) {

                settings.getGreeksSettings().putModel(model);

            } else {

                // Reset model choice to default otherwise
                settings.getGreeksSettings().removeModel();

            }

        }

        // Release resources
        dlg.destroy();

    }

    /*
     * Set status and rate labels
     */

    private void updateRateLabel(double demonstrate) {
        int fixedPart = 23;
        int decimals = 4;
        // At most 4 decimals, fewer when the value has fewer. For example, 3.125 shows as "3.125"
        // and 2.123456 as "2.1235".
        String interest = DoubleStrings.formatDecimal(demonstrate, Math.min(MathUtil.decimalPlaces(demonstrate), decimals));
        String dem = Messages.getMessage("Options", "Rate Of Interest") + " " + interest + " %";

        FontMetrics fm = rateLabel.getFontMetrics(rateLabel.getFont());
        int textLen = fm.stringWidth(dem);
        int height = fm.getHeight() + 14;
        // set display label length for total length of status box
        int length = (textLen + fixedPart);

        // Text width plus 23, line height plus 14. For example, 120 pixels of text on a 15-pixel
        // line gives 143 by 29. Minimum, preferred and maximum are all fixed to it.
        Dimension dimension = new Dimension(length, height);

        rateLabel.setText(dem);

        rateLabel.setMinimumSize(dimension);
        rateLabel.setPreferredSize(dimension);
        rateLabel.setMaximumSize(dimension);
        rateLabel.setHoverEffectActive(true);

    }

    /**
     * Sets the text of the pricing model label
     * @param model String
     */
    public void setStatusText(String model) {
        int fixedPart = 23;

        FontMetrics fm = statusLabel.getFontMetrics(statusLabel.getFont());
        int textLen = fm.stringWidth(model);
        int height = fm.getHeight() + 14;
        // Set display label length for total length of status box
        int length = (textLen + fixedPart);

        Dimension dimension = new Dimension(length, height);

        statusLabel.setText(model);
        statusLabel.setMinimumSize(dimension);
        statusLabel.setPreferredSize(dimension);
        statusLabel.setMaximumSize(dimension);
        // hover effect only when the model may be edited
        boolean allowEdit = (Boolean) optionsModel.getProperties().getPropertyStore().getProperty("Default Model").getValue();
        // Hover is shown only when the "Default Model" property allows editing, the same check
        // applyModelChange uses before opening the model dialog.
        statusLabel.setHoverEffectActive(allowEdit);

    }

    /** Reloads the greeks bar */
    public void reloadGreeksBar() {
        greeksBar.reload();
    }

    // Handles a click on one of the status bar labels
    final void applyModelChange(String value) {

        // Check which field requests refresh
        if (value.equals(statusLabel.getText())) {

            // A click on the model label opens the model dialog only when editing is allowed. Any
            // other value opens the rate dialog. Tables are refreshed afterwards even if the
            // dialog was cancelled or not opened.
            boolean allowEdit = (Boolean) optionsModel.getProperties().getPropertyStore().getProperty("Default Model")
                    .getValue();

            // Launch model edit window if allowed
            if (allowEdit) {
                chooseModel();

            }

            // Launch trade context edit window otherwise
        } else {
            editCalcContext();

        }
        // Refresh table precision
        optionsModel.refreshFromProperties();
        // Refresh table
        optionsModel.refreshTabs();
    }

    public void loadProperties(XmlNode node, boolean flag) {

        // Any failure is reported and the remaining steps are skipped.
        try {
            // Refresh Interest rate
            calcContext.loadSettings();
            // Refresh status bar fields
            updateRateLabel(calcContext.getRate());
            // Set desired pricing model
            TableProperties pc = settings.getGeneralSettings();
            String model = (String) pc.getPropertyStore().getProperty("Greeks Model").getValue();
            this.setStatusText(model);
            // load contract if available
            OptionChainDescriptor c = pc.getContract();

            if (c != null) {

                // flag is passed as the immediate argument, so true loads on the calling thread.
                this.loadContractWithFlags(c, true, flag, true);
            }

        } catch (Throwable ex) {
            // Skip loading properties on error
            ErrorReporter.report(ex, getClass(), "load properties");
        }

    }

    // Loads a contract into the options table
    // NOTE: method should be called by a separate thread, not main application thread
    final void loadContractNow(OptionChainDescriptor key, boolean updateHistory,
                               boolean isCustom, boolean skipUndo) {

        // Register undo/redo for the contract change
        if (!skipUndo) {

            // A null key is treated as "", so the first load records an undo step back to an empty
            // key.
            if (lastContractKey == null) {
                lastContractKey = "";
            }

            // Undo is recorded only when the key string differs from the last one, so reloading
            // the same key adds no entry.
            if (!lastContractKey.equals(key.toString())) {

                // Creating Undo/Redo proxy and action
                UndoLoadOptionsContract undoProxy = new UndoLoadOptionsContract(
                        context.getFrameName(), lastContractKey,
                        updateHistory, isCustom);
                UndoLoadOptionsContract redoProxy = new UndoLoadOptionsContract(
                        context.getFrameName(), key,
                        updateHistory, isCustom);

                UndoManager.ensureInstance().addUndoable(undoProxy, redoProxy);
            }
        }

        // Updated even when skipUndo is set, so the next load compares against the key that is
        // actually shown.
        lastContractKey = key.toString();

        // Init copies of the contract for working purposes
        ObjectListView key_data = key.getDescriptorList();
        ObjectList marked = null;

        try {
            // Replace the key with the populated contract details if all option types are loaded
            if (!isCustom && settings.getGeneralSettings().getLoadAllOptionTypes() == ContractScope.ALL) {

                // Load the key from current key data
                ObjectListView currContract = key.getPopulatedList();
                // With ALL scope and a non-custom load, the key's populated list replaces its
                // descriptor list. Each element is cast to ContractDetails; a failed cast goes to
                // the catch below and loading carries on with key_data as it was.
                ObjectList futuredKey = new ObjectList(currContract.size());
                for (int i = 0; i < currContract.size(); i++) {
                    futuredKey.add((ContractDetails) currContract.get(i));
                }

                // Set the key list values
                key_data = futuredKey.getView();

            }

            // Only non-custom loads clear the calculated greeks model.
            if (!isCustom) {
                // reset calculated greeks
                settings.getGreeksSettings().clearModels();
            }

            // If only one contract is selected, resolve it to its chain or underlying
            if (key_data.size() == 1) {

                // A single contract is swapped for its chain when the factory can resolve it and
                // the server returns one. If the result is an option, its underlying is used,
                // falling back to getContract2 when there is no underlying.
                Contract one = (Contract) key_data.first();
                Contract resolved = one;
                ContractFactory cf = ContractFactory.getInstance();

                // Check whether the contract can be resolved
                if (cf.canResolve(resolved)) {

                    // Ask the server API for the chain of the contract
                    Contract chain = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(resolved);
                    if (chain != null) {
                        resolved = chain;
                    }

                }

                // Use the underlying if the contract is an option
                if (resolved instanceof ContractDetails) {

                    ContractDetails opt = (ContractDetails) resolved;
                    if (opt.getOptionType() != null) {

                        Contract resolved2 = opt.getUnderlying();
                        if (resolved2 == null) {
                            resolved2 = opt.getContract2();
                        }
                        resolved = resolved2;
                    }
                }

                // Simplify any formulas for display purposes
                Contract simplified = cf.simplifyFormula(resolved);

                // Create a new key if we have something new
                if (!simplified.equals(one)) {

                    // Create the new key
                    ObjectList newKey = new ObjectList(1);
                    // This runs only when simplification changed the contract; otherwise key_data
                    // keeps the list it had.
                    newKey.add(simplified);
                    key_data = newKey.getView();
                }

            }

            OptionChainCache cache = ServerAPI.getInstance().getContractsHandler()
                            .getPerpetualMapper();
            ContractFactory cf = ContractFactory.getInstance();

            // A future with no series is replaced by the contract that the chain cache resolves
            // for it. The element is cast to BookedContract for that lookup.
            for (int i = 0; i < key_data.size(); i++) {
                Contract cu = (Contract) key_data.get(i);
                Maturity series = ContractUtil.getSeries(cu);

                // If cu is future without series
                if (cf.isFuture(cu) && series == null) {
                    Contract liveContract = (Contract) cache
                                    .resolveToContract((BookedContract) cu);

                    if (liveContract != null) {
                        // lazy initialization
                        if (marked == null) {
                            // The copy is made only on the first replacement, so key_data is left
                            // untouched when nothing needs resolving.
                            marked = new ObjectList(key_data.size());
                            marked.addAll(key_data);
                        }
                        marked.set(liveContract, i);
                    }
                }
            }

            if (marked != null) {
                key_data = marked.getView();
            }

            // Skip loading if user wants to load only dropped contracts and loaded already
            if (key.getLoadMode() == LoadMode.LOAD_DROPPED) {

                // With LOAD_DROPPED, the load stops if any incoming contract is already in the
                // contract field. The break leaves only the inner loop, but exists stays true.
                boolean exists = false;
                // Check whether contract is already loaded
                ObjectListView list = contractField.getContracts();
                for (int i = 0; i < list.size(); i++) {

                    Contract cx = (Contract) list.get(i);
                    for (int j = 0; j < key_data.size(); j++) {
                        Contract cy = (Contract) key_data.get(j);
                        if (cy.equals(cx)) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (exists) {
                    // This early return comes after lastContractKey was updated and undo was
                    // recorded. Input has not been disabled yet, so there is nothing to re-enable.
                    return;
                }
            }

        } catch (Throwable ex) {

            // An error while preparing the key is reported and does not stop the load; the load
            // continues with key_data as far as it got.
            ErrorReporter.report(ex, getClass(), "AO - load contract, check if already exists");
        }

        // This blocks until the event thread has disabled input, which is why loadContractNow
        // expects to run off the event thread.
        try {
            // Lock the UI until loading completes
            SwingUtils.invokeAndWait(new DisableInputTask(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        optionsModel.clearTabs();

        // The lock is per pane. It keeps the contract field, table data, calculations and charts
        // of one load together when two loads of the same pane overlap.
        synchronized (lock) {
            // Replace contract field contents
            contractField.setContracts(key_data);

            // Init key in the table manager
            optionsModel.setOptionsData(key_data);

            this.refreshCalculations();

            chartsListener.setUnderlying(optionsModel.getAllOptions());
        }

        // Input is re-enabled on the event thread with the history flag. This runs even after the
        // load above has finished with errors.
        try {
            // Enable application when loading is complete
            SwingUtils.invokeAndWait(new EnableInputTask(this, updateHistory));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void loadContract(OptionChainDescriptor key, boolean isCustom) {
        loadContractWithFlags(key, true, false, isCustom);

    }

    public void loadContractWithFlags(OptionChainDescriptor key, boolean updateHistory,
                                               boolean immediate, boolean isCustom) {
        loadContractInternal(key, updateHistory, immediate, isCustom, false);
    }

    // Constructs and loads a new contract into options table
    public void loadContractInternal(OptionChainDescriptor key, boolean updateHistory,
                                  boolean immediate, boolean isCustom, boolean skipUndo) {
        // Without a frame context, nothing is loaded.
        if (context == null) return;

        // Load in the calling thread if requested
        if (immediate) {
            // An immediate load runs on the calling thread, and the key is released right after.
            loadContractNow(key, updateHistory, isCustom, skipUndo);
            key.release();

        } else {
            // Otherwise load in a separate task
            if (context.hasFrameChanges()) {
                // When the frame has changes, the load goes through a LoadingDialog. Otherwise it
                // runs as a plain LoadOptionsTask; both are started rather than run inline.
                LoadingDialog cwd = new LoadingDialog(this, key, updateHistory, isCustom, skipUndo);
                cwd.start();
            } else {
                LoadOptionsTask lot = new LoadOptionsTask(this, key, updateHistory, isCustom, skipUndo);
                lot.start();
            }
        }

    }

    // Refreshes calculations and the skew window for the loaded data
    public void refreshCalculations() {

        if (optionsModel == null) return;

        optionsModel.refreshPriceTracker();

        if (skewWindow != null) {
            try {
                skewWindow.setSkewData(getContract(), optionsModel.getPriceTracker().getLegSource().getName());
            } catch (Throwable e) {

                // If updating the skew data fails, only the window title is refreshed, using the
                // contract text.
                skewWindow.setTitle(Messages.getMessage("Options",
                        "id_title_volatility_skew") + contractField.getText());
            }
        }

    }

    public void onContractChanged(Contract key, Contract future) {
        // A reload happens only when the changed contract is the one in the contract field; it
        // reloads as a non-custom load.
        boolean equal = key.equals((contractField.getContract()));
        if (equal) {
            OptionChainDescriptor k = new OptionChainDescriptor(future);
            loadContract(k, false);
        }
    }

    /**
     * Applies a replacement of the loaded contracts
     */
    public void applySelection(Hashtable object) {

        // Check that list contains all contracts in options table
        ObjectListView table = contractField.getContracts();
        // The map must hold exactly the loaded contracts as keys, with the same count and every
        // loaded contract present. Otherwise nothing changes.
        if (object.size() != table.size())
            return;

        // Check whether each object in table is updated
        for (int i = 0; i < table.size(); i++) {
            Contract c = (Contract) table.get(i);
            if (!object.containsKey(c))
                return;
        }

        // Create new key for options table
        ObjectList k = new ObjectList(object.size());

        // Save new objects to the list
        Enumeration en = object.keys();
        // Only entries whose value differs from their key go into the new key. For example, with A
        // and B loaded and {A→A, B→C}, the new key holds only C. The order follows Hashtable
        // enumeration.
        while (en.hasMoreElements()) {
            Contract c = (Contract) en.nextElement();
            Contract c2 = (Contract) object.get(c);
            if (!c.equals(c2))
                k.add(c2);
        }

        // Clear table and re populate
        OptionChainDescriptor key = new OptionChainDescriptor(k.getView());
        loadContract(key, false);
        k.release();
    }

    // Returns the contract of the input field
    public Contract getContract() {

        return contractField.getContract();

    }

    /**
     * Returns the loaded contracts if there are several with the same month and day
     * @return ObjectListView
     */
    public ObjectListView getContracts() {
        // get all contracts
        ObjectListView result = contractField.getContracts();

        // A list is returned only for two or more contracts that share the pricing month and
        // settings day. Zero or one contract, or any mismatch, gives null.
        if (result != null && result.size() > 1) {
            // check that they all have same month and day
            Contract first 	  = (Contract) result.first();
            int month0 			 = first.getPricing().getMonthNumber();
            int day0			 = first.getSettings().getYear();

            boolean hasDifferentDeliveryCycle = false;
            for (int i = 1; i < result.size(); i++) {
                Contract current = (Contract) result.get(i);
                int month 		 = current.getPricing().getMonthNumber();
                int day 		 = current.getSettings().getYear();
                if (month0 != month || day0 != day) {
                    hasDifferentDeliveryCycle = true;
                    break;
                }

            }

            if (hasDifferentDeliveryCycle)
                return null;
            else return result;

        } else return null;
    }

    /**
     * one contract in selection
     *
     * @return boolean
     */
    public boolean hasSingleContract() {
        ObjectListView result = contractField.getContracts();
        if (result != null && result.size() == 1)
            return true;
        return false;
    }

    /**
     * Local action listener
     * @param name String
     */
    @Override
    public void actionPerformed(String name) {

        // Check the name of the field to determine action needed
        try {

            // The single | evaluates both tests; the outcome is the same as ||. "contract field"
            // is the name the contract field was built with.
            if (name.equals("contract field") | name.equals("Chains Type")) {
                ObjectListView key = contractField.getContracts();
                // Load contract to table if valid
                if (key != null) {

                    this.loadContract(new OptionChainDescriptor(key), false);

                    // else user has removed contract or entered non-option contract
                } else {

                    // clear tabs and update all subviews with empty data
                    optionsModel.clearTabs();

                    this.refreshCalculations();

                }
                this.repaint();
            }

            // Side by side
            if (name.equals("Show_Side") ) {
                // Entering side-by-side view records undo from false to true. Calls and puts keep
                // their current states.
                if (sideBySideBox.isSelected()) {

                    // Process undo for this case seperate because of different undos
                    // for puts/calls and Side-By-Side view
                    UndoSetSide undoProxy = new UndoSetSide(context.getFrameName(), !sideBySideBox.isSelected());
                    UndoSetSide redoProxy = new UndoSetSide(context.getFrameName(), sideBySideBox.isSelected());
                    UndoManager.ensureInstance().addUndoable(undoProxy, redoProxy);

                    // Set property
                    this.settings.getGeneralSettings().getPropertyStore().getProperty("Show_Side").setValue(Boolean.valueOf(true));
                } else {

                    // Leaving side by side view shows both calls and puts
                    PropertyContainer properties = settings.getGeneralSettings().getPropertyStore();
                    // These are read before any property is written, so the undo entry holds the
                    // states from before the switch.
                    boolean previousStateCalls = (Boolean) properties.getProperty("Show_Calls").getValue();
                    boolean previousStatePuts = (Boolean) properties.getProperty("Show_Puts").getValue();

                    // Make Undo proxy before changing value
                    UndoSetSide undoProxy = new UndoSetSide(context.getFrameName(), !sideBySideBox.isSelected(), previousStateCalls, previousStatePuts);
                    UndoSetSide redoProxy = new UndoSetSide(context.getFrameName(), sideBySideBox.isSelected(), true, true);
                    UndoManager.ensureInstance().addUndoable(undoProxy, redoProxy);

                    // Leaving side-by-side view forces calls and puts visible. Undo is blocked
                    // around those two writes so they add no entries of their own; the one entry
                    // above restores the earlier calls and puts states.
                    properties.getProperty("Show_Side").setValue(Boolean.valueOf(false));

                    // Block undo manager temporary
                    UndoManager.ensureInstance().block();
                    properties.getProperty("Show_Calls").setValue(Boolean.valueOf(true));
                    properties.getProperty("Show_Puts").setValue(Boolean.valueOf(true));
                    UndoManager.ensureInstance().unblock();
                }

                // Refresh columns and layout
                optionsModel.applyDisplayOptions();
                this.updateChartsVisibility();
            }

            // Show month
            if (name.endsWith("Show_By_Month")) {
                // endsWith matches any name that ends in Show_By_Month. Both branches then refresh
                // columns and chart visibility.
                if (byMonthBox.isSelected())
                    this.settings.getGeneralSettings().getPropertyStore().getProperty("Show_By_Month").setValue(Boolean.valueOf(true));
                else this.settings.getGeneralSettings().getPropertyStore().getProperty("Show_By_Month").setValue(Boolean.valueOf(false));

                // Refresh columns and layout
                optionsModel.applyDisplayOptions();
                this.updateChartsVisibility();
            }

        } catch (Exception ex) {

            ErrorReporter.report(ex, getClass(), "Action performed");
        }

    }

    // Sets display mode of options panel
    public void setSideBySide(boolean value) {
        // Check if we initialized type boxes yet
        try {

            if (sideBySideBox != null && aboveBelowBox != null) {

                // Only the radio selection changes here; the Show_Side property is not written.
                sideBySideBox.setSelected(value);
                aboveBelowBox.setSelected(!value);
            }

        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    public void setCallsPutsShown(boolean calls, boolean visible) {
        try {

            if (settings != null) {
                PropertyContainer settingsTable = settings.getGeneralSettings().getPropertyStore();

                // Check which box changed
                if (calls) {

                    // calls chooses which box is set, and visible is its new state. A box that has
                    // not been created yet is left alone, and its property is not written either.
                    if (showCallsBox != null) {
                        showCallsBox.setSelected(visible);

                        settingsTable.getProperty("Show_Calls").setValue(Boolean.valueOf(visible));
                    }

                } else {
                    if (showPutsBox != null) {
                        showPutsBox.setSelected(visible);

                        settingsTable.getProperty("Show_Puts").setValue(Boolean.valueOf(visible));
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Shows the settings dialog for user defined settings
     */
    public void showFrameProperties() {
        // Chart and calculation settings are pushed into settings first, so the dialog edits the
        // current values.
        syncCharts();
        AdvancedOptionsDialog oosp = new AdvancedOptionsDialog(settings);
        HashMap params = new HashMap(1);
        params.put("frame", context.getTitle2());
        String frameTitle = Messages.getMessage(
                "Properties", "id_frame_properties", params);
        oosp.show(this, frameTitle, true);

        if (oosp.isApplied()) {
            // create undo proxy
            StringKeyUndoAction undoProxy = new StringKeyUndoAction(context.getFrameName());
            // The undo snapshot is taken before applyChanges and the redo snapshot after the
            // refreshes, both keyed by frame name. Moving either call past applyChanges would
            // capture the wrong state.
            oosp.applyChanges();

            // Refresh table data and columns
            optionsModel.refreshFromProperties();
            updateChartsFont();
            updateChartsVisibility();
            // Set new font size
            this.applyFont(FontUtils.getEffectiveFont(settings.getGeneralSettings().getViewHelper()));

            // sync with options settings
            applySettings(oosp.getInitialSettings());

            // refresh status bar item visibility
            updateBoardVisibility();

            // create Undo/Redo and add to stack
            StringKeyUndoAction redoProxy = new StringKeyUndoAction(context.getFrameName());

            UndoManager.ensureInstance().addUndoable(undoProxy, redoProxy);

            updateGreeksBarVisibility();
        }

        oosp.destroy();
    }

    private void updateBoardVisibility() {

        if (settings == null || statusBarController == null)
            return;

        // update visibility of put-call ratio item
        if (settings.getPutCallRatioSettings().isEnabled()) {
            // The ratio is recalculated only when the item is enabled.
            statusBarController.setEnabled(true);
            this.refreshStatusBar();
        } else {
            statusBarController.setEnabled(false);
        }

        // update component
        toolbar.revalidate();

    }

    /**
     * Force rebuild of status bar cached data
     */
    public void refreshStatusBar() {
        if (statusBarController == null) return;
        statusBarController.beginUpdate();
    }

    /**
     * Returns the selected contracts, or the contract of the input field if none is selected
     *
     * @return ObjectListView
     */
    public ObjectListView getSelectedContractKeys() {
        // Create list for cells
        ObjectList storeList = new ObjectList();

        // Ignore errors while collecting the selection
        try {
            // A failure while collecting the selection is ignored and treated as an empty
            // selection.
            storeList.addAll(optionsModel.getSelectedTabOptions());
        } catch (Throwable e) {
        }
        // fall back to the contract of the input field
        if ((storeList.size() == 0) && (this.contractField.getContract() != null)) {
            // The fallback entry is the contract's toString, so in this case the list holds a
            // String rather than a Contract.
            storeList.add(this.contractField.getContract().toString());
        }
        return storeList.getView();
    }

    /**
     * Prints the current view
     */
    public void printChart() {
        // Get OptionsSettings Panel
        OptionsView view = (OptionsView) tabPane.getSelectedComponent();
        Contract contract = (view == null ? null : view.getFutureKey());

        if (isEmpty(view, contract)) {// show message and return
            new MessageWindow(Messages.getMessage("General", "id_message_nothing_to_print"),
                              MessageWindow.warningLevel).show(
                    CVSApplication.getInstance().getActiveWindow2(),
                    Messages.getMessage("General", "Warning"), true);

            return;
        }

        view.printView();
    }

    /**
     * Sends the current view
     */
    public void sendChart() {
        // Get OptionsSettings Panel
        OptionsView view = (OptionsView) tabPane.getSelectedComponent();
        Contract contract = (view == null ? null : view.getFutureKey());

        if (isEmpty(view, contract)) {// show message and return
            showNothingToSend();
            return;
        }

        view.emailAdvancedOptions();
    }

    private boolean isEmpty(OptionsView view, Contract contract) {
        // A view counts as empty when there is no view, when no quote model exists for its
        // contract, or when its data table has zero rows.
        return (
                   view == null
                   || optionsModel.getQuoteFor(contract) == null
                   || view.getStrikesTable().getRowCount() == 0);
    }

    /**
     * Shows the "nothing to send" warning
     */
    private static void showNothingToSend() {
        MessageWindow mw = new MessageWindow(Messages.
                                             getMessage("General", "id_message_nothing_to_send"),
                                             MessageWindow.warningLevel);
        mw.show(
                CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("General", "Warning"), true);
    }

    /**
     * Exports the data of the current view to an excel file
     * @param name Name of the table being exported
     */
    public void exportToExcel(String name) {

        // Get OptionsSettings Panel
        OptionsView view = (OptionsView) tabPane.getSelectedComponent();
        Contract contract = (view == null ? null : view.getFutureKey());

        if (isEmpty(view, contract)) {// show message and return

            // Export uses the same "nothing to send" warning as sendChart.
            showNothingToSend();

            return;
        }

        // Show file chooser and export to file
        JFileChooser chooser = createFileChooser(name);
        if (chooser.showSaveDialog(JOptionPane.getFrameForComponent(this)) == JFileChooser.APPROVE_OPTION) {
            // save last used folder
            File selected = chooser.getSelectedFile();
            // The folder is saved as soon as a file is approved, before the export itself runs.
            FileUtils2.saveLastFolderPath(selected.getParent(), "ChartsExportExcel");
            String path = withExtension(selected.getAbsolutePath());
            // A path ending in .xls selects the older workbook format; anything else is written as
            // xlsx.
            view.exportToExcel(path, path.endsWith(".xls"));
        }
    }

    /**
     * Creates file chooser
     *
     * @param name String Export type
     *
     * @return JFileChooser
     */
    private JFileChooser createFileChooser(String name) {
        JFileChooser chooser = new JFileChooser();
        // load last used folder
        String folder = FileUtils2.getLastFolderPath("ChartsExportExcel");
        // The stored folder and name are joined by plain string concatenation, so any separator
        // must already be part of the stored folder value.
        if (folder != null)
            chooser.setSelectedFile(new File(folder + name));
        else
            chooser.setSelectedFile(new File(name));
        addExcelFilters(chooser);
        // Reset on every chooser so it matches the xlsx filter that addExcelFilters selects by
        // default.
        exportExtension = "xlsx"; // default

        chooser.addPropertyChangeListener(this::onFileFilterChanged);

        return chooser;
    }

    private void addExcelFilters(JFileChooser chooser) {
        FileNameExtensionFilter oldExcelFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
        FileNameExtensionFilter newExcelFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
        chooser.addChoosableFileFilter(newExcelFilter);
        chooser.addChoosableFileFilter(oldExcelFilter);
        chooser.setFileFilter(newExcelFilter);
    }

    private void onFileFilterChanged(PropertyChangeEvent evt) {
        if (!evt.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY))
            return;

        if (evt.getNewValue() instanceof FileNameExtensionFilter) {
            // The first extension of the chosen filter is used. A filter that is not a
            // FileNameExtensionFilter, such as "All Files", keeps the previous extension.
            exportExtension = Arrays.asList(((FileNameExtensionFilter) evt.getNewValue()).getExtensions()).get(0);
        }
    }

    private String withExtension(String path) {
        // The check is case-sensitive. "data" becomes "data.xlsx" under the default filter, while
        // "data.XLSX" becomes "data.XLSX.xlsx".
        boolean hasExtension = path.endsWith(".xlsx") || path.endsWith(".xls");

        if (!hasExtension)
            path += "." + exportExtension;

        return path;
    }

    /**
     * Opens an options calculator window
     * for the currently selected view
     */
    public void launchOptionsCalculator() {

        try {
            // Null means no view is selected or creation failed, and the failure has already been
            // reported. The calculator is modal and destroyed once it closes.
            OptionCalculatorWindow ow = createOptionsCalculator();
            if (ow == null)
                return;
            // Show calculator as a modal dialog
            ow.show(this, true);
            ow.destroy();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ContentPane - launchOptionsCalculator()");
        }
    }

    /**
     * Creates standalone instance
     * 
     * @return OptionCalculatorWindow
     */
    public OptionCalculatorWindow createOptionsCalculator() {
        try {
            
            OptionsView contract = (OptionsView) tabPane.getSelectedComponent();

            // just return if no view selected
            if (contract == null)
                return null;
            OptionCalculatorWindow ow = new OptionCalculatorWindow();
            
            // The calculator takes its precision and time flags from the current settings when it
            // is created, not later.
            ow.setDecimalCount(settings.getGeneralSettings().getInt("Volatility_Precision_Greeks"));
            ow.setUseForward(optionsModel.getProperties().getBoolean("Greeks_using_calendar_days"));
            ow.setUseSpot(optionsModel.getProperties().getBoolean("Use dynamic time decay"));
            ow.setUseExpiry(optionsModel.getProperties().getBoolean("Ignore suspend-resume period"));
            
            String strike = "";
            String putOrCall = "";
            Hashtable hashtable = contract.getSelectedContractsByType();
            String type = contract.getSelectedSideName();
            Contract future = contract.getFutureKey();
            QuoteModel baseQuote = optionsModel.getQuoteFor(future);

            if (type.equals(OptionType.CALL.toString()) || type.equals(OptionType.PUT.toString())) {
                putOrCall = type;
            } else {
                // A combined view is recognised by the call and put names joined in that order,
                // ignoring case. Its side is then taken from the strikes table selection. Any
                // other side name leaves putOrCall as "".
                if (type.equalsIgnoreCase(OptionType.CALL.toString() + OptionType.PUT.toString())) {
                    putOrCall = contract.getStrikesTable().getSelectedSide();
                }
            }
            PricingModel pricingModel = contract.getPricingModel();
            // The view's option map is keyed by OptionType, giving the call and put quote models,
            // which may be null.
            ow.setOptionContext(putOrCall,
                               (QuoteModel) hashtable.get(OptionType.CALL),
                               (QuoteModel) hashtable.get(OptionType.PUT),
                               baseQuote, optionsModel.getUnderlyingPrice(),
                               pricingModel,
                               optionsModel.getPriceTracker().getLegSource());
            
            return ow;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ContentPane - createOptionsCalculatorWindow()");
        }
        return null;
    }

    public void setGreekFlags(boolean sendOrders, boolean updateGreeks) {
        optionsModel.setSelectedTabFlags(sendOrders, updateGreeks);
    }

    /**
     * Forces refresh of columns board
     */
    public void refreshBoard() {

        optionsModel.clearSelectedTab();
    }

    public void setDisplayFlag(boolean value) {
        optionsModel.setSelectedTabFlag(value);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //	SETTINGS
    //
    /**
     * sync with charts settings
     */
    private void syncCharts() {
        // Copies what-if calculation settings and chart panel state into settings; saving,
        // exporting and the properties dialog all call this first.
        chartsListener.saveSettings(settings.getWhatIfSettings());
        chartsPanel.saveToSettings();
    }

    /**
     * Save settings to new settings database
     */
    public void saveSettingsAs(String file) {
        syncCharts();
        settings.getGeneralSettings().setContract(new OptionChainDescriptor(contractField.getContracts()));
        settings.saveFile(file);
    }

    /**
     * Saves settings and returns configuration
     * @return XmlNode
     */
    public XmlNode getSettingsXml() {
        XmlNode result = null;

        try {
            // Save OptionsSettings and send to caller
            syncCharts();
            // The current contracts are stored into settings before serializing. Null is returned
            // if anything fails.
            settings.getGeneralSettings().setContract(new OptionChainDescriptor(contractField.getContracts()));
            result = settings.toXml();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Save settings to XML");
        }

        return result;
    }

    /**
     * Saves settings to specified file
     * @param file String
     */
    public void setSettingsName(String file) {
        // Unlike saveSettingsAs, this does not sync the charts or store the contract before
        // saving.
        this.settings.saveFile(file);
    }

    /**
     * Loads a previously saved settings file
     * @param file String Name of the file
     */
    public void loadSettingsNamed(String file) {
        // Suspend undo registration until loading completes
        UndoManager.ensureInstance().block();

        // Load the desired settings file
        settings.loadFile(file);
        // Undo is blocked only while the file loads, so property changes caused by loading record
        // nothing.
        UndoManager.ensureInstance().unblock();
        // Refresh settings view and table model
        optionsModel.refreshFromProperties();
        // Update font
        this.applyFont(FontUtils.getEffectiveFont(settings.getGeneralSettings().getViewHelper()));
    }

    /**
     * Loads settings from xml stream and
     * updates frame with new settings
     * @param node XmlNode
     */
    public void loadSettingsFromXml(XmlNode node) {

        try {

            // Suspend undo registration until loading completes
            UndoManager.ensureInstance().block();
            // Load new settings object from xml stream
            settings.load(node);

            // Undo is blocked only while the XML loads; refreshing tables and fonts afterwards
            // runs with undo active.
            UndoManager.ensureInstance().unblock();
            // Refresh settings view and table model
            optionsModel.refreshFromProperties();
            // Update font
            this.applyFont(FontUtils.getEffectiveFont(settings.getGeneralSettings().getViewHelper()));

        } catch (Throwable e) {

            // Report exception
            ErrorReporter.report(e, getClass(), "Load settings from XML");
        }

    }

    /**
     * Loads default XML settings resources
     */
    public void resetToDefaults() {

        // Load default XML file and reset contract
        settings.loadFile("Options.xml");
        // Loads the default file, reloads the option lists and clears the saved contract. The
        // contract already shown stays loaded.
        settings.getGeneralSettings().loadOptions();
        settings.getGeneralSettings().setContract((OptionChainDescriptor) null);

        // Refresh charts with new settings
        boolean calendarDays = optionsModel.getProperties().getBoolean("Greeks_using_calendar_days");
        boolean dynamicDecay = optionsModel.getProperties().getBoolean("Use dynamic time decay");
        boolean ignoreSuspend = optionsModel.getProperties().getBoolean("Ignore suspend-resume period");

        // The argument order is dynamic decay, calendar days, ignore suspend, which differs from
        // the order the flags are read.
        chartsListener.setCalculationFlags(dynamicDecay, calendarDays, ignoreSuspend);
        chartsListener.setCalcSettings(optionsModel.getConfigSource().getGreeksSettings());
        chartsListener.loadSettings(settings.getWhatIfSettings());

        // Propagate settings to charts panel
        this.updateChartsFont();
        updateChartsVisibility();
        // Propagate font setting to local variables
        this.applyFont(FontUtils.getEffectiveFont(settings.getGeneralSettings().getViewHelper()));
        this.updateBoardVisibility();

    }

    /**
     * Refresh all components
     */
    public void refreshAll() {
        // Refresh settings view and table model
        optionsModel.refreshFromProperties();

        skewCalculator.setModel(settings.getVolatilitySettings());
        Property pv = settings.getGeneralSettings().getPropertyStore().getProperty("Volatility_Precision_Greeks");
        skewCalculator.setPrecision(((Integer) pv.getValue()).intValue());

        // true makes loadProperties load the stored contract immediately, on the calling thread.
        this.loadProperties(settings.getGeneralSettings().toXmlElement(), true);

        // update greeks bar
        this.updateGreeksBarVisibility();

        // Refresh charts with new settings
        boolean calendarDays = optionsModel.getProperties().getBoolean("Greeks_using_calendar_days");
        boolean dynamicDecay = optionsModel.getProperties().getBoolean("Use dynamic time decay");
        boolean ignoreSuspend = optionsModel.getProperties().getBoolean("Ignore suspend-resume period");
        chartsListener.setCalculationFlags(dynamicDecay, calendarDays, ignoreSuspend);
        chartsListener.setCalcSettings(optionsModel.getConfigSource().getGreeksSettings());
        chartsListener.loadSettings(settings.getWhatIfSettings());

        // Propagate settings to charts panel
        this.updateChartsFont();
        this.updateChartsVisibility();
        this.updateBoardVisibility();
        // update put-call ratio's item
        statusBarController.beginUpdate();
        OptionsView selectedTab = optionsModel.getSelectedTab();
        if (selectedTab != null && chartsPanel != null)
            chartsPanel.setData(selectedTab);

    }

    /**
     * Copies the table colors from the settings to the color scheme
     *
     * @param theme ThemeOptions
     */
    private void copyColorsFromSettings(ThemeOptions theme) {
        // Load table container to start populating the container
        PropertyContainer props = optionsModel.getProperties().getPropertyStore();

        // Odd rows
        theme.getSetting("odd rows background color").setValue(props.getProperty("Odd_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("odd rows text color").setValue(props.getProperty("Odd_Text").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("odd rows NC positive color").setValue(props.getProperty("Odd_NC_Positive").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("odd rows NC negative color").setValue(props.getProperty("Odd_NC_Negative").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Even rows
        theme.getSetting("even rows background color").setValue(props.getProperty("Even_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("even rows text color").setValue(props.getProperty("Even_Text").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("even rows NC positive color").setValue(props.getProperty("Even_NC_Positive").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("even rows NC negative color").setValue(props.getProperty("Even_NC_Negative").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Highlights
        theme.getSetting("highlight background color").setValue(props.getProperty("Highlight_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("highlight text color").setValue(props.getProperty("Highlight_Text").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Last, high low, other colors
        theme.getSetting("last, low, high background color").setValue(props.getProperty("Highlight_Last_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("last, low, high text color").setValue(props.getProperty("Highlight_Last_Text").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Strikes
        theme.getSetting("strikes background color").setValue(props.getProperty("Strikes_Degardee_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        theme.getSetting("strikes foreground color").setValue(props.getProperty("Strikes_Degardee_Text").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Table grid color
        theme.getSetting("table grid color").setValue(props.getProperty("Table Grid Color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Underlying Settings
        Object obj = props.getProperty("Underlying Price Color").getValue();
        theme.getSetting("underlying price bg").setValue(obj); //$NON-NLS-1$
    }

    /**
     * Returns the color scheme for the options panel
     *
     * @return ThemeOptions
     */
    public ThemeOptions getColorScheme(String name) {
        ThemeOptions theme = new ThemeOptions(name);
        copyColorsFromSettings(theme);
        return theme;
    }

    /**
     * Applies color scheme to local frame
     * and updates the charts and table settings
     * @param theme ThemeOptions
     */
    public void applyColorScheme(ThemeOptions theme) {

        // This writes the optionsModel table store, which copyColorsFromSettings reads, while
        // saveColorScheme writes the general settings store. All three must pair the same theme
        // names with the same property keys, spelled exactly as stored.
        PropertyContainer props = optionsModel.getProperties().getPropertyStore();
        // Odd rows
        props.getProperty("Odd_Background").setValue(theme.getSetting("odd rows background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Odd_Text").setValue(theme.getSetting("odd rows text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Odd_NC_Negative").setValue(theme.getSetting("odd rows NC negative color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Odd_NC_Positive").setValue(theme.getSetting("odd rows NC positive color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Even rows
        props.getProperty("Even_Background").setValue(theme.getSetting("even rows background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Even_Text").setValue(theme.getSetting("even rows text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Even_NC_Negative").setValue(theme.getSetting("even rows NC negative color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Even_NC_Positive").setValue(theme.getSetting("even rows NC positive color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Highlights
        props.getProperty("Highlight_Background").setValue(theme.getSetting("highlight background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Highlight_Text").setValue(theme.getSetting("highlight text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Last, high low, other colors
        props.getProperty("Highlight_Last_Background").setValue(theme.getSetting("last, low, high background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Highlight_Last_Text").setValue(theme.getSetting("last, low, high text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Strikes
        props.getProperty("Strikes_Degardee_Background").setValue(theme.getSetting("strikes background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Strikes_Degardee_Text").setValue(theme.getSetting("strikes foreground color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Table grid color
        props.getProperty("Table Grid Color").setValue(theme.getSetting("table grid color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Underlying Settings
        Object obj = theme.getSetting("underlying price bg").getValue();
        props.getProperty("Underlying Price Color").setValue(obj); //$NON-NLS-1$

        // Tables pick up the new colours first, then the charts copy their background and
        // foreground from the general settings.
        optionsModel.refreshFromProperties();

        this.updateChartsFont();

        // Refresh OptionsSettings UI
        updateUI();
    }

    /**
     * Saves the color scheme for the options panel
     *
     * @param theme ThemeOptions
     */
    public void saveColorScheme(ThemeOptions theme) {
        // Load table container to start populating the container
        PropertyContainer props = settings.getGeneralSettings().getPropertyStore();

        // Odd rows
        props.getProperty("Odd_Background").setValue(theme.getSetting("odd rows background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Odd_Text").setValue(theme.getSetting("odd rows text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Odd_NC_Negative").setValue(theme.getSetting("odd rows NC negative color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Odd_NC_Positive").setValue(theme.getSetting("odd rows NC positive color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Even rows
        props.getProperty("Even_Background").setValue(theme.getSetting("even rows background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Even_Text").setValue(theme.getSetting("even rows text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Even_NC_Negative").setValue(theme.getSetting("even rows NC negative color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Even_NC_Positive").setValue(theme.getSetting("even rows NC positive color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Highlights
        props.getProperty("Highlight_Background").setValue(theme.getSetting("highlight background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Highlight_Text").setValue(theme.getSetting("highlight text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Last, high low, other colors
        props.getProperty("Highlight_Last_Background").setValue(theme.getSetting("last, low, high background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Highlight_Last_Text").setValue(theme.getSetting("last, low, high text color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Strikes
        props.getProperty("Strikes_Degardee_Background").setValue(theme.getSetting("strikes background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        props.getProperty("Strikes_Degardee_Text").setValue(theme.getSetting("strikes foreground color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Table grid color
        props.getProperty("Table Grid Color").setValue(theme.getSetting("table grid color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Underlying Settings
        Object obj = theme.getSetting("underlying price bg").getValue();
        props.getProperty("Underlying Price Color").setValue(obj); //$NON-NLS-1$
    }

    /**
     * Sets the left frozen mode
     * @param leftAlignment boolean
     */
    public void setLeftFrozen(boolean leftAlignment) {
        // return if we have no panels
        if (tabPane.getTabCount() == 0)
            return;

        // Set flag for view and table
        ((OptionsView) tabPane.getSelectedComponent()).setLeftFrozen(
                leftAlignment);
        // Returns early when there are no views. The flag is set on both the selected view and the
        // main table, and isLeftFrozen reads it back from the table only.
        table.setLeftFrozen(leftAlignment);
    }

    /**
     * Method to check if OptionsSettings display mode is left
     * @return boolean: true if we are in left mode
     */
    public boolean isLeftFrozen() {
        return table.isLeftFrozen();
    }

    /**
     * Sets the right frozen mode
     * @param rightFrozen boolean
     */
    public void setRightFrozen(boolean rightFrozen) {
        // return if we have no panels
        if (tabPane.getTabCount() == 0)
            return;

        // Set flag for view and table
        ((OptionsView) tabPane.getSelectedComponent()).setRightFrozen(
                rightFrozen);
        table.setRightFrozen(rightFrozen);

    }

    /**
     * Property change event handler for property set
     * @param prop Property
     */
    @Override
    public void propertyChanged(Property prop) {
        // Process undoable event
        if (prop.getName().equals("Show_Puts")) {
            boolean newVal = (Boolean) prop.getValue();
            // Each undo entry restores the opposite boolean; false marks puts and true marks
            // calls.
            UndoSetCallsPuts undoProxy = new UndoSetCallsPuts(context.getFrameName(), false, !newVal);
            UndoSetCallsPuts redoProxy = new UndoSetCallsPuts(context.getFrameName(), false, newVal);
            UndoManager.ensureInstance().addUndoable(undoProxy, redoProxy);
        }

        if (prop.getName().equals("Show_Calls")) {
            boolean newVal = (Boolean) prop.getValue();
            UndoSetCallsPuts undoProxy = new UndoSetCallsPuts(context.getFrameName(),  true, !newVal);
            UndoSetCallsPuts redoProxy = new UndoSetCallsPuts(context.getFrameName(),  true, newVal);
            UndoManager.ensureInstance().addUndoable(undoProxy, redoProxy);
        }

        // Determine which properties were changed
        if (prop.getName().equals("Show_Puts") | prop.getName().equals("Show_Calls")
                        | prop.getName().equals("Show_Side")
                        | prop.getName().equals("Show_By_Month") ) {

            // Update layout when we have data and layout already initialized
            if (aboveBelowBox != null && sideBySideBox != null) {

                // Show_Puts and Show_Calls get this listener in the constructor before the radio
                // buttons exist, so this method can run while they are still null; the null checks
                // cover that window.
                sideBySideBox.setSelected(this.settings.getGeneralSettings().getBoolean("Show_Side"));
                aboveBelowBox.setSelected(!this.settings.getGeneralSettings().getBoolean("Show_Side"));
            }

            if (groupedByMonthBox != null && byMonthBox != null) {

                byMonthBox.setSelected(this.settings.getGeneralSettings().getBoolean("Show_By_Month"));
                groupedByMonthBox.setSelected(!this.settings.getGeneralSettings().getBoolean("Show_By_Month"));
            }

            // Refresh columns, updates view layout as well
            optionsModel.applyDisplayOptions();
            this.updateChartsVisibility();

        }

    }

    //////////////////////////////////////////////////////////////////////
    //
    //	FONT METHODS
    //

    // Decreases font size
    public void decreaseFontSize() {

        FontSettings fs = settings.getGeneralSettings().getViewHelper();

        // Does nothing when FontUtils reports no change, for example at the size limit; otherwise
        // the new size goes to both the table model and the components.
        if (!FontUtils.decreaseFontSize(fs)) return;

        int fontSize = fs.getSize();

        // update both table model and ui with new font
        optionsModel.setFontSize(fontSize);
        adjustFontSize(fontSize);
    }

    // Increases font size
    public void increaseFontSize() {

        FontSettings fs = settings.getGeneralSettings().getViewHelper();

        if (!FontUtils.increaseFontSize(fs)) return;

        int fontSize = fs.getSize();

        // update both table model and ui with new font
        optionsModel.setFontSize(fontSize);
        adjustFontSize(fontSize);

    }

    /**
     * Returns the focusable components of the frame
     * @return ObjectListView
     */
    public ObjectListView getFocusComponents() {
        // Focus order: the contract field's parts, then the tab pane and the selected view's
        // components, then the Show Calls and Show Puts boxes.
        ObjectList list = new ObjectList();
        list.addAll(SwingUtils2.getFocusableComponents(contractField));
        if (tabPane.getTabCount() > 0) {
            list.add(tabPane);
            OptionsView view = (OptionsView) tabPane.getSelectedComponent();
            if (view != null) {
                list.addAll(view.getFocusableComponents());
            }
        }
        PropertyContainer props = settings.getGeneralSettings().getPropertyStore();
        list.add(props.getProperty("Show_Calls").getOrCreateComponent());
        list.add(props.getProperty("Show_Puts").getOrCreateComponent());
        return list.getView();
    }

    /**
     * Sets selected tab index
     * @param index int
     */
    public void selectTab(int index) {

        try {
            // Out-of-range indexes, including the -1 from indexOfTab, are ignored, so selecting an
            // unknown tab name does nothing.
            if (index >= 0 && tabPane.getTabCount() > index) {
                tabPane.setSelectedIndex(index);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }

    }

    /**
     * Selects tab by name if any
     * @param title String
     */
    public void selectTabByName(String title) {
        this.selectTab(indexOfTab(title));
    }

    /**
     * Method that returns tab index by name if any
     * @param name String
     */
    public int indexOfTab(String name) {
        // find tab index by name value
        try {
            if (tabPane != null) {

                // Returns the first tab whose title matches exactly, or -1 when none matches or
                // there is no tab pane.
                for (int i = 0; i < tabPane.getTabCount(); i++) {
                    String title = tabPane.getTitleAt(i);
                    if (title.equals(name)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }

        return -1;
    }

    /** selects previous tab */
    public void previousTab() {
        // check that we have some tabs
        if (tabPane.getTabCount() > 0) {

            // check if we have to select 1st or last tab
            if (tabPane.getSelectedIndex() == 0) {

                // select the last tab
                tabPane.setSelectedIndex(tabPane.getTabCount() - 1);

            } else {

                // else we just move to previous tab
                tabPane.setSelectedIndex(tabPane.getSelectedIndex() - 1);
            }
        }
    }

    /** Selects the next tab in the tab panel model */
    public void nextTab() {
        // Wraps around: from the last tab it goes to the first. previousTab wraps the other way,
        // from the first tab to the last.
        if (tabPane.getTabCount() > tabPane.getSelectedIndex()) {

            // check if we have to select 1st or last tab
            if (tabPane.getSelectedIndex() == tabPane.getTabCount() - 1) {

                // select the first tab
                tabPane.setSelectedIndex(0);

            } else {

                // else we just move to next tab
                tabPane.setSelectedIndex(tabPane.getSelectedIndex() + 1);
            }
        }
    }

    public void showSkewWindow() {
        // Get contract and if valid and we have a surface
        // then create the skew window
        Contract key = getContract();

        if (skewWindow == null) {
            // The skew window is created only when there is a volatility surface and a contract.
            // Otherwise an info message is shown and no window is kept.
            if (contractValidator.getSurface() == null || key == null) {
                HashMap params = new HashMap(1);
                params.put("newLine", "\n");
                String message = Messages.getMessage("Options", "id_invalid_contract_text", params);
                new MessageWindow(message, true, MessageWindow.infoLevel).show(this,
                        Messages.getMessage("Options", "id_invalid_contract"), true);
            } else {
                skewWindow = new VolSkewPanel(skewCalculator,
                                optionsModel.getPriceTracker().getLegSource().getName());
                skewWindow.show(this, false);

                skewWindow.addListener(new ProgressWatcher(
                                                   this));
            }
        } else {
            // Later calls refresh the existing window instead of creating a new one.
            skewWindow.bringToFront();
        }

    }

    /**
     * Updates volatility skew settings
     * @param settings VolSkewSettings
     */
    public void applySettings(VolSkewSettings settings) {
        // update calculation settings
        if (skewCalculator != null) {
            skewCalculator.setModel(settings);
            // In this method, settings is the VolSkewSettings parameter; the precision comes from
            // the pane's own general settings through this.settings.
            Property pv = this.settings.getGeneralSettings().getPropertyStore().getProperty("Volatility_Precision_Greeks");
            skewCalculator.setPrecision(((Integer) pv.getValue()).intValue());
        }
        if (skewWindow != null)
            skewWindow.applySettings(settings);

    }

    /**
     * Returns options settings object
     * @return OptionsSettings
     */
    public OptionsSettings getSettings() {
        return settings;
    }

    /**
     * Refreshes underlying data
     */
    public void refreshData() {
        optionsModel.refreshSelectedTab();
    }

    /**
     * Clears underlying data
     */
    public void resetData() {
        optionsModel.updateSelectionModeLabel();

        // Models are cleared first, then the main table, then the layout is reduced for the empty
        // state.
        table.resetData();
        refreshMinimal();
    }

    /**
     * Clear layout (if empty after refresh)
     */
    final void refreshMinimal() {
        optionsModel.updateSelectedTab();
    }

    /**
     * Applies changes in options settings
     * @param settings OptionsSettings
     */
    public void applySettings(OptionsSettings settings) {

        // Copy parameters to Settings object
        this.settings.copyFrom(settings);

        // Refresh settings view and table model
        optionsModel.refreshFromProperties();

        // update skew calculator
        this.skewCalculator.setModel(settings.getVolatilitySettings());
        Property pv = settings.getGeneralSettings().getPropertyStore().getProperty("Volatility_Precision_Greeks");
        skewCalculator.setPrecision(((Integer) pv.getValue()).intValue());

        // sync charts with settings
        this.chartsListener.loadSettings(this.settings.getWhatIfSettings());

        // update greeks bar
        this.updateGreeksBarVisibility();
        // update charts
        this.updateChartsFont();
        this.updateChartsVisibility();
        // update status bar item if needed
        this.updateBoardVisibility();

    }

    /**
     * Update charts with current table data
     */
    public void reloadCharts() {
        chartsPanel.refreshPanes();
    }

    /**
     * Method for immediate data fetch
     */
    public void fetchData() {

        // start data retrieval
        optionsModel.updateGreeks();
    }

    /**
     * Recomputes the greeks of every tab, for example after the what-if calculator or the UDS
     * builder was switched on or off.
     */
    public void refreshTabs() {
        optionsModel.refreshTabs();
        revalidate();
        repaint();
    }

    /**
     * Clears the snapshot data
     */
    public void clearSnapshot() {
        optionsModel.refreshTabs();

    }

    /**
     * Starts as FORE, so an initial setLayer(FORE) changes nothing.
     */
    private ColorSlot layer = ColorSlot.FORE;

    /**
     * Method for background and foreground updates
     * @param slot ColorSlot
     */
    public void setLayer(ColorSlot slot) {
        // A null slot or the current slot is a no-op. One slot value drives three separate enums
        // for the table, greeks bar and default view.
        if (slot == null || this.layer == slot) return;

        this.layer = slot;
        LayerOrder value = slot == ColorSlot.BACK ? LayerOrder.BACK : LayerOrder.FORE;
        optionsModel.setGround(value);

        greeksBar.setMode(slot == ColorSlot.BACK ? ColorTarget.BACK : ColorTarget.FORE);

        // update default view if needed
        if (optionsPanel != null) {
            optionsPanel.setGreekSide(slot == ColorSlot.BACK ? TextLayer.BACK : TextLayer.FORE);
        }

    }

    /**
     * Passes the time basis to the table models
     * @param basis TimeBasis
     */
    public void updateQuotes(TimeBasis basis) {
        try {
            if (this.tableModel != null)
                tableModel.setClock(basis);

            // Covers the calls, strikes and puts models of the selected view. Any exception from
            // reading them is reported by the catch below.
            for (TableModel model : (Vector<TableModel>) getTableModels()) {
                if (model instanceof OptionsTableModel) {
                    ((OptionsTableModel) model).setTimestampFormat(basis);
                    continue;
                }
                if (model instanceof StrikesTableModel) {
                    ((StrikesTableModel) model).setPriceMode(basis);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Method updates font size (if set locally) and local variable
     * to reflect any change in global application font size
     */
    public void onFontSizeChange(int oldSize, int newSize, Font selected) {
        try {
            FontSettings modelFont = settings.getGeneralSettings().getViewHelper();
            // Returns when the global change does not affect this frame's font. Otherwise the font
            // is rescaled from oldSize to newSize.
            if (!FontUtils.isFontModifiedBy(modelFont, this.font, selected, newSize - oldSize))
                return;
            // set current font
            Font g = FontUtils.scaleFont(modelFont, selected, oldSize, newSize);
            int newSize2 = g.getSize();
            this.font = g;

            // update model
            optionsModel.setFontSize(newSize2);
            optionsModel.setFont(selected);

            // update components
            this.applyFont(font);

            // update skew window
            if (this.skewWindow != null) {
                skewWindow.setFont(selected);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Options - ContentPane - update font size");
        }

    }

    /** copies the selected area of the current view */
    public void printSelection() {
        OptionsView view = (OptionsView) this.tabPane.getSelectedComponent();
        if (view == null) return; // safe check

        ClipboardCopyAction r = null;

        // A view that is not ready, or one with no rows and no columns selected in any table, is
        // copied whole.
        if (!view.isReady()) {
            r = new ClipboardCopyAction(view);
        } else {
            // copy the whole view if nothing is selected
            if (view.getCallsTable().getSelectedColumns().length == 0 && view.getCallsTable().getSelectedRows().length == 0
                            && view.getPutsTable().getSelectedColumns().length == 0 && view.getPutsTable().getSelectedRows().length == 0
                            && view.getStrikesTable().getSelectedColumns().length == 0 &&
                            view.getStrikesTable().getSelectedRows().length == 0) {

                r = new ClipboardCopyAction(view);

            } else {
                // A table counts only when both rows and columns are selected. The later checks
                // overwrite r, so puts take priority over calls, and calls over strikes.
                if (view.getStrikesTable().getSelectedColumns().length != 0 && view.getStrikesTable().getSelectedRows().length != 0) {
                    r = new ClipboardCopyAction(view.getStrikesTable());
                }
                if (view.getCallsTable().getSelectedColumns().length != 0 && view.getCallsTable().getSelectedRows().length != 0) {
                    r = new ClipboardCopyAction(view.getCallsTable());
                }
                if (view.getPutsTable().getSelectedColumns().length != 0 && view.getPutsTable().getSelectedRows().length != 0) {
                    r = new ClipboardCopyAction(view.getPutsTable());
                }
            }
        }
        r.copyToClipboard();
        r.release();
    }

    /**
     * Shows the table's context menu at the given position
     */
    protected void addComponent(Component source, int x, int y) {
        table.showContextMenu(source, x, y);
    }

    /**
     * @return WhatIfController
     */
    public WhatIfController getChartsListener() {
        return chartsListener;
    }

    /**
     * Updates the rate label and the charts for the given view
     * @param source OptionsView
     */
    @Override
    public void accept(OptionsView source) {
        // update rate value
        this.updateRateLabel(optionsModel.getUnderlyingPrice());
        // update charts
        this.updateChartsForTab(source);

    }

    /**
     * Returns the west panel
     * @return UdsBuilder
     */
    public UdsBuilder getWestPanel() {
        return westPanel;
    }

    /**
     * Update font for tabs
     *
     * @param selected Font
     */
    private void updateTabFont(Font selected) {
        if (tabPane != null) {
            Font f = FontFactory.deriveFontByStyle(selected, FontStyle.STYLE_PLAIN);
            tabPane.setTabFont(f);
            tabPane.setFont(f);
            tabPane.repaint();
        }
    }

    private void updateStatusFonts(Font fontSize) {
        try {

            rateLabel.setFont(fontSize);
            statusLabel.setFont(fontSize);

            showPutsBox.setFont(fontSize);
            showCallsBox.setFont(fontSize);
            if (statusBarController != null)
                statusBarController.setFont(fontSize);

            sideBySideBox.setFont(fontSize);
            aboveBelowBox.setFont(fontSize);
            groupedByMonthBox.setFont(fontSize);
            byMonthBox.setFont(fontSize);

            FontMetrics fm = FallbackFont.getMetrics(fontSize);

            // Both check boxes get the width of the longer label plus 30, so they line up. For
            // example, labels 70 and 64 pixels wide give 100 for both.
            int width = Math.max(fm.stringWidth(showPutsBox.getText()), fm.stringWidth(showCallsBox.getText())) + 30;

            showPutsBox.setWidth2(width);
            showCallsBox.setWidth2(width);

            // At least 20 plus 4. For example, a 15-pixel line gives max(20, 25) + 4 = 29; a
            // 9-pixel line gives 24.
            int height = Math.max(20, fm.getHeight()+10);

            height += 4;
            int rate_width = fm.stringWidth(rateLabel.getText())+30;

            Dimension d = new Dimension(rate_width, height);
            rateLabel.setMinimumSize(d);
            rateLabel.setPreferredSize(d);
            rateLabel.setMaximumSize(d);

            int status_width = fm.stringWidth(statusLabel.getText())+30;
            d = new Dimension(status_width, height);
            statusLabel.setMinimumSize(d);
            statusLabel.setPreferredSize(d);
            statusLabel.setMaximumSize(d);

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "Options - ContentPane - update font to status items");
        }

    }

    /**
     * Updates contract pane using new font value
     *
     * @param fontSize Font
     */
    private void updateContractFonts(Font fontSize) {

        try {
            Font contractFont = FontFactory.deriveFontByStyle(fontSize, FontStyle.STYLE_PLAIN);
            contractLabel.setFont(contractFont);

            // Ten 'W' widths plus 35, matching the width set in buildLayout. For example, W = 11
            // and a 16-pixel line give width 145, a field width of 136, height 22, and arrow
            // buttons of 21 by 16.
            FontMetrics fm = FallbackFont.getMetrics(fontSize);
            // set 10 char length + 35
            int width = fm.charWidth('W') * 10 + 35;
            int height = fm.getHeight() + 6;

            contractField.setFont(fontSize);
            contractField.setFixedWidth(width - 9);
            contractField.revalidate();

            this.rightButton.moveBy(height - 1, height - 6);
            this.endButton.moveBy(height - 1, height - 6);
            this.rightUnitButton.moveBy(height - 1, height - 6);
            this.leftUnitButton.moveBy(height - 1, height - 6);

            int padding = settings.getGeneralSettings().getInsetsValue();
            // The pane holds two rows, the label and the field, plus the configured inset above
            // and below.
            this.contractPane.setFixedSize(width, height * 2 + 2 * padding);

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "Options - ContentPane - update font to contract pane");
        }

    }

    /**
     * Method updates displayed panels with new font
     * @param selected int
     */
    void adjustFontSize(int selected) {
        // derive from internal font
        this.font = FontFactory.deriveFontBySize(this.font, selected);
        this.applyFont(font);
    }

    /**
     * Applies new font to layout
     *
     * @param fontSize Font
     */
    void applyFont(Font fontSize) {
        // When called off the event thread, the update is queued as a SetFontTask on the event
        // thread and this call returns before any font is applied.
        if (!SwingUtils.isOnEventThread()) {
            // run in a EDT
            SwingUtils.invokeLater(new SetFontTask(this, fontSize));
            return;
        }

        try {
            // save last font size
            this.font = fontSize;
            // update contract field font
            this.updateContractFonts(this.font);
            // update tabs
            this.updateTabFont(this.font);

            // update status fields
            Font fontSize2 = settings.getGeneralSettings().getBoolean("Use Frame Font for Status Bar")
                    ? this.font
                    : FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // The status items use the frame font only when "Use Frame Font for Status Bar" is
            // set; otherwise they use the default plain font.
            this.updateStatusFonts(fontSize2);
            this.toolbar.applyFont(fontSize2);

            // update greeks bar font
            this.greeksBar.applyFont(this.font);
            // update option views
            for (int i = 0; i < this.tabPane.getTabCount(); i++) {

                // Option views get the font as passed, while UDS, charts and what-if get a
                // plain-style version of it.
                if (this.tabPane.getComponentAt(i) instanceof OptionsView)
                    ((OptionsView) this.tabPane.getComponentAt(i)).applyFont(fontSize);
            }

            // update UDS (derived default)
            Font plain = FontFactory.deriveFontByStyle(this.font, FontStyle.STYLE_PLAIN);
            westPanel.setFont(plain);
            // update charts
            this.chartsPanel.setPaneFont(plain);
            // update whatif
            this.chartsListener.setFont(plain);

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "Options - ContentPane - Update local frame font");
        }

    }

    /** removes all tabs */
    public void removeAllTabs() {
        tabPane.removeAll();
    }

//////////////////////////////////////////////////////////////////////////////
//                                                                          //
//  GREEKS BAR                                                              //
//                                                                          //
//////////////////////////////////////////////////////////////////////////////

    // hide or show greeks bar based on settings
    public void updateGreeksBarVisibility() {
        try {
            // The bar is shown only when the setting is on and the account check passes, the same
            // check that decides in buildLayout whether greeksPanel exists.
            if (settings.getGeneralSettings().getBoolean("id_display_greeks") && FeatureGate.hasActiveAccount()) {
                // Adding a component its container already holds moves it rather than duplicating
                // it, so repeated calls are harmless.
                this.topPanel.add(greeksPanel, BorderLayout.SOUTH);
            } else {
                this.topPanel.remove(greeksPanel);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Modules - Options - setGreeksBar()");
        }

    }

    // update charts panel based on current properties
    private void updateChartsFont() {
        // Despite the name, this copies the odd-row background and text colours into the chart
        // settings and then reloads every chart.
        if (chartsPanel == null) return;

        // update bg and fg
        updateChartColors(settings);
        // update all charts
        chartsPanel.loadFromSettings();

    }

    // update visibility for charts
    private void updateChartsVisibility() {
        try {
            // Chart visibility follows the table manager's current show-calls and show-puts flags.
            if (optionsModel == null) return;
            if (chartsPanel == null) return;
            // Check whether either put or call options are visible depending on table model settings
            chartsPanel.setActivity(optionsModel.isShowPuts(), optionsModel.isShowCalls());
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Modules - Options - update charts visibility");
        }
    }

    // update data
    private void updateChartsForTab(OptionsView view) {
        if (chartsPanel == null) return;
        chartsPanel.setData(view);
    }

    /**
     * Updates colors from General Settings to charts
     *
     * @param settings OptionsSettings
     */
    private void updateChartColors(OptionsSettings settings) {
        try {
            // Load table container to start populating the container
            PropertyContainer props = settings.getGeneralSettings().getPropertyStore();
            // Charts take their background from Odd_Background and their foreground from Odd_Text;
            // missing chart settings are skipped.
            if (props != null) {

                // Odd rows
                Color bgColor = (Color) (props.getProperty("Odd_Background").getValue()); //$NON-NLS-1$
                Color fgColor = (Color) (props.getProperty("Odd_Text").getValue()); //$NON-NLS-1$

                // Chart settings
                ChartSettings chartSettings = settings.getChartSettings();
                if (chartSettings != null) {
                    chartSettings.setColor(ColorKey.BACKGROUND, bgColor);
                    chartSettings.setColor(ColorKey.FOREGROUND, fgColor);
                }

            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ContentPane - AO Settings - update bgColor and fgColor for charts");

        }
    }

	/**
	 * The dark-mode flag is not read; both parts refresh from their own state.
	 */
	@Override
	public void modeChanged(boolean isDark) {
        if (optionsPanel != null) {
            optionsPanel.refreshProperties();
        }

        if (chartsPanel != null) {
            chartsPanel.refreshPanes();
        }
	}

}
