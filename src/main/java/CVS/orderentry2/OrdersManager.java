package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.CancelAllOrders;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.OrderLinkType;
import CVS.orderentry.OrderEvent;
import CVS.q.u.orderbook.OrderGroupCache;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.r.order.MessageView;
import CVS.xml.XmlNode;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The orders of one trading mode's accounts: finds them in the accounts' order caches and cancels
 * them through the accounts' trading sessions.
 */
public class OrdersManager
{
    /**
     * Guards orderIds.
     */
    final Object lock = new Object();
    /**
     * Records whose "ls" attribute changed, as collected by RecordListener.
     */
    final Set orderIds = new HashSet();

    private final AccountManagerView owner;
    /**
     * The saved order groups, kept with the account group settings.
     */
    private final OrderGroupCache groups = new OrderGroupCache(OrderScope.ORDERS);

    public OrdersManager(AccountManagerView owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * The orders of the account with this key; a null key gives the orders of every account.
     */
    public ObjectListView getOrders(MessageView account)
    {
        ObjectList result = new ObjectList();
        if (account == null) {
            ObjectListView accounts = owner.getAccounts();
            for (int i = 0; i < accounts.size(); i++) {
                addOrders(result, (AccountDescription) accounts.get(i));
            }
        } else {
            addOrders(result, owner.getAccountsManager().getAccountByKey(account));
        }
        return result.getView();
    }

    private void addOrders(ObjectList result, AccountDescription account)
    {
        if (account == null) {
            return;
        }
        OrderCache cache = owner.getAccountCache().fetchOrderCache(account, false, false);
        if (cache != null) {
            result.addAll(cache.getOrders());
        }
    }

    /**
     * The account's orders that have a leg in the contract.
     */
    public ObjectListView getOrdersForInstrument(MessageView account, Contract contract)
    {
        ObjectList result = new ObjectList();
        ObjectListView orders = getOrders(account);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            for (int leg = 0; leg < order.getLegCount(); leg++) {
                if (contract.equals(order.getContract(leg))) {
                    result.add(order);
                    break;
                }
            }
        }
        return result.getView();
    }

    /**
     * The account's order whose own order id is this one, or null.
     */
    public CVSOrder findOrder(MessageView account, String orderId)
    {
        if (orderId == null) {
            return null;
        }
        ObjectListView orders = getOrders(account);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (orderId.equals(order.getThisOrderId())) {
                return order;
            }
        }
        return null;
    }

    /**
     * The account's order with this key (see CVSOrder.getKey), or null.
     */
    public CVSOrder getOrder(MessageView account, String orderKey)
    {
        if (orderKey == null) {
            return null;
        }
        ObjectListView orders = getOrders(account);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (orderKey.equals(order.getKey())) {
                return order;
            }
        }
        return null;
    }

    /**
     * The orders, of every account, that belong to the order group with this id.
     */
    public ObjectListView getGroupOrders(String groupId)
    {
        ObjectList result = new ObjectList();
        ObjectListView orders = getOrders(null);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (groupId != null && groupId.equals(order.getTag(OrderLinkType.ORDER_GROUP))) {
                result.add(order);
            }
        }
        return result.getView();
    }

    /**
     * Cancels the orders through their sessions; gives one identity per order sent.
     */
    public ObjectListView cancelOrders(ObjectListView orders, OrderEvent event, boolean show, String tag)
    {
        return CancelAllOrders.cancelOrders(owner, orders, tag, event);
    }

    /**
     * Cancels the account's order with this id; null when there is no such order or it was not
     * sent.
     */
    public OrderIdentity cancelOrder(AccountDescription account, String orderId, OrderEvent event, String tag)
    {
        CVSOrder order = findOrder(account.getDescriptor(), orderId);
        if (order == null) {
            return null;
        }
        ObjectList orders = new ObjectList();
        orders.add(order);
        ObjectListView sent = cancelOrders(orders.getView(), event, false, tag);
        return sent.size() > 0 ? (OrderIdentity) sent.get(0) : null;
    }

    public ObjectListView cancelOrdersSimple(ObjectListView orders, OrderEvent event, boolean show, String tag)
    {
        return cancelOrders(orders, event, show, tag);
    }

    public void setOrderGroup(XmlNode node)
    {
        groups.fromMessage(node);
    }

    public XmlNode getOrderGroup(String rootName)
    {
        return groups.toMessage(rootName);
    }

    public OrderRecord findOrderGroup(String groupId)
    {
        return groups.getGroup(groupId);
    }
}
