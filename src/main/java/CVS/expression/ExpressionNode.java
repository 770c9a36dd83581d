/*
 * Contract for expression tree nodes: computing a value and receiving named bindings.
 */
package CVS.expression;

public interface ExpressionNode {
  Object evaluate();

  void bind(
    String name,
    Object value
  );
}
