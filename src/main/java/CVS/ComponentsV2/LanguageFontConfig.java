/*
 * Holds one language's entry from the available-languages file: its display name, default font
 * size and font file. The package-private fontNames holds each font id in file order and is filled
 * directly by FontSettings.
 */
package CVS.ComponentsV2;

import CVS.Language;
import CVS.collections.ObjectList;

public class LanguageFontConfig {
    private Language language;
    private int defaultFontSize;
    private String name;
    private String fontFile;
    ObjectList fontNames;

    public LanguageFontConfig(Language language) {
        this.language = language;
        this.fontNames = new ObjectList();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultFontSize(int defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public String getFontFile() {
        return fontFile;
    }
}
