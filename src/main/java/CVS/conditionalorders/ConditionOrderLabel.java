package CVS.conditionalorders;

import CVS.r.order.MessageView;
import CVS.chartmonitor.ChartRuleLabel;
import CVS.chartmonitor.RuleNode;

/**
 * This class shows the label of a condition + attached hint.
 */
public class ConditionOrderLabel extends ChartRuleLabel {
    /**
     * The message view that is related to the condition rule.
     */
    private MessageView condition;

    /**
     * Constructs a new condition order label.
     *
     * @param chartName      is the name of the chart this conditional order relates
     *                       to.
     * @param conditionNode  is the condition tree belonging to this object.
     * @param conditionLabel is the message view of this condition.
     */
    public ConditionOrderLabel(String chartName, RuleNode conditionNode,
                               MessageView conditionLabel) {
        super(chartName, conditionNode);

        // remember the condition
        condition = conditionLabel;

        // Built here, after condition is assigned, because buildText reads the condition's
        // description.
        displayText = buildText();
    }

    /**
     * @return Returns the condition label - the message view.
     */
    public MessageView getCondition() {
        return condition;
    }

    protected String buildText() {
        return getName() + " " + condition.getDescription();
    }

    public String toString() {
        // Rebuilt on every call, so the text follows changes to the name or the condition's
        // description.
        displayText = buildText();

        return super.toString();
    }

    public int hashCode() {
        // Derived from the display text, so the hash changes whenever the name or description
        // changes.
        return toString().hashCode();
    }

    public boolean equals(Object obj) {
        try {
            if (!super.equals(obj)) {
                return false;
            }

            if (!(obj instanceof ConditionOrderLabel)) {
                return false;
            }

            ConditionOrderLabel that = (ConditionOrderLabel) obj;

            return condition.equals(that.getCondition());
        } catch (Throwable t) {
            return false;
        }
    }
}
