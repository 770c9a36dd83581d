/*
 * Portfolio implementation tracking one SymbolKey per account plus the set of subscribed symbols.
 * Keys pair a label, "SC: " plus the sales code or "ALL ACCOUNTS" when there is none, with the
 * account id. Subscribing flags a key pending and records its symbol; containsAccount treats an
 * account as covered when its settings are all-accounts or its stored key is pending.
 */
package CVS.oak;

import CVS.collections.ObjectList;
import CVS.r.order.AccountSettings;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.SymbolKey;
import CVS.orderentry3.SobSettings;
import CVS.util.ErrorReporter;

import java.util.HashSet;

public class OakSubscriptionManager implements Portfolio
{	
	private ObjectList entries = null;
	
	private HashSet subscribedSymbols = null;
	
	private boolean subscribed = false;
	
	public OakSubscriptionManager()
	{
		entries = new ObjectList();
		subscribedSymbols = new HashSet();
	}
	
	//clears the entries and the subscribed symbols
	void reset()
	{
		if(entries != null)
			entries.clear();
		if(subscribedSymbols != null)
			subscribedSymbols.clear();
		subscribed = false;
	}
	
	@Override
	public ObjectList getEntries()
	{
		return entries;
	}
	
	/**
	 * Appends a key per account unless an entry with the same account and symbol already exists,
	 * so repeated calls add no duplicates.
	 */
	public void addAccounts(final ObjectList accounts) {
		for(final AccountDescription account : (Iterable<AccountDescription>) accounts) {
			String accountKey = "ALL ACCOUNTS";
			if(account.getSalesCode() != null) {
				accountKey = "SC: " + account.getSalesCode();
			}
			final SymbolKey newKey = new SymbolKey(accountKey, account.getId());
			boolean found = false;
			for (final SymbolKey symKey : (Iterable<SymbolKey>) entries) {
				if (symKey.getAccount() != null && symKey.getAccount().equals(newKey.getAccount()) && symKey.getSymbol().equals(newKey.getSymbol())) {
					found = true;
					break;
				}
			}
			if (!found) {
				entries.add(newKey);
			}
		}
	}

	@Override
	public boolean subscribe(SymbolKey key)
	{
		// Marking the key pending is what later lets containsAccount return true for the matching
		// entry.
		key.setPending(true);
		// The flag turns on with any subscribe and only turns off when the symbol set empties or
		// reset runs.
		subscribed = true;
		if (subscribedSymbols != null && !subscribedSymbols.contains(key.getSymbol())) {
			subscribedSymbols.add(key.getSymbol());
		}
		return true;
	}

	@Override
	public boolean unsubscribe(String symbol)
	{
		if (subscribedSymbols != null)
		{
			// Removing an unknown symbol is harmless and still returns true.
			subscribedSymbols.remove(symbol);
			if( subscribedSymbols.isEmpty() )
				subscribed = false;
		}
		return true;
	}	
	
	@Override
	public boolean isSubscribed()
	{
		return subscribed;
	}
	
	@Override
	public boolean containsAccount(AccountDescription accountDescription)
	{
		try
		{
			// A null account is routed through the catch, so it is reported and answers false.
			if( accountDescription == null )
				throw new Exception("null account");

			// the "all accounts" account is treated as included regardless of its presence
			// in the subscription portfolio
			AccountSettings accountSettings = accountDescription.getSettings();
			if( accountSettings != null )
			{
				if(SobSettings.getInstance().isAllAccounts(accountSettings))
				{
					return true;
				}
			}

			//check that account is subscribed
			String accountKey = "ALL ACCOUNTS";
			if(accountDescription.getSalesCode() != null) {
				accountKey = "SC: " + accountDescription.getSalesCode();
			}
			SymbolKey key = new SymbolKey(accountKey, accountDescription.getId());
			if ( entries == null )
			{
				return false;
			}

			// Matching relies on SymbolKey equality; the pending flag is then read from the stored
			// entry, not from the probe key built here.
			int index = entries.indexOfEqual(key);
			if(index < 0)
				return false;

			key = (SymbolKey)entries.get(index);
			return key.isPending();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass());
			return false;
		}
	}

}
