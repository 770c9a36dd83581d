/*
 * Tracks which accounts have portfolio subscriptions. addSubscriptions turns each account into a
 * symbol key made of the sales-code name (or "ALL ACCOUNTS") and the account id. subscribe marks a
 * key pending and records its symbol, and unsubscribe removes a symbol, clearing the subscribed
 * flag once none remain. containsAccount rebuilds an account's key, finds an equal stored key and
 * answers with that entry's pending flag, which subscribe sets. Accounts whose settings count as
 * all accounts match without any stored key.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectList;
import CVS.r.order.AccountSettings;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.SymbolKey;
import CVS.orderentry3.SobSettings;
import CVS.util.ErrorReporter;

import java.util.HashSet;

public class AccountSubscriptions implements Portfolio
{
	/**
	 * getEntries returns this same list object, so callers share it with this class rather than
	 * getting a copy.
	 */
	ObjectList positions = new ObjectList();

	/**
	 * Holds the symbols passed to subscribe; the subscribed flag stays true until unsubscribe
	 * empties this set.
	 */
	HashSet subscribedKeys = new HashSet();
	boolean subscribed = false;
	
	
	/**
	 * Empties both collections but leaves the subscribed flag as it was, so isSubscribed can still
	 * be true after a reset.
	 */
	void reset()
	{
		if (positions != null)
			positions.clear();
		
		if (subscribedKeys != null)
			subscribedKeys.clear();
	}
	
	
	@Override
	public ObjectList getEntries()
	{
		return positions;
	}
	
	
	public void addSubscriptions(ObjectList accounts)
	{
		for (AccountDescription account : (Iterable<AccountDescription>) accounts)
		{
			// containsAccount builds the same name, sales code first, then "ALL ACCOUNTS", so
			// both places must change together.
			String name = "ALL ACCOUNTS";
			if (account.getSalesCode() != null)
				name = "SC: " + account.getSalesCode();
			
			SymbolKey posKey = new SymbolKey(name, account.getId());
			boolean exists = false;
			
			// Compares account and symbol of every stored key, so adding the same accounts twice
			// still leaves one key per name and id; the cost grows with the list size.
			for (SymbolKey posKey2 : (Iterable<SymbolKey>) positions)
			{
				if (posKey2.getAccount().equals(posKey.getAccount())
						&& posKey2.getSymbol().equals(posKey.getSymbol()))
				{
					exists = true;
					break;
				}
			}
			
			if (!exists)
				positions.add(posKey);
		}
	}
	
	@Override
	public boolean subscribe(SymbolKey posKey)
	{
		// Setting the pending flag is what lets containsAccount report this account later.
		posKey.setPending(true);
		subscribed = true;
		
		if (subscribedKeys != null && !subscribedKeys.contains(posKey.getSymbol()))
			subscribedKeys.add(posKey.getSymbol());
		return true;
	}

	@Override
	public boolean unsubscribe(String accountKey)
	{
		if (subscribedKeys != null)
		{
			// Removing a symbol that was never subscribed does nothing; the flag turns false only
			// when the set becomes empty.
			subscribedKeys.remove(accountKey);
			
			if (subscribedKeys.isEmpty())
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
	public boolean containsAccount(AccountDescription account)
	{
		try
		{
			if (account == null)
				return false;
			
			AccountSettings s = account.getSettings();
			if (s != null && SobSettings.getInstance().isAllAccounts(s))
				return true;
			
			SymbolKey posKey = new SymbolKey("ALL ACCOUNTS", account.getId());
			if (account.getSalesCode() != null)
				posKey = new SymbolKey("SC: " + account.getSalesCode(), account.getId());
			
			if (positions == null)
				return false;
			
			// A key that was never added, or whose pending flag is unset, gives false; any
			// exception on the way is reported and also gives false.
			int idx = positions.indexOfEqual(posKey);
			if (idx < 0)
				return false;
			
			return ((SymbolKey)positions.get(idx)).isPending();
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass());
		}
		
		return false;
	}
}
