/*
 * Keeps allItems as an ordered copy of a delegate combo model and exposes a filtered, sorted
 * subset of it as its own list, while selection is mirrored both ways. The on... handlers take
 * ListDataEvents about the delegate and update allItems and the selection, then tell the
 * FilterListeners, but leave filteredItems alone. setFilter rebuilds filteredItems from allItems
 * by case-insensitive substring match and sorts it with the PrefixComparator. dispose unhooks the
 * delegate listener and releases the lists.
 */
package CVS.ComponentsV2;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

/**
	Combo box model class that allows filtering the displayed items on demand.  Wraps around another
	combo box model and mirrors its items and selection.  Filtered items are ordered by the position
	of the filter text inside them; the given ObjectComparator is used to order items in a secondary way,
	when that position is the same.
*/

public class FilterComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	private	boolean				disposed;
	/**
	 * Armed when the delegate goes from empty to one item; the next selection-change event is then
	 * swallowed and the delegate's selection cleared rather than copied here.
	 */
	private boolean				skipNextSelection;
	private DelegateDataListener	delegateListener; 
	private PrefixComparator	comparator;
	/**
	 * Only this list is seen through getSize and getElementAt.
	 */
	private ObjectList			filteredItems;
	private Object				selectedItem;
    /**
     * Selection held before the last change; onIntervalRemoved compares removed entries against
     * it.
     */
    private Object				previousItem;
    /**
     * Holds the delegate's elements at the delegate's indices, unfiltered.
     */
    private ObjectList			allItems;
    private ComboBoxModel		delegate;
    private ObjectList			filterListeners;
        
    /** Constructor associating a delegate combo box model whose items will be filtered
     *  and a comparator used as a secondary order for the filtered items.*/
     
    public FilterComboBoxModel(ComboBoxModel delegate, ObjectComparator comparator)
    {
    	// Failures are reported, not thrown, so a caller may get a partly built model.
    	try 
    	{
	    	disposed = false;
	    	this.delegate = delegate;
	    	delegateListener = new DelegateDataListener(this);
	        delegate.addListDataListener(delegateListener);
	        filterListeners = new ObjectList(1);
	        filteredItems = new ObjectList(delegate.getSize());
	        allItems = new ObjectList(delegate.getSize());
	        for (int i = 0; i < delegate.getSize(); i++)
	        	allItems.add(delegate.getElementAt(i));
	        // No filter yet, so every delegate item is visible.
	        filteredItems.addAll(allItems.getView());
	        this.comparator = new PrefixComparator(this);
	        this.comparator.setFallback(comparator);
	        // The prefix is still "", whose index is 0 in every string, so this first order comes
	        // entirely from the fallback comparator.
	        Sorter.sort(filteredItems, this.comparator);
	        if (filteredItems.size() > 0)
	        	this.setSelectedItem(null);
	        skipNextSelection = false;
    	}
    	catch (Exception ex) 
    	{ErrorReporter.report(ex, this.getClass());}
    }
    
    public void dispose()
    {
    	if (disposed)
    		return;
    	// Set first so a second call returns at once.
    	disposed = true;
    	filterListeners.release();
    	filteredItems.release();
    	allItems.release();
    	// After this the delegate stops calling into the released lists.
    	delegate.removeListDataListener(delegateListener);
    	delegateListener = null;
    	delegate = null;
    	selectedItem = null;
    	previousItem = null;
    	comparator = null;
    }
        
    /** Sets the filter used to restrict the current items. A specific FilterComboBoxModel 
        instance only handles one filter instance, the new specified filter. */
        
    public void setFilter(String filter)
    {
    	// Holds the same lock as the delegate handlers, so allItems does not change during the
    	// scan.
    	synchronized (this)
    	{
	    	try
	    	{
	    		// Each call starts again from allItems, so filters do not stack; an empty filter
	    		// matches every non-null item.
	    		filteredItems.clear();
	    		for (Object obj : allItems)
	    		{
	    			// Null entries never appear in the filtered list.
	    			if (obj == null)
	    				continue;
	    			if (obj.toString().toLowerCase().contains(filter.toLowerCase()))
	    				filteredItems.add(obj);
	    		}
	        	// The sort prefix is only updated when at least one item matched.
	        	if (filteredItems.size() > 0)
	        	{
		    		comparator.setPrefix(filter.toLowerCase());
	        		Sorter.sort(filteredItems, comparator);
	        	}
	    		// The whole list is reported as changed; for 3 matches the range is 0 to 3.
	    		this.fireContentsChanged(this, 0, filteredItems.size());
	    	}
	    	catch (Exception ex) 
	    	{ErrorReporter.report(ex, this.getClass());}
    	}
    }
    
    private boolean matchesAnyItem(Object obj)
    {
    	if (obj != null)
    	for (Object compare : allItems)
    	{
    		// Matching is by text, so a different object with the same toString counts as present.
    		if (compare != null && compare.toString().equals(obj.toString()))
    			return true;
    	}
    	return false;
    }
    
    @Override
    public void setSelectedItem(Object obj)
    {
    	try {
	    	// A non-null value is accepted only if its text matches an entry of allItems, filtered
	    	// out or not, and it is not already the selected reference; null only clears an
	    	// existing selection. Selecting "B" over "A" stores "A" in previousItem, "B" as
	    	// selection, and pushes "B" to the delegate.
	    	if ((matchesAnyItem(obj) && obj != null && selectedItem != obj) || (obj == null && selectedItem != null)) 
	    	{
	    		previousItem = selectedItem;
	    		selectedItem = obj;
	            // The delegate is null after dispose.
	            if (delegate != null)
	            	delegate.setSelectedItem(obj);
	            // The index pair -1, -1 is the Swing combo box form for a selection change.
	            this.fireContentsChanged(this, -1, -1);
	        }
    	}
    	catch (Exception ex) 
    	{ErrorReporter.report(ex, this.getClass(), "Exception while setting the selected item");}
    }
    
    @Override
    public Object getSelectedItem() 
    {return selectedItem;}
    	
    /** Returns the size of the filtered items model. */
    	
    @Override
    public int getSize() 
    {return filteredItems.size();}
    
    /**
     * Counts the unfiltered items, unlike getSize.
     */
    public int getTotalSize()
    {return allItems.size();}
    
    public ComboBoxModel getDelegate()
    {return delegate;}
    
    /** Implementation of the list model interface returning the item at a specific location. */
    	
    @Override
    public Object getElementAt(int i) 
    {return (i >= 0 && i < filteredItems.size()) ? filteredItems.get(i) : null;}
    	
    /**
     * Searches the filtered list, so a filtered-out item gives -1.
     */
    public int indexOf(Object obj)
    {return filteredItems.indexOf(obj);}
    
    /**
     * Checks the unfiltered list, so an item hidden by the filter still counts.
     */
    public boolean containsItem(Object obj)
    {return (allItems.indexOf(obj) >= 0) ? true : false;}
    
    public void addFilterListener(FilterListener listener)
    {filterListeners.add(listener);}
    
    public void removeFilterListener(FilterListener listener)
    {filterListeners.removeIdentity(listener);}
    
    private void notifyFiltering(boolean selectionChanged)
    {
    	// The cast holds because addFilterListener is the only way entries reach this list.
    	for (FilterListener listener : (Iterable<FilterListener>) filterListeners)
    		listener.onFilteringChanged(selectionChanged);
    }
    
    private void notifyFiltered()
    {
    	for (FilterListener listener : (Iterable<FilterListener>) filterListeners)
    		listener.onFilterReset();
    }
    
    final void onIntervalAdded(ListDataEvent ev)
    {
    	synchronized (this)
    	{
	    	try
	    	{
	    		// Each new delegate element is inserted at its own index, keeping delegate order.
	    		for (int i = ev.getIndex0(); i <= ev.getIndex1(); i++)
	    			allItems.insert(delegate.getElementAt(i), i);
	    		// Size 1 after the insert means the list was empty before.
	    		if (allItems.size() == 1)
	    			skipNextSelection = true;
	    		this.notifyFiltering(false);
	    	}
	    	catch (Exception ex) 
	    	{ErrorReporter.report(ex, this.getClass());}
    	}
    }
    
    final void onIntervalRemoved(ListDataEvent ev)
    {
    	synchronized (this)
    	{
    		try
    		{
    			boolean	selectionRemoved = false;
    			String	selection, current;
    			if (this.previousItem != null)
    				selection = previousItem.toString();
    			else selection = "";
				// Compares each removed entry's text with previousItem; with previousItem "B" and
				// a removed range 1 to 1 holding "B", the selection is cleared and listeners are
				// told true.
				for (int i = ev.getIndex0(); i <= ev.getIndex1(); i++)
	    		{
					if (allItems.get(i) != null)
						current = allItems.get(i).toString();
	    			else current = "";
	    			if (current.equals(selection))
    				{
    					this.setSelectedItem(null);
    					selectionRemoved = true;
    				}
	    		}
	    		// An empty delegate empties the copy outright.
	    		if (delegate.getSize() == 0)
	    		{
	    			allItems.clear();
	    			this.setSelectedItem(null);
	    		}
	    		else
	    		{
		    		// Walks from the high index down so lower indices still point at the removed
		    		// entries while removing.
		    		for (int i = ev.getIndex1(); i >= ev.getIndex0(); i--)
		    			allItems.removeIdentity(allItems.get(i));
	    		}
	    		this.notifyFiltering(selectionRemoved);
    		}
    		catch (Exception ex) 
    		{ErrorReporter.report(ex, this.getClass());}
    	}
    }
    
    final void onContentsChanged(ListDataEvent ev)
    {
    	synchronized (this)
    	{
    		try
    		{
    			// Index0 -1 is the selection-change form; other events count only when they span
    			// more than one index.
    			if (ev.getIndex0() == -1)
    			{
    				if (!skipNextSelection)
    				{
	    				String selected = "";
	    				String current = "";
	    				if (delegate.getSelectedItem() != null)
	    					selected = delegate.getSelectedItem().toString();
	    				if (this.getSelectedItem() != null) 
	    					current = this.getSelectedItem().toString();
	    				// Compared by text, so a same-text object from the delegate causes no
	    				// change.
	    				if (!selected.equals(current))
	    				{
	    					previousItem = this.getSelectedItem();
	    					this.setSelectedItem(delegate.getSelectedItem());
	    					this.notifyFiltered();
	    				}
    				}
    				else
    				{
    					// Consumes the flag armed by onIntervalAdded.
    					skipNextSelection = false;
    					delegate.setSelectedItem(null);
    					this.notifyFiltering(false);
    				}
    			}
    			else if (ev.getIndex1() > ev.getIndex0())
    			{
    				// Any multi-index change triggers a full recopy from the delegate rather than
    				// a patch.
    				allItems.clear();
    				for (int i = 0; i < delegate.getSize(); i++)
    					allItems.add(delegate.getElementAt(i));
    				this.notifyFiltering(false);
    			}
    		}
    		catch (Exception ex) 
    		{ErrorReporter.report(ex, this.getClass());}
    	}
    }
}
