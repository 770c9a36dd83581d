/*
 * Builds, once, the tables that map par-yield identifiers to bonds taken from YieldRegistry. Each
 * registered bond with precision 2 and a priority from 1 to 100 gets a country-qualified
 * identifier such as "%US10Y". Each such US bond also gets an unqualified identifier such as
 * "%10Y", filed under the "DEF" group. identifiersByGroup lists the identifiers for each country
 * and for "DEF", the identifiers list holds the sorted country names, and findBond resolves either
 * identifier form back to its bond. The tables are filled only in the constructor and are only
 * read afterwards.
 */
package CVS.y.yields;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.Hashtable;
import java.util.Iterator;

public class ParYieldIdentifiers
{
    /**
     * Being volatile lets the double-checked creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile ParYieldIdentifiers instance = null;

    private Hashtable idToBond;
    private Hashtable countryDefaultToBond;
    /**
     * Holds country names, not identifiers; allIdentifiers iterates this list, and callers use
     * each entry as a group key for identifiersFor.
     */
    private ObjectList identifiers;
    private Hashtable identifiersByGroup;
    
    public static ParYieldIdentifiers getInstance ()
    {
        if (instance == null) {
            synchronized (ParYieldIdentifiers.class) {
                if (instance == null) {
                    instance = new ParYieldIdentifiers ();
                }
            }
        }
        return instance;
    }

    private ParYieldIdentifiers ()
    {
        this.idToBond = new Hashtable ();
        this.countryDefaultToBond = new Hashtable ();
        this.identifiers = new ObjectList ();
        this.identifiersByGroup = new Hashtable ();

        try {
            YieldRegistry registry = YieldRegistry.getInstance ();
            Contract bond;
            String id;
            String country;

            // build the list of standard identifiers (between 1-100)
            ObjectList list = registry.listBonds ();
            Iterator iter = list.iterator ();
            while (iter.hasNext ()) {
                bond = (Contract)iter.next ();
                country = registry.getCountry (bond);

                // Each country is added once, even if none of its bonds produces an identifier
                // below.
                if (this.identifiers.indexOfEqual (country) < 0)
                    this.identifiers.add (country);

                id = makeIdentifier (bond, registry.getPriority (bond), country);
                if (id == null) continue;

                // Two bonds with the same country and priority produce the same key, and the later
                // one replaces the earlier one in this map.
                this.idToBond.put (id, bond);

                ObjectList entries = (ObjectList)this.identifiersByGroup.get (country);
                if (entries == null) {
                    entries = new ObjectList (5);
                    this.identifiersByGroup.put (country, entries);
                }
                entries.add (id);
            }

            Sorter.sort (this.identifiers);
            list.release ();

            // build the list of default identifiers of the US bonds (without country)
            list = registry.listBondsForCountry ("US");
            iter = list.iterator ();
            while (iter.hasNext ()) {
                bond = (Contract)iter.next ();
                // Passing no country gives the short form; for example, priority 10 gives "%10Y".
                id = makeIdentifier (bond, registry.getPriority (bond), null);

                if (id == null) continue;

                this.countryDefaultToBond.put (id, bond);

                ObjectList entries = (ObjectList)this.identifiersByGroup.get ("DEF");
                if (entries == null) {
                    entries = new ObjectList (5);
                    this.identifiersByGroup.put ("DEF", entries);
                }
                entries.add (id);
            }

            list.release ();
        }
        catch (Throwable t) {
            // The tables keep whatever was added before the failure, so lookups still work for the
            // bonds already processed.
            ErrorReporter.report (t, getClass (), "DPY - create the list of identifiers");
        }
    }

    private String makeIdentifier (Contract bond, int priority, String country)
    {
        if (bond == null) return null;
        if (bond.getInstrument () == null) return null;
        if (bond.getInstrument ().getPrecision () != 2) return null;      // only instruments with a precision of 2 are accepted
        // Example: precision 2, priority 10 and country "US" give "%US10Y". Priority 0 or 101
        // gives null, and the caller skips that bond.
        if (priority < 1 || priority > 100) return null;

        if (country != null)
            return "%" + country + priority + "Y";
        else
            return "%" + priority + "Y";
    }

    public boolean isKnownIdentifier (String id)
    {
        // Null is rejected before any lookup, and an identifier in either table counts as known.
        return id != null && (this.idToBond.containsKey (id) || this.countryDefaultToBond.containsKey (id));
    }

    public Iterator defaultIdentifiers ()
    {
        ObjectList list = (ObjectList)this.identifiersByGroup.get ("DEF");
        // Returns null rather than an empty iterator when no US bond produced a default
        // identifier.
        return list == null ? null : list.iterator ();
    }

    public Iterator identifiersFor (String group)
    {
        ObjectList list = (ObjectList)this.identifiersByGroup.get (group);
        return list == null ? null : list.iterator ();
    }

    public Iterator allIdentifiers ()
    {
        return this.identifiers.iterator ();
    }

    public Contract findBond (String id)
    {
        if (id == null) return null;
        // The unqualified table is checked first, so when both tables hold the same key, the US
        // default wins.
        Contract bond = (Contract)this.countryDefaultToBond.get (id);
        if (bond != null) return bond;
        return (Contract)this.idToBond.get (id);
    }
}
