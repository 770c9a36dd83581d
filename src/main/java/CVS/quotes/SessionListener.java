package CVS.quotes;

import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.xml.XmlNode;

/**
 * Hands the messages that arrive on an MDP session to its connection.
 */
class SessionListener implements ValidationCallback {

    final MdpConnection connection;

    SessionListener(MdpConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onValidated(XmlNode message) {
        connection.dispatchMessage(message);
    }

    @Override
    public void onValidationWithContext(XmlNode message, ValidationContext context) {
        connection.ignoreResult(message, context);
    }
}
