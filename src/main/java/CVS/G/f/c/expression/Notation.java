/*
 * Operand layout of an operator; Operator's constructor assigns BINARY to every constant.
 */
package CVS.G.f.c.expression;

public enum Notation {
    UNARY,
    BINARY,
    TERNARY
}
