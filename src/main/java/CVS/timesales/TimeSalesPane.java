/*
 * Builds and runs a time-and-sales panel: a foldable top strip of contract, date, time-range,
 * recent-trades and query controls sits above a trades table, with a status bar for streaming and
 * filter state. A query starts from the query button or from committing the contract field, goes
 * through QueryExecutor and a LoadingTask, and loadTrades reads the controls and hands contract,
 * date, formatted times, session timestamps and sort order to the table model's data source.
 * TimeSalesPreferences selects one of two layouts, a compact vertical one or a wide horizontal
 * one, and a change of orientation rebuilds the layout and the column pairing. Saved XML is held
 * by setPendingSettings and only takes effect in applySettings. The panel also maps colors to and
 * from themes, shifts the time controls between exchange and local basis, and exports the table to
 * a workbook file.
 */
package CVS.timesales;

import CVS.GeneralSettings;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.themes.ModuleConfig;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.i18n.Messages;
import CVS.properties.BoolProperty;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.properties.Property;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CollapsiblePanel2;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollableStrip;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.CalendarClock;
import CVS.G.filter.manager.FilterApplyListener;
import app.filter.dialog.FilterTableHeader;
import ui.table.header.ColumnHeaderTable;
import CVS.filter.ui.PickerType;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.workspace.SubscriptionContent;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The price-mode and settings listeners registered in the constructor are removed again in
 * dispose; filter resets arrive through onReset and header version changes through
 * filterTableHeaderVersionChanged.
 */
