/*
 * Wraps an order message window as a LargeOperation whose work step logs that window's
 * acknowledgement; its prepare and complete steps do nothing.
 */
package CVS.orderentry;

import CVS.util.LargeOperation;

import java.util.Objects;

class AcknowledgeListener extends LargeOperation {
	final OrderMessageWindow window;

	AcknowledgeListener(OrderMessageWindow orderMessageWindow, boolean b) {
		super(b);
		Objects.requireNonNull(orderMessageWindow);
		this.window = orderMessageWindow;
	}

	@Override
	public void prepare() {

	}

	@Override
	public void doWork() {
		window.logApproval();
	}

	@Override
	public void complete() {

	}
}
