/*
 * Caches orders, fills and positions per account, keyed by the account's MessageView descriptor,
 * with one AccountCacheEntry per account. The get methods create an empty entry the first time a
 * descriptor is used. For a null descriptor they build a new list merging every account's items.
 * The add methods accept an item only when its descriptor is a key of orderEntry.accounts, then
 * append to that account's live list. Snapshot and lookup methods read through the same getters,
 * so the null-descriptor merge applies to them as well.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.r.api.SessionException;
import CVS.order.event.ProgressListener;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

class AccountsCache {
    final SourceContingency orderEntry;
    /**
     * Descriptor to AccountCacheEntry; this map is also the lock object for the bulk methods and
     * the get methods.
     */
    private HashMap entries;

    AccountsCache(SourceContingency orderEntry) {
        Objects.requireNonNull(orderEntry);
        this.orderEntry = orderEntry;
        this.entries = new HashMap();
    }

    /**
     * Each entry releases its fills and positions before the map is emptied, so later getters
     * start from fresh entries; any Throwable is reported rather than thrown.
     */
    public void clearCache() {
        try {
            synchronized (this.entries) {
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    entry.clear();
                }
                entries.clear();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "CQGOrderEntryAPI.AccountsCache.clearCache()");
        }
    }

    /**
     * Empties each account's order list but keeps the entries, so list references already handed
     * out remain the cached objects.
     */
    public void removeAllOrders() {
        try {
            synchronized (this.entries) {
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    entry.orders.clear();
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "CQGOrderEntryAPI.AccountsCache.removeAllOrders()");
        }
    }

    /**
     * Fills are cleared together with fillsByKey so the per-order groups never outlive the flat
     * list; unlike clearCache, nothing is released here.
     */
    public void removeAllFills() {
        try {
            synchronized (this.entries) {
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    entry.fills.clear();
                    entry.fillsByKey.clear();
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "CQGOrderEntryAPI.AccountsCache.removeAllFills()");
        }
    }

    public void removeAllPositions() {
        try {
            synchronized (this.entries) {
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    entry.positions.clear();
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "CQGOrderEntryAPI.AccountsCache.removeAllPositions()");
        }
    }

    /**
     * A null descriptor clears the chosen kind in every account. Otherwise only that account's
     * list is cleared, and an empty entry is created first if none exists. A type outside the
     * three kinds does nothing.
     */
    public void invalidate(MessageView accountDescriptor, CacheKind type) {
        if (accountDescriptor == null) {
            if (type == CacheKind.ORDERS)
                removeAllOrders();
            else if (type == CacheKind.FILLS) {
                removeAllFills();

            } else if (type == CacheKind.POSITIONS)
                removeAllPositions();
        } else {
            if (type == CacheKind.ORDERS)
                getOrders(accountDescriptor).clear();
            else if (type == CacheKind.FILLS) {
                getFills(accountDescriptor).clear();
                // The entry normally exists here because getFills has just created it when it was
                // missing.
                AccountCacheEntry entry = (AccountCacheEntry) this.entries.get(accountDescriptor);
                if (entry != null)
                    entry.fillsByKey.clear();
            } else if (type == CacheKind.POSITIONS)
                getPositions(accountDescriptor).clear();
        }
    }

    /**
     * A null description maps to a null descriptor, which means the merge of all accounts.
     */
    public ObjectList getOrders(AccountDescription accountDescription) {
        MessageView descriptor = null;
        if (accountDescription != null) {
            descriptor = accountDescription.getDescriptor();
        }
        return getOrders(descriptor);
    }

    /**
     * Example: with accounts holding 2 and 3 orders, a null descriptor yields a new 5-item list,
     * and adding to it changes neither account. A non-null descriptor returns the live cached
     * list, so callers change the cache through it.
     */
    public ObjectList getOrders(MessageView accountDescriptor) {
        synchronized (this.entries) {
            if (accountDescriptor == null) {
                ObjectList acctEntries = new ObjectList();
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    if (entry != null) {
                        acctEntries.addAll(entry.orders.getView());
                    }
                }
                return acctEntries;
            }
            AccountCacheEntry entry = (AccountCacheEntry) this.entries.get(accountDescriptor);
            if (entry == null) {
                entry = new AccountCacheEntry(this.orderEntry);
                this.entries.put(accountDescriptor, entry);
                return entry.orders;
            }
            return entry.orders;
        }
    }

    public ObjectList getFills(AccountDescription accountDescription) {
        MessageView descriptor = null;
        if (accountDescription != null) {
            descriptor = accountDescription.getDescriptor();
        }
        return getFills(descriptor);
    }

    /**
     * Same lookup, lazy creation and null-merge rules as getOrders, applied to fills.
     */
    public ObjectList getFills(MessageView accountDescriptor) {
        synchronized (this.entries) {
            if (accountDescriptor == null) {
                ObjectList acctEntries = new ObjectList();
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    if (entry != null) {
                        acctEntries.addAll(entry.fills.getView());
                    }
                }
                return acctEntries;
            }
            AccountCacheEntry entry = (AccountCacheEntry) this.entries.get(accountDescriptor);
            if (entry == null) {
                entry = new AccountCacheEntry(this.orderEntry);
                this.entries.put(accountDescriptor, entry);
                return entry.fills;
            }
            return entry.fills;
        }
    }

    /**
     * Same lookup, lazy creation and null-merge rules as getOrders, applied to positions.
     */
    public ObjectList getPositions(MessageView accountDescriptor) {
        synchronized (this.entries) {
            if (accountDescriptor == null) {
                ObjectList acctEntries = new ObjectList();
                for (AccountCacheEntry entry : (Collection<AccountCacheEntry>) entries.values()) {
                    if (entry != null) {
                        acctEntries.addAll(entry.positions.getView());
                    }
                }
                return acctEntries;
            }
            AccountCacheEntry entry = (AccountCacheEntry) this.entries.get(accountDescriptor);
            if (entry == null) {
                entry = new AccountCacheEntry(this.orderEntry);
                this.entries.put(accountDescriptor, entry);
                return entry.positions;
            }
            return entry.positions;
        }
    }
    /**
     * True only when orderEntry.accounts has a key for the descriptor; the add methods use it to
     * drop items of unknown accounts.
     */
    protected boolean hasAccount(MessageView descriptor) {
        if (!this.orderEntry.accounts.containsKey(descriptor)) {
            return false;
        }
        return true;
    }
    /**
     * No duplicate check: adding the same order twice stores it twice.
     */
    public void addOrder(CVSOrder order) {
        if (order != null) {
            if (!hasAccount(order.getAccount())) return;
            getOrders(order.getAccount()).add(order);
        }
    }
    /**
     * Removal is by identity, so an equal copy, such as one from orderSnapshot, removes nothing. A
     * null account resolves to the fresh merged list, so the removal reaches no cached list.
     */
    public void removeOrder(CVSOrder order) {
        if (order != null) {
            getOrders(order.getAccount()).removeIdentity(order);
        }
    }

    /**
     * Appends to the flat list for fill.getAccount(). When an entry exists for fill.getContract(),
     * the fill is also appended to that entry's fillsByKey list under fill.getOrderId(), and the
     * list is created on the first fill for that id.
     */
    public void addFill(FilledOrder fill) {
        if (fill != null) {
            if (!hasAccount(fill.getContract())) return;

            getFills(fill.getAccount()).add(fill);
            AccountCacheEntry entry = (AccountCacheEntry) this.entries.get(fill.getContract());
            if (entry != null) {
                ObjectList list = (ObjectList) entry.fillsByKey.get(fill.getOrderId());
                if (list == null) {
                    list = new ObjectList();
                    entry.fillsByKey.put(fill.getOrderId(), list);
                }
                list.add(fill);
            }
        }
    }

    /**
     * position.getContract() serves both for the account check and as the key of the target list.
     */
    public void addPosition(OpenOrder position) {
        if (position != null) {
            if (!hasAccount(position.getContract())) return;
            getPositions(position.getContract()).add(position);
        }
    }

    /**
     * Each order is duplicated with the CVSOrder copy constructor, so callers can change the
     * result without touching the cache.
     */
    public ObjectListView orderSnapshot(MessageView accountDescriptor, ProgressListener progressListener) {
        ObjectList copies = new ObjectList();

        ObjectList orders = getOrders(accountDescriptor);

        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                CVSOrder order = (CVSOrder) orders.get(i);
                copies.add(new CVSOrder(order));
            }
        }

        return copies.getView();
    }

    /**
     * Unlike orderSnapshot, only references are copied: the list is new, but the FilledOrder
     * objects are the cached ones.
     */
    public ObjectListView fillSnapshot(MessageView accountDescriptor, ProgressListener progressListener) {
        ObjectList fills = new ObjectList();

        ObjectList fillList = getFills(accountDescriptor);
        if (fillList != null) {
            fills.addAll(fillList.getView());
        }

        return fills.getView();
    }

    /**
     * With manualOnly true, a fill is kept when getLocked() is false; otherwise it is kept when
     * isElectronic() is false. Example: a locked, non-electronic fill is dropped for true and kept
     * for false.
     */
    public ObjectListView filteredFills(MessageView accountDescriptor, boolean manualOnly, ProgressListener progressListener) {
        ObjectList fills = new ObjectList();

        ObjectList objectList = getFills(accountDescriptor);
        for (int i = 0; i < objectList.size(); i++) {
            boolean isFillCriteriaSet = manualOnly ? !((FilledOrder) objectList.get(i)).getLocked() : !((FilledOrder) objectList.get(i)).isElectronic();
            if (isFillCriteriaSet) {
                fills.add(((FilledOrder) objectList.get(i)));
            }
        }
        return fills.getView();
    }

    /**
     * Returns the live per-key list, or null when either argument is null, no entry exists or the
     * key has no fills; it never creates an entry.
     */
    ObjectList getFillsByKey(String key, MessageView accountDescriptor) {
        if ((accountDescriptor == null) || (key == null)) return null;
        ObjectList result = null;
        AccountCacheEntry entry = (AccountCacheEntry) this.entries.get(accountDescriptor);
        if (entry != null) {
            result = (ObjectList) entry.fillsByKey.get(key);
        }
        return result;
    }

    /**
     * References are copied as in fillSnapshot, so the positions returned are the cached objects.
     */
    public ObjectListView positionSnapshot(MessageView accountDescriptor, ProgressListener progressListener) {
        ObjectList positions = new ObjectList();

        ObjectList positionList = getPositions(accountDescriptor);
        if (positionList != null) {
            positions.addAll(positionList.getView());
        }

        return positions.getView();
    }

    private CVSOrder findOrderById(String orderId, AccountDescription accountDescription) {
        MessageView descriptor = null;
        if (accountDescription != null) {
            descriptor = accountDescription.getDescriptor();
        }
        return findOrderById(orderId, descriptor);
    }

    /**
     * A forward scan returns the first order whose own id equals orderId, and a null descriptor
     * searches the merge of all accounts. On any Throwable the error is reported and null is
     * returned.
     */
    final CVSOrder findOrderById(String orderId, MessageView accountDescriptor) {
        if (orderId == null) {
            return null;
        }
        CVSOrder copy = null;
        try {
            ObjectList orderList = getOrders(accountDescriptor);

            for (int j = 0; j < orderList.size(); j++) {
                CVSOrder order = (CVSOrder) orderList.get(j);
                if ((order != null) && (order.getThisOrderId() != null) && (order.getThisOrderId().equals(orderId))) {
                    return order;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Exception while looking for order:" + orderId + " in CQGOrderEntryAPI.AccountsCache.getOrderById()");
        }
        return copy;
    }

    /**
     * Scans from the end, so when several orders carry the same CLIENT_ORDER tag, the one added
     * last wins.
     */
    private CVSOrder findOrderByClientId(String clientId, AccountDescription accountDescription) {
        if (clientId == null)
            return null;

        CVSOrder copy = null;
        try {
            ObjectList orders = getOrders(accountDescription);
            for (int i = orders.size() - 1; i >= 0; i--) {
                CVSOrder order = (CVSOrder) orders.get(i);
                if (clientId.equals(order.getTag(OrderLinkType.CLIENT_ORDER)))
                    return order;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Exception while looking for order with clientId:" + clientId + " in CQGOrderEntryAPI.AccountsCache.getOrderByClientId()");
        }

        return copy;
    }

    /**
     * Scans backward, skipping fills without a client order id, and takes out the last matching
     * fill. Every listed fill must be a CqgFill, or the cast throws ClassCastException.
     */
    private FilledOrder removeFill(MessageView accountDescriptor, String clientId) {
        ObjectList fills = getFills(accountDescriptor);
        for (int j = fills.size() - 1; j >= 0; j--) {
            CqgFill fill = (CqgFill) fills.get(j);
            if (fill.getClientOrderId() == null)
                continue;
            if (fill.getClientOrderId().equals(clientId)) {
                fills.removeRange(j, 1);
                return fill;
            }
        }
        return null;
    }

    /**
     * Filters the copies from orderSnapshot by CHAIN_ID tag, so the returned orders are not the
     * cached instances. Returns null, not an empty list, when nothing matches or chainId is null
     * or empty.
     */
    final ObjectList getOrdersByChainId(MessageView accountDesc, String chainId) {
        if ((chainId == null) || (chainId.length() == 0))
            return null;
        try {
            // keeps the SessionException handler below reachable
            if (false) {
                throw (SessionException) null;
            }
            ObjectList result = new ObjectList();
            ObjectListView orders = orderSnapshot(accountDesc, null);

            for (CVSOrder order : (Iterable<CVSOrder>) orders) {
                if (chainId.equals(order.getTag(OrderLinkType.CHAIN_ID))) {
                    result.add(order);
                }
            }
            if (result.size() <= 0) return null;

            return result;
        } catch (SessionException sexc) {
            ErrorReporter.report(sexc, getClass(),
                    "CQGOrderEntryAPI.AccountsCache.getOrdersForChainID: chain=" + chainId + " account=" + accountDesc);
            return null;
        }
    }

    /**
     * Compares chainId with each fill's getClearingFirm() value from fillSnapshot; the result
     * holds the cached fill objects, and null stands for no match.
     */
    private ObjectList getFillsByChainId(MessageView accountDesc, String chainId) {
        if ((chainId == null) || (chainId.length() == 0))
            return null;

        try {
            // keeps the SessionException handler below reachable
            if (false) {
                throw (SessionException) null;
            }
            ObjectList result = new ObjectList();
            ObjectListView fillList = fillSnapshot(accountDesc, null);

            for (FilledOrder fill : (Iterable<FilledOrder>) fillList) {
                if (chainId.equals(fill.getClearingFirm())) {
                    result.add((CqgFill) fill);
                }
            }
            if (result.size() <= 0) return null;

            return result;
        } catch (SessionException sexc) {
            ErrorReporter.report(sexc, getClass(),
                    "CQGOrderEntryAPI.AccountsCache.getFillsForChainID: chain=" + chainId + " account=" + accountDesc);
            return null;
        }
    }
}
