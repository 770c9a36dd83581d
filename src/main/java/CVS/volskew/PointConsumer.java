/*
 * Callback that takes one y value per contract code plus a validity flag.
 */
package CVS.volskew;

import CVS.cache.ContractCode;

public interface PointConsumer {

    public void accept(double aYVal, ContractCode aXVal, boolean aValid);

}
