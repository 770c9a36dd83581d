/*
 * Shows bid/ask details for either one contract or a formula instrument through LegDetailsPane
 * views that all read from one OptionQuoteCache. A formula also gets one pane per weighted leg,
 * and PaneMode picks whether those leg panes or the single pane are laid out. reload releases the
 * old cache and panes, rebuilds them from an order's spread or current leg, then lays out again.
 * refreshLayout reroutes itself onto the Swing event thread through BidAskChartRefresh.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectListView;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.entry.widgets.LegDetailsPane;
import CVS.order.entry.widgets.OptionQuoteCache;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.WeightedLeg;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class BidAskChartPanel extends TransparentPanel
{
  private PaneMode paneMode;
  private LegDetailsPane singleChart;
  /**
   * Null for a plain contract; for a formula, one pane per weighted leg in leg order, which is the
   * index updateLeg uses.
   */
  private LegDetailsPane[] legCharts;
  private OptionQuoteCache chartData;
  private Contract instrument;
  private FormulaInstrument entry;

  public BidAskChartPanel(Contract contract, double price)
  {
    loadInstrument(contract, price);
    buildLayout();
  }

  public BidAskChartPanel(FormulaInstrument formula, double price)
  {
    loadEntry(formula, price);
    buildLayout();
  }

  private void loadInstrument(Contract contract, double price)
  {
    paneMode = PaneMode.SINGLE_PANE;
    instrument = contract;
    chartData = new OptionQuoteCache();
    singleChart = new LegDetailsPane(contract, chartData.getQuote(contract));
    updateDetails(price);
  }

  private void loadEntry(FormulaInstrument formula, double price)
  {
    paneMode = PaneMode.SINGLE_PANE;
    entry = formula;
    chartData = new OptionQuoteCache();
    singleChart = new LegDetailsPane(formula, chartData.getQuote(formula));
    // A failure while building leg panes is reported rather than thrown, so the single pane still
    // receives its price below.
    try
    {
      ObjectListView legs = entry.getWeightedLegs();
      legCharts = new LegDetailsPane[legs.size()];
      for (int i = 0; i < legs.size(); i++)
      {
        Contract legContract = ((WeightedLeg)legs.get(i)).getSecurity();
        legCharts[i] = new LegDetailsPane(legContract, chartData.getQuote(legContract));
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "BidAskChartPanel() - create legs for details area");
    }
    updateDetails(price);
  }

  private void buildLayout()
  {
    try
    {
      // Leg panes show only in MULTIPLE_PANES mode and only for a formula; a plain contract has
      // none and falls through to the single pane. Two legs give a two-row, one-column grid.
      if ((paneMode != PaneMode.SINGLE_PANE) && (legCharts != null))
      {
        setLayout(new GridLayout(legCharts.length, 1));
        for (int i = 0; i < legCharts.length; i++)
          add(legCharts[i]);
      }
      else if (hasNoEntry())
      {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        TransparentPanel labelPanel = new TransparentPanel();
        AutoSizeLabel label = new AutoSizeLabel("");
        labelPanel.add(label);
        add(labelPanel);
        labelPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 20, 0));
        add(Box.createVerticalGlue());
        add(singleChart);
      }
      else
      {
        setLayout(new GridLayout(1, 1));
        add(singleChart);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "BidAskChartPanel - buildontentPane()");
    }
  }

  final void refreshLayout()
  {
    // From another thread the work is handed to BidAskChartRefresh, which calls this method again
    // on the event thread.
    if (!SwingUtils.isOnEventThread())
    {
      SwingUtils.invokeNowOrLater(new BidAskChartRefresh(this));
      return;
    }
    removeAll();
    buildLayout();
    revalidate();
    repaint();
  }

  void updateDetails(double price)
  {
    try
    {
      // Only the first price is known here, so NaN is passed for the other two.
      singleChart.setMarketPrices(price, (0.0D / 0.0D), (0.0D / 0.0D));
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "BidAskChartPanel - update details");
    }
  }

  public void updateLeg(int legIndex, double first, double second, double third)
  {
    // An out-of-range index, or any index when there are no leg panes, is ignored; index 2 with
    // two legs does nothing.
    if ((legCharts != null) && (0 <= legIndex) && (legIndex < legCharts.length))
      legCharts[legIndex].setMarketPrices(first, second, third);
  }

  public void setPaneMode(PaneMode mode)
  {
    if (paneMode == mode)
      return;
    paneMode = mode;
    refreshLayout();
  }

  private boolean hasNoEntry()
  {
    return (instrument == null) && (entry == null);
  }

  public void reload(MultiLegOrder order, double price, PaneMode mode)
  {
    try
    {
      // Releasing first destroys the old cache and panes before the load methods overwrite the
      // fields.
      releaseResources();
      Contract contract = order.getCurrentLegSecurity();
      FormulaInstrument formula = OrderEntryUtil.createSpreadFromTicket(order);
      if (formula != null)
        loadEntry(formula, price);
      else
        loadInstrument(contract, price);
      // Both load methods reset the mode to SINGLE_PANE, so setPaneMode lays out again only for
      // MULTIPLE_PANES; the explicit refreshLayout covers the SINGLE_PANE case.
      setPaneMode(mode);
      refreshLayout();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "BidAskChartPanel - update()");
    }
  }

  private void releaseResources()
  {
    if (chartData != null)
    {
      chartData.release();
      chartData = null;
    }
    if (singleChart != null)
    {
      singleChart.destroy();
      singleChart = null;
    }
    if (legCharts != null)
    {
      LegDetailsPane[] charts = legCharts;
      int count = charts.length;
      for (int j = 0; j < count; j++)
      {
        LegDetailsPane chart = charts[j];
        chart.destroy();
      }
      legCharts = null;
    }
    instrument = null;
    entry = null;
  }

  @Override
  public void destroy()
  {
    releaseResources();
    super.destroy();
  }
}
