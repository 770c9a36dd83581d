/*
 * Checked exception that carries a message when an expression cannot be evaluated.
 */
package CVS.G.f.c.expression;

public class EvaluationException extends Exception {
    public EvaluationException(final String s) {
        super(s);
    }
}
