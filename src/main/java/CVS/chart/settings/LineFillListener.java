package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a MedianLinePanel follow its check box; the string argument is ignored.
 */
class LineFillListener implements CheckListener {

	final MedianLinePanel owner;

	LineFillListener(MedianLinePanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setControlsEnabled(b);
	}
}
