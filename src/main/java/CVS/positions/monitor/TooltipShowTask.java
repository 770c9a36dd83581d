/*
 * Captures a table row, column and detail column at creation and passes them to the controller's
 * show method when executed, reporting any failure instead of throwing.
 */
package CVS.positions.monitor;

import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that shows the bid/ask tooltip for the given cell
 */
class TooltipShowTask extends RunnableTask{
	final BidAskTooltipController controller;
	
	private int row;
	private int column;
	private OrderColumn detail;
	
	public TooltipShowTask(BidAskTooltipController controller, int row, int column, OrderColumn detail) {
		super();
		Objects.requireNonNull(controller);
		this.controller = controller;
		// Row and column are fixed here, so a task run later still refers to the cell chosen when
		// it was created.
		this.row = row;
		this.column = column;
		this.detail = detail;
	}

	@Override
	public void execute() {
		try{
			controller.show(row, column, detail);
		}catch(Throwable t){
			ErrorReporter.report(t, getClass(), "OPM - bid/ask tooltip controller - show tooltip");
		}
	}

}
