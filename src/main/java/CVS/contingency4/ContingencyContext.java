package CVS.contingency4;

import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.r.order.Blotter;
import CVS.r.order.OrderKey;
import CVS.r.order.Security;

import java.util.HashSet;

/**
 * Defines the contract for contingency context management.
 * Provides methods to manage contingency orders, tags, and positions.
 */
public interface ContingencyContext {

    /** Adds a contingency order state to contingency tracking. */
    void addOrderState(ContingencyOrderState state);

    /** Removes a contingency order state from contingency tracking. */
    void removeOrderState(ContingencyOrderState state);

    /** Sets a tag for a specific order key. */
    void setOrderTag(OrderKey key, String tag);

    /** Gets the tag associated with a specific order key. */
    String getOrderTag(OrderKey key);

    /** Retrieves orders by name from contingency tracking. */
    HashSet getOrdersByName(String name);

    /** Returns the order book for a specific account. */
    ObjectListView getOrderBook(AccountSettings account);

    /** Returns the position for a specific security. */
    ObjectListView getPosition(Security security);

    /** Returns the position by account for a specific security. */
    ObjectListView getPositionByAccount(Security security);

    /** Finds a contingency order state by order ID. */
    ContingencyOrderState findOrderState(String orderId);

    /** Finds an order by its ID. */
    Blotter findOrder(String orderId);

    /** Starts the contingency context operations. */
    void start();

    /** Pauses the contingency context operations. */
    void pause();

    /** Resets the contingency context state. */
    void reset();

}
