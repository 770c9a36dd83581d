package CVS.orderentry4;

import CVS.LifecycleObject;
import CVS.r.api.AdminClient;
import CVS.r.api.AdminSession;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.TimerRegistry;

/**
 * <h4>Description</h4>
 * Order entry system.
 */
public class OrderEntryModule
		extends LifecycleObject
{

	/**
	 * Package-visible because OrderEntryUpdateQueue calls the store directly when it runs.
	 */
	AdminClient orderStore;

	private OrderEntryUpdateQueue queue;

	/**
	 * Class constructor.
	 */
	public OrderEntryModule()
	{
		orderStore=AdminSession.getInstance();
		queue = new OrderEntryUpdateQueue(this);
		// Every mutator below only enqueues. The registered timer group runs the queue repeatedly,
		// and that is when the store is called.
		TimerRegistry.getInstance().getGroup("Order Entry")
				.attachRepeating(queue, 100L, 100L);
	}

	@Override
	public void release()
	{
		if (isReleased2())
		{
			return;
		}
		// Pending operations are sent before cancelSafely releases the lists. orderStore is
		// cleared only afterwards because execute uses it.
		queue.execute();
		queue.cancelSafely();
		orderStore = null;
		super.release();
	}

	/**
	 * Adds an order.
	 * @param item
	 */
	public void addItem(final OrderEntry item)
	{
		queue.addItem(item);
	}

	/**
	 * Adds an order.
	 * @param order
	 */
	public void addOrder(final CVSOrder order)
	{
		queue.addOrder(order);
	}

	/**
	 * Replaces an existing order.
	 * @param oldItem
	 * @param newItem
	 */
	public void replaceItem(final OrderEntry oldItem, final OrderEntry newItem)
	{
		queue.replaceItem(oldItem, newItem);
	}

	/**
	 * Replaces an existing order.
	 * @param oldOrder
	 * @param newOrder
	 */
	public void replaceOrder(final CVSOrder oldOrder, final CVSOrder newOrder)
	{
		queue.replaceOrder(oldOrder, newOrder);
	}

	/**
	 * Removes an existing order.
	 * @param item
	 */
	public void removeItem(final OrderEntry item)
	{
		queue.removeItem(item);
	}

	/**
	 * Removes an existing order.
	 * @param order
	 */
	public void removeOrder(final CVSOrder order)
	{
		queue.removeOrder(order);
	}

	/**
	 * Forces an order to be filled.
	 * @param order the order to be filled
	 * @param useDefault the fill flag chosen by the user
	 * @param quantity the quantity chosen by the user
	 */
	public void fillOrder(final CVSOrder order, final boolean useDefault,final int quantity)
	{
		queue.fillOrder(order, useDefault, quantity);
	}

	/**
	 * Queues an account's balances for transmission.
	 * @param account the account status
	 */
	public void addPosition(final AccountStatusCache account)
	{
		queue.addPosition(account);
	}

	/**
	 * Transmits all queued operations immediately.
	 */
	public void flush()
	{
		// Runs synchronously on the caller's thread and waits for any enqueue in progress.
		queue.execute();
	}

}
