/*
 * Turns order-entry menu choices into order operations. onResult receives a chosen label and the
 * selected value, which may be an order, an order record, a position, a contract or a list of
 * them. It matches the label against OrderAction labels and either opens a dialog or builds an
 * action through OrderActionFactory and submits it to the API session. Private static helpers
 * first reshape the selection into what each branch needs, prompting the user when more than one
 * candidate exists. Labels that match no branch go to the held NewOrderAction and then to a
 * rollover lookup. The trading mode is read from OrderEntryController on every use rather than
 * stored.
 */
package CVS.orderentry3;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ComponentsV2.InvocationMode;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.r.order.AccountKey;
import CVS.r.order.MessageView;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.EventType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.i18n.Messages;
import CVS.orderentry.CancelReplaceDialog;
import CVS.orderentry.ItemsChooser;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderMessageWindow;
import CVS.order.action.OrderActionFactory;
import CVS.trading.orderentry.contingency.ContingencyDetailsWindow;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.entry4.ContingencyEditorWindow;
import CVS.order.entry4.ContingencyEntryPanel;
import CVS.order.entry4.OrderHandlerFactory;
import CVS.order.entry2.OrderAction;
import CVS.q.u.H.listener.Result;
import CVS.q.u.H.listener.ResultListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.orderentry2.PositionsManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.LookupStatus;
import CVS.order.entry3.OrderLookupResult;
import app.order.text.OrderStatusHelper;
import CVS.util.SwingUtils2;
import CVS.action.Action2;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Listener for menu results. The only instance state is the new-order handler; every other helper
 * is static and works purely from its arguments and the API and controller singletons.
 */
