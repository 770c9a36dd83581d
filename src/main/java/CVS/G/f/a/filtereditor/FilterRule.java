/*
 * Holds a rule's expression and kind. toString shows a label picked from the kind: a positive kind
 * gives "While", otherwise "While NOT".
 */
package CVS.G.f.a.filtereditor;

class FilterRule {
    String   expression;
    String   label;
    int      kind;

    public FilterRule(int kind,String expression) {
        this.kind=kind;
        this.expression = expression;
        if (kind > 0)
            label = "While    ";
        else
            label = "While NOT";
    }

    @Override
    public String toString() {
       return label;
    }

    
}
