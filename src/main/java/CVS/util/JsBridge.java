/*
 * Object exposed to chat page scripts as window.java; it keeps no state.
 */
package CVS.util;

import java.util.Objects;

public final class JsBridge {

	public JsBridge(LiveChatInvoker instance) {
		Objects.requireNonNull(instance);
	}

}
