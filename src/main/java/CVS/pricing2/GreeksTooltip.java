/*
 * Collects formula, volatility and leg entries with their greeks and renders them as an HTML
 * tooltip through describe. Each add method creates its list on first use and clears htmlCache, so
 * the HTML is rebuilt only after a change. Otherwise describe returns the cached string. The HTML
 * starts with an optional formula table, followed by one bordered table that holds volatility rows
 * and then leg rows. Numbers go through PriceCodec.formatValue with code '4', and a NaN value or a
 * missing ValuePair leaves its cell empty.
 */
package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FormulaInstrument;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.util.StringBuilderPool;

class GreeksTooltip extends LifecycleObject implements Describable {

    /**
     * Each table stays null until its first add, so release and buildHtml test for null. With no
     * entries at all, the output is just the html and body wrapper.
     */
    private ObjectList formulaTable;            // List<FormulaEntry2>
    private ObjectList volatilityTable;         // List<VolatilityEntry>
    private ObjectList legTable;                // List<LegEntry2>

    /**
     * Null means the HTML must be rebuilt. Every add method resets it to null.
     */
    private String htmlCache = null;

    /**
     * Create a new tooltip
     */
    public GreeksTooltip() {
        this.formulaTable = null;
        this.volatilityTable = null;
        this.legTable = null;
    }

    /**
     * Release the tooltip
     */
    @Override
    public void release() {
        // A repeated release returns here, so the lists are not released a second time.
        if (this.isReleased2()) {
            return;
        }
        if (this.formulaTable != null) {
            this.formulaTable.release();
        }
        if (this.volatilityTable != null) {
            this.volatilityTable.release();
        }
        if (this.legTable != null) {
            this.legTable.release();
        }
        super.release();
    }

    /**
     * Add a formula instrument
     */
    public void addFormula(Strategy strategy, FormulaInstrument instrument, ValuePair greeks) {
        if (this.formulaTable == null) {
            this.formulaTable = new ObjectList(1);
        }

        FormulaEntry2 entry = new FormulaEntry2(this, strategy, instrument, greeks);
        this.formulaTable.add(entry);

        // Clearing the cache makes the next describe include the new formula row.
        this.htmlCache = null;
    }

    /**
     * Add a volatility entry
     */
    public void addVolatility(ContractDetails contract, double vol, ValuePair greeks) {
        if (this.volatilityTable == null) {
            this.volatilityTable = new ObjectList(2);
        }

        VolatilityEntry entry = new VolatilityEntry(this, contract, vol, greeks);
        this.volatilityTable.add(entry);

        // Same invalidation as addFormula, so the volatility row shows on the next describe.
        this.htmlCache = null;
    }

    /**
     * Add a leg
     */
    public void addLeg(Contract leg, ValuePair greeks) {
        if (this.legTable == null) {
            this.legTable = new ObjectList(1);
        }

        LegEntry2 entry = new LegEntry2(this, leg, greeks);
        this.legTable.add(entry);
        // Same invalidation, so the next describe rebuilds with this leg row.
        this.htmlCache = null;
    }

