/*
 * Connects the hub web page in the embedded browser to request handling on the Java side.
 * registerObserver exposes a RequestObserver to page scripts as window.JXObject. Requests arriving
 * through it go to receiveRequest, which posts a HandleRequestTask on the "HUB" queue; that task
 * calls handleRequest and then sendRequestToPage, which passes the response to window.JXEvent. The
 * volatile initialized flag, set by registerObserver, gates both waiting loops.
 */
package CVS.Hub;

import CVS.LifecycleObject;
import CVS.json.JsNode;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.DebugLogger;
import CVS.util.ThreadSupport;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;

class HubBridge extends LifecycleObject {
	private RequestObserver requestObserver;
	private IBrowserImpl browser;
	private RequestHandlerController handlerController;
	/**
	 * Set after any registration attempt, even a failed one, so waiters stop waiting from that
	 * point on.
	 */
	private volatile boolean initialized;

	public HubBridge(IBrowserImpl browser) {
		this.browser = browser;
		this.initialized = false;
		this.requestObserver = new RequestObserver(this);
		this.handlerController = new RequestHandlerController();
	}

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}
		this.handlerController.release();
		this.requestObserver.release();
		this.browser = null;
		super.release();
	}

	public void registerObserver() {
		try {
			Frame mainFrame = this.browser.getInternalBrowser().mainFrame().get();
			Object domWindow = mainFrame.executeJavaScript("window");
			((JsObject) domWindow).putProperty("JXObject", this.requestObserver);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Hub - register observer for the import button");
		}
		this.initialized = true;
	}

	public void waitForInit() {
		try {
			// Polls every millisecond for at most ten seconds; on timeout it only logs, so callers
			// continue whether or not the page is ready.
			long endTime = System.currentTimeMillis() + 10 * 1000;
			while (!this.initialized) {
				if (System.currentTimeMillis() >= endTime) {
					DebugLogger.log("HUB - bridge not initialized in " + 10 + "s!");
					break;
				}

				Thread.sleep(1);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Hub - wait to init");
		}
	}

	public void sendRequestToPage(JsNode jsonObj) {
		// Must run off the event thread because it may sleep up to two seconds waiting for init; a
		// null response sends nothing.
		assert (!ThreadSupport.isOnEventThread());
		if (jsonObj == null) {
			return;
		}

		try {
			if (!this.initialized) {
				DebugLogger.archiveLog("HUB: - wait for page to load");
				long endTime = System.currentTimeMillis() + 2 * 1000;
				while (!this.initialized) {
					if (System.currentTimeMillis() >= endTime) {
						DebugLogger.archiveLog("HUB: - wait for page to load - timeout");
						break;
					}
					Thread.sleep(10);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Hub - wait for page to load");
		}

		DebugLogger.archiveLog("HUB: - send request to page: " + jsonObj);
		try {
			// escape the payload for a single-quoted JavaScript string literal
			String payload = jsonObj.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
					.replace("\r", "\\r");
			// Example: a payload containing it's is sent as 'it\'s' inside the call, so the quote
			// cannot end the string literal early.
			String jsStatement = "window.JXEvent('" + payload + "')";
			Frame mainFrame = this.browser.getInternalBrowser().mainFrame().get();

			mainFrame.executeJavaScript(jsStatement);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Hub - send a value to the web page");
		}
	}

	public void receiveRequest(JsNode request) {
		DebugLogger.archiveLog("HUB: - request received from page: " + request);
		HandleRequestTask task = new HandleRequestTask(this, request);
		ContextRegistry.getOrCreateInstance().getQueue("HUB").post(task);
	}

	/**
	 * Borrows the controller's shared handler and hands it back afterwards so the idle check sees
	 * it as unused. Any failure, including a null handler from a released controller, or a null
	 * result becomes an Invalid request reply that echoes requestId, so the page can still match
	 * the answer.
	 */
	final JsNode handleRequest(JsNode request) {
		JsNode response = null;
		try {
			RequestHandler canonicalHandler = handlerController.acquireHandler();
			response = canonicalHandler.handleRequest(request);
			handlerController.releaseHandler(canonicalHandler);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Hub - request received from web page");
		}
		if (response == null) {
			response = new JsNode();
			response.putValue("requestId", request.getValue("requestId"));
			response.putValue("error", "Invalid request");
		}
		return response;
	}
}
