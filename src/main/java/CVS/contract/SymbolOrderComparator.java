/*
 * Sorts LegSlots into the order of the formula's variable names, matching each slot by its
 * contract's toString.
 */
package CVS.contract;

import CVS.util.ObjectComparator;
import CVS.G.expression.Expression2;

import java.util.Objects;
import java.util.Vector;

class SymbolOrderComparator implements ObjectComparator {
    private Vector symbolOrder;

    public SymbolOrderComparator(FormulaInstrument formulaInstrument, Expression2 formula) {
        Objects.requireNonNull(formulaInstrument);
        this.symbolOrder = formula.copyNames();
    }

    /**
     * Returns the difference of the two name positions. A name not in the list has position -1 and
     * sorts first. Any exception makes the pair compare equal.
     */
    @Override
    public int compare(Object object, Object object2) {
        try {
            String symbol1 = ((LegSlot) object).getSecurity().toString();
            String symbol2 = ((LegSlot) object2).getSecurity().toString();
            return this.symbolOrder.indexOf(symbol1) - this.symbolOrder.indexOf(symbol2);
        } catch (Exception e) {
            return 0;
        }
    }
}
