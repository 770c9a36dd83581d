package CVS.mdp.wizard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.quotes.AdapterType;

import java.util.Objects;

/**
 * Base class for a single-screen step panel, contained by the wizard.
 */
public abstract class WizardStep extends ComponentPanel {

	/**
	 * Never null; the constructor rejects null.
	 */
	final WizardStepFactory factory;

	public WizardStep(WizardStepFactory factory) {
		this.factory = Objects.requireNonNull(factory);
	}

	/**
	 * Returns false when input is rejected. ConnectionSettingsStep does this for a blank user name
	 * or password.
	 */
	public abstract boolean save(AdapterType owner);

	public abstract void load(AdapterType owner);

}
