package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a ArcSettingsPanel follow its check box; the string argument is ignored.
 */
class ArcEnabledListener implements CheckListener {

	final ArcSettingsPanel owner;

	ArcEnabledListener(ArcSettingsPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setArcControlsEnabled(b);
	}
}
