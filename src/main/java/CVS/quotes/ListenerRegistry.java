/*
 * Thread-safe map from a StockInstrument to the list of XmlNode clients registered for it; every
 * access locks the map.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.StockInstrument;
import CVS.xml.XmlNode;

import java.util.HashMap;

class ListenerRegistry extends LifecycleObject
{
  private HashMap registry;

  public ListenerRegistry()
  {
    registry = new HashMap();
  }

  @Override
  public synchronized void release()
  {
    if (isReleased2())
      return;

    synchronized (registry)
    {
      registry.clear();
    }

    super.release();
  }

  /**
   * Appends without checking for duplicates, and creates the list on an owner's first
   * registration.
   */
  public void register(StockInstrument theOwner, XmlNode theClient)
  {
    synchronized (registry)
    {
      ObjectList list = (ObjectList)registry.get(theOwner);
      if (list == null)
      {
        list = new ObjectList(1);
        registry.put(theOwner, list);
      }

      list.add(theClient);
    }
  }

  /**
   * Removes and returns the owner's whole client list, or null if none was registered.
   */
  public ObjectList unregister(StockInstrument theOwner)
  {
    synchronized (registry)
    {
      return (ObjectList)registry.remove(theOwner);
    }
  }
}
