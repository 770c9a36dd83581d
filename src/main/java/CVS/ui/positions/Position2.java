/*
 * Wraps one history entry as a table row. The start and stop bounds are read once at construction,
 * and the profit/loss is filled in later by a HistoryProfitWorker that the constructor starts.
 * Each worker callback recomputes the net figure and notifies the optional PositionListener. The
 * price and currency views convert the stored figure through the entry's instrument on every call.
 */
package CVS.ui.positions;

import CVS.orderentry2.AccountDescription;
import CVS.algo.InstrumentAdapter;
import CVS.H.chart.history.HistoryBounds;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.algo.dialogs.HistoryProfitWorker;
import CVS.util.DateTime;

import java.util.function.Consumer;

import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

public class Position2 {
	
	private final HistoryEntry position;
	
	private final DateTime fromId;
	private final DateTime toId;
	
	/**
	 * Stays NaN until the worker delivers its first update, so readers must treat NaN as not yet
	 * known.
	 */
	private double profitLoss;
	private PositionListener listener; 
	
	public Position2(HistoryEntry position) {
		this(position, null);
	}
	
	public Position2(HistoryEntry position, PositionListener listener) 	{
		this.position = position;
		this.listener = listener;
		
		this.fromId = HistoryBounds.startBound(position);
		this.toId = HistoryBounds.stopBound(position);
		profitLoss = Double.NaN;  
		
		// The worker is executed from the constructor, and no reference to it is kept.
		createSubscription().execute();
	}
	
	public String getName() {
		return position.getDescriptor().getAlgoName();
	}
	
	public DateTime getFromId()	{
		return fromId;
	}

	public DateTime getToId() {
		return toId;
	}

	public double getProfitLoss() {
		return profitLoss;
	}

	public AccountDescription getAccount() {
		return position.getDescriptor().getDescriptor();
	}

	public InstrumentAdapter getInstrument() {
		return position.getSeries();
	}
	
	public ValuePrice getProfitLossValue() {
		double profitLoss = getProfitLoss();
		return position.getSeries().fromPriceToValue(profitLoss);		
	}

	public ValueCurrency getMonetaryValue()	{
		double profitLoss = getProfitLoss();
		return position.getSeries().fromPriceToCurrency(profitLoss);		
	}

	public HistoryEntry getPosition() {
		return position;
	}
	
	private HistoryProfitWorker createSubscription() {
		return new HistoryProfitWorker(position, (Consumer<PositionProfit>) profit -> onUpdate(profit));
	}
	
	private void onUpdate(PositionProfit profit) {
		// profit net of entry and exit commissions
		profitLoss = profit.getAvgPrice() - profit.getEntryCommission() - profit.getExitCommission();
		// A null listener, as set by the one-argument constructor, just skips the notification.
		if(listener != null) listener.onChange();
	}
}
