/*
 * Stores the order-entry defaults for one side and trigger (quantity, order type and stop-limit
 * gap) plus a list of ContractOverride entries that replace the type and gap for particular
 * contracts. getOrderTypeFor and getStopLimitGapFor consult findOverride before falling back to
 * the defaults. load and toElement convert to and from XML, and copying goes through that same XML
 * round trip.
 */
package CVS.order.entry;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.OrderType;
import CVS.theme.ThemeRules;
import CVS.orderentry.OrderEntrySettings;
import CVS.xml.XmlNode;

import java.util.Vector;

class OrderTypeSettings
{
    /**
     * Holds ContractOverride objects; equality by contract keeps at most one per contract.
     */
    private Vector overrides = new Vector();
    private int quantity = 1;
    private OrderType orderType;
    private int stopLimitGap;

    /**
     * Because copyFrom reloads from XML, overrides whose contract SecurityCache cannot find are
     * dropped, STL may become STWL, and overrides are rebuilt rather than shared.
     */
    public OrderTypeSettings(OrderTypeSettings orderTypeSettings)
    {
        this(orderTypeSettings.getOrderType());
        copyFrom(orderTypeSettings);
    }

    public OrderTypeSettings(OrderType orderType)
    {
        this.orderType = orderType;
        stopLimitGap = 1;
    }

    public void addOverride(ContractOverride contractOverride)
    {
        if (contractOverride == null)
            return;
        // Removing first replaces any override for the same contract and moves the new one to the
        // end.
        this.overrides.removeElement(contractOverride);
        overrides.addElement(contractOverride);
    }

    public void removeOverride(ContractOverride contractOverride)
    {
        overrides.removeElement(contractOverride);
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setOrderType(OrderType orderType)
    {
        this.orderType = orderType;
    }

    public OrderType getOrderType()
    {
        return orderType;
    }

    public OrderType getOrderTypeFor(Contract contract)
    {
        ContractOverride contractOverride = findOverride(contract);
        return contractOverride != null ? contractOverride.getOrderType() : getOrderType();
    }

    public int getStopLimitGapFor(Contract contract)
    {
        ContractOverride contractOverride = findOverride(contract);
        return contractOverride != null ? contractOverride.getStopLimitGap() : this.getStopLimitGap();
    }

    public void setStopLimitGap(int stopLimitGap)
    {
        this.stopLimitGap = stopLimitGap;
    }

    public int getStopLimitGap()
    {
        return stopLimitGap;
    }

    public void load(XmlNode xmlNode)
    {
        try
        {
            // The short name q is tried before quantity; if neither parses, the previous quantity
            // stays.
            quantity = Integer.parseInt(xmlNode.getAttribute("q"));
        }
        catch (Throwable throwable)
        {
            try
            {
                quantity = Integer.parseInt(xmlNode.getAttribute("quantity"));
            }
            catch (Throwable ignored)
            {
                /* empty */
            }
        }
        String typeName = xmlNode.getAttribute("ot");
        if (typeName == null)
            typeName = xmlNode.getAttribute("orderType");
        orderType = OrderEntrySettings.parseOrderType(typeName);
        if (!ThemeRules.isUnlockedMode() && orderType == OrderType.STL)
            orderType = OrderType.STWL;
        try
        {
            // Same fallback as quantity: sg, then stopLimitGap, else the old gap is kept.
            stopLimitGap = Integer.parseInt(xmlNode.getAttribute("sg"));
        }
        catch (Throwable throwable)
        {
            try
            {
                stopLimitGap = Integer.parseInt(xmlNode.getAttribute("stopLimitGap"));
            }
            catch (Throwable ignored)
            {
                /* empty */
            }
        }
        // Every child element is read as an override, and children that yield null, such as
        // unknown contracts, are skipped by addOverride.
        overrides.removeAllElements();
        Vector vector = xmlNode.getChildren();
        for (int i = 0; i < vector.size(); i++)
            addOverride(ContractOverride.fromElement((XmlNode) vector.elementAt(i)));
    }

    public XmlNode toElement(String name)
    {
        XmlNode xmlNode = new XmlNode(name);
        xmlNode.setAttribute("q", String.valueOf(quantity));
        xmlNode.setAttribute("ot", OrderEntrySettings.toOrderTypeString(orderType));
        xmlNode.setAttribute("sg", String.valueOf(stopLimitGap));
        for (int i = 0; i < overrides.size(); i++)
        {
            XmlNode overrideNode = ((ContractOverride) overrides.elementAt(i)).toElement();
            if (overrideNode != null)
                xmlNode.addChild(overrideNode);
        }
        return xmlNode;
    }

    private ContractOverride findOverride(Contract contract)
    {
        ContractOverride contractOverride = null;
        // A null contract finds nothing, so callers get the defaults.
        if (contract == null)
            return contractOverride;
        for (int i = 0; i < overrides.size(); i++)
        {
            ContractOverride candidate = (ContractOverride) overrides.elementAt(i);
            if (candidate != null)
            {
                Contract candidateContract = candidate.getContract();
                if (candidateContract != null)
                {
                    if (contract.equals(candidateContract))
                        return candidate;
                    // An exact contract match returns at once; otherwise the first override whose
                    // contract ContractFactory reports as zero-quantity and which shares the
                    // instrument is kept as the fallback.
                    if (contractOverride == null && ContractFactory.getInstance().isZeroQuantity(candidateContract) && contract.getInstrument().equals(candidateContract.getInstrument()))
                        contractOverride = candidate;
                }
            }
        }
        return contractOverride;
    }

    public void copyFrom(OrderTypeSettings orderTypeSettings)
    {
        load(orderTypeSettings.toElement("clone"));
    }

    /**
     * Returns the field itself, so changes made through the returned vector affect this object.
     */
    public Vector getOverrides()
    {
        return overrides;
    }
}
