/*
 * Background loop that, while its PollingTimer is running, sleeps for the timer's interval. It
 * then reloads the table data source's buffer and rechecks the owner's column count, but only when
 * the owner's table and model exist and the model reports it is updating. An error in one pass is
 * reported and the loop goes on.
 */
package CVS.timesales;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Update buffer2
 *
 */
class PollWorker extends WorkerThread {

	final PollingTimer timer;
	
	PollWorker(PollingTimer timer) {
		Objects.requireNonNull(timer);
		this.timer = timer;
	}

	@Override
	public boolean isFinished() {
		return super.isFinished();
	}

	@Override
	protected void doWork() {
		
		while(timer.running) {
		
			try {
				// An interrupted sleep is ignored; the finished check below still runs.
				WorkerThread.sleep(timer.intervalMillis);
			} catch (Exception e1) {}
			
			if (isFinished()) {
				return;
			}
			
			TimeSalesTable table = timer.owner.table;
			TradesPaneModel tableModel = timer.owner.tableModel;
			boolean updating = (table!= null) && 
	         	   (tableModel != null) && 
	         	   	 	  tableModel.isUpdating();

			if (updating) {
				try {
					
					TradesTableData tdata = timer.owner.tableModel.getDataSource();
					
					if (tdata != null) {
						tdata.reloadBuffer();
						timer.owner.checkColumnCount();
					}
					
				} catch(Throwable x) {
					ErrorReporter.report(x, this.getClass(), "ContentPane - UpdateBufferTask");
				}
			}
		}
	}
}
