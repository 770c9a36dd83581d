package CVS.orderentry2;

import CVS.order.core.OrderMessage;

/**
 * Declares no members of its own; it behaves exactly as OrderMessage.
 */
public class PositionWrapper extends OrderMessage {
}
