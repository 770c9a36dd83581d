package CVS.expression;

import CVS.collections.ObjectList;

/**
 * Implements node that possess a double result of subtracting one double number from another one.
 */
public class SubtractNode implements ExpressionNode {
  //~ Instance fields ........................................................................................................................

  private ObjectList operands;

  //~ Constructors ...........................................................................................................................

  /**
   * Creates SubtractNode.
   *
   * @param operands operation operands
   */
  public SubtractNode(
    final ObjectList operands
  ) {
    this.operands = operands;
  }

  //~ Methods ................................................................................................................................

  /**
   * @see ExpressionNode#evaluate
   */
  @Override
  public Object evaluate(
  ) {
    // Left values that are neither Double nor String leave this 0.0 as the result.
    double result = 0.0;

    ExpressionNode op1 = (ExpressionNode) operands.get(0);
    ExpressionNode op2 = (ExpressionNode) operands.get(1);

    Object val1 = op1.evaluate();
    Object val2 = op2.evaluate();

    // A null operand yields Integer 0, not a Double, so callers may receive either type.
    if ((val1 == null) || (val2 == null)) {
      return 0;
    }

    if (val1 instanceof Double) {
      // The right value must be a Double for the cast.
      result = ((Double) val1).doubleValue() - ((Double) val2).doubleValue();
    }
    else if (val1 instanceof String) {
      // For example, "5" and "2" give 3.0; an unparsable string yields Integer 0.
      try {
        result =
          Double.parseDouble((String) val1) - Double.parseDouble((String) val2);
      }

      catch (NumberFormatException e) {
        return 0;
      }
    }

    return result;
  }

  /**
   * @see ExpressionNode#bind
   */
  @Override
  public void bind(
    final String name,
    final Object value
  ) {
    // Binding is passed to every operand.
    for (ExpressionNode n : (Iterable<ExpressionNode>) operands) {
      n.bind(name, value);
    }
  }

  /**
   * Provides string description of this node.
   *
   * @return Returns this.operand1 + ' - ' + this.operand2 where this.operand1 and this.operand2 are string descriptions of
   *         corresponding operands
   */
  @Override
  public String toString() {
    String s = new String("");

    for (ExpressionNode n : (Iterable<ExpressionNode>) operands) {
      boolean last = n.equals(operands.last());
      s += n.toString() + (last ? "" : " - ");
    }

    return s;
  }
}
