package CVS.dom;

import CVS.connection.StateListener;
import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Hands the events of the DoM server connection to its DomQuotesServer: the nodes it reads, and
 * its disconnect (onStart), reconnect (onUpdate) and failed reconnect (onEnd).
 */
class ServerConnectionListener implements ValidationCallback, StateListener {
	final DomQuotesServer owner;

	ServerConnectionListener(DomQuotesServer owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onValidated(XmlNode message) {
		owner.onNodeReceived(message);
	}

	@Override
	public void onValidationWithContext(XmlNode message, ValidationContext context) {
		owner.onRequestReceived(message, context);
	}

	@Override
	public void onStart() {
		owner.onDisconnected();
	}

	@Override
	public void onUpdate() {
		owner.onReconnected();
	}

	@Override
	public void onEnd() {
		owner.onUnableToReconnect();
	}
}
