/*
 * Groups operators by role; Operator's isComparison, isSet and isBoolean test against these
 * values.
 */
package CVS.G.f.c.expression;

public enum OperatorKind {
    COMPARISON,
    BOOLEAN,
    ARITHMETIC,
    SET,
    SPECIAL
}
