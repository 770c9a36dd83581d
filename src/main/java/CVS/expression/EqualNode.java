/*
 * Decides whether two operand nodes produce equal values. Each result is normalised first: a
 * string that mentions true or false becomes a Boolean, a numeric string becomes a Double, and any
 * other string stays text. Only then are the two values compared. Binding and text rendering go to
 * every node in the shared operand list.
 */
package CVS.expression;

import CVS.collections.ObjectList;

/**
 * Implements 'Equal' expression node.
 */
public class EqualNode implements ExpressionNode {
  //~ Instance fields ........................................................................................................................

  public ObjectList operands;

  //~ Constructors ...........................................................................................................................

  /**
   * Creates EqualNode.
   *
   * @param operands operation operands
   */
  public EqualNode(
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
    // Only positions 0 and 1 are evaluated, so the list must hold at least two nodes; the first is
    // normalised before the second is evaluated.
    Object op1 = ((ExpressionNode) operands.get(0)).evaluate();

    if (op1 instanceof String) {
      // Any string containing "true" or "false" is converted with Boolean.valueOf, which yields
      // TRUE only for the exact word true in any letter case.
      if (
        ((String) op1).contains(Boolean.toString(true))
        || ((String) op1).contains(Boolean.toString(false))
      ) {
        op1     = Boolean.valueOf((String) op1);
      }
      else {
        try {
          // Numeric text such as "2" becomes Double 2.0, so it matches a Double 2.0 produced by
          // the other operand.
          op1     = Double.valueOf((String) op1);
        }
        catch (NumberFormatException nfe1) {
          op1     = (String) op1;
        }
      }
    }

    Object op2 = ((ExpressionNode) operands.get(1)).evaluate();

    if (op2 instanceof String) {
      if (
        ((String) op2).contains(Boolean.toString(true))
        || ((String) op2).contains(Boolean.toString(false))
      ) {
        op2     = Boolean.valueOf((String) op2);
      }
      else {
        try {
          op2     = Double.valueOf((String) op2);
        }
        catch (NumberFormatException nfe) {
          op2     = (String) op2;
        }
      }
    }

    // A null on either side counts as unequal, even when both sides are null.
    if ((op1 == null) || (op2 == null)) {
      return false;
    }

    // The comparison uses equals, so values of different types never match: Double 1.0 against
    // Boolean TRUE gives false.
    if (op1.equals(op2)) {
      return true;
    }
    else {
      return false;
    }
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
   * @return Returns this.operand1 + ' == ' + this.operand2 where this.operand1 and this.operand2 are string descriptions of
   *         corresponding operands
   */
  @Override
  public String toString() {
    String s = new String("");

    for (ExpressionNode n : (Iterable<ExpressionNode>) operands) {
      // The separator is left out after the element equal to the last one, so operands a and b
      // render as "a == b".
      boolean last = n.equals(operands.last());
      s += n.toString() + (last ? "" : " == ");
    }

    return s;
  }
}
