/*
 * Supplies the contract a dispatcher should limit its updates to, or null for all contracts.
 */
package CVS.quotes;

import CVS.contract.FxContract;

public interface KeyProvider {
  FxContract getKey();
}
