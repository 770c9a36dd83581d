package CVS.orderentry;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

/**
 * Updates order settings asynchronously. Several update requests
 * made before the task runs result in a single onUpdate() call.
 */
class SaveSettingsTask extends ScheduledTask {

	boolean dirty = false;
	final OrderEntryBase store;

	/**
	 * Constructor.
	 * @param store the store to update
	 */
	public SaveSettingsTask( OrderEntryBase store ) {
        super();
		this.store = store;
	}

	/**
	 * Indicates that an update should be performed when possible.
	 */
	public void markDirty() {
		// Guards the flag that execute checks and clears under the same lock.
		synchronized (this) {
			dirty = true;
		}
	}

	@Override
	public void execute() {
       
            synchronized (this) {
                if (dirty == false) {
                    return;
                }
                // The flag is cleared before onUpdate runs. A markDirty during the update
                // therefore causes one more run, not a lost change.
                dirty = false;
            }

            try {
                // Runs outside the lock, so markDirty never waits for a save.
                store.onUpdate();
            } catch (Throwable t) {
                ErrorReporter.report( t, getClass(), "Save Settings" );
            }
        
	}
}
