/*
 * Holder for the overview's two header labels and two profit/loss value panels, which OverviewPane
 * lays out itself through the getters. setValue routes a Money to one value panel by key and can
 * be called from any thread; applyFont and applyTheme restyle all four components together.
 */
package CVS.q.k.f.overview;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.contract.Money;
import CVS.look.settings.LookSettings;
import CVS.options.view.ProfitLossPanel;
import CVS.ui.format.LocalizedText;
import CVS.util.ColorUtil;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SummaryPanel extends LifecycleObject {

    private final JLabel profitLabel;
    private final JLabel maxProfitLabel;
    private final ProfitLossPanel profitValue;
    private final ProfitLossPanel maxProfitValue;

    public SummaryPanel() {
        super();
        profitLabel = new JLabel(LocalizedText.text("profit"));
        profitLabel.setForeground(Color.WHITE);
        profitLabel.setHorizontalAlignment(SwingConstants.CENTER);
        profitLabel.setBackground(LookSettings.MID_BLUE);
        // Labels are opaque so their background colour is painted; the overview's hover highlight
        // depends on that.
        profitLabel.setOpaque(true);
        maxProfitLabel = new JLabel(LocalizedText.text("max profit"));
        maxProfitLabel.setForeground(Color.WHITE);
        maxProfitLabel.setHorizontalAlignment(SwingConstants.CENTER);
        maxProfitLabel.setBackground(LookSettings.MID_BLUE);
        maxProfitLabel.setOpaque(true);
        profitValue = new ProfitLossPanel(1);
        maxProfitValue = new ProfitLossPanel(1);
    }

    public void setValue(String key, Money input) {
        // Calls made off the event thread re-post themselves with the same arguments and return,
        // so the value panels are only updated on the event thread.
        if (SwingUtils.isOnEventThread() == false) {
            SwingUtils.invokeLater(() -> {
                setValue(key, input);
            });
            return;
        }
        // Only the keys "profit value" and "maximum value" have an effect; any other key is
        // ignored without notice, and a null key throws.
        if (key.equals("profit value")) {
            profitValue.setValue(input);
        } else {
            if (key.equals("maximum value")) {
                maxProfitValue.setValue(input);
            }
        }
    }

    public void applyFont(Font input) {
        // Labels keep the base size in bold; values are four points larger, capped at 36, so a
        // 14-point font gives 18-point values and a 34-point font gives 36.
        Font profitLabelFont = FontFactory.deriveFontByStyle(input, FontStyle.STYLE_BOLD);

        profitLabel.setFont(profitLabelFont);
        maxProfitLabel.setFont(profitLabelFont);
        Font valueFont = FontFactory.deriveFontBySizeAndStyle(input
                , Math.min(36, input.getSize() + 4)
                , FontStyle.STYLE_BOLD);
        profitValue.setFont(valueFont);
        maxProfitValue.setFont(valueFont);
    }

    /**
     * @return the profitLabel
     */
    public JLabel getProfitLabel() {
        return profitLabel;
    }

    /**
     * @return the maxProfitLabel
     */
    public JLabel getMaxProfitLabel() {
        return maxProfitLabel;
    }

    /**
     * @return the profitValue
     */
    public ProfitLossPanel getProfitValue() {
        return profitValue;
    }

    /**
     * @return the maxProfitValue
     */
    public ProfitLossPanel getMaxProfitValue() {
        return maxProfitValue;
    }

    public void applyTheme(LookSettings input) {
        profitValue.applyTheme(input);
        maxProfitValue.applyTheme(input);
        Color headerBackground = input.getColor("background header color");
        Color headerForeground = input.getColor("foreground header color");
        // If the theme gives the same colour for header text and background, the text switches to
        // a contrasting colour so the labels stay readable.
        if (headerBackground.equals(headerForeground)) {
            headerForeground = ColorUtil.contrastingColor(headerForeground);
        }
        profitLabel.setBackground(headerBackground);
        maxProfitLabel.setBackground(headerBackground);
        profitLabel.setForeground(headerForeground);
        maxProfitLabel.setForeground(headerForeground);
    }
}
