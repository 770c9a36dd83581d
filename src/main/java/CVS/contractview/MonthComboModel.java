/*
 * Supplies the month combo box with its MonthItem entries and the current choice, following
 * Swing's ComboBoxModel contract. setItems replaces the whole list, selects its first entry and
 * then sends ListDataEvents to every registered listener. The other methods only read or swap
 * state. Entries and listeners are held in two ObjectLists that clear releases.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class MonthComboModel implements ComboBoxModel
{
    private ObjectList items;
    /**
     * Can be null. setSelectedItem changes it without firing an event, and
     * MonthSelector.getSelectedMonth reads it through getSelectedItem.
     */
    private MonthItem selectedItem;
    private ObjectList listeners;

    public MonthComboModel(MonthSelector selector)
    {
        // The selector is only checked for null and is not stored.
        Objects.requireNonNull(selector);
        items = new ObjectList(5);
        listeners = new ObjectList(1);
    }    

    public void clear()
    {
        // MonthSelector.cleanup calls this after it removes its combo listener and before it
        // disposes the combo.
        listeners.release();
        items.release();
    }
    
    @Override
    public void setSelectedItem(Object anItem)
    {
        // Anything other than a MonthItem or null throws ClassCastException here.
        selectedItem = (MonthItem)anItem;
    }

    @Override
    public Object getSelectedItem()
    {
        return selectedItem;
    }

    @Override
    public int getSize()
    {
        return this.items.size();
    }

    public MonthItem getItemAt(int index)
    {
        return (MonthItem)items.get(index);
    }

    @Override
    public void addListDataListener(ListDataListener l)
    {
        listeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l)
    {
        listeners.removeIdentity(l);
    }

    public void setItems(ObjectListView p)
    {
        // The old size is taken before clearing so the events can describe the change. For
        // example, 7 old entries replaced by 2 new ones fire removed with bounds 2 and 6, then
        // contents changed with bounds 0 and 1.
        int oldSize = items.size();
        items.clear();
        items.addAll(p);
        // Choosing a new list always moves the selection to its first entry, which
        // StripsPanel.onDate then uses as the current month.
        selectedItem = (MonthItem)items.first();
        int newSize = items.size();

        // Report the size change first, then the changed contents of the common range
        if (oldSize > newSize)
        {
            // The event's bounds are the first and last removed positions.
            ListDataEvent e = new ListDataEvent(this,ListDataEvent.INTERVAL_REMOVED,newSize,oldSize - 1);
            for (int i = 0; i < listeners.size(); i++)
            {
                ListDataListener listener = (ListDataListener)listeners.get(i);
                listener.intervalRemoved(e);
            }
        }
        else if (oldSize < newSize)
        {
            // The event's bounds are the first and last added positions.
            ListDataEvent e = new ListDataEvent(this,ListDataEvent.INTERVAL_ADDED,oldSize,newSize - 1);
            for (int i = 0; i < listeners.size(); i++)
            {
                ListDataListener listener = (ListDataListener)listeners.get(i);
                listener.intervalAdded(e);
            }
        }
    
        // Only the first min(old, new) positions exist both before and after. Going from 3 items
        // to 7 reports contents changed with bounds 0 and 2.
        int minSize = Math.min(oldSize,newSize);
        // An empty old or new list skips this event, because its bounds would be 0 and -1. With
        // equal sizes, this is the only event sent.
        if (minSize > 0)
        {
            ListDataEvent e = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,0,minSize - 1);
            for (int i = 0; i < listeners.size(); i++)
            {
                ListDataListener listener = (ListDataListener)listeners.get(i);
                listener.contentsChanged(e);
            }
        }
    }

    @Override
    public Object getElementAt(int index)
    {
        return getItemAt(index);
    }
}
