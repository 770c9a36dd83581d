/*
 * Converts HitDescriptor records to and from XmlNode elements named hitDescriptor. Plain fields
 * become attributes, while the account and the condition rule become child nodes. Both directions
 * catch any Throwable, report it through ErrorReporter and return null rather than a partly built
 * result.
 */
package CVS.conditionalorders;

import CVS.chartmonitor.RuleNode;
import CVS.chart.ContractResolver;
import CVS.contract.Contract;
import CVS.order.text.OeDefaults;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class HitDescriptorXml {

    public static XmlNode toXml(HitDescriptor hd) {
        XmlNode node = null;
        try {
            node = new XmlNode("hitDescriptor");
            node.setAttribute("chartDescription", hd.getChartDescription());
            node.setAttribute("conditionalOrderID", hd.getConditionalOrderId());
            node.setAttribute("orderDefinition", hd.getOrderDefinition());
            node.setAttribute("hitTimestamp", String.valueOf(hd.getHitTimestamp()));
            // getOrderNumber may read and cache the number from an attached holder while the
            // record is being written.
            node.setAttribute("orderNumber", hd.getOrderNumber());
            node.addChild(OeDefaults.styles.toElement("accountUID", hd.getAccount()));

            // The contract is looked up from the chart description only to get the price symbol
            // used when writing the rule; without a contract a space is passed.
            Contract contract = ContractResolver.getInstance().getContractFromSymbol(hd.getChartDescription());
            char priceSymbol = ' ';
            if (contract != null) {
                priceSymbol = contract.getPriceSymbol();
            }
            node.addChild(ConditionalOrderXml.ruleToXml(hd.getCondition(), priceSymbol));
        } catch (Throwable t) {
            ErrorReporter.report(t, HitDescriptorXml.class, "from hit descriptor to xml");
            node = null;
        }
        return node;
    }

    public static HitDescriptor fromXml(XmlNode node) {
        HitDescriptor hitDescriptor = null;
        try {
            String chartDescription = node.getAttribute("chartDescription");
            String orderDefinition = node.getAttribute("orderDefinition");
            String orderNumber = node.getAttribute("orderNumber");
            XmlNode accountNode = node.getChild("accountUID");
            MessageView messageView = OeDefaults.styles.parseAccount(accountNode);
            long hitTimestamp = 0L;
            // A missing or malformed timestamp is reported but does not abort the read, so the hit
            // keeps the time 0. HitHistoryTableModel shows such a hit with an empty timestamp
            // cell.
            try {
                hitTimestamp = Long.parseLong(node.getAttribute("hitTimestamp"));

            } catch (Throwable t1) {
                ErrorReporter.report(t1, HitDescriptorXml.class,
                                     "from xml to hit descriptor - cannot parse hit timestamp");
            }
            String id = node.getAttribute("conditionalOrderID");

            // The condition may be stored as a rule child or a compound child; when both are
            // present, the rule child is used.
            XmlNode ruleNode = node.getChild("rule");
            if (ruleNode == null) {
                ruleNode = node.getChild("compound");
            }

            RuleNode condition = ConditionalOrderXml.xmlToRule(ruleNode);
            hitDescriptor = new HitDescriptor(chartDescription, orderDefinition,
                                              condition, messageView, hitTimestamp, id);
            // The order number comes only from the attribute and no holder is attached, so when
            // the attribute yields null the hit stays without a number and is listed as Canceled.
            hitDescriptor.setOrderNumber(orderNumber);
        } catch (Throwable t) {
            ErrorReporter.report(t, HitDescriptorXml.class, "from xml to hit descriptor");
            hitDescriptor = null;
        }

        return hitDescriptor;
    }
}
