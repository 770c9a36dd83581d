/*
 * Identifies a chart's instrument as a single symbol, a formula expression or a spread of weighted
 * legs; each constructor sets one of the three fields. fromChart derives a key from a
 * SeriesDescriptor, toXml writes it as a regular or spread element, and fromXml reads such an
 * element back into a key.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class ChartKey extends LifecycleObject {
    private SymbolLabel contract;
    private Expression spread;
    private ExpressionContract expression;

    public ChartKey(SymbolLabel contract) {
        this.contract = contract;
    }

    public ChartKey(ExpressionContract expression) {
        this.expression = expression;
    }

    public ChartKey(Expression spread) {
        this.spread = spread;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // Only the spread is released here, so an Expression passed to the constructor belongs to
        // the key from then on.
        if (spread != null) {
            spread.release();
        }
        super.release();
    }

    public SymbolLabel getContract() {
        return contract;
    }

    public ExpressionContract getExpression() {
        return expression;
    }

    public Expression getSpread() {
        return spread;
    }

    @Override
    public String toString() {
        if (contract != null) {
            return contract.toString();
        } else if (expression != null) {
            return expression.toString();
        } else if (spread != null) {
            return spread.toString();
        } else {
            // Reached when the key was built with a null argument.
            return "";
        }
    }

    /**
     * Builds a contract descriptor from a chart descriptor.
     *
     * @param chart Chart
     * @return Contract descriptor
     */
    static ChartKey fromChart(SeriesDescriptor chart) {
        if (chart == null) {
            return null;
        }
        ChartDescriptor regular = chart.getChartDescriptor();
        if (regular != null) {
            String symbol = regular.getName();
            return new ChartKey(new SymbolLabel(symbol));
        } else {
            SpreadDescriptor spread = chart.getSpreadDescriptor();
            if (spread != null) {
                // Leg-based spreads become one term per leg, with the leg's price as the term's
                // coefficient; other spreads keep only the formula's canonical text.
                if (spread.isLegBased()) {
                    Expression subscriptions = new Expression();
                    for (int i = 0; i < spread.getLegCount(); i++) {
                        Leg leg = spread.getLeg(i);
                        Term order = new Term(leg.getSymbolName(), leg.getPrice());
                        subscriptions.addTerm(order);
                    }
                    return new ChartKey(subscriptions);
                } else {
                    String expression = spread.getFormula().getCanonicalForm();
                    return new ChartKey(new ExpressionContract(expression));
                }
            } else {
                // A chart with neither descriptor gives no key.
                return null;
            }
        }
    }

    /**
     * Serializes a contract descriptor.
     *
     * @param contract Contract descriptor
     * @return Xml representation
     */
    static XmlNode toXml(ChartKey contract) {
        SymbolLabel regular;
        Expression subscriptions;
        ExpressionContract expression;

        // contract must be non-null. A symbol gives <regular contract=...>, legs give <spread>
        // with one <leg contract mult> child each, and an expression gives <spread
        // expression=...>; a key with nothing set gives null.
        regular = contract.getContract();
        if (regular != null) {
            XmlNode node = new XmlNode("regular");
            node.setAttribute("contract", regular.getSymbol());
            return node;
        }
        subscriptions = contract.getSpread();
        if (subscriptions != null) {
            XmlNode node = new XmlNode("spread");
            ObjectListView terms = subscriptions.getTerms();
            for (int i = 0; i < terms.size(); i++) {
                Term order = (Term) terms.get(i);
                XmlNode child = new XmlNode("leg");
                child.setAttribute("contract", order.getSymbol());
                // The coefficient is written with String.valueOf, so 2 becomes 2.0, which
                // Double.parseDouble in fromXml reads back.
                child.setAttribute("mult", String.valueOf(order.getCoefficient()));
                node.addChild(child);
            }
            return node;
        }
        expression = contract.getExpression();
        if (expression != null) {
            XmlNode node = new XmlNode("spread");
            node.setAttribute("expression", expression.getExpression());
            return node;
        }
        return null;
    }

    /**
     * Decodes a contract descriptor stored as XML.
     *
     * @param node XML representation
     * @return Contract descriptor
     */
    static ChartKey fromXml(XmlNode node) {
        String text;

        try {
            if (node.getCode().equals("regular")) {
                text = node.getAttribute("contract");
                // A regular element without a contract attribute falls through and, not being
                // spread, returns null.
                if (text != null) {
                    SymbolLabel regular = new SymbolLabel(text);
                    return new ChartKey(regular);
                }
            }
            if (!node.getCode().equals("spread")) {
                return null;
            }
            // An expression attribute wins over any leg children.
            text = node.getAttribute("expression");
            if (text != null) {
                ExpressionContract expression = new ExpressionContract(text);
                return new ChartKey(expression);
            }
            Expression spread = new Expression();
            for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
                String symbol = child.getAttribute("contract");
                // Legs missing either attribute are skipped, so a spread element with no usable
                // legs still yields a key with an empty Expression.
                if (symbol == null) {
                    continue;
                }
                String str = child.getAttribute("mult");
                if (str == null) {
                    continue;
                }
                double multiplier = Double.parseDouble(str);
                Term order = new Term(symbol, multiplier);
                spread.addTerm(order);
            }
            return new ChartKey(spread);
        } catch (Throwable e) {
            ErrorReporter.report(e,
                    ChartKey.class, "load qcc2 contract descriptor from xml");
            return null;
        }
    }

}
