/*
 * Holds an account description until release() drops it, after which getAccount() returns null and
 * toString falls back to the inherited text.
 */
package CVS.q.c.r.b.cache;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;

public class AccountRef extends LifecycleObject {
	private AccountDescription account;
	
	public AccountRef(AccountDescription account) {
		this.account = account;
	}
	
	@Override
	public void release() {
		// Repeated release calls return here without touching the account again.
		if (isReleased2()) return;
		
		account = null;
		
		super.release();
	}
	
	/* Internal Interface */
	
	@Override
	public String toString() {
		AccountDescription account = this.account;
		
		if (account != null) {
			return account.toString();
		} else {
			return super.toString();
		}
	}
	
	/* Internal Interface */
	
	public AccountDescription getAccount() {
		return account;
	}
	
}
