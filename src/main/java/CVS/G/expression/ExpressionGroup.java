/*
 * Parenthesised sequence of expressions. toString concatenates each item's text inside parentheses
 * with no separator, holding the list's lock while reading it, and returns the pooled builder
 * after taking its text.
 */
package CVS.G.expression;

import CVS.util.StringBuilderPool;

import java.util.Vector;

class ExpressionGroup extends Expression {
    private Vector<Expression> items;

    public ExpressionGroup(Vector<Expression> items) {
        this.items = items;
    }

    public Vector<Expression> getItems() {
        return items;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append("(");

        synchronized (items) {
            for (Expression expression : items) {
                builder.append(expression);
            }
        }

        builder.append(")");
        String result = builder.toString();
        StringBuilderPool.recycle(builder);
        return result;
    }
}
