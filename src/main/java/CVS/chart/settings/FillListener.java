package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a FillColorPanel follow its check box; the string argument is ignored.
 */
class FillListener implements CheckListener {

	final FillColorPanel owner;

	FillListener(FillColorPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setControlsEnabled(b);
	}
}
