/*
 * Callback for value changes; it carries no data, so receivers must read the field again
 * themselves.
 */
package app.ui.input;

public interface ChangeListener2 {

	public void changed();
}
