/*
 * Holds cell coordinates as two parallel int lists, where index i in rows and index i in columns
 * together name one cell; every add appends to both, so their sizes stay equal and size() can read
 * either.
 */
package CVS.ComponentsV2;

import CVS.collections.IntList;

class CellCoordinateList extends CVS.LifecycleObject
{
	private IntList rows;
	private IntList columns;
	
	public CellCoordinateList(CellFlashManager owner)
	{
		super();
		
		rows = new IntList();
		columns = new IntList();
	}
	public void release()
	{
		if(isReleased2())
			return;
		
		rows.close();
		columns.close();
		super.release();
	}

	/**
	 * Replaces this list's contents with a copy of buffer's; clearing first keeps old cells from
	 * surviving the copy.
	 */
	public void copyFrom(CellCoordinateList buffer)
	{
		// Get updates and put them into the updates buffer ...
		rows.clear();
		columns.clear();
		
		for(int i=0;i<buffer.size();i++)
			add(buffer.rows.get(i),buffer.columns.get(i));
	}
	
	public void add(int row, int column)
	{
		// Add a single update cell to the buffer ...
		rows.add(row);
		columns.add(column);
	}

	public int size()
	{
		return rows.size();
	}
	
	public int rowAt(int index)
	{
		return rows.get(index);
	}
	
	public int columnAt(int index)
	{
		return columns.get(index);
	}
	
	public void clear()
	{
		rows.clear();
		columns.clear();
	}
}
