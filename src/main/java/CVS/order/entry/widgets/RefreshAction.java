/*
 * Task that, when executed, calls refresh on the owner held by an AncestorVisibilityHandler.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshAction extends RunnableTask {

	final AncestorVisibilityHandler handler;

	RefreshAction(AncestorVisibilityHandler handler) {
		super();

		Objects.requireNonNull(handler);

		this.handler = handler;
	}

	@Override
	public void execute() {

		handler.owner.refresh();
	}

}
