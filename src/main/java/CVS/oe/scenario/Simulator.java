/*
 * Base for a fake server. start launches a SimulatorServerThread that listens on getPort and
 * builds a connection through createConnection for each client; stop sets the thread's stop flag
 * and closes the listening socket.
 */
package CVS.oe.scenario;

import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

public abstract class Simulator {
    
    public void start() {
        // Calling stop first lets start be called again and again, as LoginAction does on every
        // click.
        stop();
        serverThread = new SimulatorServerThread(this);
        serverThread.start();
    }
    
    public void stop() {
        if (serverThread != null) {
            serverThread.requestStop();
            serverThread = null;
        }
        if (serverSocket != null) {
            try {
                // Closing the socket makes a blocked accept in the server thread throw, after
                // which the thread sees its stop flag and leaves its loop.
                serverSocket.close();
                serverSocket = null;
            } catch (IOException e) {
                ErrorReporter.report(e, getClass());
            }
        }
    }
    
    public abstract Vector getSimulators();
    
    public abstract int getPort();
    
    public abstract AccountSettings getRequest();
    
    public abstract String getName();
    
    protected abstract SimulatorConnection createConnection();
    
    protected SimulatorConnection connection;
    /**
     * Set by the server thread once it has bound the port, and cleared by stop.
     */
    ServerSocket serverSocket;
    private SimulatorServerThread serverThread;
}
