/*
 * Tracks an ordered list of FrameGroupMember entries for one named group, treating the first entry
 * as the master and later entries as slaves. addMember appends entries with a generated key and
 * the group's current mode. Entries are looked up by key or by account name, and removed one at a
 * time, all but the first, or all at once on dispose. setMode pushes the shared LinkRole to every
 * member, and the icon getters build fresh lists for display. The member list is created on the
 * first add and released and nulled on dispose, so most methods check it for null and emptiness
 * first.
 */
package frame.groups;

import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.LinkRole;
import CVS.M.linked.LinkedGroup;

import java.util.Iterator;

/**
 * Keeps the information of the account group associated to each 
 * frame and the master / slave connection.
 */
public class FrameGroup
{
	/**
	 * Set by the first dispose call so any later call does nothing.
	 */
	private boolean disposed;
	
	/** Name of the group (used in the ext_frame_group_<group name>_num keys) */
	private String groupName;
	
	/** Frames regarding this group */
	private ObjectList frames;
	
	/** Indicates if the linked frames are master or slaves */
	private LinkRole mode;
	
	/** Used to have a unique member key */
	private int nextId;
	
	
	/**
	 * Starts in NEUTRAL mode with no member list; the first addMember creates the list.
	 */
	public FrameGroup(String name)
	{
		this.groupName = name;
		this.mode = LinkRole.NEUTRAL;
	}
	
	
	public void dispose()
	{
		if(!disposed)
		{
			disposed = true;
			
			groupName = null;
			mode = null;
			
			// Members are disposed before the list is released; an empty list is left as is and
			// not released.
			if(frames != null && frames.size() > 0)
			{
				for(FrameGroupMember member : (Iterable<FrameGroupMember>) frames)
				{
					member.dispose();
				}
				
				frames.release();
				frames = null;
			}
		}
	}
	
	
	/**
	 * The first member is the one treated as master; with no members the call does nothing.
	 */
	public void setMasterAccount(LinkedGroup account)
	{
		if(frames != null && frames.size() > 0)
		{
			FrameGroupMember member = (FrameGroupMember) frames.first();
			member.setAccount(account);
		}
	}
	
	
	public void setAccount(String key, LinkedGroup account)
	{
		if(key != null)
		{
			if(frames != null && frames.size() > 0)
			{
				for(FrameGroupMember member : (Iterable<FrameGroupMember>) frames)
				{
					// Keys come from nextGroupName, which never repeats an id within a group, so
					// at most one member matches; the loop still visits the rest.
					if(member.key.equals(key))
					{
						member.setAccount(account);
					}
				}
			}
		}
	}
	
	
	public void clearAccount(LinkedGroup account)
	{
		if(account != null)
		{
			if(frames != null && frames.size() > 0)
			{
				for(FrameGroupMember tmp : (Iterable<FrameGroupMember>) frames)
				{
					// Accounts are matched by name, not identity, and every member holding a
					// same-named account is cleared, not just the first.
					if(tmp.getAccount() != null && tmp.getAccount().getName().equals(account.getName()))
					{
						tmp.setAccount((LinkedGroup) null);
					}
				}
			}
		}
	}
	
