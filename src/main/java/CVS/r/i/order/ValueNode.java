/*
 * Leaf node whose type is always ORDER. A null value is replaced with a new order, so the value is
 * non-null until release sets it to null.
 */
package CVS.r.i.order;

import CVS.r.order.MultiLegOrder;

class ValueNode extends TypedNode
{
	private MultiLegOrder value;

	public ValueNode(OrderPanel owner,MultiLegOrder value)
	{
		super(owner,OrderType.ORDER);
		if(value==null)value=new MultiLegOrder();
		this.value=value;
	}
	
	@Override
	public void release()
	{
		if(isReleased2())return;
		value=null;
		super.release();
	}
	
	@Override
	public MultiLegOrder getValue()
	{
		return value;
	}
}
