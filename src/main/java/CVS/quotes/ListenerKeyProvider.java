/*
 * Supplies the FX contract that serves as a listener's key.
 */
package CVS.quotes;

import CVS.contract.FxContract;

public interface ListenerKeyProvider {
   FxContract getKey();
}
