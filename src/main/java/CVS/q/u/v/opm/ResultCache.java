/*
 * Holds one PriceSnapshot per Contract in a Hashtable. Null contracts or results are ignored on
 * store and give null on lookup. After release the table is gone and every method does nothing.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.orderentry2.PriceSnapshot;

import java.util.Hashtable;

public class ResultCache extends LifecycleObject {
  private Hashtable cache = new Hashtable();

  @Override
  public void release() {
    if (isReleased2()) return;

    clearResults();
    cache = null;

    super.release();
  }

  public PriceSnapshot findResult(Contract contract) {
    if (contract == null) return null;

    // The field is read once into a local, so a release in between cannot cause a null
    // dereference.
    Hashtable cache = this.cache;

    if (cache == null) return null;

    return (PriceSnapshot) cache.get(contract);
  }

  public void storeResult(Contract contract, PriceSnapshot res) {
    if (contract == null || res == null) return;

    Hashtable cache = this.cache;

    if (cache == null) return;

    cache.put(contract, res);
  }

  public void clearResults() {
    Hashtable cache = this.cache;

    if (cache == null) return;

    cache.clear();
  }
}
