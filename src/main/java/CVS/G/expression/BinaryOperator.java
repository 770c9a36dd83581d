package CVS.G.expression;

/**
 * Operator node
 */
abstract class BinaryOperator extends Expression {

}
