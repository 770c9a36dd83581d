package CVS.y.yields;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.Security;

import java.util.HashSet;

/**
 * Process-wide source of the trading hours name of the par yields: the session schedule in which
 * all registered bonds trade.
 */
public class PreviousOrdersContingency
{
    private static volatile PreviousOrdersContingency instance = null;

    /**
     * The combined schedule name, kept once it could be built.
     */
    private String tname;

    public static PreviousOrdersContingency getInstance ()
    {
        if (instance == null) {
            synchronized (PreviousOrdersContingency.class) {
                if (instance == null) {
                    instance = new PreviousOrdersContingency ();
                }
            }
        }
        return instance;
    }

    private PreviousOrdersContingency ()
    {
    }

    /**
     * <p>Returns the name of the trading hours of the par yields, which the securities of the
     * yields carry as their note. It combines the schedules of the registered bonds; null while
     * none of them is known.</p>
     */
    public synchronized String getTName ()
    {
        if (tname == null) {
            HashSet notes = new HashSet ();
            ObjectList bonds = YieldRegistry.getInstance ().listBonds ();
            for (int i = 0; i < bonds.size (); i++) {
                Security security = ((Contract)bonds.get (i)).getInstrument ();
                if (security != null && security.getNote () != null)
                    notes.add (security.getNote ());
            }
            bonds.release ();
            tname = ExchangesData.getInstance ().getIconFactory ().combineSessions (notes);
        }
        return tname;
    }
}
