/*
 * Holds a language's name and the font to show it in; the parent frame is only checked for null
 * and is not kept.
 */
package CVS.login;

import java.awt.Font;
import java.util.Objects;

class LanguageEntry3 {
	private String name;
	private Font font;
	
	public LanguageEntry3 (final LoginFrame2 parentFrame, final String name, final Font font) {
		super ();
		Objects.requireNonNull (parentFrame);
		this.name = name;
		this.font = font;
		return;
	}
	
	public Font getFont () {
		return font;
	}
	
	public String getName () {
		return name;
	}
}
