/*
 * Rule tree node with no setters. A SINGLE node holds one Comparison, and a COMPOUND node holds an
 * operator and two child rules. toExpression and toString both render the tree recursively and
 * wrap every compound in parentheses. The first uses detailed comparisons and operator labels; the
 * second uses plain comparisons and operator keywords.
 */
package CVS.chartmonitor;

import CVS.util.StringBuilderPool;

/** Represents either a leaf (single comparison) or a compound (AND/OR of rules). */
public class RuleNode {

    private RuleKind type;
    private Comparison single;
    private LogicalOperator operator;
    private RuleNode left;
    private RuleNode right;

    RuleNode(Comparison single) {
        this.type = RuleKind.SINGLE;
        this.single = single;
    }

    RuleNode(LogicalOperator operator, RuleNode left, RuleNode right) {
        this.type = RuleKind.COMPOUND;
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public RuleKind getType() {
        return type;
    }

    public Comparison getSingle() {
        return single;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public RuleNode getLeft() {
        return left;
    }

    public RuleNode getRight() {
        return right;
    }

    public String toExpression() {
        // Each recursive call borrows its own pooled builder and returns it after copying out the
        // text. Example: a compound of leaves L and R prints as (L label R), and a null operator
        // leaves two spaces between them.
        StringBuilder sb = StringBuilderPool.borrow();
        if (type == RuleKind.SINGLE) {
            sb.append(single.toDetailedString());
        } else if (type == RuleKind.COMPOUND) {
            sb.append("(");
            sb.append(left.toExpression());
            sb.append(" ");
            sb.append(operator == null ? "" : operator.getLabel());
            sb.append(" ");
            sb.append(right.toExpression());
            sb.append(")");
        }
        String output = sb.toString();
        StringBuilderPool.recycle(sb);
        return output;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderPool.borrow();
        if (type == RuleKind.SINGLE) {
            sb.append(single);
        } else if (type == RuleKind.COMPOUND) {
            sb.append("(");
            sb.append(left);
            sb.append(" ");
            sb.append(operator == null ? "" : operator.getKeyword());
            sb.append(" ");
            sb.append(right);
            sb.append(")");
        }
        String output = sb.toString();
        StringBuilderPool.recycle(sb);
        return output;
    }
}
