/*
 * Read-only view of a typed order tree: its type, its leaf value and its indexed children.
 */
package CVS.r.i.order;

import CVS.r.order.MultiLegOrder;

public interface TreeNode2
{
	OrderType getType();
	MultiLegOrder getValue();
	int getChildCount();
	TreeNode2 getChild(int index);
}
