package CVS.ComponentsV2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Focus listener that tracks focus in and focus out on the combo editor.
 * <p>
 * The tracker keeps the current focus state and lets the combo's
 * {@link PopupDelayGate} record the time of the last focus gain.
 */
class FocusTracker implements FocusListener
{
	/**
	 * Current logical focus state of the editor.
	 */
	private boolean focused;
	/**
	 * Owner combo box.
	 */
	final TextComboBox comboBox;
	
	/**
	 * Creates a new tracker bound to the given combo box.
	 *
	 * @param comboBox owner combo box
	 */
	FocusTracker(TextComboBox comboBox) {
		Objects.requireNonNull(comboBox);
		this.comboBox = comboBox;
	}
	
	@Override
	public void focusGained(FocusEvent arg0) {
		focused = true;
		// Each focus gain restarts the one-second popup delay before the subclass hook runs.
		comboBox.popupDelayGate.recordFocusTime();
		comboBox.onFocusGained();
	}
	
	@Override
	public void focusLost(FocusEvent arg0) {
		focused = false;
		// Clearing the timestamp means the next check made without a new focus gain counts as
		// elapsed.
		comboBox.popupDelayGate.reset();
		comboBox.onFocusLost();
	}
	
	/**
	 * Returns the current logical focus state.
	 *
	 * @return true when the editor is currently focused
	 */
	public boolean isFocused() {
		return focused;
	}
}
