/*
 * Base for single-condition filters: each instance pairs a FilterField with an Operator, both
 * fixed at construction. Subclasses decide in matches whether one value satisfies that pair. The
 * static collections list which operators each kind of value supports, with strings getting the
 * six comparison operators plus BEGINS and CONTAINS.
 */
package CVS.filter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractFilter  {
    /** these can be used to show operators supported by types */
    static Collection stringOperators;
    static Collection numericOperators;
    /**
     * Only this list is created at its declaration; the other two are created in the static block
     * before they are filled.
     */
    static Collection equalityOperators = new ArrayList(2);
    static {
        equalityOperators.add(Operator.EQ);
        equalityOperators.add(Operator.NEQ);
        numericOperators = new ArrayList(6);
        numericOperators.add(Operator.EQ);
        numericOperators.add(Operator.NEQ);
        numericOperators.add(Operator.LT);
        numericOperators.add(Operator.LE);
        numericOperators.add(Operator.GE);
        numericOperators.add(Operator.GT);
        stringOperators = new ArrayList(8);
        stringOperators.add(Operator.EQ);
        stringOperators.add(Operator.BEGINS);
        stringOperators.add(Operator.CONTAINS);
        stringOperators.add(Operator.NEQ);
        stringOperators.add(Operator.LT);
        stringOperators.add(Operator.LE);
        stringOperators.add(Operator.GE);
        stringOperators.add(Operator.GT);
    }

    /** the field this filter applies to */
    private FilterField field;
    private Operator operator;

    protected AbstractFilter(FilterField field,
                             Operator operator) {
        this.field = field;
        this.operator = operator;
    }

    public Operator getOperator() { return operator; }
    public FilterField getField() { return field; }

    /**
     * Receives one field value already taken from a row; subclasses decide how null and unexpected
     * types are treated.
     */
    public abstract boolean matches(Object value);

}
