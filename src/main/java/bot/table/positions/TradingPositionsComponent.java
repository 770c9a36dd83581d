/*
 * Table model for a live trading session's positions. setTradingAPI moves this order listener from
 * the old session's trading API to the new one and requests a profit refresh. Each fill requests
 * another refresh through ProfitUpdater, and a trading id change may clear the rows. dispose
 * detaches the session and releases the updater before the base disposal.
 */
package bot.table.positions;

import CVS.bots.table.TradeColumnTable;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionWrapper;
import CVS.algo.SessionContext;

import qst.trading.bridge.ITradingId;

public class TradingPositionsComponent
    extends PositionsTableModel
    implements OrderListener
{
    /**
     * The session whose trading API this component listens to; it is null when detached.
     */
    private SessionContext tradingAPI;
    private ProfitUpdater profitUpdater;

    public TradingPositionsComponent()
    {
        super(new TradingPositionsModel(),new TradeColumnTable());
        // The updater takes this component as its target and casts its model to
        // TradingPositionsModel, which the constructor above supplies.
        this.profitUpdater = new ProfitUpdater(this);
    }

    @Override
    public void dispose()
    {
        if(canClose())
        {
            return;
        }

        // Detaches from the session API so no further fills reach this component.
        setTradingAPI(null);
        profitUpdater.release();
        super.dispose();
    }

    public void setTradingAPI(SessionContext api)
    {
        // Passing the current session again does nothing, which avoids a second listener
        // registration and a second refresh.
        if(this.tradingAPI==api)
        {
            return;
        }
        if(this.tradingAPI!=null)
        {
            // A session whose trading API is null is skipped without unregistering.
            AlgoTradingApi tradingAPI = (AlgoTradingApi)this.tradingAPI.getRuntime().tradingAPI();
            if(tradingAPI!=null)
            {
                tradingAPI.removeListener(this);
            }
        }
        this.tradingAPI = api;
        if(api!=null)
        {
            AlgoTradingApi tradingAPI = (AlgoTradingApi)api.getRuntime().tradingAPI();
            if(tradingAPI!=null)
            {
                tradingAPI.addListener(this);
            }
            // Requests the initial profit load for the new session; ProfitUpdater merges it with
            // any request still scheduled.
            profitUpdater.update(api.getRuntime());
        }
    }

    @Override
    public void onOrderUpdated(AlgoOrder order)
    {

    }

    @Override
    public void onOrderPlaced(AlgoOrder order)
    {

    }

    @Override
    public void onOrderFilled(AlgoOrder order, PositionWrapper position)
    {
        // The field is read once, so the null check and the use see the same session.
        SessionContext tradingAPI = this.tradingAPI;
        if(tradingAPI==null)
        {
            return;
        }
        // While an earlier request is still scheduled, this fill's request is dropped.
        profitUpdater.update(tradingAPI.getRuntime());
    }

    @Override
    public void onOrderCanceled(AlgoOrder order)
    {

    }

    @Override
    public void onOrderReplaced(AlgoOrder oldOrder, AlgoOrder newOrder)
    {

    }

    public void onTradingIdChanged(ITradingId id)
    {
        // The model clears itself only when the id matches its own; the table is redrawn either
        // way.
        this.getModel().onTradingIdChanged(id);
        fireTableDataChanged();
    }

    @Override
    protected TradingPositionsModel getModel()
    {
        return (TradingPositionsModel)super.getModel();
    }
}
