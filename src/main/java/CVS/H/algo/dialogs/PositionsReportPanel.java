/*
 * Shows a text report of the algorithm's positions, split into offsetted entry/exit pairs and the
 * remaining unoffsetted entries. At construction, a PositionsRefreshTask thread waits for the
 * runtime's initialization to end, registers this panel as an order listener, fetches the
 * positions and passes them to the Swing thread to render. Each later fill starts a ProfitWorker
 * that fetches the positions again and renders them through a callback; other order events are
 * ignored. dispose unregisters from the trading API and clears the runtime reference, so refreshes
 * started after that return early.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectListView;
import CVS.order.Side;
import CVS.algo.AlgoRuntime;
import CVS.algo.RuntimeState;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.order.bridge.PositionWrapper;
import CVS.orderentry2.OrderEntryItem;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import qst.trading.bridge.EPositionsSet;

/**
 * Tracks and reports order fills what happen within an algorithm.
 * 
 */
public class PositionsReportPanel extends ComponentPanel implements OrderListener
{
	private JTextArea textArea;
	private AlgoRuntime algo;

	public PositionsReportPanel(AlgoRuntime algo)
	{
		this.algo = algo;
		setPreferredSize(new Dimension(600, 200));
		textArea = new JTextArea();
		textArea.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(textArea);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		// Registration runs off the constructing thread because refreshInBackground may keep
		// polling until initialization ends.
		PositionsRefreshTask registerApiTask = new PositionsRefreshTask(this, getClass().getSimpleName() + " - register api");
		registerApiTask.start();
	}
	
	@Override
	public void dispose()
	{
		if (canClose())
			return;

		AlgoTradingApi api = (AlgoTradingApi)algo.tradingAPI();
		api.removeListener(this);

		textArea.setText("");
		algo = null;

		super.dispose();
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
	public void onOrderCanceled(AlgoOrder order)
	{
	}

	@Override
	public void onOrderReplaced(AlgoOrder order, AlgoOrder other)
	{
	}

	@Override
	public void onOrderFilled(AlgoOrder order, PositionWrapper position)
	{
		// Each fill reloads every position in the account instead of applying the single change.
		loadPositions();
	}

	/**
	 * Gather position information.
	 */
	private void loadPositions()
	{
		// Copying the field to a local means a concurrent dispose that nulls it cannot take effect
		// between the check and the use.
		AlgoRuntime algo = this.algo;
		if (algo == null)
			return;

		Consumer callback = (positions) -> { renderPositions((PositionProfit)positions); };
		AlgoTradingApi api = (AlgoTradingApi)algo.tradingAPI();

		ProfitWorker worker = new ProfitWorker(EPositionsSet.ALL_IN_ACCOUNT, api, callback);
		worker.execute();
	}

	private void renderPositions(PositionProfit profit)
	{
		if (profit == null)
			return;

		// The report is rebuilt from scratch each time, so the old text is cleared first.
		textArea.setText("");
		try
		{
			String offsettedDescription = offsetReport(profit.getBuys());
			textArea.append("Offsetted Positions");

			// profit and loss
			double absoluteProfit = profit.getAvgPrice() - profit.getEntryCommission() -
					profit.getExitCommission();

			textArea.append(", realized = " + formatValue(absoluteProfit));
			textArea.append(", value = " + formatCurrency(absoluteProfit));
			textArea.append("\n");
			textArea.append(offsettedDescription);
			textArea.append("\n");

			String unoffsetted = unoffsetReport(profit.getSells());
			// Net position: a buy quantity of 10 and a sell quantity of 4 gives Long 6, 4 and 10
			// gives Short 6, and equal quantities give Breakeven.
			String unoffsettedPositionType = (profit.getBuyQty() > profit.getSellQty())?
					"Long " + (profit.getBuyQty() - profit.getSellQty()) :
					(profit.getBuyQty() < profit.getSellQty())?
							"Short " + (profit.getSellQty() - profit.getBuyQty()) : "Breakeven";
			textArea.append("Unoffsetted Positions");
			textArea.append(", net = " + unoffsettedPositionType);
			textArea.append("\n");
			textArea.append(unoffsetted);
			textArea.append("\n");
		}
		catch (Throwable ex)
		{
			// Errors while writing the report are reported instead of being thrown to the caller.
			ErrorReporter.report(ex, getClass(), "TAG - populate the report view");
		}
	}

	/**
	 * Generate description of positions that were offsetted during fills.
	 */
	private String offsetReport(ObjectListView buyPositions)
	{
		// The builder is borrowed from a pool and recycled after its text is copied out;
		// exceptions during building are caught, so the recycling still runs.
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			String sEOL = "\n";

			sb.append(sEOL);
			// Entries are read as consecutive pairs: index 0 with 1, 2 with 3, and so on. With an
			// odd count, the last entry is left out; with fewer than two, only the leading newline
			// and the closing separator are written.
			for (int i = 1; i < buyPositions.size(); i += 2)
			{
				sb.append("-------------------------------------------------------------------------");
				sb.append(sEOL);

				OrderEntryItem entry = (OrderEntryItem)buyPositions.get(i - 1);
				OrderEntryItem exit = (OrderEntryItem)buyPositions.get(i);

				double pnl = 0;

				// profit and loss
				if (entry.getOrder().getSide() == Side.BUY)
				{
					pnl = (exit.getOrder().getQuantity() - entry.getOrder().getQuantity()) * entry.getQuantity();
				}
				else
				{
					pnl = (entry.getOrder().getQuantity() - exit.getOrder().getQuantity()) * entry.getQuantity();
				}

				appendPosition(sb, entry);
				appendPadded(sb, formatValue(pnl), 10);
				appendPadded(sb, formatCurrency(pnl), 12);
				sb.append(sEOL);
				appendPosition(sb, exit);
				sb.append(sEOL);
			}
			sb.append("-------------------------------------------------------------------------");
			sb.append(sEOL);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "TAG - report offsetted positions");
		}

