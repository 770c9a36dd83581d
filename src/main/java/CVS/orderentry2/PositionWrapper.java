package CVS.orderentry2;

import CVS.r.order.OrderMessage;

/**
 * Declares no members of its own; it behaves exactly as OrderMessage.
 */
public class PositionWrapper extends OrderMessage {
}
