package CVS.q.u.v.opm;

import CVS.util.DebugLogger;
import CVS.util.BitFlags;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.trading.orders.debug.AssertDebug;
import CVS.deviations.table.CareRow;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.PositionRow;
import CVS.deviations.table.TreeNode2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Storage container for orders, positions, and trades in the OPM table.
 *
 * Maintains three pairs of collections:
 *   allPositions / activePositions   -- all vs currently active (open) positions
 *   allOrders / activeOrders         -- all vs currently active (open) orders
 *   allTrades / activeTrades         -- all vs currently active fills
 *
 * Also keeps keyed lookups so the owning OPM manager can locate an
 * item by its identifying object without iterating the whole list.
 */
public class PositionBook {

    //-----------------------------------------------------------------
    // Position lists -- all vs only the active ones
    //-----------------------------------------------------------------

    private ArrayList allPositions;
    /**
     * Only setActive adds to this list, so the add methods leave a new position out of it until it
     * is explicitly activated.
     */
    private ArrayList activePositions;

    //-----------------------------------------------------------------
    // Order lists -- all vs only the active ones
    //-----------------------------------------------------------------

    private ArrayList allOrders;
    private ArrayList activeOrders;

    //-----------------------------------------------------------------
    // Trade lists -- all vs only the active ones
    //-----------------------------------------------------------------

    private ArrayList allTrades;
    private ArrayList activeTrades;

    /**
     * Keyed by CVSOrder.getKey(), while positionsById and tradesById are keyed by order-id values
     * taken from the item's order.
     */
    private HashMap ordersById;
    /**
     * Every added order, position and trade is appended here and removed again on removal;
     * clearAll empties it with everything else.
     */
    private ObjectList changeTracker;
    private HashMap positionsById;
    private HashMap tradesById;
    private HashMap ordersByCareId;

    /**
     * Maps a resolved contract to the group of nodes that share that underlying
     * instrument, used for net-position grouping.
     */
    private HashMap netByContract;


    /**
     * All collections are created once and never replaced, so the getters below can hand out the
     * live lists.
     */
    PositionBook() {
        this.changeTracker = new ObjectList();
        this.allPositions = new ArrayList();
        this.activePositions = new ArrayList();
        this.allOrders = new ArrayList();
        this.activeOrders = new ArrayList();
        this.allTrades = new ArrayList();
        this.activeTrades = new ArrayList();
        this.ordersById = new HashMap();
        this.positionsById = new HashMap();
        this.tradesById = new HashMap();
        this.ordersByCareId = new HashMap();
        this.netByContract = new HashMap();
    }


    //=======================================================================
    // Lookup Accessors
    //=======================================================================

    /** @return true if the given order is tracked in this store. */
    public boolean hasOrder(CVSOrder order) {
        // A null order throws NullPointerException here, as in the other lookups.
        return this.ordersById.containsKey(order.getKey());
    }

    /** @return the order-table item for the given order, or null if absent. */
    public OrderItem getOrder(CVSOrder order) {
        return (OrderItem) this.ordersById.get(order.getKey());
    }

    /** @return true if the given order entry has an associated position. */
    public boolean hasPosition(OrderEntry entry) {
        return this.positionsById.containsKey(entry.getOrderIdValue());
    }

    /** @return the position row for the given order entry, or null if absent. */
    public PositionItem getPosition(OrderEntry entry) {
        return (PositionItem) this.positionsById.get(entry.getOrderIdValue());
    }

    /** @return the trade row matching the given fill, or null if untracked. */
    public PositionRow getTrade(FilledOrder fill) {
        return (PositionRow) this.tradesById.get(fill.getOrderIdValue());
    }

    /** @return the care-order row matching the given care identifier, or null. */
    public CareRow getOrderByCareId(String careId) {
        return (CareRow) this.ordersByCareId.get(careId);
    }

    /**
     * Retrieves the list of nodes sharing a particular contract (used for
     * net-position aggregation).
     *
     * @param contract the contract to look up (will be resolved before lookup)
     * @return the list of nodes for this contract, or null if none registered
     */
    public ObjectList getContractGroup(Contract contract) {
        // Uses the same flag mask as registerNetItem and unregisterNetItem; the resolved contract
        // must match the registration key exactly or the lookup returns null.
        Contract resolved = ContractFactory.getInstance()
            .resolveWithFlags(contract, BitFlags.clearFlags(0x1FL, 0x02L));
        return (ObjectList) this.netByContract.get(resolved);
    }


    //=======================================================================
    // Add Operations
    //=======================================================================

