/*
 * Keeps account entries grouped by AccountType in an OrderCategories, indexes them by descriptor
 * in ordersById, and lists the distinct AccountSettings they came from in symbols. The add and
 * remove methods update the category lists and the index together, and settings are deduplicated
 * by equality when added. Queries walk the categories as one flat index, in the constructor's
 * registration order. They filter by settings identity (==), group membership, group enablement
 * and provisioning feature flags.
 */
package CVS.q.u.orderbook;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.orderentry.AccountType;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.PositionLeg;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.accounts.combo.AccountComparator;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

public class OrderBook extends LifecycleObject {
    private OrderCategories groups;
    private NullSafeHashtable ordersById;
    private ObjectList symbols;

    public OrderBook() {
        super();

        // Registration order here fixes the order of every flat-index query. Entries whose type is
        // not registered are dropped from the categories but are still put in the index by
        // addOrder and addOrders.
        groups = new OrderCategories();
        groups.addCategory(AccountType.REGULAR);
        groups.addCategory(AccountType.SALES);
        groups.addCategory(AccountType.OFFICE);
        groups.addCategory(AccountType.FIRM);
        groups.addCategory(AccountType.RISK);
        groups.addCategory(AccountType.CUSTOM);
        groups.addCategory(AccountType.ENTIRE_BOOK);
        ordersById = new NullSafeHashtable();
        symbols = new ObjectList();
    }

    @Override
    public void release() {
        // Returns early once released, so a second call does not release the collections again.
        if (isReleased2()) {
            return;
        }

        groups.release();
        ordersById.clear();
        symbols.release();

        super.release();
    }

    /**
     * Sorts each non-empty category in place with an AccountComparator built from that category's
     * AssociatedAccounts, releasing the associations after each sort. Any Throwable is reported
     * and ends the loop, so categories after the failing one stay unsorted.
     */
    public void sortGroups() {
        try {
            for (AccountType accountType : AccountType.values()) {
                final ObjectList category = groups.getCategory(accountType);

                if (category != null && category.size() != 0) {
                    final AssociatedAccounts associations = new AssociatedAccounts(category.iterator());

                    Sorter.sort(category, new AccountComparator(associations));

                    associations.release();
                }
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "Accounts - sort the data structure");
        }
    }

    /**
     * Files each account under its own type and indexes it by descriptor. An account added twice
     * appears twice in its category, while the index keeps one entry. The settings are recorded
     * once, using equality to detect an existing entry.
     */
    public void addOrders(AccountSettings settings, ObjectListView accounts) {
        for (final AccountDescription account : (Iterable<AccountDescription>) accounts) {
            groups.addToCategory(account.getAccountType(), account);
            ordersById.put(account.getDescriptor(), account);
        }

        if (symbols.indexOfEqual(settings) < 0) {
            symbols.add(settings);
        }
    }

    public ObjectListView removeOrdersFor(AccountSettings settings) {
        final ObjectList removed = new ObjectList();

        for (AccountType accountType : AccountType.values()) {
            final ObjectList category = groups.getCategory(accountType);

            if (category == null) {
                continue;
            }

            // Walks each category backwards so that removing index i does not shift entries not
            // yet visited; settings are matched by identity, not equality.
            for (int i = category.size() - 1; i >= 0; i--) {
                final AccountDescription order = (AccountDescription) category.get(i);

                if (order == null) {
                    continue;
                }

                if (settings == order.getSettings()) {
                    category.removeRange(i, 1);
                    ordersById.remove(order.getDescriptor());

                    removed.add(order);
                }
            }
        }

        symbols.removeIdentity(settings);

        return removed.getView();
    }

    public void addOrder(AccountDescription order) {
        groups.addToCategory(order.getAccountType(), order);
        ordersById.put(order.getDescriptor(), order);

        if (symbols.indexOfEqual(order.getSettings()) < 0) {
            symbols.add(order.getSettings());
        }
    }

