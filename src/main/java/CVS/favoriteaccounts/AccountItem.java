/*
 * Wraps one MessageView with a user-given account name and a favorite flag, for display and
 * sorting in the favorites lists and for saving as XML. Equality and hashing depend only on the
 * wrapped view, so two items with different names or flags for the same view are equal. toString
 * builds and caches the long label and rebuilds it after setAccountName marks it dirty.
 * toShortString caches a shorter label once. toXml and fromXml handle the same "account" and
 * "group" nodes, and items read back always start as non-favorites.
 */
package CVS.favoriteaccounts;

import CVS.LifecycleObject;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.codec.BuySellCodec;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

/**
 * Wraps a single account or an account group shown in the favorite accounts lists.
 */
public class AccountItem extends LifecycleObject
{
    /**
     * The wrapped view: a Security for a single account or a ScopeKey for a group. It is null
     * after release, and equals, hashCode, getAccountType and both labels depend on it.
     */
    private MessageView account;

    /** Cached display text. */
    private String displayName;

    private String shortName;

    /**
     * Set when the account name really changes, so the next toString rebuilds displayName; it is
     * cleared only after a successful build.
     */
    private volatile boolean displayDirty = false;

    private String accountName;

    /**
     * Not part of either label, so changing it never marks the display dirty.
     */
    private boolean favorite = false;

    protected AccountItem(MessageView newItem, String accountName, boolean favorite)
    {
        super();
        this.account = newItem;
        this.accountName = accountName;
        this.favorite = favorite;
        // Builds and caches the label right away. A failure, such as a null view, is reported
        // inside toString and is not thrown from the constructor.
        this.toString();
    }

    protected AccountItem(AccountItem other)
    {
        // The copy shares the same view object, so it equals the original and has the same hash.
        this(other.account, other.getAccountName(), other.isFavorite());
    }

    @Override
    public void release()
    {
        // Returns early when isReleased2 reports true, so a repeated call neither clears fields
        // nor reaches super.release again.
        if (isReleased2())
        {
            return;
        }

        this.account = null;
        this.displayName = null;
        this.shortName = null;
        this.accountName = null;
        super.release();
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        } else if (this == obj)
        {
            return true;
        }

