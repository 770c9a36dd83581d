/*
 * Fills a 9-row, 3-column SummaryGrid with position and profit statistics for one selected chart
 * bar. The constructor sizes the grid, writes row titles into column 0, keeps 17 of the 18 value
 * labels in columns 1 and 2, and sets them to "-". selectBar shows the bar time at once and
 * submits the rest of the work to the "TAG" context. computeStats reads the bar's position slice
 * and keeps a per-bar ledger of realized-with-taxes values for the running minimum, maximum,
 * biggest run-up and biggest fall. showStats converts the amounts with the instrument's
 * fromPriceToCurrency and colors the labels by sign.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.algo.AlgoRuntime;
import CVS.algo.Chart;
import CVS.algo.InstrumentAdapter;
import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.collections.DoubleList;
import CVS.contract.Contract;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.Commissions;
import CVS.H.order.bridge.PositionProfit;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Date;

import qst.trading.bridge.ILabel;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValueDate;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueLong;
import qst.trading.params.ValueText;

/**
 * Bridge between algo data and "summary stats" grid.
 */
class TradeStatsPanel extends  LifecycleObject {

    private AlgoRuntime runtime;
    private SummaryGrid grid;
    private PositionSliceFinder barData;

    private ILabel timeLabel;
    private ILabel sideLabel;
    private ILabel netPositionLabel;
    private ILabel qtyBoughtLabel;
    private ILabel qtySoldLabel;
    private ILabel buysLabel;
    private ILabel sellsLabel;
    private ILabel taxEntriesLabel;
    private ILabel taxExitsLabel;
    private ILabel realizedLabel;
    private ILabel realizedWithTaxesLabel;
    private ILabel unrealizedLabel;
    private ILabel unrealizedWithTaxesLabel;
    private ILabel maximumLabel;
    private ILabel minimumLabel;
    private ILabel biggestGainLabel;
    private ILabel biggestDropLabel;

    /**
     * Index of the bar last given to selectBar; it starts at -1 so that bar 0 is not skipped on
     * the first call.
     */
    private int currentBar;
    /**
     * One realized-with-taxes value per bar index, filled in order from bar 0 and kept across
     * calls, so each earlier bar is computed only once.
     */
    private DoubleList taxLedger;
    private Color profitColor; // Long position or positive result
    private Color lossColor; // Short position or negative result
    private Color neutralColor; // Flat position or zero result
    /**
     * Commission model from the trading API, passed to every PositionProfit this class creates.
     */
    private Commissions priceModel;

    /**
     * Creates a new instance.
     */
    public TradeStatsPanel(AlgoRuntime runtime, SummaryGrid infoGrid) {
        this.runtime = runtime;
        grid = infoGrid;

        currentBar = -1;
        profitColor = Color.GREEN.darker().darker();
        lossColor = Color.RED.darker();
        neutralColor = Color.BLACK;

        // resize creates the cells, and every lookup below relies on this 9x3 size.
        grid.resize(9, 3);

        // Create the rows of labels
        grid.getRowLabel(0).setValue(new ValueText("Time"));
        grid.getRowLabel(1).setValue(new ValueText("Net Position"));
        grid.getRowLabel(2).setValue(new ValueText("Qty Bought / Sold"));
        grid.getRowLabel(3).setValue(new ValueText("Nr Buys / Sells"));
        grid.getRowLabel(4).setValue(new ValueText("Tax Entries / Exits"));
        grid.getRowLabel(5).setValue(new ValueText("Realized / w Taxes"));
        grid.getRowLabel(6).setValue(new ValueText("Unrealized / w Taxes"));
        grid.getRowLabel(7).setValue(new ValueText("Maximum / Minimum"));
        grid.getRowLabel(8).setValue(new ValueText("Biggest Gain / Drop"));

        // Row 0 column 2 gets no field; clearValues sets it to "-" and nothing else writes to it.
        timeLabel = grid.getLabel(0, 1);
        sideLabel = grid.getLabel(1, 1);
        netPositionLabel = grid.getLabel(1, 2);
        qtyBoughtLabel = grid.getLabel(2, 1);
        qtySoldLabel = grid.getLabel(2, 2);
        buysLabel = grid.getLabel(3, 1);
        sellsLabel = grid.getLabel(3, 2);
        taxEntriesLabel = grid.getLabel(4, 1);
        taxExitsLabel = grid.getLabel(4, 2);
        realizedLabel = grid.getLabel(5, 1);
        realizedWithTaxesLabel = grid.getLabel(5, 2);
        unrealizedLabel = grid.getLabel(6, 1);
        unrealizedWithTaxesLabel = grid.getLabel(6, 2);
        maximumLabel = grid.getLabel(7, 1);
        minimumLabel = grid.getLabel(7, 2);
        biggestGainLabel = grid.getLabel(8, 1);
        biggestDropLabel = grid.getLabel(8, 2);

        clearValues();

        // The runtime's trading API must be an AlgoTradingApi; any other type throws
        // ClassCastException.
        priceModel = ((AlgoTradingApi) runtime.tradingAPI()).getStats();

        barData = new PositionSliceFinder(runtime);
        taxLedger = new DoubleList();
    }

