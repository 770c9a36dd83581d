/*
 * Holds a position request with fill mode, side, quantity and delta premium. It converts to and
 * from a "placePosition" XmlNode whose id attribute wraps one "position" child carrying the other
 * fields. It does not implement OrderSpec and has the same shape as OrderLevel, with the fill mode
 * in place of the group flag. The defaults are mode FILL, side BUY, quantity 1 and delta premium
 * 0.
 */
package app.trade.order;

import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.E.c.fill.FillMode;
import CVS.xml.XmlNode;

public class PositionOrder {
    public static final Side defaultBuySell = Side.BUY;
    public static final FillMode defaultType = FillMode.FILL;

    private FillMode type;
    private Side buySell;
    private int quantity;
    private int deltaPremium;

    private int id;

    public PositionOrder(int id) {
        this.id = id;
        this.buySell = defaultBuySell;
        this.quantity = 1;
        this.type = defaultType;
    }

    public FillMode getType() {
        return type;
    }

    public void setType(FillMode type) {
        this.type = type;
    }

    public Side getBuySell() {
        return buySell;
    }

    public void setBuySell(Side buySell) {
        this.buySell = buySell;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDeltaPremium() {
        return deltaPremium;
    }

    public void setDeltaPremium(int deltaPremium) {
        this.deltaPremium = deltaPremium;
    }

    public int getId() {
        return id;
    }

    public XmlNode toMessage() {
        XmlNode node;

        node = new XmlNode("placePosition");
        node.setAttribute("id", Integer.toString(id));

        XmlNode child = new XmlNode("position");
        // The mode is written with toString() and read back with FillMode.fromLabel, so a round
        // trip depends on the two agreeing. A null mode set through setType makes this line throw
        // NullPointerException.
        child.setAttribute("type", type.toString());
        child.setAttribute("buySell", OeDefaults.BuySellCodec.encode(buySell));
        child.setAttribute("quantity", Integer.toString(quantity));
        child.setAttribute("deltaPremium", Integer.toString(deltaPremium));
        node.addChild(child);

        return node;
    }

    public void fromMessage(XmlNode node) {
        if (node.getCode().equals("placePosition")) {
            // id must be present and numeric, or parseInt throws NumberFormatException. The child
            // attributes, by contrast, are each optional and keep their current values when
            // absent.
            id = Integer.parseInt(node.getAttribute("id"));

            // A node with no children makes firstElement throw NoSuchElementException.
            XmlNode child = (XmlNode) node.getChildren().firstElement();
            if (child.getCode().equals("position")) {
                String s;
                s = child.getAttribute("type");
                if (s != null) {
                    type = FillMode.fromLabel(s);
                }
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
            }
        }
    }
}
