/*
 * Keeps FontCacheEntry objects in a list that findFont scans in insertion order, returning the
 * first match and refreshing its access time. addFont never checks for duplicates, so earlier
 * entries win. A FontRegistryCleanupTask attached with timing arguments 0 and 300000 ms calls
 * evictExpired.
 */
package CVS.ComponentsV2;

import CVS.Language;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

import java.awt.Font;

class FontRegistry
{
	private ObjectList fonts = new ObjectList();
	public FontRegistry()
	{
		//run every 5 minutes
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(
			new FontRegistryCleanupTask(this), 0, 5*60*1000);
		
	}

	/**
	 * finds a font
	 */
	public synchronized Font findFont(String fontfamily, Language language, FontFamily family)
	{
		Font result = null;
		for (int i=0;i< fonts.size();i++)
		{
			FontCacheEntry curFont = (FontCacheEntry) fonts.get(i);
			if (curFont.matches(fontfamily,language, family))
			{
				result = curFont.getFont();
				break;
			}
		}
		return result;
	}
	
	public synchronized void addFont(Font f, String fontFamily, Language language, FontFamily family)
	{
		fonts.add(new FontCacheEntry(f, fontFamily, language, family));
	}
	
	final synchronized void evictExpired()
	{
		// Walking backwards keeps removals from shifting entries still to be visited.
		for (int i=fonts.size()-1;i>=0;i--)
		{
			FontCacheEntry font = (FontCacheEntry) fonts.get(i);
			if (font.isExpired())
			{
				fonts.removeRange (i, 1);
			}
		}
	}
}
