package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a FillColorPropertiesPanel follow its check box; the string argument is ignored.
 */
class FillBackgroundPanelListener implements CheckListener {

	final FillColorPropertiesPanel owner;

	FillBackgroundPanelListener(FillColorPropertiesPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setFillEnabled(b);
	}
}
