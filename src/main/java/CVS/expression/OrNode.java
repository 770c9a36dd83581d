/*
 * Logical OR over parsed operand nodes: it evaluates them left to right with short-circuiting,
 * forwards bind to every operand, and joins them for printing with a separator chosen by the
 * parser's braces flag.
 */
package CVS.expression;

import CVS.collections.ObjectList;

public class OrNode implements ExpressionNode {
    private ObjectList operands;
    private boolean useSymbols;

   public OrNode(ObjectList operands, boolean useSymbols) {
        this.operands = operands;
        this.useSymbols = useSymbols;
    }

    @Override
    public Object evaluate() {
        // Order matters here: a null result returns false at once even if a later operand would be
        // true, and the first true result stops the loop.
        for(int i = 0 ; i < operands.size() ; i++) {
            Object curr = ((ExpressionNode) operands.get(i)).evaluate();
            if(curr == null) {
                return false;
            }
            if(curr instanceof Boolean) {
                if(Boolean.valueOf(((Boolean) curr).booleanValue())) {
                    return true;
                }
            } else if(curr instanceof String && Boolean.valueOf((String) curr)) {
                return true;
            }
        }
        return false;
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
            out += op.toString()+(last?"":(useSymbols?" || ":" OR "));
        }
        return out;
    }
}
