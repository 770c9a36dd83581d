/*
 * Collects order, item, fill and balance changes from the order entry module between timer ticks
 * and sends them to the module's order store in one batch per execute call. The enqueue methods
 * and execute are all synchronized on the queue, so a change is either in the current batch or
 * waits for the next. execute sends removals, then additions, replacements, fill directives and
 * account balances, and empties every collection afterwards. Replacements travel as pairs so the
 * new entry takes over the old one's identifier, and positions are keyed per account so only the
 * latest snapshot is sent.
 */
package CVS.orderentry4;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.Pair2;
import CVS.order.AccountField;
import CVS.r.api.OrderConverter;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ScheduledTask;

import java.util.Iterator;
import java.util.Objects;

/**
 * <h4>Description</h4>
 * Tracks queued order operations.
 */
class OrderEntryUpdateQueue
		extends ScheduledTask
{

	/**
	 * execute reads its orderStore on every run, which is why the module clears that field only
	 * after the final flush and cancellation.
	 */
	final OrderEntryModule owner;

	private ObjectList addedItems;

	private ObjectList addedOrders;

	private ObjectList removedItems;

	private ObjectList removedOrders;

	/**
	 * Holds Pair2 entries with the old item as key and the new one as value; replacedOrders uses
	 * the same layout.
	 */
	private ObjectList replacedItems;

	private ObjectList replacedOrders;

	private ObjectList fills;

	/**
	 * Keyed by account descriptor, so a second addPosition for the same account before the next
	 * run overwrites the first.
	 */
	private NullSafeHashtable positions;

	/**
	 * Class constructor.
	 * @param owner the owning module
	 */
	public OrderEntryUpdateQueue(final OrderEntryModule owner)
	{
		super();
		addedItems = new ObjectList();
		addedOrders = new ObjectList();
		removedItems = new ObjectList();
		removedOrders = new ObjectList();
		replacedItems = new ObjectList();
		replacedOrders = new ObjectList();
		fills = new ObjectList(1);
		positions = new NullSafeHashtable();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void cancelSafely()
	{
		// Returns at once when already cancelled, so the collections are released only once;
		// anything still pending is dropped here, which is why the module flushes first.
		if (isCancelled())
		{
			return;
		}
		addedItems.release();
		addedOrders.release();
		removedItems.release();
		removedOrders.release();
		replacedItems.release();
		replacedOrders.release();
		fills.release();
		positions.clear();
		super.cancelSafely();
	}

	/**
	 * Adds an order.
	 * @param item the item to be added
	 */
	public synchronized void addItem(final OrderEntry item)
	{
		addedItems.add(item);
	}

	/**
	 * Adds an order.
	 * @param order the order to be added
	 */
	public synchronized void addOrder(final CVSOrder order)
	{
		addedOrders.add(order);
	}

	/**
	 * Replaces an existing item.
	 * @param oldItem the item to be replaced
	 * @param newItem the new item
	 */
	public synchronized void replaceItem(final OrderEntry oldItem, final OrderEntry newItem)
	{
		replacedItems.add(new Pair2(oldItem, newItem));
	}

	/**
	 * Replaces an existing order.
	 * @param oldOrder the order to be replaced
	 * @param newOrder the new order
	 */
	public synchronized void replaceOrder(final CVSOrder oldOrder, final CVSOrder newOrder)
	{
		replacedOrders.add(new Pair2(oldOrder, newOrder));
	}

	/**
	 * Removes an existing item.
	 * @param item the item to be removed
	 */
	public synchronized void removeItem(final OrderEntry item)
	{
		removedItems.add(item);
	}

	/**
	 * Removes an existing order.
	 * @param order the order to be removed
	 */
	public synchronized void removeOrder(final CVSOrder order)
	{
		removedOrders.add(order);
	}

	/**
	 * Fills an order.
	 * @param order the order to be filled
	 * @param isPartialFill the fill flag
	 * @param quantity the fill quantity
	 */
	public synchronized void fillOrder(final CVSOrder order, final boolean isPartialFill, int quantity)
	{
		// The queue passes itself as owner; FillRecord only checks that it is non-null.
		fills.add(new FillRecord(this, order, isPartialFill,quantity));
	}

	/**
	 * Adds a new account position.
	 * @param account the new position
	 */
	public synchronized void addPosition(final AccountStatusCache account)
	{
		final AccountDescription key = account.count();
		positions.put(key.getDescriptor(), account);
	}

	@Override
	public synchronized void execute()
	{
		// Steps run in a fixed order, removals before additions and then replacements, fills and
		// balances; a Throwable in any step skips the remaining steps for this run.
		try
		{
			if (removedOrders.size() > 0)
			{
				final ObjectList list = new ObjectList();
				for (final Iterator i = removedOrders.iterator(); i.hasNext();)
				{
					final CVSOrder order = (CVSOrder) i.next();
					list.add(OrderConverter.toOrder(order));
				}
				owner.orderStore.removeOrders(list.getView());
			}
			if (removedItems.size() > 0)
			{
				// These local lists shadow the fills field only inside this block; the fill loop
				// further down reads the field. An entry that is both a FilledOrder and an
				// OpenOrder lands in both lists, and both store calls run even when one list is
				// empty.
				final ObjectList fills = new ObjectList();
				final ObjectList opens = new ObjectList();
				for (final Iterator i = removedItems.iterator(); i.hasNext();)
				{
					final OrderEntry item = (OrderEntry) i.next();
					if (item instanceof FilledOrder)
					{
						fills.add(OrderConverter.toRecord((FilledOrder) item));
					}
					if (item instanceof OpenOrder)
					{
						opens.add(OrderConverter.toDraft((OpenOrder) item));
					}
				}
				owner.orderStore.removeFills(fills.getView());
				owner.orderStore.removeOpenPositions(opens.getView());
			}
			if (addedOrders.size() > 0)
			{
				final ObjectList list = new ObjectList();
				for (final Iterator i = addedOrders.iterator(); i.hasNext();)
				{
					final CVSOrder order = (CVSOrder) i.next();
					list.add(OrderConverter.toOrder(order));

				}
				owner.orderStore.addOrders(list.getView());
			}
			if (addedItems.size() > 0)
			{
				final ObjectList fills = new ObjectList();
				final ObjectList opens = new ObjectList();
				for (final Iterator i = addedItems.iterator(); i.hasNext();)
				{
					final OrderEntry item = (OrderEntry) i.next();
					if (item instanceof FilledOrder)
					{
						fills.add(OrderConverter.toRecord((FilledOrder) item));
					}
					if (item instanceof OpenOrder)
					{
						opens.add(OrderConverter.toDraft((OpenOrder) item));
					}
				}
				owner.orderStore.addFills(fills.getView());
				owner.orderStore.addOpenPositions(opens.getView());
			}
			// store the key value in the new order
			for (final Iterator i = replacedOrders.iterator(); i.hasNext();)
			{
				final Pair2 pair = (Pair2) i.next();
				final CVSOrder oldOrder = (CVSOrder) pair.getKey();
				final CVSOrder newOrder = (CVSOrder) pair.getValue();
				// The tag is copied before conversion, so the converted order sent to updateOrder
				// carries the old order's link value.
				newOrder.setTag(OrderLinkType.THIS_ORDER, oldOrder
						.getTag(OrderLinkType.THIS_ORDER));
				owner.orderStore.updateOrder(OrderConverter.toOrder(newOrder));
			}
			// carry the old ID over to the new item
			for (final Iterator i = replacedItems.iterator(); i.hasNext();)
			{
				final Pair2 pair = (Pair2) i.next();
				final OrderEntry oldItem = (OrderEntry) pair.getKey();
				final OrderEntry newItem = (OrderEntry) pair.getValue();
				newItem.setOrderId(oldItem.getOrderId());
				// As in the removal and addition paths, an item matching both types triggers both
				// updates.
				if (newItem instanceof FilledOrder)
				{
					owner.orderStore.updateFill(OrderConverter.toRecord((FilledOrder) newItem));
				}
				if (newItem instanceof OpenOrder)
				{
					owner.orderStore.updateOpenPosition(OrderConverter.toDraft((OpenOrder) newItem));
				}
			}
			for (final Iterator i = fills.iterator(); i.hasNext();)
			{
				final FillRecord r = (FillRecord) i.next();
				final CVSOrder order = r.getOrder();
				final boolean isPartialFill = r.isPartial();
				int quantity = r.getQuantity();
				// The partial flag here is the use-default choice the panel took from the fill
				// dialog.
				owner.orderStore.forceOrderToBeFilled(OrderConverter.toOrder(order), isPartialFill,quantity);
			}
			for (Iterator i=positions.values().iterator();i.hasNext();)
			{
				// Each account sends two amounts, SOD_ENDING_BALANCE and SECURITIES_ON_DEPOSIT,
				// both addressed by the account converted from count.
				AccountStatusCache p=(AccountStatusCache) i.next();				
				double sodEnding=p.isReady().getValue(AccountField.SOD_ENDING_BALANCE).getAmount();
				owner.orderStore.setAccountBalance(OrderConverter.toSecurity(p.count()), sodEnding);
				double onDeposit=p.isReady().getValue(AccountField.SECURITIES_ON_DEPOSIT).getAmount();
				owner.orderStore.setSecurityDeposit(OrderConverter.toSecurity(p.count()), onDeposit);
			}
		}
		catch (Throwable e)
		{
			//force stack output
			e.printStackTrace();
		}

		// Clearing runs after the catch, so every collection is emptied each run, including
		// entries not yet sent when a Throwable stopped the batch.
		addedItems.clear();
		addedOrders.clear();
		removedItems.clear();
		removedOrders.clear();
		replacedItems.clear();
		replacedOrders.clear();
		fills.clear();
		positions.clear();
	}

}
