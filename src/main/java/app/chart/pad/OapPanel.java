/*
 * Builds the order-and-position overlay for a chart: a dock panel holding four expandable sections
 * (positions, fills, orders, summary) fed from one OrderEntryDataSource. setContract resolves the
 * chart's symbol to a contract and pushes it to the source. The source then calls back through
 * OapUpdateListener, which runs the matching update methods and refreshParent to redraw the chart
 * panel model. attachSource and detachSource load and save the sections' expansion state in
 * OapSettings.
 */
package app.chart.pad;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartBox;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartPanelModel;
import CVS.chart.ChartSettings2;
import CVS.chart.options.ChartOptions;
import CVS.chart.ChartType;
import CVS.chart.PFChartSpec;
import CVS.chart.SizeProvider;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.VisibilityChecker;
import CVS.orderentry2.NetPosition;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.BitFlags;
import CVS.util.ErrorReporter;

import java.awt.Component;

public class OapPanel extends LifecycleObject
{
    private ChartType chartType;
    private ChartPanelModel chartPanelModel;
    private DockPanel dockPanel;
    private OrderEntryDataSource orderEntrySource;

    private PositionList positionList;
    private FillElementsContainer fillsContainer;
    private MarkerList orderMarkers;
    private ProfitSummaryPanel profitSummary;
    private OapContentPanel contentPanel;

    private OapUpdateListener updateListener;

    public OapPanel(Component tooltipHost, ChartPanelModel chartPanelModel, SizeProvider settings, ChartSettings2 chartSettings, ChartType type, VisibilityChecker checker)
    {
        this.chartPanelModel = chartPanelModel;
        chartType = type;
        orderEntrySource = new OrderEntryDataSource();
        updateListener = new OapUpdateListener(this);
        // The content panel gets this so its isEnabled can follow isChartSupported; it is created
        // before the dock panel, which takes it as a constructor argument.
        contentPanel = new OapContentPanel(this, tooltipHost, settings);
        dockPanel = new DockPanel(chartSettings, contentPanel, checker);
        positionList = new PositionList();
        fillsContainer = new FillElementsContainer();
        orderMarkers = new MarkerList();
        profitSummary = new ProfitSummaryPanel();

        // Every ExpandableNode receives the same OapSettings along with its fixed id and a
        // localized title.
        OapSettings oapSettings = chartSettings.getOapSettings();

        DockItem item;
        item = new DockItem(new ExpandableNode("POSITIONS", Messages.getMessage("OrderEntry", "id_start_of_day_positions"), oapSettings), positionList);
        dockPanel.addItem(item);
        item = new DockItem(new ExpandableNode("FILLS", Messages.getMessage("OrderEntry", "id_fills"), oapSettings), fillsContainer);
        dockPanel.addItem(item);
        item = new DockItem(new ExpandableNode("ORDERS", Messages.getMessage("OrderEntry", "id_orders"), oapSettings), orderMarkers);
        dockPanel.addItem(item);
        item = new DockItem(new ExpandableNode("SUMMARY", Messages.getMessage("OrderEntry", "id_summary"), oapSettings), profitSummary);
        dockPanel.addItem(item);

        // The listener is added only after all sections exist, so the first callback finds every
        // target ready.
        orderEntrySource.addListener(updateListener);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        DockItem item;

        // Unhooking the listener first stops source callbacks from reaching children that are
        // being released.
        orderEntrySource.removeListener(updateListener);
        positionList.release();
        fillsContainer.release();
        orderMarkers.release();
        profitSummary.release();

        // Dock items are released after their contents and before the dock panel that lists them.
        ObjectListView itemList = dockPanel.getItemList();
        for (int i = 0; i < itemList.size(); ++i)
        {
            item = (DockItem)itemList.get(i);
            item.release();
        }

        dockPanel.release();
        contentPanel.release();

        updateListener = null;
        orderEntrySource.release();
        // With the model nulled, a late refreshParent call does nothing.
        chartPanelModel = null;

        super.release();
    }

    /**
     * Returns false for any chart type other than REGULAR or POINTS_AND_FIGURE; for those two it
     * is true in development or test builds or when the pro feature is available. For example, a
     * REGULAR chart in a release build without the pro feature gives false.
     */
    public boolean isChartSupported()
    {
        return (chartType != ChartType.REGULAR &&
                chartType != ChartType.POINTS_AND_FIGURE) ?
                false : (AppVersion.isDevelOrTest() || ChartOptions.isProFeatureAvailable());
    }

    public AbstractChartBox getDataPanel()
    {
        return dockPanel;
    }

    public void setContract(AbstractChart chart)
    {
        // A null chart leaves the dock panel and the source untouched.
        if (chart == null)
            return;

        dockPanel.setChart(chart);

        Contract contract = null;

        try
        {
            // The symbol comes from the chart descriptor when present, otherwise from the
            // point-and-figure descriptor; with neither, the contract stays null.
            String cs = null;
            ChartDescriptor cd = chart.getSymbolInfo().getChartDescriptor();

            if (cd != null)
            {
                cs = cd.getSymbol();
            }
            else
            {
                PFChartSpec ces = chart.getSymbolInfo().getPfDescriptor();
                if (ces != null)
                    cs = ces.getSymbol();
            }

            if (cs != null)
            {
                ContractFactory cf = ContractFactory.getInstance();
                contract = cf.findContract(cs);
                // If resolveWithFlags throws, the catch reports it and contract keeps the
                // unresolved value from findContract; a failure in the lookup itself leaves it
                // null.
                contract = cf.resolveWithFlags(contract, BitFlags.clearFlags(31L, 2L));
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OAP - set contract");
        }

        // The source gets the contract even when it is null, and all three sections plus the
        // parent are refreshed in every case.
        orderEntrySource.setContract(contract);

        updatePositions();
        updateOrders();
        updateProfits();
        refreshParent();
    }

    final void updatePositions()
    {
        try
        {
            // Positions and fills both take the position snapshot; with no position set both are
            // cleared. Any exception is reported and swallowed so a listener callback cannot fail.
            if (orderEntrySource.getPositionSet() != null)
            {
                positionList.setPositions(orderEntrySource.getPositionSet().getPositionSnapshot());
                fillsContainer.setItems(orderEntrySource.getPositionSet().getPositionSnapshot());
            }
            else
            {
                positionList.setPositions((ObjectListView)null);
                fillsContainer.setItems((ObjectListView)null);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OAP - update positions");
        }
    }

    final void updateOrders()
    {
        try
        {
            orderMarkers.setMarkers(orderEntrySource.getOpenOrders());
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OAP - update orders");
        }
    }

    final void updateProfits()
    {
        try
        {
            if (orderEntrySource.getPositionSet() != null)
                profitSummary.setAccount(orderEntrySource.getPositionSet());
            else
                profitSummary.setAccount((NetPosition)null);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OAP - update profits");
        }
    }

    public void attachSource(ChartSettings2 chartSettings)
    {
        dockPanel.loadState(chartSettings.getOapSettings());
    }

    public void detachSource(ChartSettings2 chartSettings)
    {
        dockPanel.saveState(chartSettings.getOapSettings());
    }

    final void refreshParent()
    {
        if (chartPanelModel != null)
        {
            chartPanelModel.refresh();
        }
    }
}