    /**
     * Close this object and release all resources allocated to it.
     */
    @Override
    public void release() {
        if (isReleased2())
            return;

        // After release, runtime is null, so selectBar updates only currentBar and then returns.
        taxLedger.close();

        barData.release();
        priceModel = null;

        runtime = null;
        grid = null;
        super.release();
    }

    public Contract getInstrument() {
        // Reads through runtime, so calling this after release throws NullPointerException.
        return runtime.getSession().getSetup().getInstrument();
    }

    private void clearValues() {
        ValueText valueText = new ValueText("-");
        // Column 0 holds the row titles and is skipped; one shared ValueText is set into every
        // value cell.
        for (int rowIndx = 0; rowIndx < grid.getRowCount(); rowIndx++) {
            for (int colIndx = 1; colIndx < grid.getColumnCount(); colIndx++) {
                grid.getLabel(rowIndx, colIndx).setValue(valueText);
            }
        }
    }

    public void selectBar(int indx) {
        // Choosing the bar that is already selected does nothing, even if its data has changed
        // since.
        if (currentBar == indx)
            return;
        currentBar = indx;

        AlgoRuntime runtime = this.runtime;
        if (runtime == null)
            return;

        AbstractChart series;
        PriceBar bar;

        Chart chart = (Chart) runtime.chart();
        if (chart == null)
            return;

        series = chart.getSeries();
        bar = series.getBars().get(indx);
        if (bar == null)
            return;

        // All other labels show "-" until they are set again for this bar.
        clearValues();
        {
            // The time shown is a Date built from bar.openInterest, read as milliseconds since the
            // epoch.
            Date date = new Date(bar.openInterest);
            timeLabel.setValue(new ValueDate(date));
        }

        // Compute the remaining stats through the "TAG" context
        ContextRegistry.getOrCreateInstance().getContext("TAG").submit(new LegChangeListener(this, bar));
    }

    /**
     * Update grid labels with the data computed by {@link LegChangeListener}
     * @param stats stats as returned by {@link #computeStats(PriceBar)}
     */
    void showStats(BarStats stats) {
        // The side comes from the quantity difference. Bought 5 and sold 2 shows Long with a net
        // of 3 in the profit color. Equal quantities show Breakeven with "-".
        if (stats.buyQty > stats.sellQty) {
            sideLabel.setValue(new ValueText("Long"));
            netPositionLabel.setValue(new ValueLong(stats.buyQty - stats.sellQty));

            sideLabel.customize(profitColor);
            netPositionLabel.customize(profitColor);
        } else if (stats.buyQty < stats.sellQty) {
            sideLabel.setValue(new ValueText("Short"));
            netPositionLabel.setValue(new ValueLong(stats.sellQty - stats.buyQty));

            sideLabel.customize(lossColor);
            netPositionLabel.customize(lossColor);
        } else {
            sideLabel.setValue(new ValueText("Breakeven"));
            netPositionLabel.setValue(new ValueText("-"));

            sideLabel.customize(neutralColor);
            netPositionLabel.customize(neutralColor);
        }

        qtyBoughtLabel.setValue(
                new ValueLong(stats.buyQty));
        qtySoldLabel.setValue(
                new ValueLong(stats.sellQty));
        buysLabel.setValue(new ValueInt(stats.buyCount));
        sellsLabel.setValue(new ValueInt(stats.sellCount));

        ValueCurrency curr;
        // Every amount is in price units and passes through the instrument's fromPriceToCurrency
        // before display.
        curr = runtime.setup().instrument().fromPriceToCurrency(stats.entryTax);
        taxEntriesLabel.setValue(curr);

        curr = runtime.setup().instrument().fromPriceToCurrency(stats.exitTax);
        taxExitsLabel.setValue(curr);

        curr = runtime.setup().instrument().fromPriceToCurrency(stats.realized);
        realizedLabel.setValue(curr);

        // Both commissions are subtracted, as in the ledger computeStats keeps. Realized 120 with
        // entry 4 and exit 4 gives 112, shown in the profit color.
        double withTaxes = stats.realized - stats.entryTax - stats.exitTax;
        curr = runtime.setup().instrument().fromPriceToCurrency(withTaxes);
        realizedWithTaxesLabel.setValue(curr);

        if (Double.compare(withTaxes, 0) > 0)
            realizedWithTaxesLabel.customize(profitColor);
        else if (Double.compare(withTaxes, 0) < 0)
            realizedWithTaxesLabel.customize(lossColor);
        else
            realizedWithTaxesLabel.customize(neutralColor);

        curr = runtime.setup().instrument().fromPriceToCurrency(stats.unrealized);
        unrealizedLabel.setValue(curr);

        // Only the commission of the open position is subtracted here.
        curr = runtime.setup().instrument().fromPriceToCurrency(stats.unrealized - stats.openCommission);
        unrealizedWithTaxesLabel.setValue(curr);

        curr = runtime.setup().instrument().fromPriceToCurrency(stats.minimum);
        minimumLabel.setValue(curr);

        curr = runtime.setup().instrument().fromPriceToCurrency(stats.maximum);
        maximumLabel.setValue(curr);

        curr = runtime.setup().instrument().fromPriceToCurrency(stats.gain);
        biggestGainLabel.setValue(curr);

        // The drop is stored as a positive size and shown negated: a fall of 30 shows -30, and no
        // fall shows 0.
        curr = runtime.setup().instrument().fromPriceToCurrency(stats.drop > 0 ? -stats.drop : 0);
        biggestDropLabel.setValue(curr);
    }

