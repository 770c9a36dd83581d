/*
 * Describes one level used by ScaleInOrder, with side, quantity, delta premium and group flag. It
 * converts to and from a two-layer XmlNode: a "placeOrder" node holding the id wraps a single
 * "order" child that holds the other fields. ScaleInOrder builds one of these from each child of
 * its levels node and writes them back in the same shape.
 */
package app.trade.order;

import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.xml.XmlNode;

public class OrderLevel {
    public static final Side defaultBuySell = Side.BUY;

    private int id;
    private Side buySell;
    private int quantity;
    /**
     * The constructor does not set this, so it starts at 0 until a setter or a message supplies
     * it.
     */
    private int deltaPremium;
    private boolean group;

    public OrderLevel(int id) {
        this.id = id;
        this.buySell = defaultBuySell;
        this.quantity = 1;
        this.group = false;
    }

    public void setBuySell(Side buySell) {
        this.buySell = buySell;
    }

    public Side getBuySell() {
        return buySell;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setDeltaPremium(int deltaPremium) {
        this.deltaPremium = deltaPremium;
    }

    public int getDeltaPremium() {
        return deltaPremium;
    }

    public int getId() {
        return id;
    }

    public XmlNode toMessage() {
        XmlNode message;

        message = new XmlNode("placeOrder");
        message.setAttribute("id", Integer.toString(id));

        XmlNode child = new XmlNode("order");
        child.setAttribute("buySell", OeDefaults.BuySellCodec.encode(buySell));
        child.setAttribute("quantity", Integer.toString(quantity));
        child.setAttribute("deltaPremium", Integer.toString(deltaPremium));
        child.setAttribute("group", Boolean.toString(group));
        message.addChild(child);

        return message;
    }

    public void fromMessage(XmlNode message) {
        if (message.getCode().equals("placeOrder")) {
            // Unlike the child attributes, id is required here: a missing or non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            id = Integer.parseInt(message.getAttribute("id"));

            // Only the first child is read. A node with no children makes Vector.firstElement
            // throw NoSuchElementException, and a first child not coded "order" leaves every field
            // except id unchanged.
            XmlNode child = (XmlNode) message.getChildren().firstElement();
            if (child.getCode().equals("order")) {
                String s;

                s = child.getAttribute("buySell");
                if (s != null) {
                    buySell = OeDefaults.BuySellCodec.decode(s);
                }
                s = child.getAttribute("quantity");
                if (s != null) {
                    quantity = Integer.parseInt(s);
                }
                s = child.getAttribute("deltaPremium");
                if (s != null) {
                    deltaPremium = Integer.parseInt(s);
                }
                s = child.getAttribute("group");
                if (s != null) {
                    group = Boolean.parseBoolean(s);
                }
            }
        }
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
