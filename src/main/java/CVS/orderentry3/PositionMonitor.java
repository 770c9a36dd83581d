/*
 * Builds a resizable popup listing net positions in two tabs, unfiltered and filtered, each with a
 * position table and colored profit and loss totals, plus a details panel on the right for one
 * position and a Close/Ok button row below. The constructor stores the two list models, the
 * registry and the filter text, creates the fonts, metrics and listeners, and only then calls
 * buildContentPane, because every builder reads boldFont, fontMetrics and the listener fields.
 * buildContentPane runs computeTotals and buildTableSection once for each list, then
 * buildDetailsSection for the empty order table. showPosition and clearDetails later rewrite the
 * three detail labels that buildDetailsSection created. destroy detaches the listeners added
 * during building and empties the registry.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.LimitedScrollPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.FeatureGate;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.orderentry2.CurrencyConverter;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.NetPositionRegistry;
import CVS.order.entry3.ContractUtil;
import CVS.order.OptionRight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class PositionMonitor extends PopupContent {

  /**
   * Starts false and becomes true only when onCommand receives the "Ok" command.
   */
  private boolean okPressed;

  PositionTable unfilteredTable;  // table and it's contents...
  PositionTable filteredTable;    // table and it's contents...

  private CloseAndMaxTabbedPane tabbedPane;  // displays 'unfiltered' and 'filtered' tabs

  OrderTable detailsTable;

  private JLabel marketPriceLabel, realizedPlLabel, unrealizedPlLabel;
  private ComponentPanel detailsPanel;

  ObjectListView unfilteredPositions;      // data model for unfiltered table...
  ObjectListView filteredPositions;    // data model for filtered table...
  private CurrencyCode currency;
  private String filterText;       // contents of filters label...
  /**
   * One popup shared with PositionTipListener, which fills it with the full filter text and shows
   * or hides it.
   */
  MessagePopup tooltip;
  JLabel ellipsisLabel;      // '...' label that appears if the filters text ends with a comma

  /**
   * Registry whose positions are all cleared in destroy, after which the reference is set to null.
   */
  private NetPositionRegistry dataSource;

  private Font boldFont;
  /**
   * Metrics of the bold font; every size computed in this class (spacer, table heights, button
   * size, title widths) is based on them.
   */
  private FontMetrics fontMetrics;

  /**
   * Chooses which summary rows buildTableSection places in each column: FUTURES, OPTIONS, STOCKS
   * or ALL.
   */
  private InstrumentType productFilter;

  /**
   * A single handler instance is registered on both position tables' selection models.
   */
  private SelectionHandler selectionListener;
  private SelectionClearingListener tabChangeListener;
  private PositionTipListener tipListener;

  public PositionMonitor(InstrumentType productFilter, ObjectListView unfilteredPositions,
      ObjectListView filteredPositions, NetPositionRegistry dataSource, String filterText, CurrencyCode cc) {
    this.productFilter = productFilter;
    boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    fontMetrics = FallbackFont.getMetrics(boldFont);
    okPressed = false;
    this.unfilteredPositions = unfilteredPositions;
    this.filteredPositions = filteredPositions;
    this.dataSource = dataSource;
    this.filterText = filterText;
    this.currency = cc;
    // The listeners are built before buildContentPane because it attaches them to the tables, tabs
    // and ellipsis labels it creates.
    selectionListener = new SelectionHandler(this);
    tabChangeListener = new SelectionClearingListener(this);
    tipListener = new PositionTipListener(this);
    tooltip = new MessagePopup();
    setResizable(true);
    buildContentPane();
  }

  @Override
  public void destroy()  // dispose...
  {
    // Teardown runs only when canClose() returns false; otherwise the method returns and leaves
    // every component and listener in place.
    if (canClose()) return;
    unfilteredTable.dispose();
    unfilteredTable.getSelectionModel().removeListSelectionListener(selectionListener);
    filteredTable.dispose();
    filteredTable.getSelectionModel().removeListSelectionListener(selectionListener);
    tabbedPane.removeTabListener(tabChangeListener);
    detailsTable.dispose();
    detailsPanel.destroy();
    tooltip.close();
    ellipsisLabel.removeMouseListener(tipListener);
    // Clears all positions in the registry, then drops this monitor's references to the registry
    // and both list models.
    dataSource.clearAllPositions();
    dataSource = null;
    unfilteredPositions = null;
    filteredPositions = null;
    super.destroy();
  }

  /*
    **  Computes the profit and loss totals of the positions...
  */
  private ProfitLossTotals computeTotals(ObjectListView positions) {
    // Every total is built with +=, so each sum adds onto whatever ProfitLossTotals holds when it
    // is created.
    ProfitLossTotals totals = new ProfitLossTotals(this);
    // Any Throwable is reported and the totals accumulated up to that point are still returned.
    try {
      // Sum up totals...

      // Set currency for totals values
      if (currency != null) {
        // An explicit currency passed to the constructor always wins. Without it, the first
        // position priced in USD sets the currency; for example, positions in EUR, USD and JPY
        // give USD.
        totals.currency = new Money(currency);
      } else if (positions.size() > 0) {
        Money dc;
        for (NetPosition pos: (Iterable<NetPosition>) positions) {
          dc = pos.getInstrument().getCurrency();
          if (dc.getCurrency().equals(CurrencyCode.USD)) {
            totals.currency = dc;
            break;
          }
        }
        // With positions only in EUR and then JPY, no USD match is found, so the first position's
        // currency, EUR, is used.
        if (totals.currency == null) {
          // No positions in dollars so just use the first value
          totals.currency = ((NetPosition)positions.first()).getInstrument().getCurrency();
        }
      }

      ContractFactory cf = ContractFactory.getInstance();

      // Each position adds its realized and unrealized values to the totals, and their sum to net
      // and to exactly one of futures, options or stocks.
      for (NetPosition pos : (Iterable<NetPosition>) positions) {
        Money posDc = pos.getInstrument().getCurrency();

        // For TAS contracts use the underlying's currency
        if (ContractFactory.getInstance().isTasContract(pos.getInstrument())) {
          // For a TAS contract the currency comes from the underlying rather than from the
          // instrument itself.
          posDc = ContractUtil.getUnderlying(pos.getInstrument());
        }

        // The converter is called with the position key only when the position's currency code
        // differs from the totals currency.
        if (totals.currency.getCurrency() != posDc.getCurrency()) {
          CurrencyConverter.convert(pos.getKey(), posDc, totals.currency.getCurrency());
        }
        // Raw first and second values (realized and unrealized) are turned into money values by
        // ContractUtil using this monitor's currency field, which may be null.
        double realizedValue = ContractUtil.profitValueForPosition(pos, pos.getFirstValue(), currency);
        totals.realized += realizedValue;
        double unrealizedValue = ContractUtil.profitValueForPosition(pos, pos.getSecondValue(), currency);
        totals.unrealized += unrealizedValue;
        totals.net += (unrealizedValue + realizedValue);

        // A position whose option right is PUT counts under options. Otherwise an equity counts
        // under stocks, and every remaining position counts under futures. For example, realized
        // 50 and unrealized -20 on a PUT adds 30 to options and to net.
        if (pos.getOptionRight() == OptionRight.PUT) {
          totals.futures += 0;
          totals.options += unrealizedValue + realizedValue;
          totals.stocks += 0;
        } else if (cf.isEquity(pos.getInstrument())) {
          totals.futures += 0;
          totals.options += 0;
          totals.stocks += unrealizedValue + realizedValue;
        } else {
          totals.futures += unrealizedValue + realizedValue;
          totals.options += 0;
          totals.stocks += 0;
        }
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "OPM - compute profit and loss values");
    }

    // Reached with no currency when the currency field is null and the list is empty, or when an
    // error occurs before one is chosen; a default Money keeps the later format calls from
    // dereferencing null.
    if( totals.currency == null)
      totals.currency = new Money();
    
    return totals;
  }

  /*
   **  Display contents of Position Monitor...
  */
  private void buildContentPane() {
    // Any failure is reported and the rest of the layout is skipped, so later steps may be missing
    // from the pane.
    try {
      // Build separate components for 'unfiltered' table...
      String unfilteredFilters = null;      // filters isn't applied to unfiltered table data...

      // Create data model and table for unfiltered positions...
      unfilteredTable = new PositionTable(unfilteredPositions);
      // Row selections in either table reach the same selection handler.
      unfilteredTable.getSelectionModel().addListSelectionListener(selectionListener);

      // The totals must exist before the section is built, because buildTableSection receives only
      // preformatted strings and colors.
      ProfitLossTotals unfilteredTotal = computeTotals(unfilteredPositions);

      // Build profit and loss totals for unfiltered table...
      Color unfilteredRealizedColor = profitColor(unfilteredTotal.realized);
      Color unfilteredUnrealizedColor = profitColor(unfilteredTotal.unrealized);
      Color unfilteredNetColor = profitColor(unfilteredTotal.net);
      Color unfilteredFuturesColor = profitColor(unfilteredTotal.futures);
      Color unfilteredOptionsColor = profitColor(unfilteredTotal.options);
      Color unfilteredStocksColor = profitColor(unfilteredTotal.stocks);

      // All six amounts are formatted with the currency chosen in computeTotals, which is never
      // null at this point.
      String unfilteredRealizedString = unfilteredTotal.currency.format(unfilteredTotal.realized);
      String unfilteredUnrealizedString = unfilteredTotal.currency.format(unfilteredTotal.unrealized);
      String unfilteredNetString = unfilteredTotal.currency.format(unfilteredTotal.net);
      String unfilteredFuturesString = unfilteredTotal.currency.format(unfilteredTotal.futures);
      String unfilteredOptionsString = unfilteredTotal.currency.format(unfilteredTotal.options);
      String unfilteredStocksString = unfilteredTotal.currency.format(unfilteredTotal.stocks);


      // Display 'unfiltered' panel in the unfiltered tab...
      ComponentPanel unfilteredPanel = buildTableSection(unfilteredFilters, unfilteredTable, unfilteredRealizedString, unfilteredRealizedColor,
          unfilteredUnrealizedString, unfilteredUnrealizedColor, unfilteredNetString, unfilteredNetColor,
          unfilteredFuturesString, unfilteredFuturesColor, unfilteredOptionsString, unfilteredOptionsColor,
          unfilteredStocksString, unfilteredStocksColor);

      // Build separate components for 'filtered' table...
      String filteredFilters = currentFilters();

      // Create data model and table for filtered positions...
      filteredTable = new PositionTable(filteredPositions);
      // The filtered table is wired exactly like the unfiltered one; only the model and the filter
      // text differ.
      filteredTable.getSelectionModel().addListSelectionListener(selectionListener);

      // Totals for the filtered list are computed separately, so the two tabs can show different
      // sums and currencies.
      ProfitLossTotals filteredTotal = computeTotals(filteredPositions);

      // Build profit and loss totals for filtered table...
      Color filteredRealizedColor = profitColor(filteredTotal.realized);
      Color filteredUnrealizedColor = profitColor(filteredTotal.unrealized);
      Color filteredNetColor = profitColor(filteredTotal.net);
      Color filteredFuturesColor = profitColor(filteredTotal.futures);
      Color filteredOptionsColor = profitColor(filteredTotal.options);
      Color filteredStocksColor = profitColor(filteredTotal.stocks);

      String filteredRealizedString = filteredTotal.currency.format(filteredTotal.realized);
      String filteredUnrealizedString = filteredTotal.currency.format(filteredTotal.unrealized);
      String filteredNetString = filteredTotal.currency.format(filteredTotal.net);
      String filteredFuturesString = filteredTotal.currency.format(filteredTotal.futures);
      String filteredOptionsString = filteredTotal.currency.format(filteredTotal.options);
      String filteredStocksString = filteredTotal.currency.format(filteredTotal.stocks);

      // Display 'filtered' panel in the filtered tab...
      ComponentPanel filteredPanel = buildTableSection(filteredFilters, filteredTable, filteredRealizedString, filteredRealizedColor,
          filteredUnrealizedString, filteredUnrealizedColor, filteredNetString, filteredNetColor,
          filteredFuturesString, filteredFuturesColor, filteredOptionsString, filteredOptionsColor,
          filteredStocksString, filteredStocksColor);

      // Tab pane with unfiltered and filtered tabs...
      tabbedPane = new CloseAndMaxTabbedPane(true, JTabbedPane.TOP);
      // The pane is created with a true flag and tabs on top. Its scroll buttons are hidden
      // because it only ever holds the two tabs added here.
      tabbedPane.setScrollButtonsVisible(false);
      tabbedPane.addTab(Messages.getMessage("PositionMonitor", "id_unfiltered_positions"), unfilteredPanel);
      tabbedPane.addTab(Messages.getMessage("PositionMonitor", "id_filtered_positions"), filteredPanel);
      // The filtered tab is selected first, so it is the view shown when the popup opens.
      tabbedPane.setSelectedComponent(filteredPanel);
      // The tab listener is added after both tabs exist.
      tabbedPane.addTabListener(tabChangeListener);

      // Get empty order table...
      detailsTable = new OrderTable(null);

      // The details section builds the marketPrice, realized and unrealized labels that
      // showPosition and clearDetails rely on, so it must run before either of them is called.
      ComponentPanel detailsSection = buildDetailsSection(detailsTable);

      // Layout panels in area surrounded by OK button...
      ComponentPanel insetPanel = new ComponentPanel();
      //layout data in the inside of the pane with 5 pixel gap
      BorderLayout mainborder = new BorderLayout();
      // The gap of 5 pixels separates the tabs in the center from the details section on the east
      // side.
      mainborder.setHgap(5);
      insetPanel.setLayout(mainborder);

      insetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      insetPanel.add(tabbedPane, BorderLayout.CENTER);
      insetPanel.add(detailsSection, BorderLayout.EAST);

      String closeString = Messages.getMessage("General", "Close");
      OkPane okPane = new OkPane(0, closeString);
      okPane.addButton("Ok", StyledButtonUI.createRegular());
      // The button width is at least 130 pixels. For example, a Close text 40 pixels wide and a
      // "W" 10 pixels wide give 40 + 80 = 120, so 130 is used. The height is at least 30: a text
      // height of 14 gives 14 + 15 = 29, so 30 is used.
      int buttonWidth = Math.max(130, fontMetrics.stringWidth(closeString) + (fontMetrics.stringWidth("W") * 8));
      int buttonHeight = Math.max(30, fontMetrics.getHeight() + 15);
      // Button commands go through the popup's action listener, and onCommand then receives the
      // command string.
      okPane.setActionListener(getActionListener());
      //set OK Panel data
      okPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // The size is set on the "Ok" button by name, matching the name used in addButton above.
      okPane.setButtonSize("Ok", buttonWidth, buttonHeight);

      // Build Dialog...
      LimitedScrollPane limitedScrollPane = new LimitedScrollPane(insetPanel);

      setLayout(new BorderLayout(5, 5));
      add(limitedScrollPane, BorderLayout.CENTER);
      add(okPane, BorderLayout.SOUTH);

      //outside pane bottom has a 5 pixel gap
      setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(), "OPM - build the content pane");
    }
  }

  @Override
  protected void onCommand(String command) {
    // Only "Ok" sets the flag, but every command, Close included, hides the popup.
    if (command.equals("Ok"))
      okPressed = true;
    hidePopup();
  }

  /*
    ** Build a section that contains filters label and position monitor table...
  */
  private ComponentPanel buildTableSection(String filters, PositionTable posTable,
                                           String realizedString, Color realizedColor,
                                           String unrealizedString, Color unrealizedColor,
                                           String netString, Color netColor,
                                           String futuresString, Color futuresColor,
                                           String optionsString, Color optionsColor,
                                           String stocksString, Color stocksColor) {
    // Build label at top of section that displays filters...

    // Create empty panel and use as spacer for when filters string is empty (null).
    ComponentPanel savedPanel = new ComponentPanel();
    // The fixed 74-pixel-wide spacer is one text line plus 5 pixels high, roughly the height of
    // the filter row it stands in for; for example, a text height of 14 gives 19 pixels.
    Dimension spacerSize = new Dimension(74, fontMetrics.getHeight() + 5);
    savedPanel.setPreferredSize(spacerSize);
    savedPanel.setMinimumSize(spacerSize);
    savedPanel.setMaximumSize(spacerSize);

    // A null filters string yields a value label with no text. The row is added to the section
    // only when filters is not null.
    ComponentPanel prefix = createPairRow(Messages.getMessage("PositionMonitor", "Filters") + ": ", filters);

    // Build single line label that displays filters...
    ellipsisLabel = new JLabel("...");
    ellipsisLabel.setVisible(false);
    // The tip listener is attached to every ellipsis label built here, unfiltered and filtered
    // alike.
    ellipsisLabel.addMouseListener(tipListener);
    ComponentPanel filterPanel = new ComponentPanel();
    filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
    filterPanel.add(prefix);
    filterPanel.add(Box.createHorizontalStrut(1));
    filterPanel.add(ellipsisLabel);
    filterPanel.add(Box.createHorizontalGlue());

    ComponentPanel filterLabel = new ComponentPanel();
    filterLabel.setLayout(new BoxLayout(filterLabel, BoxLayout.Y_AXIS));
    filterLabel.add(Box.createVerticalStrut(2));
    filterLabel.add(filterPanel);
    filterLabel.add(Box.createVerticalStrut(3));

    // Build size of scroll pane and add table to scroll pane...
    int tableWidth = posTable.getColumnModel().getTotalColumnWidth();
    // The table viewport is fixed at nine text lines high and as wide as all its columns together;
    // for example, a text height of 14 gives 126 pixels.
    int tableHeight = fontMetrics.getHeight() * 9;
    Dimension dim = new Dimension(tableWidth, tableHeight);
    JScrollPane posScrollPane = new JScrollPane(posTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    posScrollPane.setPreferredSize(dim);
    posScrollPane.setMinimumSize(dim);
    posScrollPane.setMaximumSize(dim);

    // Create rows for left-side components (realized p&l, unrealized p&l, and net p&l)...
    ComponentPanel realizedPanel = createColoredRow(
        Messages.getMessage("PositionMonitor", "id_realized_pl"), realizedString, realizedColor);
    ComponentPanel unrealizedPanel = createColoredRow(
        Messages.getMessage("PositionMonitor", "id_unrealized_pl"), unrealizedString, unrealizedColor);

    // Create p&l summary component that shows the left-side components...
    ComponentPanel pnlSummaryPanel = new ComponentPanel();
    pnlSummaryPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    pnlSummaryPanel.setLayout(new BoxLayout(pnlSummaryPanel, BoxLayout.Y_AXIS));
    pnlSummaryPanel.add(Box.createVerticalStrut(2));
    pnlSummaryPanel.add(realizedPanel);
    pnlSummaryPanel.add(Box.createVerticalStrut(2));
    pnlSummaryPanel.add(unrealizedPanel);
    pnlSummaryPanel.add(Box.createVerticalStrut(2));

    ComponentPanel netPanel = createColoredRow(
        Messages.getMessage("PositionMonitor", "id_net_pl"), netString, netColor);
    // Net P&L goes in the left column only when all products are shown and both feature gates
    // pass. Otherwise a blank strut of one row's height takes its place, so the left column keeps
    // three rows.
    if ((productFilter == InstrumentType.ALL) && (FeatureGate.isNotBuildCode50()) && (FeatureGate.isStocksEnabled())) {
      pnlSummaryPanel.add(netPanel);
      pnlSummaryPanel.add(Box.createVerticalStrut(2));
    } else {
      // add invisible (blank) space in place of net P&L
      pnlSummaryPanel.add(Box.createVerticalStrut(realizedPanel.getPreferredSize().height));
      pnlSummaryPanel.add(Box.createVerticalStrut(2));
    }
    pnlSummaryPanel.add(Box.createVerticalGlue());


    String fText = Messages.getMessage("PositionMonitor", "id_futures_pl");
    if (FeatureGate.isFuturesFxEnabled()) {
      fText = Messages.getMessage("PositionMonitor", "id_futures_fx_pl");
    }
    // Under the FuturesFx gate the futures row uses the futures-and-FX title; its value and color
    // are unchanged.
    ComponentPanel futuresPanel = createColoredRow(fText, futuresString, futuresColor);
    ComponentPanel optionsPanel = createColoredRow(
        Messages.getMessage("PositionMonitor", "id_options_pl"), optionsString, optionsColor);
    ComponentPanel stocksPanel = createColoredRow(
        Messages.getMessage("PositionMonitor", "id_stocks_pl"), stocksString, stocksColor);

    // Create p&l summary component that shows the right-side components...
    ComponentPanel instPnlSummaryPanel = new ComponentPanel();
    instPnlSummaryPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    instPnlSummaryPanel.setLayout(new BoxLayout(instPnlSummaryPanel, BoxLayout.Y_AXIS));
    instPnlSummaryPanel.add(Box.createVerticalStrut(2));
    // In every branch below the right column ends up with three rows, counting blank struts. For
    // example, FUTURES gives net, futures and a blank. For ALL with both gates on it gives
    // futures, options and stocks, because net is already on the left.
    if (productFilter == InstrumentType.FUTURES) {
      // netPanel is added to at most one column per call, because a Swing component added to a
      // second parent is removed from the first.
      instPnlSummaryPanel.add(netPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));
      instPnlSummaryPanel.add(futuresPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));

      instPnlSummaryPanel.add(Box.createVerticalStrut(futuresPanel.getPreferredSize().height));
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));
    } else if (productFilter == InstrumentType.OPTIONS) {
      instPnlSummaryPanel.add(netPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));
      instPnlSummaryPanel.add(optionsPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));

      instPnlSummaryPanel.add(Box.createVerticalStrut(optionsPanel.getPreferredSize().height));
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));
    } else if (productFilter == InstrumentType.STOCKS) {
      instPnlSummaryPanel.add(netPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));
      instPnlSummaryPanel.add(stocksPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));

      instPnlSummaryPanel.add(Box.createVerticalStrut(stocksPanel.getPreferredSize().height));
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));
    } else if (productFilter == InstrumentType.ALL) {
      // don't double display net p&l if already in left side
      if (!(FeatureGate.isNotBuildCode50()) || !(FeatureGate.isStocksEnabled())) {
        instPnlSummaryPanel.add(netPanel);
        instPnlSummaryPanel.add(Box.createVerticalStrut(2));
      }

      instPnlSummaryPanel.add(futuresPanel);
      instPnlSummaryPanel.add(Box.createVerticalStrut(2));

      boolean addFiller = true;

      if (FeatureGate.isNotBuildCode50()) {
        instPnlSummaryPanel.add(optionsPanel);
        instPnlSummaryPanel.add(Box.createVerticalStrut(2));
        addFiller = false;
      }

      if (FeatureGate.isStocksEnabled()) {
        instPnlSummaryPanel.add(stocksPanel);
        instPnlSummaryPanel.add(Box.createVerticalStrut(2));
        addFiller = false;
      }

      // The filler is used when neither the options row nor the stocks row was added; it keeps the
      // ALL column at three rows.
      if (addFiller) {
        instPnlSummaryPanel.add(Box.createVerticalStrut(futuresPanel.getPreferredSize().height));
        instPnlSummaryPanel.add(Box.createVerticalStrut(2));
      }
    }

    // Layout section with profit summaries below the table...
    ComponentPanel bottomPanel = new ComponentPanel();
    BorderLayout bottomBorder = new BorderLayout();
    bottomBorder.setHgap(5);
    bottomPanel.setLayout(bottomBorder);
    bottomPanel.add(pnlSummaryPanel, BorderLayout.WEST);
    bottomPanel.add(instPnlSummaryPanel, BorderLayout.EAST);

    // Layout table with label at top and profit totals at bottom...
    ComponentPanel tableSection = new ComponentPanel();
    tableSection.setLayout(new BorderLayout());
    // A null filters string means the unfiltered tab, which gets the blank spacer, so both tabs
    // put their tables at the same height.
    if (filters == null) {
      tableSection.add(savedPanel, BorderLayout.NORTH);  // use empty spacer if no filters
    } else {
      tableSection.add(filterLabel, BorderLayout.NORTH);
      // The ellipsis becomes visible only when the filter text ends with a comma, for example "ES,
      // NQ,".
      if (filters.endsWith(","))
        ellipsisLabel.setVisible(true);
    }
    tableSection.add(posScrollPane, BorderLayout.CENTER);
    tableSection.add(bottomPanel, BorderLayout.SOUTH);

    return tableSection;
  }

  /*
  *  Build details section...
  */
  private ComponentPanel buildDetailsSection(OrderTable detailsTable) {
    JLabel detailsLabel = new JLabel(Messages.getMessage("PositionMonitor", "id_details"));
    detailsLabel.setFont(boldFont);

    ComponentPanel detailsLabelPanel = new ComponentPanel();
    detailsLabelPanel.setLayout(new BoxLayout(detailsLabelPanel, BoxLayout.X_AXIS));
    detailsLabelPanel.add(Box.createHorizontalStrut(2));
    detailsLabelPanel.add(detailsLabel);
    detailsLabelPanel.add(Box.createHorizontalGlue());

    // Build size of scroll pane and add table to scroll pane...
    int detailsWidth = detailsTable.getColumnModel().getTotalColumnWidth();
    // Uses the same nine-line height as the position tables. Only the preferred and maximum sizes
    // are set here.
    int detailsHeight = fontMetrics.getHeight() * 9;
    Dimension detailsDim = new Dimension(detailsWidth, detailsHeight);
    JScrollPane detailsScrollPane = new JScrollPane(detailsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    detailsScrollPane.setPreferredSize(detailsDim);
    detailsScrollPane.setMaximumSize(detailsDim);

    // Create rows for table side components (market price, realized p&l, and unrealized p&l)...
    marketPriceLabel = new JLabel("");
    realizedPlLabel = new JLabel("");
    unrealizedPlLabel = new JLabel("");

    ComponentPanel mktPriceRow = createLabelRow(Messages.getMessage("PositionMonitor", "id_mkt_price"),
        marketPriceLabel, Color.BLACK);
    ComponentPanel realizedRow = createLabelRow(Messages.getMessage("PositionMonitor", "id_realized_pl"),
        realizedPlLabel, Color.BLACK);
    ComponentPanel unrealizedRow = createLabelRow(Messages.getMessage("PositionMonitor", "id_unrealized_pl"),
        unrealizedPlLabel, Color.BLACK);

    detailsPanel = new ComponentPanel();
    detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
    detailsPanel.add(mktPriceRow);
    detailsPanel.add(Box.createVerticalStrut(2));
    detailsPanel.add(realizedRow);
    detailsPanel.add(Box.createVerticalStrut(2));
    detailsPanel.add(unrealizedRow);
    detailsPanel.add(Box.createVerticalStrut(2));

    ComponentPanel detailsBorderPanel = new ComponentPanel();
    // A TitledBorder with an empty title draws the frame without any caption text.
    detailsBorderPanel.setBorder(new TitledBorder(""));
    // 0 pixel horizontal gap, 5 pixel vertical gap
    BorderLayout insideBorder = new BorderLayout();
    insideBorder.setVgap(5);
    detailsBorderPanel.setLayout(insideBorder);
    detailsBorderPanel.add(detailsLabelPanel, BorderLayout.NORTH);
    detailsBorderPanel.add(detailsScrollPane, BorderLayout.CENTER);
    detailsBorderPanel.add(detailsPanel, BorderLayout.SOUTH);

    // Create row at top that displays date and time...
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");
    String dateString = formatter.format(System.currentTimeMillis());

    ComponentPanel dateRow = createDatedRow(Messages.getMessage("PositionMonitor", "id_date_and_time"), dateString);


    // Accumulate panels and return results...
    ComponentPanel detailsFrame = new ComponentPanel();
    detailsFrame.setLayout(new BoxLayout(detailsFrame, BoxLayout.Y_AXIS));
    detailsFrame.add(Box.createVerticalStrut(5));
    detailsFrame.add(dateRow);
    detailsFrame.add(Box.createVerticalStrut(9));
    detailsFrame.add(detailsBorderPanel);

    return detailsFrame;
  }

  /*
   *  Create rows containing a title label and a value label...
  */
  private ComponentPanel createPairRow(String titleString, String valueString) {
    JLabel titleLabel = new JLabel(titleString);
    titleLabel.setFont(boldFont);
    // A null valueString, as for the unfiltered tab's filters, gives a label that shows no text.
    JLabel valueLabel = new JLabel(valueString);

    ComponentPanel pairRow = new ComponentPanel();
    pairRow.setLayout(new BoxLayout(pairRow, BoxLayout.X_AXIS));
    pairRow.add(Box.createHorizontalStrut(4));
    pairRow.add(titleLabel);
    pairRow.add(Box.createHorizontalStrut(3));
    pairRow.add(valueLabel);
    pairRow.add(Box.createHorizontalStrut(2));
    pairRow.add(Box.createHorizontalGlue());

    return pairRow;
  }

  private ComponentPanel createDatedRow(String titleString, String valueString) {
    JLabel titleLabel = new JLabel(titleString);
    titleLabel.setFont(boldFont);
    JLabel valueLabel = new JLabel(valueString);
    // Unlike createPairRow, the value is set explicitly in the plain default font.
    valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    ComponentPanel pairRow = new ComponentPanel();
    pairRow.setLayout(new BoxLayout(pairRow, BoxLayout.X_AXIS));
    pairRow.add(Box.createHorizontalStrut(4));
    pairRow.add(titleLabel);
    pairRow.add(Box.createHorizontalStrut(3));
    pairRow.add(valueLabel);
    pairRow.add(Box.createHorizontalStrut(2));
    pairRow.add(Box.createHorizontalGlue());

    return pairRow;
  }

  private ComponentPanel createColoredRow(String titleString, String valueString, Color rowColor) {
    JLabel titleLabel = new JLabel(titleString);
    titleLabel.setFont(boldFont);
    // Titles get a fixed width, the larger of 120 pixels and the width of the unrealized-P&L text,
    // so the values in stacked rows start at the same x position.
    int titleWidth = Math.max(fontMetrics.stringWidth(
        Messages.getMessage("PriceMonitor", "id_unrealized_pl")), 120);
    titleLabel.setMinimumSize(new Dimension(titleWidth, titleLabel.getMinimumSize().height));
    titleLabel.setPreferredSize(new Dimension(titleWidth, titleLabel.getPreferredSize().height));
    titleLabel.setMaximumSize(new Dimension(titleWidth, titleLabel.getMaximumSize().height));

    JLabel valueLabel = new JLabel(valueString);
    valueLabel.setFont(boldFont);
    valueLabel.setForeground(rowColor);

    ComponentPanel coloredRow = new ComponentPanel();
    coloredRow.setLayout(new BoxLayout(coloredRow, BoxLayout.X_AXIS));
    coloredRow.add(Box.createHorizontalStrut(2));
    coloredRow.add(titleLabel);
    // No strut sits between title and value here, because the fixed title width already leaves the
    // gap.
    coloredRow.add(valueLabel);
    coloredRow.add(Box.createHorizontalStrut(2));
    coloredRow.add(Box.createHorizontalGlue());

    return coloredRow;
  }

  private ComponentPanel createLabelRow(String titleString, JLabel valueLabel, Color rowColor) {
    JLabel titleLabel = new JLabel(titleString);
    titleLabel.setFont(boldFont);
    // The same fixed-width scheme as createColoredRow, but with a 100-pixel floor, for the
    // narrower details column.
    int titleWidth = Math.max(fontMetrics.stringWidth(
        Messages.getMessage("PriceMonitor", "id_unrealized_pl")), 100);
    titleLabel.setMinimumSize(new Dimension(titleWidth, titleLabel.getMinimumSize().height));
    titleLabel.setPreferredSize(new Dimension(titleWidth, titleLabel.getPreferredSize().height));
    titleLabel.setMaximumSize(new Dimension(titleWidth, titleLabel.getMaximumSize().height));

    // The caller's label is styled and placed here and then kept in a field, so its text can be
    // changed later without rebuilding the row.
    valueLabel.setFont(boldFont);
    valueLabel.setForeground(rowColor);

    ComponentPanel coloredRow = new ComponentPanel();
    coloredRow.setLayout(new BoxLayout(coloredRow, BoxLayout.X_AXIS));
    coloredRow.add(Box.createHorizontalStrut(2));
    coloredRow.add(titleLabel);
    coloredRow.add(Box.createHorizontalStrut(3));
    coloredRow.add(valueLabel);
    coloredRow.add(Box.createHorizontalStrut(2));
    coloredRow.add(Box.createHorizontalGlue());

    return coloredRow;
  }

  private Color profitColor(double profitValue) {
    Color defColor = new Color(0, 0, 0);    // black
    Color profitColor = new Color(0, 102, 0);        // dark green
    Color unprofitColor = Color.RED;          // red
    Color noProfitColor = defColor;

    // Negative values are red, positive values dark green, and exactly zero black; for example,
    // -0.5 gives red, 0 gives black and 2 gives green.
    if (profitValue < 0) noProfitColor = unprofitColor;
    if (profitValue > 0) noProfitColor = profitColor;

    return noProfitColor;
  }

  void showPosition(NetPosition pos) {
    // The market price is the position's value for its own side.
    double marketPrice = pos.getSideValue(pos.getSide());
    double realizedPl = pos.getFirstValue();
    double unrealizedPl = pos.getSecondValue();

    Color defColor = Color.BLACK;
    // Colors are chosen from the raw values, before they are converted into money amounts.
    Color realizedColor = profitColor(realizedPl);
    Color unrealizedColor = profitColor(unrealizedPl);

    Money dc = pos.getInstrument().getCurrency();

    // For a TAS contract the underlying's currency is used and the market price shown is 0.
    if (ContractFactory.getInstance().isTasContract(pos.getInstrument())) {
      dc = ContractUtil.getUnderlying(pos.getInstrument());
      marketPrice = 0.0d;
    }

    char priceSymbol = pos.getInstrument().getPriceSymbol();

    // For TAS contracts use the underlying's price symbol
    if (ContractFactory.getInstance().isTasContract(pos.getInstrument())) {
      Contract underlying = ContractFactory.getInstance().getUnderlying(pos.getInstrument());
      // When no underlying is found, the instrument's own price symbol is kept.
      if (underlying != null)
        priceSymbol = underlying.getPriceSymbol();
    }

    String marketPriceString = PriceCodec.formatPrice(priceSymbol, marketPrice);

    // Passes a null currency, unlike computeTotals, which passes the monitor's currency field.
    String realizedPlString = dc.format(ContractUtil.profitValueForPosition(pos, realizedPl, null));
    String unrealizedPlString = dc.format(ContractUtil.profitValueForPosition(pos, unrealizedPl, null));

    marketPriceLabel.setText(marketPriceString);
    marketPriceLabel.setForeground(defColor);
    realizedPlLabel.setText(realizedPlString);
    realizedPlLabel.setForeground(realizedColor);
    unrealizedPlLabel.setText(unrealizedPlString);
    unrealizedPlLabel.setForeground(unrealizedColor);
    // Repainting the panel shows the new texts and colors in the details rows.
    detailsPanel.repaint();
  }

  final void clearDetails() {
    // Only the texts are cleared; the label colors stay as the last showPosition set them.
    marketPriceLabel.setText("");
    realizedPlLabel.setText("");
    unrealizedPlLabel.setText("");
    detailsPanel.repaint();
  }

  private String currentFilters() {
    // Always returns the value given to the constructor, the same value getFilterText returns.
    return filterText;  // the filters label was set when an instance of this class was created
  }

  final String getFilterText() {
    return filterText;
  }
}
