/*
 * When run, formats two quantities with the order entry formatter and shows them as "first/second"
 * on the owner pane's buys/sells label.
 */
package CVS.positions.monitor;

import CVS.order.text.OrderEntryUtilities;
import CVS.util.RunnableTask;

import java.util.Objects;

class PriceRangeTask extends RunnableTask{
	final double first;
	final double second;
	final OpmContentPane owner;
	
	PriceRangeTask(OpmContentPane owner, double first, double second){
		super();
		this.first = first;
		this.second = second;
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	protected void execute(){
        // First stays on the left, so values 10 and 4 show as the formatted 10, a slash, then the
        // formatted 4.
        String priceRange = OrderEntryUtilities.representQuantity(first) + "/"
                          + OrderEntryUtilities.representQuantity(second);
        owner.orderBuysSellsLabel.setValue(priceRange);
	}
}
