/*
 * Holds one font file name that a LanguageEntry lists for its language.
 */
package CVS.language.ui;

class FontSpec {

	private String fontName;

	FontSpec(String name) {
		fontName = name;
	}

	public String getFontName() {
		return fontName;
	}
}
