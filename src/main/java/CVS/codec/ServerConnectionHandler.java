/*
 * Turns session status bytes into SobLogController's sessionUp flag: 0 and 2 mark it down, any
 * other value marks it up. It then has the controller recompute logging.
 */
package CVS.codec;

import CVS.ByteEventListener;

import java.util.Objects;

class ServerConnectionHandler implements ByteEventListener {

	final SobLogController owner;

	ServerConnectionHandler(SobLogController _owner) {
		Objects.requireNonNull(_owner);
		this.owner = _owner;
	}

	@Override
		public void onEvent(final byte sessionEvent) {

		// statuses 0 and 2 mean the session is not up
		if (sessionEvent == 0
			|| sessionEvent == 2) {
			owner.sessionUp = false;
		} else {
			owner.sessionUp = true;
		}
		owner.updateLogging();
	}
}
