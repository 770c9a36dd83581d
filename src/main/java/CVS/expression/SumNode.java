/*
 * Adds the first two operand nodes, accepting either Double results or numeric strings; bind is
 * forwarded to every operand, and toString joins the operands with " + ".
 */
package CVS.expression;

import CVS.collections.ObjectList;

public class SumNode implements ExpressionNode {
    private ObjectList operands;

    public SumNode(ObjectList operands) {
        this.operands = operands;
    }

    @Override
    public Object evaluate() {
        double sum = 0;
        ExpressionNode x = (ExpressionNode) operands.get(0);
        ExpressionNode y = (ExpressionNode) operands.get(1);
        Object valX = x.evaluate();
        Object valY = y.evaluate();
        // A null from either side yields Integer 0 rather than a Double, so callers cannot tell
        // which side was unset.
        if(valX == null || valY == null) return 0;
        // The left value's type picks the path: a Double is added directly and a String causes
        // both sides to be parsed; any other left type leaves sum at 0.0.
        if(valX instanceof Double) {
            sum = (Double) valX + (Double) valY;
        } else if(valX instanceof String) {
            try {
                // For example, the strings 1.5 and 2 give 3.5; a non-numeric string on either side
                // returns 0.
                Double xx = Double.parseDouble((String) valX);
                Double yy = Double.parseDouble((String) valY);
                sum = xx + yy;
            } catch(NumberFormatException e) {
                return 0;
            }
        }
        return sum;
    }
    
    @Override
    public void bind(String variable, Object value) {
        for(ExpressionNode exp:(Iterable<ExpressionNode>) operands) {
            exp.bind(variable, value);
        }
    }

    @Override
    public String toString() {
        String out = "";
        for(ExpressionNode op: (Iterable<ExpressionNode>) operands) {
            // The separator is omitted after any operand that equals the list's last element.
            boolean last = op.equals(operands.last());
            out += op.toString()+(last?"":" + ");
        }
        return out;
    }
}
