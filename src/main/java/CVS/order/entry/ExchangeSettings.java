/*
 * Holds an exchange's order-entry defaults: an OrderTypeSettings for each side (buy or sell) and
 * each stop trigger (above, at or below market), plus an exchange fee and a commission. The
 * constructor fills all six slots with defaults, load overlays values read from an XML "exchange"
 * element, and toElement writes them back. Lookups go through getTypeSettings with a string key
 * built from side and trigger, and each getter falls back to a fixed value when a slot is missing.
 */
package CVS.order.entry;

import CVS.ProductConfig;
import CVS.contract.Contract;
import CVS.contract.CurrencyXml;
import CVS.contract.Money;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.text.codec.BuySellCodec;
import CVS.xml.XmlNode;

import java.util.Hashtable;

class ExchangeSettings
{
    /**
     * Maps "sideCode:trigger" strings to OrderTypeSettings; setTypeSettings and getTypeSettings
     * must build keys the same way.
     */
    private Hashtable typeSettings;
    private String exchangeId;
    private Money exchangeFee;
    private Money commission;

    public ExchangeSettings(String id)
    {
        exchangeId = id;
        typeSettings = new Hashtable(6);
        // Product types 22, 53 and 18 default every slot to LIMIT. Other products use STOP for
        // buys above and sells below the market, LIMIT for buys below and sells above, and MKT at
        // market.
        if (ProductConfig.getProductType() == 22 || ProductConfig.getProductType() == 53 || ProductConfig.getProductType() == 18)
        {
            setTypeSettings(Side.BUY, StopTrigger.ABOVE_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.BUY, StopTrigger.AT_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.BUY, StopTrigger.BELOW_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.SELL, StopTrigger.ABOVE_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.SELL, StopTrigger.AT_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.SELL, StopTrigger.BELOW_MARKET, new OrderTypeSettings(OrderType.LIMIT));
        }
        else
        {
            setTypeSettings(Side.BUY, StopTrigger.ABOVE_MARKET, new OrderTypeSettings(OrderType.STOP));
            setTypeSettings(Side.BUY, StopTrigger.AT_MARKET, new OrderTypeSettings(OrderType.MKT));
            setTypeSettings(Side.BUY, StopTrigger.BELOW_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.SELL, StopTrigger.ABOVE_MARKET, new OrderTypeSettings(OrderType.LIMIT));
            setTypeSettings(Side.SELL, StopTrigger.AT_MARKET, new OrderTypeSettings(OrderType.MKT));
            setTypeSettings(Side.SELL, StopTrigger.BELOW_MARKET, new OrderTypeSettings(OrderType.STOP));
        }
        exchangeFee = new Money();
        commission = new Money();
    }

    public ExchangeSettings(XmlNode xmlNode, int i)
    {
        // The id is read here for this() and assigned again by load.
        this(xmlNode.getAttribute("id"));
        load(xmlNode, i);
    }

    /**
     * A missing slot gives quantity 1 here, order type LIMIT and gap 1 in the getters below.
     */
    public int getQuantity(Side side, StopTrigger stopTrigger)
    {
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return 1;
        return orderTypeSettings.getQuantity();
    }

    /**
     * Applies any per-contract override first; getDefaultOrderType ignores overrides.
     */
    public OrderType getOrderTypeFor(Contract contract, Side side, StopTrigger stopTrigger)
    {
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return OrderType.LIMIT;
        return orderTypeSettings.getOrderTypeFor(contract);
    }

    public OrderType getDefaultOrderType(Side side, StopTrigger stopTrigger)
    {
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return OrderType.LIMIT;
        return orderTypeSettings.getOrderType();
    }

    public int getStopLimitGapFor(Contract contract, Side side, StopTrigger stopTrigger)
    {
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return 1;
        return orderTypeSettings.getStopLimitGapFor(contract);
    }

    public int getStopLimitGap(Side side, StopTrigger stopTrigger)
    {
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return 1;
        return orderTypeSettings.getStopLimitGap();
    }

    private void loadTypeSettings(XmlNode xmlNode, Side side, StopTrigger stopTrigger)
    {
        if (xmlNode == null)
            return;
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return;
        // The elementKey name is tried first, then the *_override_values name, so elements under
        // either name load.
        XmlNode childNode = xmlNode.getChild(elementKey(side, stopTrigger));
        if (childNode == null)
            childNode = xmlNode.getChild(overrideKey(side, stopTrigger));
        orderTypeSettings.load(childNode);
    }

    private void saveTypeSettings(XmlNode xmlNode, Side side, StopTrigger stopTrigger)
    {
        if (xmlNode == null)
            return;
        OrderTypeSettings orderTypeSettings = getTypeSettings(side, stopTrigger);
        if (orderTypeSettings == null)
            return;
        xmlNode.addChild(orderTypeSettings.toElement(elementKey(side, stopTrigger)));
    }

