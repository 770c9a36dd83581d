/*
 * A process-wide registry of GroupIcons keyed by string, created on first use. FrameGroupMember
 * puts and removes its icons here. releaseInstance disposes every icon left and drops the
 * singleton, so the next getInstance starts with an empty cache.
 */
package frame.groups;

import CVS.collections.NullSafeHashtable;

import java.util.Collection;

import javax.swing.ImageIcon;

/**
 * Keeps a cache of all the GroupIcons mapped by a id.
 */
public class IconCache 
{
	private NullSafeHashtable icons;
	
	private static volatile IconCache instance = null;
	
	
	private IconCache()
	{
		icons = new NullSafeHashtable(1);
	}
	
	
	public static IconCache getInstance()
	{
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// other threads.
		if(instance == null)
		{
			synchronized(IconCache.class)
			{
				if(instance == null)
				{
					instance = new IconCache();
				}
			}
		}
		
		return instance;
	}
	
	
	public static void releaseInstance()
	{
		if(instance != null)
		{
			synchronized(IconCache.class)
			{
				if(instance != null)
				{
					// Icons still cached are disposed, so any member still holding one keeps a
					// disposed object.
					instance.clearIcons();
					instance = null;
				}
			}
		}
	}
	
	
	private void clearIcons()
	{
		if(icons != null)
		{
			if(icons.size() > 0)
			{
				for(GroupIcon icon : (Collection<GroupIcon>) icons.values())
				{
					if(icon != null)
						icon.dispose();
				}
			}
			
			icons.clear();
			icons = null;
		}
	}
	
	
	public void putIcon(String key, GroupIcon icon)
	{
		if(icons != null)
		{
			// A null key or icon is ignored. Once clearIcons has run, icons is null, so put and
			// remove do nothing and get returns null.
			if(key != null && icon != null)
			{
				icons.put(key, icon);
			}
		}
	}
	
	
	public void removeIcon(String key)
	{
		if(icons != null)
		{
			icons.remove(key);
		}
	}
	
	
	public ImageIcon getIcon(String key)
	{
		if(icons != null)
			return (GroupIcon) icons.get(key);
		
		return null;
	}
}
