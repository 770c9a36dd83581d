/*
 * Takes server-initiated request nodes from XmlConnection and gives each to a new ResponseBuilder,
 * which is built with this handler and started at once. notifyRequest passes a node and its
 * ValidationContext to each registered ValidationCallback through onValidationWithContext.
 */
package CVS.connection;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

class ServerRequestHandler extends LifecycleObject  {

    final XmlConnection owner;
    private ObjectList listeners;           // of ValidationCallbacks

    public ServerRequestHandler(XmlConnection owner) {
        Objects.requireNonNull(owner);
        listeners = new ObjectList(1);
        this.owner = owner;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        stop();
        listeners.release();
        super.release();
    }

    /**
     * start() and stop() do nothing, but the connection calls them when it opens and closes.
     */
    public void start() {
    }

    public void stop() {
    }

    public void handleRequest(XmlNode node) {
        // A failure building or starting the ResponseBuilder is reported with the node and
        // swallowed, so the caller's read path goes on.
        try {
            new ResponseBuilder(this, node).start();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + owner.getId() + "] - handle server request:" + node);
        }
    }

    public void addListener(ValidationCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ValidationCallback listener) {
        listeners.removeIdentity(listener);
    }

    final void notifyRequest(XmlNode node, ValidationContext context) {
        // Null entries are skipped, and an exception from one listener is reported without
        // stopping delivery to the rest.
        for (int i = 0; i < listeners.size(); i++) {
            ValidationCallback listener = (ValidationCallback) listeners.get(i);
            if (listener == null)
                continue;
            try {
                listener.onValidationWithContext(node, context);
            } catch (Exception ignore) {
                ErrorReporter.report(ignore, getClass(), "CVSXMLConnection[" + owner.getId() + "] - requestReceived:" + node);
            }
        }
    }

}
