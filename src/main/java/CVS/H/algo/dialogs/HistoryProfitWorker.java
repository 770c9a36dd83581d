/*
 * Computes a position profit off the Swing event thread and hands it to a consumer. doInBackground
 * runs calculate, which reads the series, positions and commissions from a history entry, builds a
 * PositionProfit and releases the positions set. done then runs on the event thread: it fetches
 * the result, passes it to the consumer and releases the profit. Any failure on that path goes to
 * ErrorReporter instead of propagating.
 */
package CVS.H.algo.dialogs;

import CVS.algo.InstrumentAdapter;
import CVS.H.chart.history.HistoryEntry;
import CVS.util.ErrorReporter;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

public class HistoryProfitWorker extends SwingWorker
{

    private HistoryEntry historyRequest;
    private Consumer resultConsumer;

    public HistoryProfitWorker(HistoryEntry historyRequest, Consumer resultConsumer)
    {
        this.historyRequest = historyRequest;
        this.resultConsumer = resultConsumer;
    }

    /**
     * Runs on the worker thread. The positions set is released only after PositionProfit's
     * constructor has returned, so the constructor sees it intact.
     */
    protected CVS.H.order.bridge.PositionProfit calculate()
    {
        final InstrumentAdapter series = historyRequest.getSeries();
        final CVS.H.order.bridge.PositionsSet positionsList = historyRequest.getPositionsList();
        final CVS.H.order.bridge.Commissions commission = historyRequest.getCommission();
        CVS.H.order.bridge.PositionProfit result = new CVS.H.order.bridge.PositionProfit(series,
                positionsList,
                commission);
        positionsList.release();
        return result;
    }

    @Override
    protected void done()
    {
        try
        {
            CVS.H.order.bridge.PositionProfit profit = (CVS.H.order.bridge.PositionProfit) get();
            resultConsumer.accept(profit);
            // Release comes after accept returns, so the consumer gets the profit before it is
            // released. If get or accept throws, the catch below runs and release is skipped.
            profit.release();
        } catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "History Profit Worker - done()");
        }
    }

    @Override
    protected Object doInBackground()
    {
        return calculate();
    }
}
