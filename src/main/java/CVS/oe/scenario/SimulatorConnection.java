/*
 * Base for one client session on a simulator. The server thread calls setSocket, init and start in
 * that order. start wraps the socket's streams and runs a SimulatorIoThread that calls handleInput
 * again and again, and close shuts the output, input and socket.
 */
package CVS.oe.scenario;

import CVS.util.ErrorReporter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.HashMap;

public abstract class SimulatorConnection {

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void init() {
        // Each connection gets an empty map here before start, so start must not come first if a
        // subclass uses pending.
        pending = new HashMap();
    }
    
    public void start() {
        try {
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            ioThread = new SimulatorIoThread(this);
            ioThread.setName("OE Simulator IO Thread");
            ioThread.start();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
    
    /**
     * Each resource is closed in its own try, so one failure, or a stream still null after a
     * failed start, does not keep the others open.
     */
    public void close() {
        try {
            output.close();
        } catch (Throwable e) {
            // ignore
        }
        try {
            input.close();
        } catch (Throwable e) {
            // ignore
        }
        try {
            socket.close();
        } catch (Throwable e) {
            // ignore
        }
    }
    /**
     * Called again and again by the IO thread with the shared input stream while the socket
     * reports it is connected.
     */
    protected abstract void handleInput(DataInputStream input);
    
    protected Socket socket;
    protected DataInputStream input;
    protected DataOutputStream output;
    protected SimulatorIoThread ioThread;
    protected HashMap pending;
}
