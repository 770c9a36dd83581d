package CVS.options.chain;

import CVS.orderentry3.ClampedPopup;
import CVS.util.RunnableTask;

/**
 * <code>InitializeTask</code> creates the order-entry popup of the price table.
 */
class InitializeTask extends RunnableTask {
    final PriceTable owner;
	
	InitializeTask(final PriceTable table) {
		super();
        this.owner = table;
	}
    
	@Override
	public void execute() {
        // Each execution replaces the table's popup with a new one bound to that table.
        owner.updater = new ClampedPopup(owner);
	}
	
}
