/*
 * Forwards each check change of the fill-background box to the owning BaseStylePanel, which
 * enables or disables its fill controls to match the new checked state.
 */
package CVS.chart.settings;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

public class FillEnableListener implements CheckListener {

	final BaseStylePanel owner;

	protected FillEnableListener(BaseStylePanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(final String s, final boolean b) {
		owner.setControlsEnabled(b);
	}
}
