/*
 * Converts a ConditionalOrder to and from an XmlNode tree. The tree is a conditionalOrder element
 * holding the order's attributes, an Account child, an orderDefinition child with the trade, a
 * rule tree and an optional chart descriptor child. toXml and fromXml each catch any Throwable,
 * report it and return null. ruleToXml and xmlToRule recurse over the rule tree: rule elements
 * hold single comparisons, and compound elements hold a logical operator that joins two subtrees.
 * fromXml fills defaults for absent or unreadable values rather than failing, except where a
 * required part such as the rule is missing.
 */
package CVS.conditionalorders;

import CVS.FeatureGate;
import CVS.chart.ContractResolver;
import CVS.chart.SeriesDescriptor;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.ComparisonOperator;
import CVS.chartmonitor.Expression;
import CVS.chartmonitor.ExpressionFactory;
import CVS.chartmonitor.LogicalOperator;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.charts.settings.ComponentKey;
import CVS.r.order.MessageView;
import CVS.order.text.OeDefaults;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Converts condition order data to XML.
 */
public class ConditionalOrderXml {

    /**
     * Writes every field as a string attribute. Times and resolution values go through
     * String.valueOf, so a timestamp of 0 becomes "0", which fromXml parses back.
     */
    public static XmlNode toXml(ConditionalOrder order) {
        try {
            XmlNode condOrder = new XmlNode("conditionalOrder");
            condOrder.setAttribute("conditionalOrderID", order.getConditionalOrderId());
            condOrder.setAttribute("Enabled", String.valueOf(order.isEnabled()));
            condOrder.setAttribute("chartDescription", order.getChartName());
            condOrder.setAttribute("AutoDisable", order.getExpiry().toString());
            condOrder.setAttribute("PlaceOrderModalities", order.getTriggerAction().toString());
            condOrder.setAttribute("condOrderDefinitionTimestamp", String.valueOf(order.getCreationTime()));
            condOrder.setAttribute("condOrderLastHitTimestamp", String.valueOf(order.getLastTriggerTime()));
            condOrder.setAttribute("chartResolution", String.valueOf(order.getChartResolution()));
            condOrder.setAttribute("chartResolutionRange",
                    String.valueOf(order.getChartResolutionRange()));
            // parseAccount reads this back from the child named "Account" through the same styles
            // object.
            condOrder.addChild(
                    OeDefaults.styles.toElement("Account", order.getAccount().getAccountRef()));

            // This tag represents the orderDefinition
            XmlNode orderDefinitionNode = new XmlNode("orderDefinition");
            // Any side other than BUY is written as sell. fromXml reads buy without regard to case
            // and turns every other value into SELL.
            orderDefinitionNode.setAttribute("side", order.getSide() == Side.BUY ? "buy" : "sell");
            orderDefinitionNode.setAttribute("contract", order.getSymbol());
            orderDefinitionNode.setAttribute("quantity", String.valueOf(order.getQuantity()));
            orderDefinitionNode.setAttribute("offsetFromMKT", String.valueOf(order.getPriceOffset()));
            orderDefinitionNode.setAttribute("lifetime", order.getTimeInForceName());

            condOrder.addChild(orderDefinitionNode);

            // The PFI flag comes from the instrument of the chart symbol. When the symbol resolves
            // to no contract, the flag stays a space, and every rule variable carries that
            // character.
            Contract chartContract = ContractResolver.getInstance().getContractFromSymbol(order.getChartName());
            char pfi = ' ';

            if (chartContract != null) {
                pfi = CVS.contract.InstrumentCache3.getPfiFlag(chartContract.getInstrument());
            }

            condOrder.addChild(ruleToXml(order.getRule(), pfi));

            // With no descriptor, the child passed to addChild is null. fromXml looks for a chart,
            // pfchart or spread child and leaves the descriptor unset when none exists.
            XmlNode xmlNode = null;
            SeriesDescriptor entry = order.getDescriptor();
            if (entry != null) {
                xmlNode = SeriesDescriptor.toXml(entry);
            }
            condOrder.addChild(xmlNode);
            return condOrder;
        } catch (Throwable t) {
            ErrorReporter.report(t, ConditionalOrder.class, "from conditional order to xml");
            return null;
        }
    }

