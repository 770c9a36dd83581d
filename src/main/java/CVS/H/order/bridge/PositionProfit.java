/*
 * Computes figures for one instrument from a position set. Each PositionWrapper is unwrapped to
 * its OrderEntry, and these entries are fed to a ContractProfitEngine for the total profit and the
 * open and offset items. It then tallies buy and sell quantities and counts, and derives entry,
 * exit and open commissions converted into the instrument's currency. Everything is computed in
 * the constructor. The engine and temporary list are released there, while the copied buys and
 * sells lists stay owned by this object until release().
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.algo.CurrencyConverter;
import CVS.algo.InstrumentAdapter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.quotes.ServiceLocator;
import CVS.A.currency.Rate;
import CVS.util.ErrorReporter;

import qst.trading.bridge.IPositionsSet;

public class PositionProfit extends LifecycleObject {
	/**
	 * Items copied from the engine's open positions, owned here and released in release().
	 */
	private ObjectList buys = new ObjectList();
	/**
	 * Items copied from the engine's refreshed offset positions, which calcUnrealized sums over.
	 */
	private ObjectList sells = new ObjectList();
	/**
	 * Holds the engine's total profit despite the field name.
	 */
	private double avgPrice;
	private long buyQty;
	private long sellQty;
	private int buyCount;
	private int sellCount;
	private double entryCommission;
	private double exitCommission;
	private double openCommission;
	
	/**
	 * Computes profit, quantities and commissions for the given positions of an instrument.
	 * @param instrument
	 * @param positions
	 * @param commissions may be null, then no commissions are computed
	 */
	public PositionProfit(InstrumentAdapter instrument, IPositionsSet positions, Commissions commissions) {
		ObjectList orders = null;
		ContractProfitEngine engine = null;
		try {
			// Every entry must be a PositionWrapper. Any other IPosition throws
			// ClassCastException, which the catch below reports.
			orders = new ObjectList(positions.positionsNr());
			for (int i = 0; i < positions.positionsNr(); i++) {
				orders.add(((PositionWrapper)positions.positionAt(i)).getAccount());
			}
			// compute profits
			engine = new ContractProfitEngine(instrument.getWrapped());
			engine.addOrders(orders.getView());
			this.avgPrice = engine.getTotalProfit();
			// NaN from the engine is stored as 0 so getAvgPrice always returns a number.
			if (Double.isNaN(this.avgPrice)) {
				this.avgPrice = 0;
			}
			this.buyQty = 0;
			this.sellQty = 0;
			this.buyCount = 0;
			this.sellCount = 0;
			// Every side other than BUY is counted as a sell. For example, entries BUY 5 and SELL
			// 3 give buyQty 5, buyCount 1, sellQty 3, sellCount 1.
			for (OrderEntry accounting : (Iterable<OrderEntry>) orders) {
				if (accounting.getSide() == Side.BUY) {
					this.buyQty += accounting.getOrderQuantity();
					this.buyCount += 1;
				} else {
					this.sellQty += accounting.getOrderQuantity();
					this.sellCount += 1;
				}
			}
			ObjectListView openBuys = engine.getOpenPositions();
			this.buys.addAll(openBuys);
			
			ObjectListView openSells = engine.getRefreshedOffsetPositions();
			this.sells.addAll(openSells);
			
			// Commissions stay 0 when no Commissions object is given or when a commission amount
			// is null.
			this.entryCommission = 0;
			this.exitCommission = 0;
			this.openCommission = 0;
			if (commissions != null) {
				long bought = 0;
				long sold = 0;
				// Trace for buyQty 5 and sellQty 3: openQty is 3, closeQty 2, qty 5 and sold 3.
				// Since qty is |b-s| plus min(b,s), it always equals the larger quantity. Entry
				// commission is charged on 5, exit on 3 and open on 2.
				long openQty = Math.min(buyQty, sellQty);
				bought = openQty;
				long closeQty = Math.abs(buyQty - sellQty);
				sold = openQty;
				long qty = closeQty + openQty;
				CurrencyCode currency = CurrencyConverter.getInstance().toCurrency(instrument.currencyType());
				if (commissions.getEntryCommission() != null) {
					// If the rate lookup returns null, the factor stays 1.0 and the commission
					// amount is used unconverted.
					double openEntryRate = 1.0;
					// convert the commission into the instrument's currency
					if (commissions.getEntryCommission().getCurrency() != currency) {
						Rate rate = ServiceLocator.getInstance().getPerpetualsAPI()
								.getRateEntry(commissions.getEntryCommission().getCurrency(), currency);
						if (rate != null) {
							openEntryRate = rate.getValue();
						}
					}

					// The result is quantity times amount times rate, divided by
					// getWrapped().getCurrency().getAmount(). Because the division is in floating
					// point, a zero divisor yields Infinity or NaN rather than an exception.
					this.entryCommission = (qty) * commissions.getEntryCommission().getAmount() * openEntryRate
							/ instrument.getWrapped().getCurrency().getAmount();
				}
				if (commissions.getExitCommission() != null) {
					double openExitRate = 1.0;
					if (commissions.getExitCommission().getCurrency() != currency) {
						Rate rate = ServiceLocator.getInstance().getPerpetualsAPI()
								.getRateEntry(commissions.getExitCommission().getCurrency(), currency);
						if (rate != null) {
							openExitRate = rate.getValue();
						}
					}
					this.exitCommission = sold * commissions.getExitCommission().getAmount() * openExitRate
							/ instrument.getWrapped().getCurrency().getAmount();
					// qty minus sold equals |buyQty - sellQty|, the unmatched quantity, charged at
					// the exit amount and rate.
					this.openCommission = (qty - sold) * commissions.getExitCommission().getAmount() * openExitRate
							/ instrument.getWrapped().getCurrency().getAmount();
				}
		}
		} catch (Throwable t) {
			// Any failure is reported and swallowed. The object keeps the fields computed so far,
			// with zero defaults for the rest, and is still handed to the caller.
			ErrorReporter.report(t, this.getClass(), "TAG - compute profit");
		} finally {
			// The engine and temporary list are released on every path, including failures.
			if (engine != null) {
				engine.release();
			}
			if (orders != null) {
				orders.release();
			}
		}
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		this.buys.release();
		this.sells.release();
		super.release();
	}

	public ObjectListView getBuys() {
		return buys.getView();
	}

	public ObjectListView getSells() {
		return sells.getView();
	}

	public double getAvgPrice() {
		return this.avgPrice;
	}

	// unrealized profit of the sell-side items at the given close price
	public double calcUnrealized(double closePrice) {
		// Only the sells list is summed, and buys never contribute, so an empty sells list returns
		// 0.
		double profit = 0;
		for (int i = 0; i < this.sells.size(); i++) {
			OrderEntryItem item = (OrderEntryItem)sells.get(i);
			if (item.getOrder().getSide() == Side.BUY) {
				profit += item.getQuantity() * (closePrice - item.getOrder().getQuantity());
			} else {
				profit += item.getQuantity() * (item.getOrder().getQuantity() - closePrice);
			}
		}
		return profit;
	}
	
	public long getBuyQty() {
		return buyQty;
	}
	
	public long getSellQty() {
		return sellQty;
	}
	
	public int getBuyCount() {
		return buyCount;
	}
	
	public int getSellCount() {
		return sellCount;
	}
	
	public double getEntryCommission() {
		return entryCommission;
	}
	
	public double getExitCommission() {
		return exitCommission;
	}
	
	public double getOpenCommission() {
		return openCommission;
	}

}
