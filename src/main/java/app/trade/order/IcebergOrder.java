/*
 * Holds the settings of an iceberg order and converts them to and from a flat XmlNode. The node's
 * code is the ICEBERG lookup name, and each field is carried as a text attribute. A new instance
 * starts with side BUY, every quantity and the offset at 1, and group off. fromMessage overwrites
 * only the fields whose attributes are present, while toMessage always writes all seven. A node
 * produced by toMessage therefore restores every field when fed to fromMessage on another
 * instance.
 */
package app.trade.order;

import CVS.contingency.OrderType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.xml.XmlNode;

public class IcebergOrder extends AbstractOrder {
    public static final Side defaultBuySell = Side.BUY;
    /**
     * Node code that toMessage writes and the only code fromMessage accepts; a node with any other
     * code leaves the order unchanged and raises no error.
     */
    static final String typeKey = OrderType.ICEBERG.getLookupName();

    private int id;
    private Side buySell;
    private int incrementalQty;
    private int initialQty;
    private int totalQty;
    private int offset;
    private boolean group;

    public IcebergOrder(int id) {
        this.id = id;
        this.buySell = defaultBuySell;
        this.incrementalQty = 1;
        this.initialQty = 1;
        this.totalQty = 1;
        this.offset = 1;
        this.group = false;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public OrderType getType() {
        return OrderType.ICEBERG;
    }

    @Override
    public void fromMessage(XmlNode message) {
        if (message.getCode().equals(typeKey)) {
            String s;

            // Each absent attribute keeps its current value: a node holding only totalQty="50" on
            // a fresh order gives totalQty 50, with the other quantities still 1. A present but
            // non-numeric value makes Integer.parseInt throw NumberFormatException, and fields
            // assigned earlier in the same call stay changed.
            s = message.getAttribute("id");
            if (s != null) {
                id = Integer.parseInt(s);
            }
            s = message.getAttribute("buySell");
            if (s != null) {
                buySell = OeDefaults.BuySellCodec.decode(s);
            }
            s = message.getAttribute("incrementalQty");
            if (s != null) {
                incrementalQty = Integer.parseInt(s);
            }
            s = message.getAttribute("initialQty");
            if (s != null) {
                initialQty = Integer.parseInt(s);
            }
            s = message.getAttribute("totalQty");
            if (s != null) {
                totalQty = Integer.parseInt(s);
            }
            s = message.getAttribute("offset");
            if (s != null) {
                offset = Integer.parseInt(s);
            }
            s = message.getAttribute("group");
            if (s != null) {
                // Boolean.parseBoolean yields true only for "true" in any letter case, so text
                // such as "yes" sets group to false.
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
        message.setAttribute("incrementalQty", Integer.toString(incrementalQty));
        message.setAttribute("initialQty", Integer.toString(initialQty));
        message.setAttribute("totalQty", Integer.toString(totalQty));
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

    public int getIncrementalQty() {
        return incrementalQty;
    }

    public void setIncrementalQty(int incrementalQty) {
        this.incrementalQty = incrementalQty;
    }

    public int getInitialQty() {
        return initialQty;
    }

    public void setInitialQty(int initialQty) {
        this.initialQty = initialQty;
    }

    public int getTotalQuantity() {
        return totalQty;
    }

    public void setTotalQty(int totalQty) {
        this.totalQty = totalQty;
    }

    // Same value as getTotalQuantity(), exposed through OrderSpec.
    @Override
    public int getTotalQty() {
        return totalQty;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
