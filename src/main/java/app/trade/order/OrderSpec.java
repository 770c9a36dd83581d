/*
 * Contract that lets each order kind report its type and core fields and convert to and from
 * XmlNode.
 */
package app.trade.order;

import CVS.contingency.OrderType;
import CVS.order.Side;
import CVS.xml.XmlNode;

public interface OrderSpec {
    OrderType getType();

    void fromMessage(XmlNode node);

    XmlNode toMessage();

    int getId();

    Side getBuySell();

    int getTotalQty();

    boolean isGroup();
}
