/*
 * Holds a scale-in order described either as explicit levels or as a stepped rule, and converts it
 * to and from an XmlNode coded with the SCALE_IN lookup name. The step type decides the shape.
 * LEVEL stores a "levels" child holding one OrderLevel node per entry, while any other type uses
 * the init_qty, incr_qty and offset attributes. Side, group, type and total_qty are carried in
 * both shapes.
 */
package app.trade.order;

import CVS.contingency.OrderType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.chart.overlay.StepType;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

public class ScaleInOrder extends AbstractOrder {
    private static final StepType defaultType = StepType.LEVEL;
    private static final Side defaultBuySell = Side.BUY;

    static final String typeKey = OrderType.SCALE_IN.getLookupName();

    private int id;
    private StepType type;
    private Side buySell;
    private int totalQty;
    private int initQty;
    private int incrQty;
    private int offset;
    private boolean group;

    private int[] levelQuantities;
    private int[] levelOffsets;

    // Levels keyed by their position in the message.
    private Hashtable levels;

    /**
     * Defaults are type LEVEL with no levels, side BUY, total, initial and incremental quantities
     * of 1, offset 2, and group off.
     */
    public ScaleInOrder(int id) {
        this.id = id;
        setType(defaultType);
        this.buySell = defaultBuySell;
        this.totalQty = 1;
        this.initQty = 1;
        this.incrQty = 1;
        this.offset = 2;
        this.levelQuantities = new int[10];
        this.levelQuantities[0] = 1;
        this.levelOffsets = new int[10];
        this.levelOffsets[0] = 2;
        this.group = false;

        levels = new Hashtable(10);
    }

    // Reported as a limit order type, although the message key is SCALE_IN.
    @Override
    public OrderType getType() {
        return OrderType.LIMIT;
    }

    @Override
    public void fromMessage(XmlNode message) {
        if (message.getCode().equals(typeKey)) {
            String s;

            s = message.getAttribute("id");
            if (s != null) {
                id = Integer.parseInt(s);
            }
            s = message.getAttribute("buySell");
            if (s != null) {
                buySell = OeDefaults.BuySellCodec.decode(s);
            }
            s = message.getAttribute("group");
            if (s != null) {
                group = Boolean.parseBoolean(s);
            }
            s = message.getAttribute("type");
            if (s != null) {
                type = StepType.fromString(s);
            }

            // type is read before this branch so the incoming type picks which attributes follow.
            // Without a type attribute, the current type (LEVEL by default) decides.
            if (type == StepType.LEVEL) {
                XmlNode levelsNode = message.getChild("levels");
                if (levelsNode != null) {
                    Vector children = levelsNode.getChildren();

                    for (int i = 0; i < children.size(); i++) {
                        XmlNode childNode = (XmlNode) children.get(i);
                        // Each child becomes a fresh OrderLevel whose placeholder id 0 is replaced
                        // by the child's required id. A child not coded "placeOrder" stays a
                        // default level with id 0. Each level is stored under its index, so the
                        // third child lands at key 2.
                        OrderLevel level = new OrderLevel(0);
                        level.fromMessage(childNode);
                        levels.put(i, level);
                    }
                }
            } else {
                // These attributes are read only for non-LEVEL types, and each absent one keeps
                // its current value.
                if (message.getAttribute("init_qty") != null) {
                    initQty = Integer.parseInt(message.getAttribute("init_qty"));
                }
                if (message.getAttribute("incr_qty") != null) {
                    incrQty = Integer.parseInt(message.getAttribute("incr_qty"));
                }
                if (message.getAttribute("offset") != null) {
                    offset = Integer.parseInt(message.getAttribute("offset"));
                }
            }
            // total_qty is read in either shape. For example, a LEVEL node with total_qty="30"
            // sets totalQty to 30 and leaves initQty, incrQty and offset untouched.
            if (message.getAttribute("total_qty") != null) {
                totalQty = Integer.parseInt(message.getAttribute("total_qty"));
            }
        }
    }

    @Override
    public XmlNode toMessage() {
        XmlNode message;
        message = new XmlNode(typeKey);
        message.setAttribute("id", Integer.toString(id));
        message.setAttribute("buySell", OeDefaults.BuySellCodec.encode(buySell));
        message.setAttribute("group", Boolean.toString(isGroup()));
        message.setAttribute("type", type.toString());
        if (type == StepType.LEVEL) {
            XmlNode levelsNode = new XmlNode("levels");

            // Levels are written in key order from 0 up to size minus one, matching the indices
            // fromMessage assigned, so child order survives a round trip.
            for (int i = 0; i < levels.size(); i++) {
                levelsNode.addChild(((OrderLevel) levels.get(i)).toMessage());
            }

            message.addChild(levelsNode);
        } else {
            message.setAttribute("init_qty", String.valueOf(initQty));
            message.setAttribute("incr_qty", String.valueOf(incrQty));
            message.setAttribute("offset", String.valueOf(offset));
        }
        message.setAttribute("total_qty", String.valueOf(totalQty));
        return message;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setType(StepType type) {
        this.type = type;
    }

    @Override
    public Side getBuySell() {
        return buySell;
    }

    @Override
    public boolean isGroup() {
        return group;
    }

    @Override
    public int getTotalQty() {
        return totalQty;
    }
}
