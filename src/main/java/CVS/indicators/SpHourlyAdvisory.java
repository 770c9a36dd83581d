/*
 * Marks buy and sell arrows on bars of 60-resolution intraday charts and can turn a fresh signal
 * into a market order. placeSignals scans in-session bars for a three-bar reversal pattern and
 * appends TradeSignal objects to the list it is given, while the SignalStore answers signalAt
 * queries for arrows and labels. setDataSet decides whether the chart is hourly, refreshes the
 * trading-hours filter and resets the store. onDataChanged and refresh feed updates into the store
 * under its lock, and when a new final bar appears, a signal on the previous final bar opens an
 * order dialog and submits the accepted orders.
 */
package CVS.indicators;

import CVS.CVSApplication;
import CVS.chart.AbstractChart;
import CVS.chart.ArrowMarkerItem;
import CVS.chart.ChartDescriptor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.SeriesCollection;
import CVS.chart.SeriesDescriptor;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry3.OrderEntryPanel;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.action.Action2;

import java.awt.Color;

public class SpHourlyAdvisory extends ArrowMarkerItem
{
    /**
     * Accessed under a lock on the store object itself in computeComponentValue, onDataChanged and
     * refresh.
     */
    private SignalStore signalStore;
    private TradingHoursFilter hourFilter;
    /**
     * The bar last seen as the chart's final bar; once a newer final bar arrives, onDataChanged
     * checks this bar for a signal.
     */
    private PriceBar lastBar;
    /**
     * True only when the chart descriptor code is intraday and its resolution is 60; set in
     * setDataSet and checked first in placeSignals.
     */
    private boolean hourly;

    public SpHourlyAdvisory()
    {
        setCategory(IndicatorGroup.MARKERS);
        setType("SPH");
        setDescription("S&P Hourly Advisory");

        addComponent("SPH", "Trades");

        setComponentProperty("SPH", "Buy Color", Color.BLUE);

        setComponentProperty("SPH", "Sell Color", Color.RED);

        setComponentProperty("SPH", "Current Color", Color.YELLOW);

        PropertyFactory pf = PropertyFactory.getInstance();
        // Contracts per signal; changing it resets the store, and placeSignals multiplies by it
        // when building quantities.
        addPropertyListener(pf.intProperty("Number Of Contracts", 1, 1, 100));
        addPropertyListener(pf.boolProperty("Enable Buy / Sell Triggering", true));

        signalStore = new SignalStore(this);
        hourFilter = new TradingHoursFilter(this);
    }

    @Override
    protected void dispose()
    {
        // Repeat dispose calls return early, so the filter and store are released once.
        if (isDisposed())
            return;
        hourFilter.release();
        signalStore.release();
        super.dispose();
    }

    @Override
    protected void recalculate()
    {
    }

    @Override
    protected double computeComponentValue(String componentName, Object pointer)
    {
        synchronized (signalStore)
        {
            // prepare runs under the store lock before the lookups; a buy arrow is placed at the
            // bar's LOW and a sell arrow at its HIGH, with the point cast to PriceBar.
            signalStore.prepare();
            if (isBuySignal(pointer))
                return ((PriceBar) pointer).getValue(PriceField.LOW);
            else if (isSellSignal(pointer))
                return ((PriceBar) pointer).getValue(PriceField.HIGH);
        }
        return Double.NaN;
    }

    final boolean isBuySignal(Object pointer)
    {
        // A point with no signal gives false from both isBuySignal and isSellSignal.
        TradeSignal sig = signalStore.signalAt(pointer);
        return sig != null && sig.buy;
    }

    final boolean isSellSignal(Object pointer)
    {
        TradeSignal sig = signalStore.signalAt(pointer);
        return sig != null && !sig.buy;
    }

