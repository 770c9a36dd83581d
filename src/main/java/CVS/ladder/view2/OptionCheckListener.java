package CVS.ladder.view2;

import CVS.FeatureGate;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.Property;

import java.util.Objects;

/** Enables or disables dependent options when an option checkbox changes */
class OptionCheckListener implements CheckListener {

	final ProfitLossPreferencesPane panel;

	OptionCheckListener(ProfitLossPreferencesPane panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	/**
	 * Commands are matched by identity with these literals. Only "id_use_same_account" is compared
	 * with equals, and unknown commands do nothing.
	 */
	@Override
	public void checkPerformed(String command, boolean value) {
		if(command == "Use Icons") { // Identity comparison is intended
			this.panel.preferences.getEditor("Icon Buttons Gap").setEnabled(value);
			this.panel.preferences.getEditor("Buttons' Icons").setEnabled(value);
		} else if (command == "Remove gaps in Bid/Ask") { // Identity comparison is intended
			// Fill gaps in bid/ask
			Property p = this.panel.preferences.getSettings().getProperty("Fill gaps in Bid/Ask");
			// The stored property is the inverse of the checkbox: checking "Remove gaps" sets
			// "Fill gaps" to false.
			p.setValue(Boolean.valueOf(!value));
			// Limit gaps in bid/ask
			this.panel.preferences.getEditor("Limit gaps in Bid/Ask").setEnabled(!value);
			this.panel.gapsLabel.setEnabled(!value);
		} else if (command == "Override Default Quantity") { // Identity comparison is intended
			// "Override Default Quantity"
			this.panel.overrideQtyField.setEnabled(value);
			// "Temporarily set quantity by clicking on Positions"
			Property sliderAdj = this.panel.preferences.getSettings().getProperty("Temporarily set quantity by clicking on Pos");
			// When the override is off, the dependent option is both disabled and reset to false,
			// so it cannot stay set while hidden.
			sliderAdj.setDisabled(!value);
			if (!value) {
				sliderAdj.setValue(Boolean.FALSE);
			}
		} else if (command == "Override Default Account") { // Identity comparison is intended
			Property p = this.panel.preferences.getSettings().getProperty("Override Default Account");
			p.setValue(Boolean.valueOf(value));
			this.panel.useSameAccount.setEnabled(value);
			//if the override account is unchecked then "use same account must be unchecked"
			if(!value) {
				p = this.panel.preferences.getSettings().getProperty("id_use_same_account");
				p.setValue(Boolean.valueOf(value));
			}
		} else if(command.equals("id_use_same_account")){
				Property p = this.panel.preferences.getSettings().getProperty("id_use_same_account");
				p.setValue(Boolean.valueOf(value));
		} else if (command == "Continuously Recenter Ladder") { // Identity comparison is intended
			// The pause controls follow the checkbox only on pro accounts. The order menu controls
			// depend separately on pause indicator availability.
			if (FeatureGate.hasProAccount()) {
				this.panel.pauseIndicator.setEnabled(value);
				this.panel.pauseOn.setEnabled(value);
				this.panel.pauseOff.setEnabled(value);
			}
			// If feature enabled, enable related properties
			if (this.panel.preferences.isPauseIndicatorAvailable()) {
				this.panel.orderMenuLabel.setEnabled(value);
				this.panel.orderMenuOn.setEnabled(value);
				this.panel.orderMenuOff.setEnabled(value);
			}
		} else if (command == "Show Mini Chart") { // Identity comparison is intended
			this.panel.leftSide.setEnabled(value);
			this.panel.rightSide.setEnabled(value);
		} else if (command == "Show Volume Column") { // Identity comparison is intended
			this.panel.preferences.getEditor("Volume Level Color").setEnabled(value);
			this.panel.preferences.getEditor("Show Volume Number").setEnabled(value);
		} else if (command == "Show Trades Column") { // Identity comparison is intended
			this.panel.preferences.getEditor("Ticks Level Color").setEnabled(value);
			this.panel.preferences.getEditor("Show Trades Number").setEnabled(value);
		} else if (command == "Should limit displayed depth") { // Identity comparison is intended
			// Reads the stored property rather than the value argument.
			boolean limitValue = (Boolean)this.panel.preferences.getSettings().getProperty("Should limit displayed depth").getValue();
			this.panel.preferences.setDepthLimitEnabled(limitValue);
		} else if (command == "Override Lifetime") { // Identity comparison is intended
			this.panel.dayLifetime.setEnabled(value);
			this.panel.gtcLifetime.setEnabled(value);
		}
	}

}