    /**
     * Rebuilds an order from the attributes toXml writes. The account comes from the Account child
     * through the styles parser and the order entry API. Expiry and trigger action fall back to
     * NEVER and USE_OE_SETTINGS when absent or unknown.
     */
    public static ConditionalOrder fromXml(XmlNode condOrderNode) {
        try {
            String orderId = condOrderNode.getAttribute("conditionalOrderID");
            boolean enabled = Boolean.parseBoolean(condOrderNode.getAttribute("Enabled"));
            String chartDescription = condOrderNode.getAttribute("chartDescription");

            XmlNode childNode = condOrderNode.getChild("Account");
            MessageView lbl = OeDefaults.styles.parseAccount(childNode);
            AccountDescription account =
                    OrderEntryAPI.getInstance().getAccountForRef(lbl);
            ConditionalOrderExpiry autoDisable =
                    parseAutoDisable(condOrderNode.getAttribute("AutoDisable"));
            TriggerAction placeOrderModalities =
                    parsePlaceOrderModalities(condOrderNode.getAttribute("PlaceOrderModalities"));

            // when the feature is on, the order is always shown in the preview
            if (FeatureGate.isExtendedFeatureOn()) {
                placeOrderModalities = TriggerAction.SHOW_ORDER_PREVIEW;
            }

            String newTimeFrame = condOrderNode.getAttribute("chartResolution");
            int newRange = 0;
            boolean loaded = true;

            long newTimestamp = 0;
            long lastHitTimeStamp = 0;
            // Both timestamps share one try. If the definition timestamp fails to parse, the
            // last-hit one is never read and both stay 0. If only the last-hit one fails, the
            // definition time is kept and the last hit stays 0.
            try {
                newTimestamp = Long.parseLong(condOrderNode.getAttribute("condOrderDefinitionTimestamp"));
                lastHitTimeStamp = Long.parseLong(condOrderNode.getAttribute("condOrderLastHitTimestamp"));
            } catch (Throwable e) {
                ErrorReporter.report(e, ConditionalOrder.class, "from xml to conditional order. cannot parse timestamp or last hit timestamp");
            }

            // An absent or non-integer range leaves the range at 0.
            if (condOrderNode.getAttribute("chartResolutionRange") != null) {
                try {
                    newRange = Integer.parseInt(condOrderNode.getAttribute("chartResolutionRange"));
                } catch (Throwable e) {
                    ErrorReporter.report(e, ConditionalOrder.class, "from xml to conditional order. cannot parse resolution range");
                }
            }

            Side side = null;
            String contract = null;
            int quantity = 0;
            int offsetFromMKT = 0;
            String lifetime = null;

            XmlNode orderDefinitionNode = condOrderNode.getChild("orderDefinition");
            // Without an orderDefinition child, the order is built with a null side, contract and
            // lifetime and with zero quantity and offset.
            if (orderDefinitionNode != null) {
                side = orderDefinitionNode.getAttribute("side").equalsIgnoreCase("buy")
                        ? Side.BUY
                        : Side.SELL;
                contract = orderDefinitionNode.getAttribute("contract");
                quantity = Integer.parseInt(orderDefinitionNode.getAttribute("quantity"));
                offsetFromMKT = Integer.parseInt(orderDefinitionNode.getAttribute("offsetFromMKT"));
                lifetime = orderDefinitionNode.getAttribute("lifetime");
            }

            // The root rule is saved either as rule (a single comparison) or as compound. If
            // neither child exists, xmlToRule receives null and the outer catch returns null.
            XmlNode rule = condOrderNode.getChild("rule");

            if (rule == null) {
                rule = condOrderNode.getChild("compound");
            }

            RuleNode condition = xmlToRule(rule);
            SeriesDescriptor chartDescriptor = null;

            // Checked in this order, so when several are present the chart child wins over
            // pfchart, and pfchart wins over spread.
            String simpleChartLabel = "chart";
            String pfChartLabel = "pfchart";
            String spreadLabel = "spread";

            // the chart descriptor is stored as <chart>, <pfchart> or <spread>
            if (condOrderNode.getChild(simpleChartLabel) != null) {
                chartDescriptor = SeriesDescriptor.fromXml(condOrderNode.getChild(simpleChartLabel));
            } else if (condOrderNode.getChild(pfChartLabel) != null) {
                chartDescriptor = SeriesDescriptor.fromXml(condOrderNode.getChild(pfChartLabel));
            } else if (condOrderNode.getChild(spreadLabel) != null) {
                chartDescriptor = SeriesDescriptor.fromXml(condOrderNode.getChild(spreadLabel));
            }

            ConditionalOrder condOrder =
                    new ConditionalOrder(enabled, chartDescription, condition, side, contract, quantity,
                    offsetFromMKT, autoDisable, lifetime, account, lbl, placeOrderModalities);
            // Timestamps, id and resolution are set after construction. loaded is always true for
            // orders built here.
            condOrder.setCreationTime(newTimestamp);
            condOrder.setLastTriggerTime(lastHitTimeStamp);
            condOrder.setLoaded(loaded);
            condOrder.setConditionalOrderId(orderId);
            condOrder.setChartResolution(newTimeFrame, newRange);

            if (chartDescriptor != null) {
                condOrder.setDescriptor(chartDescriptor);
            }

            return condOrder;
        } catch (Throwable t) {
            ErrorReporter.report(t, ConditionalOrder.class, "from xml to conditional order");
            return null;
        }
    }

