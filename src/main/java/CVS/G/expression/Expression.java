package CVS.G.expression;

/**
 * Base class of the nodes of a parsed expression.
 */
class Expression {

    /**
     * Constructor
     */
    public Expression() {
    }

}
