/*
 * Keeps incoming orders in four caches: per account descriptor, per leg contract, per descriptor
 * and contract, and by order key, next to a contract-keyed map of quote data. addOrder normalizes
 * the contract and resolves the target descriptors. It then feeds each cache through addOrUpdate,
 * which refuses updates that would move an order back to an earlier state, and merges the
 * per-bucket results into one OrderChange; removeOrder undoes the same caches. Status
 * notifications enter through processStatuses. The mark methods build changed orders from cached
 * ones and inject them back as virtual orders, which fires the owner's update event.
 * getContractsToRegister and getContractsToUnregister compare the per-contract cache with the
 * quote map.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.AccountKey;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderLocation;
import CVS.order.OrderStatus;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.QuoteModel;
import CVS.orderentry.AccountType;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ErrorReporter;

import java.util.Set;

public class OrdersManager2 extends LifecycleObject
{
    /**
     * Shared empty view returned by the getters when no bucket exists.
     */
    private static final ObjectListView EMPTY_ORDERS = new ObjectList(0).getView();

    /**
     * Each value is an OrderBucket keyed by MessageView descriptor; removeAccountOrders detaches a
     * whole bucket at once.
     */
    private NullSafeHashtable ordersByAccount; // account - orders
    /**
     * Two levels: descriptor to a NullSafeHashtable of contract to OrderBucket. Only single-leg
     * orders stay here, since addToAccountAndContracts removes any order with more than one leg.
     */
    private NullSafeHashtable ordersByAccountAndContract; // account - NSH(Contract - orders)
    /**
     * Holds the last stored version under each key. addOrder reads it to carry the ORDER_GROUP tag
     * over and to refuse a version with fewer legs.
     */
    private NullSafeHashtable ordersById; // order key - order
    /**
     * One OrderBucket per leg contract, so a multi-leg order sits in several buckets; emptied
     * buckets are removed and released. The table is also the monitor returned by getLock.
     */
    private NullSafeHashtable ordersByContract; // contract - orders
    /**
     * Despite the name, this holds QuoteModel keyed by the quote's underlying contract, as
     * addAccount stores it.
     */
    private NullSafeHashtable accounts; // quote data keyed by contract

    /**
     * Contracts present here are left out of getContractsToRegister; removeAll and clearAll empty
     * it.
     */
    private NullSafeHashtable excludedContracts;

    /**
     * Set when a contract bucket gains or loses an order; only setChanged clears it.
     */
    private boolean changed;
    private AccountManagerView owner;

    public OrdersManager2(AccountManagerView owner)
    {
        this.owner = owner;
        ordersByAccount = new NullSafeHashtable();
        ordersByContract = new NullSafeHashtable();
        ordersByAccountAndContract = new NullSafeHashtable();
        ordersById = new NullSafeHashtable();
        accounts = new NullSafeHashtable();
        excludedContracts = new NullSafeHashtable();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        clearAll();
        owner = null;
        super.release();
    }

    /**
     * The quote map is not cleared here, so quote data survives and then shows up in
     * getContractsToUnregister because no contract has orders any more.
     */
    public void clearAll() {
        ordersByAccount.clear();
        ordersByContract.clear();
        ordersByAccountAndContract.clear();
        ordersById.clear();
        excludedContracts.clear();
    }

    /**
     * get the list of contracts that have orders but no quote data and are not excluded
     * @return list of contracts to be added
     */
    public ObjectListView getContractsToRegister() {
        ObjectList contracts = new ObjectList(0);
        try {
            // Locks the ordersByContract monitor returned by getLock, not this, which the
            // synchronized methods hold.
            synchronized(getLock()) {
                for (Contract contract : (Set<Contract>) ordersByContract.keySet()) {
                    if (accounts.get(contract) == null && excludedContracts.get(contract) == null) {
                        contracts.add(contract);
                    }
                }
            }
        } catch (Throwable t) {
            // Errors are reported and the contracts collected before the failure are still
            // returned.
            ErrorReporter.report(t, getClass(), "Orders Set - get contracts to register");
        }
        return contracts.getView();
    }

    /**
     * get the list of contracts that have quote data but no orders
     * @return list of contracts to be removed
     */
    public ObjectListView getContractsToUnregister() {
        ObjectList contracts = new ObjectList(0);
        try {
            synchronized(getLock()) {
                for (Contract contract : (Set<Contract>) accounts.keySet()) {
                    if (ordersByContract.get(contract) == null) {
                        contracts.add(contract);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - get contracts to unregister");
        }
        return contracts.getView();
    }

    public synchronized void removeAll(AccountSettings settings) {

        // Elapsed time is measured so that runs over 50 ms are logged to standard error.
        long startTime = System.currentTimeMillis();
        try {
            synchronized(getLock()) {
                excludedContracts.clear();
            }
            ObjectList accountList = new ObjectList();
            // Takes every account of any type that matches the settings. The loop below adds each
            // custom group that has at least one member with equal settings.
            accountList.addAll(owner.getAccountsManager().getAccountsOfTypes(settings, AccountType.values()));
            ObjectListView customAccounts = owner.getAccountsManager().getAccountsOfTypes(null, new AccountType[] {AccountType.CUSTOM});
            if (settings != null && customAccounts != null && customAccounts.size() > 0) {
                for (AccountDescription account: (Iterable<AccountDescription>) customAccounts) {
                    if (account instanceof AccountGroup2) {
                        for (AccountDescription member: (Iterable<AccountDescription>) (AccountGroup2) account) {
                            if (settings.equals(member.getSettings())) {
                                accountList.add(account);
                                // One matching member is enough to include the group.
                                break;
                            }
                        }
                    }
                }
            }
            // The entire-book item is always cleared as well, and is added only if no equal entry
            // is already listed.
            if (accountList.indexOfEqual(owner.getGroupManager().getEntireBookItem()) < 0) {
                accountList.add(owner.getGroupManager().getEntireBookItem());
            }
            for (AccountDescription account: (Iterable<AccountDescription>) accountList) {
                // With flag false, removeAccountOrders only drops cached orders.
                removeAccountOrders(account, account, false);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - remove all orders");
        }
        long endTime = System.currentTimeMillis();

        if (endTime - startTime > 50) {
            System.err.println("OrdersManager->removeAll(" + settings + ")->delay "+ (endTime-startTime));
        }
    }

    // adds an order reference to the account and contract cache; multi-leg orders are removed from it
    private OrderChange addToAccountAndContracts(CVSOrder order, ObjectListView descriptors) {
        OrderChange result = null;
        try {
            for (int i=0;i<descriptors.size();i++) {
                MessageView descriptor = (MessageView) descriptors.get(i);
                // A descriptor's inner table is created on first use;
                // removeFromAccountAndContracts unlinks it once its last bucket empties.
                NullSafeHashtable byContract = (NullSafeHashtable) ordersByAccountAndContract.get(descriptor);
                if (byContract == null) {
                    byContract = new NullSafeHashtable();
                    ordersByAccountAndContract.put(descriptor, byContract);
                }
                Contract contract = order.getContract();
                OrderBucket bucket = (OrderBucket) byContract.get(contract);
                if (bucket == null) {
                    bucket = new OrderBucket();
                    byContract.put(contract, bucket);
                }
                // An order that now has more than one leg is removed from the single-contract
                // bucket it may already occupy, and it adds nothing to the result.
                if (order.getLegCount() > 1) {
                    bucket.remove(order);
                } else {
                    // For example, ADDED in one descriptor's bucket and NOTHING in another merge
                    // to ADDED.
                    result = OrderChange.merge(result, addOrUpdate(order, bucket));
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - add order to account and contracts hash");
        }
        return result;
    }

    // removes an order reference from the account and contract cache
    private void removeFromAccountAndContracts(CVSOrder order, ObjectListView descriptors) {
        try {
            for (int i=0;i<descriptors.size();i++) {
                MessageView descriptor = (MessageView) descriptors.get(i);
                NullSafeHashtable byContract = (NullSafeHashtable) ordersByAccountAndContract.get(descriptor);
                if (byContract == null) return;
                Contract contract = order.getContract();
                OrderBucket bucket = (OrderBucket) byContract.get(contract);
                if (bucket != null) {
                    int index = bucket.indexOf(order);
                    bucket.removeAt(index);
                    // Emptied buckets are released and unlinked, and an inner table left empty is
                    // unlinked too, so lookups find no entry rather than an empty one.
                    if (bucket.size() == 0) {
                        byContract.remove(contract);
                        bucket.release();
                        if (byContract.size() == 0) {
                            ordersByAccountAndContract.remove(descriptor);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - remove order from account and contracts hash");
        }
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
    }

    // register an order reference to the contract(s) cache
    private OrderChange addToContracts(CVSOrder order) {
        OrderChange result = null;
        boolean changed = false;
        try {
            // The order is filed under each leg's contract, so a two-leg order lands in two
            // buckets.
            for (int leg=0;leg<order.getLegCount();leg++) {
                Contract contract = order.getContract(leg);
                OrderBucket bucket = (OrderBucket) ordersByContract.get(contract);
                if (bucket == null) {
                    bucket = new OrderBucket();
                    ordersByContract.put(contract, bucket);
                }
                OrderChange legChange = addOrUpdate(order, bucket);
                result = OrderChange.merge(result, legChange);
                // Only a real addition marks the manager changed; replacing a cached version does
                // not.
                if (legChange == OrderChange.ADDED) {
                    changed = true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - add order to contracts hash");
        }
        // The local flag reaches the field even when a later leg throws after an earlier leg was
        // added.
        if (changed) {this.changed = true;}
        return result;
    }

    // removes an order reference from the contract(s) cache
    private void removeFromContracts(CVSOrder order) {
        boolean changed = false;
        try {
            for (int leg=0; leg < order.getLegCount(); leg++) {
                Contract contract = order.getContract(leg);
                OrderBucket bucket = (OrderBucket) ordersByContract.get(contract);
                if (bucket != null) {
                    int index = bucket.indexOf(order);
                    // The manager is marked changed only when the order was actually found in a
                    // bucket.
                    if (index >= 0) {
                        changed = true;
                    }
                    bucket.removeAt(index);
                    if (bucket.size() == 0) {
                        ordersByContract.remove(contract);
                        bucket.release();
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - remove order from contracts hash");
        }
        if (changed) {this.changed = true;}
    }

    // adds the order or replaces the stored one, unless the update would move it back to an older state
    private OrderChange addOrUpdate(CVSOrder order, OrderBucket bucket) {
        try {
            // Returns ADDED for a new key and NOTHING when the incoming state would roll back the
            // cached one. Otherwise it replaces the cached order in place and returns UPDATED.
            int n = bucket.indexOf(order);
            if (n < 0) {
                bucket.add(order);
                return OrderChange.ADDED;
            } else {
                CVSOrder existing = bucket.get(n);
                if (existing != null) {
                    // Transitions ignored here: a clean PARTIALLY_FILLED after FILLED,
                    // PENDING_ACCEPT or PENDING_REPLACING after NEW_ORDER, PENDING_REPLACING after
                    // PARTIALLY_FILLED, and PENDING_REPLACING after REPLACING when both carry the
                    // same CANCELLED_ORDER tag.
                    if ((existing.getState() == OrderStatus.FILLED &&
                            order.getState() == OrderStatus.PARTIALLY_FILLED &&
                            !order.isDirty())) {
                        return OrderChange.NOTHING;
                    } else if (existing.getState() == OrderStatus.NEW_ORDER &&
                            order.getState() == OrderStatus.PENDING_ACCEPT) {
                        return OrderChange.NOTHING;
                    } else if (existing.getState() == OrderStatus.NEW_ORDER &&
                            order.getState() == OrderStatus.PENDING_REPLACING) {
                        return OrderChange.NOTHING;
                    } else if (existing.getState() == OrderStatus.PARTIALLY_FILLED &&
                            order.getState() == OrderStatus.PENDING_REPLACING) {
                        return OrderChange.NOTHING;
                    } else if (existing.getState() == OrderStatus.REPLACING &&
                            order.getState() == OrderStatus.PENDING_REPLACING) {
                        // A REPLACING order with a missing or different CANCELLED_ORDER tag is not
                        // ignored here and falls through to the cancel checks below.
                        String id = existing.getTag(OrderLinkType.CANCELLED_ORDER);
                        if (id != null && id.equals(order.getTag(OrderLinkType.CANCELLED_ORDER))) {
                            return OrderChange.NOTHING;
                        }
                    }
                    // Also ignored: PENDING_CANCEL after CANCELED or REJECTED, and any
                    // pending-cancel version over a cached order that is not pending cancel.
                    if (existing.getState() == OrderStatus.CANCELED &&
                            order.getState() == OrderStatus.PENDING_CANCEL) {
                        return OrderChange.NOTHING;
                    } else if (existing.getState() == OrderStatus.REJECTED &&
                            order.getState() == OrderStatus.PENDING_CANCEL) {
                        return OrderChange.NOTHING;
                    } else if (!existing.isPendingCancel() &&
                            order.isPendingCancel()) {
                        return OrderChange.NOTHING;
                    } else {
                        bucket.set(order, n);
                    }
                } else {
                    // A null slot is simply overwritten.
                    bucket.set(order, n);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - add or update order to orders vector");
        }
        return OrderChange.UPDATED;
    }

    /**
     * Inject an order into the list and notify the listeners if anything changed.
     * This is for virtual orders.
     * @param order - the order to add
     */
    public void injectVirtualOrder(CVSOrder order) {
        try {
            // A null descriptor makes addOrder target the status node, if any, plus the linked
            // accounts. The event fires for ADDED, for UPDATED and also for a null result.
            if (addOrder(order, (MessageView) null) != OrderChange.NOTHING) {
                owner.getEventSink().fireOrderUpdated(order.getAccountRef(), order, owner.getTradingMode());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - inject virtual order");
        }
    }

    /**
     * adds an order reference to an account obj and it's groups
     * @param order order to add
     * @param descriptor direct account - null if it should be determined from the current view state
     * @return the change made to the structure
     */
    public synchronized OrderChange addOrder( CVSOrder order, MessageView descriptor ) {
        OrderChange result = null;
        try {
            // The contract is normalized first so every cache below is keyed on the same contract
            // form.
            order.setContract(OrderEntryUtilities.normalizeContract(order.getContract()));
            try {
                // A previous version's ORDER_GROUP tag is copied onto the incoming order,
                // overriding its own value. Failures here are only printed and do not stop the
                // add.
                if (ordersById.containsKey(order.getKey())) {
                    CVSOrder previous = (CVSOrder) ordersById.get(order.getKey());
                    if (previous != null) {
                        String group = previous.getTag(OrderLinkType.ORDER_GROUP);
                        if (group != null) {
                            order.setTag(OrderLinkType.ORDER_GROUP, group);
                        }
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            ObjectList descriptors = new ObjectList();
                // Targets are the status node when the order has a status, plus either the given
                // descriptor or every account linked to the order's account.
                if(order.getStatus() != null)
                    descriptors.add(order.getStatusNode());
                if(descriptor != null)
                    descriptors.add(descriptor);
                else {
                    descriptors.addAll(owner.getAccountsManager().getLinkedAccountsFor(order.getAccount()));
                }
            // The entire-book descriptor is taken out of the targets unless the order's account is
            // cancel-only.
            if (!OrderEntryUtilities.isCancelOnlyOrder(order.getAccountRef())) {
                descriptors.remove(owner.getGroupManager().getEntireBookItem().getDescriptor());
            }
            CVSOrder previous = (CVSOrder) ordersById.get(order.getKey());
            // an order with fewer legs does not replace the stored one
            if (previous == null || previous.getLegCount() <= order.getLegCount()) {
                result = OrderChange.merge(result, addToAccounts(order, descriptors.getView()));
                result = OrderChange.merge(result, addToContracts(order));
                result = OrderChange.merge(result, addToAccountAndContracts(order, descriptors.getView()));
                // The id map is updated when any cache reports ADDED or UPDATED, and also when
                // every merge stays null.
                if (result != OrderChange.NOTHING) {
                    ordersById.put(order.getKey(), order);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - add order to account and groups structure");
        }
        return result;
    }

    /**
     * removes an order reference from an account obj and it's groups
     * @param order order to remove
     * @param descriptor direct account - null if it should be determined from the current view state
     */
    public synchronized void removeOrder( CVSOrder order, MessageView descriptor ) {
        try {
            ObjectList descriptors = new ObjectList();
                // Targets are resolved as in addOrder, except that the entire-book descriptor
                // stays in, so it is cleaned as well.
                if(order.getStatus() != null)
                    descriptors.add(order.getStatusNode());
                if(descriptor != null)
                    descriptors.add(descriptor);
                else
                    descriptors.addAll(owner.getAccountsManager().getLinkedAccountsFor(order.getAccount()));
            removeFromAccounts(order, descriptors.getView());
            removeFromContracts(order);
            removeFromAccountAndContracts(order, descriptors.getView());
            ordersById.remove(order.getKey());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - remove order from account and groups structure");
        }
    }

    // adds an order reference to the account cache
    private OrderChange addToAccounts(CVSOrder order, ObjectListView descriptors) {
        OrderChange result = null;
        try {
            for (int i=0;i<descriptors.size();i++) {
                MessageView descriptor = (MessageView) descriptors.get(i);
                OrderBucket bucket = (OrderBucket) ordersByAccount.get(descriptor);
                if (bucket == null) {
                    bucket = new OrderBucket();
                    ordersByAccount.put(descriptor, bucket);
                }
                result = OrderChange.merge(result, addOrUpdate(order, bucket));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - add the order to the accounts structure");
        }
        return result;
    }

    // removes an order reference from the account cache
    private void removeFromAccounts(CVSOrder order, ObjectListView descriptors) {
        try {
            for (int i=0;i<descriptors.size();i++) {
                MessageView descriptor = (MessageView) descriptors.get(i);
                OrderBucket bucket = (OrderBucket) ordersByAccount.get(descriptor);
                if (bucket != null) {
                    // Only the entry goes: an emptied account bucket stays in ordersByAccount,
                    // unlike the contract caches.
                    bucket.remove(order);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - remove the order from the accounts structure");
        }
    }

    public synchronized void removeAccountOrders( AccountDescription account, AccountDescription target, boolean flag )
    {
        try {
            MessageView descriptor = account != null ? account.getDescriptor() : null;
            // The account's whole bucket is detached first, and its orders are then taken out of
            // the contract cache and the id map.
            OrderBucket bucket = (OrderBucket) ordersByAccount.remove(descriptor);
            if (bucket == null) return;

            // Drops the descriptor's whole inner contract table in one step.
            ordersByAccountAndContract.remove(descriptor);

            for(int i=bucket.size()-1;i>=0;i--) {
                CVSOrder order = bucket.get(i);
                removeFromContracts(order);
                ordersById.remove(order.getKey());
            }
            if (flag) {
                ObjectList affected = new ObjectList();
                if(target == null) {
                    for (int i=0;i<bucket.size();i++) {
                        CVSOrder order = bucket.get(i);
                        if(order != null) {
                            AccountDescription orderAccount = order.getAccountRef();
                            if(order.getStatus() != null) {
                                orderAccount = order.getStatus();
                            }
                            if(orderAccount != null) {
                                if (affected.indexOfEqual(orderAccount) < 0) {
                                    affected.add(orderAccount);
                                }
                            }
                        }
                    }
                }
                affected.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - remove the orders for the account");
        }
    }

    public ObjectListView getAccountOrders( MessageView descriptor )
    {
        // Not synchronized; an unknown descriptor gives EMPTY_ORDERS.
        OrderBucket bucket = (OrderBucket) ordersByAccount.get(descriptor);
        if (bucket == null) return EMPTY_ORDERS;
        return bucket.getOrders();
    }

    public ObjectListView getAccountContractOrders(MessageView descriptor, Contract contract)
    {
        // Null arguments and missing tables at either level all yield EMPTY_ORDERS.
        if (descriptor == null || contract == null) return EMPTY_ORDERS;
        NullSafeHashtable byContract = (NullSafeHashtable) ordersByAccountAndContract.get(descriptor);
        if (byContract == null) return  EMPTY_ORDERS;
        OrderBucket bucket = (OrderBucket) byContract.get(contract);
        if (bucket == null) return EMPTY_ORDERS;
        return bucket.getOrders();
    }

    /**
     * process order status notification
     * @param orders the orders contained in the status notification
     * @param descriptor the account reference (unused)
     */
    public synchronized void processStatuses(ObjectListView orders, MessageView descriptor) {
        try {
            for (CVSOrder order: (Iterable<CVSOrder>) orders) {
                boolean add = true; // add order by default
                // Orders whose control broker is PURGED are removed instead of added.
                if (order.getControlBroker() == OrderLocation.PURGED) {
                    add = false;
                }
                AccountKey key = null;
                // The status node is the target only when a control broker is set. Otherwise null
                // lets addOrder and removeOrder resolve targets from linked accounts; the
                // descriptor parameter is never read.
                if (order.hasControlBroker()) {
                    key = order.getStatusNode();
                }

                if (add) { // do not add purged orders
                    addOrder(order, key);
                } else {
                    removeOrder(order, key);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - process order status notification");
        }
    }

    /**
     * assure the order is marked as pending cancel
     * @param account account holding the order
     * @param id1 ID of the order that needs the cancellation submitted
     */
    public void markPendingCancel(AccountDescription account, String id1) {
        markWithStatus(account, id1, OrderStatus.PENDING_CANCEL);
    }

    /**
     * assure the order is marked as canceled or pending cancel
     * @param account account holding the order
     * @param id ID of the order that needs the cancellation submitted
     * @param s the status to set
     */
    public void markWithStatus(AccountDescription account, String id, OrderStatus s) {
        try {
            CVSOrder marked = null;
            synchronized(this) {
                // Only CANCELED and PENDING_CANCEL are accepted; any other status returns with no
                // effect.
                if (s != OrderStatus.CANCELED && s != OrderStatus.PENDING_CANCEL) {
                    return;
                }
                if (account == null || id == null) return;
                MessageView descriptor = account != null ? account.getDescriptor() : null;
                OrderBucket bucket = (OrderBucket) ordersByAccount.get(descriptor);
                if (bucket == null) {
                    return;
                }
                // Matches on the THIS_ORDER tag, not the cache key, and stops at the first match.
                for (int i=0; i < bucket.size(); i++) {
                    CVSOrder existing = bucket.get(i);
                    String id2 = existing.getTag(OrderLinkType.THIS_ORDER);
                    if (!id.equals(id2)) {
                        continue;
                    }
                    // An order already CANCELED or PENDING_CANCEL is left unchanged and nothing is
                    // injected.
                    if (existing.getState() == OrderStatus.CANCELED || existing.getState() == OrderStatus.PENDING_CANCEL) {
                        // this order is already canceled
                        break;
                    }
                    try {
                        // A new CVSOrder built from the cached one gets the status, so the cache
                        // changes only through addOrder's checks. If building fails, marked stays
                        // null and nothing is injected.
                        marked = new CVSOrder(existing);
                        marked.setState(s);
                    } catch (Throwable t) {
                        ;
                    }
                    break;
                }
            }
            // Injection runs after the monitor on this is released. injectVirtualOrder re-enters
            // addOrder, which takes the monitor again, and then fires the owner event.
            if (marked != null) {
                injectVirtualOrder(marked);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - assure the order is marked as pending cancel");
        }
    }

    /**
     * assure the order is marked as pending cancel and linked to its replacing order
     * @param account account holding the order
     * @param id1 replaced order ID
     * @param id2 replacing order ID
     */
    public void markPendingReplace(AccountDescription account, String id1, String id2) {
        markPendingReplaceWithStatus(account, id1, id2, OrderStatus.PENDING_CANCEL);
    }

    /**
     * assure the order is marked as canceled or pending cancel and linked to its replacing order
     * @param account account holding the order
     * @param id1 replaced order ID
     * @param id2 replacing order ID
     * @param s the status to set
     */
    public void markPendingReplaceWithStatus(AccountDescription account, String id1, String id2, OrderStatus s) {
        try {
            CVSOrder marked = null;
            synchronized(this) {
                if (s != OrderStatus.CANCELED && s != OrderStatus.PENDING_CANCEL) {
                    return;
                }
                // An order replacing itself is also rejected.
                if (account == null || id1 == null || id2 == null || id1.equals(id2)) return;
                MessageView descriptor = account != null ? account.getDescriptor() : null;
                OrderBucket bucket = (OrderBucket) ordersByAccount.get(descriptor);
                if (bucket == null) {
                    return;
                }
                for (int i=0; i < bucket.size(); i++) {
                    CVSOrder existing = bucket.get(i);
                    String id3 = existing.getTag(OrderLinkType.THIS_ORDER);
                    if (!id1.equals(id3)) {
                        continue;
                    }
                    if (existing.getState() == OrderStatus.CANCELED || existing.getState() == OrderStatus.PENDING_CANCEL) {
                        // this order is already canceled
                        break;
                    }
                    try {
                        marked = new CVSOrder(existing);
                        // Links the replaced order to its replacement through REPLACING_ORDER
                        // before setting the status.
                        marked.setTag(OrderLinkType.REPLACING_ORDER, id2);
                        marked.setState(s);
                    } catch (Throwable t) {
                        ;
                    }
                    break;
                }
            }
            if (marked != null) {
                injectVirtualOrder(marked);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - assure the order is marked as pending cancel");
        }
    }

    /**
     * assure the order is marked as replaced
     * @param account underlying account
     * @param id1 replaced order ID
     * @param id2 replacing order ID
     * @param order incoming replacing order
     */
    public void markReplacedByOrder(AccountDescription account, String id1, String id2, MultiLegOrder order) {
        try {
            CVSOrder replacing = null;
            synchronized(this) {
                if (account == null || id1 == null || id2 == null || order == null || id1.equals(id2)) return;
                MessageView descriptor = account != null ? account.getDescriptor() : null;
                OrderBucket bucket = (OrderBucket) ordersByAccount.get(descriptor);
                if (bucket == null) {
                    return;
                }
                boolean found = false;
                for (int i=0; i < bucket.size(); i++) {
                    CVSOrder existing = bucket.get(i);
                    String id3 = existing.getTag(OrderLinkType.THIS_ORDER);
                    // Looks for the replacing id; if an order with it is already in the account
                    // bucket, nothing is created.
                    if (!id2.equals(id3)) {
                        continue;
                    }
                    found = true;
                    break;
                }
                if (!found) {
                    try {
                        // Builds a placeholder replacing order from the incoming message, filed
                        // under this account, tagged with both ids and set to PENDING_REPLACING.
                        replacing = new CVSOrder(OrderFactory.getInstance().createOrder(order));
                        replacing.setAccount(descriptor);
                        replacing.setTag(OrderLinkType.THIS_ORDER, id2);
                        replacing.setTag(OrderLinkType.CANCELLED_ORDER, id1);
                        replacing.setState(OrderStatus.PENDING_REPLACING);
                    } catch (Throwable t) {
                        ;
                    }
                }
            }
            if (replacing != null) {
                injectVirtualOrder(replacing);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Orders Set - assure the order is marked as replaced by another order");
        }
    }

    public QuoteModel getAccount(Contract contract) {
        return (QuoteModel) accounts.get(contract);
    }

    public void addAccount(QuoteModel quote) {
        if (quote == null) return;
        // Quote data is keyed by its underlying contract, the same key that getContractsToRegister
        // and getContractsToUnregister test.
        this.accounts.put(quote.getUnderlying(), quote);
    }

    public void removeAccount(QuoteModel quote) {
        if (quote == null) return;
        this.accounts.remove(quote.getUnderlying());
    }

    /**
     * retrieves an order by its ID
     * @param id1 - the ID
     */
    public CVSOrder getOrderById(String id1) {
        // Returns whatever addOrder last stored under this key, or null once removeOrder,
        // removeAccountOrders or clearAll has dropped it.
        return (CVSOrder) ordersById.get(id1);
    }

    /**
     * retrieves the orders on a contract
     * @param contract the contract
     */
    public ObjectListView getContractOrders(Contract contract) {
        OrderBucket bucket = (OrderBucket) ordersByContract.get(contract);
        return (bucket == null) ? EMPTY_ORDERS : bucket.getOrders();
    }

    public Object getLock() {
        // The per-contract table doubles as the monitor for both contract-listing methods and for
        // clearing excludedContracts in removeAll.
        return ordersByContract;
    }
}
