package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.contract.Security;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

/**
 * A named group of contracts to print, sortable by id or by description.
 */
class SymbolGroup implements ObjectComparator {

    // The contracts of this group.
    private ObjectList symbols;

    // The name of this SymbolGroup (is used as the Title when this
    //is printed).
    private String name;

    // Determines if the group gets sorted by ID or by decription.
    private SortField sortOrder;

    /**
     * Class constructor.
     *
     * @param builder The owner Object;
     * @param name The symbol group ID.
     */
    public SymbolGroup(PrintPageBuilder builder, String name) {
        this.name = name;
        this.symbols = new ObjectList(1);
    }

    /**
     * Frees resources used by this object.
     */
    public void clear() {
        // Releases the contract list, after which the group is not used.
        symbols.release();
    }

    /**
     * Get the number of elements in this group.
     *
     * @return the size of the group
     */
    public int size() {
        return symbols.size();
    }

    /**
     * Add a contract to this group.
     *
     * @param element
     */
    public void add(Security element) {
        symbols.add(element);
    }

    /**
     * Get an element from this group.
     *
     * @param row
     * @return an element (a Security object)
     */
    public Security get(int row) {
        return (Security) symbols.get(row);
    }

    /**
     * Get the name of this group.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sort this group.
     *
     * @param sortBy If this is SortField.id, this object gets sorted after the symbol IDs,
     * else it gets sorted by description.
     */
    public void sort(SortField sortBy) {
        // Stored before sorting because compare reads it during the sort.
        this.sortOrder = sortBy;
        // Sort the group
        Sorter.sort(symbols, this);
    }

    /**
     * Compare two contracts.
     *
     * @param o1
     * @param o2
     * @return negative if o1<o2, 0 if o1=o2, positive if o1>o2
     */
    @Override
    public int compare(Object o1, Object o2) {

        // Any order other than SortField.id, including null, sorts by description. Both fields
        // must be non-null. compareTo is case-sensitive, so "a" sorts after "Z".
        Security l1 = (Security) o1;
        Security l2 = (Security) o2;
        String cmp1, cmp2;

        // Get the sort field
        if (sortOrder == SortField.id) {
            cmp1 = l1.getSymbol();
            cmp2 = l2.getSymbol();
        } else {
            cmp1 = l1.getDescription();
            cmp2 = l2.getDescription();
        }

        // Compare the field
        return cmp1.compareTo(cmp2);
    }
}