	/**
	 * Removes the member holding the specified account from the group.
	 * 
	 * @param account
	 */
	public void removeMember(LinkedGroup account)
	{
		if(account != null)
		{
			if(frames != null && frames.size() > 0)
			{
				for(Iterator it = frames.iterator(); it.hasNext();)
				{
					FrameGroupMember member = (FrameGroupMember) it.next();
					
					if(member.getAccount() != null && member.getAccount().getName().equals(account.getName()))
					{
						member.dispose();
						// Removal is by identity, then the loop stops, so only the first match is
						// removed and the iterator is not advanced after the list changed.
						frames.removeIdentity(member);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Remove all groups except the master account.
	 */
	public void removeSlaves()
	{
		try
		{
			if(frames != null && frames.size() > 0)
			{
				// Starts at index 1 so the master at index 0 is kept and not disposed.
				for(int n = 1; n < frames.size(); n++)
				{
					FrameGroupMember tmp = (FrameGroupMember) frames.get(n);
					
					if(tmp != null)
					{
						tmp.dispose();
					}
				}
				
				// Members past index 0 are dropped from the list after being disposed; any
				// exception here or above is reported rather than thrown.
				frames.removeRange(1, frames.size()-1);
			}
		}
		catch(Exception e)
		{
			ErrorReporter.report(e, getClass(), "Removing all added groups");
		}
	}
	
	
	public void addMember(LinkedGroup account)
	{
		String key = nextGroupName();
		
		// The tooltip is worked out once, from the mode at creation; the member's later setMode or
		// setAccount calls do not recompute it.
		String tip = labelFor(mode, account);
		FrameGroupMember member = new FrameGroupMember(key, account, mode, tip);
		
		if(frames == null)
		{
			// Initial capacity 1; the list grows as more members are added.
			frames = new ObjectList(1);
		}
		
		frames.add(member);
	}
	
	public ObjectListView getMemberIcons()
	{
		if(frames != null && frames.size() > 0)
		{
			// Collects the accounts, not the members, of members whose title is non-null; returns
			// null when none qualify, so callers must check.
			ObjectList clean = new ObjectList(frames.size());
			
			for(FrameGroupMember member : (Iterable<FrameGroupMember>) frames)
			{
				if(member.getTitle() != null)
				{
					// Only add those that have a title
					clean.add(member.getAccount());
				}
			}
			
			if(clean.size() > 0)
			{
				return clean.getView();
			}
		}
		
		return null;
	}
	
	public ObjectListView getOrderedIcons()
	{
		// Built only in MASTER or SLAVE mode; NEUTRAL mode or an empty group yields null.
		if((mode == LinkRole.MASTER || mode == LinkRole.SLAVE) && frames != null && frames.size() > 0)
		{
			ObjectList clean = new ObjectList(frames.size());
			
			clean.add((ToolbarAction) frames.first());
			
			// The order is the first member, then the rest in reverse. For members m0, m1, m2, m3
			// the view holds m0, m3, m2, m1.
			for(int n = frames.size() - 1; n >= 1; n--)
			{
				clean.add((ToolbarAction) frames.get(n));
			}

			return clean.getView();
		}
		
		return null;
	}
	
	
	public LinkedGroup getMasterAccount()
	{
		if(frames != null && frames.size() > 0)
		{
			FrameGroupMember member = (FrameGroupMember) frames.first();
			return member.getAccount();
		}
		
		return null;
	}
	
	public LinkedGroup getLastAccount()
	{
		if(frames != null && frames.size() > 0)
		{
			// This is the last member added, which is also the master when only one member exists.
			FrameGroupMember member = (FrameGroupMember) frames.last();
			return member.getAccount();
		}
		
		return null;
	}
	
	
	public LinkedGroup getAccount(String key)
	{
		if(key != null)
		{
			if(frames != null && frames.size() > 0)
			{
				for(FrameGroupMember member : (Iterable<FrameGroupMember>) frames)
				{
					// Returns the first match. Returns null when the key is null or not found, and
					// also when the matched member has no account.
					if(member.key.equals(key))
					{
						return member.getAccount();
					}
				}
			}
		}
		
		return null;
	}
	
	
	public void setMode(LinkRole mode)
	{
		// Stored first so that members added later through addMember also get this mode.
		this.mode = mode;
		
		if(frames != null && frames.size() > 0)
		{
			for(FrameGroupMember member : (Iterable<FrameGroupMember>) frames)
			{
				member.setMode(mode);
			}
		}
	}
	
	
	public LinkRole getMode()
	{
		return this.mode;
	}
	
	
	private String labelFor(LinkRole mode, LinkedGroup account)
	{
		// A NEUTRAL or null mode gives a null tip.
		if(mode == LinkRole.MASTER)
		{
			if(account != null)
			{
				return Messages.getMessage("General", "id_group_frames_master_assigned");
			}
			else
			{
				return Messages.getMessage("General", "id_group_frames_master_unassigned");
			}
		}
		else if(mode == LinkRole.SLAVE)
		{
			if(account != null)
			{
				return Messages.getMessage("General", "id_group_frames_slave_assigned");
			}
			else
			{
				return Messages.getMessage("General", "id_group_frames_slave_unassigned");
			}
		}
		
		return null;
	}
	
	
	private synchronized String nextGroupName()
	{
		// Post-increment gives ids 0, 1, 2 and so on. For group "A" the first two calls return
		// "ext_frame_group_A_0" and "ext_frame_group_A_1". The method is synchronized on this
		// group, so two concurrent adds cannot share an id.
		return "ext_frame_group_" + groupName + "_" + nextId++;
	}
}
