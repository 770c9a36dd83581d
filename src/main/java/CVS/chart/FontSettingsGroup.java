/*
 * Names, for each font group, the five settings properties that FontSettingsAdapter reads and
 * writes: bold, size override flag, size, family override flag and family. SCALES and INFO use
 * separate properties defined in ChartSettings3, so changing one group leaves the other untouched.
 */
package CVS.chart;

enum FontSettingsGroup
{
	INFO("", "Info Override Font Size", "Info font size", "Info Override Font Family", "Info Font Family"),
	SCALES("Font bold", "Override Font Size", "Font size", "Override Font Family", "Font Family");
	
	private final String boldKey;
	private final String overrideSizeKey;
	private final String sizeKey;
	private final String overrideFamilyKey;
	private final String familyKey;
		
	/**
	 * The argument order must match the getters. Swapping two strings silently points an adapter
	 * at another property.
	 */
	FontSettingsGroup(String boldKey, String overrideSizeKey, String sizeKey, String overrideFamilyKey, String familyKey)
	{
		this.boldKey = boldKey;
		this.overrideSizeKey = overrideSizeKey;
		this.sizeKey = sizeKey;
		this.overrideFamilyKey = overrideFamilyKey;
		this.familyKey = familyKey;
	}
	
	final String getBoldKey()
	{
		return(boldKey);
	}

	final String getOverrideSizeKey()
	{
		return(overrideSizeKey);
	}

	final String getSizeKey()
	{
		return(sizeKey);
	}

	final String getOverrideFamilyKey()
	{
		return(overrideFamilyKey);
	}

	final String getFamilyKey()
	{
		return(familyKey);
	}
}
