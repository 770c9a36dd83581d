/*
 * Object placed in the page as window.JXObject. Page scripts call executeRequest with a JSON
 * string, which is parsed and handed to the bridge for queued handling. A null parse result or a
 * released observer drops the request.
 */
package CVS.Hub;

import CVS.LifecycleObject;
import CVS.json.JsNode;
import CVS.json.JsParser;

import com.teamdev.jxbrowser.js.JsAccessible;

public class RequestObserver extends LifecycleObject {
	private HubBridge bridge;

	public RequestObserver(HubBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		this.bridge = null;
		super.release();
	}

	@JsAccessible
	public void executeRequest(String jsonStr) {
		JsNode script = JsParser.getInstance().parse(jsonStr);
		HubBridge hubBridge = this.bridge;
		if (script != null && hubBridge != null)
			hubBridge.receiveRequest(script);
	}
}
