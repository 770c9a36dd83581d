package CVS.expression;

import CVS.collections.ObjectList;

/**
 * Implements 'And' expression node.
 */
public class AndNode implements ExpressionNode {
  //~ Instance fields ........................................................................................................................

  private ObjectList operands;
  private boolean useSymbols;

  //~ Constructors ...........................................................................................................................

  /**
   * Creates AndNode.
   *
   * @param operands   operation operands
   * @param useSymbols whether operands are joined with ' && ' instead of ' AND ' in the string description
   */
  public AndNode(
    final ObjectList operands,
    final boolean useSymbols
  ) {
    this.operands = operands;
    this.useSymbols = useSymbols;
  }

  //~ Methods ................................................................................................................................

  /**
   * @see ExpressionNode#evaluate
   */
  @Override
  public Object evaluate() {
    // Stops at the first false operand, and later operands are not evaluated. An empty operand
    // list yields TRUE.
    for (int i = 0; i<operands.size(); i++) {
      ExpressionNode op = (ExpressionNode) operands.get(i);
      Object val = op.evaluate();

      // A null operand counts as false.
      if (val == null) {
        return Boolean.FALSE;
      }

      if (val instanceof Boolean) {
        if (!((Boolean) val).booleanValue()) {
          return Boolean.FALSE;
        }
      }
      else if (val instanceof String) {
        if (!Boolean.valueOf((String) val).booleanValue()) {
          return Boolean.FALSE;
        }
      }
    }

    return Boolean.TRUE;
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
   * @return Returns this.operand1 + ' && ' + this.operand2 where this.operand1 and this.operand2 are string descriptions of
   *         corresponding operands
   */
  @Override
  public String toString() {
    String s = new String("");

    for (ExpressionNode n : (Iterable<ExpressionNode>) operands) {
      // Separators are omitted after any operand equal to the last one, not only after the last
      // position.
      boolean last = n.equals(operands.last());
      s += n.toString() + (last ? "" : (useSymbols ? " && " : " AND "));
    }

    return s;
  }
}
