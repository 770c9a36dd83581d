/*
 * Deferred show step: when MarkToMarketTooltip.show is called off the event thread, it captures
 * the row, column and column type here and replays the call on the event thread, reporting any
 * failure.
 */
package CVS.opm.mmtooltip;

import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class MarkToMarketShowTask extends RunnableTask  {
	final MarkToMarketTooltip owner;
	private int row, column;
	private OrderColumn type;
	
	public MarkToMarketShowTask(MarkToMarketTooltip owner, int row, int column, OrderColumn type) {
		this.owner = Objects.requireNonNull(owner);
		this.row = row;
		this.column = column;
		this.type = type;
	}
	
	@Override
	public void execute() {
		try {
			owner.show(row, column, type);
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - MM tooltip controller - show tooltip");
		}
	}


}
