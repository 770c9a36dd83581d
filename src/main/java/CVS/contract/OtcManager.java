/*
 * Singleton that decides which contracts may be traded OTC and wraps them. init must run first: it
 * reads the enabled flag from FeatureGate and, when enabled, loads the firm's OTC configuration
 * into otcSymbols as a list of securities. isEnabledFor matches a contract's instrument against
 * that list and recurses through strategy legs. createContract then picks a wrapper class from the
 * contract's runtime type. Until init loads symbols, isEnabledFor answers false and createContract
 * returns null for any contract not already wrapped.
 */
package CVS.contract;

import java.util.Vector;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.xml.XmlNode;

/** 
 Central instance. Constructs OTC-wrapped contracts for
 contracts that pass the enablement checks.
*/
public class OtcManager
{
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OtcManager instance = null;

    /**
     * Securities loaded by init; null until an enabled init reads the config, and reset to null at
     * the start of each init.
     */
    private ObjectList otcSymbols;
    private boolean enabled;

    public static OtcManager getInstance()
    {
        if (instance == null)
        {
            synchronized (OtcManager.class)
            {
                if (instance == null)
                    instance = new OtcManager();
            }
        }
        return instance;
    }

    private OtcManager()
    {
        // singleton
    }

    /**
     * Can be called again to reload; the previous symbol list is released before anything else is
     * read.
     */
    void init()
    {
        try
        {
            this.enabled = FeatureGate.isNotRestrictedUser();
            EventReporter.report("OTC inited - " + (this.enabled ? "enabled" : "disabled"), getClass());

            if (this.otcSymbols != null)
            {
                this.otcSymbols.release();
                this.otcSymbols = null;
            }

            if (!enabled) return;

            // The config path includes the firm id, so each firm reads its own OTC symbol set.
            String path = "OTC/" + ServerAPI.getInstance().getFirmId() + "/config.xml";

            XmlNode config = ServerAPI.getInstance().readSetting(path, true);
            if (config != null)
            {
                try
                {
                    ExchangesData data = ExchangesData.getInstance();

                    // Add symbols
                    this.otcSymbols = new ObjectList(config.getChildCount());
                    // Adds one entry per child element, in document order, each found through its
                    // id attribute.
                    Vector nodes = config.getChildren();
                    for (XmlNode child : (Vector<XmlNode>)nodes)
                    {
                        String secId = child.getAttribute("id");
                        Security s = data.getProductById(secId);
                        otcSymbols.add(s);
                    }
                }
                catch (Throwable e) {
                    // An error partway through the loop leaves otcSymbols holding the entries
                    // added before it.
                    ErrorReporter.report(e, getClass(), "OTC - init OTC symbols");
                }

            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OTC - init");
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     Constructs passed-in contract in wrapped form if
     possible. 
     If the inbound contract is already wrapped, will
     return the passed-in contract.

     @param source The contract to wrap. If null, will return null.
     @return the passed-in contract if already wrapped, a new wrapper
     if OTC is enabled for it, else null.
    */
    public WrappedContract2 createContract(Contract source)
    {
        WrappedContract2 rc = null;

        try
        {
            // When OTC is disabled or source is null the result is null, even for a contract that
            // is already wrapped.
            if (this.isEnabled() && source != null)
            {
                if (source instanceof WrappedContract2)
                {
                    rc = (WrappedContract2)source;
                }
                else if (isEnabledFor(source))
                {
                    // The instanceof chain is ordered: a contract matching several types gets the
                    // first wrapper listed, so reordering changes which wrapper class is built.
                    if (source instanceof BookedContract)
                    {
                        rc = new OtcSpread((BookedContract)source);
                    }
                    else if (source instanceof IndexContract)
                    {
                        rc = new OtcOption((IndexContract)source);
                    }
                    else if(source instanceof CountedWrapper)
                    {
                        rc = new ProxyStrategy((CountedWrapper)source);
                    }
                    else if (source instanceof ResolvedContract)
                    {
                        ResolvedContract contract = (ResolvedContract)source;
                        rc = new OtcOutright(contract);
                    }
                    else if (source instanceof SettledPosition)
                    {
                        rc = new OtcFuture((SettledPosition)source);
                    }
                    else if (source instanceof CadencedSeries)
                    {
                        rc = new OtcPackedStrategy((CadencedSeries)source);
                    }
                    else if(source instanceof Strategy)
                    {
                        rc = new TranslatingStrategy((Strategy)source);
                    }
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OTC - create contract for: " + source);
        }
        // Also null when the contract matches none of the branches or a wrapper constructor
        // throws.
        return rc;
    }

    /**
     Determine if OTC is enabled for the passed-in contract.
     @param contract The contract to test. Can be outright or strategy.
     <br><br>All legs of a strategy must be OTC-enabled, or else will return false.
     @return true if OTC is available for this contract
    */
    public boolean isEnabledFor(Contract contract)
    {
        boolean rc = false;

        try
        {
            ObjectList symbols = this.otcSymbols;
            // With no symbols loaded, every contract is reported as not enabled.
            if (contract != null && symbols != null && symbols.size() > 0)
            {
                // These types are matched by their own instrument against the symbol list through
                // indexOfEqual.
                if (contract instanceof BookedContract ||
                    contract instanceof IndexContract  ||
                    (contract instanceof CountedWrapper))
                {
                    rc = (symbols.indexOfEqual(contract.getInstrument()) >= 0);
                }
                else
                {
                    // Types that are neither listed above nor a Strategy fall through and stay
                    // false.
                    if (contract instanceof Strategy)
                    {
                        Strategy strategy = (Strategy)contract;

                        // A strategy is enabled only if every leg is, checked recursively so
                        // nested strategies work too; a strategy with zero legs counts as enabled.
                        rc = true; // optimistic
                        ObjectListView legs = strategy.getLegs();
                        for (int i = 0; i < legs.size(); i++)
                        {
                            if (!isEnabledFor((Contract)legs.get(i)))
                            {
                                rc = false;
                                break;
                            }
                        }
                    }
                }
            }

        }
        catch (Throwable e) {
            // Any exception gives false for this contract.
            ErrorReporter.report(e, getClass(), "OTC - is enabled for: " + contract);
        }
        return rc;
    }


}
