/*
 * Holds one account entry of a group dialog: a message view, a category, an optional description
 * and a shared flag, tied to the dialog that owns it. toString builds the label that
 * AccountCategoryComparator sorts by and searches for "@". equals treats two entries as the same
 * only when owner, account info, category and description all match.
 */
package CVS.orderentry;

import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

import java.util.Objects;

class Account {
	private MessageView accountInfo;
	private AccountType category;
	private String description;
	boolean shared;
	
	/**
	 * The owning dialog. The constructor rejects null, so equals can call getOwner().equals
	 * without its own null check.
	 */
	final AccountGroupDialog owner;

	public Account(AccountGroupDialog owner, MessageView accountInfo, AccountType category, String description, boolean shared) {
		super();
		Objects.requireNonNull(owner);
		
		this.owner = owner;
		this.accountInfo = accountInfo;
		this.category = category;
		this.description = description;
		this.shared = shared;
	}

	public MessageView getAccountInfo() {
		return accountInfo;
	}

	public AccountType getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Builds "acc@office - description", e.g. "A1@NY - Main". When only one of acc or office is
	 * non-empty, that one is used alone; a null office counts as empty. A failure is reported and
	 * the text built so far is returned.
	 */
	public String toString() {
		// Starts empty, so a failure before any append returns "".
		String returned = "";
		try {
			// A null description adds nothing; otherwise " - " and the description go at the very
			// end of the label.
			String type = (getDescription() == null) ? "" : " - " + getDescription();
			MessageView ai = getAccountInfo();
			String acc = "";
			String office = "";
			if (ai != null) {
				acc = ai.getDescription();
				office = (ai.getTitle() == null) ? "" : ai.getTitle();
			}
			if (acc.length() > 0) {
				returned += acc;
				if (office.length() > 0) {
					returned += ("@" + office);	
				}
			} else if (office.length() > 0) {
				returned += office;
			}
			returned += type;
		} catch (Throwable failure) {
			ErrorReporter.report(failure, getClass());
		}
		return returned;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Account other = (Account) obj;
		// Category is compared with ==, while account info and description use equals, where a
		// null matches only another null.
		if ((getOwner().equals(other.getOwner()))
				&& (accountInfo == null ? (other.accountInfo == null) : accountInfo.equals(other.accountInfo)) 
				&& (category == other.category)
				&& Objects.equals(description, other.description)) {
			return true;
		}
		return false;
	}
	
	private AccountGroupDialog getOwner() {
		return owner;
	}

	final boolean isShared() {
		return shared;
	}
}