    /**
     * Returns null when there is no chart or no series.
     */
    private PriceBar getBar(int barIndx) {
        AbstractChart ser;
        Chart chart = (Chart) runtime.chart();
        ser = (chart == null) ? null : chart.getSeries();
        return (ser == null) ? null : ser.getBars().get(barIndx);

    }

    /**
     * Builds a BarStats for the bar. On any failure the error is reported and the stats are
     * returned with the fields set so far, all others left at 0.
     */
    BarStats computeStats(PriceBar bar) {
        BarStats stats = new BarStats();
        try {
            // Current position slice
            PositionSlice poss = barData.getPositionSlice(bar);

            // Current P/L with taxes
            PositionProfit pnl = new PositionProfit((InstrumentAdapter) runtime.setup().instrument(), poss, priceModel);

            stats.realized = pnl.getAvgPrice();

            stats.buyCount = pnl.getBuyCount();
            stats.sellCount = pnl.getSellCount();

            stats.buyQty = pnl.getBuyQty();
            stats.sellQty = pnl.getSellQty();

            // Unrealized profit is valued at the bar's last price.
            stats.unrealized = pnl.calcUnrealized(bar.last);

            stats.entryTax = pnl.getEntryCommission();
            stats.exitTax = pnl.getExitCommission();
            stats.openCommission = pnl.getOpenCommission();

            // The PositionProfit is released once its values have been copied.
            pnl.release();

            // Fill the ledger for the earlier bars not computed yet
            while (taxLedger.size() < bar.index) {
                // Missing ledger entries are computed in order, each from the bar at the next
                // missing index. With 3 entries and bar.index 6, bars 3, 4 and 5 are added.
                PriceBar prevBar = getBar(taxLedger.size());
                PositionSlice prevPoss = barData.getPositionSlice(prevBar);
                PositionProfit prevPnl = new PositionProfit((InstrumentAdapter) runtime.setup().instrument()
                        , prevPoss
                        , priceModel);
                double val = prevPnl.getAvgPrice() - prevPnl.getEntryCommission() - prevPnl.getExitCommission();
                prevPnl.release();
                taxLedger.add(val);
            }
            double val = stats.realized - stats.entryTax - stats.exitTax;
            // This bar's own entry is written after the earlier ones, so selecting the bar again
            // overwrites it.
            taxLedger.set(val, bar.index);
            // change stays 0 for the first bar, which has no predecessor.
            if (bar.index > 0)
                stats.change = val - taxLedger.get(bar.index - 1);

            // The scan starts from lastValue 0, and minimum and maximum also start at 0, so both
            // extremes include zero. A ledger of 5, 8, 3 gives maximum 8 and minimum 0.
            double upTrend = 0, downTrend = 0;
            double lastValue = 0;
            boolean upDirection = false;
            for (int indx = 0; indx <= bar.index; indx++) {
                val = taxLedger.get(indx);

                if (Double.compare(val, stats.minimum) < 0)
                    stats.minimum = val;
                if (Double.compare(val, stats.maximum) > 0)
                    stats.maximum = val;

                // Consecutive rises add up to one run-up and consecutive falls to one fall. A
                // change of direction starts a new run, and an equal value neither ends nor
                // extends one. Example: 0, 5, 8, 3, 4 gives gain 8 (0 to 8) and drop 5 (8 to 3).
                if (Double.compare(val, lastValue) > 0) {
                    if (upDirection)
                        upTrend += val - lastValue;
                    else {
                        upDirection = true;
                        upTrend = val - lastValue;
                    }
                    if (Double.compare(upTrend, stats.gain) > 0)
                        stats.gain = upTrend;
                } else if (Double.compare(val, lastValue) < 0) {
                    if (!upDirection)
                        downTrend += lastValue - val;
                    else {
                        upDirection = false;
                        downTrend = lastValue - val;
                    }
                    if (Double.compare(downTrend, stats.drop) > 0)
                        stats.drop = downTrend;
                }
                // Each value is compared with the one before it, and the first with 0.
                lastValue = val;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Bar Info Data - compute values");
        }

        return stats;
    }

    // --- INNER CLASSES --

    // Values shown in the grid for one bar
    class BarStats {
        /**
         * All amounts here are in price units; showStats converts each with fromPriceToCurrency.
         */
        double realized;
        double unrealized;
        double change; // realized with taxes minus that of the previous bar

        int buyCount;
        int sellCount;
        long buyQty;
        long sellQty;

        // Taken over the realized-with-taxes ledger from the first bar up to this one
        double minimum;
        double maximum;
        double gain; // biggest run-up
        double drop; // biggest fall

        double entryTax;
        double exitTax;
        double openCommission;
    } // BarStats
}
