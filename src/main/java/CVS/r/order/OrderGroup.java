/*
 * Builds a tree whose items are orders and nested groups, kept in insertion order with a separate
 * count for each kind. The pricing, side and origin queries answer from the first item only,
 * descending through nested groups until an order is reached. An empty group, or one whose first
 * item is an empty group, gives null.
 */
package CVS.r.order;

import CVS.collections.ObjectList;

public class OrderGroup {
	/**
	 * Only addOrder and addGroup add items, so each item is one of those two types, and the item
	 * count equals the order count plus the group count.
	 */
	private ObjectList/* Orders and OrderGroups */items = new ObjectList();
	private CVS.order.ContingencyType destination;
	private int orderCount;
	private int groupCount;

	public void setDestination(final CVS.order.ContingencyType destination_) {
		destination = destination_;
	}

	public CVS.order.ContingencyType getDestination() {
		return destination;
	}

	public void addOrder(final MultiLegOrder order_) {
		items.add(order_);
		++orderCount;
	}

	public void addGroup(final OrderGroup group_) {
		items.add(group_);
		++groupCount;
	}

	public int getItemCount() {
		return items.size();
	}

	public int getOrderCount() {
		return orderCount;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public Object getItem(final int index_) {
		return items.get(index_);
	}

	public Security getPricing() {
		for (int i_ = 0; i_ < items.size(); ++i_) {
			final Object item_ = items.get(i_);

			if (item_ instanceof MultiLegOrder) {
				return ((MultiLegOrder)item_).getPricing();
			}

			if (item_ instanceof OrderGroup) {
				return ((OrderGroup)item_).getPricing();
			}
		}

		return null;
	}

	public CVS.order.TradingMode getSide() {
		for (int i_ = 0; i_ < items.size(); ++i_) {
			final Object item_ = items.get(i_);

			if (item_ instanceof MultiLegOrder) {
				// The side comes from the first order's pricing security.
				return ((MultiLegOrder)item_).getPricing().getOrder();
			}

			if (item_ instanceof OrderGroup) {
				return ((OrderGroup)item_).getSide();
			}
		}

		return null;
	}

	public CVS.order.OrderOrigin getTimeInForce() {
		for (int i_ = 0; i_ < items.size(); ++i_) {
			final Object item_ = items.get(i_);

			if (item_ instanceof MultiLegOrder) {
				// Returns the first order's CVS.order.OrderOrigin value.
				return ((MultiLegOrder)item_).getOrderOrigin();
			}

			if (item_ instanceof OrderGroup) {
				return ((OrderGroup)item_).getTimeInForce();
			}
		}

		return null;
	}

	public String toString() {
		return CVS.order.text.OrderTextFormatter.describeTicketTreeVerbose(this);
	}
}
