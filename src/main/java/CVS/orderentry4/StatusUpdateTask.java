/*
 * Carries a connection state to the Swing event thread, where execute passes it back to
 * ConnectionStatusView.setStatus, which then updates the label directly.
 */
package CVS.orderentry4;

import CVS.order.ConnectionState;
import CVS.util.RunnableTask;

import java.util.Objects;

class StatusUpdateTask extends RunnableTask {

	final ConnectionState status;

	final ConnectionStatusView view;

	StatusUpdateTask(ConnectionStatusView view, ConnectionState status) {
		this.status = status;
		this.view = Objects.requireNonNull(view);
	}

	@Override
	public void execute() {
		view.setStatus(status);
	}
}
