/*
 * Process-wide registry reached through a synchronized getInstance. It groups HistoryRequest
 * objects by code into Vectors, keeps each group sorted with SeriesComparator, and finds a dataset
 * by label across all groups. resetInstance empties the current registry and drops it, so the next
 * getInstance builds a new one.
 */
package CVS.quotes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import CVS.util.Sorter;

/**
 * This class represents SeriesRegistry.
 */
public class SeriesRegistry
{
  /**
   * Field instance
   */
  private static volatile SeriesRegistry instance;

  /**
   * Field seriesByKey
   */
  private HashMap seriesByKey = new HashMap(1);

  /**
   * Field comparator
   */
  private SeriesComparator comparator =
    new SeriesComparator(this);

  /**
   * Constructs ...
   *
   */
  private SeriesRegistry()
  {
    super();
  }

  /**
   * Method getInstance
   *
   * @return
   */
  public static synchronized SeriesRegistry getInstance()
  {
    // Created on first use. The method lock makes concurrent first calls share a single instance.
    if (instance == null)
    {
      instance = new SeriesRegistry();
    }

    return instance;
  }

  /**
   * Method clearAll
   */
  private synchronized void clearAll()
  {
    this.seriesByKey.clear();
    this.comparator = null;
  }

  /**
   * Method resetInstance
   */
  public static synchronized void resetInstance()
  {
    if (instance != null)
    {
      instance.clearAll();
    }

    instance = null;
  }

  /**
   * Method register
   *
   * @param request
   */
  public synchronized void register(HistoryRequest request)
  {
    // Requests that report themselves invalid are not registered.
    if (!request.isValid())
    {
      return;
    }

    String key = request.getCode();

    // For a known code, the request is added only if no member of the group has an equal label;
    // each addition re-sorts the group, newest first.
    if (this.seriesByKey.containsKey(key))
    {
      Vector list = (Vector) this.seriesByKey.get(key);
      boolean found = false;

      for (Iterator it =
              list.iterator(); it.hasNext(); )
      {
        AbstractDataset req = ((AbstractDataset) it.next());

        if (req.getLabel().equals(request.getLabel()))
        {
          found = true;
        }
      }

      if (!found)
      {
        list.addElement(request);
        Sorter.sort(list, this.comparator);
      }

      return;
    }

    // The first request for a code starts a group of one, which needs no sorting.
    Vector list = new Vector(1);
    list.addElement(request);
    this.seriesByKey.put(key, list);
  }

  /**
   * Method getSeriesList
   *
   * @param key
   * @return
   */
  public synchronized Vector getSeriesList(String key)
  {
    // Returns the registry's own Vector, or null for an unknown code, so callers see later changes
    // to it.
    return (Vector) this.seriesByKey.get(key);
  }

  /**
   * Method unregister
   *
   * @param key
   * @param request
   */
  public synchronized void unregister(String key, HistoryRequest request)
  {
    // Removes the request by equality from its group. A group left empty stays in the map.
    Vector list = getSeriesList(key);

    if (list != null)
    {
      list.removeElement(request);
    }
  }

  /**
   * Method findSeries
   *
   * @param label
   * @return
   */
  public synchronized AbstractDataset findSeries(String label)
  {
    // Returns the first dataset with an equal label in HashMap iteration order, which is
    // unspecified, so with duplicate labels across groups the one returned is not fixed. Returns
    // null when none matches.
    for (Iterator it =
            seriesByKey.values().iterator(); it.hasNext(); )
    {
      Vector list = (Vector) it.next();

      for (Iterator itN =
              list.iterator(); itN.hasNext(); )
      {
        AbstractDataset set = (AbstractDataset) itN.next();

        if (set.getLabel().equals(label))
        {
          return set;
        }
      }
    }

    return null;
  }
}
