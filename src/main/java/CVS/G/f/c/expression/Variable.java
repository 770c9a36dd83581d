/*
 * Named placeholder in a filter expression. Its value is another Evaluable bound later, for
 * example the Literal that VariableMap.setValue creates.
 */
package CVS.G.f.c.expression;

import CVS.util.filter.manager.expression.ValueType;

public class Variable implements Evaluable, Comparable {
    protected String name;
    protected ValueType type;
    protected Evaluable value;

    /**
     * Without an explicit type, the variable is treated as STRING.
     */
    public Variable(String name) {
        this.value = null;
        this.name = name;
        this.type = ValueType.STRING;
    }

    public Variable(String name, ValueType type) {
        this.value = null;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setValue(Evaluable value) {
        this.value = value;
    }

    @Override
    public Object evaluate() throws EvaluationException {
        // Throws until a value is bound, then returns whatever the bound Evaluable yields.
        if (this.value == null) {
            throw new EvaluationException("Variable Undefinied.");
        } else {
            return this.value.evaluate();
        }
    }

    @Override
    public String toExpression() {
        return "[" + this.name + "]";
    }

    @Override
    public String toString() {
        // Shows the bound value's expression text, or the bare name while unbound, unlike
        // toExpression's bracketed [name].
        return this.value == null ? this.name : this.value.toExpression();
    }

    public ValueType getType() {
        return this.type;
    }

    @Override
    public int getArity() {
        return 0;
    }

    public int compareByName(final Variable c) {
        // Compares names case-sensitively, unlike VariableMap's lower-cased keys; a null argument
        // counts as equal.
        return c != null ? this.getName().compareTo(c.getName()) : 0;
    }

    @Override
    public int compareTo(final Object o) {
        // An argument that is not a Variable fails the cast with ClassCastException.
        return this.compareByName((Variable) o);
    }
}
