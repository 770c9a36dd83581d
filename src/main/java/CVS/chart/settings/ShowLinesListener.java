package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the line controls of a WaveSettingsPanel follow its check box; the string argument is ignored.
 */
class ShowLinesListener implements CheckListener {

	final WaveSettingsPanel owner;

	ShowLinesListener(WaveSettingsPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setLineControlsEnabled(b);
	}
}
