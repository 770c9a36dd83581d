/*
 * Callback that receives each rebuilt list from PositionFeed.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectListView;

public interface PositionListener
{
	void onPositions(ObjectListView positions);
}
