package CVS.r.i.order;

import CVS.r.order.MultiLegOrder;

/**
 * Creates and releases the tree-shaped order editors.
 */
public class OrderControlFactory
{
	private static final OrderControlFactory instance=new OrderControlFactory();
	public static OrderControlFactory getInstance()
	{
		return instance;
	}
	/**
	 * A null model gives a single order built from order; locked bars every type change.
	 */
	public OrderControl createControl(MultiLegOrder order,TreeNode2 model,boolean locked)
	{
		return new OrderPanel(order,model,locked);
	}
	public void releaseControl(OrderControl control)
	{
		if(control instanceof OrderPanel)((OrderPanel)control).release();
	}
}
