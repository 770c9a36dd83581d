/*
 * Base for one-argument functions: it holds a list of expression items and leaves the arithmetic
 * to apply. toString gives the name and the concatenated items in parentheses, so LOG with items
 * [x] gives "LOG(x)". The list is locked while it is read, and the pooled builder is recycled
 * after its text is taken.
 */
package CVS.G.expression;

import CVS.util.StringBuilderPool;

import java.util.Vector;

public abstract class UnaryFunction extends NamedExpression {
    private Vector<Expression> arguments;

    public UnaryFunction(String name, Vector<Expression> arguments) {
        super(name);
        this.arguments = arguments;
    }

    public Vector<Expression> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append(this.getName());
        builder.append("(");

        synchronized (arguments) {
            for (Expression argument : arguments) {
                builder.append(argument);
            }
        }

        builder.append(")");
        String result = builder.toString();
        StringBuilderPool.recycle(builder);
        return result;
    }

    public abstract double apply(double value);

}
