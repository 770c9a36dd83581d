package CVS.orderentry.notifications;

import CVS.LifecycleObject;
import CVS.favoriteaccounts.AccountItem;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.order.AccountScope;
import CVS.order.text.OeDefaults;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

/** An account used for cross trade warnings. */
public class CrossWarningAccountItem extends LifecycleObject {
	/** The underlying account */
	private MessageView account;

	/** The user-preferred name of the account */
	private String accountName;

	/** The cached display text for this item */
	private String displayText;

	/* indicates that the text is out-of-date with the internal data */
	private volatile boolean stale = false;

	/** constructor from an underlying account object and a name to use */
	CrossWarningAccountItem(MessageView account, String accountName) {
		this.account = account;
		this.accountName = accountName;
		// SEED the display text
		toString();
	}

	/** copy constructor */
	CrossWarningAccountItem(CrossWarningAccountItem copy) {
        this(copy.account, copy.accountName);
	}

	@Override
	public void release() {
        // A second release is a no-op.
        if(isReleased2()){
            return;
        }
        super.release();
		account = null;
		accountName = null;
		displayText = null;
	}

	/** Getter for underlying wrapped account */
	public MessageView getAccount() {
		return account;
	}

	/** sets the account name */
	void setAccountName(String name) {
		// Marks the text stale only when the name actually changes. Setting null over a name
		// clears it and also marks it stale.
		if (accountName != null && !accountName.equals(name)) {
			accountName = name;
			stale = true;
		} else if (accountName == null && name != null) {
			accountName = name;
			stale = true;
		}
	}

	/** equals is overridden to be the same as the method of the underlying connection account */
	@Override
    public boolean equals(Object o) {
		// Two items are equal when they wrap the same account or equal accounts. Two items both
		// wrapping null are also equal.
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof CrossWarningAccountItem) {
			MessageView otherAccount = ((CrossWarningAccountItem)o).account;
			// an identical reference is still ok
			if (this.account == otherAccount) {
				return true;
			}
			// now call the equals method to compare the actual values
			if (this.account != null) {
				return this.account.equals(otherAccount);
			}
		}
		return false;
	}

	/** hash code defers to the underlying account object */
	@Override
    public int hashCode() {
		// Matches equals for wrapped accounts, so hashed collections find items by their account.
		if (account != null) {
			return account.hashCode();
		}
		return 0;
	}

	/** returns the string representation of this object */
	@Override
    public String toString() {
		// The text is rebuilt only when missing or stale. Otherwise the cached string is returned.
		if (displayText == null || stale) {
			StringBuilder sb = StringBuilderPool.borrow();
            try {
			    String name = account.getDescription();
    			if (name != null) {
    				// Trims a trailing suffix: "DESK_trading" and "DESK_risk" both become "DESK".
    				// A suffix found at index 0 is kept, so "_trading" stays whole.
    				int index = name.lastIndexOf("_trading");
    				if (index > 0) {
    					name = name.substring(0, index);
    				} else if ((index = name.lastIndexOf("_risk")) > 0) {
    					name = name.substring(0, index);
    				}
    			}
                // A null description is appended as "null".
                sb.append(name);
    			if (account.getTitle() != null) {
    				sb.append( "@" ).append( account.getTitle() ); //$NON-NLS-1$
    			}
    			if (accountName != null) {
    				sb.append( " - " ).append( accountName ); //$NON-NLS-1$
    			}
    			if (account instanceof ScopeKey) {
    				ScopeKey customAccount = (ScopeKey)account;
    				// The summary is shown only for whole-account scope keys that carry both an
    				// account and a summary.
    				if (customAccount.getScope() == AccountScope.ENTIRE && customAccount.getAccount() != null && customAccount.getSummary() != null) {
    				    sb.append("(").append(customAccount.getSummary()).append(")");
    				}
    			}
                displayText = sb.toString();
    			stale = false;
            } catch(Throwable t) {
                ErrorReporter.report(t, this.getClass(), "CrossWarningAccountItem.toString() for uid " + this.account); //$NON-NLS-1$
            } finally {
                // The builder goes back to the pool on every path, including failure.
                StringBuilderPool.recycle(sb);
            }
		}
		return displayText;
	}

    public XmlNode toXml() {
        // Returns null when no account is wrapped.
        XmlNode node = null;
        if (account != null) {
            node = OeDefaults.styles.toElement("account", account);
            node.setAttribute("accountName", accountName);
        }
        return node;
    }

    public static CrossWarningAccountItem fromXml(XmlNode node) {
        CrossWarningAccountItem item = null;
        // Returns null for a null node, a node not coded "account", or any failure while reading
        // it.
        if (node == null) {
            return item;
        }
        try {
            if (!"account".equals(node.getCode())) {
                return item;
            }
            MessageView account = OeDefaults.styles.parseAccount(node);
            String accountName = node.getAttribute("accountName");
            item = new CrossWarningAccountItem(account, accountName);
        } catch (Throwable t) {
            ErrorReporter.report(t, AccountItem.class, "CrossWarningAccountItem.fromXML for node: " + node); //$NON-NLS-1$
        }
        return item;
    }
}
