/*
 * Callbacks for one account finishing its load and for every tracked account having loaded.
 */
package CVS.account.risk.monitor;

public interface AccountLoadListener {
	
	public void onAllAccountsLoaded();
	
	public void onAccountLoaded(AccountRiskData riskData);
}
