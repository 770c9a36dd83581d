package CVS.contingency;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.OrderStatus;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.order.algo.FixedSplitQuantity;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;

import java.util.Iterator;

/**
 * The interrogator provides an interface to accessing information
 *   about the contents of a contingent order.  Compound contingencies
 *   are walked through recursively.
 *
 */

public class ContainerInterrogator extends LifecycleObject
{
	/**
	 * The constructor sets at most one of order and position. With neither set, every query
	 * returns 0, null or an empty list.
	 */
	private ContingencyOrder order = null;
	private SimpleContingency position = null;

	/**
	 * Constructs an interrogator to operate upon a contingency.  The object can
	 *    be an order wrapper or a simple contingency.
	 *
	 * @param mine        the contingency that is to be interrogated
	 */

	public ContainerInterrogator(OrderContingency mine)
	{
		if (mine == null)
		{
			// empty interrogator
		}
		else
		{
			// Any other OrderContingency kind leaves both fields null, the same as null input.
			if (mine instanceof ContingencyOrder)
				order = (ContingencyOrder) mine;
			else if (mine instanceof SimpleContingency)
				position = (SimpleContingency) mine;
		}
	}

    @Override
	public void release()
	{
		// Repeated release calls are ignored.
		if (isReleased2())
			return;
		position = null;
		order = null;
		super.release();
	}

	/**
	 * Returns the number of quantity that is not yet placed in the market for execution.
	 *    Inactive contingencies are also accounted for.
	 */

	public int getUnplacedQuantity()
	{
		int qty = 0;
		// Only one of these branches can run, because the constructor sets a single field.
		if (order != null)
			qty = sumUnplacedOrders(order);
		if (position != null)
			qty = sumUnplacedPositions(position);
		return qty;
	}

	/**
	 * Returns the number of quantity on a linked or OTO order that is not yet
	 *   placed in the market for execution.  This method is to be used with linked
	 *   orders only to assemble information about the pending quantity.
	 */

	public int getEntryPendingQuantity()
	{
		int qty = 0;
		if (order != null)
			qty = sumEntryQuantity(order);
		return qty;
	}

	// recursive contingency interrogation for the market quantity with
	//   outstanding orders, the unplaced state only