    /**
     * Appends new signals to the given list, continuing after its last signal. A sell needs the
     * middle bar to have a higher low and higher high than the bar before it and a LAST above its
     * FIRST, while the newest bar has FIRST above LAST and a LAST below the middle bar's LAST; a
     * buy is the exact mirror. Only in-session bars enter the three-bar window, so out-of-session
     * bars are skipped without breaking it.
     */
    final void placeSignals(ObjectList signals)
    {
        // Non-hourly charts get no signals, leaving the list unchanged.
        if (!hourly)
            return;

        AbstractChart chart = getChart();
        if (chart == null)
            return;

        if (chart.getStartTime() == null)
            return;

        SeriesCollection bars = chart.getBars();

        if (bars == null)
            return;

        Integer pContracts = (Integer) getProperty("Number Of Contracts").getValue();

        PriceBar current = null;
        PriceBar prev = null;
        PriceBar prev2 = null;

        int j = 0;

        // With existing signals, scanning restarts one in-session bar before the last signal's
        // bar, so that bar can never again be the newest bar of a window and is not signalled
        // twice.
        TradeSignal lastSignal = (TradeSignal) signals.last();

        if (lastSignal != null)
        {
            int p = bars.indexOf((PriceBar) lastSignal.bar);
            p--;
            while (p >= 0)
            {
                if (hourFilter.isInSession(bars.get(p).openInterest))
                    break;
                p--;
            }

            j = Math.max(p, 0);
        }

        // shares is rebuilt from the trailing run of same-direction signals at the current
        // contract count; with 2 contracts and a list ending buy, buy, it starts at 4.
        boolean lastBuy = false;
        int shares = 0;

        if (lastSignal != null)
        {
            lastBuy = lastSignal.buy;

            for (int k = signals.size() - 1; k >= 0; k--)
            {
                TradeSignal signal = (TradeSignal) signals.get(k);

                if (signal != null && signal.buy == lastBuy)
                {
                    shares += pContracts.intValue();
                    continue;
                }
                break;
            }
        }

        while (j < bars.size())
        {
            PriceBar bar = bars.get(j);

            // isInSession receives the bar's openInterest field, which it reads as a time in
            // milliseconds.
            if (bar != null && hourFilter.isInSession(bar.openInterest))
            {
                // The window shifts only on in-session bars; the first two just fill it and
                // produce no signal.
                prev2 = prev;
                prev = current;
                current = bar;

                if (current == null || prev == null || prev2 == null)
                {
                    j++;
                    continue;
                }

                double lastLow2 = prev.getValue(PriceField.LOW);
                double lastHigh2 = prev.getValue(PriceField.HIGH);

                double prevLow2 = prev2.getValue(PriceField.LOW);
                double prevHigh2 = prev2.getValue(PriceField.HIGH);
                double firstValue = prev.getValue(PriceField.FIRST);
                double lastValue = prev.getValue(PriceField.LAST);
                double firstValue2 = current.getValue(PriceField.FIRST);
                double lastValue2 = current.getValue(PriceField.LAST);

                // Example: prev2 LOW 10 HIGH 20, prev LOW 11 HIGH 21 FIRST 15 LAST 18, current
                // FIRST 17 LAST 16 meets every sell condition.
                if (lastLow2 > prevLow2 && lastHigh2 > prevHigh2 && lastValue > firstValue && firstValue2 > lastValue2 && lastValue2 < lastValue)
                {
                    TradeSignal signal = new TradeSignal(this);
                    signal.buy = false;
                    signal.bar = current;

                    // A sell after buys covers the accumulated count plus one new unit: with 2
                    // contracts after two buys (shares 4) the quantity is 6, and shares restarts
                    // at 2.
                    if (shares > 0 && lastBuy)
                    {
                        signal.quantity = pContracts.intValue() + shares;
                        shares = 0;
                    }
                    else
                        signal.quantity = pContracts;

                    signals.add(signal);

                    lastBuy = false;
                    // Each signal adds one unit to shares, so repeated same-direction signals grow
                    // the count a reversal must cover.
                    shares += pContracts.intValue();
                }
                else if (lastLow2 < prevLow2 && lastHigh2 < prevHigh2 && lastValue < firstValue && firstValue2 < lastValue2 && lastValue2 > lastValue)
                {
                    TradeSignal signal = new TradeSignal(this);
                    signal.bar = current;

                    // Mirror of the sell case: a buy after sells adds the accumulated shares to
                    // its quantity and resets the count.
                    if (shares > 0 && !lastBuy)
                    {
                        signal.quantity = pContracts.intValue() + shares;
                        shares = 0;
                    }
                    else
                        signal.quantity = pContracts;

                    signal.buy = true;
                    signals.add(signal);

                    lastBuy = true;
                    shares += pContracts.intValue();
                }
            }
            j++;
        }
    }

    @Override
    protected DataSetProvider createSource(int index)
    {
        // Each requested source index becomes an AdvisoryLineSet bound to this advisory and that
        // line index.
        return new AdvisoryLineSet(this, index);
    }

    /**
     * Both label methods return the same text, such as Buy 3, and null when labels are off or the
     * point has no signal.
     */
    final String buySellLabel(Object pointer)
    {
        if (((Boolean) getProperty("Show Buy / Sell Labels").getValue()).booleanValue())
        {
            TradeSignal sig = signalStore.signalAt(pointer);
            return sig != null ? sig.toString() : null;
        }
        return null;
    }

    final String buySellText(Object pointer)
    {
        if (((Boolean) getProperty("Show Buy / Sell Labels").getValue()).booleanValue())
        {
            TradeSignal sig = signalStore.signalAt(pointer);
            return sig != null ? sig.toString() : null;
        }
        return null;
    }

    @Override
    protected void onPropertyChanged(Property p)
    {
        super.onPropertyChanged(p);
        // Signal quantities depend on the contract count, so a change clears the stored signals.
        if (p.getName().equals("Number Of Contracts"))
            signalStore.reset();
    }

