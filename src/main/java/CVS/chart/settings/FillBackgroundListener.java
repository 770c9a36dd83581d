package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Makes the fill controls of a FillColorPropertiesDialog follow its check box; the string argument is ignored.
 */
class FillBackgroundListener implements CheckListener {

	final FillColorPropertiesDialog owner;

	FillBackgroundListener(FillColorPropertiesDialog owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setFillEnabled(b);
	}
}