    /**
     * Recursive. A SINGLE node becomes a rule element with the label of the comparison operator
     * and two variable children tagged left and right. Any other node becomes a compound element
     * with the keyword of the logical operator and the serialized left and right subtrees. The
     * same pfi character is written on every variable in the tree.
     */
    public static XmlNode ruleToXml(RuleNode condition, char pfi) {
        XmlNode result;
        if (condition.getType() == RuleKind.SINGLE) {
            result = new XmlNode("rule");
            Comparison single = condition.getSingle();
            String operator = single.getOperator().getLabel();
            String left = single.getLeft().toString();
            String right = single.getRight().toString();
            // An operand whose text matches a ComponentKey label is replaced by that key's own
            // label. Other operands are written as their toString.
            ComponentKey key = ComponentKey.fromLabel(left);
            if (key != null) {
                left = key.getLabel();
            }
            key = ComponentKey.fromLabel(right);
            if (key != null) {
                right = key.getLabel();
            }
            XmlNode leftNode = new XmlNode("variable");
            leftNode.setAttribute("side", "left");
            leftNode.setAttribute("value", left);
            leftNode.setAttribute("PFI", String.valueOf(pfi));

            XmlNode rightNode = new XmlNode("variable");
            rightNode.setAttribute("side", "right");
            rightNode.setAttribute("value", right);
            rightNode.setAttribute("PFI", String.valueOf(pfi));

            result.setAttribute("operator", operator);

            result.addChild(leftNode);
            result.addChild(rightNode);
        } else {
            result = new XmlNode("compound");
            String operator = condition.getOperator().getKeyword();
            RuleNode leftRule = condition.getLeft();
            RuleNode rightRule = condition.getRight();

            XmlNode leftNode = ruleToXml(leftRule, pfi);
            XmlNode rightNode = ruleToXml(rightRule, pfi);

            result.setAttribute("operator", operator);

            result.addChild(leftNode);
            result.addChild(rightNode);
        }

        return result;

    }

    /**
     * Reverses ruleToXml, choosing by element code: rule builds a comparison, and any other code
     * is treated as compound.
     */
    public static RuleNode xmlToRule(XmlNode condition) {
        RuleNode result = null;
        // PFI starts as a space and each variable with a PFI attribute replaces it, so a variable
        // without one reuses the value of the variable before it.
        char pfi = ' ';
        if (condition.getCode().equals("rule")) {
            ComparisonOperator operator =
                    ComparisonOperator.fromLabel(condition.getAttribute("operator"));
            Expression left = null, right = null;
            for (XmlNode child : (Vector<XmlNode>) condition.getChildren()) {
                String value = child.getAttribute("value");
                String pfiString = child.getAttribute("PFI");
                if (pfiString != null) {
                    pfi = pfiString.charAt(0);
                }
                // Children are matched by their side attribute, not by position. If two children
                // share a side, the later one wins. If no child is tagged left or right, that
                // operand is still null when the comparison is created.
                if (child.getAttribute("side").equals("left")) {
                    left = ExpressionFactory.parseScaledOperand(value, pfi);
                }
                if (child.getAttribute("side").equals("right")) {
                    right = ExpressionFactory.parseScaledOperand(value, pfi);
                }
            }
            result = ExpressionFactory.wrapCondition(ExpressionFactory.createComparison(operator, left, right));
        } else {

            LogicalOperator operator =
                    LogicalOperator.fromKeyword(condition.getAttribute("operator"));
            RuleNode leftRule = null, rightRule = null;
            Vector<XmlNode> children = condition.getChildren();


            // The first child becomes the left subtree and each later child overwrites the right.
            // With exactly two children, as ruleToXml writes, each side gets one; with one child,
            // the right stays null.
            for (int i = 0; i < children.size(); i++) {
                XmlNode child = children.elementAt(i);
                if (i == 0) {
                    leftRule = xmlToRule(child);
                } else {
                    rightRule = xmlToRule(child);
                }

            }
            result = ExpressionFactory.createCompound(operator, leftRule, rightRule);

        }
        return result;
    }

    /**
     * A missing or unrecognized name falls back to USE_OE_SETTINGS.
     */
    private static TriggerAction parsePlaceOrderModalities(String value) {
        if (value == null) {
            return TriggerAction.USE_OE_SETTINGS;
        }
        TriggerAction result = TriggerAction.fromName(value);
        if (result == null) {
            result = TriggerAction.USE_OE_SETTINGS;
        }
        return result;
    }

    /**
     * Looks the value up as a localized name; a missing or unrecognized value falls back to NEVER.
     */
    private static ConditionalOrderExpiry parseAutoDisable(String value) {
        if (value == null) {
            return ConditionalOrderExpiry.NEVER;
        }
        ConditionalOrderExpiry result = ConditionalOrderExpiry.fromLocalizedName(value);
        if (result == null) {
            result = ConditionalOrderExpiry.NEVER;
        }
        return result;
    }
}
