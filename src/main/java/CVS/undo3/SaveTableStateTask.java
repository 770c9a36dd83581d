/*
 * Runnable task that writes a TableStateSnapshot to disk by calling its saveToFile; a null
 * snapshot is rejected when the task is built.
 */
package CVS.undo3;

import CVS.util.RunnableTask;

import java.util.Objects;

class SaveTableStateTask extends RunnableTask  {
	
	// save state to disk asynchronously.
	final TableStateSnapshot snapshot;
		
			
	SaveTableStateTask(TableStateSnapshot rsnapshot) {
		super();
		Objects.requireNonNull(rsnapshot);
		this.snapshot = rsnapshot; 
	}
	
	
    @Override
	protected void execute () {
    	snapshot.saveToFile();
    }
	

}
