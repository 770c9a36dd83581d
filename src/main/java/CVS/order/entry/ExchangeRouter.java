/*
 * Maps exchange session keys to ExchangeSettings and, for a contract, side and stop trigger,
 * answers which order quantity, order type and stop-limit gap to use. A lookup uses the shared
 * "all_exchanges" entry when the matching flag is set. Otherwise it resolves the contract to its
 * exchange session through ExchangesData and takes that session's entry. Null, formula or
 * unresolved contracts get fixed defaults. A missing entry is created with default settings on its
 * first lookup. The entries and both flags are saved and restored through toConfig and loadConfig,
 * and the copy constructor uses the same pair to clone another router.
 */
package CVS.order.entry;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeData;
import CVS.contract.ExchangesData;
import CVS.contract.FormulaInstrument;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExchangeRouter extends LifecycleObject
{
    private Hashtable entries = new Hashtable();
    private boolean allExchangesForOrderType;
    private boolean allExchangesForOrderQty;

    public ExchangeRouter()
    {
    }

    /**
     * Copies the parent by writing it to XML and loading that XML back, so the copy gets its own
     * ExchangeSettings built from the XML; a null parent leaves an empty router.
     */
    public ExchangeRouter(ExchangeRouter parent)
    {
        this();

        if (parent != null)
        {
            XmlNode parentConfig = parent.toConfig("clone");
            this.loadConfig(parentConfig);
        }
    }

    @Override
    public void release()
    {
        // A second release returns here, so the map is cleared and the parent is released only
        // once.
        if (isReleased2())
        {
            return;
        }

        entries.clear();
        super.release();
    }

    //order qty by side
    public int routeByQty(Contract contract, Side side,
        StopTrigger triggerMode)
    {
        // Null and formula contracts skip routing and get a quantity of 1; the same default
        // applies when the contract's session can't be resolved.
        if (contract == null || contract instanceof FormulaInstrument)
        {
            return 1;
        }

        ExchangeSettings entry = null;

        if (allExchangesForOrderQty)
        {
            entry = getEntry("all_exchanges");
        }
        else
        {
            entry = findEntry(normalizeOrder(contract));
        }

        if (entry == null)
        {
            return 1;
        }

        return entry.getQuantity(side, triggerMode);
    }

    //order type
    public OrderType routeOrderTypeResult(Contract contract, Side side,
        StopTrigger triggerMode)
    {
        if (contract == null || contract instanceof FormulaInstrument)
        {
            return OrderType.LIMIT;
        }

        ExchangeSettings entry = null;

        if (allExchangesForOrderType)
        {
            entry = getEntry("all_exchanges");
        }
        else
        {
            // Unlike routeByQty, this method also passes the normalized contract on to the
            // settings below.
            contract = normalizeOrder(contract);
            entry = findEntry(contract);
        }

        if (entry == null)
        {
            return OrderType.LIMIT;
        }

        return entry.getOrderTypeFor(contract, side, triggerMode);
    }

    public int routeOrderTypeCode(Contract contract, Side side,
        StopTrigger triggerMode)
    {
        // Uses the same lookup as routeOrderTypeResult but returns the stop-limit gap from the
        // chosen entry; null, formula or unresolved contracts fall back to 1.
        if (contract == null || contract instanceof FormulaInstrument)
        {
            return 1;
        }

        ExchangeSettings entry = null;

        if (allExchangesForOrderType)
        {
            entry = getEntry("all_exchanges");
        }
        else
        {
            contract = normalizeOrder(contract);
            entry = findEntry(contract);
        }

        if (entry == null)
        {
            return 1;
        }

        return entry.getStopLimitGapFor(contract, side, triggerMode);
    }

    public void loadConfig(XmlNode node)
    {
        if (node == null)
        {
            return;
        }

        // Stays -1 when versionId is missing or not an integer; the same value goes to every entry
        // built from this node.
        int settingsVersion = -1;

        try
        {
            String s = node.getAttribute("versionId");

            if (s != null)
            {
                settingsVersion = Integer.parseInt(s);
            }
        }
        catch (Throwable e)
        {
            // ignore
        }

        Vector c = node.getChildren();

        // Each child becomes an entry keyed by its id attribute and replaces any entry with that
        // id. Children without an id are dropped by putEntry, and entries not in the XML are kept.
        for (int i = 0; i < c.size(); i++)
        {
            XmlNode element = (XmlNode)c.elementAt(i);
            putEntry(element.getAttribute("id"),
                new ExchangeSettings(element, settingsVersion));
        }

        // A flag changes only when its attribute is present, so a node without the attribute keeps
        // the current value.
        String attrib = node.getAttribute("all_exchanges_for_order_type");

        if (attrib != null)
        {
            allExchangesForOrderType = Boolean.parseBoolean(attrib);
        }

        attrib = node.getAttribute("all_exchanges_for_order_qty");

        if (attrib != null)
        {
            allExchangesForOrderQty = Boolean.parseBoolean(attrib);
        }
    }

    public XmlNode toConfig(String name)
    {
        XmlNode result = new XmlNode(name);

        Enumeration e = entries.keys();

        while (e.hasMoreElements())
        {
            ExchangeSettings entry = getEntry((String)e.nextElement());

            if (entry != null)
            {
                result.addChild(entry.toElement());
                // This is set once per entry, so the node ends up with the version of the last
                // entry enumerated. With no entries, no versionId is written and loadConfig falls
                // back to -1.
                result.setAttribute("versionId",
                    String.valueOf(entry.getSettingsVersion()));
            }
        }

        result.setAttribute("all_exchanges_for_order_type",
            String.valueOf(allExchangesForOrderType));

        result.setAttribute("all_exchanges_for_order_qty",
            String.valueOf(allExchangesForOrderQty));

        return result;
    }

    public void putEntry(String sessionClosedExchangeTypeCode,
        ExchangeSettings entry)
    {
        if (sessionClosedExchangeTypeCode == null || entry == null)
        {
            return;
        }

        entries.put(sessionClosedExchangeTypeCode, entry);
    }

    public ExchangeSettings getEntry(String sessionClosedExchTypeCode)
    {
        if (sessionClosedExchTypeCode == null)
        {
            return null;
        }

        ExchangeSettings entry = (ExchangeSettings)entries.get(
                sessionClosedExchTypeCode);

        // A missing key gets a new default entry, which is stored. This method therefore returns
        // null only for a null key, and the "all_exchanges" lookups always get an entry.
        if (entry == null)
        {
            entry = new ExchangeSettings(sessionClosedExchTypeCode);
            entries.put(sessionClosedExchTypeCode, entry);
        }

        return entry;
    }

    private ExchangeSettings findEntry(Contract contract)
    {
        if (contract == null)
        {
            return null;
        }

        ExchangesData secd = ExchangesData.getInstance();

        // An instrument precision of exactly 2 selects session type byte 1; any other precision
        // selects 0.
        int type = 0;

        if (contract.getInstrument().getPrecision() == 2)
        {
            type = 1;
        }

        ExchangeData xd = secd.getSessionInfo(
                contract.getInstrument().getExchangeName(), (byte)type);

        if (xd == null)
        {
            return null; // not found
        }

        // The map key is the session data's string form, the same form ExchangeSelectionPanel uses
        // for its exchange ids.
        return getEntry(xd.toString());
    }

    private Contract normalizeOrder(Contract contract)
    {
        if (contract == null || contract.getInstrument() == null)
        {
            return null;
        }

        // Only precision-0 instruments are rewritten, by applying the default session from
        // OrderEntrySettings as a mode; other contracts pass through unchanged.
        if (contract.getInstrument().getPrecision() == 0)
        {
            byte mode = OrderEntryUtilities.sessionTypeToCode(OrderEntrySettings.getInstance()
                                               .getDefaultSession());
            contract = ContractFactory.getInstance().applyMode(contract, mode);
        }

        return contract;
    }

    public void setAllExchangesForOrderType(boolean allExchangesForOrderType)
    {
        this.allExchangesForOrderType = allExchangesForOrderType;
    }

    public boolean getAllExchangesForOrderType()
    {
        return allExchangesForOrderType;
    }

    public void setAllExchangesForOrderQty(boolean allExchangesForOrderQty)
    {
        this.allExchangesForOrderQty = allExchangesForOrderQty;
    }

    public boolean getAllExchangesForOrderQty()
    {
        return allExchangesForOrderQty;
    }
}
