/*
 * Holds the state common to all rules: a column name, an Operator and a text value. Subclasses
 * supply matching and XML output. hashCode combines the three fields with the usual multiplier of
 * 31 and caches the result on first use.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.Operator;
import CVS.xml.XmlNode;

abstract class BaseRule {
    protected String column;
    protected Operator operator;
    protected String value;
    private int cachedHash = 0;

    protected BaseRule(String column, Operator operator, String value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Copies only the three fields; the copy's cached hash starts at zero and is computed on first
     * use.
     */
    protected BaseRule(BaseRule rule) {
        this.column = rule.column;
        this.operator = rule.operator;
        this.value = rule.value;
    }

    protected void clear() {
        this.column = null;
        this.operator = null;
        this.value = null;
    }

    protected String getColumn() {
        return column;
    }

    protected Operator getOperator() {
        return operator;
    }

    protected String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed, so a hash that is genuinely zero is recomputed
        // on every call. The cached value reflects the fields as they were at the first call.
        if (cachedHash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((column == null) ? 0 : column.hashCode());
            result = prime * result + ((operator == null) ? 0 : operator.hashCode());
            result = prime * result + ((value == null) ? 0 : value.hashCode());
            cachedHash = result;
        }
        return cachedHash;
    }

    protected abstract boolean matches(Object value);

    protected abstract XmlNode toXml();
}
