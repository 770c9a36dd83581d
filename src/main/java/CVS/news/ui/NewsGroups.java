/*
 * Keeps the ordered list of news groups, with category and search groups also indexed by phrase,
 * and keeps each group's article set filled. addGroups registers groups, subscribes them through
 * the server news handler and loads the returned articles. dispatchArticle routes each incoming
 * article to the matching groups, and removeGroups unregisters, reselects and unsubscribes. The
 * groups vector changes only under lock, and the lookup tables are updated under it in addGroups
 * and removeGroups but cleared outside it in clear. Group-set changes go to news listeners and
 * flag changes to group listeners.
 */
package CVS.news.ui;

import CVS.contract.ExchangesData;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.AbstractDataset;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class NewsGroups
{
	/**
	 * Restored from the 'selected' id by fromXml and moved to a neighbouring group by
	 * removeGroups.
	 */
	public NewsItem selectedGroup = null;
    public NewsItem firstGroup = null;

    private Vector<NewsItem> groups;
    /**
     * Guards groups in every method here that changes it. The field is public, and getGroups hands
     * out the live vector.
     */
    public  Object           lock;

    /**
     *
     * This categories table is a duplicate of the chosen categories
     */
    private Hashtable<String,NewsItem> categories;
    /**
     * Search groups are keyed by phrase here, while removeGroups unsubscribes them by search key.
     */
    private Hashtable<String,NewsItem> searchGroups;

    private Hashtable<String,Boolean> flags;

    private ObjectList<NewsListener> newsListeners = new ObjectList<NewsListener> ();
    private ObjectList<ItemListener2> groupListeners = new ObjectList<ItemListener2> ();

    /**
     * Built around this object and passed as the subscriber to every server subscribe and
     * unsubscribe call.
     */
    private GroupSettings  adapter;

    public NewsGroups( )
    {
    	adapter = new GroupSettings ( this );
        lock = new Object();
        groups = new Vector<NewsItem> ();
        categories = new Hashtable<String,NewsItem> ();
        searchGroups = new Hashtable<String,NewsItem> ();
        flags = new Hashtable<String,Boolean> ();
    }

    public void clear()
    {
        synchronized(lock)
        {
            // Each group's article set is emptied before the list is dropped, and every entry must
            // be a NewsGroup2 or the cast throws.
            for ( int i = 0; i < groups.size (); i++ )
            {
            	final NewsGroup2 group = (NewsGroup2) groups.get( i );                
                
                group.clearItems();
            }
            
            groups.clear();
        }
        
        categories.clear();
        searchGroups.clear();
        
        flags.clear();
    }
    
    public NewsItem findGroup(final String phrase)
    {
        // Finds only category groups, by phrase; search groups are not in this table.
        return categories.get(phrase);
    }
    
    public Iterator<NewsItem> iterateSearchGroups()
    {
        return searchGroups.values().iterator();
    }

    public Vector<NewsItem> getGroups() {
        return this.groups;
    }

    public void addListener(final NewsListener listener)
    {
        this.newsListeners.add(listener);
    }
    
    public void removeListener(final NewsListener listener)
    {
        this.newsListeners.removeIdentity(listener);
    }

    /** Notifies all news listeners that an item was received.
     */
    final void notifyReceived(final AbstractDataset item)
    {
        // Each listener runs in its own try block, so a failing listener is reported and the
        // remaining ones are still called.
        for ( int i = 0; i < this.newsListeners.size(); i++ )
        {
            final NewsListener listener = this.newsListeners.get(i);
            try
            {
                listener.newsReceived(item); 
            }
            catch(final Exception e)
            {
                ErrorReporter.report(e,
                this.getClass(),
                "Modules/News/NewsGroups - newsReceived: "+ item);
            }
        }
    }
    
    final void notifyUpdated(final AbstractDataset item)
    {
        for ( int i = 0; i < this.newsListeners.size(); i++ )
        {
            final NewsListener listener = this.newsListeners.get(i);
            try
            {
                listener.newsUpdated(item); 
            }catch(final Exception e)
            {
                ErrorReporter.report(e,
                this.getClass(),
                "Modules/News/NewsGroups - newsUpdated: "+ item);
            }
        }
    }
    
    private void notifyCategoriesChanged()
    {
        for ( int i = 0; i < this.newsListeners.size(); i++ )
        {
            final NewsListener listener = this.newsListeners.get(i);
            try
            {
                listener.newsCategoriesSetChanged(groups);
            }catch(final Exception e)
            {
                ErrorReporter.report(e,
                this.getClass(),
                "Modules/News/NewsGroups - newsCategoriesSetChanged: "+ groups);
            }
        }
    }

    private void updateGroupsFor(final AbstractDataset item)
    {
        final ObjectList<String> categories = item.getItems ();

        // Each entry of the article's item list is looked up as a category phrase, and
        // containsItem keeps a group from receiving the same article twice.
        for ( int j = 0; j < categories.size (); j++ )
        {
            final NewsGroup2 group = (NewsGroup2) findGroup ( categories.get ( j ) );

            if (group != null && !group.containsItem(item))
            {
                group.addItem(item);
            }
        }
    }

    final void dispatchArticle(final AbstractDataset item)
    {
    	//First add the item to the category groups it belongs to

    	updateGroupsFor( item );

    	//Then add it to every search group whose search key it matches

    	final Iterator<NewsItem> itr = iterateSearchGroups();

    	// Every search group is tested with matchesItem, so one article can land in several
    	// groups.
    	while (itr.hasNext())
    	{
    		final NewsGroup2 group = (NewsGroup2) itr.next();

    		if (group != null && group.matchesItem( item ))
    		{
    			group.addItem(item);
    		}
    	}
    }

    /** Adds groups to the internal groups list, fills out the contents of the
     *  groups (by scanning through all available news items) and notifies those
     *  subscribed to this object about the update.
     */
    public void addGroups(final Collection<NewsItem> newGroups)
    {
    	if ( newGroups.size () == 0 )
    		return;

    	final Vector<NewsItem> searchGroupsVector = new Vector<NewsItem> ( newGroups.size () );
		final Vector<NewsItem> groupsVector       = new Vector<NewsItem> ( newGroups.size () );

    	// Only registration happens under the lock, and the server calls below run outside it. A
    	// group of neither type is kept in groups but in no table.
    	synchronized (this.lock)
    	{
    		for ( final NewsItem group : newGroups )
    		{
    			groups.add ( group );
    			
    			if ( group.getType ()  == NewsGroup.Category )
    			{
    				groupsVector.add ( group );
    				categories.put ( group.getPhrase (), group );
    			}
    			else if ( group.getType () == NewsGroup.Search )
    			{
    				searchGroupsVector.add ( group );
    				searchGroups.put ( group.getPhrase (), group );
    			}
    		}
    	}

    	// Subscribing the new categories returns the articles already known for them, and each one
    	// is sorted into its category groups through updateGroupsFor.
    	final Vector<AbstractDataset> groupItems = ServerAPI.getInstance ( ).getNewsHandler ().subscribeCategory (this.adapter, groupsVector );

    	for (int i = 0; i < groupItems.size (); i++ )
    	{
    		final AbstractDataset item = groupItems.elementAt ( i );
    		updateGroupsFor ( item );
    	}

    	// Search groups are filled after the categories, and listeners are told only once all the
    	// new groups hold their articles.
    	refreshSearchGroups ( searchGroupsVector );
    	notifyCategoriesChanged();
    }

    void refreshSearchGroups(final Vector<NewsItem> searchGroups)
    {
    	for ( int i = 0; i < searchGroups.size (); i++ )
    	{
    		final NewsGroup2 group = (NewsGroup2) searchGroups.get ( i );

    		if (group.getType() == NewsGroup.Search )
    		{
    			// Each search group is subscribed on its own, and the returned articles become its
    			// initial contents.
    			final Vector<AbstractDataset> items = ServerAPI.getInstance ( ).getNewsHandler ().subscribeSearch ( this.adapter, group );

    			group.addItems ( items );
    		}
    	}

    }

    /** Remove a group from the internal list of groups and notifies all those
     *  subscribed to this object about the removal.
     */
    public void removeGroups(final Collection<NewsItem> groupsToDelete)
    {
        // These locals shadow the fields of the same names, so the fields are reached through
        // this. Category ids and search keys are collected here and then unsubscribed in two calls
        // after the loop.
        final Vector<String> groups = new Vector<String>(groupsToDelete.size());
        final Vector<String> searchGroups = new Vector<String>(groupsToDelete.size());

        for ( final NewsItem fnGroup : groupsToDelete )
        {
        	if (fnGroup.getType() == NewsGroup.Category)
        	{
        		groups.add(fnGroup.getId());
        	}
        	else
        	{
        		searchGroups.add(fnGroup.getSearchKey());
        	}

            synchronized(this.lock)
            {
                int idx = this.groups.indexOf( fnGroup );

                if ( idx > -1 )
                {
                    final NewsItem removedGroup = this.groups.remove(idx);

                    if (removedGroup != null)
                    {
                        // It is a category
                        if (removedGroup.getType() == NewsGroup.Category)
                        {
                            // Removes the category from the internal category hash
                            this.categories.remove(fnGroup.getPhrase());
                        }
                        else
                        {
                            if (removedGroup.getType () == NewsGroup.Search )
                            {
                                this.searchGroups.remove(fnGroup.getPhrase());
                            }
                        }
                    }
                }

                // Selection moves to the group that took the removed one's place, or to the
                // previous one when the last group was removed. Removing C from [A, B, C] leaves
                // idx 2 equal to size 2, so B is selected. A group that is not found leaves the
                // selection as it is, unless the list is empty.
                if (idx == this.groups.size())
                {
                    idx -= 1;
                }

                if (this.groups.size() == 0)
                {
                    this.selectedGroup = null;
                }
                else if ( idx > -1 ){
                	this.selectedGroup = (NewsGroup2)this.groups.get(idx);
                }
            }
        }

        ServerAPI.getInstance ().getNewsHandler ().unsubscribeCategory(adapter, groups );
        ServerAPI.getInstance ().getNewsHandler ().unsubscribeSearch(adapter, searchGroups );

        notifyCategoriesChanged();
    }

    /**
     * Reorders the categories using the newOrder array.
     * The array should contain exactly the same Category objects as the
     * internal Vector.
     */
    public void reorderGroups(final ArrayList newOrder)
    {
        try
        {
            // A size mismatch, or an element of newOrder that is not in the list, is reported
            // rather than thrown. In the second case, earlier positions have already been moved.
            if (newOrder.size() != this.groups.size())
            {
                throw new Exception ("This is a bug - the sizes differ");
            }

            synchronized(this.lock)
            {
                // Positions before i are already final, so moving the found element to i settles
                // one more position. For [A, B, C] with newOrder [C, A, B], C moves to 0 and no
                // further moves are needed.
                for ( int i = 0; i < newOrder.size(); i++ )
                {
                    final int idx = this.groups.indexOf(newOrder.get(i));
                    
                    if (idx < 0)
                    {
                        throw new Exception("This is a bug - the elements differ");
                    }
                    
                    if (idx != i)
                    {
                        final NewsItem tmp = this.groups.get(idx);
                        this.groups.remove(idx);
                        this.groups.insertElementAt(tmp, i);
                    }                    
                }
            }
        }
        catch(final Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
            "both sorted gropup and vectorGroups should "+
            "be non null and should contain the same elements!", true);
        }
    }

     public Vector<NewsItem> defaultCategories()
     {
        final Vector<NewsItem> defaults = new Vector<NewsItem>();
        final ObjectListView<String> categories = ExchangesData.getInstance ().getNewsCategories ();
        NewsItem newCat = null;

        for ( int i = 0; i < categories.size (); i++ )
        {
            //This is a dictionary key, when determining the text use Messages.getMessage("News","key")
            final String messageKey = categories.get( i ).toString ();

            // Id and phrase are both the category key, and the constructor suffixes the id if
            // another group already uses that key.
            newCat = new NewsGroup2 ( messageKey, NewsGroup.Category, messageKey  );
            defaults.add(newCat);
        }

        return defaults;
    }

    public XmlNode toXml()
    {
        final XmlNode root = new XmlNode("groups");

        if (selectedGroup != null)
        {
            root.setAttribute("selected", selectedGroup.getId());
        }

        if (firstGroup != null)
        {
            root.setAttribute("first", firstGroup.getId());
        }

        for ( int i = 0; i < this.groups.size(); i++ )
        {
            // Each group is cast to NewsGroup2 to reach its toXml.
            final XmlNode xml = ((NewsGroup2)this.groups.get(i)).toXml();
            root.addChild(xml);
        }

        return root;
    }

    public Vector<NewsItem> fromXml(final XmlNode root)
    {
        // Parsing expects an empty list, so a non-empty one is reported with a stack trace and
        // cleared. The parsed groups are returned rather than added to groups.
        if (this.groups.size() > 0)
        {
        	try { throw new Exception (); } catch (final Throwable e){
        		ErrorReporter.report(e, this.getClass(), "NewsGroups::fromXML() - vectorGroups "+
        				"contains "+ this.groups.size() +" items");
        	}

        	synchronized(this.lock)
        	{
        		this.groups.clear();
        	}
        }

        this.selectedGroup = null;
        final String selectedId = root.getAttribute("selected");

        final String firstId = root.getAttribute("first");

        final Vector<NewsItem> ret = new Vector<NewsItem> ();
        final Vector<?> children = root.getChildren();

        for ( int i = 0; i < children.size(); i++ )
        {
            final XmlNode child = (XmlNode)children.get(i);
            final NewsGroup2 cvGroup = NewsGroup2.fromXml(child);

            // A group whose XML fails to parse comes back null and is skipped.
            if (cvGroup != null)
            {
            	ret.add(cvGroup);

                if (selectedId!=null && cvGroup.getId().equals(selectedId))
                {
                    this.selectedGroup = cvGroup;
                }

                if (firstId!=null && cvGroup.getId().equals(firstId))
                {
                    this.firstGroup = cvGroup;
                }
            }
        }
        
        // When no parsed group matches the 'selected' id, the first parsed group becomes selected;
        // firstGroup is left as it was when no id matches.
        if (this.selectedGroup == null && !ret.isEmpty())
        {
            this.selectedGroup = ret.get(0);
        }

        return ret;
    }

    public boolean hasGroup(final String groupName)
    {
        for ( int i = 0; i < this.groups.size(); i++ )
        {
        	final NewsItem newsItem =  (NewsGroup2)this.groups.get(i);

            // Matches on display name, not on id or phrase.
            if (groupName.equals(newsItem.getName()))
            {
                return true;
            }            
        }

        return false;
    }

	public NewsItem getSelected()
	{
		return selectedGroup;
	}

    public boolean getFlag(final String nameOfFlag)
    {
        // A flag that was never set reads as false.
        if ( this.flags.get(nameOfFlag) != null )
        {
            return this.flags.get(nameOfFlag).booleanValue();
        }

        return false;
    }

    public void setFlag(final String nameOfFlag, final boolean value)
    {
        // The value is stored before listeners are notified, so a listener that calls getFlag sees
        // the new value.
        this.flags.put(nameOfFlag, value);
        notifyFlagChanged(nameOfFlag, value);
    }

    public void addGroupListener(final ItemListener2 listener)
    {
        this.groupListeners.add(listener);
    }
    
    public void removeGroupListener(final ItemListener2 listener)
    {
        this.groupListeners.removeIdentity(listener);
    }
    
    public Hashtable<String,Boolean> getFlags()
    {
        return this.flags;
    }
    
    /**
     * Listeners get onItemsChanged() without being told which flag changed.
     */
    private void notifyFlagChanged(final String flagName, final boolean value)
    {
        for (final ItemListener2 listener : groupListeners)
        {
            listener.onItemsChanged();
        }
    }
}
