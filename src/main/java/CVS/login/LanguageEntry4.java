/*
 * Holds a language's display name and the font used to draw it. The panel argument must be
 * non-null but is not stored.
 */
package CVS.login;

import java.awt.Font;
import java.util.Objects;

class LanguageEntry4 {
	private String name;
	private Font font;

	public LanguageEntry4(LoginFrame4 x, String name, Font font) {
		Objects.requireNonNull(x);
		this.name = name;
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public String getName() {
		return name;
	}
}
