package CVS.dom.connection;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.contract.Money;
import CVS.order.AccountField;
import CVS.order.FeedSource;

import java.util.Collection;
import java.util.Enumeration;

/**
 * The account balance for a single account is held in an instance of this
 * class.
 * 
 */
class ProviderBalance
  extends LifecycleObject
{
  private FeedSource provider;
  /**
   * Three maps keyed by AccountField: money amounts, int values and error texts.
   */
  private final NullSafeHashtable values;
  private final NullSafeHashtable intValues;
  private final NullSafeHashtable errors;

  public ProviderBalance(FeedSource account)
  {
    super();

    this.provider = account;
    this.values = new NullSafeHashtable();
    this.intValues = new NullSafeHashtable(2); // initialCapacity
    this.errors = new NullSafeHashtable(4); // initialCapacity
  }

  /** @see CVS.LifecycleObject#release() */
  @Override
  public void release()
  {
    if(this.isReleased2())
    {
      return;
    }

    // Removed Money objects are not handed to UnusedCurrencyCache here.
    this.values.clear();
    this.intValues.clear();
    this.errors.clear();
    super.release();
  }

  public FeedSource getProvider()
  {
    return this.provider;
  }

  void setValue(AccountField key, Money value)
  {
    this.values.put(key, value);
  }

  Money getValue(AccountField key)
  {
    return (Money)this.values.get(key);
  }
  
  boolean isEmpty()
  {
    // Any int value, even zero, makes the balance non-empty. Money only counts when its amount is
    // non-zero, and currency is ignored: {0.0 USD, 0.0 EUR} is empty.
    if(!this.intValues.isEmpty())
    {
      return false;
    }

    boolean retVal = this.values.isEmpty();
    if(retVal)
    {
      return true;
    }

    final Collection<Money> vvalues = this.values.values();
    for(Money mey : vvalues)
    {
      // we ignore currency code...
      final double amt = mey.getAmount();
      if(amt != 0.0)
      {
        retVal = false;
        break;
      }
    }

    return retVal;
  }

  void setIntValue(AccountField key, int value)
  {
    final Integer oldValue = (Integer)this.intValues.get(key);
    // An equal value is left in place instead of being boxed again.
    if(oldValue != null && oldValue.intValue() == value)
    {
      return;
    }

    final Integer newValue = new Integer(value);
    this.intValues.put(key, newValue);
  }

  Integer getIntValue(AccountField key)
  {
    return (Integer)this.intValues.get(key);
  }

  void setError(AccountField key, String value)
  {
    this.errors.put(key, value);
  }

  String getError(AccountField key)
  {
    return (String)this.errors.get(key);
  }

  /**
   * Add the values from another object to our collection of values. <br/>
   * If there does not exist a value then it is assumed to have a value of zero
   * and so is created.
   * 
   * @param other another object which contains values to be added to this
   * object.
   */
  void add(ProviderBalance other)
  {
    // Error texts are not added, only money and int values.
    this.addValues(other);
    this.addIntValues(other);
  }

  /**
   * @param other
   */
  private void addValues(ProviderBalance other)
  {
    final NullSafeHashtable otherValues = other.values;
    final NullSafeHashtable myValues = this.values;
    final Enumeration keys = otherValues.keys();
    while(keys.hasMoreElements())
    {
      final AccountField key = (AccountField)keys.nextElement();
      final Money otherValue = (Money)otherValues.get(key);
      final Money myValue = (Money)myValues.get(key);
      if(myValue == null)
      {
        // A missing key gets its own Money, either a cached instance for that currency with the
        // amount overwritten or a copy, never the other's instance. For example, 50 USD there and
        // none here gives a separate 50 USD.
        Money cacheCopy = UnusedCurrencyCache.getInstance().fetch(otherValue.getCurrency());
        if(cacheCopy != null)
        {
          cacheCopy.setAmount(otherValue.getAmount());
        }
        else
        {
          cacheCopy = new Money(otherValue);
        }
        myValues.put(key, cacheCopy);
      }
      else
      {
        // Adds in place to the existing object. For example, 20 USD here plus 50 USD there gives
        // 70.
        myValue.add(otherValue);
      }
    } // endwhile
  }

  /**
   * @param other
   */
  private void addIntValues(ProviderBalance other)
  {
    final NullSafeHashtable otherValues = other.intValues;
    final NullSafeHashtable myValues = this.intValues;
    final Enumeration keys = otherValues.keys();
    while(keys.hasMoreElements())
    {
      final AccountField key = (AccountField)keys.nextElement();
      final Integer otherValue = (Integer)otherValues.get(key);
      final Integer myValue = (Integer)myValues.get(key);
      // Null values from the other side are skipped. Otherwise sums are rebuilt as new Integers: 3
      // + 4 = 7.
      if(otherValue == null)
      {
        // nop
      }
      else if(myValue == null)
      {
        final Integer newValue = new Integer(otherValue.intValue());
        myValues.put(key, newValue);
      }
      else
      {
        final Integer newValue = new Integer(myValue.intValue() + otherValue.intValue());
        myValues.put(key, newValue);
      }
    } // endwhile
  }

  /**
   * Update these values to be equal to those that are in the provided value
   * object.
   * 
   * @param other another object which contains values to be copied into this
   * object.
   */
  void update(ProviderBalance other)
  {
    // Error texts are not copied, only money and int values.
    this.updateValues(other);
    this.updateIntValues(other);
  }

  /**
   * @param other
   */
  private void updateValues(ProviderBalance other)
  {
    final NullSafeHashtable otherValues = other.values;
    final NullSafeHashtable myValues = this.values;
    Enumeration keys = otherValues.keys();
    while(keys.hasMoreElements())
    {
      final AccountField key = (AccountField)keys.nextElement();
      final Money otherValue = (Money)otherValues.get(key);
      final Money myValue = (Money)myValues.get(key);
      if(myValue == null)
      {
        Money cacheCopy = UnusedCurrencyCache.getInstance().fetch(otherValue.getCurrency());
        if(cacheCopy != null)
        {
          cacheCopy.setAmount(otherValue.getAmount());
        }
        else
        {
          cacheCopy = new Money(otherValue);
        }
        myValues.put(key, cacheCopy);
      }
      else
      {
        // The existing object keeps its own currency; only the amount is copied.
        myValue.setAmount(otherValue.getAmount());
      }
    } // endwhile

    // check if need to remove anything.
    if(myValues.size() > otherValues.size())
    {
      // Keys marked for removal
      final ObjectList removeList = new ObjectList(myValues.size() - otherValues.size());

      // Keys are collected first and removed afterwards, so the map is not changed while its keys
      // are being enumerated.
      keys = myValues.keys();
      while(keys.hasMoreElements())
      {
        final AccountField key = (AccountField)keys.nextElement();
        final Money updatedBal = (Money)otherValues.get(key);
        if(updatedBal == null)
        {
          removeList.add(key);
        }
      } // endwhile

      // collect Money objects for re-use
      final int size = removeList.size();
      for(int i = 0; i < size; ++i)
      {
        final AccountField key = (AccountField)removeList.get(i);
        final Money removeForever = (Money)myValues.remove(key);
        if(removeForever != null)
        {
          // Removed Money objects are kept in the cache so the next missing key can reuse them.
          UnusedCurrencyCache.getInstance().store(removeForever);
        }
      }
      removeList.release();
    }
  }

  /**
   * @param other
   */
  private void updateIntValues(ProviderBalance other)
  {
    final NullSafeHashtable otherValues = other.intValues;
    final NullSafeHashtable myValues = this.intValues;
    Enumeration keys = otherValues.keys();
    while(keys.hasMoreElements())
    {
      final AccountField key = (AccountField)keys.nextElement();
      final Integer otherValue = (Integer)otherValues.get(key);
      final Integer myValue = (Integer)myValues.get(key);
      if(otherValue == null)
      {
        Object removeForever = null;
        // A null value on the other side removes the key here.
        removeForever = myValues.remove(key);
      }
      else if(myValue == null)
      {
        myValues.put(key, new Integer(otherValue.intValue()));
      }
      else if(myValue.intValue() != otherValue.intValue())
      {
        // A new Integer is stored only when the value differs.
        myValues.put(key, new Integer(otherValue.intValue()));
      }
    } // endwhile

    // Could still have some extra to remove
    if(myValues.size() > otherValues.size())
    {
      // Keys marked for removal
      final ObjectList removeList = new ObjectList(myValues.size() - otherValues.size());

      keys = myValues.keys();
      while(keys.hasMoreElements())
      {
        final AccountField key = (AccountField)keys.nextElement();

        // need to mark for removal keys in our dataset that are not
        // present in the updated dataset.
        final Integer updatedVal = (Integer)otherValues.get(key);
        if(updatedVal == null)
        {
          removeList.add(key);
        }
      } // endwhile

      final int size = removeList.size();
      for(int i = 0; i < size; ++i)
      {
        final AccountField key = (AccountField)removeList.get(i);
        // Removed int values are simply dropped; only Money objects go back to the cache.
        myValues.remove(key);
      }
      removeList.release();
    }
  }
} // end class
