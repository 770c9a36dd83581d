/*
 * Mutable holder that pairs a contract with its net position, the fills gathered for it
 * (forwardData) and its open orders (backData).
 */
package CVS.deviations.table;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;

class PositionBucket {

    public Contract key;
    public NetPosition position;
    public ObjectList forwardData;
    public ObjectList backData;
}
