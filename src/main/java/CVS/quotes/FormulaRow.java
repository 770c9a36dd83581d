/*
 * Quote row for a Strategy that handles each market-depth update in two steps. It first reads the
 * formula fields, parses them through the options cache and stores them for the strategy, and only
 * then runs the inherited trade update.
 */
package CVS.quotes;

import CVS.contract.Strategy;

import java.util.Hashtable;

public class FormulaRow extends QuoteUpdater {

    public FormulaRow(Strategy strat) {
        super(strat);
    }

    //FSM implementation
    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    //copy function
    @Override
    protected QuoteModel copy() {
        // The copy wraps the same underlying strategy, then takes this row's state through
        // copyFrom.
        QuoteModel obj = new FormulaRow((Strategy) getUnderlying());
        obj.copyFrom(this);
        return obj;
    }

    //update logic
    @Override
    protected void updateFromTrades(MarketDepthFeed msg) {
        Strategy str = (Strategy) getUnderlying();

        DataSetFields ds = msg.getFields();
        if (ds != null) {
            StringPair strPair;
            //consider the both formulas
            ResolvedExpression formula = null;
            ResolvedExpression oeFormula = null;

            strPair = ds.getIntField("formula");
            if (strPair != null) {
                formula = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().parseFormula(strPair.getSecond());
                oeFormula = formula;
            }

            strPair = ds.getIntField("oe_formula");
            if (strPair != null) {
                oeFormula = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().parseFormula(strPair.getSecond());
            }

            // Each formula falls back to the other. With only "formula" present, both get it
            // because oeFormula was seeded from it. With only "oe_formula" present, the plain
            // formula takes that value too.
            if (formula == null) {
                formula = oeFormula;
            }
            // Nothing is stored when neither field yields a formula, so the cache keeps whatever
            // it held.
            if (formula != null || oeFormula != null) {
                ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().setFormulas(str, formula, oeFormula);
            }
        }

        super.updateFromTrades(msg);
    }

    @Override
    protected void initDates(Hashtable table) {
        super.initDates(table);
        table.put("dtact", new ContractLabel(this));
    }
}
