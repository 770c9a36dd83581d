/*
 * Adds three things to a fill entry (order, price, quantity): the take account chosen in the fill
 * dialog, the strategy allocation data and the multi-leg fill ticket. FillDialog.getSelections
 * builds one per order.
 */
package CVS.orderentry3;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

/**
 * Result returned by the fill dialog for one order.
 */
public class FillDetail extends FillEntry
{
	private AccountDescription account;
	/**
	 * This is null when the order had no allocation display.
	 */
	private DoubleSeries marketData;
	private MultiLegOrder fillTicket;
	
	public FillDetail (AccountDescription account, CVSOrder order,	double price, int quantity
	    , DoubleSeries marketData, MultiLegOrder fillTicket)
	{
		super (order, price, quantity);
		this.account = account;
		this.marketData = marketData;
		this.fillTicket = fillTicket;
	}
	

	public AccountDescription getAccount () {
		return account;
	}

	public DoubleSeries getMarketData () {
		return marketData;
	}
	
	public MultiLegOrder getFillTicket() {
		return fillTicket;
	}
}
