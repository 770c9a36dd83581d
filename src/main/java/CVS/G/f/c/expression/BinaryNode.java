package CVS.G.f.c.expression;

/**
 * An operator node with two operands: a comparison, a boolean operator or a set operator, applied
 * by the owning tree to the values of left and right.
 */
public class BinaryNode extends Expression {
    protected Operator operator;
    protected Expression left;
    protected Expression right;
    final ExpressionTree function;

    BinaryNode(final ExpressionTree tree) {
        super();
        this.function = tree;
    }

    @Override
    Object evaluate() throws EvaluationException {
        return this.function.compareObjects(this.operator, this.left.evaluate(), this.right.evaluate());
    }

    @Override
    public String toString() {
        // Renders as (left symbol right), e.g. "([x] = 1)".
        final StringBuffer buffer = new StringBuffer();

        buffer.append('(');
        buffer.append(this.left);
        buffer.append(' ');
        buffer.append(this.operator);
        buffer.append(' ');
        buffer.append(this.right);
        buffer.append(')');

        return buffer.toString();
    }

    public Expression getLeft() {
        return this.left;
    }

    public Expression getRight() {
        return this.right;
    }
}
