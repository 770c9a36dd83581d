/*
 * Immutable pair of a language's display name and the font used to draw it; LanguageSelectorPanel
 * keeps one per configured language.
 */
package app.login.ui.panel;

import java.awt.Font;

class LanguageEntry {
    private final String name;
    private final Font font;
    
    public LanguageEntry(String name, Font font) {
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
