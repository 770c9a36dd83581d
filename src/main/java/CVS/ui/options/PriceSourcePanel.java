/*
 * Lets the user choose between the current price and the settlement price as the price source for
 * greeks settings. Two radio buttons share one RadioGroup. loadSettings and saveSettings move the
 * choice between the buttons and a GreeksSettings object.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * Implementation of the panel containing and managing radio buttons related to
 * price source.
 */
class PriceSourcePanel extends ComponentPanel {
	private RadioButton currentPriceButton =
			new RadioButton("", Messages.getMessage("Options", "id_prefs_use_current_price"));
	private RadioButton settlementButton =
			new RadioButton("", Messages.getMessage("Options", "id_prefs_use_settlement"));

	/**
	 * Constructs PriceSourcePanel.
	 */
	public PriceSourcePanel() {
		super();
		RadioGroup group = new RadioGroup();
		group.addRadio(currentPriceButton);
		group.addRadio(settlementButton);
		// Current price stays selected until loadSettings runs.
		currentPriceButton.setSelected(true);
		setLayout(new GridLayout(1, 2));
		add(currentPriceButton);
		add(settlementButton);
		TitledBorder b = BorderFactory.createTitledBorder(Messages
				.getMessage("Options", "id_prefs_vol_calc_area"));
		b.setTitleFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		this.setBorder(b);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Returns without disposing anything when canClose() reports true; otherwise the buttons
		// are disposed before the panel.
		if (canClose()) {
			return;
		}
		currentPriceButton.dispose();
		settlementButton.dispose();
		super.dispose();
	}

	/**
	 * Loads settings.
	 *
	 * @param settings to load
	 */
	public void loadSettings(GreeksSettings settings) {
		// Any price type other than CURRENT selects the settlement button.
		if (settings.getPriceType() == PriceType.CURRENT) {
			currentPriceButton.setSelected(true);
		} else {
			settlementButton.setSelected(true);
		}
	}

	public void saveSettings(GreeksSettings settings) {
		// Only CURRENT or SETTLEMENT can be saved.
		settings.setPriceType(currentPriceButton.isSelected() ?
				PriceType.CURRENT : PriceType.SETTLEMENT);
	}
}
