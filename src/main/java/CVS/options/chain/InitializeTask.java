package CVS.options.chain;

import CVS.tools.order.menus.PopupBuilder;
import CVS.util.RunnableTask;

/**
 * <code>InitializeTask</code> creates the popup builder of the price table.
 */
class InitializeTask extends RunnableTask {
    final PriceTable owner;
	
	InitializeTask(final PriceTable table) {
		super();
        this.owner = table;
	}
    
	@Override
	public void execute() {
        // Each execution replaces the table's popup builder with a new one bound to that table.
        owner.popupBuilder = new PopupBuilder(owner);
	}
	
}
