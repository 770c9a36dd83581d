package CVS.conditionalorders;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.collections.ObjectList;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This class shows the details for a conditional order which is defined by the
 * user.
 */
public class ConditionalOrderSummary extends DisposablePanel {
    private String orderName;

    private String chartName;

    private RuleNode condition;

    private boolean singleCondition = false;

    private Dimension labelSize;

    /**
     * Constructs a new conditional order summary panel.
     *
     * @param condOrder conditional order which will be displayed in the panel.
     */
    public ConditionalOrderSummary(ConditionalOrder condOrder) {
        orderName = condOrder.getOrderDefinition();

        chartName = condOrder.getChartName();

        condition = condOrder.getRule();

        // Fixed 60x20 size for the leading label of every condition row, so the condition texts
        // line up in one column.
        labelSize = new Dimension(60, 20);

        buildLayout();
    }

    /**
     * Disposes the proposed condition view.
     */
    public void destroy() {
        if (canClose()) {
            return;
        }

        super.destroy();
    }

    /**
     * Builds the UI for this component.
     */
    private void buildLayout() {
        StringBuilder content = new StringBuilder();

        content.append("Order Definition: ");
        content.append("\"");
        content.append(orderName);
        content.append("\"");

        AutoSizeLabel orderNameLabel = new AutoSizeLabel(content.toString());

        // set up the order name panel
        ComponentPanel orderNamePanel = new ComponentPanel();

        orderNamePanel.setLayout(new BoxLayout(orderNamePanel, BoxLayout.X_AXIS));

        orderNamePanel.add(Box.createHorizontalStrut(5));
        orderNamePanel.add(orderNameLabel);
        orderNamePanel.add(Box.createHorizontalGlue());

        // set up the chart name panel
        content = new StringBuilder();

        content.append("Chart: ");
        content.append(chartName);

        AutoSizeLabel chartNameLabel = new AutoSizeLabel(content.toString());

        ComponentPanel chartNamePanel = new ComponentPanel();

        chartNamePanel
                .setLayout(new BoxLayout(chartNamePanel, BoxLayout.X_AXIS));

        chartNamePanel.add(Box.createHorizontalStrut(5));
        chartNamePanel.add(chartNameLabel);
        chartNamePanel.add(Box.createHorizontalGlue());

        // set up the condition part
        ObjectList conditionPanels = buildConditionTree(condition, "Condition: ");

        // add the various panels to display ourselves
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(orderNamePanel);

        add(chartNamePanel);

        // Rows are added in the order they were built: depth first, left branch before right.
        for (ComponentPanel panel : (Iterable<ComponentPanel>) conditionPanels) {
            add(panel);
        }
    }

    /**
     * Builds the UI for the condition tree of this conditional order.
     *
     * @param conditionNode the condition tree which will be processed.
     * @param leadingLabel  the leading text.
     */
    private ObjectList buildConditionTree(RuleNode conditionNode,
                                       String leadingLabel) {
        // build our collection of panels
        ObjectList elements = new ObjectList();

        // if this is the first node being processed, leave the default label
        String descText = leadingLabel;

        // singleCondition is false until the first leaf has been built, so the first row is always
        // labelled "Condition: ". Later leaves use the label passed in.
        if (!singleCondition) {
            descText = "Condition: ";
        }

        // determine whether this leaf of the condition tree is a single node
        // or a result of an operation executed on two other nodes
        if (conditionNode.getType() == RuleKind.SINGLE) {
            // This is a field, not a local, so it stays true for the rest of the walk. Only the
            // first leaf gets the forced label.
            singleCondition = true;

            Comparison condition = conditionNode.getSingle();

            AutoSizeLabel descLabel = new AutoSizeLabel(descText);

            // Minimum, maximum and preferred sizes are all set, so BoxLayout cannot stretch or
            // shrink the label.
            descLabel.setMinimumSize(labelSize);
            descLabel.setMaximumSize(labelSize);
            descLabel.setPreferredSize(labelSize);

            AutoSizeLabel conditionLabel = new AutoSizeLabel(condition
                    .toString());

            ComponentPanel conditionPanel = new ComponentPanel();

            conditionPanel.setLayout(new BoxLayout(conditionPanel,
                    BoxLayout.X_AXIS));

            conditionPanel.add(Box.createHorizontalStrut(5));
            conditionPanel.add(descLabel);
            conditionPanel.add(Box.createHorizontalStrut(5));
            conditionPanel.add(conditionLabel);
            conditionPanel.add(Box.createHorizontalGlue());

            elements.add(conditionPanel);
        } else {
            // determine the label for the left branch before building it
            String label = leadingLabel;

            // process the left branch
            RuleNode leftChild = conditionNode.getLeft();

            ObjectList leftPanels = new ObjectList();

            // A left child inherits its parent's label, upper-cased. Example: in (A op1 B) op2 C,
            // A is labelled "Condition: ", B shows op1 and C shows op2, each upper-cased.
            leftPanels.addAll(buildConditionTree(leftChild, label.toUpperCase())
                    .getView());

            // add the left branch to the total list of panels
            elements.addAll(leftPanels.getView());

            // process the right branch
            RuleNode rightChild = conditionNode.getRight();
            // determine the label for the right branch again
            label = conditionNode.getOperator().getLabel();

            ObjectList rightPanels = new ObjectList();

            // The right branch is introduced by this node's operator text. A left leaf deeper in
            // that branch therefore shows this operator too.
            rightPanels.addAll(buildConditionTree(rightChild, label
                    .toUpperCase()).getView());

            // add the right branch to the total list of panels
            elements.addAll(rightPanels.getView());
        }

        return elements;
    }
}