    /**
     * Build the html for this tooltip
     */
    private String buildHtml() {
        // The builder is borrowed from StringBuilderPool and cleared first, because a recycled
        // builder can still hold earlier text.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.setLength(0);

        sb.append("<html><body style=\"margin:5; padding:0\">");

        // add the formula instruments
        if (this.formulaTable != null) {
            // Each formula produces two rows: one with its text, which getFormulaText limits to
            // 100 characters, and one with Delta and Gamma cells.
            sb.append("<table width=\"100%\">");
            for (int i = 0; i < this.formulaTable.size(); ++i) {
                FormulaEntry2 entry = (FormulaEntry2) this.formulaTable.get(i);

                sb.append("<tr>");
                sb.append("<td style=\"text-align:left\">");
                sb.append("Formula: ");
                sb.append("<strong>");
                sb.append(entry.getFormulaText());
                sb.append("</strong>");
                sb.append("</td>");
                sb.append("</tr>");

                // add the greeks
                sb.append("<tr>");
                {
                    sb.append("<td style=\"text-align:left\">");
                    sb.append("Delta: ");
                    sb.append("<strong>");
                    {
                        // A null ValuePair counts as a NaN delta, so the strong tag stays empty
                        // instead of the call throwing.
                        double delta = (entry.getGreeks() == null) ? Double.NaN : entry.getGreeks().delta();
                        // '4' is the format code passed to PriceCodec for every number in this
                        // tooltip.
                        if (! Double.isNaN(delta)) sb.append(PriceCodec.formatValue('4', delta));
                    }
                    sb.append("</strong>");
                    sb.append("</td>");
                }

                { // gamma
                    sb.append("<td style=\"text-align:left\">");
                    sb.append("Gamma: ");
                    sb.append("<strong>");
                    {
                        double gamma = (entry.getGreeks() == null) ? Double.NaN : entry.getGreeks().gamma();
                        if (! Double.isNaN(gamma)) sb.append(PriceCodec.formatValue('4', gamma));
                    }
                    sb.append("</strong>");
                    sb.append("</td>");
                }
                sb.append("</tr>");
            }

            sb.append("</table>");
        }

        // add the volatilities and legs
        if (this.volatilityTable != null || this.legTable != null) {

            // add a table header
            sb.append("<table width=\"100%\" border=\"1\" rules=\"cols\">");
            // The header row defines four columns, Leg, Volatility, Delta and Gamma. Every data
            // row below writes all four cells in that order.
            sb.append("<tr>");
            sb.append("<th style=\"text-align:center\">");
            sb.append("Leg");
            sb.append("</th>");
            sb.append("<th style=\"text-align:center\">");
            sb.append("Volatility");
            sb.append("</th>");
            sb.append("<th style=\"text-align:center\">");
            sb.append("Delta");
            sb.append("</th>");
            sb.append("<th style=\"text-align:center\">");
            sb.append("Gamma");
            sb.append("</th>");
            sb.append("</tr>");

            // add the volatility instruments
            if (this.volatilityTable != null) {
                for (int i = 0; i < this.volatilityTable.size(); ++i) {
                    VolatilityEntry entry = (VolatilityEntry) this.volatilityTable.get(i);

                    sb.append("<tr>");
                    {
                        // leg
                        sb.append("<td style=\"text-align:center\">");
                        // Appending the instrument goes through StringBuilder.append(Object), so
                        // the Leg cell shows its toString text.
                        sb.append(entry.getInstrument());
                        sb.append("</td>");

                        // volatility
                        sb.append("<td style=\"text-align:center\">");
                        // A NaN volatility leaves the cell empty instead of printing NaN.
                        if (! Double.isNaN(entry.getVolatility())) {
                            sb.append(PriceCodec.formatValue('4', entry.getVolatility()));
                        }
                        sb.append("</td>");

                        // delta
                        sb.append("<td style=\"text-align:center\">");
                        {
                            double delta = (entry.getGreeks() == null) ? Double.NaN : entry.getGreeks().delta();
                            if (! Double.isNaN(delta)) sb.append(PriceCodec.formatValue('4', delta));
                        }
                        sb.append("</td>");

                        // gamma
                        sb.append("<td style=\"text-align:center\">");
                        {
                            double gamma = (entry.getGreeks() == null) ? Double.NaN : entry.getGreeks().gamma();
                            if (! Double.isNaN(gamma)) sb.append(PriceCodec.formatValue('4', gamma));
                        }
                        sb.append("</td>");
                    }
                    sb.append("</tr>");

                }
            }

            // add the legs
            if (this.legTable != null) {
                for (int i = 0; i < this.legTable.size(); ++i) {
                    LegEntry2 entry = (LegEntry2) this.legTable.get(i);

                    sb.append("<tr>");
                    {
                        // leg
                        sb.append("<td style=\"text-align:center\">");
                        // The leg contract's toString text also fills this column.
                        sb.append(entry.getLeg());
                        sb.append("</td>");

                        // volatility
                        sb.append("<td style=\"text-align:center\">");
                        // Legs carry no volatility, so an empty cell is still written to keep the
                        // four columns aligned.
                        sb.append("</td>");

                        // delta
                        sb.append("<td style=\"text-align:center\">");
                        {
                            double delta = (entry.getGreeks() == null) ? Double.NaN : entry.getGreeks().delta();
                            if (! Double.isNaN(delta)) sb.append(PriceCodec.formatValue('4', delta));
                        }
                        sb.append("</td>");

                        // gamma
                        sb.append("<td style=\"text-align:center\">");
                        {
                            double gamma = (entry.getGreeks() == null) ? Double.NaN : entry.getGreeks().gamma();
                            if (! Double.isNaN(gamma)) sb.append(PriceCodec.formatValue('4', gamma));
                        }
                        sb.append("</td>");
                    }
                    sb.append("</tr>");
                }
            }

            sb.append("</table>");
        }

        sb.append("</body></html>");

        // The string is taken before recycle, because the pooled builder may be reused and
        // overwritten afterwards.
        String html = sb.toString();
        StringBuilderPool.recycle(sb);
        return html;
    }

    /**
     * Get the tool tip text
     */
    @Override
    public String describe() {
        // For example, three describe calls after one addLeg build the HTML once, and a further
        // add forces exactly one more build.
        if (this.htmlCache == null) {
            this.htmlCache = this.buildHtml();
        }
        return this.htmlCache;
    }
}
