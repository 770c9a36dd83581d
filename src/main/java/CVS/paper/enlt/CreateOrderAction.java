package CVS.paper.enlt;

import CVS.util.RunnableTask;

/**
 * Task that calls placeOrder on the panel when the OE context runs it.
 */
class CreateOrderAction extends RunnableTask {
	
	// Instance attributes
	final EnltTestPanel panel;
	
	CreateOrderAction(EnltTestPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.placeOrder();
	}
}
