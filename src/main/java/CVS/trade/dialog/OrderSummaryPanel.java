/*
 * Builds a centred sentence from localized keys ("do you want to", "decrease", "your position
 * from" N "to" M "?") above a table of total cost and maximum profit. setOrder stores the order
 * and fills N with its open quantity. updateAmounts, which depends on setOrder having run, fills M
 * and recalculates cost and maximum profit for a SELL of the given quantity. setFont makes the
 * sentence larger than the table, and applyTheme gives every label the theme foreground.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Money;
import CVS.eventbased.strikes.OptionData;
import CVS.look.settings.LookSettings;
import CVS.options.view.StatusLabel;
import CVS.order.Side;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LocalizedText;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class OrderSummaryPanel extends TransparentPanel {

    private final JLabel questionLabel;

    private final JLabel quantityLabel;

    private final JLabel toLabel;
    private final JLabel targetLabel;
    private final JLabel actionLabel;

    private final JLabel fromLabel;

    private final JLabel questionMark;

    private final JLabel profitLabel;
    private final StatusLabel profitChart;

    private final JLabel costValue;
    private final JLabel totalCostLabel;

    private OptionData order;

    public OrderSummaryPanel() {
        this.questionLabel = LocalizedText.trailingSpaceLabel("do you want to");

        this.quantityLabel = new JLabel();

        this.toLabel = LocalizedText.trailingSpaceLabel("to");

        this.targetLabel = new JLabel();

        this.questionMark = new JLabel("?");

        this.totalCostLabel = LocalizedText.colonLabel("total cost");
        this.costValue = new JLabel();
        // Right alignment pushes the cost value to the right edge of its grid cell; the profit
        // value below is aligned the same way.
        costValue.setHorizontalAlignment(SwingConstants.RIGHT);

        // The profit label's text is set only in updateAmounts, so it stays empty until the first
        // update.
        this.profitLabel = new JLabel();
        this.profitChart = new StatusLabel();
        profitChart.setHorizontalAlignment(SwingConstants.RIGHT);

        this.actionLabel = LocalizedText.trailingSpaceLabel("decrease");

        this.fromLabel = LocalizedText.trailingSpaceLabel("your position from");

        buildLayout();
    }

    @Override
    public void release() {
        if (this.canClose()) return;
        super.release();
    }

    private void buildLayout() {
        JPanel actionRow = buildActionRow();

        JPanel positionRow = buildPositionRow();

        JPanel totalRow = buildTotalRow();

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Rows stack vertically. Only the total row has weight, so all spare height goes to it and
        // the two sentence rows keep their natural height.
        c.gridx = 0;


        add(actionRow, c);
        add(positionRow, c);

        c.weighty = 0.5;
        add(totalRow, c);
    }

    private JPanel buildTotalRow() {
        JPanel totalRow = new TransparentPanel();
        // A 2x2 grid with a 5 px vertical gap: cost label and value in the first row, profit label
        // and value in the second.
        totalRow.setLayout(new GridLayout(2, 2, 0, 5));
        totalRow.add(totalCostLabel);
        totalRow.add(costValue);
        totalRow.add(profitLabel);
        totalRow.add(profitChart);
        return totalRow;
    }

    private JPanel buildPositionRow() {
        JPanel positionRow = new TransparentPanel();
        positionRow.setLayout(new BoxLayout(positionRow, BoxLayout.X_AXIS));
        // Glue on both ends centres the words in a row that is wider than they are.
        positionRow.add(Box.createHorizontalGlue());
        positionRow.add(fromLabel);
        positionRow.add(quantityLabel);
        positionRow.add(toLabel);
        positionRow.add(targetLabel);
        positionRow.add(questionMark);
        positionRow.add(Box.createHorizontalGlue());
        return positionRow;
    }

    private JPanel buildActionRow() {
        JPanel actionRow = new TransparentPanel();
        actionRow.setLayout(new BoxLayout(actionRow, BoxLayout.X_AXIS));
        actionRow.add(Box.createHorizontalGlue());
        actionRow.add(questionLabel);
        actionRow.add(actionLabel);
        actionRow.add(Box.createHorizontalGlue());
        return actionRow;
    }

    public void setOrder(OptionData c) {
        this.order = c;
        // An open quantity of 10 shows as "10 ", with the trailing space separating it from the
        // next word.
        int ci = c.getOpenQuantity();
        quantityLabel.setText(ci + " ");
    }

    public void updateAmounts(int amod, int diffi) {
        // order is used without a null check, so setOrder must run before the first update. The
        // cost is the SELL value for amod units, formatted with its sign.
        String value = CurrencyFormatter.formatSignedAmount(order.valueFor(Side.SELL, amod));
        costValue.setText(value);
        // The maximum profit for selling amod units is handed to the StatusLabel, which displays
        // it.
        Money profitValue = order.maxProfitFor(Side.SELL, amod);

        profitChart.update(profitValue);
        profitLabel.setText(LocalizedText.text("max profit") + ":");
        // diffi fills the "to" slot of the sentence.
        targetLabel.setText(diffi + " ");
    }



    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards against a setFont call from the superclass constructor, before the labels exist.
        if(toLabel == null) return;

        Font smallFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        // The sentence uses a font 3 points larger, capped at 36; for example, a 14 pt base gives
        // 17 pt. The bold variant goes to the action word and both quantities.
        Font largeFont = FontFactory.deriveFontBySize(font, Math.min(font.getSize() + 3, 36));
        Font largeBoldFont = FontFactory.deriveFontByStyle(largeFont, FontStyle.STYLE_BOLD);

        this.questionLabel.setFont(largeFont);
        this.actionLabel.setFont(largeBoldFont);
        this.fromLabel.setFont(largeFont);
        this.quantityLabel.setFont(largeBoldFont);
        this.toLabel.setFont(largeFont);
        this.targetLabel.setFont(largeBoldFont);
        this.questionMark.setFont(largeFont);


        // The table uses the base size, with values bold and their labels plain.
        this.totalCostLabel.setFont(font);
        this.costValue.setFont(smallFont);
        this.profitLabel.setFont(font);
        this.profitChart.setFont(smallFont);

    }

    public void applyTheme(LookSettings settings) {
        Color fg = settings.getColor("foreground");
        questionLabel.setForeground(fg);
        fromLabel.setForeground(fg);
        quantityLabel.setForeground(fg);
        toLabel.setForeground(fg);
        targetLabel.setForeground(fg);
        questionMark.setForeground(fg);
        actionLabel.setForeground(fg);

        totalCostLabel.setForeground(fg);
        costValue.setForeground(fg);
        profitLabel.setForeground(fg);
        // The profit value receives the theme colour as StatusLabel's default colour rather than
        // through setForeground.
        profitChart.setDefaultColor(fg);
    }

}
