/*
 * Keeps a list of XML nodes for each contract. register adds to the contract's list under the
 * map's lock, and unregister takes out and returns the whole list in one step.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.FxContract;
import CVS.xml.XmlNode;

import java.util.HashMap;

class ContractRegistry2 extends LifecycleObject {
  private HashMap registry;

  public ContractRegistry2() {
    this.registry = new HashMap();
  }

  @Override
  public synchronized void release() {
    if (this.isReleased2()) {
      return;
    }
    synchronized (this.registry) {
      this.registry.clear();
    }
    super.release();
  }

  public void register(FxContract contract, XmlNode node) {
    synchronized (this.registry) {
      ObjectList list = (ObjectList) this.registry.get(contract);
      // The first node for a contract creates a list sized for one entry.
      if (list == null) {
        list = new ObjectList(1);
        this.registry.put(contract, list);
      }
      list.add(node);
    }
  }

  public ObjectList unregister(FxContract contract) {
    ObjectList list;
    synchronized (this.registry) {
      // Returns null when nothing was registered for the contract.
      list = (ObjectList) this.registry.remove(contract);
    }
    return list;
  }
}
