/*
 * Header panel that shows a contract's exchange code and tick value, in one of two layouts chosen
 * by ProductConfig's product type. When the type is 19, the panel holds two link bars stacked in a
 * two-row grid. Otherwise it holds label and value pairs in a GridBagLayout, and the tick row is
 * added only when the mode is not NONE. updateContract fills in the value labels, and applyFonts
 * styles and sizes them from the theme. applyFonts branches on the same product-type check as the
 * constructor, so it only touches components that the chosen layout created.
 */
package CVS.contractview;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.contract.Money;
import CVS.contract.Security;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

class ContractHeaderPanel extends ComponentPanel {
	private AssetClassLink linkBar;
	private SettlementsLink buttonBar;

	private AutoSizeLabel exchangeLabel;
	private AutoSizeLabel exchangeValue;

	private AutoSizeLabel tickLabel;
	private AutoSizeLabel tickValue;

	private HeaderMode mode;

	public ContractHeaderPanel(LookSettings theme, HeaderMode mode) {
		// A null mode is stored as NONE, so later mode comparisons never see null.
		this.mode = mode == null ? HeaderMode.NONE : mode;

		if (ProductConfig.getProductType() == 19) {
			buildLinkLayout(theme);
		} else {
			buildGridLayout(theme);
		}

		// Runs after the layout is built, because applyFonts dereferences the components that the
		// layout created.
		applyFonts(theme);
	}

	@Override
	public void close() {
		if (canClose()) {
			return;
		}

		if (linkBar != null) {
			linkBar.dispose();
		}

		if (buttonBar != null) {
			buttonBar.dispose();
		}

		super.close();
	}

	private void buildLinkLayout(LookSettings theme) {
		linkBar = new AssetClassLink(theme);
		buttonBar = new SettlementsLink(theme);

		// Two equal rows: the asset-class link bar on top and the settlements bar beneath.
		setLayout(new GridLayout(2, 1));

		add(linkBar);
		add(buttonBar);

		setOpaque(false);
	}

	private void buildGridLayout(LookSettings theme) {
		exchangeLabel = new AutoSizeLabel("Exchange:");
		// Value labels show "-" until updateContract supplies a contract.
		exchangeValue = new AutoSizeLabel("-");

		tickLabel = new AutoSizeLabel("Tick Value:");
		tickValue = new AutoSizeLabel("-");

		setOpaque(false);

		exchangeLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		exchangeValue.setForeground(theme.getColor(ThemeColor.HEADER_VALUES));

		tickLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
		tickValue.setForeground(theme.getColor(ThemeColor.HEADER_VALUES));

		setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		constraints.gridx = 0;
		constraints.gridy = 0;

		constraints.weightx = 1;
		constraints.weighty = 1;

		add(exchangeLabel, constraints);

		constraints.gridx = 1;

		add(exchangeValue, constraints);

		// The tick row is not added in NONE mode, but its labels are still created, so applyFonts
		// can style them without null checks.
		if (mode != HeaderMode.NONE) {
			constraints.gridx = 0;
			constraints.gridy = 1;

			add(tickLabel, constraints);

			constraints.gridx = 1;

			add(tickValue, constraints);
		}
	}

	public void updateContract(Security contract) {
		// These null checks cover the link layout, where the label fields are never assigned.
		if (exchangeValue != null) {
			exchangeValue.setText(contract == null ? "-" : contract.getShortCode());
		}

		if (tickValue != null) {
			if (contract == null) {
				tickValue.setText("-");
			} else {
				Money price = contract.getPrice();

				// The tick value is the price amount times the yield value in OPTIONS mode, or
				// times the rate value otherwise, and the Money object formats the result; for
				// example, amount 12.5 with rate value 10 gives 125.
				String value = price.format(price.getAmount()
						* (mode == HeaderMode.OPTIONS ? contract.getYieldValue() : contract.getRateValue()));
				tickValue.setText(value);
			}
		}
	}

	public void applyFonts(LookSettings theme) {
		if (ProductConfig.getProductType() != 19) {
			int padding = 0;

			exchangeLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
			exchangeLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));

			tickLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
			tickLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));

			FontMetrics metrics = FallbackFont.getMetrics(theme.getFont(ThemeFont.HEADER_LABELS));

			// Width fits six 'W' glyphs plus 35 pixels; for example, a 9-pixel W gives 6*9+35 =
			// 89. Height is the font height plus 6.
			int width = (5 + 1) * metrics.charWidth('W') + 35;
			padding += width;

			int height = metrics.getHeight() + 6;

			exchangeLabel.setFixedSize(width, height);
			tickLabel.setFixedSize(width, height);

			exchangeValue.setFont(theme.getFont(ThemeFont.HEADER_VALUES));
			exchangeValue.setForeground(theme.getColor(ThemeColor.HEADER_VALUES));

			tickValue.setFont(theme.getFont(ThemeFont.HEADER_VALUES));
			tickValue.setForeground(theme.getColor(ThemeColor.HEADER_VALUES));

			metrics = FallbackFont.getMetrics(theme.getFont(ThemeFont.HEADER_VALUES));

			// Value labels are sized the same way, using the value font's metrics.
			width = (5 + 1) * metrics.charWidth('W') + 35;
			padding += width;

			height = metrics.getHeight() + 6;

			exchangeValue.setFixedSize(width, height);
			tickValue.setFixedSize(width, height);

			// padding adds a 15-pixel gap to the label and value widths (e.g. 89+89+15 = 193), and
			// moveBy receives that total together with two rows of value height.
			padding += 15;

			moveBy(padding, height * 2);
		} else {
			linkBar.setFont(theme.getFont(ThemeFont.HEADER_LINKS));
			buttonBar.setFont(theme.getFont(ThemeFont.HEADER_LINKS));
		}
	}
}
