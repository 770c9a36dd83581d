/*
 * Keeps the item lists behind menu entries: a Hashtable keyed by MenuEntry, whose equality is by
 * name, with a Vector of Shortcut items per key. Every name-based method first finds the entry
 * with findEntry's linear scan and quietly returns, or returns null, when no entry has that name.
 * Items enter at the front through insertItem or at the back through addItem, and copyFrom and
 * clone fill lists through addItem so the duplicate rule holds there too. release empties each
 * list before the map, and construction and finalization are reported to InstanceMonitor.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.test.InstanceMonitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps each MenuEntry to an ordered Vector of Shortcuts. Entries are matched by name, and within
 * one entry, an item equal to one already present is never added twice.
 */
class MenuRegistry extends LifecycleObject
{
//------------------------------------------------------------------------------------------------------
//-
//-    PUBLIC MEMBER METHODS
//-
//------------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------
    //    MenuRegistry
    //
    //-------------------------------------------------------------------------------------------------
    
    public MenuRegistry()
    {
        // Paired with the onInstanceReleased call in finalize.
        InstanceMonitor.getInstance().onInstanceCreated( getClass() );
        entries = new Hashtable();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //  DESTRUCTOR
    //-
    //-------------------------------------------------------------------------------------------------
    
    @Override
    public void release()
    {
        Enumeration enumx;
        Vector iter;
        
        // When isReleased2() is already true nothing is cleared and super.release() is not called
        // again.
        if( isReleased2() )
        {
            return;
        }
        
        
        
        //
        //  Clear items associated with each entry
        //
        
        enumx = entries.elements();
        // Each item list is emptied before the map is cleared, so an Enumeration taken earlier
        // from getItems stops yielding items afterwards.
        while( enumx.hasMoreElements() )
        {
            iter = (Vector)enumx.nextElement();
            iter.clear();
        }
        
        
        
        //
        //  Clear entries
        //
        
        entries.clear();
        
        
        
        super.release();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //  DESTRUCTOR
    //-
    //-------------------------------------------------------------------------------------------------
    
    @Override
    protected void finalize() throws Throwable
    {
        //
        //  Report destruction of instance to monitor
        //
        
        InstanceMonitor.getInstance().onInstanceReleased( getClass() );
        
        
        //
        //  Call parent destructor
        //
        
        super.finalize();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: addEntry
    //
    //-------------------------------------------------------------------------------------------------
    
    public void addEntry( MenuEntry entry )
    {
        // Adding an entry whose name is already registered keeps the stored key object but
        // replaces its list with an empty one, dropping its items; a null entry, or one with a
        // null name, throws NullPointerException.
        entries.put( entry, new Vector() );
    }
    
    

    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: removeEntry
    //
    //-------------------------------------------------------------------------------------------------
    
    public void removeEntry( MenuEntry entry )
    {
        Vector iter;
        
        // get matches by name through MenuEntry.equals, so any entry with the same name removes
        // the stored one; an unknown name returns without change.
        iter = (Vector)entries.get( entry );
        if( iter == null )
        {
            return;
        }
        entries.remove( entry );
        // The list is emptied after leaving the map, so Enumerations handed out earlier by
        // getItems stop yielding items.
        iter.clear();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: findEntry
    //
    //  INPUT:  name: (internal name of the entry)
    //-------------------------------------------------------------------------------------------------
    
    public MenuEntry findEntry( String name )
    {
        MenuEntry entry;
        Enumeration enumx;
        
        // Scans keys linearly because only a name is at hand, not a MenuEntry to hash; names are
        // unique as keys, so at most one entry can match.
        enumx = entries.keys();
        while( enumx.hasMoreElements() )
        {
            entry = (MenuEntry)enumx.nextElement();
        
            if( entry.getName().equals( name ) )
            {
                return entry;
            }
        }
        
        return null;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: getEntries
    //
    //-------------------------------------------------------------------------------------------------
    
    public Enumeration getEntries()
    {
        // The Enumeration walks the map's own keys; clone and copyFrom iterate it while filling a
        // different registry.
        return entries.keys();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: insertItem
    //
    //  INPUT:  name: (internal name of the entry)
    //          item: (the item to be inserted)
    //-------------------------------------------------------------------------------------------------
    
    public void insertItem( String name, Shortcut item )
    {
        MenuEntry entry;
        Vector ve;
    
        entry = findEntry( name );
        if( entry == null )
        {
            return;
        }
        
        ve = (Vector)entries.get( entry );
        // indexOf relies on Shortcut.equals; an equal item already present stays where it is
        // instead of moving to the front. Example: [a, b] stays [a, b] on insertItem of b, and
        // becomes [c, a, b] on insertItem of c.
        if( ve.indexOf( item ) < 0 )
        {
            ve.insertElementAt( item, 0 );
        }
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: addItem
    //
    //  INPUT:  name: (internal name of the entry)
    //          item: (the item to be added)
    //-------------------------------------------------------------------------------------------------
    
    public void addItem( String name, Shortcut item )
    {
        MenuEntry entry;
        Vector ve;
    
        entry = findEntry( name );
        if( entry == null )
        {
            return;
        }
        
        ve = (Vector)entries.get( entry );
        // Same duplicate rule as insertItem, but new items go to the end: [a, b] plus c gives [a,
        // b, c].
        if( ve.indexOf( item ) < 0 )
        {
            ve.addElement( item );
        }
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: removeItem
    //
    //  INPUT:  name: (internal name of the entry)
    //          item: (the item to be removed)
    //-------------------------------------------------------------------------------------------------
    
    public void removeItem( String name, Shortcut item )
    {
        MenuEntry entry;
        Vector ve;
    
        entry = findEntry( name );
        if( entry == null )
        {
            return;
        }
        
        ve = (Vector)entries.get( entry );
        // removeElement drops only the first equal item, which is the only one since every add
        // path here refuses duplicates.
        ve.removeElement( item );
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: clearItems
    //
    //  INPUT:  name: (internal name of the entry)
    //-------------------------------------------------------------------------------------------------
    
    public void clearItems( String name )
    {
        MenuEntry entry;
        Vector ve;
    
        entry = findEntry( name );
        if( entry == null )
        {
            return;
        }
        
        ve = (Vector)entries.get( entry );
        // The entry stays registered, now with an empty list.
        ve.clear();
    }
    
    public Enumeration getItems( String name )
    {
        MenuEntry entry;
        Vector ve;
    
        entry = findEntry( name );
        if( entry == null )
        {
            // null means no entry by that name; an entry with no items returns an empty
            // Enumeration instead.
            return null;
        }
        
        ve = (Vector)entries.get( entry );
        // The Enumeration reads this registry's own Vector, so later changes to the entry's items
        // show through it.
        return ve.elements();
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: findItem
    //
    //  INPUT:  name: (internal name of the entry)
    //          itemName: (name of the menu item)
    //-------------------------------------------------------------------------------------------------
    
    public Shortcut findItem( String name, String itemName )
    {
        MenuEntry entry;
        Shortcut item;
        Vector ve;
    
        entry = findEntry( name );
        if( entry == null )
        {
            return null;
        }
        
        ve = (Vector)entries.get( entry );
        // Returns the first item in list order whose getName() equals itemName; Shortcut.equals
        // plays no part here.
        for( int i = 0; i < ve.size(); i++ )
        {
            item = (Shortcut)ve.elementAt( i );
            if( item.getName().equals( itemName ) )
            {
                return item;
            }
        }
        return null;
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: copyFrom
    //
    //  INPUT:  source: (the reference registry)
    //-------------------------------------------------------------------------------------------------
    
    public void copyFrom( MenuRegistry source )
    {
        MenuEntry entry;
        Shortcut item;
        Enumeration enumx;
        Enumeration enum2;
        
        // Only names present in both registries change: each such list is cleared and refilled in
        // source order, while source-only names are skipped by clearItems and addItem and
        // local-only names keep their items. The Shortcut objects are shared between the two
        // registries, not copied. Example: source {A:[x]} and this {A:[y], B:[z]} end as {A:[x],
        // B:[z]}.
        enumx = source.getEntries();
        while( enumx.hasMoreElements() )
        {
            entry = (MenuEntry)enumx.nextElement();
            clearItems( entry.getName() );
            // Never null here, because the name comes from the source's own entries.
            enum2 = source.getItems( entry.getName() );
            while( enum2.hasMoreElements() )
            {
                item = (Shortcut)enum2.nextElement();
                addItem( entry.getName(), item );
            }
        }
    }
    
    
    
    //-------------------------------------------------------------------------------------------------
    //-
    //    METHOD: clone
    //
    //-------------------------------------------------------------------------------------------------
    
    @Override
    public Object clone()
    {
        MenuRegistry registry;
        MenuEntry entry;
        Shortcut item;
        Enumeration enumx;
        Enumeration enum2;
        
        // The new registry reports its own creation to InstanceMonitor in its constructor, like
        // any other instance.
        registry = new MenuRegistry();
        enumx = getEntries();
        while( enumx.hasMoreElements() )
        {
            entry = (MenuEntry)enumx.nextElement();
            // The clone shares the same MenuEntry and Shortcut objects; only the map and the item
            // lists are new, and item order is kept.
            registry.addEntry( entry );
            // getItems cannot return null here since each name comes from this registry's own
            // keys.
            enum2 = getItems( entry.getName() );
            while( enum2.hasMoreElements() )
            {
                item = (Shortcut)enum2.nextElement();
                registry.addItem( entry.getName(), item );
            }
        }
        
        return registry;
    }
    
    
    
//------------------------------------------------------------------------------------------------------
//-
//-    PRIVATE MEMBER VARIABLES
//-
//------------------------------------------------------------------------------------------------------

    private Hashtable entries;

}
