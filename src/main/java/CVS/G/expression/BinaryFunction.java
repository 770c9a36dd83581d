/*
 * Base for two-argument functions in the expression tree. It keeps a left and a right list of
 * expression items and leaves the arithmetic to apply. toString renders the name, then the left
 * items and the right items, each list concatenated without separators and the two joined by ", ".
 * For example, MAX with left [a] and right [b] gives "MAX(a, b)".
 */
package CVS.G.expression;

import CVS.util.StringBuilderPool;

import java.util.Vector;

public abstract class BinaryFunction extends NamedExpression {
    private Vector leftArguments;
    private Vector rightArguments;

    public BinaryFunction(String name, Vector leftArguments, Vector rightArguments) {
        super(name);
        this.leftArguments = leftArguments;
        this.rightArguments = rightArguments;
    }

    public Vector getLeftArguments() {
        return leftArguments;
    }

    public Vector getRightArguments() {
        return rightArguments;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append(this.getName());
        builder.append("(");

        // Each Vector is locked while it is read, blocking its own synchronized changes. The
        // pooled builder is recycled only after its text is taken.
        synchronized (leftArguments) {
            for (Expression leftArgument : (Vector<Expression>) leftArguments) {
                builder.append(leftArgument);
            }
        }

        builder.append(", ");

        synchronized (rightArguments) {
            for (Expression rightArgument : (Vector<Expression>) rightArguments) {
                builder.append(rightArgument);
            }
        }

        builder.append(")");
        String result = builder.toString();
        StringBuilderPool.recycle(builder);
        return result;
    }

    public abstract double apply(double left, double right);

}