		String result = sb.toString();
		StringBuilderPool.recycle(sb);

		return result;
	}

	/**
	 * Generate description about positions with residual quantities.
	 */
	private String unoffsetReport(ObjectListView sellPositions)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			String sEOL = "\n";

			sb.append(sEOL);
			for (int i = 0; i < sellPositions.size(); i++)
			{
				appendPosition(sb, (OrderEntryItem)sellPositions.get(i));
				sb.append(sEOL);
			}
			sb.append(sEOL);
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "TAG - report unoffsetted positions");
		}

		String result = sb.toString();
		StringBuilderPool.recycle(sb);

		return result;
	}

	private void appendPosition(StringBuilder sb, OrderEntryItem oei)
	{
		sb.append(oei.getOrder().getTimestamp());
		appendPadded(sb, oei.getOrder().getBuySellDescription(), 8);
		appendPadded(sb, String.valueOf(oei.getQuantity()), 8);
		appendPadded(sb, formatValue(oei.getOrder().getQuantity()), 10);
	}

	private void appendPadded(StringBuilder sb, String s, int length)
	{
		// Pads on the left to the given width; a string already that long or longer is appended
		// unchanged and never cut. For example, "12" with width 8 gets 6 leading spaces.
		int preffix = length - s.length();
		for (int i = 0; i < preffix; i++)
			sb.append(' ');
		sb.append(s);
	}

	// formats position's absolute profit into its inferred instrument's profit value.
	private String formatValue(double absoluteProfit)
	{
		// Converts through the setup instrument's price-to-value mapping and prints the result's
		// toString.
		return algo.setup().instrument().fromPriceToValue(absoluteProfit).toString();
	}

	// formats position's absolute profit into its inferred instrument's profit monetary value.
	private String formatCurrency(double absoluteProfit)
	{
		return algo.setup().instrument().fromPriceToCurrency(absoluteProfit).toString();
	}
	
	final void refreshInBackground()
	{
		AlgoRuntime algo = this.algo;
		if (algo == null)
			return;
		
		RuntimeState runtimeState = algo.getState();
		// Polls every millisecond while initialization is scheduled or running; an interrupt or
		// any other error during the sleep ends the wait early.
		while (runtimeState == RuntimeState.INIT_SCHEDULED || runtimeState == RuntimeState.INITING)
		{
			try
			{
				Thread.sleep(1);
			}
			catch (Throwable ex)
			{
				break;
			}
			runtimeState = algo.getState();
		}
		
		// Continues only when the runtime is initialized, scheduled to start, starting or started;
		// in any other state it returns without registering a listener or rendering anything.
		if (runtimeState != RuntimeState.INITED && runtimeState != RuntimeState.START_SCHEDULED
				&& runtimeState != RuntimeState.STARTING && runtimeState != RuntimeState.STARTED)
			return;

		AlgoTradingApi algoApi = (AlgoTradingApi)algo.tradingAPI();
		algoApi.addListener(this);
		
		// Positions are fetched on this worker thread, and only the rendering is passed to the
		// Swing event thread, where the text area is updated.
		PositionProfit positions = algoApi.getPositionProfit(EPositionsSet.ALL_IN_ACCOUNT);
		
		SwingUtils.invokeLater(() -> { renderPositions(positions); } );
	}
}
