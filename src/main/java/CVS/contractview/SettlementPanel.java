/*
 * Shows the settlement view for one product. The header holds the product name, tick information,
 * a short-term spread selector, a product volume total and the trade date, and the body holds a
 * ladder chart above an option chain. The panel listens to both the spread selector and the
 * ladder. A spread change passes the chosen contracts to the chart and chain and, while
 * volumeLoading is clear, also rebinds the trade date and tick header and starts a
 * PopulateVolumeTask that calls rebuildVolumes. A ladder row update picks a price from its quote
 * and highlights it in the option chain.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.uds.ui.UdsBuilder;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A panel for showing settlements for overview panels.
 * </p>
 */
class SettlementPanel
    extends ThemedPanel
    implements SpreadChangeListener, LadderRowListener {

  private SpreadSelectorPanel selection;
  private VolumeLabel totals;
  private TradeDateLabel tradeDate;
  private ContractHeaderPanel tickValue;
  private LadderPanel chartPanel;
  private OptionChainPanel statsPanel;
  /**
   * Set by the first onSpreadChanged call and cleared nowhere in this class, so only that call
   * rebinds the trade date and tick header and starts the volume task.
   */
  private boolean volumeLoading;

  /**
   * Constructor
   *
   * @param tabs ViewContext
   * @param source SelectionItem
   * @param themeRole ColorRole
   * @param settings UdsBuilder
   */
  public SettlementPanel(ViewContext tabs, SelectionItem source,
                         ColorRole themeRole, UdsBuilder settings) {
    super(tabs, source, themeRole);
    // The selector is built with an EtPrefixFilter bound to this panel and starts from the source
    // item's own spread.
    this.selection = new SpreadSelectorPanel(new EtPrefixFilter(this));
    this.selection.addListener(this);
    this.selection.setSpread(source.getSource());
    this.totals = new VolumeLabel(tabs.getTheme());
    this.tradeDate = new TradeDateLabel(tabs.getTheme());
    this.tickValue = new ContractHeaderPanel(tabs.getTheme(), HeaderMode.OPTIONS);
    this.chartPanel = new LadderPanel(tabs, themeRole, settings);
    this.chartPanel.addRowListener(this);
    // The option chain must exist before buildHeader runs, because the header reads the chain's
    // preferred width to line up with it.
    this.statsPanel = new OptionChainPanel(tabs, themeRole,
                                           settings);
    ComponentPanel header = new ComponentPanel();
    buildHeader(header);
    ComponentPanel body = new ComponentPanel();
    buildBody(body);
    setLayout(new BorderLayout());
    add(header, BorderLayout.NORTH);
    add(body, BorderLayout.CENTER);
  }

  /**
   * releaseTask - for consistency.
   *
   * @override destroy
   */
  @Override
  public void destroy() {
    if (canClose()) {
      return; // released
    }
    // Tears down each child this panel built, unhooking this panel as row and spread listener
    // before the ladder and selector are destroyed; super.destroy runs last.
    statsPanel.destroy();
    chartPanel.removeRowListener(this);
    chartPanel.destroy();
    tickValue.destroy();
    tradeDate.unsubscribeAll();
    totals.dispose();
    selection.removeListener(this);
    selection.destroy();
    super.destroy();
  }

  /**
   * buildHeader
   *
   * @param header ComponentPanel
   */
  private void buildHeader(ComponentPanel header) {
    // Puts the title on top and, below it, one row that runs the tick info, the spread selector,
    // the volume total and the trade date from left to right, with glue between the groups to
    // share out the free width.
    SelectionItem source = this.getStyle();
    LookSettings settings = this.getTheme().getTheme();
    AutoSizeLabel title = new AutoSizeLabel(source.getName());
    title.setFont(settings.getFont(ThemeFont.HEADER_TITLE));
    title.setForeground(settings.getColor(ThemeColor.HEADER_TITLE));
    this.registerComponent(title, ThemeRole.HEADER_TITLE);
    AutoSizeLabel spread = new AutoSizeLabel("Selected Short-Term");
    spread.setFont(settings.getFont(ThemeFont.HEADER_LABELS));
    spread.setForeground(settings.getColor(ThemeColor.HEADER_LABELS));
    this.registerComponent(spread, ThemeRole.HEADER_LABEL);
    AutoSizeLabel totalText = new AutoSizeLabel("Product Volume:");
    totalText.setFont(settings.getFont(ThemeFont.HEADER_LABELS));
    totalText.setForeground(settings.getColor(ThemeColor.HEADER_LABELS));
    this.registerComponent(totalText, ThemeRole.HEADER_LABEL);
    AutoSizeLabel dateText = new AutoSizeLabel("Trade Date:");
    dateText.setFont(settings.getFont(ThemeFont.HEADER_LABELS));
    dateText.setForeground(settings.getColor(ThemeColor.HEADER_LABELS));
    this.registerComponent(dateText, ThemeRole.HEADER_LABEL);
    ComponentPanel date = new ComponentPanel();
    date.setLayout(new GridLayout(2, 1));
    date.add(dateText);
    date.add(tradeDate);
    date.setOpaque(false);
    ComponentPanel mid = new ComponentPanel();
    mid.setLayout(new BoxLayout(mid, BoxLayout.X_AXIS));
    mid.add(tickValue); // tick info on the left
    mid.add(Box.createHorizontalGlue());
    mid.add(spread);
    mid.add(Box.createHorizontalStrut(10));
    mid.add(selection);
    mid.add(Box.createHorizontalGlue());
    mid.add(totalText);
    mid.add(Box.createHorizontalStrut(10));
    mid.add(totals);
    mid.add(Box.createHorizontalGlue());
    mid.add(date);
    mid.setOpaque(false);
    // mid is given the option chain's preferred width and is followed by glue, so the header row
    // ends where the chain below it ends.
    int preferredWidth = statsPanel.getPreferredSize().width;
    mid.setWidth2(preferredWidth); // for horizontal alignment with stats panel.
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(mid);
    panel.add(Box.createHorizontalGlue()); // end aligned.
    panel.setOpaque(false);

    header.setLayout(new BorderLayout(5, 5));
    header.add(title, BorderLayout.NORTH);
    header.add(panel, BorderLayout.CENTER);

    header.setBackground(settings.getColor(ThemeColor.HEADER_BG));
    header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.registerComponent(header, ThemeRole.HEADER_PANEL);
  }

  /**
   * buildBody
   *
   * @param body ComponentPanel
   */
  private void buildBody(ComponentPanel body) {
    // Stacks a separator, the ladder and the option chain with 10-pixel gaps between them; each
    // sits in a row with trailing glue so it keeps its own width against the left edge, and the
    // final glue takes any spare height at the bottom.
    LookSettings settings = this.getTheme().getTheme();
    ComponentPanel chartRow = new ComponentPanel();
    chartRow.setLayout(new BoxLayout(chartRow, BoxLayout.X_AXIS));
    chartRow.add(chartPanel);
    chartRow.add(Box.createHorizontalGlue()); // up against left edge
    chartRow.setOpaque(false);
    ComponentPanel statsRow = new ComponentPanel();
    statsRow.setLayout(new BoxLayout(statsRow, BoxLayout.X_AXIS));
    statsRow.add(statsPanel);
    statsRow.add(Box.createHorizontalGlue()); // up against left edge
    statsRow.setOpaque(false); // use parent surface.
    body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
    body.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
    body.add(Box.createVerticalStrut(10));
    body.add(chartRow);
    body.add(Box.createVerticalStrut(10));
    body.add(statsRow);
    body.add(Box.createVerticalGlue());
    body.setBackground(settings.getColor(ThemeColor.VIEW_BG));
    body.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.registerComponent(body, ThemeRole.VIEW_PANEL);
  }

  /**
   * rebuildVolumes - rebuilds the collection of volumeContracts for volume
   * calculations.
   */
  final void rebuildVolumes() {
    // Gathers the contracts linked to every selected spread entry into one list without repeats,
    // in first-seen order, and subscribes the volume total to it; for example, entries A and B
    // linked to X, Y and to Y, Z give X, Y, Z. It runs from PopulateVolumeTask.
    ObjectList contracts = new ObjectList();
    HashSet included = new HashSet<>();
    ObjectList spread = this.selection.getEntries();
    for (int i = 0; i < spread.size(); i++) {
      Contract c = (Contract) spread.get(i);
      ObjectListView options = ServerAPI.getInstance().getContractsHandler().
          getLinkedContracts(c);
      contracts.ensureCapacity(contracts.size() + options.size());
      for (int j = 0; j < options.size(); j++) {
        Contract o = (Contract) options.get(j);
        // Repeats are found through the set's use of equals and hashCode on Contract, so a
        // contract linked from two spread entries is counted once.
        if (!included.contains(o)) {
          included.add(o);
          contracts.add(o);
        }
      }
    }
    spread.release();
    included.clear();
    // The volume label is subscribed to a view of the gathered list before that list is released.
    this.totals.subscribe(contracts.getView());
    contracts.release();
  }

  /**
   * onSpreadChanged - integrates changes to the spread selection.
   *
   * @param ash Contract
   * @param bid Contract
   * @param root OptionRoot
   * @override onSpreadChanged
   */
  @Override
  public void onSpreadChanged(Contract ash, Contract bid, OptionRoot root) {
    // Trade date, tick header and volume task are handled only while volumeLoading is clear, but
    // the chart and chain below are updated on every call.
    if (!volumeLoading) { // ensure volume totals are current also.
      volumeLoading = true;
      // populate the trade date label:
      tradeDate.bindTo(bid);
      tickValue.updateContract(bid == null ? null : bid.getInstrument());
      // start updating the volume totals:
      PopulateVolumeTask task = new PopulateVolumeTask(this,
          "DS-populate volume field");
      task.start();
    }
    chartPanel.setContract(bid);
    statsPanel.updateContracts(ash, bid);
  }

  /**
   * Happens whenever the chart updates the symbol values.
   *
   * @param current Contract
   * @param quote QuoteModel
   * @override onRowUpdate
   */
  @Override
  public void onRowUpdate(Contract current, QuoteModel quote) {
    if (quote == null) {
      return; // no model
    }
    double last = Double.NaN;
    // While the quote is trading, the 'ls' value is used and 'ps' is the fallback when 'ls' is not
    // a number; otherwise 'st' is used. For example, a trading quote with no 'ls' number but a
    // 'ps' number highlights the 'ps' value.
    if (quote.isTrading()) { // active mode - show last traded or previous price
      // text, depending on what's available
      last = quote.getValueFor("ls");
      if (!quote.isNumber(last)) {
        last = quote.getValueFor("ps");
      }
    }
    else {
      last = quote.getValueFor("st");
    }
    // Nothing is highlighted when the chosen value fails the quote's isNumber check.
    if (quote.isNumber(last)) {
      // update the option chain values:
      this.statsPanel.highlightPrice(last);
    }

  }

  /**
   * setListener
   *
   * @param themeRole ColorRole
   * @override setListener
   */
  @Override
  public void setListener(ColorRole themeRole) {
    // The new role is passed on after the base class applies it, so the chain data and the ladder
    // mode follow it.
    super.setListener(themeRole);
    this.statsPanel.setChainData(themeRole);
    this.chartPanel.setMode(themeRole);
  }

  /**
   * refresh - called when themes/fonts are updated and subcomponent need to be
   * updated.
   *
   * @override refresh
   */
  @Override
  public void refresh() {
    // After the base refresh, each child is asked to refresh or to reapply the current
    // LookSettings.
    super.refresh();
    this.statsPanel.refresh(); // subcomponents
    this.chartPanel.refresh();
    this.tickValue.applyFonts(this.getTheme().getTheme());
    this.totals.applyTheme(this.getTheme().getTheme());
    this.tradeDate.applyStyle(getTheme().getTheme());
  }

}
