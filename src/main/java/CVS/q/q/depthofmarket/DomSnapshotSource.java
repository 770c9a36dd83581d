package CVS.q.q.depthofmarket;

import CVS.market.order.Market;

/**
 * Supplies a Market snapshot on request.
 */
interface DomSnapshotSource {

    Market getSnapshot();
}
