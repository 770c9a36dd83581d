package CVS.expression;

/**
 * Implements node that possess a constant value.
 */
public class ConstantNode implements ExpressionNode {
  //~ Instance fields ........................................................................................................................

  /** Node value */
  public Object value;

  //~ Constructors ...........................................................................................................................

  /**
   * Creates ConstantNode.
   *
   * @param value node value
   */
  public ConstantNode(
    final Object value
  ) {
    this.value = value;
  }

  //~ Methods ................................................................................................................................

  /**
   * @see ExpressionNode#evaluate
   */
  @Override
  public Object evaluate(
  ) {
    // Double and Boolean values are returned unchanged.
    if (value instanceof Double) {
      return (Double) value;
    }

    if (value instanceof Boolean) {
      return (Boolean) value;
    }

    if (value instanceof String) {
      // Any string containing "true" or "false" becomes a Boolean. Boolean.valueOf is true only
      // for "true" ignoring case, so "untrue" gives FALSE.
      if (
        ((String) value).contains(Boolean.toString(true))
        || ((String) value).contains(Boolean.toString(false))
      ) {
        return Boolean.valueOf((String) value);
      }

      // Numeric strings become Double, for example "2.5" gives 2.5; other strings are returned as
      // they are.
      try {
        return Double.valueOf((String) value);
      }
      catch (NumberFormatException nfe1) {
        return (String) value;
      }
    }
    // Any other type, including null, evaluates to null.
    return null;
  }

  /**
   * @see ExpressionNode#bind
   */
  @Override
  public void bind(
    final String name,
    final Object value
  ) {
  }

  /**
   * Provides string description of this node's value.
   *
   * @return String description of this node's value
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
