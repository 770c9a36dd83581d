package CVS.options.chain;

import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.TaskSchedulerHolder;

import java.awt.Color;

import javax.swing.event.TableModelEvent;

/**
 * Per-cell fade state for a table. A touched cell starts at state 0, the refresh task steps it to
 * 3, then removes it, firing a table change at each step.
 */
class TableCache extends LifecycleObject
{
	public TableCache(ExtendedTableModel table)
	{
		this.table = table;
		
		rowColors = new ObjectList(4);
		selectedColors = new ObjectList(4);
		cellColors = new ObjectList(3);
		dirtyCells = new ObjectList();
		
		refreshTask = new RefreshTask2(this);
		lock = new Object();
		// refresh runs every 1000 ms on the "OPT" group, first after 1000 ms.
		TaskSchedulerHolder.getInstance().getGroup("OPT").attachRepeating(
			refreshTask, 1000L, 1000L);
	}
	
	private ExtendedTableModel table;
	
	private ObjectList rowColors;

	private ObjectList selectedColors;

	private ObjectList cellColors;

	private ColorScheme colorScheme;
	
	private Object lock;
	
	private ObjectList dirtyCells;

	private CellMatrix grid;

	private RefreshTask2 refreshTask;
	
	@Override
	public void release()
	{
		if(isReleased())
		{
			return;
		}
		
		if(grid != null)
		{
			grid.release();
			grid = null;
		}
		
		// The task is cancelled before the lists it uses are released.
		refreshTask.cancelSafely();
		
		rowColors.release();
		selectedColors.release();
		cellColors.release();
		dirtyCells.release();
		
		table = null;

		super.release();
	}
		
	/*
		*	Public interface.
		*/
	
	public void ensureCell(int row, int column)
	{
		// Find the old cell; add a new one if no
		// such cell exists.
		CacheCell o = findCell(row, column);
		
		// With no grid (released table), the new cell is dropped.
		if(o == null)
		{
			CacheCell added = new CacheCell(this, row, column);			
			CellMatrix g = grid;
			if(g != null)			
			{
				g.setCell(row, column, added);
			}
		}
		else
		{
			// An existing cell restarts its fade from state 0.
			o.reset();
		}
	}
	
	public byte getCellState(int row, int column)
	{
		CacheCell o = findCell(row, column);

		// A missing cell reports 3, the same as the last fade state.
		return o == null ?
			(byte) 3 : o.state;
	}
	
	//
	//	The implementation.
	//		

	private CacheCell findCell(int row, int column)
	{
		syncGrid();
		
		CellMatrix g = grid;
		
		return g == null ? 
			null : g.getCell(row, column); 
	}
	
