package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.contract.Security;
import CVS.contract.ExchangeRegistry;

import java.awt.Graphics;

/**
 * This class prepares the set of data necessary for the printing of the symbols.
 */
class PrintPageBuilder {

    // The symbol groups to print, sorted by name.
    private ObjectList groups;

    // The registry the symbol groups are created from.
    private ExchangeRegistry symbolRegistry;

    // The exchange codes
    private String[] exchanges;

    /**
     * Must be set through setOptions before layout, which reads the sort order and hands the
     * options to the filter.
     */
    private PrintOptions options;

    // The owner object
    final SymbolPrintable owner;

    /**
     * Class constructor.
     *
     * @param owner SymbolPrintable owner.
     * @param exchanges The exchange codes.
     */
    public PrintPageBuilder(SymbolPrintable owner, String[] exchanges) {
        this.owner = owner;
        // Init
        this.groups = new ObjectList(1);
        this.exchanges = exchanges;
        this.symbolRegistry = ExchangeRegistry.getInstance();
    }

    /**
     * Frees resources used by this object.
     */
    public void clear() {
        for (int i = 0; i < groups.size(); i++) {
            ((SymbolGroup) groups.get(i)).clear();
        }
        // This nulls the registry and the exchange codes, so no groups can be added after clear.
        groups.release();
        symbolRegistry = null;
        exchanges = null;
    }

    /**
     * Replaces the list with a symbol group that consists of symbols of the specified exchange.
     *
     * @param exchange The exchange.
     */
    public void addExchange(String exchange) {
        groups.clear();
        insertGroupSorted(createGroup(exchange));
    }

    /**
     * Add all the exchanges to the print list of symbol groups.
     */
    public void addAllExchanges() {
        groups.clear();
        // A group is made for every exchange code, even one with no contracts.
        for (int i = 0; i < exchanges.length; i++) {
            insertGroupSorted(createGroup(exchanges[i]));
        }
    }

    /**
     * Compose the given symbols and exchanges into a printable page in the given page measures.
     * 
     * @param pageheight The page height (px).
     * @param pageWidth The page width (px).
     * @param pen The graphics context.
     * @return The page layout.
     */
    public PrintColumn layout(int pageheight, int pageWidth, Graphics pen) {

        // Sort all of the symbol groups
        sortGroups(options.getSortOrder());

        ContractFilter filter = new ContractFilter(owner);
        filter.setContext(options);

        // Allocate empty list of rows
        PrintColumn rows = new PrintColumn(owner, pageheight, pageWidth, pen);

        // First need to calculate longest Symbol in list that we're going to print,
        // then pad all other Symbols so that they all start at the same position.
        int maxSymLen = 0;

        //Do for all SymbolGroups in this PrintPageBuilder
        for (int i = 0; i < groups.size(); ++i) {

            // Get the group at the given index
            SymbolGroup group = (SymbolGroup) groups.get(i);

            //Do for all the contracts in group
            for (int si = 0; si < group.size(); ++si) {
                // The pad is the widest "symbol - " across all groups. It is measured before
                // filtering, so rejected symbols can still widen the pad.
                Security contract = group.get(si);
                int width = pen.getFontMetrics().stringWidth(contract.getSymbol() + " - ");
                if (width > maxSymLen) {
                    maxSymLen = width;
                }
            }
        }

        //Do for all SymbolGroups in this PrintPageBuilder
        for (int i = 0; i < groups.size(); ++i) {

            // Get the group at the given index
            SymbolGroup group = (SymbolGroup) groups.get(i);

            // Add a new title only for and if not empty
            if (group.size() > 0) {
                // A header is added for every non-empty group, even when the filter rejects all of
                // its symbols.
                rows.addHeader(group.getName());
            }

            // Do for all the contracts in group
            for (int si = 0; si < group.size(); ++si) {

                // Get the Symbol to print
                Security symbol = group.get(si);

                if (!filter.accepts(symbol)) {
                    continue;
                }

                rows.addSymbol(symbol.getSymbol(), symbol.getDescription(),
                        maxSymLen);
            }
        }
        return rows;
    }

    public void setOptions(PrintOptions options) {
        this.options = options;
    }

    /**
     * Insert the group, keeping the list sorted by name.
     *
     * @param group The group to insert.
     */
    private void insertGroupSorted(SymbolGroup group) {

        // The group goes before the first group whose name compares greater, so equal names keep
        // insertion order. Names must not be null.
        boolean wasInserted = false;

        for (int i = 0; i < groups.size(); ++i) {

            // Get the key to add
            String add = group.getName();

            // Compare the keys
            int cmp = ((SymbolGroup) groups.get(i)).getName().compareTo(add);

            if (cmp > 0) {
                groups.insert(group, i);
                wasInserted = true;
                break;
            }
        }

        if (!wasInserted) {
            groups.add(group);
        }
    }

    /**
     * Create a SymbolGroup.
     *
     * @param exchange
     * @return a SymbolGroup.
     */
    private SymbolGroup createGroup(String exchange) {

        SymbolGroup rslt = new SymbolGroup(this, exchange);

        // Retrieve all the contracts that belong to this exchange
        ObjectList contracts = symbolRegistry.getContractsFor(exchange);

        // A null contract list gives an empty group. The registry's list is released after
        // copying.
        if (contracts != null) {

            for (int i = 0; i < contracts.size(); i++) {
                rslt.add((Security) contracts.get(i));
            }

            contracts.release();
        }

        return rslt;
    }

    /**
     * Sort all of the symbol groups.
     *
     * @param sortBy The field to sort by.
     */
    private void sortGroups(SortField sortBy) {
        // Sorts contracts within each group only. The group order stays by name.
        for (int i = 0; i < groups.size(); ++i) {
            ((SymbolGroup) groups.get(i)).sort(sortBy);
        }
    }
}