public class OrderMenu extends LifecycleObject
		implements ResultListener
{

	/**
	 * Receives any menu label that none of the explicit branches in onResult matched; it is owned
	 * by this menu and released with it.
	 */
	private NewOrderAction actionHandler = new NewOrderAction();

	@Override
	public void release()
	{
		// Makes release idempotent: a second call returns before releasing the handler again.
		if (isReleased2())
		{
			return;
		}
		// The handler is released before the parent so it is gone while this object is still in
		// its pre-release state.
		actionHandler.release();
		super.release();
	}

	/**
	 * Reduces a contingency selection to a single group record when possible, while collecting the
	 * matching contingencies into dest. A list made only of orders from one contingency group
	 * yields that group's record, and dest holds one contingency per order. Any other list is
	 * returned unchanged, with dest holding contingencies only for its order elements. A
	 * CONTINGENCIES-scope record is returned unchanged, and dest gets all its group's orders.
	 */
	private static Object unwrapSelection(Object value, ObjectList dest)
	{
		TradingMode tm = OrderEntryController.getInstance().getTradingMode();
		if (value instanceof ObjectListView)
		{
			ObjectListView ol = (ObjectListView) value;
			// isAll stays true only while every element is an order and all their groups match;
			// hOldOrder and hCurrentOrder note whether any order or order-entry elements were
			// seen.
			boolean isAll = true;
			boolean hOldOrder = false;
			boolean hCurrentOrder = false;
			String curContingency = null;
			OrderContingency contingency;
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			for (Object element : ol)
			{
				// For example, orders in groups G, G keep isAll true with curContingency G, while
				// orders in groups G, H set isAll false at the second element; dest gets both
				// contingencies either way.
				if (element instanceof CVSOrder)
				{
					hOldOrder = true;
					contingency = api.getOrderForEntry(
							(CVSOrder) element, tm);
					dest.add(contingency);

					if (isAll)
					{
						if (curContingency == null
								|| curContingency.equals(contingency
										.getContingencyGroup()))
						{
							curContingency = contingency.getContingencyGroup();
						}
						else
						{
							isAll = false;
						}
					}

				}
				else if (element instanceof OrderEntry)
				{
					// An order entry does not clear isAll, but its flag alone blocks the group
					// lookup below.
					hCurrentOrder = true;
				}
				else
				{
					// Any element that is neither an order nor an order entry rules out the
					// single-group result.
					isAll = false;
				}
			}

			// The group record replaces the list only if the lookup finds one; otherwise the
			// original list is returned.
			if (hOldOrder && !hCurrentOrder && isAll)
			{
				OrderRecord currentOrderContingency = api.getLegForSymbol(
						curContingency, OrderEntryController.getInstance()
								.getTradingMode());
				if (currentOrderContingency != null)
				{
					return currentOrderContingency;
				}
			}
		}
		else if (value instanceof OrderRecord)
		{
			OrderRecord orderRecord = (OrderRecord) value;
			// Only contingency-scope records fill dest; an ORDERS-scope record is returned with
			// dest left empty.
			if (orderRecord.getScope() == OrderScope.CONTINGENCIES)
			{
				ObjectListView ol = OrderEntryAPI.getInstance()
						.getContingencyOrders(orderRecord.getName(),
								OrderEntryController.getInstance()
										.getTradingMode());
				dest.addAll(ol);
			}
		}
		return value;
	}

	/**
	 * Picks one order from a list. An empty list gives null and a single element is returned
	 * without a prompt. With isByGroup, a list whose non-null orders all share the first order's
	 * ORDER_GROUP tag also returns the first order silently. Otherwise a modal chooser is shown,
	 * and null is returned if the user does not accept it.
	 */
	private static CVSOrder chooseOrder(ObjectListView ol, String title,
			String message, boolean isByGroup)
	{
		switch (ol.size())
		{
			case 0:
				return null;
			case 1:
				return (CVSOrder) ol.first();
			default:
				// For example, tags "A", "A", "A" return the first order, while "A", "A", null
				// compare null against "A" and fall through to the chooser.
				if (isByGroup)
				{
					// check condition: group tag should be the same for all orders
					String constTag = ((CVSOrder) ol.first())
							.getTag(OrderLinkType.ORDER_GROUP);
					boolean isUnique = true;
					for (int i = 1; i < ol.size(); i++)
					{
						CVSOrder order = (CVSOrder) ol.get(i);
						if (order == null)
						{
							continue;
						}
						if (!SwingUtils2.equalsNullSafe(constTag,
								order.getTag(OrderLinkType.ORDER_GROUP)))
						{
							isUnique = false;
							break;
						}
						constTag = order.getTag(OrderLinkType.ORDER_GROUP);
					}

					if (isUnique)
						return (CVSOrder) ol.first();
				}
				// Missing title and prompt fall back to fixed English defaults.
				if (title == null)
				{
					title = "Order chooser";
				}
				if (message == null)
				{
					message = "Please choose an order:";
				}
				CancelReplaceDialog chooser = new CancelReplaceDialog(message,
						false);
				// Starts the first account section from the first order's account name.
				String description = ((CVSOrder) ol.first()).getAccountRef().getName();
				chooser.addSectionLabel(Messages.getMessage("OrderEntry", "Account")
						+ " " + description + ":");

				final ObjectList orderList = new ObjectList();
				Iterator<CVSOrder> iter = ol.iterator();
				while (iter.hasNext())
				{
					CVSOrder order = iter.next();
					// Orders are grouped by runs of equal account names in list order: a new
					// section label starts every time the name changes. Accounts X, X, Y, X
					// therefore give three sections.
					if (order.getAccountRef().getName().equals(description))
					{
						orderList.add(order);
					}
					else
					{
						// Flushes the finished run into the chooser before starting the next
						// section; the final run is flushed after the loop.
						chooser.addItems(orderList.getView());
						orderList.clear();
						description = order.getAccountRef().getName();
						chooser.addSectionLabel(Messages.getMessage("OrderEntry",
								"Account")
								+ " " + description + ":");
						orderList.add(order);
					}
				}
				chooser.addItems(orderList.getView());

				chooser.showPopupTitled(CVSApplication.getInstance()
						.getActiveWindow2(), title, true);

				// The dialog is modal, so it has closed by the time its accepted state is checked
				// here.
				if (!chooser.isAccepted())
				{
					return null;
				}
				return chooser.getOrder();

		}

	}

	/**
	 * Resolves a selection to one order. An order is returned as is. An order record is searched
	 * without prompting for the first suitable working order, and gives null when none exists.
	 * Anything else is turned into an order list and passed to chooseOrder, which may prompt.
	 */
	private static CVSOrder findOrder(Object selected, String title,
			String message, boolean isByGroup)
	{
		if (selected instanceof CVSOrder)
		{
			return (CVSOrder) selected;
		}

		if (selected instanceof OrderRecord)
		{
			final OrderRecord orecord = (OrderRecord) selected;
			final OrderEntryAPI api = OrderEntryAPI.getInstance();

			// For a symbol's orders, the first one that is working or parked wins, in the API's
			// list order.
			if (orecord.getScope() == OrderScope.ORDERS)
			{
				ObjectListView ols = api.getOrdersBySymbol(orecord.getName(),
						OrderEntryController.getInstance().getTradingMode());
				Iterator<CVSOrder> iter = ols.iterator();
				while (iter.hasNext())
				{
					CVSOrder order = iter.next();
					if (OrderStatusHelper.isWorking(order)
							|| OrderStatusHelper.isParked(order))
					{
						return order;
					}
				}
				return null;
			}
			else if (orecord.getScope() == OrderScope.CONTINGENCIES)
			{
				// For a contingency group, contingencies are visited in order and the first
				// working order found is returned.
				OrderContingency oc = null;
				ObjectListView ols;

				ols = api.getContingencyOrders(orecord.getName(),
						OrderEntryController.getInstance().getTradingMode());
				for (Iterator<OrderContingency> iterator = ols.iterator(); iterator
						.hasNext();)
				{
					oc = iterator.next();
					// Entry-type contingencies are searched in their unfilled entry orders first,
					// then in their linked orders.
					if (OrderType.isEntry(oc.getOrderInfo().getOrderType()))
					{
						CVSOrder order;

						// Reassigning ols here does not disturb the outer loop, which already
						// holds its own iterator.
						ols = oc.getUnfilledOrders(ContingencyRole.ENTRY);
						for (Iterator iterator2 = ols.iterator(); iterator2
								.hasNext();)
						{
							order = (CVSOrder) iterator2.next();
							if (OrderStatusHelper.isWorking(order))
							{
								return order;
							}

						}

						ObjectListView linkedOrderList = oc.getLinkedOrders();
						if (linkedOrderList != null
								&& linkedOrderList.size() > 0)
						{
							for (Iterator iterator2 = linkedOrderList
									.iterator(); iterator2.hasNext();)
							{
								order = (CVSOrder) iterator2.next();
								if (OrderStatusHelper.isWorking(order))
								{
									return order;
								}
							}
						}

					}
					else if (OrderType.isExit(oc.getOrderInfo().getOrderType()))
					{
						// Exit-type contingencies are searched in their unfilled exit orders only;
						// contingencies of other types are skipped.
						ols = oc.getUnfilledOrders(ContingencyRole.EXIT);
						for (Iterator iterator2 = ols.iterator(); iterator2
								.hasNext();)
						{
							CVSOrder order = (CVSOrder) iterator2.next();
							if (OrderStatusHelper.isWorking(order))
							{
								return order;
							}
						}
					}
				}
				return null;
			}
		}

		// Reached for lists and for records of any other scope. A record of another scope converts
		// to an empty list, so chooseOrder returns null for it.
		final ObjectListView ol = toOrderList(selected);

		return chooseOrder(ol, title, message, isByGroup);
	}

	/**
	 * Passes a null message so chooseOrder shows its default prompt.
	 */
	private static CVSOrder findOrderByPrompt(Object selected, String title,
			boolean isByGroup)
	{
		return findOrder(selected, title, null, isByGroup);
	}

	/**
	 * Collects orders from a single order or a list of orders into a new list view. Any other
	 * value gives an empty view.
	 */
	private static ObjectListView toOrderList(Object value)
	{

		final ObjectList ordList = new ObjectList();

		if (value instanceof CVSOrder)
		{
			ordList.add((CVSOrder) value);
		}

		// A non-order element makes the cast throw, and the catch keeps only the orders added
		// before it: [o1, entry, o2] yields [o1].
		try
		{
			if (value instanceof ObjectListView)
			{
				ObjectListView ol = (ObjectListView) value;
				for (int i = 0; i < ol.size(); i++)
				{
					ordList.add((CVSOrder) ol.get(i));
				}
			}
		}
		catch (Throwable ex)
		{
		}
		return ordList.getView();
	}

	/**
	 * Maps a selection to the contingencies behind it, using the current trading mode. Records
	 * expand to all orders or contingencies for their name, lists keep only their order elements,
	 * and net positions use the API's position lookup. Any other value goes through toContingency,
	 * which may add a null when nothing matches.
	 */
	private static ObjectListView collectEntries(Object value, String title)
	{
		final TradingMode tm = OrderEntryController.getInstance()
				.getTradingMode();
		final ObjectList ordList = new ObjectList();
		if (value instanceof OrderRecord)
		{
			OrderRecord order = (OrderRecord) value;
			// Each order for the symbol is mapped separately, so orders sharing a contingency add
			// it more than once.
			if (order.getScope() == OrderScope.ORDERS)
			{
				ObjectListView ol = OrderEntryAPI.getInstance()
						.getOrdersBySymbol(order.getName(), tm);
				for (Iterator iterator = ol.iterator(); iterator.hasNext();)
				{
					ordList.add(toContingency(iterator.next(), title));
				}
			}
			else if (order.getScope() == OrderScope.CONTINGENCIES)
			{
				// The group's elements are already contingencies, so toContingency returns them
				// unchanged.
				ObjectListView ol = OrderEntryAPI.getInstance()
						.getContingencyOrders(order.getName(), tm);
				for (Iterator iterator = ol.iterator(); iterator.hasNext();)
				{
					ordList.add(toContingency(iterator.next(), title));
				}
			}
		}
		else if (value instanceof ObjectListView)
		{
			// Non-order elements of a list are dropped here without a prompt, unlike the
			// toContingency path.
			ObjectListView ol = (ObjectListView) value;
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			for (Iterator iterator = ol.iterator(); iterator.hasNext();)
			{
				Object object = iterator.next();
				if (object instanceof CVSOrder)
				{
					ordList.add(api.getOrderForEntry((CVSOrder) object, tm));
				}
			}
		}
		else if (value instanceof NetPosition)
		{
			// A net position is checked before the final branch, so it never reaches
			// toContingency.
			NetPosition np = (NetPosition) value;

			ordList.addAll(OrderEntryAPI.getInstance().getOrderForNetPosition(np,
					tm));

		}
		else
		{
			ordList.add(toContingency(value, title));
		}

		return ordList.getView();
	}

	/**
	 * Returns the contingency behind one value, or null. Orders and order entries use their API
	 * lookups. A list is reduced to distinct contingencies, and the user is asked to choose when
	 * more than one remains. Contingencies pass through unchanged.
	 */
	private static OrderContingency toContingency(Object value,
			final String title)
	{
		if (value instanceof OrderContingency)
		{
			return (OrderContingency) value;
		}
		TradingMode tm = OrderEntryController.getInstance().getTradingMode();
		OrderContingency order = null;
		OrderContingency result = null;
		try
		{
			if (value instanceof CVSOrder)
			{
				order = OrderEntryAPI.getInstance().getOrderForEntry(
						(CVSOrder) value, tm);
			}
			else if (value instanceof OrderEntry)
			{
				order = OrderEntryAPI.getInstance().getOrderForRecord(
						(OrderEntry) value, tm);
			}
			else if (value instanceof ObjectListView)
			{
				ObjectListView original = (ObjectListView) value;
				OrderContingency order1;
				final ObjectList orders = new ObjectList();
				final ObjectList oldOrder = new ObjectList();
				final OrderEntryAPI api = OrderEntryAPI.getInstance();
				// orders holds distinct contingencies and oldOrder holds the first order seen for
				// each, at the same index. For example, o1 and o2 in contingency A plus o3 in B
				// give orders [A, B] and oldOrder [o1, o3].
				for (Object object : original)
				{
					if (object instanceof CVSOrder)
					{
						order1 = api.getOrderForEntry((CVSOrder) object, tm);
						if (orders.indexOf(order1) < 0)
						{
							orders.add(order1);
							oldOrder.add((CVSOrder) object);
						}
					}
				}

				// Only with two or more distinct contingencies is the user prompted; the chosen
				// order is mapped back to its contingency.
				if (orders.size() > 1)
				{
					order = api.getOrderForEntry(
							chooseOrder(oldOrder.getView(), title, null,
									false), tm);
				}
				else
				{
					order = (OrderContingency) orders.first();
				}

			}

			result = order;

		}
		catch (Throwable ex)
		{
		}

		// Any Throwable thrown above, including one from the prompt or a lookup, leaves result
		// null.
		return result;
	}

	/**
	 * Gathers the contract or contracts behind a value for the details dialog. Each attempt casts
	 * the value to one type inside its own try, so a cast that fails adds nothing and the next
	 * attempt still runs.
	 */
	private static ObjectListView collectInstruments(final Object value)
	{
		final ObjectList instruments = new ObjectList();
		try
		{
			// For an order entry the contract comes from getPrice, the same accessor the rollover
			// branch reads as a Contract.
			instruments.add(((OrderEntry) value).getPrice());
		}
		catch (Throwable ex)
		{
		}

		try
		{
			instruments.add(((CVSOrder) value).getContract());
		}
		catch (Throwable ex)
		{
		}

		try
		{
			// For an order record, only the first order for its name supplies the contract.
			OrderRecord order = (OrderRecord) value;
			ObjectListView ol = OrderEntryAPI.getInstance().getOrdersBySymbol(
					order.getName(),
					OrderEntryController.getInstance().getTradingMode());
			CVSOrder cvsOrder = (CVSOrder) ol.first();
			instruments.add(cvsOrder.getContract());
		}
		catch (Throwable ex)
		{
		}

		try
		{
			instruments.add((Contract) value);
		}
		catch (Throwable ex)
		{
		}
		// For a list, only the contract of the first element is taken, and only when that element
		// is an order.
		if (value instanceof ObjectListView)
		{
			ObjectListView ol = (ObjectListView) value;
			if (ol.first() instanceof CVSOrder)
			{
				instruments.add(((CVSOrder) ol.first()).getContract());
			}
		}
		return instruments.getView();
	}

	/**
	 * Normalizes a selection into order entries for position-based actions. Net positions with an
	 * AccountKey account key are expanded per account; other entries are kept as they are. Lists
	 * keep only their order-entry elements. Any other value returns null, which callers treat as
	 * nothing to do.
	 */
	private static ObjectListView toOrderSelection(Object value)
	{
		if (value instanceof OrderEntry)
		{
			final ObjectList dest = new ObjectList();
			OrderEntry oentry = (OrderEntry) value;
			// A net position is also an order entry, so this check has to come before the entry is
			// added as is.
			if (oentry instanceof NetPosition)
			{
				NetPosition np = (NetPosition) oentry;
				if (np.getAccountKey() instanceof AccountKey)
				{
					ObjectListView ol = expandByStrategy(np);
					dest.addAll(ol);
				}
				else
				{
					dest.add(np);
				}
			}
			else
			{
				dest.add(oentry);
			}

			return dest.getView();
		}
		else if (value instanceof ObjectListView)
		{
			final ObjectList dest = new ObjectList();
			ObjectListView ol = ((ObjectListView) value);
			for (Iterator iterator = ol.iterator(); iterator.hasNext();)
			{
				Object element = iterator.next();
				// The same expansion rule applies to net positions found inside a list; non-entry
				// elements are skipped.
				if (element instanceof NetPosition)
				{
					NetPosition np = (NetPosition) element;
					if (np.getAccountKey() instanceof AccountKey)
					{
						ObjectListView ol1 = expandByStrategy(np);
						dest.addAll(ol1);
					}
					else
					{
						dest.add(np);
					}
				}
				else if (element instanceof OrderEntry)
				{
					dest.add((OrderEntry) element);
				}
			}
			return dest.getView();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Splits a net position into per-account entries. The position's snapshot is grouped by
	 * account. With one account, the result is a clone of the position set to that account. With
	 * several, the result is one cloned entry per account and contract, carrying that contract's
	 * net quantity. Non-position input gives null, and a position without an AccountKey account
	 * key is returned alone.
	 */
	private static ObjectListView expandByStrategy(Object value)
	{

		final ObjectList result = new ObjectList();
		if (value instanceof NetPosition)
		{
			NetPosition np = (NetPosition) value;
			if (np.getAccountKey() instanceof AccountKey)
			{
				// Keys are account descriptions and values are lists of that account's entries, so
				// grouping relies on the descriptions' equals and hashCode.
				HashMap groups = new HashMap<>();
				OrderEntry oentry;
				ObjectListView positionSnapshot = np.getPositionSnapshot();
				// The lock on the snapshot's backing list holds off any other code synchronizing
				// on it while the snapshot is walked.
				synchronized (positionSnapshot.getList())
				{
					for (Iterator iterator = positionSnapshot.iterator(); iterator
							.hasNext();)
					{
						oentry = (OrderEntry) iterator.next();
						try
						{

							AccountDescription ad = oentry.getAccount();

							if (groups.containsKey(ad))
							{
								((ObjectList) groups.get(ad)).add(oentry);
							}
							else
							{
								ObjectList ol = new ObjectList();
								ol.add(oentry);
								groups.put(ad, ol);
							}

						}
						catch (Exception ex)
						{
							// An entry whose account lookup throws is logged and left out of every
							// group.
							ex.printStackTrace();
						}
					}
				}

				Set keys = groups.keySet();
				Iterator iter = keys.iterator();
				// A single account keeps the position object form rather than splitting it into
				// entries.
				if (keys.size() == 1)
				{
					NetPosition np_new = (NetPosition) np.clone();
					AccountDescription ad = (AccountDescription) iter.next();
					np_new.setAccount(ad);
					result.add(np_new);
				}
				else
				{
					// HashMap iteration order is unspecified, so the order of the produced entries
					// across accounts is not fixed.
					while (iter.hasNext())
					{
						AccountDescription ad = (AccountDescription) iter
								.next();

						Map netQuantities = PositionsManager
								.calculateNetQuantities(((ObjectList) groups
										.get(ad)).getView());

						for (Iterator iter2 = netQuantities.entrySet()
								.iterator(); iter2.hasNext();)
						{
							Map.Entry entry = (Map.Entry) iter2.next();
							Contract key = (Contract) entry.getKey();
							int val = ((Integer) entry.getValue()).intValue();

							// Sign gives the side: a net of +3 becomes a BUY of 3 and -2 becomes a
							// SELL of 2. A net of 0 gives quantity 0 with a null side.
							Side side = null;
							if (val > 0)
							{
								side = Side.BUY;
							}
							else if (val < 0)
							{
								side = Side.SELL;
							}

							// The template is the account's first entry, cloned so the snapshot
							// entries are not modified; contract, quantity, side and the
							// position's timestamp are then overwritten.
							OrderEntry new_oentry = (OrderEntry) ((OrderEntry) ((ObjectList) groups
									.get(ad)).getView().first()).clone();
							new_oentry.setAccount(ad);
							new_oentry.setPrice(key);
							new_oentry.setQuantity(Math.abs(val));
							new_oentry.setSide(side);
							new_oentry
									.setTimestamp(np.getTimestamp());

							result.add(new_oentry);
						}
					}
				}
			}
			else
			{
				result.add(value);
			}
			return result.getView();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Dispatches a menu choice. The label is compared against OrderAction labels in this else-if
	 * chain, so the first match wins and later branches never see it. Most branches reshape the
	 * selected value with a helper and stop early when it yields null or nothing. They then build
	 * an action, tagged with an OrderEvent naming the result plus " (OE menu)", and submit it to
	 * the API session with a null second argument.
	 */
	@Override
	public void onResult(String type, Result result)
	{
		Object orderOrPos = result.getValue();
		// The result's account description supplies the message view for the OrderEvents below;
		// without an account that view is null.
		final AccountDescription ad = result.getType();
		final MessageView mv = (ad == null) ? null : ad.getDescriptor();
		final TradingMode tm = OrderEntryController.getInstance()
				.getTradingMode();
		final OrderEntryAPI api = OrderEntryAPI.getInstance();

		if (type.equals(OrderAction.CONTINGENCY_DETAILS.getLabel()))
		{
			ObjectListView ol = collectEntries(orderOrPos, Messages.getMessage("OrderEntry",
					"Contingency Details"));
			if (ol.size() > 0)
			{
				new ContingencyDetailsWindow(ol).show(
						CVSApplication.getInstance().getActiveWindow2(), true);
			}

		}
		else if (type.equals(OrderAction.EDIT_CONTINGENCY.getLabel()))
		{
			// items collects the contingencies from a list selection so a confirmed edit can be
			// applied to all of them.
			final ObjectList items = new ObjectList();
			orderOrPos = unwrapSelection(orderOrPos, items);
			if (orderOrPos instanceof OrderRecord)
			{
				OrderRecord order = (OrderRecord) orderOrPos;
				// An order record is first mapped to its contingency group's record; if no group
				// record exists, the original record stays and its ORDERS scope skips the edit
				// below.
				if (order.getScope() == OrderScope.ORDERS)
				{
					orderOrPos = api.getLegForSymbol(
							api.getContingencyGroupName(order.getName(), tm),
							tm);
					if (orderOrPos != null)
					{
						order = (OrderRecord) orderOrPos;
					}
				}
				if (order.getScope() == OrderScope.CONTINGENCIES)
				{
					ObjectListView ol = api.getContingencyOrders(
							order.getName(), tm);

					// The group's first contingency seeds the editor; its order type's display
					// name goes into the window title.
					OrderContingency oc = (OrderContingency) ol.first();
					ContingencyEntryPanel eorder = OrderHandlerFactory
							.createOrderHandler(oc.getOrderInfo(), true,
									oc.getOrderExtension());
					eorder.bindOrder(oc);

					ContingencyEditorWindow handler = new ContingencyEditorWindow(
							mv, eorder, true);

					handler.showPopupTitled(CVSApplication.getInstance()
							.getActiveWindow2(),
							"Edit " + oc.getOrderInfo().getOrderType().getDisplayName(),
							true);

					if (handler.isConfirmed())
					{
						// A list selection edits only the contingencies it covered; a bare group
						// record edits every contingency in the group.
						if (items.size() > 0)
						{
							for (Iterator iterator = items.iterator(); iterator
									.hasNext();)
							{
								OrderContingency c = (OrderContingency) iterator
										.next();
								c.applyEdit(handler.getOrder());
							}
						}
						else
						{
							for (Iterator iterator = ol.iterator(); iterator
									.hasNext();)
							{
								OrderContingency c = (OrderContingency) iterator
										.next();
								c.applyEdit(handler.getOrder());
							}
						}

					}
					// Both editor objects are cleaned up whether or not the edit was confirmed.
					eorder.cleanup();
					handler.cleanup();

				}
			}
			else
			{
				String title = Messages.getMessage("OrderEntry", "Edit Contingency");
				ObjectListView ol = collectEntries(orderOrPos, title);
				// With several candidates the user picks which ones to edit; cancelling aborts the
				// whole command.
				if (ol.size() > 1)
				{
					ItemsChooser dialog = new ContractTextColumn(this,
							"Select contingencies to edit:", ol, true);

					dialog.showPopupTitled(CVSApplication.getInstance()
							.getActiveWindow2(), title, true);
					if (!dialog.isAccepted())
					{
						return;
					}
					ol = dialog.getSelectedItems();

				}

				// The first selected contingency seeds the editor, and a confirmed edit is applied
				// to every selected one. A null first element ends the command silently.
				OrderContingency oc = (OrderContingency) ol.first();
				if (oc != null)
				{
					ContingencyEntryPanel eorder = OrderHandlerFactory
							.createOrderHandler(oc.getOrderInfo(), true,
									oc.getOrderExtension());
					eorder.bindOrder(oc);
					ContingencyEditorWindow handler = new ContingencyEditorWindow(
							mv, eorder, true);

					handler.showPopupTitled(CVSApplication.getInstance()
							.getActiveWindow2(),
							"Edit " + oc.getOrderInfo().getOrderType().getDisplayName(),
							true);

					if (handler.isConfirmed())
					{
						for (Iterator iterator = ol.iterator(); iterator
								.hasNext();)
						{
							OrderContingency c = (OrderContingency) iterator
									.next();
							c.applyEdit(handler.getOrder());
						}
					}
					eorder.cleanup();
					handler.cleanup();
				}

			}

		}
		else if (type.equals(OrderAction.DELETE_CONTINGENCY.getLabel()))
		{
			// Same group resolution as the edit branch, but the group's contingencies are added to
			// items here, so the confirmation lists what will be deleted.
			final ObjectList items = new ObjectList();
			orderOrPos = unwrapSelection(orderOrPos, items);
			if (orderOrPos instanceof OrderRecord)
			{
				OrderRecord order = (OrderRecord) orderOrPos;

				if (order.getScope() == OrderScope.ORDERS)
				{
					orderOrPos = api.getLegForSymbol(
							api.getContingencyGroupName(order.getName(), tm),
							tm);
					if (orderOrPos != null)
					{
						order = (OrderRecord) orderOrPos;
						unwrapSelection(order, items);
					}
				}
				if (order.getScope() == OrderScope.CONTINGENCIES)
				{
					// Only contingencies in items are shown and removed; a group record reached
					// without a list or lookup leaves items empty.
					ItemsChooser confirmationDialog = new ItemsChooser(
							"Are you sure you want to delete selected contingencies?",
							items.getView(), true);

					confirmationDialog.showPopupTitled(CVSApplication
							.getInstance().getActiveWindow2(),
							"Delete Contingencies", true);

					if (confirmationDialog.isAccepted())
					{

						for (Iterator iterator = items.iterator(); iterator
								.hasNext();)
						{
							OrderContingency oc = (OrderContingency) iterator
									.next();
							api.removeOrder(oc, tm, "user action: menu");
						}

					}
				}

			}
			else
			{

				String title = Messages.getMessage("OrderEntry", "Delete Contingency");
				ObjectListView ol = collectEntries(orderOrPos, title);
				// With several candidates the chooser serves as confirmation: the accepted
				// selection is deleted without a second prompt.
				if (ol.size() > 1)
				{
					ItemsChooser dialog = new ContractFilter(this,
							"Select contingencies to delete:", ol, true);
					dialog.showPopupTitled(CVSApplication.getInstance()
							.getActiveWindow2(), title, true);
					if (!dialog.isAccepted())
					{
						return;
					}
					ol = dialog.getSelectedItems();
				}
				else
				{
					// A single candidate gets a yes/no dialog instead; a null candidate means
					// nothing to delete.
					OrderContingency oc = (OrderContingency) ol.first();
					if (oc == null)
					{
						return;
					}

					// For contingency id 42 the prompt reads "Are you sure you want to delete", a
					// line break, then "#42" followed by the order type's display name and "
					// contingency ?".
					StringBuffer message = new StringBuffer();
					message.append("Are you sure you want to delete\n");
					message.append("#");
					message.append(oc.getContingencyId());
					message.append(" ");
					message.append(oc.getOrderInfo().getOrderType().getDisplayName());
					message.append(" contingency ?");

					ConfirmationDialog confirmationDialog = new ConfirmationDialog(
							message.toString());
					confirmationDialog.showPopupTitled(CVSApplication
							.getInstance().getActiveWindow2(), type, true);

					if (!confirmationDialog.wasConfirmed())
					{
						return;
					}
				}

				// Removal is done one contingency at a time, tagged with a fixed "user action:
				// menu" reason.
				for (Iterator iterator = ol.iterator(); iterator.hasNext();)
				{
					OrderContingency oc = (OrderContingency) iterator.next();
					api.removeOrder(oc, tm, "user action: menu");
				}

			}
		}

		else if (type.equals(OrderAction.SHOW_ALL_CONTINGENCIES.getLabel()))
		{
			// Needs no selection; the API shows contingent orders for the current trading mode in
			// the active window.
			TradingMode mode = OrderEntryController.getInstance()
					.getTradingMode();
			api.showContingentOrders(
					CVSApplication.getInstance().getActiveWindow2(), mode,
					null);
		}

		else if (type.equals(OrderAction.INDIVIDUAL_CANCEL.getLabel())
				|| type.equals(OrderAction.ALL_CANCEL.getLabel()))
		{
			// Individual and all variants share a branch; how many orders are affected depends
			// only on what the selection holds.
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			Action2 action = OrderActionFactory.createAction(ol,
					PreviewMode.CUSTOM, new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.INDIVIDUAL_ACTIVATE.getLabel())
				|| type.equals(OrderAction.ALL_ACTIVATE.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			Action2 action = OrderActionFactory.createAction4(ol,
					new OrderEvent(mv, "OE Menu", "user action", result.getName()
							+ " (OE menu)"));
			api.getSession().submit(action, null);

		}

		else if (type.equals(OrderAction.INDIVIDUAL_PARK.getLabel())
				|| type.equals(OrderAction.ALL_PARK.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction5(ol,
					new OrderEvent(mv, "OE Menu", "user action", result.getName()
							+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.GROUP_PARK.getLabel()))
		{
			// Group commands need one order; findOrderByPrompt passes isByGroup true, so orders
			// sharing one group tag skip the chooser.
			final CVSOrder order = findOrderByPrompt(orderOrPos, Messages
					.getMessage("OrderEntry", "Park Order"), true);
			if (order == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction3(order, true,
					new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.INDIVIDUAL_CANCEL_REPLACE.getLabel()))
		{
			// Unlike the group variant, isByGroup is false, so any list of more than one order
			// prompts the user.
			final CVSOrder order = findOrder(
					orderOrPos,
					Messages.getMessage("OrderEntry", "Cancel / Replace"),
					Messages
							.getMessage("OrderEntry", "Please choose the order to be replaced:"),
					false);
			if (order == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(
					PreviewMode.PREVIEW, order, null, false, new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.ALL_CANCEL_REPLACE.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction3(ol, new OrderEvent(mv, "OE Menu",
					"user action", result.getName()
							+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type
				.equals(OrderAction.INDIVIDUAL_CANCEL_REPLACE_MARKET.getLabel())
				|| type.equals(OrderAction.ALL_CANCEL_REPLACE_MARKET.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(ol,
					PreviewMode.CUSTOM, new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"), null);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.BW_CROSS.getLabel())
				|| type.equals(OrderAction.CROSS.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			// The first and last orders are passed as buy and sell; with one selected order both
			// are the same object.
			CVSOrder buy = (CVSOrder) ol.first();
			CVSOrder sell = (CVSOrder) ol.last();

			Action2 action = OrderActionFactory.createAction(
					buy, sell, Double.NaN, -1);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.BW_TAKE.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			AccountDescription accountDescription = null;

			// An account description is passed only when the result type is a ContingentOrderInfo,
			// and it is that info's parent order; otherwise null is passed.
			if (result.getType() instanceof ContingentOrderInfo)
			{
				ContingentOrderInfo coi = (ContingentOrderInfo) result.getType();
				accountDescription = coi.getParentOrder();
			}
			Action2 action = OrderActionFactory.createAction(ol, Double.NaN, -1,
					accountDescription);
			api.getSession().submit(action, null);
		}

		// Part of the same chain as the actions above
		else if (type.equals(OrderAction.TAKE.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null || ol.size() == 0)
			{
				return;
			}
			// Unlike BW_TAKE, the account comes from the first selected order's account reference.
			final CVSOrder order = (CVSOrder) ol.first();
			if (order == null)
			{
				return;
			}

			Action2 a = OrderActionFactory.createAction(ol, Double.NaN, -1,
					order.getAccountRef());
			api.getSession().submit(a, null);
		}

		else if (type.equals(OrderAction.BW_REJECT.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(ol);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.BW_SEND_TO_EXCHANGE.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction2(ol);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.BW_RECALL_FROM_EXCHANGE.getLabel())
				|| type.equals(OrderAction.RECALL.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction3(ol);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.GROUP_CANCEL.getLabel()))
		{
			// Cancel group resolves to one order the same way as park group, with its own dialog
			// title.
			final CVSOrder order = findOrderByPrompt(orderOrPos, Messages
					.getMessage("OrderEntry", "Cancel"), true);
			if (order == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction2(order, true,
					new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.GROUP_CANCEL_REPLACE.getLabel()))
		{
			final CVSOrder order = findOrder(
					orderOrPos,
					Messages.getMessage("OrderEntry", "Cancel / Replace"),
					Messages
							.getMessage("OrderEntry", "Please choose the order to be replaced:"),
					true);
			if (order == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(
					PreviewMode.PREVIEW, order, null, true,
					new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.GROUP_CANCEL_REPLACE_MARKET.getLabel()))
		{
			final CVSOrder order = findOrderByPrompt(orderOrPos, Messages.getMessage(
					"OrderEntry", "Cancel / Replace Market"), true);
			if (order == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(order, true,
					new OrderEvent(mv, "OE Menu",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.CONTRACT_DETAILS.getLabel()))
		{
			// Contract details need at least one contract; the first contract's name titles the
			// dialog, which is cleaned up after it closes.
			ObjectListView ol = collectInstruments(orderOrPos);
			if (ol != null && ol.size() > 0)
			{
				ContractDetailsDialog cdd = new ContractDetailsDialog(ol);
				cdd.showPopupTitled(CVSApplication.getInstance()
						.getActiveWindow2(), ((Contract) ol.first()).getName(),
						true);
				cdd.cleanup();
			}
		}

		else if (type.equals(OrderAction.OFFSET.getLabel())
				|| type.equals(OrderAction.ALL_OFFSET.getLabel()))
		{
			// Offset and reverse work on order entries, so net positions are expanded per account
			// before the action is built.
			ObjectListView ol = toOrderSelection(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(ol, null, null,
					new OrderEvent(mv, "OE Menu - offset",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.REVERSE.getLabel())
				|| type.equals(OrderAction.ALL_REVERSE.getLabel()))
		{
			ObjectListView ol = toOrderSelection(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction2(ol, null, null,
					new OrderEvent(mv, "OE Menu - reverse",
							"user action", result.getName()
									+ " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.EXERCISE_OPTION.getLabel()))
		{
			ObjectListView ol = toOrderSelection(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction4(ol);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.EXERCISE_OPTION_AND_OFFSET.getLabel()))
		{
			ObjectListView ol = toOrderSelection(orderOrPos);
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction5(ol);
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.MARK_AS_REPORTED.getLabel())
				|| type.equals(OrderAction.ALL_MARK_AS_REPORTED.getLabel()))
		{
			ObjectListView ol = null;
			if (orderOrPos != null)
			{
				// For marking, a net position contributes its raw snapshot instead of the
				// per-account expansion used by offset and reverse.
				if (orderOrPos instanceof NetPosition)
				{
					ol = ((NetPosition) orderOrPos).getPositionSnapshot();
				}
				else
				{
					ol = toOrderSelection(orderOrPos);
				}
			}
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction(ol,
					new OrderEvent(mv, "OE Menu", "user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.MARK_AS_UNREPORTED.getLabel())
				|| type.equals(OrderAction.ALL_MARK_AS_UNREPORTED.getLabel()))
		{
			ObjectListView ol = null;
			if (orderOrPos != null)
			{
				if (orderOrPos instanceof NetPosition)
				{
					ol = ((NetPosition) orderOrPos).getPositionSnapshot();
				}
				else
				{
					ol = toOrderSelection(orderOrPos);
				}
			}
			if (ol == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction2(ol,
					new OrderEvent(mv, "OE Menu", "user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.ADD_TO_POSITION.getLabel()))
		{
			// A null selection here means the value was neither an order entry nor a list, so the
			// branch falls back to treating it as orders.
			ObjectListView ol = toOrderSelection(orderOrPos);
			if (ol == null)
			{
				ol = toOrderList(orderOrPos);
				if (ol == null)
				{
					return;
				}

				Action2 action = OrderActionFactory.createAction2(
						ol,
						null,
						new OrderEvent(mv,
								"OE Menu - addToPosition", "user action",
								result.getName() + " (OE menu)"));
				api.getSession().submit(action, null);

			}else{
				Action2 action = OrderActionFactory.createAction3(ol, null, null, 
						new OrderEvent(mv,
								"OE Menu - addToPosition", "user action",
								result.getName() + " (OE menu)"));
				api.getSession().submit(action, null);
			}
			
		}

		else if (type.equals(OrderAction.NET_SUMMARY.getLabel()))
		{
			// Builds an informational window rather than submitting an action: one summary line
			// per contract, from the net quantities of the selected entries.
			ObjectListView ol = toOrderSelection(orderOrPos);
			OrderList summaries = new OrderList();

			Map netQuantities = PositionsManager.calculateNetQuantities(ol);
			for (Iterator iter = netQuantities.entrySet().iterator(); iter
					.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Contract key = (Contract) entry.getKey();
				int val = ((Integer) entry.getValue()).intValue();

				String quantityString = OrderEntryUtilities.formatQty(key, Math
						.abs(val));
				Side side = null;
				if (val > 0)
				{
					side = Side.BUY;
				}
				else if (val < 0)
				{
					side = Side.SELL;
				}

				// With a net of +5 the line reads "Net summary for selected", the contract name,
				// "fills:", the long BUY label and the formatted 5. A net of 0 leaves the side
				// text empty.
				String description = "Net summary for selected "
						+ key.getName() + " fills: "
						+ ((side == null) ? "" : OrderTextFormatter.describeSideLabelLong(side))
						+ " " + quantityString;

				PositionWrapper summary = new PositionWrapper();
				summary.setEventType(EventType.INFO);
				summary.setLabel(Messages.getMessage("General", "Net Summary"));
				summary.setMessage(description);

				summaries.add(summary);

			}

			OrderMessageWindow omw = new OrderMessageWindow(summaries);
			omw.setMinimumSize(new Dimension(200, 50));
			omw.showWithTitle("Net Summary");
		}

		else if (type.equals(OrderAction.REFRESH_THIS_ORDER.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			final CVSOrder order = (CVSOrder) ol.first();
			if (order == null)
			{
				return;
			}
			// Events in this branch carry the order's own account rather than the menu result's
			// message view.
			Action2 action = OrderActionFactory.createAction(order,
					new OrderEvent(order.getAccount(),
							"OE Menu - refresh order", "user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.RESUBMIT_ORDER.getLabel()))
		{
			// Resubmit also requires exactly one non-null order with an account; every other case
			// returns without feedback.
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			// Should accept only one order.
			if (ol.size() != 1)
			{
				return;
			}

			final CVSOrder order = (CVSOrder) ol.first();
			if (order == null)
			{
				return;
			}

			if (order.getAccount() == null)
			{
				return;
			}
			Action2 action = OrderActionFactory.createAction2(order,
					new OrderEvent(order.getAccount(),
							"OE Menu - resubmit order", "user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}

		else if (type.equals(OrderAction.DUPLICATE.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			
			// Orders are tried first; a selection yielding no orders is retried as order entries
			// so positions can be duplicated too.
			if (ol == null || ol.size() == 0)
			{
				ol = toOrderSelection(orderOrPos);
				if (ol == null || ol.size() == 0)
				{
					return;
				}
				
				Action2 action = OrderActionFactory.createAction4(ol,
						null, null,
						new OrderEvent(mv, "OE Menu - duplicate position",
								"user action",
								result.getName() + " (OE menu)"));
				api.getSession().submit(action, null);
				
			}
			else
			{
				Action2 action = OrderActionFactory.createAction3(ol,
						null, 	new OrderEvent(mv, "OE Menu - duplicate order",
								"user action",
								result.getName() + " (OE menu)"));
				api.getSession().submit(action, null);
			}
		}
		
		else if (type.equals(OrderAction.ALL_ROLLOVER.getLabel()))
		{
			
			// Menu-level rollover passes no strategy; the label-driven rollover at the end of the
			// chain supplies one.
			ObjectListView ol = toOrderSelection(orderOrPos);
			if (ol == null)
			{
				return;
			}
			Action2 action = OrderActionFactory.createAction(ol, null, null, null,
					new OrderEvent(mv, "OE Menu - rollover",
							"user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}
		
		
		else if (type.equals(OrderAction.ADD_EXECUTION_ORDER.getLabel()))
		{
			// Exactly one non-null order is required; a multi-order selection is ignored silently.
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			
			// should accept only one order
			if (ol.size() != 1)
			{
				return;
			}
								
			final CVSOrder order = (CVSOrder) ol.first();
			if (order == null)
			{
				return;
			}
			
			Action2 action = OrderActionFactory.createAction3(order,
					new OrderEvent(order.getAccount(),
							"OE Menu - add execution order", "user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}
		
		
		else if (type.equals(OrderAction.ACCEPT_CARE_ORDER.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			// Should accept only one order.
			if (ol.size() != 1)
			{
				return;
			}

			// Accept submits an action immediately; reject, below, opens a dialog instead.
			final CVSOrder order = (CVSOrder) ol.first();
			if (order == null)
			{
				return;
			}

			Action2 action = OrderActionFactory.createAction4(order,
					new OrderEvent(order.getAccount(),
							"OE Menu - accept care order", "user action",
							result.getName() + " (OE menu)"));
			api.getSession().submit(action, null);
		}
		
		
		else if (type.equals(OrderAction.REJECT_CARE_ORDER.getLabel()))
		{
			ObjectListView ol = toOrderList(orderOrPos);
			if (ol == null)
			{
				return;
			}
			
			// Should accept only one order.
			if (ol.size() != 1)
			{
				return;
			}

			final CVSOrder order = (CVSOrder) ol.first();
			if (order == null)
			{
				return;
			}

			// The reject dialog receives the order and the REJECT mode, and is shown with its
			// popup deferred until it is visible; no action is submitted from this branch.
			CareOrderAcceptOrRejectDialog dlg = new CareOrderAcceptOrRejectDialog(order, AcceptRejectMode.REJECT);
			dlg.setPopupMode(InvocationMode.DELAY_UNTIL_VISIBLE);
			dlg.show(CVSApplication.getInstance().getActiveWindow2(), false);
		}
			
		else
		{
			// This else closes the whole chain, so it runs only when no action above matched. The
			// type goes to the new-order
			// handler first. Only when that handler declines is the type read as a rollover
			// choice.
			if (!actionHandler.handleNewOrder(type, new Result(orderOrPos, ad,
					result.getName() + " (OE menu)"), tm))
			{
				// Rollover candidates come from the position's raw snapshot, or from the
				// order-entry selection.
				ObjectListView ol = null;
				if (orderOrPos != null)
				{
					if (orderOrPos instanceof NetPosition)
					{
						NetPosition np = (NetPosition) orderOrPos;
						ol = np.getPositionSnapshot();
					}
					else
					{
						ol = toOrderSelection(orderOrPos);
					}
				}
				if (ol == null || ol.size() == 0)
					return;
				OrderEntry oe = (OrderEntry) ol.first();
				Contract contract = oe.getPrice();
				if (contract == null)
					return;
				// The label counts as a rollover choice only if it contains the instrument symbol
				// of the first entry's contract; otherwise the command ends without effect.
				if (type.contains(contract.getInstrument().getSymbol()))
				{
					final OrderLookupResult chainRollover = ContractUtil
							.getRolloverResult(oe, type);
					if (chainRollover == null)
					{
						return;
					}
					// A strategy lookup failure is reported in an error window with the contract
					// name filled in for "instrument", and nothing is submitted.
					if (chainRollover.getStatus() == LookupStatus.ERR_GET_STRATEGY)
					{
						HashMap map = new HashMap<>(1);
						map.put("instrument", contract.getName());
						String format = Messages.getMessage("OrderEntry",
								"id_rollover_no_exchange_strategy", map);
						new MessageWindow(format, true,
								MessageWindow.errorLevel).showPopupTitled(
								CVSApplication.getInstance()
										.getActiveWindow2(), Messages.getMessage(
										"OrderEntry", "id_rollover_rejected"),
								true);
						return;
					}

					Action2 action = OrderActionFactory.createAction(ol,
							chainRollover.getStrategy(), null, null,
							new OrderEvent(mv, "OE Menu - rollover",
									"user action",
									result.getName() + " (OE menu)"));
					api.getSession().submit(action,
							null);
				}

			}
		}

	}

}
