/*
 * Carries the user's reconnect choice from the dialog thread back to the connect task waiting for
 * it.
 */
package CVS.orderentry2;

import java.util.Objects;

public class ConnectResult {
	protected volatile boolean connected;
	protected volatile Object result;

	protected ConnectResult(Account owner) {
		Objects.requireNonNull(owner);
		this.connected = false;
		this.result = null;
	}
}
