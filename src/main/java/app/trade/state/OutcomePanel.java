/*
 * Shows the result of a closed option position: a large status line from the close outcome, the
 * strike label, and rows for average cost, profit or loss and open quantity. The constructor
 * builds one centred content column. update then fills every label from a CloseState and an
 * OptionData. setFont and applyTheme restyle the same labels and can run again at any time.
 */
package app.trade.state;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Money;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.OptionData;
import CVS.options.view.StatusLabel;

import static CVS.ComponentsV2.FontFactory.deriveFontBySizeAndStyle;
import static CVS.ComponentsV2.FontFactory.deriveFontByStyle;
import static CVS.ComponentsV2.FontStyle.STYLE_BOLD;
import static CVS.ui.format.CurrencyFormatter.formatSignedAmount;
import static CVS.ui.format.LayoutUtils.labelWithComponent;
import static CVS.ui.format.LayoutUtils.paddedBorder;
import static CVS.ui.format.LocalizedText.closeOutcomeText;
import static CVS.ui.format.LocalizedText.profitOrLossText;
import static CVS.ui.format.LocalizedText.text;
import static CVS.look.settings.LookSettings.MID_BLUE;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import static java.awt.GridBagConstraints.CENTER;
import static java.awt.GridBagConstraints.HORIZONTAL;
import static java.awt.GridBagConstraints.NORTH;
import static java.awt.GridBagConstraints.SOUTH;
import static java.awt.GridBagConstraints.VERTICAL;
import static java.lang.Math.min;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OutcomePanel extends TransparentPanel {
	public OutcomePanel() {
		priceLabel.setForeground(MID_BLUE);
		layoutPanels();
		setBorder(paddedBorder());
	}

	private final JLabel nameLabel = new JLabel();
	private final JLabel priceLabel = new JLabel();
	private final JLabel premiumLabel = new JLabel(text("premium") + ":");
	private final JLabel premiumValue = new JLabel();
	private final JLabel typeLabel = new JLabel();
	/**
	 * Sits beside typeLabel and gets the total profit on each update, while typeLabel carries its
	 * caption.
	 */
	private final StatusLabel chart = new StatusLabel();
	private final JLabel ownedLabel = new JLabel(text("owned") + ":");
	private final JLabel ownedValue = new JLabel();

	@Override
	public void destroy() {
		if (canClose())
			return;

		super.destroy();
	}

	/**
	 * The content panel gets all the vertical weight and stretches to full height. It keeps its
	 * preferred width and stays centred horizontally under the default CENTER anchor.
	 */
	private void layoutPanels() {
		JComponent content = createContent();

		setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.weighty = 1;
		constraints.fill = VERTICAL;
		add(content, constraints);
	}

	private JComponent createContent() {
		JPanel premiumRow = labelWithComponent(premiumLabel, premiumValue);
		JPanel profitRow = labelWithComponent(typeLabel, chart);
		JPanel ownedRow = labelWithComponent(ownedLabel, ownedValue);
		JPanel panel = new TransparentPanel();

		panel.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		// gridx 0 with the default relative gridy stacks every component in one column in the
		// order added. Spare height is shared by weighty: 0.3 for the name and 0.2 each for the
		// price and the three rows, out of 1.1 in total.
		constraints.weighty = 0.3;
		constraints.anchor = SOUTH;
		constraints.gridx = 0;

		panel.add(nameLabel, constraints);		

		constraints.anchor = CENTER;
		constraints.weighty = 0.2;

		panel.add(priceLabel, constraints);

		constraints.weighty = 0.2;
		// The three label-value rows stretch to the column's full width.
		constraints.fill = HORIZONTAL;
		constraints.weightx = 1;

		panel.add(premiumRow, constraints);
		panel.add(profitRow, constraints);
		panel.add(ownedRow, constraints);

		constraints.anchor = NORTH;
		constraints.weighty = 0.3;

		return panel;
	}

	public void update(CloseState closeResult, OptionData option) {
		// The same total profit both picks the caption text and drives the chart, so within one
		// update the two agree.
		Money profitOrLoss = option.getTotalProfit();
		String premiumText = profitOrLossText(profitOrLoss);
		String status = closeOutcomeText(closeResult);

		nameLabel.setText(status);
		priceLabel.setText(option.getStrike().getLabel());
		// The premium row shows the option's average cost as a signed amount, not the profit.
		String price = formatSignedAmount(option.getAverageCost());

		premiumValue.setText(price);
		typeLabel.setText(premiumText + ":");
		chart.update(profitOrLoss);
		ownedValue.setText(String.valueOf(option.getOpenQuantity()));
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);

		// Swing can call setFont from the superclass constructor, before the final label fields
		// are assigned; the null check skips styling in that case.
		if (nameLabel == null)
			return;

		// The primary font is bold and six points larger, capped at 36: a 14-point font gives 20,
		// and a 32-point font gives 36.
		Font primary = deriveFontBySizeAndStyle(
				font,
				min(font.getSize() + 6, 36),
				STYLE_BOLD);
		Font secondary = deriveFontByStyle(font,STYLE_BOLD);

		nameLabel.setFont(primary);
		priceLabel.setFont(primary);
		premiumLabel.setFont(font);
		premiumValue.setFont(secondary);
		typeLabel.setFont(font);
		chart.setFont(primary);
		ownedLabel.setFont(font);
		ownedValue.setFont(secondary);
	}

	public void applyTheme(LookSettings settings) {
		Color color = settings.getColor("foreground");

		nameLabel.setForeground(color);
		premiumLabel.setForeground(color);
		premiumValue.setForeground(color);
		typeLabel.setForeground(color);
		priceLabel.setForeground(settings.getColor("background light accent color"));
		ownedValue.setForeground(color);
		ownedLabel.setForeground(color);
		chart.setDefaultColor(color);
	}
}
