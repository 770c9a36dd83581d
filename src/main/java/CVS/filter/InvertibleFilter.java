/*
 * Wraps a FilterExpression and, depending on FilterMode, either passes its match result through or
 * negates it. The wrapped expression's ignored flag and attachment are copied over. Equality and
 * hashing both rest on toString, which puts the mode before the wrapped text, so the two stay
 * consistent.
 */
package CVS.filter;

import java.util.Objects;

public class InvertibleFilter extends FilterExpression {
    private FilterMode mode;

    public InvertibleFilter(FilterExpression expression, FilterMode mode) {
        super(expression);
        this.mode = mode;
        setIgnored(expression.isIgnored());
        setAttachment(expression.getAttachment());
    }

    @Override
    public String toString() {
        return mode + super.toString();
    }

    @Override
    public boolean matches(Transformer evaluator, Object row) {
        if (mode == FilterMode.INCLUDE) {
            return super.matches(evaluator, row);
        }
        // Every mode other than INCLUDE inverts the result.
        return !super.matches(evaluator, row);
    }

    /**
     * This is a VERY simplistic equality function.
     * Two InvertibleFilters are considered to be logically equal
     * if they have identical string representations.
     */

    @Override
    public boolean equals(Object other) {
        // A failing cast, or a null argument reaching toString, lands in the catch and yields
        // false.
        try {
            InvertibleFilter id = (InvertibleFilter) other;
            if (!this.toString().equals(id.toString()))
                return false;
            return true;
        } catch (Throwable caught) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Objects.hashCode(this.toString());
        return result;
    }

}
