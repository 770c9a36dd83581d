/*
 * Supplies the current Market snapshot on request.
 */
package CVS.q.q.depthofmarket;

import CVS.r.order.Market;

interface DomSnapshotSource {

    Market getSnapshot();
}
