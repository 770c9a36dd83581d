/*
 * Coalesces position-profit refreshes for a PositionsTableModel whose model must be a
 * TradingPositionsModel. update creates an UpdateRequest and submits it to a named context, unless
 * an earlier request is still in SCHEDULED_UPDATE; in that case the new one is marked DONE and
 * dropped. doUpdate fetches the PositionProfit from the runtime's trading API and rebuilds the
 * model, and done fires the table change. Both return quietly once release has cleared the model.
 */
package bot.table.positions;

import CVS.algo.AlgoRuntime;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.PositionProfit;
import CVS.LifecycleObject;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import qst.trading.bridge.EPositionsSet;

public class ProfitUpdater
    extends LifecycleObject
{
    private PositionsTableModel model;
    /**
     * The most recent requests for the update and notify phases; their states decide whether
     * another request may be scheduled.
     */
    private UpdateRequest updateTask;
    private UpdateRequest notifyTask;

    public ProfitUpdater(PositionsTableModel model)
    {
        this.model = model;
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        }
        // With the model cleared, any doUpdate or done still pending returns without touching it.
        this.model = null;
        super.release();
    }

    public void update(AlgoRuntime algoRuntime)
    {
        UpdateRequest request = new UpdateRequest(this, algoRuntime);
        // Only one request waits in SCHEDULED_UPDATE at a time. Three fills arriving while the
        // first request is still queued produce one refresh, not three.
        if(canScheduleUpdate(request))
        {
            request.setState(UpdateState.SCHEDULED_UPDATE);
            setUpdateTask(request);

            ContextRegistry.getInstance().getContext("TAGGUI").submit(request);
        }
        else
        {
            request.setState(UpdateState.DONE);
        }
    }

    final void doUpdate(AlgoRuntime algoRuntime)
    {
        try
        {
            PositionsTableModel model = this.model;
            if(model==null)
            {
                return;
            }
            AlgoTradingApi tradingAPI = (AlgoTradingApi)algoRuntime.tradingAPI();
            PositionProfit positionProfit = tradingAPI.getPositionProfit(EPositionsSet.ALGO_EXCLUDE_HISTORY);
            // The cast requires the table's model to be a TradingPositionsModel.
            TradingPositionsModel model2 = (TradingPositionsModel)model.getModel();
            model2.refresh(positionProfit, algoRuntime);
        }
        catch(Throwable e1)
        {
            // Any failure, including a failed cast, is reported and not rethrown.
            ErrorReporter.report(e1, getClass(), "Profit Updater - update()");
        }
    }

    final void done()
    {
        try
        {
            PositionsTableModel model = this.model;
            if(model==null)
            {
                return;
            }
            // Runs from ProfitUpdateTask between the NOTIFYING and DONE states.
            model.fireTableDataChanged();
        }
        catch(Throwable e1)
        {
            ErrorReporter.report(e1, getClass(), "Profit Updater - done()");
        }
    }

    private boolean canScheduleUpdate(UpdateRequest state)
    {
        return !(updateTask!=null&&updateTask.getState()==UpdateState.SCHEDULED_UPDATE);
    }

    private void setUpdateTask(UpdateRequest updateTask)
    {
        this.updateTask = updateTask;
    }

    final boolean canScheduleNotify(UpdateRequest state)
    {
        // Applies the same one-pending rule as canScheduleUpdate to SCHEDULED_NOTIFY.
        return !(notifyTask!=null&&notifyTask.getState()==UpdateState.SCHEDULED_NOTIFY);
    }

    final void setNotifyTask(UpdateRequest notifyTask)
    {
        this.notifyTask = notifyTask;
    }
}
