package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a CircleSettingsPanel follow its check box; the string argument is ignored.
 */
class CircleEnabledListener implements CheckListener {

	final CircleSettingsPanel owner;

	CircleEnabledListener(CircleSettingsPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setCircleControlsEnabled(b);
	}
}
