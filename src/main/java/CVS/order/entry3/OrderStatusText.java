/*
 * Builds the status text shown for an order. It starts from the formatter's description of the
 * order state and care flag, then lets link tags override or extend it. Fill tags are checked
 * first, then the replacing-order tag or plain cancel states, then the cancelled-order tag or
 * plain replacement states. The first matching rule returns, so the order of the checks decides
 * which text wins.
 */
package CVS.order.entry3;

import CVS.order.OrderStatus;
import CVS.order.text.OrderTextFormatter;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;

public class OrderStatusText
{
    public static String describeOrderStatus(CVSOrder order) {
        String text = null;
        // A null order or a null state yields null rather than text.
        if (order == null) {
            return text;
        }

        final OrderStatus state = order.getState();
        if (state == null) {
            return text;
        }
        
        text = OrderTextFormatter.describeOrderStatusWithCare(order.getState(), order.isAccepted());
        
        // now check additional text
        if (OrderStatusHelper.isFilledOrPartiallyFilled(order) &&
            order.getTag(OrderLinkType.TAKEN_BY_USER) != null) {
            return text + ", taken by " + order.getTag(OrderLinkType.TAKEN_BY_USER);
        }
        else if (OrderStatusHelper.isFilledOrPartiallyFilled(order) &&
                 order.getTag(OrderLinkType.CROSSED_WITH) != null) {
            return text + ", crossed with " + order.getTag(OrderLinkType.CROSSED_WITH);
        }
        else if (order.getTag(OrderLinkType.REPLACING_ORDER) != null) {
            if (state == OrderStatus.PENDING_CANCEL) {
                return "Pending Cancel By # " + order.getTag(OrderLinkType.REPLACING_ORDER);
            }
            else if (state == OrderStatus.CANCELED) {
                return "Canceled By #" + order.getTag(OrderLinkType.REPLACING_ORDER);
            }
        }
        else if (state == OrderStatus.PENDING_CANCEL) {
            return "Pending Cancel";
        }
        else if (state == OrderStatus.CANCELED) {
            return "Canceled";
        }
        
        // A CANCELLED_ORDER tag names the order this one replaced, so a suspended order with tag
        // 42 reads "Suspended, Replaced #42", while a rejected one keeps the base text.
        if (order.getTag(OrderLinkType.CANCELLED_ORDER) != null) {
            if (state == OrderStatus.SUSPENDED) {
                return "Suspended, Replaced #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
            }
            else if (state == OrderStatus.PARTIALLY_FILLED) {
                if (order.isAccepted()) {
                    return "Partially Filled-Care, Replaced #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
                }
                else {
                    return "Partially Filled, Replaced #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
                }
            }
            else if (state == OrderStatus.PENDING_REPLACING) {
                return "Pending Replacement Of #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
            }
            else if (state == OrderStatus.PENDING_NEW || state == OrderStatus.PENDING_ACCEPT) {
                return "Pending New, Replacing #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
            }
            else if (state == OrderStatus.REPLACING || state == OrderStatus.NEW_ORDER) {
                return "New Order, Replaced #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
            }
            else if (state == OrderStatus.UNPLACED) {
                return "Unplaced, Replaced #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
            }
            else if (state == OrderStatus.REJECTED) {
            }
            else {
                return text + ", replaced #" + order.getTag(OrderLinkType.CANCELLED_ORDER);
            }
        }
        else if (state == OrderStatus.PENDING_REPLACING) {
            return "Pending";
        }
        else if (state == OrderStatus.REPLACING) {
            return "New Order";
        }
        
        return text;
    }
}
