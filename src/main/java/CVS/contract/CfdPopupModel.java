/*
 * Builds the dropdown suggestions for CFD contracts typed into one text component, using the
 * symbol and exchange indexes of the shared CfdRegistry. buildItems normalizes the text and scans
 * symbol ids for prefix matches, turning each one into a contract through
 * CfdContracts.parseGuiString. If nothing matched and the text ends with a dot, it lists the
 * exchange-qualified variants of that symbol instead. isAccepted decides whether this model
 * handles the text at all: only when the feature gate passes and the text starts with "CFD.".
 * Failures are reported and turned into an empty list.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.text.JTextComponent;

/**
 * CFD contract suggestion model.
 */
class CfdPopupModel extends ContractPopupBase {

    /** Creates suggestion model bound to one text component. */
    public CfdPopupModel(String tabName,
                         ProductCategory type,
                         JTextComponent component,
                         PopupSelectionMode selMode,
                         Alignment2 alignment) {
        super(tabName, type, component, selMode, alignment);
    }

    /** Releases the model unless it is already released. */
    @Override
    public void release() {
        // Guard so the base release runs at most once for this model.
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    /** Compares contracts to keep deterministic ordering in dropdown list. */
    @Override
    protected int compareContracts(Contract contract1, Contract contract2) {
        // Null contracts sort after every non-null one, e.g. compare(null, c) returns 1; non-null
        // pairs sort by their string form.
        if (contract1 == null && contract2 == null) {
            return 0;
        } else if (contract1 == null) {
            return 1;
        } else if (contract2 == null) {
            return -1;
        }
        return contract1.toString().compareTo(contract2.toString());
    }

    /** Builds CFD suggestion list for current user input. */
    @Override
    protected ObjectList buildItems(String text) {
        ObjectList items = null;

        try {
            // 1. Prepare input
            String input = text.toUpperCase();
            // Strips the prefix so that "cfd.ab" becomes "AB", which is what registry symbol ids
            // are matched against.
            if (input.startsWith("CFD.")) {
                input = input.substring("CFD.".length());
            }

            // 2. Scan symbol directory for prefix matches
            CfdRegistry registry = CfdRegistry.getInstance();
            Iterator symbols = registry.getSymbolIds();
            while (symbols.hasNext()) {
                String symbol = (String) symbols.next();
                // An empty remainder, as after plain "CFD.", matches every symbol, since
                // startsWith("") is true.
                if (!symbol.startsWith(input)) {
                    continue;
                }

                // Rebuilds the full GUI id; ids that do not parse into a contract are silently
                // left out.
                CfdContract contract = CfdContracts.parseGuiString("CFD." + symbol);
                if (contract == null) {
                    continue;
                }

                // The list is created lazily so that null still means "no prefix match" when step
                // 3 is checked.
                if (items == null) {
                    items = new ObjectList();
                }
                items.add(contract);
            }

            // 3. If full symbol is typed without exchange, add exchange-specific variants
            if (items == null && input.endsWith(".")) {
                // Example: "ABC." with no prefix hits drops the trailing dot to "ABC", then tries
                // "CFD.ABC.<exchangeId>" for each exchange.
                String symbol = input.substring(0, input.length() - 1);
                String id = "CFD." + symbol;
                // Variants are only built when the bare symbol itself parses.
                if (CfdContracts.parseGuiString(id) != null) {
                    Enumeration exchanges = registry.getExchangeIds();
                    while (exchanges.hasMoreElements()) {
                        String exchangeId = (String) exchanges.nextElement();
                        CfdExchange exchange = registry.getExchange(exchangeId);
                        if (exchange == null) {
                            continue;
                        }
                        // Exchanges that do not list this symbol are skipped.
                        if (registry.getSymbolOnExchange(exchange, symbol) == null) {
                            continue;
                        }

                        CfdContract contract = CfdContracts.parseGuiString(id + "." + exchangeId);
                        if (contract == null) {
                            continue;
                        }

                        if (items == null) {
                            items = new ObjectList();
                        }
                        items.add(contract);
                    }
                }
            }

            // 4. If nothing found, return empty list
            if (items == null) {
                // Callers get an empty list, never null.
                items = new ObjectList(0);
            }
        } catch(Throwable t) {
            // Any Throwable, including a null text failing at toUpperCase, is reported and yields
            // an empty list.
            ErrorReporter.report(t, getClass(), "CFD: get contracts for popup");
            items = new ObjectList(0);
        }

        return items;
    }

    /** CFD popup does not preselect an item. */
    @Override
    protected Contract findSelected(ObjectListView dataList) {
        return null;
    }

    /** Checks whether this model can handle given input text. */
    @Override
    public boolean isAccepted(String text) {
        boolean result = false;
        // Without the feature gate the model rejects all text.
        if (FeatureGate.alwaysTrueAI()) {
            result = text != null && text.toUpperCase().startsWith("CFD.");
        }
        return result;
    }

    /** Accepts any non-empty input. */
    @Override
    public boolean canSelect(String text) {
        // Any text of at least one character counts as selectable, with no check of the CFD
        // prefix.
        return (text.length() > 0);
    }
}
