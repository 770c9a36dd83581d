/*
 * A news group, together with the set of articles collected for it. A Category group's search key
 * is its phrase, and a Search group's key also adds its scope, limit and match-all settings. Ids
 * are made unique across instances through a shared static set, which the constructor extends with
 * a numeric suffix when needed. Articles enter under the group's lock, and matchesItem checks
 * whether an article's lists contain the key. toXml and fromXml store a known category's key
 * rather than its localized name, so the name is localized again on load.
 */
package CVS.news.ui;

import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.quotes.AbstractDataset;
import CVS.util.ConsoleLogger;
import CVS.util.DoubleStrings;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

class NewsGroup2 implements NewsItem
{
	/**
	 * Holds every id registered by either construction path, and nothing in this class removes
	 * entries, so an id stays taken once it is used.
	 */
	private static HashSet<String> usedNames = new HashSet<> ();
	
	/**
	 * Guards the items set in clearItems, addItem and addItems, and is exposed through getLock.
	 */
	Object lock = new Object();
    private String displayName;
	private String id;
    
    private String searchKey;
    private NewsGroup type;
    private String phrase;
    private int scope, matchAll, limit;
	
    private HashSet<AbstractDataset> items;
    
    
    /** private constructor used when reading a group from XML
     */
    private NewsGroup2()
    {
        items = new HashSet<AbstractDataset> ();
    }
    
    /** creates a group of the given type from a phrase, with no search options
     * 
     * @param phrase
     */
    public NewsGroup2(final String id, final NewsGroup type, final String phrase)
    {
    	this ( id, type, phrase, 0, 0, 0 );
    }
    
    /** creates a new group, specify it's type if it is category or search also specify other parameters
     * @param id 
     * @param type
     * @param phrase
     * @param scope
     * @param limit
     * @param matchAll
     */
    public NewsGroup2(final String id, final NewsGroup type, final String phrase, final int scope, final int limit, final int matchAll)
	{
		// The display name is looked up from the id as given, before any suffix is added.
		displayName = Messages.getMessage ( "News", id );
		this.id     = id;

		int i = 0;
		
		// Suffixes are appended to the original id rather than stacked. With 'Oil' and 'Oil0'
		// already taken, the loop tries 'Oil0' and then settles on 'Oil1'.
		while ( usedNames.contains( this.id ) )
		{
			this.id = id + i;
			i++;
		}
		
		usedNames.add ( this.id );
		
		this.type   = type;
		this.phrase = phrase;
		this.scope  = scope;
		this.limit  = limit;
		this.matchAll=matchAll;

		items = new HashSet<AbstractDataset> ();

		computeSearchKey();
	}

	public Object getLock()
	{
		return lock;
	}

	public void clearItems()
	{
		synchronized (lock)
		{
			items.clear();
		}
	}
    
    /**
     * Must run after type, phrase and the search settings are set. For a Search with phrase 'oil',
     * scope 1, limit 20 and matchAll 0, the key is 'oil1200'; a Category's key is just the phrase.
     */
    private void computeSearchKey()
    {
        searchKey = phrase;
        
        if (type == NewsGroup.Search )
        {
            searchKey += scope;
            searchKey += limit;
            searchKey += matchAll;
        }
    }

	public void setDisplayName(final String name)
    {
        this.displayName = name;
    }
    
	@Override
	public String getName()
    {
        return this.displayName;
    }

    @Override
    public String getId ( )
    {
        return this.id;
    }

	@Override
	public String getSearchKey()
    {
        return this.searchKey;
    }

	@Override
	public NewsGroup getType ()
    {
        return type;
    }

	@Override
	public String getPhrase()
    {
        return phrase;
    }
    
	public void addItem(final AbstractDataset item)
    {
		synchronized (lock){
        items.add(item);
		}
    }
    
	public void addItems(final Collection<AbstractDataset> items)
	{
		synchronized (lock){
			this.items.addAll(items);
		}
	}
    
	/**
	 * Takes no lock and walks the live set rather than a copy.
	 */
	public Iterator<AbstractDataset> itemIterator()
    {
        return items.iterator();
    }
    
	public boolean containsItem(final AbstractDataset item)
    {
        return items.contains(item);
    }

    /**
     * Equal only when display name, type, phrase and id all match. A non-NewsGroup2 argument, a
     * null argument or a null own field makes the cast or a call throw, and that yields false.
     */
    @Override
	public boolean equals(final Object o)
    {
        try
        {
            final NewsGroup2 group = (NewsGroup2)o;
            
            return displayName.equals(group.getName())&&
                   type == group.getType()&&
                   phrase.equals(group.getPhrase())&&
            	   id.equals(group.getId()); 
        }
        catch(final Throwable e)
        {
            return false;
        }
    }

    @Override
	public int hashCode()
    {
        // Uses only id and type, both of which equals requires to match, so equal groups hash
        // alike.
        return 31 * (id == null ? 0 : id.hashCode()) + (type == null ? 0 : type.hashCode());
    }
    
