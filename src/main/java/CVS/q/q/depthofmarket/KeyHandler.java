package CVS.q.q.depthofmarket;

import CVS.r.order.Market;

/**
 * Supplies the market that orders placed from the depth table are routed to. A table given none
 * leaves the routing of its orders at the default.
 */
interface KeyHandler {

	Market getMarket();
}
