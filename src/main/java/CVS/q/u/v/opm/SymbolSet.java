/*
 * Keeps a set of contracts under this object's monitor; membership follows the contracts' equals
 * and hashCode.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.HashSet;

public class SymbolSet
  extends LifecycleObject
{
  private HashSet symbols;

  public SymbolSet ()
  {
    symbols = new HashSet();
  }

  @Override
  public void release ()
  {
    // Release empties the set before the base release.
    if (isReleased2()) return;
    clear();
    super.release();
  }

  public synchronized void clear ()
  {
    symbols.clear();
  }

  public synchronized void add (Contract contract)
  {
    symbols.add(contract);
  }

  public synchronized boolean contains (Contract contract)
  {
    return symbols.contains(contract);
  }

}
