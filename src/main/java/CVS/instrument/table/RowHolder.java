package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

// hold a copy of row keys
public class RowHolder extends LifecycleObject
	{
	// This is a list of row keys
	private ObjectList rows;
	
	/**
	 * Copies the keys, so later changes to the source list do not show here. newRows must not be
	 * null.
	 */
	public RowHolder(ObjectListView newRows)
		{
		rows = new ObjectList(newRows.size());
		rows.addAll(newRows);
		}
	
	public void release()
		{
		if (isReleased2()) return;
		rows.release();
		super.release();
		}
	
	public ObjectListView getRows()
		{ return rows.getView(); }	
	}
