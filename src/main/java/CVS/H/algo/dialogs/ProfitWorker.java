/*
 * Asks an AlgoTradingApi for the profit of a positions set on a worker thread, then passes the
 * result to a consumer on the event thread. All three constructor arguments are checked for null
 * up front. Errors from the calculation or from the consumer are reported to ErrorReporter from
 * done.
 */
package CVS.H.algo.dialogs;

import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.PositionProfit;
import CVS.util.ErrorReporter;

import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

import qst.trading.bridge.EPositionsSet;

public class ProfitWorker extends SwingWorker
{
    private final EPositionsSet positions;
    private final Consumer resultConsumer;
	private final AlgoTradingApi calculator;

    public ProfitWorker(EPositionsSet positions, AlgoTradingApi calculator, Consumer resultConsumer)
    {
        // A null argument throws NullPointerException here rather than later inside the background
        // task.
        this.positions = Objects.requireNonNull(positions);
		this.calculator = Objects.requireNonNull(calculator);
        this.resultConsumer = Objects.requireNonNull(resultConsumer);
    }

    protected PositionProfit calculate()
    {
		return calculator.getPositionProfit(positions);
    }

	@Override
	protected void done()
	{
		try
		{
			PositionProfit algoProfits = (PositionProfit) get();
			resultConsumer.accept(algoProfits);
		}
        catch (Throwable e)
        {
			ErrorReporter.report(e, getClass(), "ProfitWorker - done()");
        }
    }

    @Override
    protected Object doInBackground()
    {
        return calculate();
    }
}