    /**
     * A group is looked up by descriptor equality in the six listed group categories, in order;
     * the first match is removed from its category and from the index, and the method returns.
     * Non-groups, and groups with no match, are removed from their own type's category by identity
     * and from the index by descriptor.
     */
    public void removeOrder(AccountDescription order) {
        if (AccountGroup2.isGroup(order)) {
            for (AccountType accountType : new AccountType[]{
                    AccountType.CUSTOM, AccountType.FIRM, AccountType.OFFICE, AccountType.SALES, AccountType.ENTIRE_BOOK, AccountType.RISK}) {
                final ObjectList category = groups.getCategory(accountType);

                if (category != null) {
                    for (int i = 0; i < category.size(); i++) {
                        final AccountDescription account = (AccountDescription) category.get(i);

                        if (AccountGroup2.isGroup(account) && account.getDescriptor().equals(order.getDescriptor())) {
                            category.removeRange(i, 1);
                            ordersById.remove(account.getDescriptor());

                            return;
                        }
                    }
                }
            }
        }

        groups.removeFromCategory(order.getAccountType(), order);
        ordersById.remove(order.getDescriptor());
    }

    public ObjectListView getOrders(boolean isUniversal, boolean includeGroups) {
        return getFilteredOrders(null, isUniversal, includeGroups);
    }

    /**
     * Returns entries in flat-index order whose settings are identical to the argument, or all
     * entries when the argument is null. A group with null settings is also included when any of
     * its children has identical settings, so such groups are matched through their members.
     */
    public ObjectListView getOrdersFor(AccountSettings settings) {
        boolean isFound;
        final ObjectList accounts = new ObjectList(groups.totalCount());

        for (int i = 0; i < groups.totalCount(); i++) {
            AccountDescription account = (AccountDescription) groups.getAt(i);
            isFound = false;

            if (account.getSettings() == null && AccountGroup2.isGroup(account)) {
                for (AccountDescription childAccount : (Iterable<AccountDescription>) (AccountGroup2) account) {
                    if (settings == null || settings == childAccount.getSettings()) {
                        isFound = true;
                    }
                }
            }

            if (isFound) {
                accounts.add(account);

                continue;
            }

            if (settings == null || settings == account.getSettings()) {
                accounts.add(account);
            }
        }

        return accounts.getView();
    }

    /**
     * Non-group entries pass on the settings filter alone. A group is skipped when the
     * provisioning feature is off or the group is disabled. An ENTIRE_BOOK group is also skipped
     * when it has no settings and includeGroups is true, or has settings and isUniversal is true.
     * For example, an enabled ENTIRE_BOOK group with null settings, with the feature on, appears
     * only when includeGroups is false.
     */
    public ObjectListView getFilteredOrders(AccountSettings settings, boolean isUniversal, boolean includeGroups) {
        boolean isHiddenByPermission;
        final ObjectList accounts = new ObjectList(groups.totalCount());
        AccountGroup2 group;
        AccountDescription account;
        final boolean isFirmBook = Provisioning.getInstance().hasFeature(-9223372036854775744L);

        for (int i = 0; i < groups.totalCount(); i++) {
            account = (AccountDescription) groups.getAt(i);

            if (settings == null || settings == account.getSettings()) {
                if (AccountGroup2.isGroup(account)) {
                    group = (AccountGroup2) account;
                    isHiddenByPermission = !isFirmBook || !group.isEnabled();

                    if (isHiddenByPermission || account.getAccountType() == AccountType.ENTIRE_BOOK &&
                            ((account.getSettings() == null && includeGroups) || (account.getSettings() != null && isUniversal))) {
                        continue;
                    }
                }

                accounts.add(account);
            }
        }

        return accounts.getView();
    }

    /**
     * Walks only the given types, in argument order, keeping entries whose settings are identical
     * to the argument, or all entries when it is null; a type listed twice contributes its entries
     * twice.
     */
    public ObjectListView getOrdersIn(AccountSettings settings, AccountType... action) {
        final ObjectList accounts = new ObjectList(groups.countFor((Object[]) action));

        for (int i = 0; i < groups.countFor((Object[]) action); i++) {
            final AccountDescription account = (AccountDescription) groups.getAtIn(i, (Object[]) action);

            if (settings == null || settings == account.getSettings()) {
                accounts.add(account);
            }
        }

        return accounts.getView();
    }

    /**
     * Collects entries from the six group categories; every entry there must be an AccountGroup2,
     * or the cast throws. With isUniversal true only enabled groups are kept, otherwise all of
     * them.
     */
    public ObjectListView getActiveOrders(boolean isUniversal) {
        AccountType[] actions = new AccountType[]{
            AccountType.SALES, AccountType.OFFICE, AccountType.CUSTOM, AccountType.ENTIRE_BOOK, AccountType.FIRM, AccountType.RISK};
        final ObjectList accounts = new ObjectList(groups.countFor((Object[]) actions));

        for (int i = 0; i < groups.countFor((Object[]) actions); i++) {
            final AccountGroup2 group = (AccountGroup2) groups.getAtIn(i, (Object[]) actions);

            if (!isUniversal || group.isEnabled()) {
                accounts.add(group);
            }
        }

        return accounts.getView();
    }

