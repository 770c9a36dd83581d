/*
 * Node of a filter expression tree. A leaf wraps one AbstractFilter term, an inner node joins left
 * and right sub expressions with a LogicalOperator, and a node without operator wraps a single
 * child. matches walks the tree, using the Transformer at each leaf to turn the object into that
 * term's field value. toString builds the text once and caches it, and getColumnNames gathers the
 * field names of every leaf. The ignored flag and the attachment are only stored for callers;
 * matching does not read them.
 */
package CVS.filter;

import CVS.collections.ObjectList;

import java.util.Collection;
import java.util.HashSet;

public class FilterExpression {
    // the operator and its operands
    private LogicalOperator operator;
    private FilterExpression left;
    private FilterExpression right;

    // the filter
    private AbstractFilter term;

    // the parenthesized state
    private boolean parenthesized;

    // the string representation of the expresion
    private String text;

    // save custom user attachments
    private ObjectList attachment = null;

    // flag that marks the expression as ignored
    private boolean ignored = false;

    // a single filter term
    public FilterExpression(AbstractFilter term) {
        this(term, null, null, null);
    }

    // a single sub expression without operator
    public FilterExpression(FilterExpression child) {
        this(null, null, child, null);
    }

    // an operator applied to the right operand only
    public FilterExpression(LogicalOperator operator, FilterExpression right) {
        this(null, operator, null, right);
    }

    // all the operands are father expressions
    public FilterExpression(LogicalOperator operator, FilterExpression left, FilterExpression right) {
        this(null, operator, left, right);
    }

    /**
     * Every public constructor funnels here; the text cache starts empty, so the first toString
     * builds it.
     */
    private FilterExpression(AbstractFilter term, LogicalOperator operator, FilterExpression left, FilterExpression right) {
        this.term = term;
        this.operator = operator;
        this.left = left;
        this.right = right;
        parenthesized = false;
        text = null;
    }

    /**
     * Appends term, left, operator label and right in that order; e.g. left text A, an operator
     * labelled L and right text B give "A L B", while NOT gets no leading space, so a lone NOT
     * over B reads "L B".
     */
    private String buildText() {
        StringBuffer buffer = new StringBuffer();

        if (term != null) {
            buffer.append(term.toString());
        }

        if (left != null) {
            buffer.append(left.toString());
        }

        if (operator != null) {
            // the unary not should be the last thing before the next sub expression
            if (operator != LogicalOperator.NOT) {
                buffer.append(' ');
            }

            buffer.append(operator.getLabel());
            buffer.append(' ');
        }

        if (right != null) {
            buffer.append(right.toString());
        }

        // The parentheses wrap the fully built text.
        if (parenthesized) {
            buffer.insert(0, '(');
            buffer.append(')');
        }

        return buffer.toString();
    }

    /**
     * Dropping the cached text makes the next toString rebuild it with the parentheses.
     */
    public void parenthesize() {
        parenthesized = true;
        text = null;
    }

    @Override
    public String toString() {
        if (text == null) {
            text = buildText();
        }

        return text;
    }

    /**
     * A leaf tests its term against the transformed field value. NOT is true when it has no right
     * operand, otherwise it negates the right operand. AND needs both operands present and
     * matching, and OR needs at least one. A node without operator defers to its left child and is
     * false without one.
     */
    public boolean matches(Transformer transformer, Object object) {
        Object value;

        if (term != null) {
            value = transformer.transform(object, term.getField());
            return term.matches(value);
        }
        else if (operator != null) { // unary or and binary operators use the operator to signal their nature
            switch (operator) {
                case NOT: return (right == null) || !(right.matches(transformer, object));
                // Short-circuits, so the right operand is not evaluated once the left one fails.
                case AND: return (left != null) && left.matches(transformer, object) && ((right != null) && right.matches(transformer, object));
                case OR : return ((left != null) && left.matches(transformer, object)) || ((right != null) && right.matches(transformer, object));
                default : return false;
            }
        }
        else {
            return (left != null) && left.matches(transformer, object);
        }
    }

    /**
     * Builds a fresh set on each call, so a field used by several leaves appears once; e.g. price
     * > 1 AND price < 5 yields only the price column name.
     */
    public Collection getColumnNames() {
        HashSet columnNames = new HashSet();

        if (term != null) {
            columnNames.add(term.getField().getName());
        }

        if (left != null) {
            columnNames.addAll(left.getColumnNames());
        }

        if (right != null) {
            columnNames.addAll(right.getColumnNames());
        }

        return columnNames;
    }
    
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public ObjectList getAttachment() {
        return attachment;
    }

    public void setAttachment(ObjectList attachment) {
        this.attachment = attachment;
    }
}
