/*
 * Builds a panel describing one alarm, with caption and value rows chosen by the alarm's type.
 * Chart alarms show a message row, a chart row and one row per rule condition. Time alarms show a
 * message row and a time zone row. Price, volume and trade-size alarms show contract, message and
 * condition rows. Every caption label is recorded in rows, and applyFont gives them all the width
 * of the widest one. Condition rows come from a recursive walk of the RuleNode tree, left before
 * right, with the headerShown flag carried across calls.
 */
package CVS.alarms;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.alarm.AlarmType;
import CVS.timezonepanel.TimeZoneRegistry;
import CVS.chart.alarm.ChartAlarm;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class AlarmDetailPanel
extends ComponentPanel {
    private EmailNotification alarm;
    /**
     * Holds caption labels only (value labels are not added) so their widths can be aligned; it is
     * released in destroy.
     */
    private ObjectList rows;
    /**
     * False until the first condition row is built. Because it lives on the instance, only the
     * first leaf anywhere in the rule tree gets the plain caption.
     */
    private boolean headerShown;

    public AlarmDetailPanel(EmailNotification alarm) {
        this.alarm = alarm;
        this.rows = new ObjectList();
        this.buildLayout();
        this.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        // Runs after buildLayout, so rows already holds every caption to be aligned.
        this.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void destroy() {
        // Cleanup is skipped whenever canClose() is true; otherwise rows is released and the alarm
        // dropped after super.destroy().
        if (this.canClose()) {
            return;
        }
        super.destroy();
        this.rows.release();
        this.alarm = null;
    }

    private void buildLayout() {
        EmailNotification alarm = this.alarm;
        if (alarm == null) {
            return;
        }
        AlarmType alarmType = AlarmType.typeOf(alarm);
        ComponentPanel row = null;
        if (alarmType == AlarmType.CHART_ALARM) {
            row = this.chartAlarmRow((ChartAlarm)alarm);
        } else if (alarmType == AlarmType.TIME_ALARM) {
            row = this.timeAlarmRow((TimeAlarm)alarm);
        } else if (alarmType == AlarmType.PRICE_ALARM || alarmType == AlarmType.VOLUME_ALARM || alarmType == AlarmType.TRADE_SIZE_ALARM) {
            row = this.alarmRow(alarm);
        }
        this.setLayout(new BorderLayout());
        this.add(row, "Center");
    }

    private ComponentPanel chartAlarmRow(ChartAlarm alarm) {
        ComponentPanel msgRow = this.labelPair(String.valueOf(Messages.getMessage("General", "Message")) + ": ", alarm.getBody());
        ComponentPanel chartRow = this.labelPair(String.valueOf(Messages.getMessage("Properties", "Chart")) + ": ", alarm.getDescription());
        ObjectList conditions = this.conditionRows(alarm.getRule(), Messages.getMessage("Charts", "id_condition"));
        ComponentPanel conditionRows = new ComponentPanel();
        conditionRows.setLayout(new BoxLayout(conditionRows, BoxLayout.Y_AXIS));
        // Conditions get 3 px above and below the block and 2 px before each row.
        conditionRows.add(Box.createVerticalStrut(3));
        Iterator it = conditions.iterator();
        while (it.hasNext()) {
            ComponentPanel panel = (ComponentPanel)it.next();
            conditionRows.add(Box.createVerticalStrut(2));
            conditionRows.add(panel);
        }
        conditionRows.add(Box.createVerticalStrut(3));
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
        row.add(msgRow);
        row.add(chartRow);
        row.add(conditionRows);
        return row;
    }

    // Only the first condition row gets the plain "condition" caption; later rows show the joining operator in bold.
    private ObjectList conditionRows(RuleNode rule, String mainOp) {
        String conditionText = Messages.getMessage("Charts", "id_condition");
        ObjectList list = new ObjectList();
        // Example: for (A AND B) OR C, with operator labels AND and OR, A gets the plain condition
        // caption, B gets a bold AND and C gets a bold OR.
        String operator = this.headerShown ? mainOp : conditionText;
        if (rule.getType() == RuleKind.SINGLE) {
            Comparison comparison = rule.getSingle();
            AutoSizeLabel cond = new AutoSizeLabel(operator);
            if (this.headerShown) {
                cond.setFont(FontFactory.deriveFontByStyle(cond.getFont(), FontStyle.STYLE_BOLD));
            }
            this.headerShown = true;
            // The operator caption joins rows so it lines up with the other captions.
            this.rows.add(cond);
            ComponentPanel conditionRow = new ComponentPanel();
            conditionRow.setLayout(new BoxLayout(conditionRow, BoxLayout.X_AXIS));
            conditionRow.add(Box.createHorizontalStrut(5));
            conditionRow.add(cond);
            conditionRow.add(Box.createHorizontalStrut(5));
            // The operator is passed only to widen the per-character width estimate used when
            // cutting the text.
            conditionRow.add(this.conditionLabel(comparison, operator));
            conditionRow.add(Box.createHorizontalGlue());
            list.add(conditionRow);
        } else {
            String delimeter = rule.getOperator().getLabel();
            ObjectList left = new ObjectList();
            // Left rows come before right ones, flattening the tree into reading order.
            left.addAll(this.conditionRows(rule.getLeft(), delimeter.toUpperCase()).getView());
            list.addAll(left.getView());
            ObjectList right = new ObjectList();
            right.addAll(this.conditionRows(rule.getRight(), delimeter.toUpperCase()).getView());
            list.addAll(right.getView());
        }
        return list;
    }

    // Conditions wider than 80% of the screen are cut off; the full text is shown as tooltip.
    private AutoSizeLabel conditionLabel(Comparison comparison, String operator) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        AutoSizeLabel condField = new AutoSizeLabel("");
        String comparisonStr = comparison.toString();
        // Example: on a 1000 px screen the limit is 800 px. A 100-character condition measuring
        // 900 px with a 30 px operator gives an average of 930 / 100 = 9 px, so min(100, 800 / 9)
        // = 88 characters are kept, then "...".
        if ((double)fontMetrics.stringWidth(comparisonStr) > (double)screenSize.width * 0.8) {
            // The tooltip puts the left side and operator on one line and the right side on the
            // next.
            condField.setToolTipText("<html>" + comparison.getLeft().toString() + comparison.getOperator() + "<br>" + comparison.getRight() + "</html>");
            int averageWidth = (fontMetrics.stringWidth(comparisonStr) + fontMetrics.stringWidth(operator)) / comparisonStr.length();
            condField.setText(String.valueOf(comparisonStr.subSequence(0, Math.min(comparisonStr.length(), (int)((double)screenSize.width * 0.8 / (double)averageWidth)))) + "...");
        } else {
            condField.setText(comparisonStr);
        }
        condField.setFont(font);
        return condField;
    }

    private ComponentPanel timeAlarmRow(TimeAlarm alarm) {
        ComponentPanel msgRow = this.labelPair(String.valueOf(Messages.getMessage("General", "Message")) + ": ", alarm.getBody());
        // The time zone is shown as its UTC offset label.
        ComponentPanel timeZoneRow = this.labelPair(String.valueOf(Messages.getMessage("TableHeaders", "id_time_zone")) + ": ", TimeZoneRegistry.getUtcOffsetLabel(alarm.getTimeZone()));
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
        row.add(msgRow);
        row.add(timeZoneRow);
        row.add(Box.createVerticalStrut(3));
        return row;
    }

    private ComponentPanel alarmRow(EmailNotification alarm) {
        ComponentPanel conditionRow;
        // The contract row shows getRecipient(); the condition row shows getLabel() and
        // getSender() joined by a space.
        ComponentPanel contractRow = this.labelPair(String.valueOf(Messages.getMessage("General", "Contract")) + ": ", alarm.getRecipient());
        ComponentPanel msgRow = this.labelPair(String.valueOf(Messages.getMessage("General", "Message")) + ": ", alarm.getBody());
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
        row.add(contractRow);
        row.add(msgRow);
        row.add(conditionRow = this.labelPair(Messages.getMessage("Charts", "id_condition"), String.valueOf(alarm.getLabel()) + " " + alarm.getSender()));
        row.add(Box.createVerticalStrut(3));
        return row;
    }

    /**
     * Only the first label goes into rows, so captions share one width while values keep their
     * natural width. There is a 5 px indent, a 2 px gap, and trailing glue keeps the pair
     * left-aligned.
     */
    private ComponentPanel labelPair(String label1, String label2) {
        AutoSizeLabel msgLabel1 = new AutoSizeLabel(label1);
        AutoSizeLabel msgLabel2 = new AutoSizeLabel(label2);
        this.rows.add(msgLabel1);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(msgLabel1);
        row.add(Box.createHorizontalStrut(2));
        row.add(msgLabel2);
        row.add(Box.createHorizontalGlue());
        return row;
    }

    /**
     * Nothing happens for a null font or when canClose() is true. The font is only used to measure
     * widths; it is not assigned to the labels.
     */
    public void applyFont(Font font) {
        if (font == null || this.canClose()) {
            return;
        }
        this.alignLabelWidths(font);
    }

    // Gives all caption labels the width of the widest one so the values line up.
    private void alignLabelWidths(Font font) {
        if (this.rows == null || this.rows.size() == 0) {
            return;
        }
        // Example: captions "Message: " at 60 px and "Chart: " at 45 px both get a fixed width of
        // 60.
        int labelSize = 0;
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        for (int i = 0; i < this.rows.size(); ++i) {
            AutoSizeLabel lbl = (AutoSizeLabel)this.rows.get(i);
            // Null entries are skipped in both passes.
            if (lbl == null) continue;
            labelSize = Math.max(labelSize, fontMetrics.stringWidth(lbl.getText()));
        }
        for (int i = 0; i < this.rows.size(); ++i) {
            AutoSizeLabel lbl = (AutoSizeLabel)this.rows.get(i);
            if (lbl == null) continue;
            lbl.setFixedWidth(labelSize);
        }
    }
}
