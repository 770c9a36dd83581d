/*
 * Collects FilterCondition objects in order and turns their combined token stream into one
 * ExpressionTree root that can be evaluated. Adding or removing a condition only clears the valid
 * flag. validate then joins every condition's tokens, refills the shared VariableMap from the
 * conditions' variables and builds a new root. evaluate demands a prior validate, while the
 * variable accessors validate on demand, so the map they return reflects the current conditions.
 */
package CVS.G.f.c.expression;

import java.util.Iterator;
import java.util.LinkedList;

public class FilterBuilder {
    protected LinkedList conditions;
    protected boolean valid;
    protected NegatableExpression root;
    protected VariableMap variables;
    protected boolean flagged;

    public FilterBuilder() {
        this.variables = new VariableMap();
        this.flagged = false;

        this.conditions = new LinkedList();
        this.valid = false;
        this.root = null;
    }

    /**
     * A list change only marks the builder invalid; the tree is rebuilt by the next validate.
     */
    public void prepend(final FilterCondition condition) {
        this.conditions.addFirst(condition);
        this.invalidate();
    }

    public void append(final FilterCondition condition) {
        this.conditions.addLast(condition);
        this.invalidate();
    }


    /**
     * LinkedList.remove drops the first element equal to the argument, and FilterCondition does
     * not override equals, so that is the same object. The builder is invalidated even when
     * nothing matched.
     */
    public void remove(final FilterCondition condition) {
        this.conditions.remove(condition);
        this.invalidate();
    }

    /**
     * Returns the live list's iterator, so removing through it changes the conditions without
     * calling invalidate.
     */
    public Iterator iterator() {
        return this.conditions.iterator();
    }

    public int size() {
        return this.conditions.size();
    }

    public void setVariable(final String name, final Object value) {
        // validate clears and refills the map, and VariableMap.setValue ignores names it does not
        // hold, so validation comes first.
        if (!this.isValid()) {
            this.validate();
        }
        this.variables.setValue(name, value);
    }

    public Iterator variableIterator() {
        if (!this.isValid()) {
            this.validate();
        }
        return this.variables.iterator();
    }

    public VariableMap getVariables() {
        if (!this.isValid()) {
            this.validate();
        }
        return this.variables;
    }

    public void validate() {
        if (this.valid) {
            return;
        }
        final LinkedList tokens = new LinkedList();
        // Clearing drops variables of removed conditions. When two conditions use the same name in
        // any case, the later condition's Variable replaces the earlier one.
        this.variables.clear();
        for (final FilterCondition condition : (LinkedList<FilterCondition>) this.conditions) {
            tokens.addAll(condition.getTokens());
            this.variables.addAll(condition.getVariables());
        }
        // A new root is built on every revalidation, so a negation set earlier through setNegated
        // is not carried over.
        this.root = new ExpressionTree(tokens, this.variables);
        this.valid = true;
    }

    public void invalidate() {
        this.valid = false;
    }

    public boolean isValid() {
        return this.valid;
    }

    public Object evaluate() throws EvaluationException {
        if (!this.isValid()) {
            throw new EvaluationException("Filter Structure must be validated first!");
        }
        return this.root.evaluate();
    }

    @Override
    public String toString() {
        return this.root == null ? "" : this.root.toString();
    }

    public void setNegated(boolean value) {
        // Does nothing before the first validate, while root is still null.
        if (this.root != null) {
            this.root.setNegated(value);
        }
    }

    public NegatableExpression getRoot() {
        return this.root;
    }
}
