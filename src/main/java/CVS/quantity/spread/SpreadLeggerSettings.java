/*
 * Stores the spread legger's options: whether to place leg orders for spreads, which quantity
 * source to use, whether to review orders before placing, and per-leg order type and slippage.
 * toXml and loadFromXml save and restore these as attributes plus one "leg" child per leg, and
 * copyFrom or clone make a copy with its own LegSettings objects. The three quantity setters keep
 * the quantity flags mutually exclusive, with one of them always true. Leg entries are created on
 * demand when a setter names an index past the end of the list.
 */
package CVS.quantity.spread;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class SpreadLeggerSettings extends LifecycleObject {
    private boolean placeLegsOrderForSpreads = false;
    /**
     * Starts as the only true quantity flag; the three quantity setters preserve that exactly one
     * of the three is true.
     */
    private boolean useDefaultQtyFromOEPrefsAsQty = true;
    private boolean useSpreadAvailableSizeAsQty = false;
    private boolean useSizeAsQty = false;
    /**
     * Kept even when useSizeAsQty is false, so the size survives switching modes.
     */
    private int sizeToUseAsQty = 0;
    private boolean reviewOrdersBeforePlacing = true;
    private ObjectList legs = new ObjectList(4);

    public SpreadLeggerSettings() {
    }

    @Override
	public void release() {
        // Guards against a second release freeing the leg list twice.
        if (this.isReleased2()) {
            return;
        }
        this.legs.release();
        super.release();
    }

    public XmlNode toXml() {
        XmlNode xmlNode = new XmlNode("Order_Entry");
        xmlNode.setAttribute("placeLegsOrderForSpreads", String.valueOf(this.placeLegsOrderForSpreads));
        xmlNode.setAttribute("useDefaultQtyFromOEPrefsAsQty", String.valueOf(this.useDefaultQtyFromOEPrefsAsQty));
        xmlNode.setAttribute("useSpreadAvailableSizeAsQty", String.valueOf(this.useSpreadAvailableSizeAsQty));
        xmlNode.setAttribute("useSizeAsQty", String.valueOf(this.useSizeAsQty));
        xmlNode.setAttribute("sizeToUseAsQty", String.valueOf(this.sizeToUseAsQty));
        xmlNode.setAttribute("reviewOrdersBeforePlacing", String.valueOf(this.reviewOrdersBeforePlacing));
        XmlNode xmlNode2 = new XmlNode("legsSettings");
        for (LegSettings legSettings : (Iterable<LegSettings>) this.legs) {
            XmlNode xmlNode3 = new XmlNode("leg");
            // Any order type other than LIMIT is written as "MKT".
            xmlNode3.setAttribute("orderType", legSettings.orderType == OrderType.LIMIT ? "LIMIT" : "MKT");
            xmlNode3.setAttribute("slippageTicks", String.valueOf(legSettings.slippageTicks));
            xmlNode2.addChild(xmlNode3);
        }
        xmlNode.addChild(xmlNode2);
        return xmlNode;
    }

    public void loadFromXml(XmlNode xmlNode) {
        try {
            if (xmlNode == null) {
                return;
            }
            // A missing attribute parses as false, because Boolean.parseBoolean(null) returns
            // false.
            this.placeLegsOrderForSpreads = Boolean.parseBoolean(xmlNode.getAttribute("placeLegsOrderForSpreads"));
            // The setters run in order, so each can undo the previous one. From the defaults with
            // both attributes absent, setUseDefault(false) turns on spread size, then
            // setUseSpreadAvailableSize(false) turns the default back on, leaving the default
            // quantity selected.
            this.setUseDefaultQtyFromOEPrefsAsQty(Boolean.parseBoolean(xmlNode.getAttribute("useDefaultQtyFromOEPrefsAsQty")));
            this.setUseSpreadAvailableSizeAsQty(Boolean.parseBoolean(xmlNode.getAttribute("useSpreadAvailableSizeAsQty")));
            String string = xmlNode.getAttribute("useSizeAsQty");
            String string2 = xmlNode.getAttribute("sizeToUseAsQty");
            // Both attributes must be present. A bad number such as "abc" is reported here and
            // loading goes on with the remaining settings.
            if (string != null && string2 != null) {
                try {
                    this.setUseSizeAsQty(Boolean.parseBoolean(string), Integer.parseInt(string2));
                }
                catch (Throwable throwable) {
                    ErrorReporter.report(throwable, this.getClass(), "Spread Legger Settings - load from XML - use size as qty");
                }
            }
            this.reviewOrdersBeforePlacing = Boolean.parseBoolean(xmlNode.getAttribute("reviewOrdersBeforePlacing"));
            // With the extended feature on, review before placing is forced on whatever the XML
            // says.
            if (FeatureGate.isExtendedFeatureOn()) {
                this.reviewOrdersBeforePlacing = true;
            }
            // Cleared before the children are read, so a file without leg settings leaves no legs
            // at all.
            this.legs.clear();
            XmlNode xmlNode2 = xmlNode.getChild("legsSettings");
            if (xmlNode2 == null) {
                return;
            }
            Vector vector = xmlNode2.getChildren();
            if (vector == null) {
                return;
            }
            for (XmlNode xmlNode3 : (Vector<XmlNode>) vector) {
                LegSettings legSettings = new LegSettings(this);
                String string3 = xmlNode3.getAttribute("orderType");
                // An unknown orderType keeps the LegSettings default of MKT; a missing attribute
                // throws and is caught below, keeping the legs already added.
                if (string3.equals("MKT")) {
                    legSettings.orderType = OrderType.MKT;
                } else if (string3.equals("LIMIT")) {
                    legSettings.orderType = OrderType.LIMIT;
                }
                legSettings.slippageTicks = Integer.parseInt(xmlNode3.getAttribute("slippageTicks"));
                this.legs.add(legSettings);
            }
        }
        catch (Exception exception) {
            ErrorReporter.report(exception, this.getClass(), "Load Order Entry Settings from XML");
        }
    }

    @Override
	public Object clone() {
        SpreadLeggerSettings spreadLeggerSettings = new SpreadLeggerSettings();
        spreadLeggerSettings.copyFrom(this);
        return spreadLeggerSettings;
    }

    /**
     * The self check matters because clearing our own legs would leave nothing to copy.
     */
    public void copyFrom(SpreadLeggerSettings spreadLeggerSettings) {
        if (this == spreadLeggerSettings) {
            return;
        }
        this.placeLegsOrderForSpreads = spreadLeggerSettings.placeLegsOrderForSpreads;
        this.useDefaultQtyFromOEPrefsAsQty = spreadLeggerSettings.useDefaultQtyFromOEPrefsAsQty;
        this.useSpreadAvailableSizeAsQty = spreadLeggerSettings.useSpreadAvailableSizeAsQty;
        this.useSizeAsQty = spreadLeggerSettings.useSizeAsQty;
        this.sizeToUseAsQty = spreadLeggerSettings.sizeToUseAsQty;
        this.reviewOrdersBeforePlacing = spreadLeggerSettings.reviewOrdersBeforePlacing;
        this.legs.clear();
        // Each leg is copied into a new LegSettings so the two objects never share leg state.
        for (LegSettings legSettings : (Iterable<LegSettings>) spreadLeggerSettings.legs) {
            LegSettings legSettings2 = new LegSettings(this);
            legSettings2.copyFrom(legSettings);
            this.legs.add(legSettings2);
        }
    }

    public boolean isReviewOrdersBeforePlacing() {
        return this.reviewOrdersBeforePlacing;
    }

    public void setReviewOrdersBeforePlacing(boolean bl) {
        this.reviewOrdersBeforePlacing = bl;
    }

    public boolean isPlaceLegsOrderForSpreads() {
        return this.placeLegsOrderForSpreads;
    }

    public void setPlaceLegsOrderForSpreads(boolean bl) {
        this.placeLegsOrderForSpreads = bl;
    }

    public boolean isUseDefaultQtyFromOEPrefsAsQty() {
        return this.useDefaultQtyFromOEPrefsAsQty;
    }

    public boolean isUseSpreadAvailableSizeAsQty() {
        return this.useSpreadAvailableSizeAsQty;
    }

    public boolean isUseSizeAsQty() {
        return this.useSizeAsQty;
    }

    public int getSizeToUseAsQty() {
        return this.sizeToUseAsQty;
    }

    public void setUseDefaultQtyFromOEPrefsAsQty(boolean bl) {
        this.useDefaultQtyFromOEPrefsAsQty = bl;
        // Turning this on turns the others off; turning it off with no other source active falls
        // back to spread available size.
        if (bl) {
            this.useSpreadAvailableSizeAsQty = false;
            this.useSizeAsQty = false;
        } else if (!this.useSpreadAvailableSizeAsQty && !this.useSizeAsQty) {
            this.useSpreadAvailableSizeAsQty = true;
        }
    }

    public void setUseSpreadAvailableSizeAsQty(boolean bl) {
        this.useSpreadAvailableSizeAsQty = bl;
        // Turning this on clears the other two; turning it off with nothing else active falls back
        // to the default quantity.
        if (bl) {
            this.useDefaultQtyFromOEPrefsAsQty = false;
            this.useSizeAsQty = false;
        } else if (!this.useDefaultQtyFromOEPrefsAsQty && !this.useSizeAsQty) {
            this.useDefaultQtyFromOEPrefsAsQty = true;
        }
    }

    public void setUseSizeAsQty(boolean bl, int n) {
        this.useSizeAsQty = bl;
        // The size is stored whether or not the mode is switched on; clearing the mode with
        // nothing else active falls back to the default quantity.
        this.sizeToUseAsQty = n;
        if (bl) {
            this.useDefaultQtyFromOEPrefsAsQty = false;
            this.useSpreadAvailableSizeAsQty = false;
        } else if (!this.useDefaultQtyFromOEPrefsAsQty && !this.useSpreadAvailableSizeAsQty) {
            this.useDefaultQtyFromOEPrefsAsQty = true;
        }
    }

    public OrderType getOrderType(int n) {
        LegSettings legSettings = (LegSettings)this.legs.get(n);
        // A leg that was never set reads as MKT.
        return legSettings != null ? legSettings.orderType : OrderType.MKT;
    }

    public void setOrderType(int n, OrderType orderType) {
        LegSettings legSettings = (LegSettings)this.legs.get(n);
        if (legSettings == null) {
            // grow the list with default legs until index n exists
            while (this.legs.size() <= n) {
                legSettings = new LegSettings(this);
                this.legs.add(legSettings);
            }
        }
        if (legSettings != null) {
            legSettings.orderType = orderType;
        }
    }

    public int getSlippageTicks(int n) {
        LegSettings legSettings = (LegSettings)this.legs.get(n);
        // A leg that was never set reads as zero ticks.
        return legSettings != null ? legSettings.slippageTicks : 0;
    }

    public void setSlippageTicks(int n, int n2) {
        LegSettings legSettings = (LegSettings)this.legs.get(n);
        if (legSettings == null) {
            // grow the list with default legs until index n exists
            while (this.legs.size() <= n) {
                legSettings = new LegSettings(this);
                this.legs.add(legSettings);
            }
        }
        if (legSettings != null) {
            legSettings.slippageTicks = n2;
        }
    }
}
