package CVS.dom.connection;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;

import java.io.Serializable;

/**
 * Value object held for an account (for a single account).<br/>
 * In many cases this will apply to the total of all accounts which the
 * provider has access to.
 * 
 */
public class AccountBalance
  extends LifecycleObject
  implements Serializable
{
  private CurrencyCode listener;

  /**
   * Original account that this is a summary for.
   */
  private FeedSource provider;

  /**
   * Actual balance values.
   */
  private ObjectList providerBalances;

  /**
   * @param provider proivder.
   */
  public AccountBalance(FeedSource provider)
  {
    this.provider = provider;
    // Starts with room for one entry, since the constructor's provider is the usual only entry.
    this.providerBalances = new ObjectList(1); // initialSize
  }

  /**
   * Release the object, clearing and releasing the held balances.
   */
  @Override
  public void release()
  {
    // Safe to call twice. Each provider balance is released before the list itself is released.
    if (this.isReleased2())
    {
      return;
    }

    this.clear();
    this.providerBalances.release();
    this.provider = null;
    this.listener = null;
    super.release();
  }

  /**
   * Get the account that this is a summary for.
   * 
   * @return the value of provider
   */
  public FeedSource getProvider()
  {
    return this.provider;
  }

  /**
   * Providers are matched by identity, not equals, under the list's lock. This never creates an
   * entry.
   */
  private ProviderBalance findProviderBalance(FeedSource account)
  {
    ProviderBalance retVal = null;
    synchronized (this.providerBalances)
    {
      final int size = this.providerBalances.size();
      for(int i = 0; i < size; ++i)
      {
        final ProviderBalance acctBalance = (ProviderBalance)this.providerBalances.get(i);
        if(acctBalance.getProvider() == account)
        {
          retVal = acctBalance;
          break;
        }
      }
    }
    return retVal;
  }

  private ProviderBalance getOrCreateProviderBalance(FeedSource account)
  {
    ProviderBalance retVal = null;

    // The search and the insert share one lock, so concurrent callers for the same provider get a
    // single entry.
    synchronized (this.providerBalances)
    {
      final int size = this.providerBalances.size();
      for(int i = 0; i < size; ++i)
      {
        final ProviderBalance acctBalance = (ProviderBalance)this.providerBalances.get(i);
        if(acctBalance.getProvider() == account)
        {
          retVal = acctBalance;
          break;
        }
      }

      if(retVal == null)
      {
        retVal = new ProviderBalance(account);
        this.providerBalances.add(retVal);
      }
    }

    return retVal;
  }

  /**
   * Store the specified value of this account type. <br/>
   * The provider is assumed to be the value set by the constructor.
   * 
   * @param key type of amount to store.
   * @param value to be stored.
   */
  public void setValue(AccountField key, Money value)
  {
    this.setValue(this.provider, key, value);
  }

  /**
   * Retrieve a specified value for this account. The provider is assumed to be
   * the value set by the constructor.
   * 
   * @param key type of amount to fetch.
   * @return value or null if there is not a value held for that value type.
   */
  public Money getValue(AccountField key)
  {
    return this.getValue(this.provider, key);
  }

  /**
   * Retrieve a specified value for this account.
   * 
   * @param account provider.
   * @param key type of amount to fetch.
   * @return value or null if there is not a value held for that value type.
   */
  public Money getValue(FeedSource account, AccountField key)
  {
    Money retVal = null;
    try
    {
      // Getters never create an entry. An unknown provider just yields null.
      final ProviderBalance acctBalance = this.findProviderBalance(account);
      if(acctBalance != null)
      {
        retVal = acctBalance.getValue(key);
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - get value for: " + key);
    }
    return retVal;
  }

  /**
   * Store the specified value of this account type.
   * 
   * @param account provider.
   * @param key type of amount to store.
   * @param value to be stored.
   */
  public void setValue(FeedSource account, AccountField key, Money value)
  {
    try
    {
      // Setters always create the provider's entry, even when the stored value is null.
      final ProviderBalance acctBalance = this.getOrCreateProviderBalance(account);
      if(acctBalance != null)
      {
        acctBalance.setValue(key, value);
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - set value for: " + key);
    }
    return;
  }

  /**
   * Store the specified integer value for the account type. The provider is
   * assumed to be the value set by the constructor.
   * 
   * @param key type of amount to store.
   * @param value Values are maintained in this class as an <code>Integer</code>
   * object.
   */
  public void setIntValue(AccountField key, int value)
  {
    this.setIntValue(this.provider, key, value);
  }

  /**
   * Retrieve an integer value for this account. The provider is assumed to be
   * the value set by the constructor.
   * 
   * @param key type of amount to fetch.
   * @return value or null if there is not a value held for that value type.
   */
  public Integer getIntValue(AccountField key)
  {
    return this.getIntValue(this.provider, key);
  }

  /**
   * Retrieve an integer value for this account.
   * 
   * @param account provider.
   * @param key type of amount to fetch.
   * @return value or null if there is not a value held for that value type.
   */
  public Integer getIntValue(FeedSource account, AccountField key)
  {
    Integer retVal = null;
    try
    {
      final ProviderBalance acctBalance = this.findProviderBalance(account);
      if(acctBalance != null)
      {
        retVal = acctBalance.getIntValue(key);
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - get int value for: " + key);
    }
    return retVal;
  }

  /**
   * Store the specified integer value for the account type.
   * 
   * @param account provider.
   * @param key type of amount to store.
   * @param value Values are maintained in this class as an <code>Integer</code>
   * object.
   */
  public void setIntValue(FeedSource account, AccountField key, int value)
  {
    try
    {
      final ProviderBalance acctBalance = this.getOrCreateProviderBalance(account);
      if(acctBalance != null)
      {
        acctBalance.setIntValue(key, value);
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - set int value for: " + key);
    }
    return;
  }

  public String getError(FeedSource account, AccountField key)
  {
    String retVal = null;
    try
    {
      final ProviderBalance acctBalance = this.findProviderBalance(account);
      if(acctBalance != null)
      {
        retVal = acctBalance.getError(key);
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - get error for: " + key);
    }
    return retVal;
  }

  public void setError(FeedSource account, AccountField key, String value)
  {
    try
    {
      final ProviderBalance acctBalance = this.getOrCreateProviderBalance(account);
      if(acctBalance != null)
      {
        acctBalance.setError(key, value);
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - set error for: " + key);
    }
    return;
  }

  /**
   * @param listener the value of listener.
   */
  public void setListener(CurrencyCode listener)
  {
    this.listener = listener;
  }

  /**
   * @return the value of listener.
   */
  public CurrencyCode getListener()
  {
    return this.listener;
  }

  /**
   * Get a flag which signifies if this balance holds no provider balances.
   * 
   * @return true if there are no provider balances stored.
   */
  public boolean isEmpty()
  {
    // Counts entries, not contents. An entry holding only zero amounts still makes this false;
    // isAllEmpty checks the contents.
    return this.providerBalances.size() == 0;
  }

  /**
   * Get a flag which signifies if all the provider balances are empty.
   * 
   * @return true if every provider balance is empty.
   */
  public boolean isAllEmpty()
  {
    // True when there are no entries. Returns false at the first non-empty entry. After a failure,
    // the last value computed is returned.
    boolean retVal = true;
    try
    {
      synchronized (this.providerBalances)
      {
        final int size = this.providerBalances.size();
        for(int i = 0; i < size; ++i)
        {
          final ProviderBalance acctBalance = (ProviderBalance)this.providerBalances.get(i);
          if(acctBalance != null)
          {
            retVal = acctBalance.isEmpty();
            if(!retVal)
            {
              return retVal; // false;
            }
          }
        }
      } // endsync
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - is empty?");
    }
    return retVal; // true;
  }

  /**
   * Update these values to be equal to those that are in the provided value
   * object.
   * 
   * @param updatedBalance the values to copy; null clears this object.
   */
  public void update(AccountBalance updatedBalance)
  {
    try
    {
      // Updating from itself changes nothing. A null source clears every entry.
      if(updatedBalance == this)
      {
        return;
      }

      if(updatedBalance == null)
      {
        this.clear();
        return;
      }

      this.setListener(updatedBalance.getListener());

      // Locks this list and then, inside findProviderBalance, the other object's list.
      synchronized (this.providerBalances)
      {
        // Walks backwards so removeRange does not shift entries that have not been visited yet.
        // Entries whose provider is absent from the source are dropped.
        for(int i = this.providerBalances.size() - 1; i >= 0; --i)
        {
          final ProviderBalance acctBalance = (ProviderBalance)this.providerBalances.get(i);
          if(updatedBalance.findProviderBalance(acctBalance.getProvider()) == null)
          {
            this.providerBalances.removeRange(i, 1);
          }
        }
      }

      // Here the lock order is reversed: the source's list first, then this list inside
      // getOrCreateProviderBalance.
      synchronized (updatedBalance.providerBalances)
      {
        final int size = updatedBalance.providerBalances.size();
        for(int i = 0; i < size; ++i)
        {
          final ProviderBalance updatedAcctBalance = (ProviderBalance)updatedBalance.providerBalances.get(i);
          // Every provider in the source ends up with an entry here, created if needed, and its
          // values are copied in.
          final ProviderBalance acctBalance = this.getOrCreateProviderBalance(updatedAcctBalance.getProvider());
          acctBalance.update(updatedAcctBalance);
        } // endfor
      } // endsync
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - udpate");
    }
    return;
  }

  /**
   * Add the values from another object to our collection of values. <br/>
   * If there does not exist a value then it is assumed to have a value of zero
   * and so is created.
   * 
   * @param other another object which contains values to be added to this
   * object.
   */
  public void add(AccountBalance other)
  {
    try
    {
      // Null is ignored here, whereas update clears on null. Adding itself is skipped so totals
      // are never doubled.
      if(other == null || other == this)
      {
        return;
      }

      synchronized (other.providerBalances)
      {
        final int size = other.providerBalances.size();
        for(int i = 0; i < size; ++i)
        {
          final ProviderBalance otherAcctBalance = (ProviderBalance)other.providerBalances.get(i);
          final ProviderBalance acctBalance = this.getOrCreateProviderBalance(otherAcctBalance.getProvider());
          acctBalance.add(otherAcctBalance);
        } // endfor
      } // endsync
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - add");
    }
    return;
  }

  /**
   * Remove all data from the value object.
   */
  public synchronized void clear()
  {
    try
    {
      // Entries are released, which empties their maps, before the list is cleared.
      synchronized (this.providerBalances)
      {
        final int size = this.providerBalances.size();
        for(int i = 0; i < size; ++i)
        {
          ((ProviderBalance)this.providerBalances.get(i)).release();
        }

        this.providerBalances.clear();
      } // endsync
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - clear");
    }
    return;
  }

  /**
   * @param account
   * @return true if the account is the main provider or has a provider balance.
   */
  public boolean containsProvider(FeedSource account)
  {
    boolean retVal = false;
    try
    {
      // The constructor's provider counts as contained even when it has no entry, unlike the
      // getters.
      if(this.provider != account)
      {
        synchronized (this.providerBalances)
        {
          final int size = this.providerBalances.size();
          for(int i = 0; i < size; ++i)
          {
            final ProviderBalance entryBalance = (ProviderBalance)this.providerBalances.get(i);
            if(entryBalance.getProvider() == account)
            {
              retVal = true;
              break;
            }
          }
        }
      }
      else
      {
        // matches 'the' provider
        retVal = true;
      }
    }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, this.getClass(), "Account Balance - contains provider: " + account);
    }
    return retVal;
  }
} // end class
