/*
 * Decides which option table columns are shown: either every column, or only the greek and value
 * columns switched on in an active what-if page. accept reads both fields under the same lock that
 * applyOptionsSettings and copyFrom use to write them.
 */
package CVS.ui.options;

import CVS.ui.options.whatif.GreeksSelection;
import CVS.whatif.WhatIfPage;

import java.util.HashSet;

class ColumnFilter implements Filter {

    private HashSet visibleColumns;
    private boolean allColumns;

    
    public ColumnFilter() {
        super();

        visibleColumns = new HashSet(7);

        allColumns = true;
    }

    @Override
    public synchronized boolean accept(OptionColumn column) {
        // While allColumns is set, the visible set is ignored entirely.
        return allColumns || visibleColumns.contains(column);
    }

    
    public synchronized void clearVisibleColumns() {
        visibleColumns.clear();
    }

    public synchronized void applyOptionsSettings(WhatIfPage page) {
        GreeksSelection content = null;

        if ((page != null) && page.isActive()) {
            content = page.getQuoteList();
        }

        // No page, an inactive page, or a page without a quote list all fall back to showing every
        // column.
        if (content != null) {
            // Columns are only added here; ones added by an earlier call stay in the set until
            // clearVisibleColumns runs.
            allColumns = false;

            if (content.isDelta()) {
                visibleColumns.add(OptionColumn.DELTA_COLUMN);
            }

            if (content.isGamma()) {
                visibleColumns.add(OptionColumn.GAMMA_COLUMN);
            }

            if (content.isTheta()) {
                visibleColumns.add(OptionColumn.THETA_COLUMN);
            }

            if (content.isVega()) {
                visibleColumns.add(OptionColumn.VEGA_COLUMN);
            }

            if (content.isRho()) {
                visibleColumns.add(OptionColumn.RHO_COLUMN);
            }

            if (content.isVolatility()) {
                visibleColumns.add(OptionColumn.VOLATILITY_COLUMN);
            }

            if (content.isFairValue()) {
                visibleColumns.add(OptionColumn.FAIR_VALUE_COLUMN);
            }
        } else {
            allColumns = true;
        }
    }

    
    public synchronized void copyFrom(ColumnFilter from) {
        allColumns = from.allColumns;

        // Clearing first makes this filter end up with exactly the source's columns.
        visibleColumns.clear();
        visibleColumns.addAll(from.visibleColumns);
    }
}
