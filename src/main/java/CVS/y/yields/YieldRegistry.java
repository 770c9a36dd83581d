/*
 * Keeps the priority and country that define the par yields for each bond contract. On first use,
 * the singleton reads config_yields.xml, in which each child node names a bond symbol, a maturity
 * used as the priority, and a country. When that registers no bond, a fixed set of US bonds with
 * maturities 30, 20, 10, 5, 3 and 2 is registered instead. ParYieldIdentifiers and ParYieldUtil
 * query it to list bonds, test membership and look up priority and country.
 */
package CVS.y.yields;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class YieldRegistry
{
    private static volatile YieldRegistry instance = null;

    /**
     * Keyed by Contract, so lookups depend on Contract's equals and hashCode; the values are
     * BondEntry records.
     */
    private Hashtable bondData = new Hashtable();

    public static YieldRegistry getInstance ()
    {
        if (instance == null) {
            synchronized (YieldRegistry.class) {
                if (instance == null) {
                    instance = new YieldRegistry ();
                }
            }
        }
        return instance;
    }

    private YieldRegistry ()
    {
        ContractFactory contractFactory = ContractFactory.getInstance ();
        Contract contract;

        // The configuration is loaded first so the defaults apply only when it registered nothing,
        // including when loadXml returns no root.
        loadConfig ();

        // Fall back to the default US bonds when the configuration provides none
        if (bondData.size() == 0) {
            // Each result goes through addBond, which skips a null contract, so a symbol that
            // cannot be found is left out.
            contract = contractFactory.findContract ("ZB");
            addBond (contract, 30, "US");
            contract = contractFactory.findContract ("TWE");
            addBond (contract, 20, "US");
            contract = contractFactory.findContract ("ZN");
            addBond (contract, 10, "US");
            contract = contractFactory.findContract ("ZF");
            addBond (contract, 5, "US");
            contract = contractFactory.findContract ("Z3N");
            addBond (contract, 3, "US");
            contract = contractFactory.findContract ("ZT");
            addBond (contract, 2, "US");
        }
    }

    private void addBond (Contract bond, int priority, String country)
    {
        if (bond == null) return;
        BondEntry e = new BondEntry ();
        e.priority = priority;
        // A null country is stored as "", so listBondsForCountry can call equals on it without a
        // null check.
        e.country = country == null ? "" : country;
        // Registering the same bond again replaces its earlier entry.
        bondData.put (bond, e);
    }

    private void loadConfig ()
    {
        XmlNode root = ServiceLocator.getInstance ().loadXml ("config_yields.xml", true);
        if (root == null) return;

        try {
            ContractFactory contractFactory = ContractFactory.getInstance ();

            XmlNode entry;
            String sbond;
            String smaturity;
            String country;
            Contract bond;
            int maturity;

            Vector entries = root.getChildren ();
            for (int i = 0; i < entries.size (); i++) {
                entry = (XmlNode)entries.get (i);

                sbond = entry.getAttribute ("bond");
                smaturity = entry.getAttribute ("maturity");
                country = entry.getAttribute ("country");
                // Entries that lack any of the three attributes, name an unknown bond, or have a
                // non-numeric maturity are skipped one at a time without stopping the loop.
                if (sbond == null || smaturity == null || country == null) continue;

                bond = contractFactory.findContract (sbond);
                if (bond == null) continue;

                try {
                    // Example: maturity="10" gives priority 10, so with country "US" the bond can
                    // later get the identifier "%US10Y".
                    maturity = Integer.parseInt (smaturity);
                }
                catch (Throwable t) {
                    continue;
                }

                addBond (bond, maturity, country);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report (t, getClass (), "Yields - init bonds");
        }
    }

    public ObjectList listBonds ()
    {
        ObjectList list = new ObjectList ();
        try {
            // The order follows the Hashtable's key iteration, which is unspecified.
            list.addAll (bondData.keySet ().iterator ());
        }
        catch (Throwable t) {
            ErrorReporter.report (t, getClass (), "Yields - list the bonds");
        }
        return list;
    }

    public ObjectList listBondsForCountry (String country)
    {
        // A null country means no filter, so every bond is returned.
        if (country == null) return listBonds ();

        ObjectList list = new ObjectList ();
        try {
            Map.Entry entry;
            Contract bond;

            Iterator iter = bondData.entrySet ().iterator ();
            while (iter.hasNext ()) {
                entry = (Map.Entry)iter.next ();
                bond = (Contract)entry.getKey ();
                // The country must match exactly, including case.
                if (((BondEntry)entry.getValue ()).country.equals (country)) list.add (bond);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report (t, getClass (), "Yields - list the bonds for: " + country);
        }
        return list;
    }

    public boolean containsBond (Contract bond)
    {
        return bondData.containsKey (bond);
    }

    public int getPriority (Contract bond)
    {
        // Unknown or null bonds give 0, which ParYieldUtil treats as having no par yield and
        // ParYieldIdentifiers rejects as outside 1 to 100.
        int priority = 0;
        if (bond != null) {
            BondEntry entry = (BondEntry)bondData.get (bond);
            if (entry != null) priority = entry.priority;
        }
        return priority;
    }

    public String getCountry (Contract bond)
    {
        // Unknown or null bonds give null; registered bonds give a non-null string, possibly
        // empty.
        String country = null;
        if (bond != null) {
            BondEntry entry = (BondEntry)bondData.get (bond);
            if (entry != null) country = entry.country;
        }
        return country;
    }
}
