/*
 * Pairs an order ticket with the account it is meant for; the ticket is fixed at construction,
 * while the account can be replaced.
 */
package CVS.q.u.orderresults;

import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;

public class TicketAccountPair {
	private MultiLegOrder ticket;
	private AccountDescription account;

	public TicketAccountPair(
			final MultiLegOrder ticket,
			final AccountDescription account) {

		this.ticket = ticket;
		this.account = account;
	}

	public MultiLegOrder getTicket() {
		return this.ticket;
	}

	public void setAccount(AccountDescription account) {
		this.account = account;
	}

	public AccountDescription getAccount() {
		return this.account;
	}

	@Override
	public String toString() {
		// The text is the ticket's own, so a null ticket makes this throw NullPointerException.
		return this.ticket.toString();
	}
}
