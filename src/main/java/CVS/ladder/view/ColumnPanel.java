/*
 * Two fixed sets of property names, one for the table font and one for the fields font, so the
 * same getters can reach either font's bold, size and family settings. The names match the
 * properties that MarketDepthPreferences.buildDefaults creates, and both places must change
 * together.
 */
package CVS.ladder.view;

enum ColumnPanel {
	TABLE("Font Bold", "Override Font Size", "font size", "Override Font Family", "Font Family"),
	FIELDS("Fields Font Bolded", "Fields Override Font Size", "Fields Font Size", "Fields Override Font Family",
		"Fields Font Family");

	private String boldKey;
	private String overrideSizeKey;
	private String sizeKey;
	private String overrideFamilyKey;
	private String familyKey;

	private ColumnPanel(String boldKey, String overrideSizeKey, String sizeKey, String overrideFamilyKey,
			String familyKey) {
		this.boldKey = boldKey;
		this.overrideSizeKey = overrideSizeKey;
		this.sizeKey = sizeKey;
		this.overrideFamilyKey = overrideFamilyKey;
		this.familyKey = familyKey;
	}

	final String getBoldKey() {
		return (boldKey);
	}

	final String getOverrideSizeKey() {
		return (overrideSizeKey);
	}

	final String getSizeKey() {
		return (sizeKey);
	}

	final String getOverrideFamilyKey() {
		return (overrideFamilyKey);
	}

	final String getFamilyKey() {
		return (familyKey);
	}

}
