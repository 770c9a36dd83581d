/*
 * An immutable set of button colours. The shorter constructors leave every colour they do not take
 * as null. hoverColor and pressedColor are stored but have no getters, so only the normal, active,
 * text and disabled-text colours reach buttons. Callers receive null for any colour a subclass did
 * not supply.
 */
package CVS.ui.table.renderer.button;

import java.awt.Color;

abstract class ColorScheme {

	private final Color normalColor;
	private final Color activeColor;
	private final Color hoverColor;
	private final Color pressedColor;
	private final Color textColor;
	private final Color disabledTextColor;

	protected ColorScheme(Color normalColor, Color activeColor) {
		// Only the normal and active colours are set. Both text colours are null.
		this(normalColor, activeColor, null, null, null, null);
	}

	protected ColorScheme(Color normalColor, Color activeColor, Color textColor, Color disabledTextColor) {
		this(normalColor, activeColor, null, null, textColor, disabledTextColor);
	}
	
	protected ColorScheme(Color normalColor, Color activeColor, Color hoverColor, Color pressedColor, Color textColor, Color disabledTextColor) {
		this.normalColor = normalColor;
		this.activeColor = activeColor;
		this.hoverColor = hoverColor;
		this.pressedColor = pressedColor;
		this.textColor = textColor;
		this.disabledTextColor = disabledTextColor;
	}

	public Color getNormalColor() {
		return this.normalColor;
	}

	public Color getActiveColor() {
		return this.activeColor;
	}

	public Color getTextColor() {
		return this.textColor;
	}

	public Color getDisabledTextColor() {
		return this.disabledTextColor;
	}
}
