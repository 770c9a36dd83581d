/*
 * Holds one parsed condition, an operator with a left and a right Expression, and renders it as
 * "left operator right" text in two forms. toDetailedString replaces known component labels with
 * their localized text, while toString keeps the plain labels. Both borrow a StringBuilder from
 * StringBuilderPool and hand it back before returning.
 */
package CVS.chartmonitor;

import CVS.util.StringBuilderPool;

public class Comparison {

    private ComparisonOperator operator;
    private Expression left;
    private Expression right;

    // ======================== PUBLIC ====================================

    Comparison(final ComparisonOperator operator, final Expression left, final Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    public Expression getLeft() {
        return this.left;
    }

    public Expression getRight() {
        return this.right;
    }

    public String toDetailedString() {
        final StringBuilder tmp = StringBuilderPool.borrow();
        // A side whose text matches a ComponentKey label is shown as that key's localized text,
        // and any other text is printed as is; left and right must be non-null.
        final CVS.charts.settings.ComponentKey leftComponent = CVS.charts.settings.ComponentKey.fromLabel(this.left.toString());
        tmp.append((leftComponent == null) ? this.left.toString() : leftComponent.getLocalizedText());
        tmp.append(" ");
        // A null operator leaves an empty slot, so the result then has two adjacent spaces between
        // the sides.
        tmp.append((this.operator == null) ? "" : this.operator.getSymbol());
        tmp.append(" ");
        final CVS.charts.settings.ComponentKey rightComponent = CVS.charts.settings.ComponentKey.fromLabel(this.right.toString());
        tmp.append((rightComponent == null) ? this.right.toString() : rightComponent.getLocalizedText());
        // The string is taken before recycle because after recycling the builder belongs to the
        // pool again.
        final String result = tmp.toString();
        StringBuilderPool.recycle(tmp);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder tmp = StringBuilderPool.borrow();
        final CVS.charts.settings.ComponentKey leftComponent = CVS.charts.settings.ComponentKey.fromLabel(this.left.toString());
        tmp.append((leftComponent == null) ? this.left.toString() : leftComponent.getLabel());
        tmp.append(" ");
        tmp.append((this.operator == null) ? "" : this.operator.getSymbol());
        tmp.append(" ");
        final CVS.charts.settings.ComponentKey rightComponent = CVS.charts.settings.ComponentKey.fromLabel(this.right.toString());
        tmp.append((rightComponent == null) ? this.right.toString() : rightComponent.getLabel());
        final String result = tmp.toString();
        StringBuilderPool.recycle(tmp);
        return result;
    }

}
