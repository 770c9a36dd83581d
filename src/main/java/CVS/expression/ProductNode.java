/*
 * Multiplies the first two operand nodes, accepting either Double results or numeric strings; bind
 * is forwarded to every operand, and toString joins the operands with " * ".
 */
package CVS.expression;

import CVS.collections.ObjectList;

public class ProductNode implements ExpressionNode {
    private ObjectList operands;

    public ProductNode(ObjectList operands) {
        this.operands = operands;
    }

    @Override
    public Object evaluate() {
        // A computed product comes back as a boxed Double, while the null and unparsable paths
        // return the literal 0, which autoboxes to Integer.
        double pro = 0;
        ExpressionNode x = (ExpressionNode) operands.get(0);
        ExpressionNode y = (ExpressionNode) operands.get(1);
        Object checkX = x.evaluate();
        Object checkY = y.evaluate();
        if(checkX == null || checkY == null) {
            return 0;
        } else {
            // The path is chosen by the left value's type alone; a left value that is neither
            // Double nor String leaves pro at 0.0.
            if(checkX instanceof Double) {
                pro = ((Double) checkX).doubleValue() * ((Double) checkY).doubleValue();
            } else if(checkX instanceof String) {
                try {
                    // For example, the strings 2 and 3.5 give 7.0; if either fails to parse, the
                    // whole result is 0.
                    Double valX = Double.parseDouble((String) checkX);
                    Double valY = Double.parseDouble((String) checkY);
                    pro = valX * valY;
                } catch(NumberFormatException e) {
                    return 0;
                }
            }
        }
        return pro;
    }
    
    @Override
    public void bind(String variable, Object value) {
        // Binding reaches every operand, so a variable name used on both sides is set in both.
        for(ExpressionNode exp:(Iterable<ExpressionNode>) operands) {
            exp.bind(variable, value);
        }
    }

    @Override
    public String toString() {
        String out = "";
        for(ExpressionNode op: (Iterable<ExpressionNode>) operands) {
            boolean last = op.equals(operands.last());
            out += op.toString()+(last?"":" * ");
        }
        return out;
    }
}
