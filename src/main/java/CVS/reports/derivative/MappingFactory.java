/*
 * Builds and caches field mapping sets for each kind of instrument, for four lookups, through one
 * shared instance created on first use. Each getter turns the instrument's runtime type into a
 * cache key, then returns the cached set or builds one on the first request and stores it. A build
 * that gives null is stored as the EMPTY marker, so later calls skip the build and still return
 * null. The "tri" builder picks names per derivative type, such as "bb", "lngsht", "pc", "stk",
 * "lwstk" and "mat", that match the fields the derivative reporters register.
 */
package CVS.reports.derivative;

import CVS.contract.Instrument2;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.Contract;
import CVS.derivatives2.SwDerivative;
import CVS.A.unregister.TableProvider;

import java.util.Hashtable;

public class MappingFactory
{
    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked first check also sees a
     * fully built factory.
     */
    private static volatile MappingFactory instance = null;

    // marks a cached key for which no mapping exists
    private static final FieldMappingSet EMPTY = new FieldMappingSet();

    /**
     * A raw Hashtable from key strings to sets or EMPTY, which is why reads need a cast. A key
     * joins the lookup prefix and the instrument kind, so "tri_derivative_cbb" and
     * "tru_derivative_cbb" are separate entries.
     */
    private Hashtable cache = new Hashtable();

    /**
     * The outer check avoids the lock once the instance exists. The inner check stops two threads
     * that both saw null from each building a factory.
     */
    public static MappingFactory getInstance()
    {
        if (instance == null)
        {
            synchronized(MappingFactory.class)
            {
                if (instance == null)
                {
                    instance = new MappingFactory();
                }
            }
        }

        return instance;

    } // end getInstance()

    private MappingFactory()
    {
        super();

    }

    /**
     * The order of checks matters. The six derivative types are each passed where a StrikeQuote is
     * expected, so they must be tested before the StrikeQuote branch, or they would all get
     * "_derivative". Contract here is CVS.derivatives2.Contract. For example, "tri" with an
     * IwDerivative gives "tri_derivative_iw", and an instrument that matches no branch gives just
     * "tri".
     */
    private String keyWithSuffix(String prefix, Instrument2 contract)
    {

        if (contract instanceof Contract)
        {
            return  prefix + "_outright";
        }

        if (contract instanceof CbbDerivative)
        {
            return  prefix + "_derivative_cbb";
        }

        if (contract instanceof CwDerivative)
        {
            return  prefix + "_derivative_cw";
        }

        if (contract instanceof DlDerivative)
        {
            return  prefix + "_derivative_dl";
        }

        if (contract instanceof DwDerivative)
        {
            return  prefix + "_derivative_dw";
        }

        if (contract instanceof IwDerivative)
        {
            return  prefix + "_derivative_iw";
        }

        if (contract instanceof SwDerivative)
        {
            return  prefix + "_derivative_sw";
        }

        if (contract instanceof CVS.derivatives2.StrikeQuote)
        {
            return  prefix + "_derivative";
        }

        return  prefix;
    }

    /**
     * A null instrument returns null without touching the cache. A cached EMPTY becomes null
     * again. On a miss the builder runs and its result, or EMPTY, is stored, so the builder is not
     * called again for a key already present.
     */
    public TableProvider getBai(Instrument2 contract)
    {
        FieldMappingSet result = null;

        if (contract != null)
        {
            String key = keyWithSuffix("bai",contract);

            result = (FieldMappingSet) cache.get(key);

            if (result != null)
            {
                if (result == EMPTY)
                {
                    result = null;
                }
            }
            else
            {
                result = createBai(contract);

                if (result != null)
                {
                    cache.put(key, result);
                }
                else
                {
                    cache.put(key, EMPTY);
                }
            }
        }

        return result;

    } // end getBai

    /**
     * Follows the same caching path as getBai, with the "bau" prefix and builder.
     */
    public TableProvider getBau(Instrument2 contract)
    {
        FieldMappingSet result = null;

        if (contract != null)
        {
            String key = keyWithSuffix("bau",contract);

            result = (FieldMappingSet) cache.get(key);

            if (result != null)
            {
                if (result == EMPTY)
                {
                    result = null;
                }
            }
            else
            {
                result = createBau(contract);

                if (result != null)
                {
                    cache.put(key, result);
                }
                else
                {
                    cache.put(key, EMPTY);
                }
            }
        }

        return result;

    } // end getBau

