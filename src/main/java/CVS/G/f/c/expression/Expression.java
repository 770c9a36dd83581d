/*
 * Base expression node; its evaluate yields null unless a subclass overrides it.
 */
package CVS.G.f.c.expression;

public class Expression {
    Object evaluate() throws EvaluationException {
        return null;
    }
}
