package CVS.workspace;

import CVS.util.LargeOperation;

/**
 * One external refresh in three phases. The refresh and update steps do nothing once the item's
 * source has been cleared.
 */
class ExternalStatusListener extends LargeOperation {
    // Our parent.
    final ExternalStatusItem item;

    /**
	 * Creates a listener instance.
	 * 
	 * @param item
	 *            our parent.
	 */
    ExternalStatusListener(ExternalStatusItem item) {
        // Required stuff.
        super();
        this.item = item;
    }

    /**
	 * Ask for the status to be updated.
	 */
    @Override
    public void prepare() {
        item.markReconnecting();
    }

    /**
	 * Asks the source to refresh itself.
	 */
    @Override
    public void doWork() {
        // Ask the source to refresh itself.
        item.refreshSource();
    }

    /**
	 * Updates the status semaphore according to source status.
	 */
    @Override
    public void complete() {
        // Perform the update.
        item.updateFromSource();
    }
}
