/*
 * A pinned toolbar action for one group member, holding its account and LinkRole and keeping a
 * small and a large GroupIcon in step with them. The icons are registered in the shared IconCache
 * under keys built from the member key. The action's smallIcon and largeIcon fields point at those
 * keys only outside NEUTRAL mode. Any change of account or mode updates both icons through
 * updateIcons, and dispose unregisters and releases them.
 */
package frame.groups;

import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.workspace.LinkRole;
import CVS.M.linked.LinkedGroup;

import java.awt.Color;

/**
 * Keeps the information of the account group associated to each frame.
 */
public class FrameGroupMember extends ToolbarAction
{
	private boolean disposed;
	
	private GroupIcon smallIcon2;
	private GroupIcon largeIcon2;
	private String smallIconKey;
	private String largeIconKey;
	
	/** Mode */
	private LinkRole mode;
	
	/** Account of the group member */
	private LinkedGroup account;
	
	
	public FrameGroupMember(String key, LinkedGroup account, LinkRole mode, String tip)
	{
		super(key, tip, null, null, null);
		
		this.account = account;
		this.mode = mode;
		this.tooltip = tip;
		
		// The keys must be set before the setMode call below, which uses them for the action
		// fields and to create and register the icons.
		smallIconKey = key + "_smallIcon";
		largeIconKey = key + "_largeIcon";
		
		this.pinned = true;
		this.visible = false;
		
		// Runs updateIcons, so both GroupIcons exist and are cached from construction, even in
		// NEUTRAL mode.
		setMode(mode);
	}
	
	
	public void dispose()
	{
		if(!disposed)
		{
			disposed = true;
			
			// Remove from cache
			IconCache.getInstance().removeIcon(smallIconKey);
			IconCache.getInstance().removeIcon(largeIconKey);
			
			// Release icons
			if(smallIcon2 != null)
			{
				smallIcon2.dispose();
				smallIcon2 = null;
			}
			
			if(largeIcon2 != null)
			{
				largeIcon2.dispose();
				largeIcon2 = null;
			}
			
			smallIconKey = null;
			largeIconKey = null;
			
			this.mode = null;
			this.account = null;
		}
	}
	
	
	public void setAccount(LinkedGroup account)
	{
		this.account = account;
		
		updateIcons(this.account, mode);
	}
	
	
	public LinkedGroup getAccount()
	{
		return this.account;
	}
	
	
	public void setMode(LinkRole mode)
	{
		this.mode = mode;
		
		if(mode == LinkRole.NEUTRAL)
		{
			// NEUTRAL disables the action and unsets its icon keys, but the GroupIcons are still
			// updated and stay in the cache.
			setEnabled(false);
			this.smallIcon = null;
			this.largeIcon = null;
		}
		else
		{
			setEnabled(true);
			this.smallIcon = smallIconKey;
			this.largeIcon = largeIconKey;
		}
		
		updateIcons(this.account, this.mode);
	}
	
	
	private void updateIcons(LinkedGroup account, LinkRole mode)
	{
		// A null account gives a null fill color.
		Color color = null;
		if(account != null)
		{
			color = account.getColor();
		}
		
		if(smallIcon2 == null)
		{
			// The first call creates and caches each icon; later calls recolor and change the mode
			// on the same instances, so the cached objects stay the same.
			smallIcon2 = new GroupIcon(smallIconKey, color, mode, true);
			IconCache.getInstance().putIcon(smallIconKey, smallIcon2);
		}
		else
		{
			smallIcon2.setColor(color);
			smallIcon2.setMode(mode);
		}
		
		if(largeIcon2 == null)
		{
			largeIcon2 = new GroupIcon(largeIconKey, color, mode, false);
			IconCache.getInstance().putIcon(largeIconKey, largeIcon2);
		}
		else
		{
			largeIcon2.setColor(color);
			largeIcon2.setMode(mode);
		}
	}
}
