/*
 * Connects extension channels to an IWSServer: it keeps a list of validation tokens, mirrors it
 * onto whichever server is attached, and fans outgoing messages out to that server's channels.
 * start attaches a server and registers every stored token; stop unregisters them and detaches it.
 * addChannel and removeChannel update the list and, while a server is attached, register or
 * unregister the token at once, so tokens added before start get registered when start runs.
 * Server errors are reported through ErrorReporter instead of thrown.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import ws.bridge.IWSServer;
import ws.bridge.WSData;

/**
 * server side bridge part
 */
public class WsServerBridge extends LifecycleObject
    implements ExtensionListener
{
    private IWSServer server;
    private ObjectList tokens = new ObjectList(1);

    public WsServerBridge() {
        super();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        tokens.release(); // owned
        super.release();
    }

    public void start(IWSServer srv) {
        this.server = srv;
        try {
            synchronized(tokens) {
                for (String s : (Iterable<String>) tokens) {
                    srv.registerValidationToken(s);
                }
            }
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "WSO - server started");
        }
    }

    public void stop(IWSServer srv) {
        try {
            synchronized(tokens) {
                for (String s : (Iterable<String>) tokens) {
                    srv.unregisterValidationToken(s);
                }
            }
            // Reached only if every unregister call succeeded; if one throws, the server stays
            // attached.
            this.server = null;
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "WSO - server stopping");
        }
    }

    @Override
    public void addChannel(String tok) {
        try {
            synchronized(this) {
                tokens.add(tok); // save
                if (server != null) {
                    server.registerValidationToken(tok);
                }
            }
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "WSO - register token");
        }
    }

    @Override
    public void removeChannel(String tok) {
        try {
            if (tok == null) {
                return;
            }
            synchronized(this) {
                tokens.removeIdentity(tok);
                if (server != null) {
                    server.unregisterValidationToken(tok);
                }
            }
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "WSO - unregister token");
        }
    }

    /**
     * Clears only the stored list; tokens already registered with an attached server are not
     * unregistered there.
     */
    public void clearTokens() {
        tokens.clear();
    }

    /** sends the same message to all channels */
    @Override
    public void sendData(WSData data, String messageType) {
        try {
            // Reading the field once means a concurrent stop that nulls it cannot cause a null
            // dereference partway through the loop.
            IWSServer srv = this.server;
            if (srv == null) {
                return;
            }
            String[] channels = srv.channelsFor(messageType);
            if (channels == null) {
                return;
            }
            for (int i = 0; i < channels.length; i++) {
                srv.sendData(channels[i], data);
            }
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "WSO - send data to all channels: " + messageType);
        }
    }

}