    /**
     * Follows the same caching path, with the "tri" prefix and createTri. Each derivative kind
     * gets its own set.
     */
    public TableProvider getTri(Instrument2 contract)
    {
        FieldMappingSet result = null;

        if (contract != null)
        {
            String key = keyWithSuffix("tri",contract);

            result = (FieldMappingSet) cache.get(key);

            if (result != null)
            {
                if (result == EMPTY)
                {
                    result = null;
                }
            }
            else
            {
                result = createTri(contract);

                if (result != null)
                {
                    cache.put(key, result);
                }
                else
                {
                    cache.put(key, EMPTY);
                }
            }
        }

        return result;

    } // end getTri

    /**
     * Follows the same caching path with the "tru" prefix. createTru gives the same content for
     * every kind, but one set is still cached per key.
     */
    public TableProvider getTru(Instrument2 contract)
    {
        FieldMappingSet result = null;

        if (contract != null)
        {
            String key = keyWithSuffix("tru",contract);

            result = (FieldMappingSet) cache.get(key);

            if (result != null)
            {
                if (result == EMPTY)
                {
                    result = null;
                }
            }
            else
            {
                result = createTru(contract);

                if (result != null)
                {
                    cache.put(key, result);
                }
                else
                {
                    cache.put(key, EMPTY);
                }
            }
        }

        return result;

    } // end getTru

    private FieldMappingSet createBai(Instrument2 contract)
    {
        FieldMappingSet result = null;

        return result;

    } // end createBai

    private FieldMappingSet createBau(Instrument2 contract)
    {
        FieldMappingSet result = null;

        return result;

    } // end createBau

    /**
     * Outright contracts and every StrikeQuote get the "rl" and "iu" range fields. The six known
     * derivative types then add their own labels, codes and the "mat"/"MA" pair. Any other
     * instrument leaves the result null, and getTri caches it as EMPTY.
     */
    private FieldMappingSet createTri(Instrument2 contract)
    {
        FieldMappingSet result = null;

        if (contract != null)
        {
            if (contract instanceof Contract)
            {
                result = new FieldMappingSet();
                result.addRangeField("rl", "RL");
                result.addRangeField("iu", "IU");
            }
            else
            if (contract instanceof CVS.derivatives2.StrikeQuote)
            {
                result = new FieldMappingSet();
                result.addRangeField("rl", "RL");
                result.addRangeField("iu", "IU");

                if (contract instanceof CbbDerivative)
                {
                    result.addLabelField("bb", "PC");
                    result.addCodeField("stk", "STK");
                    result.addCodeField("cpr", "CPR");
                    result.addPairField("mat", "MA");
                }
                else
                if (contract instanceof CwDerivative)
                {
                    result.addCodeField("stk", "STK");
                    result.addPairField("mat", "MA");
                }
                else
                if (contract instanceof DlDerivative)
                {
                    result.addLabelField( "lngsht", "PC");
                    result.addPairField("mat", "MA");
                }
                else
                if (contract instanceof DwDerivative)
                {
                    result.addLabelField("pc", "PC");
                    result.addCodeField("stk", "STK");
                    result.addPairField("mat", "MA");
                }
                else
                if (contract instanceof IwDerivative)
                {
                    result.addCodeField("lwstk", "STKL");
                    result.addCodeField("upstk", "STKU");
                    result.addPairField("mat", "MA");
                }
                else
                if (contract instanceof SwDerivative)
                {
                    result.addLabelField("pc", "PC");
                    result.addCodeField("stk", "STK");
                    result.addPairField("mat", "MA");
                }
            }

            // Added after the type-specific labels, so for a CbbDerivative the label list ends
            // bb/PC, then vtt/VTT.
            if (result != null)
            {
                result.addLabelField("vtt", "VTT");
            }
        }

        return result;

    } // end createTri

    /**
     * Any non-null instrument gets the same triple, "olt" and "oltsz" tagged "OLT", plus the
     * "li"/"LI" label.
     */
    private FieldMappingSet createTru(Instrument2 contract)
    {
        FieldMappingSet result = null;

        if (contract != null)
        {
            result = new FieldMappingSet();

            result.addTripleField("olt", "oltsz", "OLT");
            result.addLabelField("li", "LI");
        }

        return result;

    } // end createTru

} // end MappingFactory
