package CVS.r.order;

import CVS.util.StringBuilderPool;

/**
 * <p/>
 * <p/>
 * <p/>
 * Represents information about a connection.
 * <p/>
 *
 */
public class ConnectionEntry extends OrderBase {

    private AccountKey account;
    private String alias;
    private int index;
    private boolean callback;

    /**
     * <p/>
     * Compares account and alias of this entry.
     * <p/>
     *
     * @param o Connection entry to compare this object with.
     * @return True if both entries have equal accounts and aliases.
     */
    public boolean equals(Object o) {

        // Account must be non-null on this entry; alias may be null. Index and callback do not count toward
        // equality.
        if (o instanceof ConnectionEntry) {

            ConnectionEntry ce = (ConnectionEntry) o;

            return (account.equals(ce.account)) &&
                    (alias == null ? ce.alias == null : alias.equals(ce.alias));
        }

        return false;
    }

    /**
     * <p/>
     * Answers the account description and title, the alias if present, and
     * the index, or "CB" for a callback entry.
     * <p/>
     *
     * @return Text of this entry.
     */
    public String toString() {

        // The text is taken from the pooled builder before it is recycled, because the builder is
        // reused afterwards.
        StringBuilder sb = StringBuilderPool.borrow();

        sb.append(account.getDescription());
        if (account.getTitle() != null) {
            sb.append("@").append(account.getTitle());
        }

        if (alias != null) {
            sb.append(" - ").append(alias);
        }

        // A callback entry shows "CB" instead of its index, for example "desc@title - alias (3)"
        // or "desc@title (CB)".
        sb.append(" (").append(callback ? "CB" : index).append(")");

        String s = sb.toString();

        StringBuilderPool.recycle(sb);

        return s;
    }

    /**
     * Uses the account only; it stays consistent with equals because equal entries have equal
     * accounts.
     */
    public int hashCode() {
        return account.hashCode();
    }

    @Override
    public AccountKey createHandler() {
        return account;
    }

}
