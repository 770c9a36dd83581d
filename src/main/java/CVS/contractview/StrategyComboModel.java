/*
 * Swing combo box model over a list of StrategyItem entries. setItems replaces the contents,
 * chooses a selection and notifies the registered ListDataListeners. The selection prefers the
 * strategy type whose code the owner's view context stores under the single instrument's short
 * name. Failing that it prefers the calendar spread, and failing that the first item.
 */
package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.StrategyType;

import java.util.Map;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Holds the model for the strategy combo box.
  */

class StrategyComboModel implements ComboBoxModel {
	private ObjectList items;
	private StrategyItem selected;
	private ObjectList listeners;
	/**
	 * The model reads the owner's viewContext in setItems to find the stored strategy code.
	 */
	final LegFilterPanel owner;

	/////////////////////////////////////////////////////////////
	// CONSTRUCTOR

	public StrategyComboModel (LegFilterPanel thepanel) {
		super();

		Objects.requireNonNull(thepanel);

		owner = thepanel;

		items = new ObjectList (5);
		listeners = new ObjectList (1);
	}

	public void clear ()
	{
		// Both lists are released here, including the registered listeners.
		listeners.release ();
		items.release ();
	}

	@Override
	public void setSelectedItem (Object item) {
		// The cast means only a StrategyItem or null can be set; any other object throws
		// ClassCastException.
		selected = (StrategyItem)item;
	}

	@Override
	public Object getSelectedItem ()
	{
		return selected;
	}

	@Override
	public int getSize ()
	{
		return items.size ();
	}

	public StrategyItem itemAt (int index) {
		return (StrategyItem)items.get (index);
	}

	@Override
	public void addListDataListener (ListDataListener listener)
	{
		listeners.add (listener);
	}

	@Override
	public void removeListDataListener (ListDataListener listener)
	{
		listeners.removeIdentity (listener);
	}

	/////////////////////////////////////////////////////////////
	// METHODS

	/** Sets the items to be presented by the combo box.
	  * @param newItems The new items
	  * @param instruments The instruments the items were loaded for
	  */
	
	public void setItems(ObjectListView newItems, ObjectList instruments)
	{
		// The old size is captured before clearing, because the event ranges below depend on it.
		int oldSize = items.size ();

		items.clear ();
		items.addAll (newItems);

		int newSize = items.size ();

		selected = (StrategyItem)items.first();

		StrategyType prefStrat = null;

		if (owner.viewContext!=null)
		{
			// A stored preference is used only when exactly one instrument was loaded. With two or
			// more, the calendar spread is preferred.
			if (instruments.size()==1)
			{
				Map stratCodeCache = owner.viewContext.getProperties();

				if (stratCodeCache!=null)
				{
					Security instrument = (Security)instruments.first();

					if (instrument!=null)
					{
						// A missing key makes get return null. Whatever forCode returns for that,
						// a null result falls back to the calendar spread below.
						prefStrat = StrategyType.forCode((String)stratCodeCache.get(instrument.getNameShort()));
					}
				}
			}
		}

		if (prefStrat==null)
		{
			prefStrat = StrategyType.SPREAD_CALENDAR;
		}

		// Attempt to find the preferred strategy and make it selected.

		for (int i=0;i<newItems.size();i++)
		{
			StrategyItem item = (StrategyItem)newItems.get(i);

			// The first item with the preferred type wins. If none matches, the first item stays
			// selected.
			if ((item.getStrategy()==prefStrat))
			{
				selected = item;
				break;
			}
		}

		// For example, 5 items replaced by 3 sends INTERVAL_REMOVED with bounds 3 and 4, then
		// CONTENTS_CHANGED over 0 to 2.
		if (oldSize>newSize)
		{
			ListDataEvent evt = new ListDataEvent (this,ListDataEvent.INTERVAL_REMOVED,newSize,oldSize-1);

			for (int i=0;i<listeners.size();i++)
			{
				ListDataListener listener = (ListDataListener)listeners.get(i);
				listener.intervalRemoved(evt);
			}
		}
		else if (oldSize<newSize)
		{
			ListDataEvent evt = new ListDataEvent (this,ListDataEvent.INTERVAL_ADDED,oldSize,newSize-1);
			
			for (int i=0;i<listeners.size();i++)
			{
				ListDataListener listener = (ListDataListener)listeners.get(i);
				listener.intervalAdded(evt);
			}
		}

		// A change is reported only over the positions present both before and after. For example,
		// growing from 2 items to 6 sends INTERVAL_ADDED 2 to 5, then CONTENTS_CHANGED 0 to 1.
		int minSize = Math.min(oldSize,newSize);

		if (minSize>0)
		{
			ListDataEvent evt = new ListDataEvent (this,ListDataEvent.CONTENTS_CHANGED,0,minSize-1);

			for (int i=0;i<listeners.size();i++)
			{
				ListDataListener listener = (ListDataListener)listeners.get(i);
				listener.contentsChanged(evt);
			}
		}
	}

	@Override
	public Object getElementAt(int index)
	{
		return itemAt(index);
	}

}
