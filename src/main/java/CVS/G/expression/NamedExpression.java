/*
 * Expression base that carries a name set once by the constructor.
 */
package CVS.G.expression;

public abstract class NamedExpression extends Expression {

    private String name;

    public NamedExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
