/*
 * Holds one per-contract override of order type and stop-limit gap, and converts it to and from an
 * XML "override" element. OrderTypeSettings keeps a list of these, rebuilds them through
 * fromElement when loading and writes them through toElement. Equality and hashing use only the
 * contract, so two overrides for the same contract count as one entry whatever their type or gap.
 */
package CVS.order.entry;

import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.theme.ThemeRules;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityCache;
import CVS.xml.XmlNode;

import java.util.Objects;

class ContractOverride
{
    private Contract contract;
    private OrderType orderType;
    private int stopLimitGap;

    public ContractOverride(Contract contract, OrderType orderType, int stopLimitGap)
    {
        this.contract = contract;
        this.orderType = orderType;
        this.stopLimitGap = stopLimitGap;
    }

    public Contract getContract()
    {
        return contract;
    }

    public OrderType getOrderType()
    {
        return orderType;
    }

    public int getStopLimitGap()
    {
        return stopLimitGap;
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        ContractOverride contractOverride = (ContractOverride)object;
        // Order type and gap are ignored here, which lets OrderTypeSettings.addOverride replace an
        // existing entry for the same contract.
        return (Objects.equals(getContract(), contractOverride.getContract()));
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getContract());
    }

    public static ContractOverride fromElement(XmlNode xmlNode)
    {
        String contractId = xmlNode.getAttribute("contract");
        // An id that SecurityCache does not know yields null, which addOverride discards.
        Contract contract = SecurityCache.getInstance().getSecurity(contractId);
        if (contract == null)
            return null;
        OrderType orderType = OrderEntrySettings.parseOrderType(xmlNode.getAttribute("orderType"));
        // Outside unlocked mode an STL type is stored as STWL.
        if (!ThemeRules.isUnlockedMode() && orderType == OrderType.STL)
            orderType = OrderType.STWL;
        int i = 0;
        try
        {
            // A missing or non-numeric attribute leaves the gap at 0, and toElement then omits it,
            // so 0 survives a round trip.
            i = Integer.parseInt(xmlNode.getAttribute("stopLimitGap"));
        }
        catch (Throwable throwable)
        {
            /* empty */
        }
        return new ContractOverride(contract,orderType,i);
    }

    public XmlNode toElement()
    {
        XmlNode xmlNode = new XmlNode("override");
        xmlNode.setAttribute("contract", contract.toString());
        xmlNode.setAttribute("orderType", OrderEntrySettings.toOrderTypeString(orderType));
        if (stopLimitGap > 0)
            xmlNode.setAttribute("stopLimitGap", String.valueOf(stopLimitGap));
        return xmlNode;
    }
}
