package CVS.r.order;

import CVS.collections.NullSafeHashtable;
import CVS.order.AccountScope;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;

import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Represents an account group: a uid, the accounts of the group with their
 * counts, and a closed flag.
 * <p/>
 *
 */
public class AccountSubscription extends OrderBase {

    /**
     * <p/>
     * Represents the uid of this account group.
     * <p/>
     */
    private ScopeKey identifier;

    /**
     * <p/>
     * Maps each account of this group to its count.
     * <p/>
     */
    private NullSafeHashtable accountCounts;

    /**
     * <p/>
     * True if this group is closed. Initially set when the uid has no account.
     * <p/>
     */
    private boolean closed;

    // ----------------------------------------------------------------------
    // Initialization methods
    // ----------------------------------------------------------------------

    /**
     * <p/>
     * Initializes uid attributed to this object.
     * <p/>
     *
     * @param id Unique uid attributed to this entry.
     */
    public AccountSubscription(ScopeKey id) {

        // Rejected up front because equals, hashCode, toString and getOwner all dereference the
        // uid.
        if (id == null) {
            throw new RuntimeException("Wrong parameter uid='null'");
        }

        this.identifier = id;
        this.accountCounts = new NullSafeHashtable();

        // A uid with no account starts closed; setClosed can change this later.
        setClosed(id.getAccount() == null);
    }

    // ----------------------------------------------------------------------
    // Extended operations
    // ----------------------------------------------------------------------

    /**
     * <p/>
     * Compares current entry with another entry. The other entry must be an
     * instance of <code>AccountSubscription</code> class having the same unique
     * Id.
     * <p/>
     *
     * @param o Entry to compare this entry with.
     * @return true is parameter represents the same entry.
     */
    public boolean equals(Object o) {

        if (o instanceof AccountSubscription) {
            AccountSubscription compared = (AccountSubscription) o;
            return this.identifier.equals(compared.identifier);
        }

        return false;
    }

    /**
     * <p/>
     * Represents the text value of this entry, which is the text of its uid.
     * <p/>
     *
     * @return Text of the uid.
     */
    public String toString() {
        return this.identifier.toString();
    }

    /**
     * <p/>
     * Calculates hash code of this descriptor. The hash code is calculated as
     * the hash code of uid attribute of this descriptor.
     * <p/>
     *
     * @return Hash code of this entry.
     */
    public int hashCode() {
        return this.identifier.hashCode();
    }

    /**
     * <p/>
     * Returns owner of these accounts.
     * <p/>
     *
     * @return Owner of this account group.
     */
    public AccountScope getOwner() {
        return this.identifier.getScope();
    }

    /**
     * Adds an account to this group with a count of one.
     */
    public void addAccount(Security account) {
        // Stores a count of 1 for the account.
        this.accountCounts.put(account, 1);
    }

    /**
     * Answers an enumeration of account descriptors in this account group.
     */
    public Enumeration getAccounts() {
        return this.accountCounts.keys();
    }

    /**
     * <p/>
     * Sets the count of an account of this group. Accounts not in this group
     * are ignored.
     * <p/>
     *
     * @param account
     * @param n
     */
    public void setAccountCount(Security account, int n) {
        // Only accounts already added are updated, so call addAccount first or the count is
        // dropped.
        if (this.accountCounts.containsKey(account)) {
            this.accountCounts.put(account, n);
        }
    }

    /**
     * <p/>
     * Answers the unique uid attached to this entry.
     * <p/>
     *
     * @return Unique entry uid.
     */
    @Override
    public ScopeKey createHandler() {
        return this.identifier;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return this.closed;
    }

    // ----------------------------------------------------------------------
    // Compatibility methods
    // ----------------------------------------------------------------------

    @Deprecated
    public AccountGroup2 toLegacyForm() {

        // Every legacy account description shares this one settings object.
        AccountSettings settings = this.getContext();

        AccountGroup2 g = new AccountGroup2(identifier, null, null, null, null);

        for (Map.Entry entry : (Set<Map.Entry>) accountCounts.entrySet()) {

            Security as = (Security) entry.getKey();
            // Values are always Integer, since only addAccount and setAccountCount store them, as
            // autoboxed ints.
            int n = (Integer) entry.getValue();

            AccountDescription da = new AccountDescription(as, null, null, null, null);
            da.setSettings(settings);
            g.addAccount(da);
            g.setQuantityForDescriptor(as, n);
        }

        // The closed flag carries over as the legacy group's restricted flag.
        g.setRestricted(isClosed());

        return g;
    }
}
