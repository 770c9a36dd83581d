package CVS.uds.ui;

import CVS.quotes.ResolvedExpression;

/**
 * The legs of a strategy template as its formula gives them: one leg per coefficient, the sign
 * picking the side and the rounded magnitude (at least 1) the quantity.
 */
public class UdsFormula {

    private final ResolvedExpression formula;

    public UdsFormula(ResolvedExpression formula) {
        this.formula = formula;
    }

    public int legCount() {
        return formula.getCoefCount();
    }

    /**
     * A negative coefficient sells, any other buys.
     */
    public LegSide sideAt(int i) {
        return formula.getCoef(i) < 0 ? LegSide.SELL : LegSide.BUY;
    }

    /**
     * For example -2.4 gives 2 and 0.3 gives 1; a NaN coefficient gives 1.
     */
    public int quantityAt(int i) {
        double coef = formula.getCoef(i);
        if (Double.isNaN(coef)) {
            return 1;
        }
        int q = (int) Math.round(Math.abs(coef));
        return q == 0 ? 1 : q;
    }

    public int size() {
        return legCount();
    }

    /**
     * The side of leg i, as shown in the builder.
     */
    public String getLabel(int i) {
        return sideAt(i).toString();
    }

    /**
     * The quantity of leg i.
     */
    public String getValue(int i) {
        return String.valueOf(quantityAt(i));
    }
}
