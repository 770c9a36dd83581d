package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a RaysSettingsPanel follow its check box; the string argument is ignored.
 */
class RayFillListener implements CheckListener {

	final RaysSettingsPanel owner;

	RayFillListener(RaysSettingsPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setControlsEnabled(b);
	}
}
