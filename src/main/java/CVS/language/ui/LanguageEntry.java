/*
 * Describes one selectable language: its Language value, its stored name, the font used to render
 * it, and the font specs found for it in configuration. Equality depends on the language alone, so
 * entries with different names or fonts still compare equal.
 */
package CVS.language.ui;

import CVS.Language;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Font;

class LanguageEntry {

	private Language language;
	private String name;
	private ObjectList fonts;
	private Font font;

	LanguageEntry(Language language, String name) {
		this.language = language;
		this.name = name;
		// Starts with the default plain font until setFont replaces it.
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fonts = new ObjectList();
	}

	public Language getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	/**
	 * Looks up a localized label keyed by the language's string form; toString performs the same
	 * lookup.
	 */
	public String getDisplayName() {
		String display_name = Messages.getMessage("General", language.toString());
		return display_name;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void addFontSpec(FontSpec fontSpec) {
		fonts.add(fontSpec);
	}

	/**
	 * Callers get a view rather than the list itself; entries are added only through addFontSpec.
	 */
	public ObjectListView getFontSpecs() {
		return fonts.getView();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof LanguageEntry)) {
			return false;
		} else {
			LanguageEntry other = (LanguageEntry)obj;
			return (language == other.language);
		}
	}

	@Override
	public String toString() {
		String display_name = Messages.getMessage("General", language.toString());
		return display_name;
	}
}
