/*
 * Caches fonts in one map under keys built from a prefix ("SYS" for system fonts, "CVS" for
 * FallbackFont instances), an optional family, the name, the style format and the point size. Each
 * value is a CachedFont stamped with its last access time. Lookups refresh that stamp, and system
 * lookups also keep the last hit in lastLookup so a repeated request can skip the map and the
 * lock. The constructor attaches a FontCacheCleanupTask that calls evictStale to drop entries idle
 * for over two minutes. release clears the map and cancels that task, after which the get and put
 * methods do nothing.
 */
package CVS.ComponentsV2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class FontCache extends LifecycleObject
{
	/**
	 * Maps key strings from buildKey or buildKeyForFamily to CachedFont entries; every access
	 * happens inside synchronized (this).
	 */
	private HashMap cache = new HashMap();
	private FontCacheKey lastLookup;

	private FontCacheCleanupTask cleanupTask = null;

	public FontCache(FontFactory factory)
	{
		Objects.requireNonNull(factory);

		// Both timing arguments are 60000 ms; release cancels this task.
		cleanupTask = new FontCacheCleanupTask(this);
		//run every minute
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(cleanupTask, 60*1000, 60*1000);
	}

	@Override
	public void release()
	{
		if (this.isReleased2()) return;

		synchronized (this)
		{
			cache.clear();
		}

		cleanupTask.cancelSafely(); //stop cleanup task

		super.release();
	}

	/**
	 * get system font
	 */
	public Font getSystemFont(String name, int format, float sizeInPoints)
	{
		if (this.isReleased2()) return null;

		// try last font
		FontCacheKey last = lastLookup;
		// Copying the field to a local makes the null test and getFont use one object even if
		// another thread replaces lastLookup. A hit here skips updating lastAccessTime, so the
		// entry still ages toward eviction. matches compares the token with the current language
		// string, so a key stored by getSystemFont hits while the language is unchanged.
		if ((last != null) && (last.matches(name, format, sizeInPoints)))
			return last.getFont();

		Font result = null;
		// For example, name Arial, format 1 and size 12f give SYS_Arial_1_12.0.
		String key = buildKey("SYS", name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = (CachedFont) cache.get(key);
			if (entry != null)
			{
				entry.lastAccessTime = System.currentTimeMillis();
				this.lastLookup = new FontCacheKey(this, entry);
				result = entry.font;
			}
		}

		return result;
	}

	/**
	 * get system font for the specified family
	 */
	public Font getSystemFontForFamily(String fontFamily, String name, int format, float sizeInPoints)
	{
		if (this.isReleased2()) return null;

		// try last font
		FontCacheKey last = lastLookup;
		// Here the token must equal the passed fontFamily, which is what the store below records
		// as token.
		if ((last != null) && (last.matchesFamily(fontFamily, name, format, sizeInPoints)))
			return last.getFont();

		Font result = null;
		// A null or empty family gives the same key as getSystemFont, so those entries are shared.
		String key = buildKeyForFamily("SYS", fontFamily, name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = (CachedFont) cache.get(key);
			if (entry != null)
			{
				entry.lastAccessTime = System.currentTimeMillis();
				this.lastLookup = new FontCacheKey(this, fontFamily, entry);
				result = entry.font;
			}
		}

		return result;
	}

	/**
	 * add a newly created system font to the cache
	 */
	public void putSystemFont(String name, int format, float sizeInPoints, Font font)
	{
		if (this.isReleased2()) return;
		
		String key = buildKey("SYS", name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = new CachedFont(this);
			entry.font = font;
			entry.lastAccessTime = System.currentTimeMillis();
			// put replaces any entry under the same key, which resets its age.
			cache.put(key, entry);
		}
	}

	/**
	 * add a newly created system font to the cache for the specified family 
	 */
	public void putSystemFontForFamily(String fontFamily, String name, int format, float sizeInPoints, Font font)
	{
		if (this.isReleased2()) return;
		
		String key = buildKeyForFamily("SYS", fontFamily, name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = new CachedFont(this);
			entry.font = font;
			entry.lastAccessTime = System.currentTimeMillis();
			cache.put(key, entry);
		}
	}

	/**
	 * get CVS Font instance, if available
	 */
	public FallbackFont getCvsFont(String name, int format, float sizeInPoints)
	{
		if (this.isReleased2()) return null;
		
		FallbackFont result = null;
		String key = buildKey("CVS", name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = (CachedFont) cache.get(key);
			if (entry != null)
			{
				entry.lastAccessTime = System.currentTimeMillis();
				// The cast holds because only putCvsFont and putCvsFontForFamily, which take
				// FallbackFont, write CVS-prefixed keys.
				result = (FallbackFont) entry.font;
			}
		}

		return result;
	}

	/**
	 * get CVS Font instance, if available and if it is for the passed font family
	 */
	public FallbackFont getCvsFontForFamily(String fontFamily, String name, int format, float sizeInPoints)
	{
		if (this.isReleased2()) return null;
		
		FallbackFont result = null;
		String key = buildKeyForFamily("CVS", fontFamily, name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = (CachedFont) cache.get(key);
			if (entry != null)
			{
				entry.lastAccessTime = System.currentTimeMillis();
				result = (FallbackFont) entry.font;
			}
		}

		return result;
	}

	/**
	 * add a newly created CVSfont to the cache
	 */
	public void putCvsFont(String name, int format, float sizeInPoints, FallbackFont font)
	{
		if (this.isReleased2()) return;
		
		String key = buildKey("CVS", name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = new CachedFont(this);
			entry.font = font;
			entry.lastAccessTime = System.currentTimeMillis();
			cache.put(key, entry);
		}
	}

	/**
	 * add a newly created CVSFont to the cache for the specified font family
	 */
	public void putCvsFontForFamily(String fontFamily, String name, int format, float sizeInPoints, FallbackFont font)
	{
		if (this.isReleased2()) return;
		
		String key = buildKeyForFamily("CVS", fontFamily, name, format, sizeInPoints);
		synchronized (this)
		{
			CachedFont entry = new CachedFont(this);
			entry.font = font;
			entry.lastAccessTime = System.currentTimeMillis();
			cache.put(key, entry);
		}
	}

	/**
	 * generate a key
	 */
	private String buildKey(String type, String name, int format, float sizeInPoints)
	{
		StringBuffer key = new StringBuffer(type);
		key.append('_');
		key.append(name);
		key.append('_');
		key.append(format);
		key.append('_');
		key.append(sizeInPoints);
		return key.toString();
	}

	/**
	 * generate a key for the specified font family
	 */
	private String buildKeyForFamily(String type, String fontFamily, String name, int format, float sizeInPoints)
	{
		if (fontFamily == null || fontFamily.length() == 0)
			return buildKey(type, name, format, sizeInPoints);

		StringBuffer key = new StringBuffer(type);
		key.append('_');
		key.append(fontFamily);
		key.append('_');
		key.append(name);
		key.append('_');
		key.append(format);
		key.append('_');
		key.append(sizeInPoints);
		return key.toString();
	}

	/**
	 * Removes all expired entries from the cache.
	 */
	final void evictStale()
	{
		synchronized (this)
		{
			long now = System.currentTimeMillis();
			long secondsIdle = 2; //2 minuten lifetime!
			// 2 * 1000 * 60 = 120000 ms; the test below is strictly greater, so an entry idle
			// exactly two minutes stays.
			long maxCacheTimeInMS = secondsIdle * 1000 * 60;
			// Keys are collected first and removed afterwards, since removing from the HashMap
			// while iterating its entry set would throw ConcurrentModificationException.
			ObjectList cleanup = new ObjectList(cache.size());
	
			Set caches = cache.entrySet();
	
			for (Iterator iter = caches.iterator(); iter.hasNext();)
			{
				Map.Entry cacheEntry = (Map.Entry) iter.next();
				CachedFont font = (CachedFont) cacheEntry.getValue();
				if (now - font.lastAccessTime > maxCacheTimeInMS)
				{
					cleanup.add(((String) cacheEntry.getKey()));
				}
			}

			for (int i=0;i<cleanup.size();i++)
			{
				String curKey = (String)cleanup.get(i);
				cache.remove(curKey);
			}
			cleanup.release();
	
			// just check the last lookup (if existent) to see if it is too old
			FontCacheKey lastFont = lastLookup;
			if (lastFont != null)
			{
				// The shortcut's entry may already have left the map, so it is aged separately to
				// stop it being returned after eviction.
				if (now - lastFont.entry.lastAccessTime > maxCacheTimeInMS)
				{
					lastLookup = null;
				}
			}
		}
	}

	/**
	 * Clears the cache.
	 */
	public void clear()
	{
		synchronized(this)
		{
			// lastLookup is left as is, so a repeated system lookup may still be answered by the
			// shortcut until evictStale drops it.
			cache.clear();
		}
	}
}
