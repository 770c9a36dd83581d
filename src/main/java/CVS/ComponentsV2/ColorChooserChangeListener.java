package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Change listener attached to the color chooser selection model so the panel
 * mirrors the selected color.
 */
class ColorChooserChangeListener implements ChangeListener
{
	/**
	 * Owning panel receiving the update.
	 */
	final ColorChooserPanel panel;
	
	/**
	 * Creates a change listener bound to the given panel.
	 * 
	 * @param panel
	 *            panel receiving the updated selection
	 */
	ColorChooserChangeListener(ColorChooserPanel panel) {
		// A missing panel fails here rather than on the first change event.
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The event itself is ignored; the panel reads the color from its chooser.
		panel.fireColorChanged();	
	}
}
