/*
 * Base tree node that holds only an order type and reports no value and no children. Leaf and
 * branch nodes override these answers. The owner argument is not stored.
 */
package CVS.r.i.order;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;

class TypedNode extends LifecycleObject implements TreeNode2
{
	private OrderType type;

	public TypedNode(OrderPanel owner,OrderType type)
	{
		super();
		this.type=type;
	}

	@Override
	public void release()
	{
		if(isReleased2())return;
		super.release();
	}
	
	@Override
	public OrderType getType()
	{
		return type;
	}

	@Override
	public MultiLegOrder getValue()
	{
		return null;
	}

	@Override
	public int getChildCount()
	{
		return 0;
	}

	@Override
	public TreeNode2 getChild(int index)
	{
		return null;
	}
}
