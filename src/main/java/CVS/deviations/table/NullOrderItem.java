/*
 * Tree node that only shows a message. Every query about an order or position returns null, false
 * or zero, and every child or update notification is ignored, so table code can handle it like any
 * other node.
 */
package CVS.deviations.table;

import CVS.order.Side;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;

/**
 * Stand-in item that carries only a label and reports no data.
 */
public class NullOrderItem extends TreeNode2
{
	/**
	 * The message is passed to TreeNode2 and serves as this node's label.
	 */
	public NullOrderItem(String message)
	{
		super(message);
	}
	
	@Override
	public void onPositionAdded(TreeNode2 _child)
	{
	}
	
	@Override
	public boolean hasStocksPosition()
	{
		return false;
	}
	
	@Override
	public boolean hasFuturesPosition()
	{
		return false;
	}

	@Override
	public void applyToItem(UpdateType data)
	{
	}
	
	@Override
	public String getText(OrderColumn _field)
	{
		return null;
	}
	
	@Override
	public Object getCellValue(OrderColumn _field)
	{
		return null;
	}
	
	@Override
	public void onPositionChanged(TreeNode2 _child)
	{
	}
	
	@Override
	public CVS.contract.Contract getContract()
	{ return null; }
	
	@Override
	public CVS.orderentry2.Timestamp2 getFirstFillDate()
	{ return null; }
	
	@Override
	public double getFuturesProfitLoss()
	{ return 0.0; }
	
	@Override
	public double getOptionsProfitLoss()
	{ return 0.0; }
	
	@Override
	public double getStocksProfitLoss()
	{ return 0.0; }
	
	@Override
	public double getTodayProfitLoss()
	{ return 0.0; }
	
	@Override
	public double getOptionValue()
	{ return 0.0; }
	
	@Override
	public double getStockValue()
	{ return 0.0; }
	
	@Override
	public double getLastTickValue()
	{ return 0.0; }
	
	@Override
	public double getSettlementValue()
	{ return 0.0; }
	
	@Override
	public int getTotalQuantity()
	{ return 0; }
	
	@Override
	public int getOutrightQuantity()
	{ return 0; }
	
	@Override
	public int getSpreadQuantity()
	{ return 0; }
	
	@Override
	public int getAbsoluteQuantity()
	{ return 0; }
	
	@Override
	public CVS.orderentry2.NetPosition getCommonGroup()
	{ return null; }
	
	@Override
	public Side getSide()
	{ return null; }
	
	@Override
	public CVS.orderentry2.Timestamp2 getOrderDate()
	{ return null; }
	
	@Override
	public double getAveragePrice()
	{ return 0.0; }
	
	@Override
	public double getStrike()
	{ return 0.0; }
	
	@Override
	public CVS.orderentry2.Timestamp2 getLastFillDate()
	{ return null; }
}
