package CVS.quotes.monitor;

import java.util.Objects;

import CVS.util.ScheduledTask;

/**
 * ScheduledTask that flashes changed cells in a {@link QuoteTableModel}.
 * 
 * 
 * @see {@link ScheduledTask}
 */

class RefreshTask 
	extends ScheduledTask
{
	//---------------------------------------------------------------------------------------------------------------
	//	State
	//
	
	/**
	 * the table model to flash.
	 */
	final QuoteTableModel table;

	//---------------------------------------------------------------------------------------------------------------
	//	Life Cycle
	//
	
	RefreshTask(QuoteTableModel table) {
		super();
		// Null is rejected at construction, so execute can call the table without a check.
		Objects.requireNonNull(table);
		this.table = table;
	}
	
	
	//---------------------------------------------------------------------------------------------------------------
	//	ScheduledTask
	//
	
	/**
	 * flash the table.
	 */
	@Override
	public void execute() {
		// Each scheduled run flashes whichever cells the table currently marks as changed.
		table.flashCells();
	}

}
