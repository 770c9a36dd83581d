/*
 * Shows one instrument's positions bought and sold, its profit, and a second value labelled max
 * profit. refresh totals these over both options of every strike and scales the money sums by the
 * first contract's currency Money. It then pushes the results to the child panels. setModel
 * triggers refresh only for a new instance. setFont and applyTheme restyle the children.
 */
package CVS.q.k.summary;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectListView;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.StrikeData;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;
import CVS.options.view.ProfitLossPanel;
import CVS.contract.Contract;
import CVS.contract.Money;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class SummaryPanel extends ComponentPanel {

    public static final Border emptyBorder = BorderFactory.createEmptyBorder(8, 0, 8, 0);
    /**
     * The matte border draws 1 px light grey on the top, left and right but not the bottom, and
     * the empty border adds 8 px above and below.
     */
    public static final MatteBorder matteBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, LookSettings.LIGHT_GRAY);

    private final PositionSummaryPanel counts;
    private InstrumentData model = null;

    private final JLabel profitLabel;
    private final ProfitLossPanel profitValue;

    private final JLabel maxProfitLabel;
    private final ProfitLossPanel maxProfitValue;

    public SummaryPanel() {
        counts = new PositionSummaryPanel();
        // The counts start at zero, so the panel shows values before any model arrives.
        counts.setValue("positions bought", 0);
        counts.setValue("positions sold", 0);

        profitValue = new ProfitLossPanel();
        profitLabel = LocalizedText.colonLabel("profit");

        maxProfitLabel = LocalizedText.colonLabel("max profit");
        maxProfitValue = new ProfitLossPanel();

        layoutComponents();

        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(matteBorder, emptyBorder));
    }

    private void layoutComponents() {
        final JPanel bought = counts.getPanel("positions bought");
        final JPanel sold = counts.getPanel("positions sold");

        final JPanel profit = LayoutUtils.labelWithComponent(profitLabel, profitValue);
        final JPanel maxProfit = LayoutUtils.labelWithComponent(maxProfitLabel, maxProfitValue);

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // The same constraints are used for every cell. The relative gridx places the four cells
        // in one row, and weightx 1 shares extra width equally among them.
        constraints.weightx = 1;
        add(bought, constraints);
        add(sold, constraints);
        add(profit, constraints);
        add(maxProfit, constraints);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // The superclass constructor can call setFont before the children exist, so the null check
        // skips them in that case.
        if (counts == null) {
            return;
        }

        final int size = font.getSize();
        // Labels get the size plus 2 and values the size plus 5, both capped at 36. For example,
        // 12 gives 14 and 17, and 33 gives 35 and 36.
        final Font tfont = FontFactory.deriveFontBySize(font, Math.min(size + 2, 36));
        final Font ifont = FontFactory.deriveFontBySize(font, Math.min(size + 5, 36));

        counts.applyFont(font);

        profitLabel.setFont(tfont);
        profitValue.setFont(ifont);

        maxProfitLabel.setFont(tfont);
        maxProfitValue.setFont(ifont);
    }

    public void setModel(InstrumentData data) {
        // The check compares identity, so passing the same instance again does not refresh; call
        // refresh directly to update it.
        if (model == data) {
            return;
        }
        model = data;
        refresh();
    }

    public void refresh() {
        final InstrumentData data = model;
        int bought = 0;
        int sold = 0;
        Money profit = null;
        Money max = null;

        try {
            if (data != null) {
                // The multiplier is taken once, from the first strike's above-strike contract, and
                // applies to every strike.
                Money mult = null;
                double current = 0;
                double options = 0;

                final ObjectListView strikes = data.getStrikes();
                if (strikes != null) {
                    for (int i = 0; i < strikes.size(); i++) {
                        // A null entry or a null option throws, and the catch reports it. Counts
                        // gathered before the failure are still shown, while profit and max stay
                        // null unless they were already computed.
                        final StrikeData strike = (StrikeData) strikes.get(i);
                        final OptionData above = strike.getAboveStrike();
                        final OptionData bellow = strike.getBellowStrike();

                        bought += above.getTotalQuantity();
                        bought += bellow.getTotalQuantity();

                        sold += above.getClosedQuantity();
                        sold += bellow.getClosedQuantity();

                        // current sums only realized profit, while options sums realized plus
                        // unrealized. For example, realized 10 and -2 with unrealized 5 and 1 give
                        // 8 and 14. With a multiplier amount of 100 that shows 800 and 1400.
                        current += above.getRealizedProfit().getAmount();
                        current += bellow.getRealizedProfit().getAmount();

                        options += above.getRealizedProfit().getAmount();
                        options += above.getUnrealizedProfit().getAmount();
                        options += bellow.getRealizedProfit().getAmount();
                        options += bellow.getUnrealizedProfit().getAmount();

                        if (mult == null) {
                            final Contract contract = (Contract) above.getOption();
                            mult = contract.getCurrency();
                        }
                    }
                }

                // With no model, no strikes or no multiplier, both values stay null and the panels
                // receive null.
                if (mult != null) {
                    profit = new Money(mult.getCurrency(), mult.getAmount() * current);
                    max = new Money(mult.getCurrency(), mult.getAmount() * options);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - summary update");
        }

        counts.setValue("positions bought", bought);
        counts.setValue("positions sold", sold);

        final String title;
        // With no profit the title is the plain profit text. Otherwise profitOrLossText chooses
        // the title from the amount.
        if (profit == null) {
            title = LocalizedText.text("profit") + ":";
        } else {
            title = LocalizedText.profitOrLossText(profit) + ":";
        }

        profitLabel.setText(title);
        profitValue.setValue(profit);

        maxProfitValue.setValue(max);
    }

    public void applyTheme(LookSettings settings) {
        final Color bg = settings.getColor("background");
        setBackground(bg);

        Color fg = settings.getColor("foreground");
        // Equal foreground and background colours would hide the text, so the foreground is
        // adjusted.
        if (bg.equals(fg)) {
            fg = ColorUtil.adjustColor(fg);
        }

        counts.applyTheme(fg);

        profitLabel.setForeground(fg);
        // The value panels read the full settings, while the labels take only the adjusted
        // foreground.
        maxProfitValue.applyTheme(settings);

        maxProfitLabel.setForeground(fg);
        profitValue.applyTheme(settings);
    }
}
