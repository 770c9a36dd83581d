/*
 * Callbacks for the selection of an order node, with whether its type may change, and for size
 * changes.
 */
package CVS.r.i.order;

import CVS.r.order.MultiLegOrder;

public interface OrderListener
{
	void nodeSelected(MultiLegOrder node,boolean changeable);
	void sizeChanged(int width,int height);
}