    public void load(XmlNode xmlNode, int i)
    {
        exchangeId = xmlNode.getAttribute("id");
        // For product types 22, 53 and 18, settings saved with a version below getSettingsVersion
        // keep the constructor's LIMIT defaults. Other products, or version 3 and up, read the
        // saved slots: version 2 on product 22 skips them, version 3 loads them.
        if (i >= getSettingsVersion() || ProductConfig.getProductType() != 22 && ProductConfig.getProductType() != 53 && ProductConfig.getProductType() != 18)
        {
            loadTypeSettings(xmlNode, Side.BUY, StopTrigger.ABOVE_MARKET);
            loadTypeSettings(xmlNode, Side.BUY, StopTrigger.AT_MARKET);
            loadTypeSettings(xmlNode, Side.BUY, StopTrigger.BELOW_MARKET);
            loadTypeSettings(xmlNode, Side.SELL, StopTrigger.ABOVE_MARKET);
            loadTypeSettings(xmlNode, Side.SELL, StopTrigger.AT_MARKET);
            loadTypeSettings(xmlNode, Side.SELL, StopTrigger.BELOW_MARKET);
        }
        // Fee and commission load regardless of version. If both exchangeFee and exchange_fee
        // exist, exchange_fee wins because it is read last, and an absent child keeps the Money
        // created in the constructor.
        if (xmlNode.getChild("exchangeFee") != null)
            exchangeFee = CurrencyXml.fromXml(xmlNode.getChild("exchangeFee"));
        if (xmlNode.getChild("exchange_fee") != null)
            exchangeFee = CurrencyXml.fromXml(xmlNode.getChild("exchange_fee"));
        if (xmlNode.getChild("commission") != null)
            commission = CurrencyXml.fromXml(xmlNode.getChild("commission"));
    }

    public XmlNode toElement()
    {
        XmlNode xmlNode = new XmlNode("exchange");
        xmlNode.setAttribute("id", exchangeId);
        // Slots are always written under the elementKey names and the fee always as exchangeFee,
        // so a loaded element is saved back in that form.
        saveTypeSettings(xmlNode,Side.BUY, StopTrigger.ABOVE_MARKET);
        saveTypeSettings(xmlNode,Side.BUY, StopTrigger.AT_MARKET);
        saveTypeSettings(xmlNode,Side.BUY, StopTrigger.BELOW_MARKET);
        saveTypeSettings(xmlNode,Side.SELL, StopTrigger.ABOVE_MARKET);
        saveTypeSettings(xmlNode,Side.SELL, StopTrigger.AT_MARKET);
        saveTypeSettings(xmlNode,Side.SELL, StopTrigger.BELOW_MARKET);
        xmlNode.addChild(CurrencyXml.toXml("exchangeFee", exchangeFee));
        xmlNode.addChild(CurrencyXml.toXml("commission", commission));
        return xmlNode;
    }

    public void setTypeSettings(Side side, StopTrigger stopTrigger, OrderTypeSettings orderTypeSettings)
    {
        // A null settings object is ignored, so this method never clears an existing slot.
        if (orderTypeSettings == null)
            return;
        // The key is the side's BuySellCodec code, a colon and the trigger's string form.
        String key = BuySellCodec.toCode(side) + ":" + stopTrigger;
        typeSettings.put(key, orderTypeSettings);
    }

    public OrderTypeSettings getTypeSettings(Side side, StopTrigger stopTrigger)
    {
        String key = BuySellCodec.toCode(side) + ":" + stopTrigger;
        return (OrderTypeSettings)typeSettings.get(key);
    }

    /**
     * Any trigger other than above or below maps to the at-market name; elementKey does the same.
     */
    private String overrideKey(Side side, StopTrigger stopTrigger)
    {
        if (side == Side.BUY)
        {
            if (stopTrigger == StopTrigger.ABOVE_MARKET)
                return "buys_above_override_values";
            if (stopTrigger == StopTrigger.BELOW_MARKET)
                return "buys_below_override_values";
            return "buys_at_override_values";
        }
        else
        {
            if (stopTrigger == StopTrigger.ABOVE_MARKET)
                return "sells_above_override_values";
            if (stopTrigger == StopTrigger.BELOW_MARKET)
                return "sells_below_override_values";
            return "sells_at_override_values";
        }
    }

    private String elementKey(Side side, StopTrigger stopTrigger)
    {
        if (side == Side.BUY)
        {
            if (stopTrigger == StopTrigger.ABOVE_MARKET)
                return "buyAbove";
            if (stopTrigger == StopTrigger.BELOW_MARKET)
                return "buyBelow";
            return "buyAt";
        }
        else
        {
            if (stopTrigger == StopTrigger.ABOVE_MARKET)
                return "sellAbove";
            if (stopTrigger == StopTrigger.BELOW_MARKET)
                return "sellBelow";
            return "sellAt";
        }
    }

    /**
     * load compares the version number passed to it against this value; returns 3.
     */
    public int getSettingsVersion()
    {
        return 3;
    }
}