    /**
     * Add a position into the store.
     *
     * @param position the position to add
     */
    public void addPosition(PositionItem position) {
        this.allPositions.add(position);
        // A second position with the same order id replaces the map entry, but both stay in
        // allPositions.
        this.positionsById.put(position.getOrder().getOrderIdValue(), position);
        this.changeTracker.add(position);
    }

    /**
     * Add a trade into the store.
     *
     * @param trade the trade row to add
     */
    public void addTrade(PositionRow trade) {
        this.allTrades.add(trade);
        // Keyed by the order id value of the trade's order; a duplicate id replaces the map entry
        // but leaves both rows in allTrades.
        this.tradesById.put(trade.getOrder().getOrderIdValue(), trade);
        this.changeTracker.add(trade);
    }

    /**
     * Add an order into the store, indexing care-orders separately.
     *
     * @param order the order-table item to add
     */
    public void addOrder(OrderItem order) {
        CVSOrder raw = order.getRawOrder();
        this.allOrders.add(order);
        // A repeated key replaces the map entry while the earlier item stays in allOrders.
        this.ordersById.put(raw.getKey(), order);
        this.changeTracker.add(order);

        // Only care rows get the secondary index, keyed by their CARE_ID tag; two care rows with
        // the same tag keep only the last one.
        if (order instanceof CareRow) {
            this.ordersByCareId.put(
                raw.getTag(OrderLinkType.CARE_ID),
                (CareRow)order
            );
        }
    }


    //=======================================================================
    // Remove Operations
    //=======================================================================

    /**
     * Remove an order from the store and mark it inactive.
     *
     * @return the removed item, or null if it was not present
     */
    public OrderItem removeOrder(CVSOrder order) {
        OrderItem item = null;

        // The map removal decides everything: an untracked order leaves all lists untouched and
        // returns null.
        item = (OrderItem) this.ordersById.remove(order.getKey());

        if (item != null) {
            this.allOrders.remove(item);

            // Drops the item from activeOrders and disables the node.
            setActive(item, false);

            this.changeTracker.removeIdentity(item);

            if (item instanceof CareRow) {
                // The care id is read from the passed order, not from the stored item's raw order.
                this.ordersByCareId.remove(order.getTag(OrderLinkType.CARE_ID));
            }
        }
        return item;
    }

    /**
     * Remove a position from the store and mark it inactive.
     *
     * @return the removed position, or null if it was not present
     */
    public PositionItem removePosition(OrderEntry entry) {
        PositionItem position = (PositionItem) this.positionsById.remove(entry.getOrderIdValue());
        if (position != null) {
            this.allPositions.remove(position);
            this.changeTracker.removeIdentity(position);

            setActive(position, false);
            // Positions also leave their net-position group, and a group left empty is dropped
            // from the map.
            unregisterNetItem(position);
        }
        return position;
    }

    /**
     * Remove a trade from the store and mark it inactive.
     *
     * @return the removed trade, or null if it was not present
     */
    public PositionRow removeTrade(FilledOrder fill) {
        PositionRow trade = null;

        trade = (PositionRow) this.tradesById.remove(fill.getOrderIdValue());
        if (trade != null) {
            this.allTrades.remove(trade);
            this.changeTracker.removeIdentity(trade);

            // Trades are deactivated but not unregistered from any net-position group.
            setActive(trade, false);
        }
        return trade;
    }


    //=======================================================================
    // Activity Management
    //=======================================================================

    /**
     * Checks if a specific position, order, or trade item is currently active.
     *
     * @param item  the position row to check
     * @return {@code true} if active; {@code false} otherwise
     */
    public boolean isActive(TreeNode2 item) {
        return item.isEnabled();
    }

    /**
     * Updates the activity state of an order, trade, or position item and
     * keeps both the all/active collections in sync.
     *
     * @param item          the tree node to mark active or inactive
     * @param makeActive    true to activate; false otherwise
     */
    public void setActive(TreeNode2 item, boolean makeActive) {
        // Types are tested in order OrderItem, PositionRow, PositionItem; only the first match's
        // active list changes. Other node types only get their enabled flag set.
        if (item instanceof OrderItem) {
            OrderItem order = (OrderItem) item;

            if (makeActive) {
                // There is no duplicate check; activating twice lists the item twice, and
                // ArrayList.remove drops only one occurrence.
                this.activeOrders.add(order);
            } else {
                this.activeOrders.remove(order);
            }
        } else if (item instanceof PositionRow) {
            PositionRow trade = (PositionRow) item;

            if (makeActive) {
                this.activeTrades.add(trade);
            } else {
                this.activeTrades.remove(trade);
            }
        } else if (item instanceof PositionItem) {
            PositionItem position = (PositionItem) item;

            if (makeActive) {
                this.activePositions.add(position);
            } else {
                this.activePositions.remove(position);
            }
        }
        item.setEnabled(makeActive);
    }


