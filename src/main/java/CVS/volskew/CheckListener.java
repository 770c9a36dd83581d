/*
 * Passes each checkbox toggle's message to the panel's onCommand and ignores the selected flag;
 * the panel must not be null.
 */
package CVS.volskew;

import java.util.Objects;

class CheckListener implements
        CVS.ComponentsV2.listener.CheckListener {

	final VolSkewPanel panel;

	CheckListener(VolSkewPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void checkPerformed(String aMessage, boolean aSelected) {
		panel.onCommand(aMessage);
	}
}
