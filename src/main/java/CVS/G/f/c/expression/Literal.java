/*
 * Wraps a constant as a zero-arity expression token. Its type is classified once, at construction,
 * into a ValueType that decides how it is written as text. Evaluation just returns the value.
 * toExpression and toString format alike, except when the value is a DisplayValue typed as STRING.
 */
package CVS.G.f.c.expression;

import CVS.util.filter.manager.expression.ValueType;
import CVS.app.filter.value.FilterValue;
import CVS.util.filter.common.values.CurrencyAmount;
import CVS.pricing.DateKind;
import CVS.pricing.DateTimeValue;
import CVS.util.filter.common.values.DisplayValue;
import CVS.pricing.PriceValue;
import CVS.contract.Contract;

public class Literal implements Evaluable, FilterValue {
    protected Object value;
    protected ValueType valueType;

    public Literal(final Object value) {
        this.value = value;
        // The checks run in order and a later match overwrites an earlier one, so the last
        // matching type wins. Anything unmatched, null included, stays STRING.
        this.valueType = ValueType.STRING;
        if (value instanceof Number) {
            this.valueType = ValueType.NUMBER;
        }
        if (value instanceof CurrencyAmount) {
            this.valueType = ValueType.CURRENCY;
        }
        if (value instanceof DateTimeValue) {
            // A DateTimeValue whose kind is DATE becomes DATE; every other kind becomes DATE_TIME.
            if (((DateTimeValue) value).getKind() == DateKind.DATE) {
                this.valueType = ValueType.DATE;
            } else {
                this.valueType = ValueType.DATE_TIME;
            }
        }
        if (value instanceof PriceValue) {
            this.valueType = ValueType.PRICE;
        }
        if (value instanceof Contract) {
            this.valueType = ValueType.CONTRACT;
        }
    }

    public Object getValue() {
        return this.value;
    }

    public ValueType getValueType() {
        return this.valueType;
    }

    @Override
    public Object evaluate() {
        return this.value;
    }

    /**
     * valueType is not recomputed, so the new value is still formatted by the type chosen in the
     * constructor.
     */
    public void setValue(final Object value) {
        this.value = value;
    }

    @Override
    public String toExpression() {
        if (this.value != null) {
            final StringBuffer buffer = new StringBuffer();

            // Brace types are handled first. A DisplayValue then shows its display text before the
            // STRING quoting rule is tried. For example, a plain String abc yields 'abc' when
            // usesBraces(STRING) is false.
            if (ValueType.usesBraces(this.valueType)) {
                buffer.append('{').append(this.value.toString()).append('}');
            } else if (this.value instanceof DisplayValue) {
                buffer.append(((DisplayValue) this.value).getDisplayText());
            } else if (this.valueType == ValueType.STRING) {
                buffer.append('\'').append(this.value.toString()).append('\'');
            } else {
                buffer.append(this.value.toString());
            }
            return buffer.toString();
        }
        return "";
    }

    @Override
    public String toString() {
        if (this.value != null) {
            final StringBuffer buffer = new StringBuffer();

            // Unlike toExpression, STRING quoting is checked before the DisplayValue case, so a
            // STRING-typed DisplayValue prints its toString in quotes instead of its display text.
            if (ValueType.usesBraces(this.valueType)) {
                buffer.append('{').append(this.value.toString()).append('}');
            } else if (this.valueType == ValueType.STRING) {
                buffer.append('\'').append(this.value.toString()).append('\'');
            } else if (this.value instanceof DisplayValue) {
                buffer.append(((DisplayValue) this.value).getDisplayText());
            } else {
                buffer.append(this.value.toString());
            }
            return buffer.toString();
        }
        return "";
    }

    @Override
    public int getArity() {
        return 0;
    }

    /**
     * Builds a fresh Literal around the same value reference, so valueType is derived again from
     * that value.
     */
    @Override
    public Object clone() {
        return new Literal(this.value);
    }
}
