/*
 * Pairs an account with a quantity for the dialog's preview list; a null account prints as an
 * empty label before " (quantity = n)".
 */
package CVS.orderentry;

import java.util.Objects;

class AccountQuantity {
	Account account;
	int quantity;

	public AccountQuantity(AccountGroupDialog owner, Account account, int quantity) {
		Objects.requireNonNull(owner);
		this.account = account;
		this.quantity = quantity;
	}

	public Account getAccount() {
		return account;
	}

	public String toString() {
		return (account == null ? "" : account.toString()) + " (quantity = " + quantity + ")";
	}
}
