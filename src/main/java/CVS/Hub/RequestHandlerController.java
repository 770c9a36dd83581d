/*
 * Keeps at most one shared RequestHandler, created on first acquire. acquireHandler and
 * releaseHandler count the requests in use and stamp the last-use time. A repeating IdleCheckTask,
 * scheduled on the first acquire, calls releaseIdleHandler, which drops the handler once no
 * request is active. All methods synchronize on the controller; after release, acquireHandler
 * returns null.
 */
package CVS.Hub;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TaskSchedulerHolder;

class RequestHandlerController extends LifecycleObject {
	private RequestHandler requestsHandler;
	private volatile int activeRequests;
	private volatile long lastUsedTime;
	private IdleCheckTask idleCheckTask;

	public RequestHandlerController() {
		this.requestsHandler = null;
		this.activeRequests = 0;
	}

	@Override
	public synchronized void release() {
		if (this.isReleased2()) {
			return;
		}
		try {
			if (idleCheckTask != null) {
				idleCheckTask.cancelSafely();
				idleCheckTask = null;
			}
			if (requestsHandler != null) {
				requestsHandler.release();
				requestsHandler = null;
			}
			activeRequests = 0;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - release requests handler controller");
		}
		super.release();
	}

	public synchronized RequestHandler acquireHandler() {
		if (this.isReleased2()) {
			return null;
		}

		try {
			if (requestsHandler == null)
				requestsHandler = new RequestHandler();
			activeRequests++;
			lastUsedTime = System.currentTimeMillis();
			if (idleCheckTask == null) {
				idleCheckTask = new IdleCheckTask(this);
				TaskSchedulerHolder.getInstance().getDefaultGroup().attachRepeating(idleCheckTask, 100, 100);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - create requests handler");
		}
		return requestsHandler;
	}

	public synchronized void releaseHandler(RequestHandler releasedHandler) {
		if (this.isReleased2()) {
			return;
		}
		// A handler obtained before an idle release no longer matches the current one, so its late
		// release leaves the new handler's count untouched.
		if(releasedHandler != requestsHandler)
			return;
		activeRequests = Math.max(activeRequests - 1, 0);
		lastUsedTime = System.currentTimeMillis();
	}

	final synchronized void releaseIdleHandler() {
		if (this.isReleased2()) {
			return;
		}
		if (requestsHandler == null)
			return;
		if (activeRequests != 0)
			return;
		try {
			long timePassed = System.currentTimeMillis() - lastUsedTime;
			// E.g. last use at 1000 ms and a check at 7001 ms give 6001 > 6000, so the handler is
			// released and the next acquire creates a new one.
			if (timePassed > 6000) {
				requestsHandler.release();
				requestsHandler = null;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - verify requests handler status");
		}
	}
}
