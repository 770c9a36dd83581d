/*
 * Identifies an account by its feed source, title and description, so two separately built keys
 * for the same login compare equal.
 */
package CVS.r.order;

import CVS.order.FeedSource;
import CVS.util.SwingUtils2;

public class AccountKey extends Security {

    public AccountKey(FeedSource account, String title, String description, String summary) {
        super(account, title, description, summary);
    }

    public AccountKey(FeedSource account, String title, String description) {
        super(account, title, description);
    }

    public boolean equals(Object o) {

        if (o instanceof AccountKey) {

            AccountKey that = (AccountKey) o;

            // Feed sources are compared by reference, while title and description match when both
            // are null or equal; anything that is not an AccountKey falls back to the inherited
            // equality.
            return (that.getAccount() == getAccount()) &&
                    (SwingUtils2.equalsNullSafe(that.getTitle(), getTitle())) &&
                    (SwingUtils2.equalsNullSafe(that.getDescription(), getDescription()));
        }

        return super.equals(o);
    }
}