	private int sumUnplacedOrders(ContingencyOrder root)
	{
		int qty = 0;

		try
		{
			// Only enabled positions are walked. Disabled children add nothing to the sum.
			if (root instanceof CompoundContingency)
			{
				CompoundContingency cc = (CompoundContingency) root;
				ObjectListView positions = cc.getEnabledPositions();
				for (int i=0; i<positions.size(); i++)
				{
					ContingencyOrder coi = (ContingencyOrder) positions.get(i);
					// A child's failure is caught and reported inside its own call, so its
					// siblings are still summed.
					qty += sumUnplacedOrders(coi);
				}
			}
			else
			{
				// Each exit counts both the active and the inactive unplaced quantity.
				for (int i=0; i<root.getExitCount(); i++)
					qty += root.computeExitAvailable(PositionState.UNPLACED_ACTIVE, i)
						  + root.computeExitAvailable(PositionState.UNPLACED_INACTIVE, i);
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for unplaced quantity");
		}

		return qty;
	}

	// sums the total quantity of the position's linked orders that are not deleted

	private int sumUnplacedPositions(SimpleContingency position)
	{
		int qty = 0;
		try
		{
			if (position != null)
			{
				ObjectListView orders = position.getLinkedOrders();
				if (orders != null)
				{
					// Iterating under the list's monitor keeps the read consistent with writers
					// that lock it.
					synchronized(orders.getList())
					{
						for (int i=0; i<orders.size(); i++)
						{
							CVSOrder order = (CVSOrder) orders.get(i);
							// Deleted unplaced orders are skipped. All others count their full
							// total quantity, not the remaining quantity.
							if (order.getState() == OrderStatus.UNPLACED_DELETED)
								continue;

							qty += order.getTotalQty();
						}
					}
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for unplaced quantity");
		}

		return qty;
	}

	// calculates the unplaced quantity for an order leg

	private int sumEntryQuantity(ContingencyOrder order)
	{
		int qty = 0;

		try
		{
			if (order != null)
			{
				ObjectListView orders = order.getLinkedOrders();
				if (orders != null)
				{
					synchronized(orders.getList())
					{
						for (int i=0; i<orders.size(); i++)
						{
							CVSOrder pending = (CVSOrder) orders.get(i);
							if (pending.getState() == OrderStatus.UNPLACED_DELETED)
								continue;

							qty += pending.getTotalQty();
						}
					}
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for unplaced quantity");
		}

		return qty;
	}

	/**
	 * Returns the number of quantity that is placed in the market and waiting to be executed.
	 *    Inactive contingencies are also accounted for.
	 */

	public int getPlacedQuantity()
	{
		int qty = 0;
		if (order != null)
			qty = sumPlacedOrders(order);
		if (position != null)
			qty = sumPlacedPositions(position);
		return qty;
	}

	/**
	 * Returns the working quantity for an exit leg
	 *
	 * @return the number of shares remaining on the exit orders that are not canceled
	 */

	public int getExitPlacedQuantity()
	{
		int qty = 0;
		if (order != null)
			qty = sumExitPlacedQuantity(order);
		return qty;
	}

	// recursive contingency interrogation for the market quantity with
	//   working orders only

	private int sumPlacedOrders(ContingencyOrder root)
	{
		int qty = 0;

		try
		{
			if (root instanceof CompoundContingency)
			{
				CompoundContingency cc = (CompoundContingency) root;
				ObjectListView positions = cc.getEnabledPositions();
				for (int i=0; i<positions.size(); i++)
				{
					ContingencyOrder coi = (ContingencyOrder) positions.get(i);
					qty += sumPlacedOrders(coi);
				}
			}
			else if (root instanceof ScaleOutStrategy)
			{
				ScaleOutStrategy so = (ScaleOutStrategy) root;
				qty += sumScaleOutPlacedQuantity(so);
			}
			else
			{
				for (int i=0; i<root.getExitCount(); i++)
					qty += root.computeExitAvailable(PositionState.PLACED, i);
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed quantity");
		}

		return qty;
	}

	// calculates the placed non-filled quantity for a scale-out strategy

	private int sumScaleOutPlacedQuantity(ScaleOutStrategy root)
	{
		int qty = 0;

		try
		{
			AbstractOrder algo = root.getOrderInfo();
			int n = 0;
			// An algo of any other type leaves n at 0, so the sum is 0. Level ids are 1-based,
			// from 1 to n.
			if (algo instanceof FixedSplitQuantity)
			{
				FixedSplitQuantity fsq = (FixedSplitQuantity) algo;
				n = fsq.getNumberOfLevels();
			}
			else if (algo instanceof ExplicitSplitQuantity)
			{
				ExplicitSplitQuantity esq = (ExplicitSplitQuantity) algo;
				n = esq.getNumberOfLevels();
			}
			for (int i=1; i<=n; i++)
			{
				String lid = root.getLevelOrderId(i);
			    CVSOrder order = root.findOrder(root.getAccount(), lid);
			    // Levels with no order found are skipped.
			    if (order == null)
			    	continue;

			    qty += order.getRemainingQty();
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for Scale-out placed quantity");
		}

		return qty;
	}

	// summing the remaining quantity of the position's entry orders

	private int sumPlacedPositions(SimpleContingency position)
	{
		int qty = 0;
		try
		{
			// collectEntryOrders always returns a list, possibly empty.
			ObjectList holder = collectEntryOrders(position);
			if (holder != null)
			{
				for (int i=0; i<holder.size(); i++)
				{
					CVSOrder order = (CVSOrder) holder.get(i);
					qty += order.getRemainingQty();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed quantity");
		}

		return qty;
	}

	// interrogation of the OCO/OCA contingency

	private int sumExitPlacedQuantity(ContingencyOrder order)
	{
		int qty = 0;
		try
		{
			ObjectList holder = collectExitOrders(order);
			if (holder != null)
			{
				for (int i=0; i<holder.size(); i++)
				{
					CVSOrder myOrder = (CVSOrder) holder.get(i);
					qty += myOrder.getRemainingQty();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed quantity");
		}

		return qty;
	}

	/**
	 * Returns the list of orders that make up the entry action.
	 */

	public ObjectList getPlacedOrders()
	{
		// Never returns null. An empty interrogator gets a new empty list.
		ObjectList list = null;
		if (order != null)
			list = collectPlacedOrders(order);
		else if (position != null)
			list = collectEntryOrders(position);
		else
			list = new ObjectList(1);

		return list;
	}

	/**
	 * Returns the list of orders that make up the exit contingency.  Canceled
	 *   orders are left out.
	 */

	public ObjectList getExitPlacedOrders()
	{
		ObjectList list = null;
		if (order != null)
			list = collectExitOrders(order);
		else
			list = new ObjectList(1);

		return list;
	}

	// collect the placed orders for the given root

	private ObjectList collectPlacedOrders(ContingencyOrder root)
	{
		// Returns before the try block, so the scale-out helper reports its own errors.
		if (root instanceof ScaleOutStrategy)
		{
			ScaleOutStrategy so = (ScaleOutStrategy) root;
			return collectScaleOutPlacedOrders(so);
		}

		ObjectList list = new ObjectList(1);
		try
		{
			// a compound's orders are those of its enabled components, as sumPlacedOrders counts them
			if (root instanceof CompoundContingency)
			{
				ObjectListView positions = ((CompoundContingency) root).getEnabledPositions();
				for (int i=0; i<positions.size(); i++)
					list.addAll(collectPlacedOrders((ContingencyOrder) positions.get(i)).getView());
			}
			for (int i=0; i<root.getExitCount(); i++)
			{
				CVSOrder order = root.getExitOrder(i);
				// Exit slots without an order are skipped. Only orders that OrderStatusHelper
				// reports as working are kept.
				if (order == null)
					continue;
				if (OrderStatusHelper.isWorking(order))
					list.add(order);
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed orders");
		}
		return list;
	}

	// collect placed and working orders for a Scale-out strategy

	private ObjectList collectScaleOutPlacedOrders(ScaleOutStrategy root)
	{
		ObjectList list = new ObjectList(1);
		try
		{
			AbstractOrder algo = root.getOrderInfo();
			int n = 0;
			if (algo instanceof FixedSplitQuantity)
			{
				FixedSplitQuantity fsq = (FixedSplitQuantity) algo;
				n = fsq.getNumberOfLevels();
			}
			else if (algo instanceof ExplicitSplitQuantity)
			{
				ExplicitSplitQuantity esq = (ExplicitSplitQuantity) algo;
				n = esq.getNumberOfLevels();
			}

			for (int i=1; i<=n; i++)
			{
				String lid = root.getLevelOrderId(i);
			    CVSOrder order = root.findOrder(root.getAccount(), lid);
			    if (order == null)
			    	continue;

			    if (OrderStatusHelper.isWorking(order))
			    	list.add(order);
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for Scale-out placed orders");
		}

		return list;
	}

	// collect the entry orders for a simple position

	private ObjectList collectEntryOrders(SimpleContingency position)
	{
		ObjectList list = new ObjectList(1);
		try
		{
			ObjectListView holder = position.getUnfilledOrders(ContingencyRole.ENTRY);
			if (holder != null)
			{
				synchronized (holder.getList())
				{
					// The result is a new list filled under the lock, so callers can iterate it
					// without holding the source list's monitor.
					list.addAll(holder);
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed orders");
		}
		return list;
	}

	// collect the exit orders that are not canceled

	private ObjectList collectExitOrders(ContingencyOrder order)
	{
		ObjectList list = new ObjectList(1);

		try
		{
			ObjectListView holder = order.getUnfilledOrders(ContingencyRole.EXIT);
			if (holder != null)
			{
				synchronized (holder.getList())
				{
					Iterator i = holder.iterator();
					while (i.hasNext())
					{
						CVSOrder myOrder = (CVSOrder) i.next();
						// Only CANCELED orders are excluded. Orders in any other state are
						// returned.
						if (myOrder.getState() == OrderStatus.CANCELED)
							continue; // skip canceled exit orders
						list.add(myOrder);
					}
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for OCO Entry placed orders");
		}

		return list;
	}

	// collect placed positions on a simple position root

	private ObjectList collectPlacedPositions(SimpleContingency position)
	{
		ObjectList list = new ObjectList(1);
		try
		{
			ObjectListView holder = position.collectOrders(ContingencyRole.ENTRY);
			if (holder != null)
			{
				synchronized (holder.getList())
				{
					list.addAll(holder);
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed positions");
		}

		return list;
	}

	// collect placed positions on OCO root

	private ObjectList collectExitPositions(ContingencyOrder order)
	{
		ObjectList list = new ObjectList(1);

		try
		{
			ObjectListView holder = order.collectOrders(ContingencyRole.EXIT);
			if (holder != null)
			{
				synchronized (holder.getList())
				{
					list.addAll(holder);
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for placed positions");
		}

		return list;
	}

	/**
	 * Returns the total count of shares that entered the OCO contingency.
	 */

	public int getEntryTotalQuantity()
	{
		int qty = 0;
		if (order != null)
		{
			qty = entryQuantityOf(order);
		}
		if (position != null)
		{
			qty = sumAllQuantities(position);
		}
		return qty;
	}

	/**
	 * Returns the total quantity of shares that is installed on the OCO contingency.
	 */

	public int getTotalQuantity()
	{
		int qty = 0;
		if (order != null)
		{
			qty = sumTotalQuantities(order);
		}
		return qty;
	}

	// get the entry quantity for a specific order

	private int entryQuantityOf(ContingencyOrder order)
	{
		int qty = 0;
		try
		{
			if (order == null)
				return qty;

			// get the underlying order

			CVSOrder main = order.getOrderForEntry();
			if (main != null)
			{
				// Entry quantity is the contingent order's total minus the restored quantity.
				// Example: 1000 total with 300 restored gives 700. With no contingent order, the
				// result is 0.
				qty = main.getTotalQty();
				qty -= order.getFilledQuantityAtAttach();
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for entry total quantity");
		}

		return qty;
	}

	// total quantity across all position states for a simple contingency

	private int sumAllQuantities(SimpleContingency position)
	{
		// Ignores its argument. The public getters read the position field, and the sum is
		// unplaced + placed + filled.
		int qty = 0;
		qty += getUnplacedQuantity();
		qty += getPlacedQuantity();
		qty += getFilledQuantity();
		return qty;
	}

	// total quantity across all position states for an OCO

	private int sumTotalQuantities(ContingencyOrder order)
	{
		// Ignores its argument. Example: 300 pending on entry orders plus 200 working on exits
		// gives 500, plus the pending quantity.
		int qty = 0;
		qty += getEntryPendingQuantity(); // entry quantity on linked orders not yet placed in the market
		qty +=	getExitPlacedQuantity(); // shares working on the OCO exit order(s)
		qty += getPendingQuantity();
		return qty;
	}

	/**
	 * Returns the filled quantity for the a whole contingency.
	 */

	public int getFilledQuantity()
	{
		int qty = 0;

		if (order != null)
			qty = sumEntryFilled(order);

		if (position != null)
			qty = zeroPositionQuantity(position);

		return qty;
	}

	/**
	 * Returns the pending quantity for a contingency.
	 */

	public int getPendingQuantity()
	{
		int qty = 0;

		if (order != null)
			qty = zeroOrderQuantity(order);

		return qty;
	}

	// for a contingency order, the filled quantity is taken to be
	//   in the entry order only

	private int sumEntryFilled(ContingencyOrder order)
	{
		int qty = 0;

		try
		{
			if (order != null)
			{
				qty += order.getEntryFilledQuantity();
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for entry filled quantity");
		}

		return qty;
	}

	private int zeroPositionQuantity(SimpleContingency position)
	{
		// not implemented
		return 0;
	}

	private int zeroOrderQuantity(ContingencyOrder order)
	{
		// not implemented
		return 0;
	}

	/**
	 * Returns the exit state filled quantity contained in the root object.
	 */

	public int getExitFilledQuantity()
	{
		int qty = 0;
		if (order != null)
		{
			qty = sumExitFilled(order);
		}
		if (position != null)
		{
			qty = sumExitFilledPositions(position);
		}
		return qty;
	}

	/**
	 * Returns the position (internal state) exit filled quantity contained in the root object.
	 */

	public int getExitPositionFilledQuantity()
	{
		int qty = 0;

		if (order != null)
		{
			qty = sumExitFilledOrderPositions(order);
		}

		return qty;
	}

	private int sumExitFilled(ContingencyOrder order)
	{
		int qty = 0;
		try
		{
			if (order == null)
				return qty;

			// the separate treatment for scale out

			if (order instanceof ScaleOutStrategy)
			{
				ScaleOutStrategy so = (ScaleOutStrategy) order;
				return sumScaleOutExitFilled(so);
			}

			return order.getFilledQuantityTotal();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for exit filled quantity");
		}

		return qty;
	}

	// calculate the actual filled quantity on a Scale-out exit

	private int sumScaleOutExitFilled(ScaleOutStrategy root)
	{
		int qty = 0;
		try
		{
			AbstractOrder algo = root.getOrderInfo();
			int n = 0;
			if (algo instanceof FixedSplitQuantity)
			{
				FixedSplitQuantity fsq = (FixedSplitQuantity) algo;
				n = fsq.getNumberOfLevels();
			}
			else if (algo instanceof ExplicitSplitQuantity)
			{
				ExplicitSplitQuantity esq = (ExplicitSplitQuantity) algo;
				n = esq.getNumberOfLevels();
			}
			for (int i=1; i<=n; i++)
			{
				String lid = root.getLevelOrderId(i);
			    CVSOrder order = root.findOrder(root.getAccount(), lid);
			    if (order == null)
			    	continue;

			    // Only level orders that are filled or partially filled add their filled quantity.
			    if (OrderStatusHelper.isFilledOrPartiallyFilled(order))
			    	qty += order.getFilledQty();
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for Scale-out exit filled quantity");
		}

		return qty;
	}

	private int sumExitFilledPositions(SimpleContingency position)
	{
		int qty = 0;
		try
		{
			// Sums the order quantity of each entry position, whatever its fill state.
			ObjectList holder = collectPlacedPositions(position);
			if (holder != null)
			{
				for (int i=0; i<holder.size(); i++)
				{
					OrderEntry pos = (OrderEntry) holder.get(i);
					qty += pos.getOrderQuantity();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for exit filled quantity");
		}

		return qty;
	}

	// sum up the placed share count on the POSITION exit

	private int sumExitFilledOrderPositions(ContingencyOrder order)
	{
		int qty = 0;
		try
		{
			ObjectList holder = collectExitPositions(order);
			if (holder != null)
			{
				for (int i=0; i<holder.size(); i++)
				{
					OrderEntry pos = (OrderEntry) holder.get(i);
					qty += pos.getOrderQuantity();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for exit filled quantity");
		}

		return qty;
	}

	/**
	 * Sets the cancel-on-unregister flag for the contingency.
	 */

	public void enableCancelOnUnregister()
	{
		if (order != null)
			applyCancelOnUnregister(order, true);

		if (position != null)
			applyCancelOnUnregisterPosition(position, true);

	}

	/**
	 * Turns off the cancel-on-unregister flag for the contingency.
	 */

	public void disableCancelOnUnregister()
	{
		if (order != null)
			applyCancelOnUnregister(order, false);

		if (position != null)
			applyCancelOnUnregisterPosition(position, false);
	}

	// arbitrary contingency tree cancel-on-unregister flag toggle

	private void applyCancelOnUnregister(ContingencyOrder root, boolean enable)
	{
		if (root == null)
			return;

		try
		{
			// Compound roots recurse over enabled positions only. Disabled children keep their
			// current setting.
			if (root instanceof CompoundContingency)
			{
				// recursive contingency walk-through over the enabled positions

				CompoundContingency cc = (CompoundContingency) root;
				ObjectListView positions = cc.getEnabledPositions();
				for (int i=0; i<positions.size(); i++)
				{
					ContingencyOrder coi = (ContingencyOrder) positions.get(i);
					applyCancelOnUnregister(coi, enable);
				}
			}
			else
			{
				// setting the cancel-on-unregister property on all the exit
				//    contingencies

				for (int i=0; i<root.getExitCount(); i++)
					root.getExit(i).setEnabled(enable);
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - skip cancel at unregister");
		}
	}

	// apply cancel-on-unregister flag to the position

	private void applyCancelOnUnregisterPosition(SimpleContingency position, boolean enable)
	{
		if (position == null)
			return;

		try
		{
			// For a simple position, the flag is carried by the replicated setting: a replicated
			// position leaves its orders working when it is unregistered.
			position.setReplicated(!enable);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - skip cancel at unregister");
		}
	}

	/**
	 * Returns a member of the contingency structure from the given order identifier.
	 */

	public OrderContingency getMember(OrderType orderId)
	{
		OrderContingency member = null;

		if (order != null)
			member = findMember(order, orderId);

		if (position != null)
			member = findMemberInPosition(position, orderId);

		return member;
	}

	// find the member of a component tree

	private OrderContingency findMember(ContingencyOrder root, OrderType orderId)
	{
		ContingencyOrder member = null;
		try
		{
			if (root == null)
				return member;

			// Only compound roots are searched. Any other root yields null.
			if (root instanceof CompoundContingency)
			{
				CompoundContingency groupRoot = (CompoundContingency) root;
				member = groupRoot.getComponent(orderId);
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "CONT - interrogate for member: " + orderId);
		}

		return member;
	}

	// finding a member of a simple contingency structure

	private OrderContingency findMemberInPosition(SimpleContingency root, OrderType orderId)
	{
		// not implemented
		return null;
	}

}
