/*
 * Holds one account group's settings as plain state: the identifier it is registered under, its
 * account type, an insertion-ordered map from account identifiers to integer weights, and saved
 * and active flags. The copy constructor and copyFrom assign the source's identifier and weights
 * map rather than duplicating them, so both objects then share one map.
 */
package CVS.orderentry2;

import CVS.orderentry.AccountType;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;

import java.util.LinkedHashMap;

public class AccountGroup
{
    private boolean active;
    private boolean saved;

    private MessageView identifier;
    private AccountType type;
    LinkedHashMap weights;

    public AccountGroup(boolean active,
                        MessageView identifier,
                        AccountType type,
                        LinkedHashMap weights)
    {
        // The first argument sets the saved flag.
        saved = active;
        this.identifier = identifier;
        this.type = type;
        this.weights = weights;
    }

    public AccountGroup(MessageView identifier,
                        AccountType type)
    {
        this(true,
             identifier,
             type,
             new LinkedHashMap());
    }

    public AccountGroup(AccountGroup group)
    {
        // The source's saved flag goes in as the first argument, which sets saved; active is then
        // copied with its own call.
        this(group.isSaved(),
             group.getIdentifier(),
             group.getType(),
             group.getWeights());

        setActive(group.isActive());
    }



    /**
     * Overwrites every field in place, so anyone holding this object sees the new values; the
     * weights map is taken by reference, not copied.
     */
    public void copyFrom(AccountGroup group)
    {
        active = group.isActive();
        saved = group.isSaved();
        identifier = group.getIdentifier();
        type = group.getType();
        weights = group.getWeights();
    }



    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isSaved()
    {
        return saved;
    }

    public void setSaved(boolean value)
    {
        saved = value;
    }

    public MessageView getIdentifier()
    {
        return identifier;
    }

    public AccountType getType()
    {
        return type;
    }

    public LinkedHashMap getWeights()
    {
        return weights;
    }



    @Override
    public String toString()
    {
        String text = identifier.getDescription();

        // Only an entire-book group whose identifier has both an account and a title gets the
        // longer label, and the identifier is then treated as a ScopeKey.
        if (type == AccountType.ENTIRE_BOOK &&
            identifier.getAccount() != null && identifier.getTitle() != null)
        {
            ScopeKey key = (ScopeKey) identifier;
            String summary = key.getSummary();
            // Example: description "Book", summary "S" and title "T" give "Book (S@T)"; with a
            // null summary the result is "Book (T)".
            if (summary != null)
                summary += "@";
            else
                summary = "";

            text = key.getDescription() + " (" + summary +
                   key.getTitle() + ")";
        }

        return text;
    }
}
