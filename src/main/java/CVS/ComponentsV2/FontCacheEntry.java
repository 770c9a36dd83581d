/*
 * Holds one registered font with its family name, language and FontFamily, plus a last access time
 * that getFont refreshes. For entries whose family name equals the FontType.SYSTEM label, matches
 * ignores the requested family name and checks only language and FontFamily.
 */
package CVS.ComponentsV2;

import CVS.Language;

import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

class FontCacheEntry 
{
	private Date lastAccess;
	private Font font;
	private String familyName;
	private Language language;
	private FontFamily family;
	
	FontCacheEntry(Font font, String familyName, Language language, FontFamily family)
	{
		this.language = language;
		this.family = family;
		this.font = font;
		this.familyName = familyName;
		this.lastAccess = Calendar.getInstance().getTime();
	}
	
	public boolean matches(String fontFamily, Language language, FontFamily family)
	{
		if (isSystemFamily())
		{
			if (this.language.equals(language) && this.family.equals(family))
			{
				return true;
			}
		}
		else //CUSTOM
		{
			if (this.language.equals(language) && this.family.equals(family) 
				&& this.familyName.equals(fontFamily))
			{
				return true;
			}
		}
		return false;
	}
	
	public Font getFont()
	{
		lastAccess = Calendar.getInstance().getTime();		
		return font;
	}
	
	public boolean isExpired()
	{
		Calendar cal = Calendar.getInstance();
		// Expired means idle five minutes or more: the entry stays only while lastAccess is
		// strictly after now minus five minutes.
		cal.add(Calendar.MINUTE, -5);
		Date cutOff = cal.getTime();

		if (lastAccess.compareTo(cutOff) > 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean isSystemFamily()
	{
		return this.familyName.equals(FontType.SYSTEM.toString());
	}
}
