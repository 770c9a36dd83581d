/*
 * Wraps one condition's token list and scans it once in the constructor. The scan records whether
 * the list holds AND or OR, which variables it names and which literal values it carries.
 * Comparison operators and brackets stay only in the list. The predicates then classify the
 * condition, and toString rebuilds its expression text.
 */
package CVS.G.f.c.expression;

import java.util.LinkedList;
import java.util.Vector;

public class FilterCondition {
    protected LinkedList tokens;
    protected boolean hasAnd;
    protected boolean hasOr;
    protected VariableMap variables;
    protected Vector literals;

    public FilterCondition(final LinkedList tokens) {
        this.resolved = false;
        // The list is stored rather than copied, so tokens added to it later do not update the
        // flags, variables or literals.
        this.tokens = tokens;
        this.hasAnd = false;
        this.hasOr = false;

        this.variables = new VariableMap();
        this.literals = new Vector();

        for (final Evaluable token : (LinkedList<Evaluable>) tokens) {

            // AND and OR are singletons, so identity comparison finds them.
            if (token == Operator.AND) {
                this.hasAnd = true;
            } else if (token == Operator.OR) {
                this.hasOr = true;
            } else if (token instanceof Variable) {
                this.variables.add((Variable)token);
            } else if (token instanceof Literal) {
                this.literals.add(((Literal)token).getValue());
            }
        }
    }

    private FilterCondition() {
    }

    public LinkedList getTokens() {
        return this.tokens;
    }

    public boolean hasVariable(final String name) {
        return this.variables.containsName(name);
    }

    public VariableMap getVariables() {
        return this.variables;
    }

    public Vector getLiterals() {
        return this.literals;
    }

    public boolean isAndFree() {
        return !this.hasAnd;
    }

    public boolean isSingleVariable() {
        return this.variables.size() == 1;
    }

    /**
     * True for an AND-free condition over one name: [Price] > 1 OR [price] < 0 qualifies, because
     * the map keys are lower-cased.
     */
    public boolean isSimple() {
        return this.isAndFree() && this.isSingleVariable();
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        // Tokens are joined with no separator, so a Variable named Price followed by GREATER gives
        // [Price]> and then the literal's text.
        for (final Evaluable token : (LinkedList<Evaluable>) this.tokens) {
            buffer.append(token.toExpression());
        }
        return buffer.toString();
    }

    protected boolean resolved;
}
