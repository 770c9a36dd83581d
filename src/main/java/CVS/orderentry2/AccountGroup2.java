/*
 * Holds a named group of account descriptions keyed by descriptor, with a quantity per account. It
 * works out the group's own codes, market, scope key and trading flags from its type, settings and
 * members. Members enter through addAccount or addAccounts, which filter by type, and every
 * membership change marks the list dirty. The ordered member list is then rebuilt lazily the next
 * time getAccountList, size or iterator runs. Quantities live in a separate table, which can also
 * hold descriptors that have no member account. buildSnapshot turns the members and their
 * quantities into a subscription message.
 */
package CVS.orderentry2;

import CVS.Provisioning;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.r.order.AccountSubscription;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.orderentry.AccountType;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class AccountGroup2 extends AccountDescription implements Iterable {
    /**
     * Cached copy of the map's values in insertion order; it matches the map only while dirty is
     * false.
     */
    private ObjectList sortedAccounts = new ObjectList();
    /**
     * Set by every add, remove and clear, and cleared only when rebuildSortedAccounts copies the
     * map.
     */
    private boolean dirty;

    private NullSafeHashtable quantities = new NullSafeHashtable(); // Integer quantities keyed by descriptor.

    /**
     * Members keyed by descriptor. The linked map keeps first-insertion order, so re-adding an
     * account replaces its value but keeps its place.
     */
    private LinkedHashMap accountsById = new LinkedHashMap();
    private boolean enabled = true;
    private boolean restricted;

    public AccountGroup2(AccountType type, String id) {
        super (type, id);

        // A group of any type other than sales, office, firm or entire book, such as custom or
        // risk, starts restricted; setRestricted can change this later.
        if (type != AccountType.SALES && type != AccountType.OFFICE &&
            type != AccountType.FIRM && type != AccountType.ENTIRE_BOOK)
            restricted = true;
        else
            restricted = false;
    }

    public AccountGroup2(ScopeKey descriptor, String name, String salesCode, String officeCode, String firmCode) {
        super(descriptor, name, salesCode, officeCode, firmCode);

        // Same rule as the other constructor, read from the descriptor's scope instead of the
        // account type.
        if (descriptor.getScope() != AccountScope.SALES && descriptor.getScope() != AccountScope.OFFICE &&
            descriptor.getScope() != AccountScope.FIRM && descriptor.getScope() != AccountScope.ENTIRE)
            restricted = true;
        else
            restricted = false;
    }

    // The group's identifier doubles as the code that matches its type.

    @Override
    public String getSalesCode() {
        // For example, a sales group with id S1 returns S1 here and empty strings from the office
        // and firm codes.
        return getAccountType() == AccountType.SALES ? getId() : "";
    }

    @Override
    public String getOfficeCode() {
        return getAccountType() == AccountType.OFFICE ? getId() : "";
    }

    @Override
    public String getFirmCode() {
        return getAccountType() == AccountType.FIRM ? getId() : "";
    }

    @Override
    public String toString() {
        // Entire-book groups print a fixed label, followed by the settings in parentheses when
        // settings exist; every other type uses the parent's text.
        if (getAccountType() == AccountType.ENTIRE_BOOK) {
            if (getSettings() != null)
                return "Entire Book" + " (" + getSettings() + ")";

            else
                return "Entire Book";
        }

        return super.toString();
    }

    /**
     * An account of a type the group cannot hold is dropped silently. An accepted account has its
     * quantity reset to one, even if it was already a member with a larger count.
     */
    public void addAccount(AccountDescription account) {
        if (!isIncludable(account.getAccountType(), getAccountType()))
            return;

        accountsById.put(account.getDescriptor(), account);
        quantities.put(account.getDescriptor(), 1); // Assume a quantity of one.
        dirty = true;
    }

    /**
     * Applies the same filter and quantity reset as addAccount to each element; dirty is set once
     * after the loop, even if nothing was added.
     */
    public void addAccounts(ObjectListView accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountDescription account = (AccountDescription) accounts.get(i);
            if (isIncludable(account.getAccountType(), getAccountType())) {
                accountsById.put(account.getDescriptor(), account);
                quantities.put(account.getDescriptor(), 1); // Assume a quantity of one.
            }
        }

        dirty = true;
    }

    // An entire book only takes regular accounts; other groups take regular, sales, office and firm accounts.
    private boolean isIncludable(AccountType type, AccountType destination) {
        // For example, a sales account offered to an entire book stops here, while the same
        // account offered to an office group passes below; custom, risk and any other type are
        // refused by every group.
        if (destination == AccountType.ENTIRE_BOOK && type != AccountType.REGULAR)
            return false;

        if (type == AccountType.REGULAR)
            return true;

        else if (type == AccountType.SALES)
            return true;

        else if (type == AccountType.OFFICE)
            return true;

        else if (type == AccountType.FIRM)
            return true;

        return false;
    }

    /**
     * Removes both the member and its quantity; an account that was not a member still marks the
     * list dirty.
     */
    public void removeAccount(AccountDescription account) {
        accountsById.remove(account.getDescriptor());
        quantities.remove(account.getDescriptor());
        dirty = true;
    }

    public void removeAccounts(ObjectListView accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountDescription account = (AccountDescription) accounts.get(i);

            accountsById.remove(account.getDescriptor());
            quantities.remove(account.getDescriptor());
        }

        dirty = true;
    }

    public void clearAccounts() {
        accountsById.clear();
        quantities.clear();

        dirty = true;
    }

    /**
     * Writes only the quantity table: it neither adds a member nor marks the list dirty, yet
     * containsDescriptor will report the descriptor afterwards.
     */
    public void setQuantityForDescriptor(MessageView descriptor, int quantity) {
        quantities.put(descriptor, quantity);
    }

    public void setQuantity(AccountDescription account, int quantity) {
        quantities.put(account.getDescriptor(), quantity);
    }

    /**
     * A missing or non-positive quantity reads as one: a stored 0 or -2 returns 1, while a stored
     * 3 returns 3.
     */
    public int getQuantity(AccountDescription account) {
        Integer quantity = (Integer) quantities.get(account.getDescriptor());
        if (quantity == null || quantity < 1)
            return 1;

        return quantity;
    }

    /**
     * Copies the map only when something changed since the last copy, and replaces the list object
     * instead of clearing the old one.
     */
    private void rebuildSortedAccounts() {
        if (dirty) {
            dirty = false;
            sortedAccounts = new ObjectList();

            for (Iterator i = accountsById.values().iterator(); i.hasNext();)
                sortedAccounts.add((AccountDescription) i.next());
        }
    }

    public ObjectListView getAccountList() {
        rebuildSortedAccounts();
        return sortedAccounts.getView();
    }

    public boolean containsAccount(AccountDescription account) {
        if (account == null)
            return false;

        // Membership is read from the quantity table, so a descriptor set only through
        // setQuantityForDescriptor also counts as contained.
        return quantities.containsKey(account.getDescriptor());
    }

    public boolean containsDescriptor(MessageView descriptor) {
        return quantities.containsKey(descriptor);
    }

    public int size() {
        rebuildSortedAccounts();
        return sortedAccounts.size();
    }

    @Override
    public Iterator iterator() {
        rebuildSortedAccounts();
        return sortedAccounts.iterator();
    }

    /**
     * True for the group that holds the whole book of the trading mode.
     */
    public boolean isEntireBook() {
        return getAccountType() == AccountType.ENTIRE_BOOK;
    }

    public static boolean isGroup(AccountDescription account) {
        return account != null && account instanceof AccountGroup2;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public TradingMode getMarketType() {
        FeedSource provider = getProvider();

        // Without a provider, the market comes from the descriptor when it is a ScopeKey and is
        // null otherwise. With a provider, PTS means paper and any other provider means live.
        if (provider == null) {
            if (getDescriptor() instanceof ScopeKey) {
                ScopeKey key = (ScopeKey) getDescriptor();
                return key.getOrder();
            }

            else
                return null;
        }

        else
            return provider == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE;
    }

    public AccountScope getTypeCode() {
        AccountType type = getAccountType();
        if (type == null)
            return null;

        // Maps the account type to its scope code; regular and any type not listed here yield
        // null.
        switch (type) {
        case CUSTOM:
            return AccountScope.CUSTOM;

        case ENTIRE_BOOK:
            return AccountScope.ENTIRE;

        case SALES:
            return AccountScope.SALES;

        case OFFICE:
            return AccountScope.OFFICE;

        case RISK:
            return AccountScope.RISK;

        case FIRM:
            return AccountScope.FIRM;

        default:
            return null;
        }
    }

    @Override
    protected MessageView createDescriptor() {
        // Without settings, the key is built from market, scope and id. With settings, the market
        // follows the settings' mode (PTS gives paper, anything else live), and the user name and
        // firm properties are added.
        AccountSettings settings = getSettings();
        if (settings == null)
            return new ScopeKey(getMarketType(), getTypeCode(), getId());

        TradingMode order = settings.getMode() == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE;

        return new ScopeKey(order, getTypeCode(), settings.getMode(),
                            settings.findProperty(AccountSettings.usernameKey),
                            settings.findProperty(AccountSettings.firmKey), getId());
    }

    // Builds a subscription snapshot of this group with the quantity of each member account.
    public AccountSubscription buildSnapshot(TradingMode type) {
        AccountGroup2 group = this;

        // Default to the group's market if no destination market is specified.
        if (type == null)
            type = group.getMarketType();

        AccountScope typeCode = group.getTypeCode();
        AccountSettings settings = group.getSettings();
        String userName = settings != null ? settings.findProperty(AccountSettings.usernameKey) :null;
        // The message carries the chosen market, the group's scope and provider, the user name
        // when settings exist, and the title of the group's own descriptor.
        ScopeKey message = new ScopeKey(type, typeCode, group.getProvider(), userName,
                                        group.getDescriptor().getTitle(), group.getId());

        AccountSubscription snapshot = new AccountSubscription(message);
        // Iterating rebuilds the member list if it is dirty. Each member's descriptor must be a
        // Security or the cast fails, and each gets its count from getQuantity, so unset
        // quantities go out as one.
        for (Iterator i = group.iterator(); i.hasNext();) {
            AccountDescription account = (AccountDescription) i.next();
            Security description = (Security) account.getDescriptor();

            snapshot.addAccount(description);
            snapshot.setAccountCount(description, group.getQuantity(account));
        }

        return snapshot;
    }

    @Override
    public boolean isTrading() {
        // If there are settings, use them and ignore everything else.
        AccountSettings settings = getSettings();
        AccountType type = getAccountType();

        // With settings, QOR mode is trading if any member trades, and CQG mode checks two
        // provisioning features in order. Every other mode, and CQG with neither feature, counts
        // as trading.
        if (settings != null) {
            if (settings.getMode() == FeedSource.QOR) {
                for (Iterator i = getAccountList().iterator(); i.hasNext();) {
                    AccountDescription account = (AccountDescription) i.next();
                    if (account.isTrading())
                        return true;
                }

                return false;
            }

            else if (settings.getMode() == FeedSource.CQG) {
                Provisioning provisioning = Provisioning.getInstance();
                // This feature is checked first, so when both are present the group is not
                // trading.
                if (provisioning.hasFeature(3458764513820803072L))
                    return false;

                else if (provisioning.hasFeature(3458764513820672000L))
                    return true;
            }

            return true;
        }

        else if (type == AccountType.ENTIRE_BOOK || type == AccountType.CUSTOM) {
            for (Iterator i = getAccountList().iterator(); i.hasNext();) {
                AccountDescription account = (AccountDescription) i.next();
                if (account.isTrading())
                    return true;
            }

            return false;
        }

        // Without settings, only entire-book and custom groups depend on their members above;
        // every other type counts as trading.
        return true;
    }

    @Override
    public boolean isCare() {
        // If there are settings, use them and ignore everything else.
        AccountSettings settings = getSettings();
        AccountType type = getAccountType();

        // Mirrors isTrading with opposite defaults: QOR asks the members, CQG is true when either
        // feature is present, and any other mode, or CQG without the features, is not care.
        if (settings != null) {
            if (settings.getMode() == FeedSource.QOR) {
                for (Iterator i = getAccountList().iterator(); i.hasNext();) {
                    AccountDescription account = (AccountDescription) i.next();
                    if (account.isCare())
                        return true;
                }

                return false;
            }

            else if (settings.getMode() == FeedSource.CQG) {
                Provisioning provisioning = Provisioning.getInstance();
                if (provisioning.hasFeature(3458764513820803072L))
                    return true;

                else if (provisioning.hasFeature(3458764513820672000L))
                    return true;
            }

            return false;
        }

        else if (type == AccountType.ENTIRE_BOOK || type == AccountType.CUSTOM) {
            for (Iterator i = getAccountList().iterator(); i.hasNext();) {
                AccountDescription account = (AccountDescription) i.next();
                if (account.isCare())
                    return true;
            }

            return false;
        }

        // Without settings, groups that are neither entire book nor custom never report care.
        return false;
    }

    @Override
    public boolean canTrade() {
        // True when either check passes, so a group whose members are only care can still trade.
        return isTrading() || isCare();
    }

    @Override
    public boolean isEfp() {
        // Members decide only for QOR-mode settings or for an entire book without settings. Unlike
        // isTrading and isCare, a custom group without settings always returns false here.
        if (getSettings() != null && getSettings().getMode() == FeedSource.QOR ||
            getSettings() == null && getAccountType() == AccountType.ENTIRE_BOOK) {
            for (Iterator i = getAccountList().iterator(); i.hasNext();) {
                AccountDescription account = (AccountDescription) i.next();
                if (account.isEfp())
                    return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public boolean isRisk() {
        return false;
    }
}