	/**
		*	Advances the fade state of the cached cells and fires
		*	table change events for the changed ones. Invoked by
		*	the refresh task.
		*/
	final void refresh()
	{
		ExtendedTableModel owner = table;
		
		if(owner == null)
		{
			return;
		}
		
		syncGrid();
		
		CellMatrix g = grid;
		if(g == null)
		{
			return;
		}
				
		// Seconds, not milliseconds; the fade thresholds below are in seconds.
		final long now = System.currentTimeMillis() / 1000;
		
		// The max size of a batch which will be sent individually.		
		final int individualLimit = Math.min(g.getRowCount() >> 1, 20);
		
		// The dirty cells are handled column by column.
		for(int c = 0; c < g.getColumnCount(); c++)
		{
			// The first and last cell of this column.
			int batchStart = -1;
			int batchEnd = -1;
							
			// Collect all dirty cells of this column, 
			// escalating their state and removing the old ones.
			synchronized(lock)
			{
				for(int r = 0; r < g.getRowCount(); r++)
				{
					CacheCell o = g.getCell(r, c);
					if(o == null)
					{
						continue;
					}
					
					if(batchStart < 0)
					{
						batchStart = r;
					}
					
					batchEnd = r;
					long dT = now - o.lastTouched;
						
					switch(o.state)
					{
						case 0:
						{
							// reset() leaves lastTouched at 0, so dT equals now. Example: placed
							// at t=100, lastTouched becomes 101; escalate does not move it, so
							// states 1, 2 and 3 follow at t=104, 106 and 108, and removal at the
							// next run.
							if(dT == now)
							{
								// Freshly placed cell. Commence the fade.
								o.lastTouched = now + 1;
								dirtyCells.add(o);
							}
							else if(dT > 2)
							{
								o.escalate();
								dirtyCells.add(o);
							}
						}
						break;
						
						case 1:
						{
							if(dT > 4)
							{
								o.escalate();
								dirtyCells.add(o);
							}						
						}
						break;
						
						case 2:
						{
							if(dT > 6)
							{
								o.escalate();
								dirtyCells.add(o);
							}						
						}
						break;
						
						case 3:
						{
							// The last state; the cell is removed.
							g.setCell(r, c, null);
							dirtyCells.add(o);
						}
						break;
					}
				}
			}
			
			// Decide fine or batch update.
			if(dirtyCells.size() > individualLimit)
			{
				if(batchStart < 0)
				{
					batchStart = 0;
				}
				
				if(batchEnd < 0)
				{
					batchEnd = g.getRowCount() - 1;
				}
				
				owner.fireTableChanged(new TableModelEvent(
					owner, batchStart, batchEnd, c));
			}
			else if(dirtyCells.size() > 0)
			{
				// Send the cells in small batches of rows
				// that lie close to each other.
				int leftIndex = 0;
				int rightIndex = 0;
				
				while(rightIndex < dirtyCells.size())
				{
					CacheCell leftItem = (CacheCell) dirtyCells.get(leftIndex);
					CacheCell rightItem = (CacheCell) dirtyCells.get(rightIndex);					
					
					// The index is not advanced, so at most the one
					// following cell is joined to the batch.
					for(int i = rightIndex + 1; i < dirtyCells.size(); )
					{
						CacheCell item = (CacheCell) dirtyCells.get(i);
						
						if(item.row == rightItem.row + 1 ||
							item.row == rightItem.row + 2 ||
							item.row == rightItem.row + 3)
						{
							rightIndex = i;
							rightItem = item;
						}
						else
						{
							break;
						}						
					}
					
					// The next batch starts from the next item.
					leftIndex = rightIndex + 1;
					rightIndex++;
					
					owner.fireTableChanged(new TableModelEvent(
						owner, leftItem.row, rightItem.row, c));
				}
			}			
			
			dirtyCells.clear();		
		}				
	}
		
	// Interface to the model.
	
	public void clearCells()
	{
		// Takes the same lock as refresh's column pass, so the two don't interleave.
		synchronized(lock)
		{
			syncGrid();
			CellMatrix g = grid;
			if(g == null)
			{
				return;
			}
			else
			{
				g.clearCells();
			}
		}
	}
	
	public void updateColors(Color partialColor)
	{
		applyColors(partialColor, rowColors);
	}
	
	/**
	 * colorScheme must be set first. If entry 0 equals partialColor, nothing changes; otherwise
	 * the scheme's three blends are loaded.
	 */
	private void applyColors(Color partialColor, ObjectList map)
	{
		// Update the colors only if the new 'partial'
		// color really differs from the first one.
		Color oldFirst = (Color)map.get(0);
		
		if(oldFirst != null)
		{
			if(oldFirst.equals(partialColor))
			{
				return;
			}
		}
		
		map.set(colorScheme.getBlend25(), 0);
		map.set(colorScheme.getBlend50(), 1);
		map.set(colorScheme.getBlend75(), 2);
	}	
		
	public void setColorScheme(ColorScheme s)
	{
		colorScheme = s;
	}
	
	/**
	 * stateInd must be 0 to 2, and loadColors must have run.
	 */
	public Color getCellColor(byte stateInd)
	{
		return (Color) cellColors.get(stateInd);
	}
	
	public void loadColors()
	{
		cellColors.set(colorScheme.getFirstCellColor(), 0);
		cellColors.set(colorScheme.getSecondCellColor(), 1);
		cellColors.set(colorScheme.getThirdCellColor(), 2);
	}
		
	public Color getRowColor(byte stateInd)
	{
		return (Color) rowColors.get(stateInd);
	}

	public Object getLock()
	{
		return lock;
	}

	private void syncGrid()
	{	
		ExtendedTableModel owner = table;
		
		if(owner == null || isReleased())
		{
			return;
		}
		
		CellMatrix g = grid;
		
		// Flush the old grid and create a new one if the table size changed.
		if(!isReleased() && 
			(g == null ||
				g.getRowCount() != owner.getRowCount() ||
				g.getColumnCount() != owner.getColumnCount()))
		{
			if(g != null)
			{
				g.release();
			}
			
			g = new CellMatrix(this, owner.getRowCount(), owner.getColumnCount());
			grid = g;
		}
		
		// Room for a whole column of dirty cells.
		dirtyCells.ensureCapacity(g.getRowCount());
	}
}
