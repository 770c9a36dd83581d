/*
 * List model over workspace templates that shows a filtered copy of the full list. The list passed
 * in stays as given, while removals and filtering act only on the visible copy. Listeners hear of
 * changes only when fireContentsChanged is called.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class WorkspaceListModel implements ListModel {

	private Vector listeners;
	ArrayList items;
	ArrayList visibleItems;
	
	final NewWorkspacePanel dataSet;
	
	public WorkspaceListModel(NewWorkspacePanel dataSet, ArrayList items) {
		if (dataSet == null)
			throw new NullPointerException();
		this.dataSet = dataSet;
		
		this.listeners = new Vector();
		this.items = items;
		
        // The copy is taken once here; filtering and removals never refill it from items.
        this.visibleItems = new ArrayList(this.items);
	}
	

	public ArrayList getItems() {
		return items;
	}
	@Override
	public Object getElementAt(int index) {
		try {
			return this.visibleItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			// Out-of-range indexes give null rather than an exception.
			return null;
		}
	}

	@Override
	public int getSize() {
		try {
			return this.visibleItems.size();
		} catch (Throwable e) {
			return 0;
		}
	}
    
    /**
     * Drops only the first visible trading template.
     */
    public void removeFirstFlagged() {
        for (int i = 0; i < visibleItems.size(); i++) {
            WorkspaceTemplate template = (WorkspaceTemplate)visibleItems.get(i);
            if (template.isTrading()) {
                visibleItems.remove(i);
                break;
            }
        }   
    }
    
    /**
     * Drops only the first visible chart-link template.
     */
    public void removeFirstMarked() {
        for (int i = 0; i < visibleItems.size(); i++) {
            WorkspaceTemplate template = (WorkspaceTemplate)visibleItems.get(i);
            if (template.isChartLink()) {
                visibleItems.remove(i);
                break;
            }
        }   
    }    
    
	public void filterItems() {
		
		for (int i=0;i<this.visibleItems.size();i++) {
			
            WorkspaceTemplate item = (WorkspaceTemplate)this.visibleItems.get(i);
            
            // trading and chart-link templates are only kept for a negative cell count
            if (item.isTrading() || item.isChartLink()) {
                if (this.dataSet.cellCount >= 0) {
                    // Stepping i back after a removal makes the next pass read the element that
                    // moved into this slot.
                    this.visibleItems.remove(i--);
                    continue;
                }
            }
            
            // A positive cell count keeps only templates with exactly that many frames: with a
            // count of 4, a template of 3 frames is removed. Zero or negative counts skip this
            // check, so a count of -1 keeps every template.
            if (this.dataSet.cellCount > 0 && item.getFrames().size() != this.dataSet.cellCount) {
				this.visibleItems.remove(i--);
			}
		}
	}
	
	@Override
	public void addListDataListener(ListDataListener l) {
		this.listeners.addElement(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		this.listeners.removeElement(l);
	}
	
	public void fireContentsChanged() {
		// The event spans index 0 to the current visible size.
		ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.visibleItems.size());
		Iterator i = this.listeners.iterator();
		while (i.hasNext()) {
			ListDataListener l = (ListDataListener)i.next();
			try {
				l.contentsChanged(e);
			} catch (Exception x) {
                ErrorReporter.report(x, this.getClass(), "Workspaces / NewWorkspaceWindowContent - contentsChanged");
			}
		}
	}

}