        if (obj instanceof AccountItem)
        {
            MessageView _obj = ((AccountItem)obj).account;

            // The same view reference, including both null, counts as equal. Otherwise the result
            // comes from MessageView.equals, and a null view on this side against a non-null one
            // gives false.
            if (this.account == _obj)
                return true;
            else if (this.account != null)
                return this.account.equals(_obj);
            else
                return false;
        } else
            return false;
    }


    @Override
    public int hashCode()
    {
        // Follows the view's hash so that items equal by view hash alike while the view is set.
        if (account != null)
            return account.hashCode();
        else
            return super.hashCode();
    }

    String getAccountName()
    {
        return this.accountName;
    }

    public MessageView getAccount()
    {
        return account;
    }

    public AccountScope getAccountType()
    {
        // Only ScopeKey views carry a scope. Any other view gives null, which the renderer shows
        // in the plain font and the comparator ranks 0.
        if (account instanceof ScopeKey)
        {
            return ((ScopeKey)account).getScope();
        } else
            return null;
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    void setFavorite(boolean isFavorite)
    {
        if (this.favorite != isFavorite)
        {
            this.favorite = isFavorite;
        }
    }

    void setAccountName(String accountName)
    {
        // Marks dirty only on an actual change. Replacing a name with null also counts as a
        // change, because equals(null) is false; null over null does nothing.
        if (this.accountName != null && !this.accountName.equals(accountName))
        {
            this.accountName = accountName;
            this.displayDirty = true;
        } else if (this.accountName == null && accountName != null)
        {
            this.accountName = accountName;
            this.displayDirty = true;
        }
    }

    @Override
    public String toString()
    {
        if (displayName == null || this.displayDirty)
        {
            final StringBuilder sb = StringBuilderPool.borrow();

            try
            {
                // Trims at the last "_trading", or failing that the last "_risk". Because the
                // check is i > 0, a suffix at index 0 is kept: "ABC_trading" becomes "ABC", while
                // "_risk" stays as is.
                String acct = account.getDescription();

                if (acct != null)
                {
                    int i = acct.lastIndexOf("_trading");

                    if (i > 0)
                    {
                        acct = acct.substring(0, i);
                    } else
                    {
                        int x = acct.lastIndexOf("_risk");

                        if (x > 0)
                            acct = acct.substring(0, x);
                    }
                }

                // A null description is appended as the text "null".
                sb.append(acct);

                // Example: description "ABC_risk", title "F1", name "Main" gives "ABC@F1 - Main".
                if (account.getTitle() != null)
                    sb.append("@").append(account.getTitle());

                if (accountName != null)
                    sb.append(" - ").append(accountName);

                if (account instanceof ScopeKey)
                {
                    ScopeKey sk = (ScopeKey)account;

                    // Only ENTIRE groups with both an account and a summary get "(summary)"
                    // appended.
                    if (sk.getScope() == AccountScope.ENTIRE)
                    {
                        if (sk.getAccount() != null && sk.getSummary() != null)
                        {
                            sb.append("(").append(sk.getSummary()).append(")");
                        }
                    }
                }

                displayName = sb.toString();
                displayDirty = false;
            } catch (Throwable tx)
            {
                // On failure displayName keeps its previous value, possibly null, and displayDirty
                // stays set, so the next call tries again.
                ErrorReporter.report(tx, this.getClass(), "AccountItem.toString() for uid " + account);
            } finally
            {
                // Returns the pooled builder on every path; sb must not be used after this.
                StringBuilderPool.recycle(sb);
            }
        }

        return displayName;
    }

    public String toShortString()
    {
        // Built once and not reset by setAccountName, so a renamed item keeps its old short label.
        if (shortName == null)
        {
            final StringBuilder sb = StringBuilderPool.borrow();

            try
            {
                String acct = account.getDescription();

                // A Security uses its raw description with no suffix trimming. A view that is
                // neither Security nor ScopeKey yields an empty string.
                if (account instanceof Security)
                {
                    sb.append(acct);
                } else if (account instanceof ScopeKey)
                {
                    if (acct != null)
                    {
                        int i = acct.lastIndexOf("_trading");

                        if (i > 0)
                        {
                            acct = acct.substring(0, i);
                        } else
                        {
                            int x = acct.lastIndexOf("_risk");

                            if (x > 0)
                                acct = acct.substring(0, x);
                        }
                    }

                    sb.append(acct);

                     ScopeKey sk = (ScopeKey)account;

                    if (sk.getScope() == AccountScope.ENTIRE)
                    {
                        if (sk.getAccount() != null && sk.getSummary() != null)
                        {
                            // For ENTIRE groups this appends "@", the view's account, "_" and the
                            // summary, so "ABC_trading" with account P and summary U becomes
                            // "ABC@P_U".
                            sb.append("@").append(sk.getAccount()).append('_').append(sk.getSummary());
                        }
                    }
                }

                shortName = sb.toString();
            } catch (Throwable tx)
            {
                ErrorReporter.report(tx, this.getClass(), "AccountItem.toShortString() for uid " + account);
            } finally
            {
                StringBuilderPool.recycle(sb);
            }
        }

        return shortName;
    }

    /**
     * Writes this item as an "account" or "group" node.
     *
     * @return the node, or null for any other kind of account
     */
    XmlNode toXml()
    {
        // A Security becomes an "account" node and a ScopeKey with a scope becomes a "group" node;
        // fromXml reads exactly these two shapes back.
        if (account instanceof Security)
        {
            XmlNode xn = new XmlNode("account");
            xn.setAttribute("id", account.getDescription());
            xn.setAttribute("firmId", account.getTitle());
            // A missing provider is written as the literal text "null", which fromXml later passes
            // to providerFromString.
            xn.setAttribute("provider", account.getAccount() == null ? "null" : BuySellCodec.providerToString(account.getAccount()));
            xn.setAttribute("accountName", accountName);
            return xn;
        } else if (account instanceof ScopeKey && ((ScopeKey)account).getScope() != null)
        {
            XmlNode xn = new XmlNode("group");
            xn.setAttribute("id", account.getDescription());
            xn.setAttribute("firmId", account.getTitle());
            xn.setAttribute("provider", account.getAccount() == null ? "null" : BuySellCodec.providerToString(account.getAccount()));
            xn.setAttribute("type", BuySellCodec.scopeToString(((ScopeKey)account).getScope()));
            xn.setAttribute("userName", ((ScopeKey)account).getSummary());
            xn.setAttribute("accountName", accountName);
            return xn;
        } else
            return null;
    }

    static AccountItem fromXml(XmlNode xn)
    {
        // Returns null for a null node, an unknown node code, a missing id, or a group without a
        // type or with an unrecognized type. Any exception is reported and also gives null.
        if (xn == null)
            return null;

        try
        {
            if ("account".equals(xn.getCode()))
            {
                String provider = xn.getAttribute("provider");
                FeedSource prov = BuySellCodec.providerFromString(provider);
                String acctId = xn.getAttribute("id");
                String firmId = xn.getAttribute("firmId");
                String accountName = xn.getAttribute("accountName");

                if (acctId != null)
                {
                    Security sec = new Security(prov, firmId, acctId);
                    // Loaded items are never favorites; their favorite status has to be set
                    // afterwards with setFavorite.
                    return new AccountItem(sec, accountName, false);
                } else
                {
                    return null;
                }
            } else if ("group".equals(xn.getCode()))
            {
                String provider = xn.getAttribute("provider");
                FeedSource prov = BuySellCodec.providerFromString(provider);
                String acctId = xn.getAttribute("id");
                String firmId = xn.getAttribute("firmId");
                String accountName = xn.getAttribute("accountName");
                String scope = xn.getAttribute("type");
                String user = xn.getAttribute("userName");

                if (acctId != null && scope != null)
                {
                    AccountScope acctScope = BuySellCodec.scopeFromString(scope);

                    if (acctScope != null)
                    {
                        // Groups are always rebuilt in LIVE trading mode, because the XML does not
                        // store a mode.
                        ScopeKey key = new ScopeKey(TradingMode.LIVE, acctScope, prov, user, firmId, acctId);
                        return new AccountItem(key, accountName, false);
                    } else
                    {
                        return null;
                    }
                } else
                {
                    return null;
                }
            } else
            {
                return null;
            }
        } catch (Throwable tx)
        {
            ErrorReporter.report(tx, AccountItem.class, "AccountItem.fromXML for node: " + xn);
            return null;
        }
    }

} // end : AccountItem
