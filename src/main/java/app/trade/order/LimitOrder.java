/*
 * Holds a limit order's side, quantity, offset and group flag and converts them to and from a flat
 * XmlNode coded with the LIMIT lookup name. The defaults are BUY, quantity 1, offset 1 and group
 * off. fromMessage acts only when the node's code matches and changes only the fields whose
 * attributes are present, while toMessage writes all five attributes.
 */
package app.trade.order;

import CVS.contingency.OrderType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.xml.XmlNode;

public class LimitOrder extends AbstractOrder {
    public static final Side defaultBuySell = Side.BUY;
    static final String typeKey = OrderType.LIMIT.getLookupName();

    private int id;
    private Side buySell;
    private int quantity;
    private int offset;
    private boolean group;

    public LimitOrder(int id) {
        this.id = id;
        this.buySell = defaultBuySell;
        this.quantity = 1;
        this.offset = 1;
        this.group = false;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public OrderType getType() {
        return OrderType.LIMIT;
    }

    @Override
    public void fromMessage(XmlNode message) {
        if (message.getCode().equals(typeKey)) {
            String s;

            // A missing attribute leaves its field as is. Text that is not an integer makes
            // parseInt throw NumberFormatException partway through, after earlier fields were
            // already updated.
            s = message.getAttribute("id");
            if (s != null) {
                id = Integer.parseInt(s);
            }
            s = message.getAttribute("buySell");
            if (s != null) {
                buySell = OeDefaults.BuySellCodec.decode(s);
            }
            // The single "quantity" attribute is also what getTotalQty reports, since this order
            // keeps no separate total.
            s = message.getAttribute("quantity");
            if (s != null) {
                quantity = Integer.parseInt(s);
            }
            s = message.getAttribute("offset");
            if (s != null) {
                offset = Integer.parseInt(s);
            }
            s = message.getAttribute("group");
            if (s != null) {
                // Any text other than "true" (case ignored) sets group to false.
                group = Boolean.parseBoolean(s);
            }
        }
    }

    @Override
    public XmlNode toMessage() {
        XmlNode message;
        message = new XmlNode(typeKey);
        message.setAttribute("id", Integer.toString(id));
        message.setAttribute("buySell", OeDefaults.BuySellCodec.encode(buySell));
        message.setAttribute("quantity", Integer.toString(quantity));
        message.setAttribute("offset", Integer.toString(offset));
        message.setAttribute("group", Boolean.toString(group));
        return message;
    }

    @Override
    public Side getBuySell() {
        return buySell;
    }

    public void setBuySell(Side buySell) {
        this.buySell = buySell;
    }

    @Override
    public int getTotalQty() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offsetMin) {
        this.offset = offsetMin;
    }

    @Override
    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
