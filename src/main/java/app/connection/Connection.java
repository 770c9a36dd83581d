/*
 * Owns one incoming data feed and fans its messages out to registered ConnectionListener objects.
 * start picks a ConnectionThread subclass by the numeric type, seeds it with the listeners'
 * concatenated pending data and starts it. That thread calls handleMessage or dispatch for each
 * framed message, and either path counts the message and passes it to every listener. stop halts
 * and joins the current thread and drops it, so the next start builds a new one. A message
 * starting with "CLockout" stops the feed and raises event 4 instead of being delivered.
 */
package app.connection;

import CVS.quotes.IsrcLogger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

public class Connection {

    protected boolean                   running             = false;
    private ConnectionThread               streamThread        = null;
    private String                      label               = "";
    private final ArrayList             listeners           = new ArrayList();
    protected int                       type                = 0;
    protected int                       port                = 0;
    protected InetAddress               address             = null;
    protected InetAddress               interfaceAddress    = null;
    protected String                    group               = "";
    protected String                    serviceName         = "";
    private long                        timeoutMillis       = 5000;
    private long                        messageCount        = 0;
    private MessagePump                 pump                = null;
    private boolean                     useMessagePump      = false;
    protected int                       mode                = 1;

    public Connection(int type, String serviceName, String group, InetAddress address, int port, InetAddress interfaceAddress) {
        this.type = type;
        this.serviceName = serviceName;
        this.group = group;
        this.address = address;
        this.port = port;
        this.interfaceAddress = interfaceAddress;
        // The "_cbot" service overrides the type, port and timeout it was given: socket type 3,
        // port 80 and a 6000 ms timeout.
        if (this.serviceName.equals("_cbot")) {
            this.type = 3; this.port = 80; timeoutMillis = 6000;
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener receives each message once.
     */
    public void addListener(ConnectionListener val) {
        synchronized (listeners) {
            if (!listeners.contains(val))
                listeners.add(val);
        }
    }

    protected long getTimeout() {
        return this.timeoutMillis;
    }

    /**
     * Each listener's failure is logged and skipped, so one throwing listener does not stop
     * delivery to the rest; pumpMessage does the same for messages.
     */
    protected void fireEvent(int val) {
        ConnectionListener cl;
        for (Iterator it=listeners.iterator(); it.hasNext(); ) {
            try {
                cl = (ConnectionListener)it.next();
                cl.onEvent(val);
            } catch (Exception x) {
                IsrcLogger.log("Connection.handleConnectionEvent(" + val + "): "+x);
            }
        }

    }

    /**
     * When the pump is in use the message is queued and delivered later on the pump's thread;
     * otherwise it is delivered on the caller's thread.
     */
    protected void handleMessage(String msg) {
        if (useMessagePump) {
            this.pump.enqueue(msg);
            return;
        }
        pumpMessage(msg);
    }

    protected void dispatch(String msg) {
        pumpMessage(msg);
    }

    private void pumpMessage(String msg) {
        messageCount++;
        if (msg.startsWith("CLockout")) {
            this.stop();
            fireEvent(4); return;
        }
        ConnectionListener cl;
        for (Iterator it=this.listeners.iterator(); it.hasNext(); ) {
            try {
                cl = (ConnectionListener)it.next();
                cl.onMessage(msg);
            } catch (Exception x) {
                IsrcLogger.log("Connection.pumpMesage(" + msg + "): "+x);
            }
        }
    }

    /**
     * Waits ten seconds before starting again; if that fails, the error is logged and the whole
     * wait-and-start is retried by recursion.
     */
    protected void restart() {
        if (!this.running)
            return;
        try {
            Thread.sleep(10000);
            this.start();
        } catch (Exception x) {
            IsrcLogger.log("Connection.restart(): " + x);
            this.restart();
        }
    }

    public void setMode(int val) {
        this.mode = val;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Stops any current thread first, then returns without starting anything when no listener is
     * registered. Types map to file (1), HTTP (2), socket (3), pipe (4), UDP (11) and TCP (12)
     * listeners; any other type starts no thread.
     */
    public synchronized void start() {
        this.stop();
        this.running = false;
        String                  pendingData = "";
        synchronized (listeners) {
            if (listeners.size() < 1)
                    return;
            for (Iterator it=listeners.iterator(); it.hasNext(); ) {
                // Pending data from all listeners is concatenated in registration order and handed
                // to the new thread before it starts.
                pendingData += ((ConnectionListener)it.next()).getPendingData();
            }
        }
        if (streamThread==null) {
            if (type==1)
                streamThread = new FileListener(this);
            else if (type==2)
                streamThread = new HttpListener(this);
            else if (type==3)
                streamThread = new SocketListener(this);
            else if (type==4)
                streamThread = new PipeListener(this);
            else if (type==11)
                streamThread = new UdpListener(this);
            else if (type==12)
                streamThread = new TcpListener(this);
            if (streamThread!=null) {
                streamThread.setData(pendingData);
                streamThread.start();
            }
        }

    }

    /**
     * Clears the thread's running flag, calls halt and waits at most one second for the thread to
     * end before forgetting it.
     */
    public void stop() {
        this.running = true;
        if (streamThread!=null) {
            try {
                streamThread.running = false;
                streamThread.halt(); streamThread.join(1000);
            } catch (InterruptedException x) {
                IsrcLogger.log("Connection.stopDataStream(): " + x);
            }
        }
        streamThread = null;
    }
}
