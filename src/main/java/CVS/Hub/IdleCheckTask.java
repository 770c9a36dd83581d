/*
 * Timer task that, on each run, asks the controller to drop its request handler if the handler has
 * been idle long enough.
 */
package CVS.Hub;

import CVS.util.TimerTask;

import java.util.Objects;

class IdleCheckTask extends TimerTask {
	final RequestHandlerController controller;

	IdleCheckTask(RequestHandlerController controller) {
		this.controller = Objects.requireNonNull(controller);
	}

	@Override
	public void execute() {
		this.controller.releaseIdleHandler();
	}
}
