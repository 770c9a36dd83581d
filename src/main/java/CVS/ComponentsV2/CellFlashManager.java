package CVS.ComponentsV2;

import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

/**
 * CellFlashManager.
 * Keeps track of flashing table cells. A timer checks the flashing
 * cells every second, moves expired flashes to their next state
 * and fires table events so the cells are repainted.
 * <p>Be sure to call the release() method if you are done
 * with the object.
 */
public class CellFlashManager extends CVS.LifecycleObject
{
	ExtendedTableModel tableModel;
	private ObjectList flashCells;
	private ObjectList updateBuffer;
	private ObjectList removeBuffer;
	private FlashRefreshTask refreshTask;
	private CellUpdater cellUpdater;
	
	/**
	 * Default Constructor.
	 * 
	 * @param tableModel The table model whose cells are repainted.
	 */
	public CellFlashManager(ExtendedTableModel tableModel)
	{
		this.tableModel = tableModel;
		
		flashCells = new ObjectList();
		updateBuffer = new ObjectList(4);
		removeBuffer = new ObjectList(4);
		
		refreshTask = new FlashRefreshTask(this);
		cellUpdater = new CellUpdater(this);
		// First check after one second, then every second.
		TimerRegistry.getInstance().getDefaultGroup().schedule(refreshTask,
			1000L,1000L);
	}
	
	/**
	 * Releases all the resources of the object.
	 */
	public void release()
	{
		if(isReleased2())
			return;
		
		cellUpdater.release();
		refreshTask.cancelSafely();
		synchronized(this)
		{
			updateBuffer.release();
			removeBuffer.release();
			flashCells.release();
			tableModel = null;
			super.release();
		}
	}
	
	/**
	 * Synchronized with clear() so the list cannot be emptied mid-loop.
	 */
	final synchronized void expireFlashes()
	{
		if(isReleased2())
			return;
		// Check if flashes need to be turned off ...
		CellFlash flash;
		// In seconds, so CellFlash.timestamp must be in seconds too.
		long currentTime = System.currentTimeMillis() / 1000;
		
		for(int i=0;i<flashCells.size();i++)
		{
			flash = (CellFlash)flashCells.get(i);
			
			// If the flash expired, switch to next state ...
			long timeDiff = currentTime - flash.timestamp;
			
			switch(flash.state)
			{
				// All thresholds count from the same timestamp: past 2, 4 and 6 seconds; e.g. a
				// flash stamped at 100 reaches state 3 at the first tick at 107 or later.
				case 0:
					if(timeDiff > 2)
						flash.advance();
					
					// Repaint the cell ...
					tableModel.fireTableCellUpdated(flash.row,flash.column);
				break;
				case 1:
					if(timeDiff > 4)
					{
						flash.advance();
						// Repaint the cell in its new state ...
						tableModel.fireTableCellUpdated(flash.row,flash.column);
					}
				break;
				case 2:
					if(timeDiff > 6)
					{
						flash.advance();
						// Repaint the cell in its new state ...
						tableModel.fireTableCellUpdated(flash.row,flash.column);
					}
				break;
				case 3:
					// The flash is over, drop it ...
					flashCells.removeIdentity(flash);
					// Step back so the element shifted into slot i is not skipped.
					i--;
				break;
			}
		}
	}
	
	public synchronized void clear()
	{
		// Empty the flash set ...
		flashCells.clear();
	}
}
