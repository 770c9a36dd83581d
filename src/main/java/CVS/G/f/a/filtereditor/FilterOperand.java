/*
 * Pairs an operand's expression text with an operator code; toString returns only the text.
 */
package CVS.G.f.a.filtereditor;

class FilterOperand {
    int      operator;
    String   text;

    public FilterOperand(int xOp, String xText) {
        operator = xOp;
        text = xText;
    }

    @Override
    public String toString() {
        return text;
    }
    
    
}