    /**
     * Each entry's descriptor is removed from the index before its category is emptied, so lookups
     * no longer find cleared entries; unregistered types are skipped.
     */
    public void clearCategories(AccountType... accountTypes) {
        for (AccountType accountType : accountTypes) {
            final ObjectList category = groups.getCategory(accountType);

            if (category != null) {
                for (final AccountDescription account : (Iterable<AccountDescription>) category) {
                    ordersById.remove(account.getDescriptor());
                }

                category.clear();
            }
        }
    }

    /**
     * Builds a Security key from the settings' mode, firm string and user name plus the symbol. It
     * returns the indexed entry only if that entry is a REGULAR account, and a hit depends on a
     * stored descriptor being equal to the key.
     */
    public AccountDescription findRegularOrder(AccountSettings settings, String symbol) {
        final Security security = new Security(settings.getMode(), settings.getString(AccountSettings.firmKey), symbol, settings.getUserName());
        final AccountDescription account = (AccountDescription) ordersById.get(security);

        if (account != null && account.getAccountType() == AccountType.REGULAR) {
            return account;
        }

        return null;
    }

    /**
     * Performs one lookup per recorded settings entry, in recording order, and adds each lookup
     * result to the returned list.
     */
    public ObjectListView findOrders(String symbol) {
        final ObjectList accounts = new ObjectList(1);
        Security security;

        for (AccountSettings setting : (Iterable<AccountSettings>) symbols) {
            security = new Security(setting.getMode(), setting.getString(AccountSettings.firmKey), symbol, setting.getUserName());

            accounts.add((AccountDescription) ordersById.get(security));
        }

        return accounts.getView();
    }

    public AccountDescription getOrder(MessageView descriptor) {
        return (AccountDescription) ordersById.get(descriptor);
    }

    public boolean containsOrder(AccountDescription order) {
        return hasActiveOrder(order != null ? order.getDescriptor() : null);
    }

    /**
     * A null descriptor gives false. An indexed group counts only while enabled, and any other
     * indexed entry counts as soon as it is present.
     */
    public boolean hasActiveOrder(MessageView descriptor) {
        if (descriptor == null) {
            return false;
        }

        AccountDescription order = (AccountDescription) ordersById.get(descriptor);

        if (order instanceof AccountGroup2) {
            return ((AccountGroup2) order).isEnabled();
        }

        return order != null;
    }

    /**
     * Searches ENTIRE_BOOK only when the settings allow multiple accounts and the provisioning
     * feature is on; otherwise it searches REGULAR. For an ENTIRE_BOOK search in a mode accepted
     * by isQorOrQstFix, a cancel-only PositionLeg with identical settings is preferred. Failing
     * that, it returns the first entry of the chosen type with identical settings, or null.
     */
    public AccountDescription findEntireBookOrder(AccountSettings settings) {
        AccountType accountType = (settings.getBoolean(AccountSettings.multipleAccountsAccessKey) ?
                AccountType.ENTIRE_BOOK : AccountType.REGULAR);

        if (!Provisioning.getInstance().hasFeature(3458764513820540960L)) {
            accountType = AccountType.REGULAR;
        }

        if (accountType == AccountType.ENTIRE_BOOK) {
            if (OrderEntryUtilities.isQorOrQstFix(settings.getMode())) {
                ObjectList entireBookOrders = groups.getCategory(AccountType.ENTIRE_BOOK);

                for (AccountDescription account : (Iterable<AccountDescription>) entireBookOrders) {
                    if (account.getSettings() == settings && account instanceof PositionLeg) {
                        if (OrderEntryUtilities.isCancelOnlyOrder(account)) {
                            return account;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < groups.countFor(accountType); i++) {
            final AccountDescription account = (AccountDescription) groups.getAtIn(i, accountType);

            if (account.getSettings() == settings) {
                return account;
            }
        }

        return null;
    }

    /**
     * Counts entries across all categories, so an entry added twice is counted twice.
     */
    public int size() {
        return groups.totalCount();
    }

    public int countIn(AccountType... accountTypes) {
        return groups.countFor((Object[]) accountTypes);
    }

}
