/*
 * Decides whether the first operand's value is less than or equal to the second's, comparing both
 * as doubles. The values may be Double objects or numeric strings. A null value or unparsable text
 * produces false. Every operand receives bindings and appears in toString, but evaluation reads
 * only the first two.
 */
package CVS.expression;

import CVS.collections.ObjectList;

/**
 * Implements 'Less or equal' expression node.
 */
public class LessOrEqualNode implements ExpressionNode {
  //~ Instance fields ........................................................................................................................

  public ObjectList operands;

  //~ Constructors ...........................................................................................................................

  /**
   * Creates LessOrEqualNode.
   *
   * @param operands operation operands
   */
  public LessOrEqualNode(
    final ObjectList operands
  ) {
    this.operands = operands;
  }

  //~ Methods ................................................................................................................................

  /**
   * @see ExpressionNode#evaluate
   */
  @Override
  public Object evaluate() {
    ExpressionNode op1 = (ExpressionNode) operands.get(0);
    ExpressionNode op2 = (ExpressionNode) operands.get(1);

    Object val1 = op1.evaluate();
    Object val2 = op2.evaluate();

    // A missing value on either side makes the comparison false, not an error.
    if ((val1 == null) || (val2 == null)) {
      return false;
    }

    // Both values are cast to the type of the first, so the two sides are expected to match.
    if (val1 instanceof Double) {
      // Only a strictly greater left side is rejected. 3.0 against 3.0 returns true; 3.5 against
      // 3.0 returns false.
      if (((Double) val1).doubleValue()>((Double) val2).doubleValue()) {
        return false;
      }
    }
    else if (val1 instanceof String) {
      try {
        // "2" against "2.0" parses to equal doubles, so it passes.
        if (
          Double.parseDouble((String) val1)>Double.parseDouble((String) val2)
        ) {
          return false;
        }
      }

      catch (NumberFormatException e) {
        // Unparsable text counts as failing the comparison.
        return false;
      }
    }

    return true;
  }

  /**
   * @see ExpressionNode#bind
   */
  @Override
  public void bind(
    final String name,
    final Object value
  ) {
    for (ExpressionNode n : (Iterable<ExpressionNode>) operands) {
      n.bind(name, value);
    }
  }

  /**
   * Provides string description of this node.
   *
   * @return Returns this.operand1 + ' <= ' + this.operand2 where this.operand1 and this.operand2 are string descriptions of
   *         corresponding operands
   */
  @Override
  public String toString() {
    String s = new String("");

    for (ExpressionNode n : (Iterable<ExpressionNode>) operands) {
      boolean last = n.equals(operands.last());
      // Operands a and b render as "a <= b".
      s += n.toString() + (last ? "" : " <= ");
    }

    return s;
  }
}
