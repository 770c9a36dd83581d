/*
 * Sorts account items for the favorites dialog. Items are ordered first by a rank taken from their
 * scope, then alphabetically by their display label within the same rank.
 */
package CVS.favoriteaccounts;

import CVS.order.AccountScope;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Objects;

class AccountItemComparator implements ObjectComparator
{
    /**
     * The dialog is only checked for null; it is not stored.
     */
    AccountItemComparator(FavoritesDialog dlg)
    {
        super();
        Objects.requireNonNull(dlg);
    }


    public int compareItems(AccountItem a, AccountItem b)
    {
        try
        {
            // Example: a SALES item (rank 1) sorts before an OFFICE item (rank 2); two OFFICE
            // items are ordered by comparing their toString labels.
            int ra = rankOf(a);
            int rb = rankOf(b);

            if (ra == rb)
            {
                return a.toString().compareTo(b.toString());
            } else
            {
                // Ranks range from 0 to 8, so subtracting them cannot overflow.
                return (ra - rb);
            }
        } catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass());
            // On any exception, such as a null item, the error is reported and the pair is treated
            // as equal.
            return 0;
        }
    }

    private int rankOf(AccountItem a)
    {
        AccountScope s = a.getAccountType();

        if (s == AccountScope.SALES)
        {
            return 1;
        } else if (s == AccountScope.OFFICE)
        {
            return 2;
        } else if (s == AccountScope.FIRM)
        {
            return 3;
        } else if (s == AccountScope.RISK)
        {
            return 4;
        } else if (s == AccountScope.CUSTOM)
        {
            return 6;
        }
        else if (s == AccountScope.ENTIRE)
        {
            // ENTIRE groups whose label contains "@", meaning a title was appended, sort before
            // those without one.
            if (a.toString().contains("@"))
            {
                return 7;
            } else
            {
                return 8;
            }
        }
        else
        {
            // Null scope, as for Security-backed items, and any unlisted scope rank 0, so these
            // sort first.
            return 0;
        }
    }

    @Override
    public int compare(Object arg, Object arg1)
    {
        // The casts sit outside the try in compareItems, so a non-AccountItem argument throws
        // ClassCastException to the caller.
        return compareItems((AccountItem)arg, (AccountItem)arg1);
    }

} // end : AccountItemComparator
