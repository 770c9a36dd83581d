/*
 * Drives a contract popup for par yields typed as identifiers beginning with "%". For each
 * pattern, buildItems walks the default identifiers and then every country group from
 * ParYieldIdentifiers. It resolves each identifier to a ParYield through
 * ParYieldUtil.parseParYield and keeps the ones that match. compareContracts orders yields by
 * country, rank and bond name. createItem wraps each contract in a ParYieldListItem, whose title
 * and subtitle are drawn by the RenderableItemRenderer from createCellRenderer.
 */
package CVS.y.yields;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractItem;
import CVS.contract.ContractPopupBase;
import CVS.contract.PopupSelectionMode;
import CVS.contract.ProductCategory;
import CVS.y.render.RenderableItemRenderer;
import CVS.util.ErrorReporter;

import java.util.Iterator;

import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

public class ParYieldSearchField extends ContractPopupBase
{
    public ParYieldSearchField (String name, ProductCategory productCategory,
            JTextComponent component, PopupSelectionMode selectionMode,
            Alignment2 alignment)
    {
        super (name, productCategory, component, selectionMode, alignment);
    }

    @Override
    protected Contract findSelected (ObjectListView popupItems)
    {
        return null;
    }

    @Override
    public boolean isAccepted (String pattern)
    {
        // Upper-casing does not affect the "%" check, so any pattern starting with "%" is accepted
        // and null is rejected.
        return pattern != null && pattern.toUpperCase().startsWith("%");
    }
    
    @Override
    public boolean canSelect(String pattern)
    {
        // Calling length() requires a non-null pattern; any non-empty pattern can be selected.
        return pattern.length() > 0;
    }

    @Override
    protected ObjectList buildItems (String pattern)
    {
        // A "%?" prefix searches the bond names instead of the identifiers
        boolean contains = false;
        if (pattern.startsWith("%?")) {
            contains = true;
            // Example: "%?note" becomes "NOTE", which is then matched anywhere inside each
            // upper-cased bond short name.
            pattern = pattern.substring(2).toUpperCase();
        }

        ObjectList yieldItems = new ObjectList();
        try {
            ParYieldIdentifiers ids = ParYieldIdentifiers.getInstance ();
            Iterator iter;
            Iterator groups;
            ParYield y;
            String identifier;

            iter = ids.defaultIdentifiers ();
            while (iter.hasNext ()) {
                identifier = (String)iter.next ();
                y = ParYieldUtil.parseParYield(identifier);

                if (contains) {
                    if (y != null && y.getInstrument().getNameShort().toUpperCase().contains(pattern))
                        yieldItems.add(y);
                } else {
                    // Without "%?", matching is a case-sensitive prefix test on the identifier.
                    // For example, "%1" matches "%10Y", and "%" alone matches every identifier.
                    if (y != null && identifier.startsWith (pattern))
                        yieldItems.add (y);
                }
            }

            // The groups are the sorted country names, so country identifiers are added group by
            // group in alphabetical order, after all the defaults.
            groups = ids.allIdentifiers ();
            while (groups.hasNext ()) {
                identifier = (String)groups.next ();
                iter = ids.identifiersFor (identifier);
                while (iter.hasNext ()) {
                    identifier = (String)iter.next ();
                    // parseParYield returns null for identifiers it cannot resolve, and those are
                    // skipped.
                    y = ParYieldUtil.parseParYield(identifier);

                    if (contains) {
                        if (y != null && y.getInstrument().getNameShort().toUpperCase().contains(pattern))
                            yieldItems.add(y);
                    } else {
                        // Here "%US" matches every US-qualified identifier, such as "%US10Y" and
                        // "%US30Y".
                        if (y != null && identifier.startsWith (pattern))
                            yieldItems.add (y);
                    }
                }
            }
        }
        catch (Throwable t) {
            // On failure, the items gathered so far are still returned.
            ErrorReporter.report(t, getClass(), "Par Yields - populate the popup");
        }
        return yieldItems;
    }

    /**
     * Releases the resources used by this popup.
     */
    @Override
    public void release() {
        // Returns early when the popup is already released.
        if (isReleased2())
            return;
        
        super.release();
    }

    /**
     * Compares two par yields together, according to this order
     * 1) Country
     * 2) Rank
     * 3) Name
     * 
     * @param c1
     *            The first contract.
     * @param c2
     *            The second contract.
     * 
     * @return An integer indicating the sort order.
     */
    @Override
    protected int compareContracts(Contract c1, Contract c2) {
        // Null contracts sort after all others.
        if (c1 == null && c2 == null)
            return 0;

        if (c1 == null)
            return 1;

        if (c2 == null)
            return -1;

        int retval = 0;

        // Both contracts must be ParYield instances, or these casts throw ClassCastException.
        ParYield y1 = (ParYield)c1;
        ParYield y2 = (ParYield)c2;
        String country1 = y1.getCountry();
        String country2 = y2.getCountry();
        
        
        // A country counts only if the yield's name contains it; otherwise the yield is treated as
        // having no country.
        if (country1 != null && !y1.getName ().contains (country1))
            country1 = null;
        if (country2 != null && !y2.getName ().contains (country2))
            country2 = null;
       
        // Yields with no counted country sort before yields that have one.
        if (country1 == null && country2 != null)
            return -1;
        if (country1 != null && country2 == null)
            return 1;

        if (country1 != null && country2 != null)
        {
            retval = country1.compareTo(country2);
            if (retval != 0)
                return retval;
        }

        // When the countries are equal, or both are absent, yields are ordered by ascending rank
        // and then by bond short name.
        int rank1 = y1.getRank();
        int rank2 = y2.getRank();
        if (rank1 < rank2)
            return -1;
        if (rank1 > rank2)
            return 1;

        return c1.getInstrument().getNameShort().compareTo(c2.getInstrument().getNameShort());
    }

    @Override
    protected ContractItem createItem (Contract contract, boolean isList)
    {
        return new ParYieldListItem (this, contract);
    }

    /**
     * This method should return a cell renderer that can understand
     * and display the contract items created by this popup.
     *
     * @param actionList
     *          The action list used by this popup.
     * @return An appropriate cell renderer.
     */
    @Override
    protected ListCellRenderer createCellRenderer (ActionValueList actionList)
    {
        return new RenderableItemRenderer ();
    }
}
