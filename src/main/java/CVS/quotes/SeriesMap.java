/*
 * Maps FxContract to HistorySeries using a Hashtable for lookups and a KeyList2 of the same keys
 * for indexed access. put, remove and clear update both, so the two stay in step.
 */
package CVS.quotes;

import java.util.Hashtable;
import java.util.Iterator;

import CVS.LifecycleObject;
import CVS.contract.FxContract;

public class SeriesMap extends LifecycleObject
{
  private Hashtable keyList;

  private KeyList2 valueSet;

  /**
   * Constructor SeriesMap
   *
   */
  SeriesMap()
  {
    super();

    // The key list receives this map only for its null check.
    this.valueSet = new KeyList2(this);
    this.keyList = new Hashtable();
  }

  /**
   * Constructor SeriesMap
   *
   *
   * @param capacity
   *
   */
  SeriesMap(int capacity)
  {
    super();

    this.valueSet = new KeyList2(this, capacity);
    this.keyList = new Hashtable(capacity);
  }

  /**
   * Method release
   *
   */
  protected void release()
  {
    if (isReleased2())
      return;

    this.keyList.clear();
    this.valueSet.release();

    super.release();
  }

  /**
   * Method getKeys
   *
   *
   * @return
   *
   */
  public KeyList2 getKeys()
  {
    return this.valueSet;
  }

  /**
   * Method valueIterator
   *
   *
   * @return
   *
   */
  Iterator valueIterator()
  {
    // Iterates the Hashtable's live values view, so the iterator reflects this map's current
    // entries.
    return this.keyList.values().iterator();
  }

  /**
   * Method put
   *
   *
   * @param contract
   * @param series
   *
   */
  void put(FxContract contract, HistorySeries series)
  {
    // A null contract or series is ignored instead of reaching Hashtable, which rejects null keys
    // and values.
    if ((contract == null) || (series == null))
    {
      return;
    }

    keyList.put(contract, series);
    valueSet.add(contract);
  }

  /**
   * Method putAll
   *
   *
   * @param m
   *
   */
  void putAll(SeriesMap m)
  {
    // A null map or this map itself is ignored. The other map is copied by walking its key list
    // and calling put for each key.
    if ((m == null) || (m == this))
    {
      return;
    }

    KeyList2 keys = m.getKeys();

    for (int i = 0; i < keys.size(); i++)
    {
      FxContract contract = keys.getItem(i);
      this.put(contract, m.get(contract));
    }
  }

  /**
   * Method get
   *
   *
   * @param contract
   *
   * @return
   *
   */
  public HistorySeries get(FxContract contract)
  {
    return (HistorySeries) keyList.get(contract);
  }

  /**
   * Method remove
   *
   *
   * @param contract
   *
   * @return
   *
   */
  HistorySeries remove(FxContract contract)
  {
    // Removes the key from both structures. A contract that is not present yields null.
    valueSet.removeItem(contract);

    return (HistorySeries) keyList.remove(contract);
  }

  /**
   * Method clear
   *
   */
  void clear()
  {
    keyList.clear();
    valueSet.clearItems();
  }
}
