/*
 * Shows positions in a table above a row of four total cards, with a minimizable allocation
 * summary on the east side. The panel listens to every InstrumentData it creates. Each event asks
 * the RefreshTimer, scheduled every 500 ms, for an update, and onInitialized also adds the
 * instrument to the table. refresh sums over all strikes into the totals row, and refreshGroups
 * sums per product into table cells and allocation slices. Sums are computed on the calling thread
 * and handed to Swing through invokeLater.
 */
package CVS.reports.summary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.InstrumentListener;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.SessionData;
import CVS.eventbased.strikes.StrikeData;
import CVS.q.k.f.table.PositionTable;
import CVS.q.k.f.table.ProductTableModel;
import CVS.q.k.f.table.RowSelectionListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SummaryPanel extends ComponentPanel implements InstrumentListener
{
  /**
   * Built with a reference to this panel; every listener callback sends it an update request.
   */
  final private RefreshTimer refreshTimer;
  final private PositionTable table;
  final private TotalsRow totals;
  final private MinimizableSummary summary;
  /**
   * Raw list of the InstrumentData wrappers made in setInstruments. This panel releases them in
   * dispose.
   */
  final private List rows = new ArrayList();

  public SummaryPanel(StringActionListener actionListener, RowSelectionListener chartHost) {

    this.table = new PositionTable(new ProductTableModel(), chartHost);
    this.totals = new TotalsRow();
    this.summary = new MinimizableSummary(actionListener);
    this.refreshTimer = new RefreshTimer(this);
    // The timer is cancelled in dispose. Keep the two in step, or the timer keeps a
    // reference to this panel.
    TimerRegistry.getInstance().getDefaultGroup().schedule(
        this.refreshTimer, 500, 500);
    buildLayout();
    setBackground(Color.WHITE);
  }

  @Override
  public void dispose() {
    // When canClose() is true, nothing is released or disposed.
    if (canClose()) {
      return;
    }
    // Each wrapper is released before the components that display it are disposed.
    rows.forEach((Consumer<InstrumentData>) InstrumentData::release);
    this.table.dispose();
    this.totals.dispose();
    this.summary.dispose();
    this.refreshTimer.cancel();
    super.dispose();
  }

  private void buildLayout() {

    JPanel tableSection = createTablePanel();
    setLayout(new BorderLayout());
    add(tableSection, BorderLayout.CENTER);
    add(summary, BorderLayout.EAST);
  }

  private JPanel createTablePanel() {
    final JScrollPane scrollPane = new JScrollPane(table,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setOpaque(false);

    final JPanel top = new TransparentPanel();
    top.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // The scroll pane takes 60 percent of the extra height and the totals row 40 percent; both
    // fill their cells.
    gridBagConstraints.weighty = 0.6;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    top.add(scrollPane, gridBagConstraints);
    // gridx 0 with the default relative gridy places the totals row below the table, in the same
    // column.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.weighty = 0.4;
    top.add(totals, gridBagConstraints);
    // A one-pixel right line separates this section from the summary on the east side.
    top.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, LookSettings.LIGHT_GRAY));

    return top;
  }

  public void setInstruments(InstrumentRegistry instruments) {

    // Each registry instrument must be a Contract, or the cast fails. It is wrapped with this
    // panel as its listener and appended to rows, which is never cleared here, so a second call
    // adds more wrappers.
    instruments.getAllInstruments().forEach(i -> rows.add(new InstrumentData((Contract) i, this)));
    this.table.setRows(rows);
    this.summary.setInstruments(instruments);
    // An update is requested for every row once the table and summary have their data.
    rows.forEach((Consumer<InstrumentData>) this.refreshTimer::requestUpdate);
  }

  /**
   * Rows are grouped by product through LayoutUtils, and each group goes to showGroupTotals with
   * its Security key.
   */
  void refreshGroups(Collection rows) {
    ((Map<Security, List>) LayoutUtils.groupByProduct(rows)).forEach(this::showGroupTotals);
  }

  /**
   * For each strike, both options count. Profit adds realized profit, max profit adds realized
   * plus unrealized, cost adds closed value, and owned adds open quantity. With realized 10 and
   * unrealized 5 on each side, profit is 20 and max profit is 30. Null rows are skipped, and all
   * results are tagged USD.
   */
  private void showGroupTotals(Security instrument, List rows) {

    double profit = 0;
    double maxProfit = 0;
    double cost = 0;
    int owned = 0;
    Money profitDivisor = null;

    for (Iterator i = rows.iterator(); ; ) {

      if (!i.hasNext()) {
        break;
      }

      final InstrumentData data = (InstrumentData) i.next();
      if (data == null) {
        continue;
      }

      ObjectListView strikes = data.getStrikes();
      for (int row = 0; row < strikes.size(); row++) {

        StrikeData strikeData = (StrikeData) strikes.get(row);

        OptionData aboveStrike = strikeData.getAboveStrike();
        OptionData bellowStrike = strikeData.getBellowStrike();

        profit = profit + aboveStrike.getRealizedProfit().getAmount()
            + bellowStrike.getRealizedProfit().getAmount();

        maxProfit = maxProfit + aboveStrike.getRealizedProfit().getAmount()
            + aboveStrike.getUnrealizedProfit().getAmount()
            + bellowStrike.getRealizedProfit().getAmount()
            + bellowStrike.getUnrealizedProfit().getAmount();

        cost = cost + aboveStrike.getClosedValue().getAmount()
            + bellowStrike.getClosedValue().getAmount();

        owned += aboveStrike.getOpenQuantity() +
            bellowStrike.getOpenQuantity();

        // The first strike's option supplies the Money from getCurrency, which is used below as a
        // multiplier.
        if (profitDivisor == null) {
          Contract monitor = (Contract) aboveStrike.getOption();
          profitDivisor = monitor.getCurrency();
        }
      }

      // Once set, the multiplier scales the running profit and max profit at the end of each
      // instrument. Cost and owned are never scaled.
      if (profitDivisor != null) {
        profit *= profitDivisor.getAmount();
        maxProfit *= profitDivisor.getAmount();
      }
    }

    final Money profitMoney = new Money(CurrencyCode.USD, profit);
    final Money maxProfitMoney = new Money(CurrencyCode.USD, maxProfit);
    final Money costMoney = new Money(CurrencyCode.USD, cost);
    // Copied to a final local so the lambda can capture it, since owned changes inside the loop.
    final int ownedValue = owned;
    // Table cells and the allocation slice are written on the event thread; the slice shows cost.
    SwingUtils.invokeLater(()->
    {
      this.table.addPosition("profit", instrument, profitMoney);
      this.table.addPosition("max profit", instrument, maxProfitMoney);
      this.table.addPosition("cost", instrument, costMoney);
      this.table.addPositionAt("owned", instrument, ownedValue);
      this.summary.updateTotal(instrument, costMoney);
    });
  }

  final void refresh() {
    computeTotals(rows);
  }

  /**
   * A failure while summing is reported, and the partial sums gathered so far are still shown. An
   * empty collection shows zero in every card.
   */
  private void computeTotals(Collection data) {

    double purchases = 0;
    double sales = 0;
    double netProfit = 0;
    double maxProfit = 0;
    try {

      for (Iterator i1 = data.iterator(); i1.hasNext(); ) {
        InstrumentData session = (InstrumentData) i1.next();
        ObjectListView strikes = session.getStrikes();
        for (int i = 0; i < strikes.size(); i++) {

          StrikeData strikeData = (StrikeData) strikes.get(i);
          OptionData aboveStrike = strikeData.getAboveStrike();
          OptionData bellowStrike = strikeData.getBellowStrike();

          // Purchases use each option's bid value and sales its settled value. Net profit counts
          // realized profit only; max profit adds unrealized profit to it.
          purchases += aboveStrike.getBidValue().getAmount();
          purchases += bellowStrike.getBidValue().getAmount();

          sales += aboveStrike.getSettledValue().getAmount();
          sales += bellowStrike.getSettledValue().getAmount();

          netProfit += aboveStrike.getRealizedProfit().getAmount();
          netProfit += bellowStrike.getRealizedProfit().getAmount();

          maxProfit += aboveStrike.getRealizedProfit().getAmount() + aboveStrike.getUnrealizedProfit().getAmount();
          maxProfit += bellowStrike.getRealizedProfit().getAmount() + bellowStrike.getUnrealizedProfit().getAmount();
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EB - update totals");
    }

    final Money purchasesMoney = new Money(CurrencyCode.USD, purchases);
    final Money salesMoney = new Money(CurrencyCode.USD, sales);
    final Money netProfitMoney = new Money(CurrencyCode.USD, netProfit);
    final Money maxProfitMoney = new Money(CurrencyCode.USD, maxProfit);

    // The four cards are updated together on the event thread.
    SwingUtils.invokeLater(()->
    {
      this.totals.setPurchases(purchasesMoney);
      this.totals.setSales(salesMoney);
      this.totals.setNetProfit(netProfitMoney);
      this.totals.setMaxProfit(maxProfitMoney);
    });
  }

  @Override
  public void onInitialized(final InstrumentData instrument) {
    refreshInstrument(instrument);
    repaintInstrument(instrument);
  }

  @Override
  public void onOptionAskChanged(final InstrumentData instrument, OptionData option) {
    repaintInstrument(instrument);
  }

  @Override
  public void onOptionReleased(final InstrumentData instrument, OptionData option) {
    repaintInstrument(instrument);
  }

  @Override
  public void onOptionStateChanged(final InstrumentData instrument, OptionData option) {
    repaintInstrument(instrument);
  }

  @Override
  public void onSessionStarted(final InstrumentData instrument, SessionData session) {
    repaintInstrument(instrument);
  }

  @Override
  public void onSessionStopped(final InstrumentData instrument, SessionData session) {
    repaintInstrument(instrument);
  }

  private void refreshInstrument(final InstrumentData instrument) {
    // When called off the event thread, the method posts itself through invokeLater and returns.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(()-> refreshInstrument(instrument));
      return;
    }
    // Adds the underlying instrument, together with the wrapper's monitor, to the table.
    this.table.addItem(instrument.getInstrument().getInstrument(),
        instrument.getMonitor());
  }

  private void repaintInstrument(InstrumentData instrument) {
    this.refreshTimer.requestUpdate(instrument);
  }

  public void applyTheme(LookSettings settings) {
    setBackground(settings.getColor("background"));
    this.summary.applyTheme(settings);
    this.table.applyTheme(settings);
    this.totals.applyTheme(settings);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // totals is null when setFont runs before the constructor has assigned it, as from the
    // superclass constructor.
    if (this.totals == null) {
      return;
    }
    this.table.setFont(font);
    this.totals.setFont(font);
    this.summary.setFont(font);
  }

}
