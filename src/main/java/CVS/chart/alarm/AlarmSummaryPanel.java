/*
 * Read-only summary of one chart alarm: a quoted message line, a chart line and one row per single
 * comparison in the alarm's rule tree. Message, description and rule are copied in the
 * constructor, so the panel does not follow later changes to the alarm. buildCondition flattens
 * the rule tree into rows, createTruncatedLabel keeps over-long comparisons within the screen
 * width, and applyFont restyles every label when the font changes.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.ChartRefresher;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.BoxLayout;

class AlarmSummaryPanel extends DisposablePanel {
    private String message, chartName;
    private RuleNode condition;
    /**
     * Set by the first single comparison and never reset, so only the very first row gets the
     * condition header as its label.
     */
    private boolean labelUsed = false;
    private Dimension labelSize;
    private ObjectList conditionPanels;
    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * These metrics come from the construction-time font; applyFont swaps the font, but truncation
     * keeps measuring with these metrics.
     */
    private FontMetrics metrics = FallbackFont.getMetrics(font);
    private AutoSizeLabel messageLabel, chartLabel;
    private String fullMessage;

    public AlarmSummaryPanel(ChartAlarm alarm) {
        super();
        this.message = alarm.getBody();
        this.chartName = alarm.getDescription();
        this.condition = alarm.getRule();
        buildLayout();
    }

    @Override
    public void release() {
        // release reaches the superclass only when canClose() is false.
        if (canClose())
            return;
        super.release();
    }

    private void buildLayout() {
        StringBuilder message = new StringBuilder();
        message.append(Messages.getMessage("General", "Message") + ": ");
        message.append("\"");
        message.append(this.message);
        message.append("\"");
        this.fullMessage = message.toString();
        // The message is first fitted to a default width and later refitted to the actual font in
        // applyFont.
        this.messageLabel =
                new AutoSizeLabel(TextUtils.fitToDefaultWidth(fullMessage));
        ComponentPanel mPanel = new ComponentPanel();
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.X_AXIS));
        mPanel.add(Box.createHorizontalStrut(5));
        mPanel.add(messageLabel);
        mPanel.add(Box.createHorizontalGlue());
        StringBuilder chart = new StringBuilder();
        chart.append(Messages.getMessage("Properties", "Chart") + ": ");
        chart.append(chartName);
        chartLabel = new AutoSizeLabel(chart.toString());
        ComponentPanel chPanel = new ComponentPanel();
        chPanel.setLayout(new BoxLayout(chPanel, BoxLayout.X_AXIS));
        chPanel.add(Box.createHorizontalStrut(5));
        chPanel.add(chartLabel);
        chPanel.add(Box.createHorizontalGlue());
        conditionPanels =
                buildCondition(this.condition, Messages.getMessage("General", "id_condition") + ": ");
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(5));
        add(mPanel);
        add(Box.createVerticalStrut(2));
        add(chPanel);
        add(Box.createVerticalStrut(8));
        // Each condition row is preceded by a small vertical gap.
        for (ComponentPanel c : (Iterable<ComponentPanel>) conditionPanels) {
            add(Box.createVerticalStrut(2));
            add(c);
        }
        add(Box.createVerticalStrut(10));
    }

    // one row per single comparison; composite nodes are flattened with their operator as the row label
    private ObjectList buildCondition(RuleNode node, String label) {
        String original = Messages.getMessage("General", "id_condition");
        ObjectList list = new ObjectList();
        // For (A AND B) OR C, the left-to-right recursion yields rows labelled with the condition
        // header for A, AND for B and OR for C, because each row after the first takes the
        // operator of its parent node.
        String operand = labelUsed ? label : original;
        if (node.getType() == RuleKind.SINGLE) {
            labelUsed = true;
            Comparison comparison = node.getSingle();
            AutoSizeLabel lLabel = new AutoSizeLabel(operand);
            lLabel.setMinimumSize(labelSize);
            lLabel.setMaximumSize(labelSize);
            lLabel.setPreferredSize(labelSize);
            ComponentPanel condition = new ComponentPanel();
            condition.setLayout(new BoxLayout(condition, BoxLayout.X_AXIS));
            condition.add(Box.createHorizontalStrut(5));
            condition.add(lLabel);
            condition.add(Box.createHorizontalStrut(5));
            condition.add(createTruncatedLabel(comparison, operand));
            condition.add(Box.createHorizontalGlue());
            list.add(condition);
        } else {
            String operator = ChartRefresher.formatLogical(node.getOperator());
            RuleNode left = node.getLeft();
            ObjectList temp = new ObjectList();
            // Left rows are added before right rows, which keeps the rule's reading order; the
            // operator is upper-cased for display.
            temp.addAll(buildCondition(left, operator.toUpperCase()).getView());
            list.addAll(temp.getView());
            RuleNode right = node.getRight();
            ObjectList temp2 = new ObjectList();
            temp2.addAll(buildCondition(right, operator.toUpperCase()).getView());
            list.addAll(temp2.getView());
        }
        return list;
    }

    private AutoSizeLabel createTruncatedLabel(Comparison node, String operand) {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        AutoSizeLabel label = new AutoSizeLabel("");
        String full = node.toString();
        // texts wider than 80% of the screen are cut and shown in full as a tooltip
        if (metrics.stringWidth(full) > size.width * 0.8) {
            // The tooltip puts the operator after the left side and breaks the line before the
            // right side.
            label.setToolTipText("<html>" + node.getLeft()
                    .toString() + node.getOperator() + "<br>" + node
                    .getRight() + "</html>");
            // charLength is the average number of pixels per character, including the operand
            // label's width, and integer division rounds it down. Example: on a 1920-pixel screen,
            // a 200-character text 1600 pixels wide with an 80-pixel operand gives 1680 / 200 = 8,
            // so the text is cut to 1536 / 8 = 192 characters plus "...".
            int charLength = (metrics.stringWidth(full) +
                    metrics.stringWidth(operand)) /
                    full.length();
            label.setText((String) full.subSequence(0, (int) (size.width *
                    0.8 / charLength)) + "...");
        } else
            label.setText(full);
        label.setFont(font);
        return label;
    }

    /**
     * Widens the summary to the given width, keeping its preferred height.
     */
    public void setLabelWidth(int width) {
        setPreferredSize(new Dimension(width, getPreferredSize().height));
    }

    public void applyFont(Font font) {
        try {
            this.font = font;
            messageLabel.setFont(this.font);
            chartLabel.setFont(this.font);
            messageLabel.setText(TextUtils.fitToFont(fullMessage,
                    this.font));
            // Every child of each condition row gets the font, struts and glue included. Errors
            // are reported, not thrown.
            for (ComponentPanel p : (Iterable<ComponentPanel>) conditionPanels) {
                for (int i = 0; i < p.getComponentCount(); i++)
                    p.getComponent(i).setFont(this.font);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "updateFont");
        }
    }
}
