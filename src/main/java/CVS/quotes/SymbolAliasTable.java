/*
 * String key-to-value table with a per-entry flag, stored as a list that is searched linearly
 * under the list's lock.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class SymbolAliasTable extends LifecycleObject
{
  /**
   * The owner is only checked for null.
   */
  public SymbolAliasTable(XmlQuoteSource theOwner)
  {
    if (theOwner == null)
      throw new NullPointerException();
  }

  private ObjectList entries = new ObjectList(0);

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    entries.release();

    super.release();
  }

  private StoreEntry findEntry(String theKey)
  {
    synchronized (entries)
    {
      for (int i=0; i < entries.size(); ++i)
      {
        StoreEntry entry = (StoreEntry)entries.get(i);
        if (entry.key.equals(theKey))
          return entry;
      }
    }

    return null;
  }

  /**
   * A null value removes an existing key and is ignored for an unknown key. Overwriting a value
   * keeps the entry's flag. The lock is held across lookup and change, so two puts of one key
   * cannot both add an entry.
   */
  public void put(String theKey, String theValue)
  {
    synchronized (entries)
    {
      StoreEntry entry = findEntry(theKey);
      if (entry == null)
      {
        if (theValue == null)
          return;

        StoreEntry newEntry = new StoreEntry(this);
        newEntry.key = theKey;
        newEntry.value = theValue;

        entries.add(newEntry);
      }
      else
      {
        if (theValue == null)
          entries.removeIdentity(entry);
        else
          entry.value = theValue;
      }
    }
  }

  /**
   * The lock is held only during the search; a missing key yields null.
   */
  public String get(String theKey)
  {
    StoreEntry entry = findEntry(theKey);
    return (entry == null)? null: entry.value;
  }

  /**
   * Flags persist until the entry is removed; marking an unknown key does nothing.
   */
  public void markFlag(String theKey)
  {
    StoreEntry entry = findEntry(theKey);
    if (entry != null)
      entry.flag = true;
  }

  /**
   * Unknown keys report false.
   */
  public boolean isFlagged(String theKey)
  {
    StoreEntry entry = findEntry(theKey);
    return (entry == null)? false: entry.flag;
  }
}
