/*
 * Pairs a language's display name with the font that draws it; the login frame keeps one of these
 * for each language.
 */
package CVS.login;

import java.awt.Font;
import java.util.Objects;

class LanguageEntry2 {
    private String name;
    private Font font;

    public LanguageEntry2 (final LoginFrame owner, final String name, final Font font) {
        super();

        // The owner is only checked, never stored.
        Objects.requireNonNull (owner);

        this.name = name;
        this.font = font;
    }

    public Font getFont () {
        return this.font;
    }

    public String getName () {
        return this.name;
    }

}
