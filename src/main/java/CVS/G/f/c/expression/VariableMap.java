/*
 * Holds Variable objects keyed by lower-cased name, so lookups ignore case: Price, price and PRICE
 * are one entry. Values are bound by wrapping them in a Literal, and maps can be merged or checked
 * for missing names.
 */
package CVS.G.f.c.expression;

import java.util.HashMap;
import java.util.Iterator;

public class VariableMap {
    protected HashMap entries;

    public VariableMap() {
        this.entries = new HashMap();
    }

    public void setValue(final String name, final Object value) {
        // Unknown names are ignored without error. For a known name, the new Literal replaces any
        // earlier binding on that Variable object.
        final Variable variable = (Variable) this.entries.get(name.toLowerCase());
        if (variable != null) {
            variable.setValue(new Literal(value));
        }
    }

    public Variable get(final String name) {
        return (Variable) this.entries.get(name.toLowerCase());
    }

    public void add(final Variable variable) {
        this.entries.put(variable.getName().toLowerCase(), variable);
    }

    public void clear() {
        this.entries.clear();
    }

    public void addAll(final VariableMap other) {
        // On a shared lower-cased name, the other map's Variable replaces this one's.
        this.entries.putAll(other.entries);
    }

    public boolean containsName(final String name) {
        return this.entries.containsKey(name.toLowerCase());
    }

    public Iterator iterator() {
        return this.entries.values().iterator();
    }

    public int size() {
        return this.entries.size();
    }

    /**
     * Returns a Variable of other whose name this map lacks, or null when all are present. With
     * several missing, which one is returned follows HashMap iteration order.
     */
    public Variable findMissing(final VariableMap other) {
        final Iterator<Variable> i = other.iterator();
        while (i.hasNext()) {
            final Variable variable = i.next();
            if (!this.containsName(variable.getName())) {
                return variable;
            }
        }
        return null;
    }
}