    @Override
    public void setDataSet(AbstractChart series)
    {
        // The filter is updated before the superclass call and the store reset after it; lastBar
        // starts at the chart's final bar, so the first order check waits for a newer final bar.
        hourFilter.updateFromChart(series);
        super.setDataSet(series);
        signalStore.reset();
        lastBar = null;
        if (series != null)
        {
            lastBar = series.getBars().last();
            SeriesDescriptor symbolInfo = series.getSymbolInfo();
            ChartDescriptor chartDescriptor = symbolInfo.getChartDescriptor();
            // hourly stays true only for an intraday descriptor with resolution 60; a null
            // descriptor or any other code or resolution clears it.
            hourly = true;
            if (chartDescriptor == null || !chartDescriptor.getCode().equals("intraday"))
                hourly = false;
            else if (chartDescriptor.resolve() != 60)
                hourly = false;
        }
    }

    @Override
    public void onDataChanged(Object pointer)
    {
        // The store is updated under its lock for every changed point, before the order check.
        super.onDataChanged(pointer);
        synchronized (signalStore)
        {
            signalStore.update(pointer);
        }
        PriceBar bar = (PriceBar) pointer;
        // Orders are considered only when the changed bar differs from lastBar and is now the
        // chart's final bar, that is, a new final bar.
        if (bar != lastBar)
        {
            AbstractChart series = getChart();
            if (series == null)
                return;
            if (series.getBars().last() == bar)
            {
                // The signal checked is the one on the previous final bar.
                TradeSignal sig = signalStore.signalAt(lastBar);
                if (sig != null)
                {
                    Boolean pEnable = (Boolean) getProperty("Enable Buy / Sell Triggering").getValue();
                    OrderEntryAPI api = OrderEntryAPI.getInstance();
                    Account book = api.getBookForMode(OrderEntryController.getInstance().getTradingMode());

                    boolean books = book != null ? book.isOnline() : false;
                    // Orders go out only when triggering is enabled and the book for the current
                    // trading mode is online; otherwise the signal is passed over, and lastBar
                    // still advances so it is not acted on later.
                    if (pEnable && api != null && books)
                    {
                        try
                        {
                            // set order parameters
                            OrderType type = OrderType.MKT;
                            // Limit and stop prices stay NaN because the order type is market.
                            double limitPrice = Double.NaN;
                            double stopPrice = Double.NaN;
                            Side side = sig.buy ? Side.BUY : Side.SELL;
                            int qty = sig.quantity;

                            // The contract is looked up by the chart descriptor's name, and the
                            // default account is resolved for that contract.
                            String chartSymbol = getChart().getSymbolInfo().getChartDescriptor().getName();
                            Contract contract = ContractFactory.getInstance().findContract(chartSymbol);
                            AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract));
                            MultiLegOrder ticket = OrderEntryFactory.buildOrder(account, side, qty, contract, limitPrice, type, stopPrice);
                            if (ticket != null)
                            {
                                TicketAccountPair order = new TicketAccountPair(ticket, account);
                                ObjectList orders = new ObjectList(1);
                                orders.add(order);

                                OrderEntryPanel dlg = new OrderEntryPanel(orders.getView());
                                // After the dialog closes, isAccepted decides: only then is the
                                // list replaced by the dialog's orders and each one submitted.
                                dlg.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
                                if (dlg.isAccepted())
                                {
                                    orders.clear();
                                    orders.addAll(dlg.getOrders());
                                    for (int i = 0; i < orders.size(); i++)
                                    {
                                        TicketAccountPair orderTicket = (TicketAccountPair) orders.get(i);
                                        // Each submission carries an OrderEvent with the account
                                        // descriptor, null when there is no account, and the SPH
                                        // source text.
                                        MessageView bookInfo = account != null ? account.getDescriptor() : null;
                                        Action2 action = OrderActionFactory.createAction(orderTicket.getAccount(), orderTicket.getTicket(),
                                                new OrderEvent(bookInfo, "Charts -> SPH Indicator", "user action", "SPH Indicator"));
                                        api.getSession().submit(action, null);
                                    }
                                }
                                // Dialog and list are released after either choice.
                                dlg.dispose();
                                orders.release();
                            }
                        }
                        catch (Exception exc) { ErrorReporter.report(exc, this.getClass(), "place leg orders"); }
                    }
                }
                // Advanced whenever the changed bar is the final bar, whether or not an order was
                // placed.
                lastBar = bar;
            }
        }
    }

    @Override
    public synchronized void refresh(Object pointer)
    {
        // This method holds the indicator's own lock and then takes the store lock, in that order.
        super.refresh(pointer);
        synchronized (signalStore)
        {
            signalStore.update(pointer);
        }
    }

    @Override
    public void refreshAndNotify(Object pointer)
    {
        super.refreshAndNotify(pointer);
    }
}