    public boolean matchesItem(final AbstractDataset item)
    {
        // Looks for the exact search key first in the article's other-items list and then in its
        // item list.
        return item.getOtherItems ().indexOfEqual ( searchKey ) >= 0 ||
			   item.getItems      ().indexOfEqual ( searchKey ) >= 0;
    }
    
    private static boolean isKnownGroup(final String name)
    {
        final ObjectListView<String> categories = ExchangesData.getInstance ().getNewsCategories ();
        
        for ( final String category : categories )
        {
        	if (category.equals ( name ) )
        	{
        		return true;
        	}
        }
        
        return false;
    }
    
    /**
     * Reverses the localization lookup: it returns the category key whose localized News message
     * equals the name, or null if none does.
     */
    public String findKnownName(final String name)
    {
        final ObjectListView<String> categories = ExchangesData.getInstance ().getNewsCategories ();
        
        for ( final String category : categories )
        {
        	if ( name.equals ( Messages.getMessage ( "News", category ) ) )
        	{
        		return category;
        	}
        }
        
        return null;
    }

    public XmlNode toXml()
    {
        final XmlNode ret = new XmlNode("group");
        
        // A localized category name is saved as its key so that fromXml can localize it again; any
        // other name is saved as it is.
        String knownName = findKnownName(displayName);
        if (knownName == null)
        	knownName = displayName;

        ret.setAttribute("name", DoubleStrings.escapeUnicode(knownName));
        ret.setAttribute("id", id);
        ret.setAttribute("phrase", phrase);
        ret.setAttribute("type", String.valueOf(type));
        
        if (type == NewsGroup.Search)
        {
            ret.setAttribute("scope", String.valueOf(scope));
            ret.setAttribute("limit", String.valueOf(limit));
            ret.setAttribute("match_all", String.valueOf(matchAll));
        }
        
        return ret;
        
    }
    
    public static NewsGroup2 fromXml(final XmlNode node)
    {
        NewsGroup2 newsGroup = new NewsGroup2();
        
        final String name = DoubleStrings.unescapeUnicode(node.getAttribute("name"));
        final String id = node.getAttribute("id");
        
        // Only names that are server category keys get localized; custom names are kept verbatim.
        if (isKnownGroup(name))
        {
        	newsGroup.displayName = Messages.getMessage("News", name);
        }
        else
        {
        	newsGroup.displayName = name;
        }
        newsGroup.id = id;
        
        newsGroup.phrase = node.getAttribute("phrase");
        
        // A missing id or phrase falls back to the display name.
        if (newsGroup.id == null)
        	newsGroup.id = newsGroup.displayName;
		if (newsGroup.phrase == null)
        	newsGroup.phrase = newsGroup.displayName;

        // The id is registered exactly as read, without the suffixing the constructor applies.
        usedNames.add(newsGroup.id);

        try
        {
            final String sTyp = node.getAttribute("type");
            
            if (sTyp.equals(NewsGroup.Category.toString()))
            {
                newsGroup.type = NewsGroup.Category;
            }
            else
            {
                if (sTyp.equals ( NewsGroup.Search.toString () ) )
                {
                	newsGroup.type = NewsGroup.Search;
                }
                else
                {
                	// Numeric type values are also accepted: 0 means Category and any other number
                	// means Search. A value that is not a number ends the parse with null.
                	final byte bTyp = (byte)Integer.parseInt (sTyp);
                	
                	if (bTyp == 0)
                	{
                		newsGroup.type = NewsGroup.Category;
                	}
                	else
                	{
                		newsGroup.type = NewsGroup.Search;
					}
                }
            }
        }
        catch(final NumberFormatException e)
        {
            ConsoleLogger.println("Invalid group type "+ node.getAttribute("type"));
            return null;
        }

        if (newsGroup.type == NewsGroup.Search)
        {
            try
            {
                // Scope is required for a Search. Limit defaults to 0 and match-all defaults to 1
                // when either is missing or unparsable.
                newsGroup.scope = Integer.parseInt(node.getAttribute("scope"));
            } catch (final NumberFormatException ex)
            {
                ConsoleLogger.println("Invalid scope "+ node.getAttribute("scope"));
                return null;
            }
            
            try
            {
                newsGroup.limit = Integer.parseInt(node.getAttribute("limit"));
            } catch (final Throwable ex)
            {
                ConsoleLogger.println("Invalid/inexisting limit for group "+ newsGroup.displayName);
                
                newsGroup.limit = 0;
            }
            
            try
            {
                newsGroup.matchAll = Integer.parseInt(node.getAttribute("match_all"));
            } catch (final Throwable ex)
            {
                ConsoleLogger.println("Invalid/inexisting match_all for group "+ newsGroup.displayName);
                newsGroup.matchAll = 1;
            }
        }
        
        // Done last, once type, phrase and all search settings have been read.
        newsGroup.computeSearchKey();        
        
        return newsGroup;
    }

	@Override
	public String toString()
	{
		return displayName;
	}

	@Override
	public int getScope()
	{
		return scope;
	}

	@Override
	public int getLimit()
	{
		return limit;
	}

	@Override
	public int getMatchAll()
	{
		return matchAll;
	}
}
