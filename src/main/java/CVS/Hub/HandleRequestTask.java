/*
 * Runs one page request on the queue it is posted to: asks the bridge for a response, then sends
 * that response back to the page.
 */
package CVS.Hub;

import CVS.json.JsNode;
import CVS.util.RunnableTask;

import java.util.Objects;

class HandleRequestTask extends RunnableTask {
	private JsNode request;
	final HubBridge handler;

	public HandleRequestTask(HubBridge handler, JsNode request) {
		this.handler = Objects.requireNonNull(handler);
		this.request = request;
	}

	@Override
	public void execute() {
		JsNode response = this.handler.handleRequest(this.request);
		this.handler.sendRequestToPage(response);
	}

}
