package CVS.orderentry;

import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.PriceSnapshot;
import CVS.dom.connection.OrderEntry;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * The contract entry class holds all data related to one contract of the
 * engine: the position engine, the virtual order, the quote and the prices.
 *
 */
 class ContractEntry
{
	Contract contract;
	ContractProfitEngine position;
	OrderEntry positionData;
	QuoteModel order;
	private PriceSnapshot priceSnapshot;
	
	/**
	 * The single constructor sets up the Contract to use for the calculations.
	 */
	public ContractEntry(VirtualPLEngine E,Contract contract)
	{
		super();
		// The engine is only checked for null; it is not kept.
		Objects.requireNonNull(E);

		this.contract = contract;
		// A snapshot is built even for a null contract, since empty legs also get an entry object.
		priceSnapshot = new PriceSnapshot(contract);
	}
	/**
	 * Simply returns the price: i.e. if the last price is valid, returns that, if settle price
	 * is valid, returns that instead, and if nothing better is available, the reference price
	 * is used.
	 */
	public double getPrice()
	{
		// Fallback order: last, then settle, then reference; the result is NaN only if all three
		// are NaN.
		double result = priceSnapshot.last;
		
		// if there are no prices, try the others
		if(Double.isNaN(result))result = priceSnapshot.settlePrice;
		if(Double.isNaN(result))result = priceSnapshot.price;
		
		return result;
	}
	/**
	 * Simply updates the underlying position engine with the quotedata order that it contains.
	 */
	public void refresh()
	{
		// Without a quote nothing changes, and the snapshot keeps its earlier values.
		if(order == null)return;
		
		priceSnapshot.update(order);
		// The position receives the new tick only once it has been built.
		if(position != null)position.setReferenceTick(priceSnapshot,true);
	}
	/**
	 * Retrieves the best known bid price.
	 */
	public double getFirstValue()
	{
		return priceSnapshot.bid;
	}
	/**
	 * Retrieves the best known ask price.
	 */
	public double getSecondValue()
	{
		return priceSnapshot.ask;
	}
}
