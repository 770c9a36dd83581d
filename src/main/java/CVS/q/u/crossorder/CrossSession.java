/*
 * Ties one CrossOrder to its CrossListener under a generated name such as "Cross #3", and releases
 * both together. The name counter is static and shared across sessions without locking.
 */
package CVS.q.u.crossorder;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;

import java.awt.Component;

public class CrossSession extends LifecycleObject
{
	///////////////////////////////////////////////////////////////////////

	private static int count = 0;

	private CrossOrder crossOrder;
	private CrossListener listener;


	///////////////////////////////////////////////////////////////////////

	public CrossSession(Component owner, AccountDescription account, MultiLegOrder order)
	{
		String name = "Cross #" + ++count;

		this.crossOrder = new CrossOrder(name, account, order);
		// The listener must be created after crossOrder is set, because its constructor registers
		// through getCrossOrder().
		this.listener = new CrossListener(name, owner, this);
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;

		listener.release();
		crossOrder.release();
		super.release();
	}


	///////////////////////////////////////////////////////////////////////

	public void start()
	{
		this.crossOrder.start();
	}

	public CrossOrder getCrossOrder()
	{
		return this.crossOrder;
	}

	void dispose()
	{
		release();
	}
}