    //=======================================================================
    // Accessors
    //=======================================================================

    /**
     * Gets the positions.
     *
     * @param active true to only return active positions, false for all.
     */
    public ArrayList getPositions(boolean active) {
        // Returns the live list, not a copy, so callers see and can alter the book's state.
        return active ? this.activePositions : this.allPositions;
    }

    /**
     * Gets the orders.
     *
     * @param active true to only return active orders, false for all.
     */
    public ArrayList getOrders(boolean active) {
        return active ? this.activeOrders : this.allOrders;
    }

    /**
     * Gets the trades.
     *
     * @param active true to only return active trades, false for all.
     */
    public ArrayList getTrades(boolean active) {
        return active ? this.activeTrades : this.allTrades;
    }

    /** @return the change tracker used to flag rows for re-rendering. */
    public ObjectList getChangeTracker() {
        return this.changeTracker;
    }

    //=======================================================================
    // Data Cleanup
    //=======================================================================

    /**
     * Clears all positions, orders, and trade lists.
     */
    public void clearAll() {
        // Every list and index is emptied, including net groups; the items' own enabled flags are
        // left as they are.
        this.changeTracker.clear();
        this.allPositions.clear();
        this.activePositions.clear();
        this.positionsById.clear();
        this.tradesById.clear();
        this.ordersByCareId.clear();
        this.allOrders.clear();
        this.activeOrders.clear();
        this.allTrades.clear();
        this.activeTrades.clear();
        this.ordersById.clear();
        this.netByContract.clear();
    }


    //=======================================================================
    // Net Position Grouping
    //=======================================================================

    /**
     * Register an item in the net-position contract map so it can be grouped
     * with siblings sharing a contract.
     *
     * @param item the tree node to register
     */
    public void registerNetItem(TreeNode2 item) {
        ContractFactory factory = ContractFactory.getInstance();

        // When the factory is missing, the check fails and the item is not registered at all.
        if (AssertDebug.check(this.getClass(), factory != null, "Contract Factory is null")) {
            ObjectList network = null;
            // Mask shared with getContractGroup and unregisterNetItem; all three must agree for
            // groups to line up.
            long flags = BitFlags.clearFlags(0x1FL, 0x02L);

            if (item instanceof PositionItem) {
                PositionItem position = (PositionItem) item;
                // Positions are grouped by their net-position contract, other nodes by their own
                // contract; a non-position without a contract is skipped.
                NetPosition net = position.getPositionGroup();

                if (net == null) {
                    // A throwable is logged to capture a stack trace; the position stays
                    // unregistered.
                    DebugLogger.logThrowable(new java.lang.Exception("[Assert]: net position cannot be NULL.. something is wrong here for position " + position.getOrder()));
                } else {
                    Contract contract = factory.resolveWithFlags(net.getInstrument(), flags);

                    network = (ObjectList) this.netByContract.get(contract);
                    if (network == null) {
                        network = new ObjectList();
                        this.netByContract.put(contract, network);
                    }
                    // No duplicate check: registering the same node twice lists it twice in its
                    // group.
                    network.add(item);
                }
            } else if (item.getContract() != null) {
                Contract contract = factory.resolveWithFlags(item.getContract(), flags);

                network = (ObjectList) this.netByContract.get(contract);
                if (network == null) {
                    network = new ObjectList();
                    this.netByContract.put(contract, network);
                }
                network.add(item);
            }
        }
    }

    /**
     * Remove an item from the net-position contract map.
     *
     * @param item the tree node to unregister
     */
    public void unregisterNetItem(TreeNode2 item) {
        ContractFactory factory = ContractFactory.getInstance();

        if (AssertDebug.check(this.getClass(), factory != null, "Contract Factory is null")) {
            // Positions are looked up by their net-position contract, as in registerNetItem; other
            // nodes by their own contract.
            Contract source = item.getContract();
            if (item instanceof PositionItem && ((PositionItem) item).getPositionGroup() != null) {
                source = ((PositionItem) item).getPositionGroup().getInstrument();
            }
            if (source != null) {
                ObjectList network = null;
                Contract contract = factory.resolveWithFlags(source, BitFlags.clearFlags(0x1FL, 0x02L));

                network = (ObjectList) this.netByContract.get(contract);
                if (network != null) {
                    network.removeIdentity(item);
                    // Empty groups are removed so getContractGroup returns null rather than an
                    // empty list.
                    if (network.size() == 0) {
                        this.netByContract.remove(contract);
                    }
                }
            }
        }
    }
}
