package CVS.deviations.table;

import CVS.order.Side;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;

/**
 * Stand-in item that carries only a label and reports no data.
 */
public class NullOrderItem extends TreeNode2
{
	public NullOrderItem(String message)
	{
		super(message);
	}
	
	@Override
	public void addChild(TreeNode2 _child)
	{
	}
	
	/**
	 * Label-only rows can never be selected or edited.
	 */
	@Override
	public boolean isSelectable()
	{
		return false;
	}
	
	@Override
	public boolean isEditable()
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
	public Object getValue(OrderColumn _field)
	{
		return null;
	}
	
	@Override
	public void removeChild(TreeNode2 _child)
	{
	}
	
	@Override
	public CVS.contract.Contract getInstrument()
	{ return null; }
	
	@Override
	public CVS.trading.orders.positions.Timestamp2 getOrderTime()
	{ return null; }
	
	@Override
	public double getBidPrice()
	{ return 0.0; }
	
	@Override
	public double getAskPrice()
	{ return 0.0; }
	
	@Override
	public double getHighPrice()
	{ return 0.0; }
	
	@Override
	public double getLowPrice()
	{ return 0.0; }
	
	@Override
	public double getOpenPrice()
	{ return 0.0; }
	
	@Override
	public double getClosePrice()
	{ return 0.0; }
	
	@Override
	public double getLastTick()
	{ return 0.0; }
	
	@Override
	public double getSettlementValue()
	{ return 0.0; }
	
	@Override
	public int getTotalQuantity()
	{ return 0; }
	
	@Override
	public int getOutrightQty()
	{ return 0; }
	
	@Override
	public int getSpreadQty()
	{ return 0; }
	
	@Override
	public int getPendingQty()
	{ return 0; }
	
	@Override
	public CVS.trading.orders.positions.NetPosition getPositionGroup()
	{ return null; }
	
	@Override
	public Side getSide()
	{ return null; }
	
	@Override
	public CVS.trading.orders.positions.Timestamp2 getOrderDate()
	{ return null; }
	
	@Override
	public double getPrice()
	{ return 0.0; }
	
	@Override
	public double getStrike()
	{ return 0.0; }
	
	@Override
	public CVS.trading.orders.positions.Timestamp2 getExpiry()
	{ return null; }
}