class TimeSalesPane extends ComponentPanel implements PriceModeListener,
                                            CheckListener,
                                            FilterApplyListener,
                                            FilterHeaderVersionListener,
                                            ChangeNotifier,
                                            PropertyListener
                                            {

  /**
   * Accent used as the query button background and the recent-trades switch background.
   */
  public final static Color ACCENT_COLOR = new Color(78, 112, 159);

  /**
   * Plain font shared by labels and fields; updateFontSize replaces it, and updateRowHeights and
   * the query button sizing measure from it.
   */
  private  Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

  /**
   * Time basis of the displayed times; setTimestampReference changes it and shifts the time
   * controls, and updateTimestampRange reads it to decide whether the contract offset is applied.
   */
  TimeBasis timestampMode = GeneralSettings.getInstance().getTimestampMode();

  // event handlers
  private RefreshListener tableMouseHandler;
  private StringActionListener actionHandler;
  private FocusHandler focusHandler;
  private RangeListenerImpl selectionHandler;
  QueryExecutor queryExecutor;

  // flags and threads
  private boolean disposed;
  /**
   * Started by updateStatusLabels only while the table model is updating and streaming is enabled,
   * cancelled there otherwise, and stopped in dispose.
   */
  private PollingTimer refreshTimer;

  // table and contract fields
  TradesPaneModel tableModel;
  private TradesScrollPane tableScrollPane;
  private AutoSizeLabel streamingLabel;
  private AutoSizeLabel filterLabel;

    DateEditor dateField;
    private final SwitchButton recentTradesSwitch;

    FromToEditorPanel timeRangeSelector;


  private ColoredButton queryButton;

  // fields and controls
  ValueInputField contractField;
  private AutoSizeLabel contractLabel;
  private AutoSizeLabel dateLabel;

  private AutoSizeLabel queryLabel;

  /**
   * True while the chart panel, not the trades table, holds the center; setQueryMode keeps it in
   * step with the swap.
   */
  private boolean queryMode = false;
  private SubscriptionContent chartPanel;

  // persistent settings
  private TimeSalesPreferences settings;
  /**
   * Saved XML waiting for applySettings, which consumes it and sets it back to null.
   */
  private XmlNode pendingSettings;
  /**
   * Set by applySettings when a stock contract is restored while the mode is BACK, so the first
   * load waits; setMode clears it on the switch to FORE.
   */
  private boolean pendingLaunch;

  // orientation
  private boolean compactMode;

  /**
   * Session bounds in milliseconds, filled by loadTimestampRange and passed with every
   * displayTrades call.
   */
  private long startTimestamp;
  private long endTimestamp;
  /**
   * Whether the last quote snapshot reported trading; forwarded to displayTrades.
   */
  private boolean hasPriceSeries;
  /**
   * One-shot flag: applySettings sets it when the saved pane was not streaming, and loadTrades
   * clears it right after passing it once to displayTrades.
   */
  private boolean resetRequested;

  private AbstractContentPane parentFrame;
  private CollapsiblePanel2 topPanel;
  /**
   * Fold state carried across layout rebuilds, since every build creates a new CollapsiblePanel2.
   */
  private boolean topPanelFolded;

  private AutoSizeLabel findLabel;
  HighlightedField searchField;
  private EnterKeyHandler searchKeyListener;

  private PriceAdjustmentTracker searchPanel;

  private TradeFilters tradeFilter;
  /**
   * Read through isPendingLoad; loadTrades is the only place that can set it.
   */
  private boolean pendingQuery;

  // internal fields
  private Contract currentContract;
  /**
   * Extension appended by withExtension when the chosen path has none; reset to xlsx for each new
   * chooser and updated when the user picks another filter.
   */
  private String exportExtension;

  /**
   * Creates every control, handler and model before applyLayout, because both layouts place these
   * components and read compactMode. Model order matters: the data source feeds the filter, both
   * feed the table model, and the table wraps the model.
   */
  public TimeSalesPane(AbstractContentPane parentFrame) {
    this.parentFrame = parentFrame;
    setFocusable(true);

    setDropTarget(new RowClickListener(this));

    pendingQuery = false;
    disposed = false;
    resetRequested = false;

    // Initialize event handlers
    focusHandler = new FocusHandler(this);
    // One handler serves both the contract field and the query button; executeAction tells them
    // apart by action command.
    actionHandler = this::executeAction;
    selectionHandler = new RangeListenerImpl(this);
    tableMouseHandler = new RefreshListener(this);
    // A resize recomputes the scroll pane layout and, in the wide layout, the number of column
    // pairs.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        onComponentResized();
      }
    });

    // labels and fields
    contractLabel = new AutoSizeLabel(Messages.getMessage("General", "Contract"));
    contractLabel.setFont(font);

    dateLabel = new AutoSizeLabel(Messages.getMessage("General", "Date"));
    dateLabel.setFont(font);

    // executeAction matches the command "Contract Field", the same string this field is created
    // with.
    contractField = new ValueInputField("Contract Field");
    contractField.addFocusListener(focusHandler);
    contractField.addActionListener(actionHandler);
    contractField.getTextField().setEditable(true);

    // main action button
    queryButton = new ColoredButton("Query");

    Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    queryLabel = new AutoSizeLabel(Messages.getMessage("TimeSales", "Query"));
    queryButton.setCaption(queryLabel.getText());
    queryButton.setFont(boldFont);

    // Button width is the larger of 130 and ten W widths, less 5; height is two text lines plus 5.
    // With a ten-W width of 110 and a line height of 16 the button is 125 by 37.
    int width =  Math.max(130, FallbackFont.getMetrics(font).stringWidth("WWWWWWWWWW"));
    queryButton.setFixedSize(width-5, (FallbackFont.getMetrics(font).getHeight() * 2)+5);
    queryButton.setColors(ACCENT_COLOR,  Color.WHITE);
    queryButton.addActionListener(actionHandler);

      StyleOptions styleOptions = new StyleOptions();
      styleOptions.setOpaque(false);
      styleOptions.setVisible(true);
      styleOptions.setSide(Side.RIGHT);
      styleOptions.setAlignment(Alignment2.LEFT);
      // Date editor with its own spinner; both layouts place the spinner in a separate grid cell
      // beside the field.
      dateField = new DateEditor("date",styleOptions);
      dateField.getDateField().setFont(font.deriveFont(12f));
      dateField.updateFont(font);


      // Supplies the from and to labels, fields and range bar, which each layout places one by
      // one.
      timeRangeSelector = new FromToEditorPanel();
      timeRangeSelector.setFont(font);

      clockLabel = new AutoSizeLabel("clock label","");
      clockLabel.setIcon(IconLoader.loadIcon("Clock"));

    // setup controllers and handlers
    queryExecutor = new QueryExecutor(this);

    recentTradesSwitch = new SwitchButton("Recent Trades Switch",Messages.getMessage("TimeSales", "id_recent_trades"));
    recentTradesSwitch.setBackgroundColor(ACCENT_COLOR);
    // Selected by default, so a first query lists the newest trades first.
    recentTradesSwitch.setSelected(true);
    recentTradesSwitch.addCheckListener(this);


    // The pane listens to its own preferences, so any property change reaches propertyChanged.
    settings = new TimeSalesPreferences();
    settings.addSettingsListener(this);
    pendingSettings = null;
    // The vertical-scroll preference selects the compact layout.
    compactMode = settings.isVerticalScroll();

    refreshTimer = new PollingTimer(this, 1000);

    // filter and info panels

    TimeSalesTableModel dataSource = new TimeSalesTableModel();
    tradeFilter = new TradeFilters(dataSource);
    // Filter resets come back to this pane through onReset.
    tradeFilter.getFilters().addListener(this);

    // view models
    tableModel = new TradesPaneModel(dataSource, settings, tradeFilter);
    tableModel.addListener(selectionHandler);

    table = new TimeSalesTable(tableModel, settings, parentFrame);
    table.addRowListener(this);
    table.addModule(tableMouseHandler);
    table.setAlarmsEnabled(false);
    table.setRowSelectionAllowed(false);
    // The table gets its filter header before the scroll pane exists, so installTableHeader finds
    // no enclosing JScrollPane here and skips re-seating the view.
    installTableHeader();
    table.getTableHeader().setReorderingAllowed(false);

    // The wide layout starts without auto-resize and with a hidden header; loadTrades shows the
    // header again on the first query.
    if (!compactMode) {
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.getTableHeader().setVisible(false);
    }

    tableScrollPane = new TradesScrollPane(table, compactMode);

    // The chart panel, shown instead of the table in query mode, takes its title from the
    // provisioning feature description.
    String name = Provisioning.getInstance().getFeatureDescription(20);


    chartPanel = new SubscriptionContent(name, false, false);

    findLabel = new AutoSizeLabel(Messages.getMessage("TimeSales", "Find price"));

    // Price search field; Enter, caught by the key listener on both the field and its view, starts
    // the search.
    searchField = new HighlightedField(this, "quick");
    searchKeyListener = new EnterKeyHandler(this);
    searchField.getView().addKeyListener(searchKeyListener);
    searchField.addKeyListener(searchKeyListener);
    searchField.setToolTipText(Messages.getMessage("TimeSales", "id_press_enter_start_search"));
    searchField.setFont(font);
    FontMetrics metrics = FallbackFont.getMetrics(font);
    // The field is one text line plus 6 high and, like the query button, the larger of 130 and ten
    // W widths wide.
    searchField.setHeight2(metrics.getHeight() + 6);
    searchField.setWidth2(Math.max(130,metrics.stringWidth("WWWWWWWWWW")));

    searchPanel = new PriceAdjustmentTracker();
    searchPanel.register(searchField, Messages.getMessage("TimeSales", "Find price"));

    // Price-format changes reach modeChanged; the listener is removed again in dispose.
    PriceConverter.getState().addListener(this);

    // Runs last, since both layouts need every component created above.
    applyLayout(compactMode);
  }

  /**
   * The disposed flag turns a second call into a no-op, and canClose reports true only after a
   * dispose has run to the end.
   */
  @Override
  public void dispose() {
    if (disposed) {
      return;
    }

    // Removing these listeners first keeps price and settings callbacks from reaching the
    // components released below.
    PriceConverter.getState().removeListener(this);
    queryButton.removeActionListener(actionHandler);

    contractField.removeActionListener(actionHandler);
    contractField.removeFocusListener(focusHandler);
    contractField.dispose();

    settings.removeSettingsListener(this);
    actionHandler = null;

    queryExecutor.release();
    queryButton.dispose();
    refreshTimer.stop();

    if (tableModel != null) {

      // The selection listener is detached only while the model still has a data source.
      if ((selectionHandler != null)
          && (tableModel.getDataSource() != null)) {

        tableModel.removeListener(selectionHandler);
        selectionHandler = null;
      }

      tableModel.dispose();
      tableModel = null;
    }

    if (tableScrollPane != null) {
      tableScrollPane.initializeOnce();
      tableScrollPane = null;
    }

        dateField.dispose();

    searchPanel.unregister(searchField);
    searchPanel.release();
    searchField.dispose();

    timeRangeSelector.dispose();

    if (tableHeader != null) {
      tableHeader.clear();
    }

    if (table != null) {
      table.removeModule(tableMouseHandler);

      tableMouseHandler = null;
      table = null;
    }

    // Set only after every release, so a call that throws part way leaves the flag false and a
    // later call starts again from the top.
    disposed = true;
  }

  public boolean canClose() {
    return disposed;
  }

  private FilterTableHeader tableHeader;

  /**
   * Swaps in a filter header from FilterHeaderSettings and clears any earlier one; runs from the
   * constructor and on each header version change. Errors are reported and swallowed, so the
   * header last set stays in place.
   */
  private void installTableHeader() {
    try {
      if (tableHeader != null) {
        tableHeader.clear();
      }

      tableHeader = FilterHeaderSettings.getInstance().installTableHeader(table, tradeFilter, this);

      table.setTableHeader(tableHeader);
      tableHeader.setFont(table.getFont());

      if (tableHeader instanceof ColumnHeaderTable) {
        ColumnHeaderTable tableHeader2 = (ColumnHeaderTable) tableHeader;

        // The Time column filters through a text field and Value through a multi-range picker;
        // other columns keep the header's default picker.
        Map<String, PickerType> formats = new HashMap<String, PickerType>();
        formats.put("Time", PickerType.TEXT_FIELD_PICKER);
        formats.put("Value", PickerType.MULTI_RANGE_PICKER);

        tableHeader2.setColumnFormats(formats);
      }

      // Putting the table back as the viewport view makes the enclosing scroll pane take up the
      // new header as its column header.
      Container parent = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);

      if (parent != null) {
        parent.remove(table);
        ((JScrollPane)parent).setViewportView(table);
        parent.revalidate();
      }

      // After a new header is installed only the first two columns stay checked.
      hideExtraColumns(table);
    }
    catch(Throwable ex) {
      ErrorReporter.report(ex, getClass(), "ContentPane - setTableHeader");
    }
  }

  /**
   * Created in the constructor and set to null in dispose; checkColumnCount and onComponentResized
   * test it for null.
   */
  TimeSalesTable table;
    private AutoSizeLabel clockLabel;

    /**
     * Unchecks every column from index 2 upward in the filter header, so columns 0 and 1 stay
     * visible; with 5 columns, indices 2, 3 and 4 are unchecked. It counts the passed table's
     * columns but acts on the tableHeader field.
     */
    private void hideExtraColumns(SortableTable table2) {
    try {
      for (int i = 0; i < table2.getColumnCount(); i++) {
        if (i > 1) {
          tableHeader.setChecked(i, false);
        }
      }
    }
    catch(Exception ex) {
      ErrorReporter.report(ex, getClass());
    }
  }

  /**
   * Builds the requested layout while keeping the top panel's fold state: the state is read from
   * the old panel before the build replaces it, then applied to the new one. On the first call
   * there is no old panel, the flag is false and the new panel is unfolded.
   */
  private void applyLayout(boolean verticalScroll) {
    if (topPanel != null) {
      topPanelFolded = topPanel.isFolded();
    }

    if (verticalScroll) {
      buildCompactLayout();
    } else {
      buildWideLayout();
    }

    if (topPanelFolded) {
      topPanel.foldUp();
    } else {
      topPanel.foldDown();
    }
  }

    /**
     * Wide layout: contract and date rows on the left, a vertical separator, the time-range block,
     * another separator, then the recent-trades switch above the query button; the table fills the
     * center and the status bar the bottom.
     */
    private void buildWideLayout() {
    setLayout(new BorderLayout());

    ComponentPanel topPanel2 = new ComponentPanel();
    topPanel2.setLayout(new GridBagLayout());

    // One constraints object is changed and reused for every cell; GridBagLayout copies it on each
    // add, so a value set for one cell carries into every later cell until it is reset.
    GridBagConstraints separatorEndEndEndconst = new GridBagConstraints();

    separatorEndEndEndconst.gridx = 0;
    separatorEndEndEndconst.gridy = 0;
    separatorEndEndEndconst.anchor = GridBagConstraints.WEST;
    separatorEndEndEndconst.insets = new Insets(10, 10, 0, 0);
    topPanel2.add(contractLabel, separatorEndEndEndconst);

    separatorEndEndEndconst.gridx = 1;
    separatorEndEndEndconst.gridy = 0;
    separatorEndEndEndconst.fill = GridBagConstraints.HORIZONTAL;
    // The contract field spans the date field and spinner columns below it.
    separatorEndEndEndconst.gridwidth = 2;
    topPanel2.add(contractField, separatorEndEndEndconst);

    separatorEndEndEndconst.gridy =1;
    separatorEndEndEndconst.gridx =0;
    separatorEndEndEndconst.gridwidth =1;
    // Width and fill are reset so the date label does not inherit the contract field's span.
    separatorEndEndEndconst.fill = GridBagConstraints.NONE;

    topPanel2.add(dateLabel, separatorEndEndEndconst);

    separatorEndEndEndconst.gridx = 1;
    separatorEndEndEndconst.insets.left = 0;
    separatorEndEndEndconst.fill = GridBagConstraints.HORIZONTAL;
    topPanel2.add(dateField, separatorEndEndEndconst);

      separatorEndEndEndconst.gridx = 2;
    separatorEndEndEndconst.insets.left = 0;
    topPanel2.add(dateField.getSpinner(), separatorEndEndEndconst);


      separatorEndEndEndconst.insets.bottom = 0;
    separatorEndEndEndconst.insets.top = 0;
    separatorEndEndEndconst.insets.left = 20;
    separatorEndEndEndconst.insets.right = 0;
    // Vertical fill, top anchor, a two-row span and weighty 1 make the separator run the full
    // height of both rows.
    separatorEndEndEndconst.fill = GridBagConstraints.VERTICAL;

    separatorEndEndEndconst.anchor = GridBagConstraints.NORTH;

      separatorEndEndEndconst.gridx =3;
      separatorEndEndEndconst.gridy = 0;
      separatorEndEndEndconst.gridheight = 2;
      separatorEndEndEndconst.weighty =1;
    topPanel2.add(new ToolsBarSeparator(CVS.ComponentsV2.Orientation.VERTICAL),separatorEndEndEndconst);


    separatorEndEndEndconst.gridx = 4;
    separatorEndEndEndconst.gridy = 0;
    // weighty goes back to 0 so the time-range block and later cells take no extra height.
    separatorEndEndEndconst.weighty =0;
    separatorEndEndEndconst.fill = GridBagConstraints.NONE;
    separatorEndEndEndconst.anchor = GridBagConstraints.WEST;

    separatorEndEndEndconst.insets.bottom = 0;
    separatorEndEndEndconst.insets.right = 10;
    topPanel2.add(buildButtonPanel(),separatorEndEndEndconst);

    separatorEndEndEndconst.insets.bottom = 0;
    separatorEndEndEndconst.insets.top = 0;
    separatorEndEndEndconst.insets.left = 20;
    separatorEndEndEndconst.insets.right = 30;
    separatorEndEndEndconst.fill = GridBagConstraints.VERTICAL;

    separatorEndEndEndconst.anchor = GridBagConstraints.NORTH;

    separatorEndEndEndconst.gridx =5;
    separatorEndEndEndconst.gridy = 0;
    separatorEndEndEndconst.gridheight = 2;
    // Second separator; it keeps the two-row span and weighty 0 set before it.
    topPanel2.add(new ToolsBarSeparator(CVS.ComponentsV2.Orientation.VERTICAL),separatorEndEndEndconst);


      separatorEndEndEndconst.gridx = 6;
      separatorEndEndEndconst.insets.top = 10;
    separatorEndEndEndconst.insets.left = 10;
    // Back to a single row, so the switch sits in row 0 and the query button in row 1 of column 6.
    separatorEndEndEndconst.gridheight =1;
      separatorEndEndEndconst.fill = GridBagConstraints.NONE;
      separatorEndEndEndconst.anchor = GridBagConstraints.WEST;
    topPanel2.add(recentTradesSwitch,separatorEndEndEndconst);


    separatorEndEndEndconst.gridy =
            1;
      // weightx 1 on the last column takes all spare width, which keeps the west-anchored controls
      // packed to the left.
      separatorEndEndEndconst.weightx = 1.0;
      topPanel2.add(queryButton,separatorEndEndEndconst);


    // Status bar: streaming state on the left and active filter text on the right, each in a
    // lowered bevel.
    ComponentPanel streamingPanel = new ComponentPanel();
    streamingPanel.setLayout(new BorderLayout());
    streamingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
    streamingLabel = new AutoSizeLabel("");
    streamingLabel.setFont(font);
    streamingPanel.add(streamingLabel, BorderLayout.CENTER);

    ComponentPanel filterPanel = new ComponentPanel();
    filterPanel.setLayout(new BorderLayout());
    filterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
    filterLabel = new AutoSizeLabel("");
    filterLabel.setFont(font);
    // Must run after both status labels exist, since it writes both.
    updateStatusLabels();
    filterPanel.add(filterLabel, BorderLayout.CENTER);

    ComponentPanel statusPanel = new ComponentPanel();
    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
    statusPanel.add(streamingPanel);
    statusPanel.add(filterPanel);

    // The grid is wrapped to scroll and to fold; updateRowHeights needs topPanel assigned before
    // it can set the expanded height.
    ScrollableStrip topPanelContainer = new ScrollableStrip(topPanel2);
    topPanel = new CollapsiblePanel2(topPanelContainer);
    updateRowHeights();

    add(topPanel, BorderLayout.NORTH);
      // With no constraint BorderLayout puts the scroll pane in the center.
      add(tableScrollPane);
    add(statusPanel, BorderLayout.SOUTH);

    // Focus order: contract text, date, the time-range fields, query button, then the table's
    // scroll pane; setting it on the parent frame replaces any earlier policy.
    ObjectList components = new ObjectList();
    components.add(contractField.getTextField());
    components.add(dateField.getDateField());
    timeRangeSelector.registerFields(components);
    components.add(queryButton);
    components.add(tableScrollPane);

    FocusCycleOrder newPolicy = new FocusCycleOrder(components);

    contractField.setFocusCycleRoot(true);
    parentFrame.setFocusTraversalPolicy(newPolicy);
  }

  /**
   * Compact layout in four grid rows: contract, date, spinner and switch; a horizontal separator;
   * from and to times with the clock icon; then the range bar beside the query button.
   */
  private void buildCompactLayout() {

    setLayout(new BorderLayout());

    ComponentPanel topPanel2 = new ComponentPanel();
    topPanel2.setLayout(new GridBagLayout());

    GridBagConstraints constraints2 = new GridBagConstraints();

    constraints2.gridx = 0;
    constraints2.gridy = 0;
    constraints2.anchor = GridBagConstraints.WEST;
    constraints2.insets = new Insets(3, 20, 0, 10);
    topPanel2.add(contractLabel,constraints2);

    constraints2.gridx =1;
    constraints2.insets.top =0;
    constraints2.insets.left =0;
    constraints2.insets.right =0;
    constraints2.insets.bottom =0;
    // The contract field takes the to field's width with its own height, and the date and from
    // fields take the to field's full preferred size, so the label and field columns line up from
    // row to row.
    int prefWidth1 = timeRangeSelector.getToField().getPreferredSize().width;
    int prefHeight1 = contractField.getPreferredSize().height;
    contractField.setFixedSize(prefWidth1,prefHeight1);
    topPanel2.add(contractField,constraints2);

    constraints2.gridx =2;
    constraints2.insets.left =25;
    constraints2.insets.top =3;

    topPanel2.add(dateLabel,constraints2);


    constraints2.gridx =3;
    constraints2.insets.left =5;
    constraints2.insets.top =0;


    int prefWidth = timeRangeSelector.getToField().getPreferredSize().width;
    int prefHeight = timeRangeSelector.getToField().getPreferredSize().height;
    dateField.setFixedSize(prefWidth,prefHeight);
    topPanel2.add(dateField,constraints2);

    constraints2.gridx =4;
    constraints2.insets.left =0;
    constraints2.insets.right =20;
    topPanel2.add(dateField.getSpinner(),constraints2);

    constraints2.gridx =5;
    constraints2.insets.left=60;
    topPanel2.add(recentTradesSwitch,constraints2);

      constraints2.insets.bottom = 10;
      constraints2.insets.top = 10;
      constraints2.insets.left = 20;
      constraints2.insets.right = 0;
      constraints2.fill = GridBagConstraints.HORIZONTAL;
      constraints2.anchor = GridBagConstraints.WEST;
      constraints2.gridx =0;
      constraints2.gridy =1;
      // The separator spans the four label and field columns, not the spinner or switch columns.
      constraints2.gridwidth = 4;
    topPanel2.add(new ToolsBarSeparator(CVS.ComponentsV2.Orientation.HORIZONTAL), constraints2);

      constraints2.gridy = 2;
      constraints2.fill = GridBagConstraints.NONE;
      constraints2.gridwidth = 1;
      constraints2.insets.bottom = 0;
      constraints2.insets.top = 3;
      constraints2.insets.right = 0;
      topPanel2.add(timeRangeSelector.getFromLabel(), constraints2);


      constraints2.gridx = 1;
      constraints2.insets.right = 0;
      constraints2.insets.left = 0;
      constraints2.insets.top = 0;
      int prefWidth2 = timeRangeSelector.getToField().getPreferredSize().width;
      int prefHeight2 = timeRangeSelector.getToField().getPreferredSize().height;
      timeRangeSelector.getFromField().setFixedSize(prefWidth2,prefHeight2);
      topPanel2.add(timeRangeSelector.getFromField(), constraints2);
      
      constraints2.gridx = 2;
      constraints2.insets.left = 25;
      constraints2.insets.top = 3;
      topPanel2.add(timeRangeSelector.getToLabel(), constraints2);


      constraints2.gridx = 3;
      constraints2.insets.left = 5;
      constraints2.insets.top = 0;
      topPanel2.add(timeRangeSelector.getToField(), constraints2);


      constraints2.gridx = 4;
      constraints2.insets.left = 3;
      constraints2.insets.top = 0;
      constraints2.gridwidth = 1;
      constraints2.anchor = GridBagConstraints.WEST;
      topPanel2.add(clockLabel, constraints2);

      constraints2.gridy = 3;
    constraints2.gridx =1;
      constraints2.gridwidth = 3;
    constraints2.fill = GridBagConstraints.HORIZONTAL;
      constraints2.insets.top = 20;
      constraints2.insets.left = 5;
      // The range bar sits in row 3 under the from and to columns with a 20 pixel gap above it.
      topPanel2.add(timeRangeSelector.getRangeBar(), constraints2);

      constraints2.gridx = 5;
      constraints2.fill = GridBagConstraints.NONE;
      constraints2.insets.left = 0;
      // The second assignment wins: the query button gets a left inset of 60 and, with weightx 1,
      // takes the spare width.
      constraints2.insets.left = 60;
      constraints2.insets.top = 0;

      constraints2.weightx = 1.0;
      topPanel2.add(queryButton,constraints2);


    ComponentPanel streamingPanel = new ComponentPanel();
    streamingPanel.setLayout(new BorderLayout());
    streamingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
    streamingLabel = new AutoSizeLabel("");
    streamingLabel.setFont(font);
    streamingPanel.add(streamingLabel, BorderLayout.CENTER);

    ComponentPanel filterPanel = new ComponentPanel();
    filterPanel.setLayout(new BorderLayout());
    filterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
    filterLabel = new AutoSizeLabel("");
    filterLabel.setFont(font);
    updateStatusLabels();
    filterPanel.add(filterLabel, BorderLayout.CENTER);

    ComponentPanel statusPanel = new ComponentPanel();
    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
    statusPanel.add(streamingPanel);
    statusPanel.add(filterPanel);

    ScrollableStrip topPanelContainer = new ScrollableStrip(topPanel2);
    topPanel = new CollapsiblePanel2(topPanelContainer);
    updateRowHeights();

    add(topPanel, BorderLayout.NORTH);
    add(tableScrollPane, BorderLayout.CENTER);
    add(statusPanel, BorderLayout.SOUTH);

    // This focus order includes the switch and ends at the query button; the table is not part of
    // it.
    ObjectList components = new ObjectList();
      components.add(contractField.getTextField());
      components.add(dateField.getDateField());
      timeRangeSelector.registerFields(components);
      components.add(recentTradesSwitch);
      components.add(queryButton);

    FocusCycleOrder newPolicy = new FocusCycleOrder(components);

    contractField.setFocusCycleRoot(true);
    parentFrame.setFocusTraversalPolicy(newPolicy);
  }

    /**
     * Time-range block for the wide layout: from and to labels with their fields in row 1, and the
     * range bar in row 2 spanning columns 2 to 4, from the from field to the to field.
     */
    private ComponentPanel buildButtonPanel() {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints panel2EndEndconst = new GridBagConstraints();
        panel2EndEndconst.gridwidth = 1;
        panel2EndEndconst.gridy =1;
        panel2EndEndconst.gridx = 1;
    panel2EndEndconst.insets = new Insets(0, 0, 20, 5);
        panel.add(timeRangeSelector.getFromLabel(), panel2EndEndconst);

        panel2EndEndconst.gridx = 2;
    panel2EndEndconst.insets.bottom = 20;
    panel2EndEndconst.insets.right = 30;
        panel.add(timeRangeSelector.getFromField(), panel2EndEndconst);

        panel2EndEndconst.gridwidth = 1;
        panel2EndEndconst.gridx = 3;
        panel2EndEndconst.insets.right = 10;
        panel.add(timeRangeSelector.getToLabel(), panel2EndEndconst);

        panel2EndEndconst.gridx = 4;
        panel.add(timeRangeSelector.getToField(), panel2EndEndconst);

    panel2EndEndconst.insets.left = 5;
        panel2EndEndconst.insets.top = 10;
        panel2EndEndconst.insets.bottom = 3;
        panel2EndEndconst.insets.right = 2;

        panel2EndEndconst.gridwidth = 3;


        panel2EndEndconst.gridy =2;
        panel2EndEndconst.gridx =2;
        panel2EndEndconst.fill = GridBagConstraints.HORIZONTAL;
        panel.add(timeRangeSelector.getRangeBar(), panel2EndEndconst);
        return panel;
    }

  /**
   * Swaps the center between the chart panel and the trades table. Both are removed first, so
   * whichever was shown is gone before the other is added; an unchanged mode returns before any
   * revalidation.
   */
  private void setQueryMode(boolean b) {
    if (queryMode == b) {
      return;
    }

    queryMode = b;
    remove(chartPanel);
    remove(tableScrollPane);

    if (b) {
      add(chartPanel, BorderLayout.CENTER);
    } else {
      add(tableScrollPane, BorderLayout.CENTER);
    }

    invalidate();
    revalidate();
    repaint();
  }

  /**
   * Removes all children and rebuilds for the current orientation, then sets up the table and
   * model for it and refreshes.
   */
  private void rebuildLayout() {
    removeAll();
    applyLayout(compactMode);

    if (compactMode == false) {
      tableScrollPane.applyLayout(compactMode);
      // Wide mode: the computed column count is read before the data index changes and then
      // becomes the number of column pairs; header resizing is locked and only the first two
      // columns stay checked.
      int previous = table.computeColumnCount();
      tableModel.setDataIndex(table.getColumnCount2());
      tableModel.getTable().setPairCount(previous);
      table.getTableHeader().setResizingAllowed(false);
      hideExtraColumns(table);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    } else {
      // Compact mode uses one column pair with user-resizable columns fitted to the width.
      tableModel.getTable().setPairCount(1);
      table.getTableHeader().setResizingAllowed(true);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      tableScrollPane.applyLayout(compactMode);
    }

    tableModel.refresh();
  }

  /**
   * Runs for any preference property: data source and table are refreshed from all settings, and
   * the layout is rebuilt only when the vertical-scroll flag differs from the current orientation.
   */
  @Override
  public void propertyChanged(Property o) {
    tableModel.getDataSource().setSettings(settings);
    table.applyProperties(settings);
    boolean newVerticalScroll = settings.isVerticalScroll();

    if (newVerticalScroll != compactMode) {
      compactMode = newVerticalScroll;

      if (compactMode == true) {
        tableModel.getDataSource().setOrientation(Orientation.Vertical);
      } else {
        tableModel.getDataSource().setOrientation(Orientation.Horizontal);
        // Leaving compact mode recomputes the column pairs before the rebuild.
        changeColumnCount();
      }
      rebuildLayout();

      tableScrollPane.applyLayout(compactMode);
    }

    tableScrollPane.scrollToNewTrades(compactMode, settings.isShowNewTradesOnTop());
    // Only the enable_streaming property switches realtime mode and the streaming label; other
    // properties leave both as they are.
    if (((BoolProperty) settings.getSettings().getProperty("enable_streaming")).equals(o)) {
      if ((Boolean) o.getValue() == true) {
        tableModel.setRealtime(true);
        streamingLabel.setText("    " + Messages.getMessage("Properties", "Streaming"));
      }
      else {
        tableModel.setRealtime(false);
        streamingLabel.setText("    " + Messages.getMessage("Properties", "Streaming paused"));
      }
    }
  }



  /**
   * Shows Streaming only when the model is updating and streaming is enabled; either one off gives
   * Static. The outcome is written back to the settings' streaming flag and starts or cancels the
   * refresh timer. A null or empty filter text shows the no-filters message.
   */
  private void updateStatusLabels() {
    if (tableModel.isUpdating() && settings.isEnableStreaming()) {
      streamingLabel.setText("    " + Messages.getMessage("Properties", "Streaming"));
      settings.setStreaming(true);
      refreshTimer.start();
    } else {
      streamingLabel.setText("    " + Messages.getMessage("Properties", "Static"));
      settings.setStreaming(false);
      refreshTimer.cancel();
    }

    String status = tradeFilter.getFilterText();
    if ((status == null) || status.equals("")) {
      filterLabel.setText(" " + Messages.getMessage("TimeSales", "id_no_filters"));
    } else {
      filterLabel.setText(" " + Messages.getMessage("PositionMonitor", "Filter") + ": " + status);
    }
  }

  /**
   * Handles the contract field and the query button. A reversed table is first set back through
   * clearSelection, which flips that state. Exceptions are reported rather than thrown back to the
   * Swing caller.
   */
  private void executeAction(String actionCommand) {
    try {
      if (table.isReversed()) {
        clearSelection();
      }

      if (actionCommand.equals("Contract Field")) {
        // The undo entry holds the contract from before the reload and the redo entry the one
        // after, with currentContract updated between them.
        UndoLoadContract undo = new UndoLoadContract(parentFrame.getFrameName(), currentContract);
        reloadContract(true, false);

        currentContract = contractField.getContract();

        UndoLoadContract redo = new UndoLoadContract(parentFrame.getFrameName(), currentContract);

        UndoManager.ensureInstance().addUndoable(undo, redo);
      } else if (actionCommand.equals("Query")) {
        queryExecutor.prepare();
        new LoadingTask(this).start();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "execute action");
    }
  }

  /**
   * Points the query executor at the field's contract and starts a LoadingTask; unlike
   * loadContract it can move focus to the query button and always starts the task.
   */
  private void reloadContract(boolean requestFocus, boolean checkForReset) {
    queryExecutor.prepareFor(contractField.getContract(), checkForReset);

    if (requestFocus) {
      queryButton.requestFocusInWindow();
    }

    queryExecutor.prepare();
    new LoadingTask(this).start();
  }

  public void refreshView() {
    tableModel.getDataSource().reloadBuffer();
  }

  /**
   * The dialog edits a clone; the live settings change only when getSettings returns non-null, and
   * then copyFrom runs between two StringKeyUndoAction instances registered as an undo/redo pair.
   */
  public void editFrameProperties() {
    TimeSalesPreferences fake = (TimeSalesPreferences) settings.clone();

    TimeSalesPreferencesPanel d = new TimeSalesPreferencesPanel(fake);
    HashMap args = new HashMap(1);
    args.put("frame", parentFrame.getTitle2());
    String title = Messages.getMessage("Properties", "id_frame_properties", args);
    // The dialog offers streaming only while trades are sorted newest first.
    d.setStreamingEnabled(tableModel.getOrder() == TradeSortOrder.NewestTradesFirst);
    d.show(this, title, true);

    TimeSalesPreferences newSettings = d.getSettings();

    if (newSettings != null) {
      StringKeyUndoAction undo = new StringKeyUndoAction(parentFrame.getFrameName());
      settings.copyFrom(newSettings);

      tableScrollPane.applyLayout(settings.isVerticalScroll());
      table.applyFont3(table.getFont());

      StringKeyUndoAction redo = new StringKeyUndoAction(parentFrame.getFrameName());

      UndoManager.ensureInstance().addUndoable(undo, redo);
    }

    // The table is reset whether or not new settings were taken.
    tableModel.getDataSource().resetTable();
    d.dispose();
  }

  /**
   * Text form of the field's contract, or null when the field holds none.
   */
  public String getContractText() {
    Contract result = contractField.getContract();
    return (result == null) ? null : result.toString();
  }

    public Contract getContract() {
        return contractField.getContract();
    }

  /**
   * A null contract hides the table and disables the time range; any other contract shows the
   * table and reloads.
   */
  public void setContract(Contract contract, boolean requestFocus, boolean checkForReset) {
    currentContract = contract;
    contractField.setContract(contract);

    if (contract == null) {
      hideContent();
      return;
    }

    if (contract != null) {
      tableScrollPane.setVisible(true);
      reloadContract(requestFocus, checkForReset);
    }
  }

  private void hideContent() {
    tableScrollPane.setVisible(false);
    timeRangeSelector.disableRange();
  }

  /**
   * Runs one query from the current controls. The query button is disabled while it runs and
   * re-enabled in finally, also on the early returns. A limit of 0 switches to query mode, with
   * the chart panel in place of the table, and stops there; a contract text that does not parse
   * stops too.
   */
  final void loadTrades(boolean checkForReset) {
    try {
      queryButton.setEnabled(false);

      long length = ExchangesData.getInstance().getLimits().getLimit(7);
      boolean notAvailable = length == 0;

      setQueryMode(notAvailable);

      if (notAvailable) {
        return;
      }

      Contract contract = ValueInputField.parseContract(contractField.getText());
      if (contract == null) {
        return;
      }

      table.getTableHeader().setVisible(true);
      // Each load clears the filter text and shows the header that the wide layout hid.
      tradeFilter.setFilterText("");
      TradeSortOrder sortOrder = TradeSortOrder.OldestTradesFirst;

      if (recentTradesSwitch.isSelected()) {
        sortOrder = TradeSortOrder.NewestTradesFirst;
      }

        // Times go as 24-hour HH:mm:ss strings from formatTime together with the session bounds,
        // and resetRequested is consumed by this call.
        tableModel.getDataSource().displayTrades(contract, dateField.getValue().getDateString(),
              formatTime(timeRangeSelector.getFromTime()), formatTime(timeRangeSelector.getToTime()),
              startTimestamp, endTimestamp, sortOrder, resetRequested, hasPriceSeries);
      resetRequested = false;
      updateStatusLabels();

      queryButton.setEnabled(true);

      // A redraw needs a loaded data source, a caller asking for the reset check and changes
      // reported by the frame.
      if (tableModel.getDataSource().isLoaded() && checkForReset && parentFrame.hasFrameChanges()) {
        if (queryButton.isEnabled() == false) {
          pendingQuery = true;
        } else {
          redrawCharts();
        }
      }

      // The pending warning, the scroll to new trades and the refresh run after every load that gets this
      // far, whether or not a redraw happened.
      tableModel.getDataSource().showPendingWarning();
      tableScrollPane.scrollToNewTrades(compactMode, settings.isShowNewTradesOnTop());
      tableModel.refresh();
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "ContentPaneV2 - content_loadTrades()");
    }
    finally {
      queryButton.setEnabled(true);
    }
  }

  
  /**
   * Off the event thread it hands a StartAction to invokeNowOrLater and returns without doing the
   * work itself; a missing table or model, as after dispose, makes it a no-op.
   */
  final void checkColumnCount() {
    if (SwingUtils.isOnEventThread() == false) {
      SwingUtils.invokeNowOrLater(new StartAction(this));
      return;
    }

    try {
      if (table == null || tableModel == null) {
        return;
      }

      int current = table.computeColumnCount();

      if (compactMode == false) {
        // In wide mode the model holds two columns per pair, so half its column count is the
        // current pair count. The data index is the desired count clamped to the total rows: 8
        // desired with 5 rows gives 5. When the table now fits more pairs than the model holds,
        // columns are rebuilt and the extras unchecked.
        int current1 = tableModel.getTable().getColumnCount() / 2;
        int desired1 = table.getColumnCount2();
        int max = tableModel.getDataSource().getTotalRows();

        if (desired1 > max) {
          tableModel.setDataIndex(max);
        } else {
          tableModel.setDataIndex(desired1);
        }

        if (current > current1) {
          tableModel.getTable().resetColumns();
          hideExtraColumns(table);
        }

      }
      tableModel.refresh();
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "ContentPaneV2 - checkNumerOfColumns()");
    }
  }

  /**
   * Builds a zero-padded 24-hour HH:mm:ss string, adding 12 to the hour when getAmPm returns 1.
   * Hour 3 with getAmPm 1, minute 7 and second 5 gives 15:07:05; hour 9 with 0 gives 09:07:05.
   */
  private String formatTime(DateTime fromTime) {
    StringBuffer buffer = new StringBuffer();

    int hours = fromTime.getHour();

    if (fromTime.getAmPm() == 1) {
      hours += 12;
    }

    if (hours < 10) {
      buffer.append("0");
    }

    buffer.append(hours);
    buffer.append(":");

    int minutes = fromTime.getMinute();

    if (minutes < 10) {
      buffer.append("0");
    }

    buffer.append(minutes);
    buffer.append(":");

    int seconds = fromTime.getSecond();

    if (seconds < 10) {
      buffer.append("0");
    }

    buffer.append(seconds);

    return buffer.toString();
  }

  public void setPendingSettings(XmlNode settings) {
    this.pendingSettings = settings;
  }

  /**
   * Copies the live contract, time range, updating state, sort switch and fold state into the
   * preferences before serializing, so the XML follows the controls rather than the last loaded
   * values.
   */
  public XmlNode saveSettings() {
    settings.setContract(contractField.getContract());
    settings.setFromTime(timeRangeSelector.getFromTime().getMillis());
    settings.setToTime(timeRangeSelector.getToTime().getMillis());
    settings.setStreaming(tableModel.isUpdating());
    settings.setAreNewestTradesActive(recentTradesSwitch.isSelected());

    ((BoolProperty)settings.getSettings().getProperty("Is Top Panel Folded")).setValue(topPanel.isFolded());

    return this.settings.save();
  }

  /**
   * Consumes pending XML once: loads it, restores contract, search field and time range, and then
   * either loads trades or defers the load through pendingLaunch. Without pending XML only
   * realtime mode and the table font are applied again.
   */
  public void applySettings() {
    if (pendingSettings != null) {
      settings.loadFrom(pendingSettings);
      Contract cl = settings.getContract();

      if (cl != null) {
        // A pane saved while not streaming asks its first load for a reset.
        resetRequested = !settings.isStreaming();
        contractField.setContract(cl);
        searchField.setPriceCode(cl.getPriceSymbol());
        searchField.setPriceValue(cl.getTickSize());

        loadTimestampRange(cl);

        // A saved from or to time of 0 falls back to the session start or end.
        long requestedFrom = settings.getFromTime();
        if (requestedFrom == 0) {
          requestedFrom = startTimestamp;
        }

        long requestedTo = settings.getToTime();
        if (requestedTo == 0) {
          requestedTo = endTimestamp;
        }

        long elapsed = cl.getElapsed();
        String fromTimeString = new DateTime(requestedFrom).getTimeString();
        String toTimeString = new DateTime(requestedTo).getTimeString();

        String startString = new DateTime(startTimestamp).getDateString();
        String endString = new DateTime(endTimestamp).getDateString();
      
        // Each bound joins a session date with a saved time of day, the start date with the from
        // time and the end date with the to time, which moves a saved range onto the current
        // session.
        DateTime start = new DateTime(startString + " " + fromTimeString);
        DateTime end = new DateTime(endString + " " + toTimeString);

        // while streaming, an end time still before the session end is replaced by the session end
        DateTime end2;
        if (settings.isStreaming() == false || (end.getMillis() >= endTimestamp) || (end.getMillis() >= elapsed)) {
          end2 = new DateTime(endString + " " + toTimeString);
        } else {
          end2 = new DateTime(endTimestamp);
        }

        timeRangeSelector.setRange(startTimestamp,endTimestamp);
        timeRangeSelector.setFromMillis(start.getMillis());
        timeRangeSelector.setToMillis(end2.getMillis());

          dateField.setMillis(start.getMillis());
          if (settings.isAreNewestTradesActive()) {
          recentTradesSwitch.setSelected(true);
        } else {
          recentTradesSwitch.setSelected(false);
        }

        // A stock contract restored while the mode is BACK is not loaded now; setMode runs the
        // deferred step once the mode turns FORE. Any other case loads at once without a reset
        // check.
        if (ContractFactory.getInstance().isStock(cl) && (getMode() == ColorTarget.BACK)) {
          pendingLaunch = true;
        } else {
          loadTrades(false);
        }
      }

      // The fold state comes from the saved property after the load.
      topPanelFolded = (Boolean) ((BoolProperty)settings.getSettings().getProperty("Is Top Panel Folded")).getValue();

      if (topPanelFolded) {
        topPanel.foldUp();
      } else {
        topPanel.foldDown();
      }

      // Cleared so a later applySettings call skips the restore.
      pendingSettings = null;
    }

    // Realtime mode follows the enable-streaming preference on every call, with or without pending
    // XML.
    tableModel.setRealtime(settings.isEnableStreaming());
    table.applyFont3(table.getFont());
  }

  public XmlNode getPendingSettings() {
    return pendingSettings;
  }

  public TimeSalesPreferences getPreferences() {
    return settings;
  }

  /**
   * A new theme filled from the current preferences.
   */
  public ModuleConfig createColorScheme(String name) {
    TimeAndSalesTheme result = new TimeAndSalesTheme(name);
    fillColorScheme(result);

    return result;
  }

  /**
   * Copies 15 color and highlight values from the preferences into the theme, mapping property
   * names to theme setting names; applyColorScheme uses the same 15 pairs in reverse. The odd rows
   * foreground comes from the general foreground color property.
   */
  void fillColorScheme(TimeAndSalesTheme result) {
    PropertyContainer properties = settings.getSettings();

    result.getSetting("odd rows background color").setValue(properties.getProperty("odd row").getValue());
    result.getSetting("odd rows foreground color").setValue(properties.getProperty("foreground color").getValue());

    result.getSetting("even rows background color").setValue(properties.getProperty("even row").getValue());
    result.getSetting("even rows foreground color").setValue(properties.getProperty("even rows foreground color").getValue());

    result.getSetting("high background color").setValue(properties.getProperty("high bkcolor").getValue());
    result.getSetting("low background color").setValue(properties.getProperty("low bkcolor").getValue());

    result.getSetting("new session background color").setValue(properties.getProperty("new session bkcolor").getValue());
    result.getSetting("new session foreground color").setValue(properties.getProperty("new session fgcolor").getValue());

    result.getSetting("highlightLevels").setValue(properties.getProperty("highlightLevels").getValue());

    result.getSetting("hg_level_1").setValue(properties.getProperty("hg_level_1").getValue());
    result.getSetting("hg_level_2").setValue(properties.getProperty("hg_level_2").getValue());
    result.getSetting("hg_level_3").setValue(properties.getProperty("hg_level_3").getValue());
    result.getSetting("hg_level_4").setValue(properties.getProperty("hg_level_4").getValue());
    result.getSetting("hg_level_5").setValue(properties.getProperty("hg_level_5").getValue());

    result.getSetting("table grid color").setValue(properties.getProperty("Table Grid Color").getValue());
  }

  /**
   * Writes the theme back into the preferences; the parameter shadows the settings field, hence
   * this.settings on the left side.
   */
  public void applyColorScheme(ModuleConfig settings) {
    this.settings.getSettings().getProperty("odd row").setValue(settings.getSetting("odd rows background color").getValue());
    this.settings.getSettings().getProperty("even row").setValue(settings.getSetting("even rows background color").getValue());

    this.settings.getSettings().getProperty("foreground color").setValue(settings.getSetting("odd rows foreground color").getValue());

    this.settings.getSettings().getProperty("even rows foreground color").setValue(settings.getSetting("even rows foreground color").getValue());
    this.settings.getSettings().getProperty("high bkcolor").setValue(settings.getSetting("high background color").getValue());
    this.settings.getSettings().getProperty("low bkcolor").setValue(settings.getSetting("low background color").getValue());

    this.settings.getSettings().getProperty("new session bkcolor").setValue(settings.getSetting("new session background color").getValue());
    this.settings.getSettings().getProperty("new session fgcolor").setValue(settings.getSetting("new session foreground color").getValue());

    this.settings.getSettings().getProperty("highlightLevels").setValue(settings.getSetting("highlightLevels").getValue());

    this.settings.getSettings().getProperty("hg_level_1").setValue(settings.getSetting("hg_level_1").getValue());
    this.settings.getSettings().getProperty("hg_level_2").setValue(settings.getSetting("hg_level_2").getValue());
    this.settings.getSettings().getProperty("hg_level_3").setValue(settings.getSetting("hg_level_3").getValue());
    this.settings.getSettings().getProperty("hg_level_4").setValue(settings.getSetting("hg_level_4").getValue());
    this.settings.getSettings().getProperty("hg_level_5").setValue(settings.getSetting("hg_level_5").getValue());

    this.settings.getSettings().getProperty("Table Grid Color").setValue(settings.getSetting("table grid color").getValue());
   }

  public int findRowForPrice(double value, boolean addToHistory) {
    int result = tableModel.getDataSource().selectPrice(value);

    // Without addToHistory the row is returned with no change to the error display or selection. A
    // result of 0 means no trade has that price: the field turns red and the selection is dropped.
    if (addToHistory) {
      if (result == 0) {
        searchField.showError();
        tableModel.getDataSource().clearSelectionPending();
        tableModel.refresh();
      } else {
        searchField.clearError();
      }
    }

    return result;
  }

  /**
   * The selected trade price; without one (0) the search field's value.
   */
  public double getTickSize() {
    return (tableModel.getDataSource().getSelectedPrice() == 0)
            ? searchField.getValue()
            : tableModel.getDataSource().getSelectedPrice();
  }

  /**
   * Built on the first request and cached; a failure while collecting leaves an empty list, which
   * is cached the same way.
   */
  private ObjectListView focusableComponents = null;

  public ObjectListView getFocusableComponents() {
    if (focusableComponents == null) {
      ObjectList components = new ObjectList();

      try {
        components.addAll(SwingUtils2.getFocusableComponents(contractField));
        components.addAll(SwingUtils2.getFocusableComponents(dateField));
        timeRangeSelector.registerEditors(components);

        components.add(queryButton);
        components.add(table);
      }
      catch(Throwable t) {
        components.clear();
        ErrorReporter.report(t, getClass(), "add focusable components");
      }

      focusableComponents = components.getView();
    }

    return focusableComponents;
  }


  /**
   * Reloads the session bounds and puts them on the range selector, shifted by the contract offset
   * when times are shown in local basis. The date field always gets the unshifted session start,
   * and a null contract changes nothing.
   */
  void updateTimestampRange(Contract contract) {
    if (contract == null) {
      return;
    }

    loadTimestampRange(contract);

    final boolean useLocalTimestamps = timestampMode == TimeBasis.LOCAL;
    final long v1 = (useLocalTimestamps)
            ? TimeOffsets.applyContractOffset(startTimestamp, contract)
            : startTimestamp;

    final long v2 = (useLocalTimestamps)
            ? TimeOffsets.applyContractOffset(endTimestamp, contract)
            : endTimestamp;

    timeRangeSelector.setRange(v1, v2);
    dateField.setMillis(startTimestamp);
  }

  /**
   * Fills startTimestamp, endTimestamp and hasPriceSeries from a quote snapshot. A strategy
   * missing either bound borrows it from its first leg's quote and then takes the leg's trading
   * flag. A bound still at 0 falls back to the current server day: 00:00:00.000 for the start,
   * 23:59:59.000 for the end.
   */
  private void loadTimestampRange(Contract contract) {
    QuotesApi quoteHandler = ServerAPI.getInstance().getQuoteHandler();
    QuoteModel quote = quoteHandler.snapshotQuote(contract, BidAskMode.NO_BID_ASK);
    startTimestamp = (quote != null) ? quote.getTimestamp("opsts") : 0L;
    endTimestamp = (quote != null) ? quote.getTimestamp("clsts") : 0L;
    hasPriceSeries = (quote != null) ? quote.isTrading() : false;

    // for strategies, fall back to a leg's quote when timestamps are missing
    if ((contract instanceof Strategy) && ((startTimestamp == 0) || (endTimestamp == 0))) {
      QuoteModel leg = quoteHandler.snapshotQuote((Contract) ((Strategy)contract).getLegs().first(), BidAskMode.NO_BID_ASK);
      if ((startTimestamp == 0) && (leg != null)) {
        startTimestamp = leg.getTimestamp("opsts");
      }

      if ((endTimestamp == 0) && (leg != null)) {
        endTimestamp = leg.getTimestamp("clsts");
      }

      if (leg != null) {
        hasPriceSeries = leg.isTrading();
      }
    }

    if (startTimestamp == 0) {
      if (contract != null) {
        CalendarClock instance = CalendarClock.getServerCalendar();
        instance.setField(Calendar.HOUR_OF_DAY, 0);
        instance.setField(Calendar.MINUTE, 0);
        instance.setField(Calendar.SECOND, 0);
        instance.setField(Calendar.MILLISECOND, 0);

        startTimestamp = instance.getTimeInMillis();
        // After each fallback the changed calendar is stored back as the server calendar.
        CalendarClock.setServerCalendar(instance);
      } else {
        startTimestamp = System.currentTimeMillis();
      }
    }

    if (endTimestamp == 0) {
      if (contract != null) {
        CalendarClock instance = CalendarClock.getServerCalendar();
        instance.setField(Calendar.HOUR_OF_DAY, 23);
        instance.setField(Calendar.MINUTE, 59);
        instance.setField(Calendar.SECOND, 59);
        instance.setField(Calendar.MILLISECOND, 0);

        endTimestamp = instance.getTimeInMillis();
        CalendarClock.setServerCalendar(instance);
      } else {
        endTimestamp = System.currentTimeMillis();
      }
    }

  }

  @Override
  public synchronized void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
  }

  /**
   * Only prepares the executor for the contract; unlike reloadContract it starts no LoadingTask
   * and moves no focus, and a disposed pane ignores it.
   */
  public void loadContract(Contract cp, boolean checkForReset) {
    if (disposed == false) {
      queryExecutor.prepareFor(cp, checkForReset);
      queryExecutor.prepare();
    }
  }

  /**
   * Does nothing once dispose has cleared the table; errors are reported, not thrown.
   */
  protected void onComponentResized() {
    try {
      if (table != null) {
        tableScrollPane.applyLayout(compactMode);

        if (!compactMode) {
          changeColumnCount();
        }
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "ContentPaneV2 - componentResized()");
    }
  }

  /**
   * Same work as refreshView: the data source reloads its buffer.
   */
  void redrawCharts() {
    tableModel.getDataSource().reloadBuffer();
  }

  boolean isPendingLoad() {
    return pendingQuery;
  }

  public TradesPaneModel getTableModel() {
    return tableModel;
  }

  /**
   * Asks for a destination and writes the trades into one sheet named Times And Sales; cancelling
   * the dialog ends the export with nothing written. The format follows the final path's suffix:
   * .xls gives the binary xls format, anything else the xlsx format.
   */
  public void exportToExcel() {
    final String fileName = defaultExportFileName();

    JFileChooser fc = createFileChooser(fileName);

    int choice = fc.showSaveDialog(JOptionPane.getFrameForComponent(this));

    if (choice != JFileChooser.APPROVE_OPTION)
      return;

    File output = fc.getSelectedFile();

    // The chosen folder is remembered under TS-XLSExport and offered again by createFileChooser.
    FileUtils2.saveLastFolderPath(output.getParent(), "TS-XLSExport");

    String outputPath = withExtension(output.getAbsolutePath());

    Workbook wb = createWorkbook(outputPath.endsWith(".xls"));

    Sheet sheet = wb.createSheet("Times And Sales");

    // The show-trade-size preference is passed through to the data source's export.
    tableModel.getDataSource().exportToExcel(sheet, settings.isShowTradeSize());

    writeWorkbook(outputPath, wb);
  }

  /**
   * The default name is TimeAndSales, the symbol name when the model has one, and the short date
   * and time; characters not allowed in Windows file names become underscores, so slashes and
   * colons from the date format turn into _.
   */
  private String defaultExportFileName() {
    String str = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());

    String fileName;
    if(tableModel != null && tableModel.getSymbol() != null)
      fileName = "TimeAndSales " + tableModel.getSymbol().getName() + " " + str;
    else
      fileName = "TimeAndSales " + str;

    fileName = fileName.replace('/', '_');
    fileName = fileName.replace('\\', '_');
    fileName = fileName.replace('*', '_');
    fileName = fileName.replace('?', '_');
    fileName = fileName.replace('"', '_');
    fileName = fileName.replace('<', '_');
    fileName = fileName.replace('>', '_');
    fileName = fileName.replace(':', '_');
    fileName = fileName.replace('|', '_');

    return fileName;
  }

  private JFileChooser createFileChooser(String fileName) {
    JFileChooser fc = new JFileChooser();

    String lastFolderPath = FileUtils2.getLastFolderPath("TS-XLSExport");

    if(lastFolderPath != null) {
      fc.setSelectedFile(new File(lastFolderPath + fileName));
    } else
      fc.setSelectedFile(new File(fileName));

    addFileFilters(fc);

    // Matches the xlsx filter that addFileFilters selects; the listener below updates it when the
    // user switches filter.
    exportExtension = "xlsx";
    fc.addPropertyChangeListener(this::onFileFilterChanged);

    return fc;
  }

  private void addFileFilters(JFileChooser fc) {
    FileNameExtensionFilter xlsFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
    FileNameExtensionFilter xlsxFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");

    // xlsx is added first and selected as the default filter.
    fc.addChoosableFileFilter(xlsxFilter);
    fc.addChoosableFileFilter(xlsFilter);

    fc.setFileFilter(xlsxFilter);
  }

  /**
   * Reacts only to file filter changes and takes the filter's first extension: switching to the
   * 97-2003 filter sets xls.
   */
  private void onFileFilterChanged(PropertyChangeEvent event) {
    if(event.getPropertyName().equals("fileFilterChanged")) {
      Object newValue = event.getNewValue();
      if(newValue instanceof FileNameExtensionFilter) {
        FileNameExtensionFilter fileNameFilter = (FileNameExtensionFilter) newValue;
        List<String> fileExtensions = Arrays.asList(fileNameFilter.getExtensions());

        this.exportExtension = fileExtensions.get(0);
      }
    }
  }

  /**
   * An existing .xls or .xlsx suffix is kept even when it disagrees with the filter: report with
   * the xls filter becomes report.xls, but report.xlsx stays as typed and produces an xlsx
   * workbook.
   */
  private String withExtension(String absolutePath) {
    boolean hasExtension = absolutePath.endsWith(".xlsx") || absolutePath.endsWith(".xls");

    if(!hasExtension)
      absolutePath += "." + exportExtension;

    return absolutePath;
  }

  private Workbook createWorkbook(boolean isXLS) {
    if(isXLS)
      return new HSSFWorkbook();

    return new XSSFWorkbook();
  }

  /**
   * The stream is closed by try-with-resources and the workbook in finally, whether the write
   * works or not; only a successful write opens the file.
   */
  private void writeWorkbook(String output, Workbook wb) {
    boolean written = true;
    try(final FileOutputStream fileOut = new FileOutputStream(output)) {
      wb.write(fileOut);
    } catch (IOException e) {
      written = false;
      logExportError("Exception at write", e);
    } finally {
      closeWorkbook(wb);
    }

    if (written) {
      openExportedFile(output);
    }
  }

  private void openExportedFile(String outputPath) {
    SwingUtils.invokeLater(() -> FileUtils2.openFile(new File(outputPath)));
  }

  private void logExportError(String errorCase, Exception e) {
    ErrorReporter.report(e, this.getClass(), "Export to Excel - " + errorCase);
  }

  /**
   * A close failure is logged but does not stop the written file from being opened.
   */
  private void closeWorkbook(Workbook wb) {
    try {
      wb.close();
    } catch (IOException e) {
      logExportError("Exception at closing the workbook", e);
    }
  }

  /**
   * Acts only on a real change. The data source switches basis first, then the from, to and date
   * controls are shifted: LOCAL applies the contract offset and EXCHANGE removes it. The date is
   * shifted as the date field's day joined with the from time, so it moves with the shifted from
   * time. Without a contract only the data source changes.
   */
  public void setTimestampReference(TimeBasis mode) {
    if (timestampMode != mode) {
      timestampMode = mode;

      try {
        tableModel.getDataSource().applyUpdate(mode);

        String initial = dateField.getValue().getDateString() + " " + timeRangeSelector.getFromTime().getTimeString();
        DateTime currentTimestamp = new DateTime(initial);

        Contract contract = contractField.getContract();
        if (contract != null) {
          long now = timeRangeSelector.getFromTime().getMillis();
          long end = timeRangeSelector.getToTime().getMillis();

          if (mode == TimeBasis.LOCAL) {
            long local = TimeOffsets.applyContractOffset(now, contract);
            timeRangeSelector.setFromMillis(local);

            local = TimeOffsets.applyContractOffset(end, contract);
            timeRangeSelector.setToMillis(local);

            local = TimeOffsets.applyContractOffset(currentTimestamp.getMillis(), contract);
            dateField.setMillis(local);
          } else if (mode == TimeBasis.EXCHANGE) {
            long exchange = TimeOffsets.removeContractOffset(now, contract);
            timeRangeSelector.setFromMillis(exchange);

            exchange = TimeOffsets.removeContractOffset(end, contract);
            timeRangeSelector.setToMillis(exchange);

            exchange = TimeOffsets.removeContractOffset(currentTimestamp.getMillis(), contract);
            dateField.setMillis(exchange);
          }
        }
      }
      catch(Exception e) {
        ErrorReporter.report(e, getClass(), "ContentPaneV2 - setActiveTimestampReference()");
      }
    }
  }

  /**
   * Runs only when the size or font family changed. The font is reduced to plain style and stored,
   * while the query button's bold font comes from the default bold style. A row is the text height
   * plus 6, so a 16-pixel line gives 22; date and contract fields are then fixed to the time-range
   * field widths at that height.
   */
  public void updateFontSize(int previous, int current, Font font) {
    if (previous != current || !FontFactory.isSameFamily(this.font, font)) {

      // Update layouts
      try {
        this.font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);

        Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

        FontMetrics metrics = FallbackFont.getMetrics(this.font);
        int rowHeight = metrics.getHeight() + 6;

        queryButton.setFont(bold);
        int width = Math.max(130, metrics.stringWidth("WWWWWWWWWW"));
        queryButton.setFixedSize(width-5, (FallbackFont.getMetrics(this.font).getHeight() * 2)+10);
        queryLabel.setFont(bold);

        contractField.setFont(this.font);
          dateLabel.setFont(this.font);

        contractLabel.setFont(this.font);

        recentTradesSwitch.setFont(this.font);

        table.applyFont3(this.font);

        streamingLabel.setFont(this.font);
        filterLabel.setFont(this.font);
        findLabel.setFont(this.font);

        searchField.setFont(this.font);
        searchField.setHeight2(rowHeight);
          searchField.setWidth2( Math.max(130,metrics.stringWidth("WWWWWWWWWW")));

          dateField.updateFont(this.font);

          timeRangeSelector.setFont(this.font);

          dateField.setFixedSize(timeRangeSelector.getToField().getPreferredSize().width,rowHeight);
          contractField.setFixedSize(timeRangeSelector.getFromField().getPreferredSize().width,rowHeight);

          // Recomputes the top panel's expanded height from the new font.
          updateRowHeights();
      }
      catch(Throwable t) {
        ErrorReporter.report(t, getClass(), "T&S - ContentPane - update font size");
      }
    }
  }

  /**
   * Puts the selected trade price, or the field's own value when nothing is selected, into the
   * search field, clears its error mark and scrolls to the selection.
   */
  public void redrawRows() {
    searchField.setValue(getTickSize());
    searchField.clearError();
    scrollToSelected();
  }

  @Override
  public void notifyChanged() {
    redrawRows();
  }

  /**
   * Flips the table's reversed state, clears highlights and sets the selection-mode icons to
   * match.
   */
  public void clearSelection() {
    table.toggleReversed();
    tableModel.getDataSource().clearHighlights();

    updateSelectionModeLabel();
  }

  /**
   * Three icon sets: reversed with an active account, reversed without one, and not reversed.
   */
  private void updateSelectionModeLabel() {
    if(table.isReversed()) {
      if (FeatureGate.hasActiveAccount()) {
        parentFrame.getActionModel().setActionIcons("Selection mode", "One click trading mode", "One click trading mode large" );
      } else {
        parentFrame.getActionModel().setActionIcons("Selection mode", "Deselect mode", "Deselect mode large" );
      }
    } else {
      parentFrame.getActionModel().setActionIcons("Selection mode", "Copy Paste mode", "Copy Paste mode large" );
    }
  }

  /**
   * Starts as FORE; applySettings checks it to decide whether a stock contract's load is deferred.
   */
  private ColorTarget mode = ColorTarget.FORE;

  /**
   * Mirrors the mode into the data source as the matching ExecutionMode; on the first switch to
   * FORE after a deferred load it runs HideAction through the TS context and clears pendingLaunch,
   * so that happens once.
   */
  public void setMode(ColorTarget mode) {
    this.mode  = mode;

    ExecutionMode mode2 = (mode == ColorTarget.FORE) ? ExecutionMode.FORE : ExecutionMode.BACK;
    tableModel.getDataSource().setMode(mode2);

    if (pendingLaunch && (mode == ColorTarget.FORE)) {
      pendingLaunch = false;
      ContextRegistry.getOrCreateInstance().getContext("TS").execute(new HideAction(this));
    }
  }

  public ColorTarget getMode() {
    return mode;
  }


  protected void addComponent(Component c, int x, int y) {
    table.showPopup(c, x, y);
  }

  /**
   * Sets the top panel's expanded height from the font: a row is the text height plus 10, at least
   * 23, and the panel is four rows plus 10 wide or six rows plus 10 compact. A 15-pixel line gives
   * rows of 25 and heights of 110 or 160; a 12-pixel line gives 23 and 102 or 148. Before any top
   * panel exists it does nothing.
   */
  private void updateRowHeights() {
    int h = FallbackFont.getMetrics(font).getHeight();
    int rowHeight = Math.max(h+10,23);

    if (topPanel == null) {
      return;
    }

    int h2 = rowHeight * 4 + 10;
    if (compactMode) {
      h2 = rowHeight * 6 + 10;
    }

    topPanel.setExpandedHeight(h2);
  }

  /**
   * Refreshes the search field's price code for the new price format and shows the same query
   * again with the current controls, passing resetRequested unchanged.
   */
  @Override
  public void modeChanged(boolean flat) {
    try {
      Contract cl = getContract();

      if (cl == null)  {
        return;
      }

      searchField.setPriceCode(PriceConverter.getPriceFormatChar(cl));

      TradeSortOrder sortOrder = TradeSortOrder.OldestTradesFirst;

      if (recentTradesSwitch.isSelected()) {
        sortOrder = TradeSortOrder.NewestTradesFirst;
      }

      tableModel.getDataSource().displayTrades(cl, dateField.getValue().getDateString(),
              formatTime(timeRangeSelector.getFromTime()), formatTime(timeRangeSelector.getToTime()),
              startTimestamp, endTimestamp, sortOrder, resetRequested, hasPriceSeries);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "T&S - use decimals changed");
    }
  }

  @Override
  public void checkPerformed(String propertyName, boolean checked) {
  }

  /**
   * A filter reset empties the table, then fits the columns and status labels to the new content.
   */
  @Override
  public void onReset() {
    tableModel.getDataSource().resetTable();
    checkColumnCount();
    updateStatusLabels();
  }

  /**
   * Posts itself to the event thread when called from elsewhere, so installTableHeader only runs
   * there.
   */
  @Override
  public void filterTableHeaderVersionChanged() {
    if (SwingUtils.isOnEventThread()) {
      installTableHeader();
    } else {
      SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
    }
  }

  /**
   * Scrolls to the selected trade when there is one. In horizontal orientation trades wrap across
   * column pairs of nrRows rows: the position after the selection gives the row within a pair and
   * the pair index, doubled to match the two model columns per pair. With selectedRow 25 and 10
   * rows, row is 6, the pair 2 and the page 4. Vertical orientation passes the index with a fixed
   * second argument of 1.
   */
  final void scrollToSelected() {
    int row = 1;
    int nrRows = tableModel.getRowCount();
    int selectedRow = tableModel.getDataSource().findSelectedIndex();

    if ((selectedRow >= 0) && tableModel.getDataSource().hasSelection()) {
      if (table.getOrientation() == Orientation.Horizontal) {
        row = (selectedRow + 1) % nrRows;
        int delta = (selectedRow + 1) / nrRows;
        int page = delta * 2;

        this.table.scrollToCell(this.compactMode, row, page);
      } else {
        this.table.scrollToCell(this.compactMode, selectedRow, row);
      }

      tableModel.getDataSource().notifyListeners();
    }
  }

  /**
   * Fits the wide layout's column pairs to the data; off the event thread it hands a ShowAction to
   * invokeNowOrLater and returns. With no trades it uses one pair and a data index of at most 0.
   * Otherwise the data index is the desired count clamped to the total rows, 8 desired with 5 rows
   * giving 5, the pair count comes from computeColumnCount, and only the first two columns stay
   * checked.
   */
  final void changeColumnCount() {
    try {
      if (SwingUtils.isOnEventThread() == false) {
        SwingUtils.invokeNowOrLater(new ShowAction(this));
        return;
      }

      int max = tableModel.getDataSource().getTotalRows();

      if (max == 0) {
        tableModel.getTable().setPairCount(1);

        int desired1 = table.getColumnCount2();

        if (desired1 > max) {
          tableModel.setDataIndex(max);
        } else {
          tableModel.setDataIndex(desired1);
        }
      } else {
        int desired1 = table.getColumnCount2();

        if (desired1 > max) {
          tableModel.setDataIndex(max);
        } else {
          tableModel.setDataIndex(desired1);
        }

        int desired2 = table.computeColumnCount();
        tableModel.getTable().setPairCount(desired2);
        hideExtraColumns(table);
      }

      tableModel.refresh();
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "ContentPaneV2 - changeNumerOfColumns()");
    }
  }



}
