package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.FxContract;

/**
 * Indexed contract list behind SeriesMap.getKeys. The map argument is only checked for null and is
 * never kept.
 */
public class KeyList2 extends LifecycleObject
{
  private SortedList items;

  /**
   * Constructor KeyList2
   *
   */
  KeyList2(SeriesMap map)
  {
    super();

    if (map == null)
    {
      throw new NullPointerException();
    }

    this.items = new SortedList();
  }

  /**
   * Constructor KeyList2
   *
   *
   * @param map
   * @param capacity
   *
   */
  KeyList2(SeriesMap map, int capacity)
  {
    super();

    if (map == null)
    {
      throw new NullPointerException();
    }

    this.items = new SortedList(capacity);
  }

  /**
   * Method release
   *
   */
  protected void release()
  {
    if (isReleased2())
      return;

    // The inner list is released before the base. The isReleased2 guard turns repeat calls into
    // no-ops.
    this.items.release();
    super.release();
  }

  /**
   * Method size
   *
   *
   * @return
   *
   */
  public int size()
  {
    return items.size();
  }

  /**
   * Method getItem
   *
   *
   * @param index
   *
   * @return
   *
   */
  public FxContract getItem(int index)
  {
    // Valid indexes run from 0 to size()-1. The cast holds because add only accepts FxContract.
    return (FxContract) items.get(index);
  }

  /**
   * Method add
   *
   *
   * @param contract
   *
   */
  void add(FxContract contract)
  {
    this.items.add(contract);
  }

  /**
   * Method removeItem
   *
   *
   * @param contract
   *
   */
  void removeItem(FxContract contract)
  {
    this.items.remove(contract);
  }

  /**
   * Method clearItems
   *
   */
  void clearItems()
  {
    this.items.clear();
  }
}
