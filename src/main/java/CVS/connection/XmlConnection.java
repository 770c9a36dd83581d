/*
 * Runs one XML message exchange with a server over a socket, either direct or through a SOCKS
 * proxy, with optional compression. connect opens the socket, wraps it in an XmlStreamWriter and
 * XmlStreamReader, starts a BufferedXmlReader that has this object as its ResultSink, and builds
 * the HeartbeatMonitor and EncryptionManager that later calls use. A request gets a numeric id and
 * waits in pendingRequests as a ValidationHolder. It ends when consume sees a response node with
 * that id, or on cancel, timeout or disconnect. consume sends request nodes to
 * ServerRequestHandler and other nodes to a CertificateFilter or the OnlineNodesDispatcher queue.
 */
package CVS.connection;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.connection.auth.SocksAuth;
import CVS.connection.auth.SocksSocket;
import CVS.collections.ObjectList;
import CVS.crypto.EncryptionManager;
import CVS.remote.certificates.ValidationResult;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorDestination;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogContext;
import CVS.util.LogDestination;
import CVS.util.LogManager;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;
import CVS.xml.XmlStreamReader;
import CVS.xml.XmlStreamWriter;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

public class XmlConnection extends LifecycleObject implements ResultSink {

    /**
     * Shared by all instances; each constructor pre-increments it, so ids start at 1 and tag every
     * log line of that connection.
     */
    private static int instanceCount = 0;

    private int id = ++instanceCount;

    private Socket socket;
    private XmlStreamWriter outputWriter;
    private XmlStreamReader inputReader;
    private BufferedXmlReader readerThread;
    private boolean connected;
    private HeartbeatMonitor requestMonitor;

    /**
     * ValidationHolders of requests that were sent and are still waiting; a holder's getHost value
     * is the request id that consume matches responses against.
     */
    private ObjectList pendingRequests;
    /**
     * Changed only by nextRequestId and resetRequestCounter under counterLock; it runs from 1 to
     * 99999 and then wraps to 1.
     */
    private volatile int requestCounter;
    private Object counterLock;

    /**
     * While true, further request calls return null, and a null node from the reader releases
     * pending requests instead of disconnecting; connect resets it to false.
     */
    private boolean requestInProgress;

    private ObjectList onlineListeners;         // CertificateFilters
    private ObjectList nodeListeners;
    private ObjectList disconnectListeners;

    /**
     * True while connect waits for the reader thread; a lost connection seen then does not notify
     * disconnect listeners.
     */
    private boolean opening;
    private LogManager context;
    /**
     * Created on each successful open and released by disconnect; sendRequest uses it to encrypt
     * and decrypt nodes.
     */
    private EncryptionManager nodeFilter;
    private ServerAddress address;
    static int priorityHigh = 9;
    static int priorityNormal = 7;
    static int priorityLow = 5;
    private OnlineNodesDispatcher onlineDispatcher;
    private ServerRequestHandler requestHandler;

    public XmlConnection(LogManager context) {
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        this.context = context;
        connected = false;
        socket = null;
        outputWriter = null;
        inputReader = null;
        readerThread = null;
        requestInProgress = false;
        opening = false;
        requestCounter = 0;
        counterLock = new Object();
        pendingRequests = new ObjectList(1);
        onlineListeners = new ObjectList(1);
        disconnectListeners = new ObjectList(1);
        nodeListeners = new ObjectList(1);
        onlineDispatcher = new OnlineNodesDispatcher(this);
        requestHandler = new ServerRequestHandler(this);
    }

    @Override
    public void release() {
        // A second call returns at once; an open connection is disconnected before the helpers and
        // listener lists are released.
        if (isReleased2())
            return;
        if (connected)
            disconnect();
        requestHandler.release();
        onlineDispatcher.release();
        onlineListeners.release();
        pendingRequests.release();
        nodeListeners.release();
        disconnectListeners.release();
        super.release();
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    public int getId() {
        return id;
    }

    /**
     * Falls back to SRV when the category cannot be read, including when context is null.
     */
    public String describeHost() {
        try {
            return context.getCategory().toString();
        } catch (Throwable ex) {
            return "SRV";
        }
    }

    /**
     * Returns an open socket or null. The socket goes through SOCKS when the proxy settings are
     * enabled, and the dispatcher and request handler are started only once the socket exists.
     */
    private Socket openSocket(String host, int port) {
        Socket socket = null;
        int proxyEnabled = 0;

        ProxySettings proxy = ProxySettings.load();
        if ((proxy != null) && proxy.isEnabled()) {
            proxyEnabled = 1;
            try {
                // Builds host:port:user:password, leaving out any piece that is null, and hands it
                // to SocksAuth; a failure here is reported and the connection attempt still goes
                // ahead.
                String proxyInfo = "";
                String proxyHost = proxy.getHost();
                if (proxyHost != null) {
                    proxyInfo += proxyHost;
                }
                String proxyPort = String.valueOf(proxy.getPort());
                if (proxyPort != null) {
                    proxyInfo += ":" + proxyPort;
                }
                String proxyUser = proxy.getUserName();
                if (proxyUser != null) {
                    proxyInfo += ":" + proxyUser;
                }
                String proxyPassword = proxy.getPassword();
                if (proxyPassword != null) {
                    proxyInfo += ":" + proxyPassword;
                }
                SocksAuth.apply(SocksAuth.parse(proxyInfo));
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + id + "] - set socks proxy: " + address);
            }
        }

        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            if (proxyEnabled != 0)
                socket = new SocksSocket(inetAddress, port);
            else
                socket = new Socket(inetAddress, port);
            onlineDispatcher.start();
            requestHandler.start();
        } catch (Throwable ex) {
            // A failed lookup or connect is reported locally and null is returned, which connect
            // treats as a failed open.
            ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + getId() + "] - create socket",
                                 true, ErrorDestination.LOCAL, context);
            disconnect();
        }
        return socket;
    }

    public ServerAddress getAddress() {
        return address;
    }

    /**
     * Answers N/A when there is no socket yet or the lookup throws; getPort likewise answers -1.
     */
    public String getHostAddress() {
        try {
            return socket.getInetAddress().getHostAddress();
        } catch (Throwable ex) {
            return "N/A";
        }
    }

    public String getHostName() {
        try {
            return socket.getInetAddress().getHostName();
        } catch (Throwable ex) {
            return "N/A";
        }
    }

    public int getPort() {
        try {
            return socket.getPort();
        } catch (Throwable ex) {
            return -1;
        }
    }

    /**
     * Returns a ValidationOutcome of certificate info, connected flag and certificate-received
     * flag; each early failure returns null, false, false. Any open connection is closed first and
     * requestInProgress is cleared.
     */
    public ValidationOutcome connect(String host, int port, boolean compressed) {
        context.log("events", "CVSXMLConnection[" + id + "] - opening");
        requestInProgress = false;
        if (connected)
            disconnect();
        address = new ServerAddress(this, host, port);
        socket = openSocket(host, port);
        if (socket == null) {
            context.log("events", "CVSXMLConnection[" + id + "] - cannot open: " + address);
            return new ValidationOutcome(null, false, false);
        }

        try {
            // With compression the buffered writer feeds a ZlibOutputStream and the reader reads
            // through an InflatingInputStream; without it both use the raw socket streams.
            if (!compressed) {
                outputWriter = new XmlStreamWriter(address.toString(),
                                                   new BufferedOutputStream(socket.getOutputStream()), context);
                inputReader = new XmlStreamReader(address.toString(), socket.getInputStream(), context);
            } else {
                outputWriter = new XmlStreamWriter(address.toString(),
                                                   new BufferedOutputStream(new ZlibOutputStream(socket.
                        getOutputStream())), context);
                inputReader = new XmlStreamReader(address.toString(),
                                                  new InflatingInputStream(socket.getInputStream()), context);
            }
        } catch (Throwable ex) {
            context.log("events", "CVSXMLConnection[" + id + "] - cannot create stream reader / writer: " + address);
            ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + id + "] - create stream reader / writer: " + address);
            // connected is set only so that closeStreams, which returns at once when not
            // connected, closes whatever streams exist and the socket.
            connected = true;
            closeStreams();
            return new ValidationOutcome(null, false, false);
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(host);
        buffer.append(':');
        buffer.append(port);
        // The reader is named host:port and gets this connection as the sink for parsed nodes.
        readerThread = createReader(buffer.toString(), inputReader);

        if (requestMonitor != null) {
            requestMonitor.release();
            requestMonitor = null;
        }
        requestMonitor = new HeartbeatMonitor(this);
        connected = true;
        context.log("events", "CVSXMLConnection[" + id + "] - waiting for read thread to start: " + getAddress());
        // Polls every 10 ms until the reader reports finished, and an interrupt ends the wait
        // early; while opening is true, consume does not notify disconnect listeners.
        opening = true;
        try {
            while (!readerThread.isReaderFinished()) {
                Thread.sleep(10);
            }
        } catch (Throwable ex) {
        }
        opening = false;
        context.log("events", "CVSXMLConnection[" + id + "] - opened: " + getAddress());

        nodeFilter = new EncryptionManager(this);
        // a certificate was received but encryption is not enabled
        if (nodeFilter.isCertificateReceived() && !nodeFilter.isEncryptionEnabled())
            disconnect();

        // If the check above disconnected, the certificate info is still returned, with the
        // connected flag now false.
        ValidationResult result = nodeFilter.getCertInfo();
        return new ValidationOutcome(result, isConnected(), nodeFilter.isCertificateReceived());
    }

    /**
     * Does nothing when not connected. Releasing the heartbeat monitor and the pending holders
     * makes threads waiting in sendRequest stop, and closeStreams then clears connected and stops
     * the handler and dispatcher. Disconnect listeners are not told here; closeByMonitor, consume
     * and sendRequest do that.
     */
    public void disconnect() {
        if (!connected)
            return;
        if (nodeFilter != null) {
            nodeFilter.release();
            nodeFilter = null;
        }

        context.log("events", "CVSXMLConnection[" + id + "] - closing: " + getAddress());
        if (requestMonitor != null) {
            requestMonitor.release();
            requestMonitor = null;
        }

        stopReader(readerThread);
        readerThread = null;
        releasePendingRequests();
        closeStreams();

        context.log("events", "CVSXMLConnection[" + id + "] - closed: " + getAddress());
    }

    /**
     * Closes the stream each wrapper holds before releasing the wrapper. Errors closing streams
     * are reported and errors closing the socket ignored. connected is cleared only at the end,
     * and the dispatcher's stop drops any queued nodes.
     */
    private void closeStreams() {
        if (!connected)
            return;

        if (outputWriter != null) {
            try {
                OutputStream stream = outputWriter.getStream();
                if (stream != null)
                    stream.close();
            } catch (Throwable ex) {
                ErrorReporter.report(ex,
                                     getClass(), "CVSXMLConnection[" + id + "] - close out stream: " + getAddress());
            }
            if (outputWriter != null)
                outputWriter.release();
            outputWriter = null;
        }

        if (inputReader != null) {
            try {
                InputStream stream = inputReader.getStream();
                if (stream != null)
                    stream.close();
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + id + "] - close in stream: " + getAddress());
            }
            if (inputReader != null)
                inputReader.release();
            inputReader = null;
        }

        try {
            socket.close();
        } catch (Throwable ex) {
        }
        connected = false;
        requestHandler.stop();
        onlineDispatcher.stop();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns at once if already closed, so a repeat call neither disconnects nor notifies twice;
     * listeners are told after the disconnect, then a Connection Closed event is reported with the
     * SERVER destination.
     */
    void closeByMonitor() {
        if (!connected)
            return;

        context.log("events", "CVSXMLConnection[" + id + "] - disconnecting: " + getAddress());
        disconnect();
        notifyDisconnected();
        String message = "CVSXMLConnection (" + getAddress() + ") - connection had been closed by monitor at " +
                         (new Date());
        EventReporter.report("Connection Closed",
                             getClass(), message, LogDestination.SERVER, (byte) 0, (byte) 0,
                             (byte) 2);
        context.log("events", "CVSXMLConnection[" + id + "] - disconnected: " + getAddress());
    }

    private BufferedXmlReader createReader(String name, XmlStreamReader reader) {
        return new BufferedXmlReader(name, reader, this);
    }

    private void stopReader(BufferedXmlReader reader) {
        if (reader == null)
            return;
        reader.markFinished();
    }

    /**
     * After a reset the next id issued is 1.
     */
    void resetRequestCounter() {
        synchronized (counterLock) {
            requestCounter = 0;
        }
    }

    /**
     * Example: at 99999 the increment reaches 100000, which wraps to 1, so ids stay between 1 and
     * 99999; the lock keeps two callers from getting the same value in one cycle.
     */
    int nextRequestId() {
        synchronized (counterLock) {
            requestCounter++;
            if (requestCounter == 100000)
                requestCounter = 1;
            return requestCounter;
        }
    }

    public String requestIdString() {
        return String.valueOf(nextRequestId());
    }

    /**
     * The holder leaves the pending list, gets a null result and is released, so a thread waiting
     * on it in sendRequest stops waiting; a later response with this id finds no holder and is
     * dropped.
     */
    public void cancelRequest(String requestId) {
        if (requestId == null)
            return;
        if (context != null)
            context.log("request_response", "CVSXMLConnection (" + getAddress() + ") - cancel request " + requestId);
        ValidationHolder holder = findPendingRequest(requestId);
        if (holder != null) {
            pendingRequests.removeIdentity(holder);
            holder.setResult(null);
            holder.release();
        }
    }

    /**
     * Used only in messages: gives the code of the first child when there is one, else the node's
     * own code.
     */
    private String describeNode(XmlNode node) {
        return (node.getChildCount() > 0) ?
                ( (XmlNode) node.getChildren().firstElement()).getCode() : node.getCode();
    }

    /**
     * Blocks the calling thread until a response, cancel, disconnect or timeout, and any failure
     * yields null. Both request paths register the id with the heartbeat monitor first, because
     * the wait relies on its isRequestTimedOut.
     */
    XmlNode sendRequest(String requestId, XmlNode node, Options options) {
        try {

            if (node == null)
                return null;

            if (requestId == null)
                requestId = requestIdString();

            // A call on the Swing event thread is reported with EventsThreadException but still
            // sent, and that thread then blocks.
            if (SwingUtils.isOnEventThread()) {
                String description = describeNode(node);
                ErrorReporter.report(new EventsThreadException(), getClass(),
                                     "CVSXMLConnection[" + getId() + "] - request in events thread: " + description);
            }

            String key = requestId;
            // consume matches the response's id against this attribute. The holder is registered
            // before writing so that a quick reply finds it.
            node.setAttribute("id", key);
            ValidationHolder holder = createPendingRequest(key);

            // Requests are logged unless options are given with enabled false; responses below
            // follow the same rule.
            if ( (context != null) && ( (options == null) || options.enabled))
                context.logMessageWithLevel("request_response", node, LogContext.ON);

            EncryptionManager encryptor = nodeFilter;
            // Encryption applies only when options.tracing is set and encryption is enabled;
            // decrypting the response below does not look at options.
            if ( (options != null) && (options.tracing) && (encryptor != null) && encryptor.isEncryptionEnabled()) {
                node = encryptor.encryptNode(node);
            }

            if (outputWriter == null) {
                removePendingRequest(holder);
                return null;
            }

            try {
                // Locking the writer keeps this write from interleaving with writeNode calls or
                // other requests on other threads.
                synchronized (outputWriter) {
                    outputWriter.writeNode(node);
                }
            } catch (Throwable ex) {
                String description = describeNode(node);
                ErrorReporter.report(ex, getClass(),
                                     "CVSXMLConnection[" + id + "] - write node to stream: " + description);
                removePendingRequest(holder);
                return null;
            }
            notifyNodeWritten(node);

            boolean timedOut = false;
            // Polls every 5 ms; the loop also ends when cancel or disconnect releases the holder
            // or disconnect has cleared the monitor.
            while ( (!holder.hasResult()) && (!holder.isReleased2())) {
                HeartbeatMonitor monitor = requestMonitor;
                if (monitor == null)
                    break;
                if (monitor.isRequestTimedOut(requestId)) {
                    timedOut = true;
                    break;
                }
                try {
                    Thread.sleep(5);
                } catch (Throwable ex) {
                }
            }

            if (holder.isReleased2() && context != null) {
                context
                        .log("events", "CVSXMLConnection (" + getAddress() + ") - holder released for req id:" + requestId);
            }

            // A timeout drops every pending request, not only this one, then closes the connection
            // and notifies disconnect listeners.
            if (timedOut) {
                if (context != null) {
                    context
                            .log("events", "CVSXMLConnection (" + getAddress() + ") - holder timeouted for req id:" + requestId);
                }
                releasePendingRequests();
                if (context != null) {
                    context.log("events", "CVSXMLConnection (" + getAddress() + ") - server did not respond in time.");
                }
                disconnect();
                notifyDisconnected();
            }

            XmlNode response = holder.getResult();

            if ( (encryptor != null) && encryptor.isEncryptionEnabled() && (response != null) &&
                encryptor.isEncrypted(response)) {
                response = encryptor.decryptNode(response);
            }

            if ( (context != null) && ( (options == null) || options.enabled)) {
                if (response != null)
                    context.logMessageWithLevel("request_response", response, LogContext.ON);
                else
                    context.log("request_response", "null");
            }

            // The holder is removed on every normal return so the list does not keep finished
            // requests.
            removePendingRequest(holder);
            return response;

        } catch (Throwable ex) {
            String description = describeNode(node);
            ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + getId() + "] - make request " + description);
            return null;
        }
    }

    /**
     * When CVSApplication.isSupported is true, requestAsync locks only while taking an id and
     * checking requestInProgress, so several requests can wait at once. Otherwise
     * requestSynchronized holds this object's lock for the whole round trip, one request at a
     * time.
     */
    public XmlNode requestWithOptions(String requestId, XmlNode node, Options options) {
        if (CVSApplication.isSupported()) {
            return requestAsync(requestId, node, options);
        } else {
            return requestSynchronized(requestId, node, options);
        }
    }

    public XmlNode request(String requestId, XmlNode node) {
        return requestWithOptions(requestId, node, null);
    }

    /**
     * Returns null without sending when there is no heartbeat monitor, that is before connect or
     * after disconnect, or while requestInProgress is set.
     */
    private synchronized XmlNode requestSynchronized(String requestId, XmlNode node, Options options) {
        if (requestId == null)
            requestId = requestIdString();

        HeartbeatMonitor monitor = requestMonitor;
        if (monitor == null)
            return null;

        if (requestInProgress)
            return null;

        // A verbose request sets requestInProgress, which makes later requests return null until
        // connect clears it. The monitor records the id with the debug flag so that sendRequest
        // can ask whether it timed out.
        requestInProgress = (options != null && options.verbose);
        monitor.addPendingRequest(requestId, (options != null && options.debug));
        XmlNode response = sendRequest(requestId, node, options);
        monitor.removePendingRequest(requestId);

        return response;
    }

    private XmlNode requestAsync(String requestId, XmlNode node, Options options) {
        HeartbeatMonitor monitor = requestMonitor;
        if (monitor == null)
            return null;
        synchronized (this) {
            if (requestId == null)
                requestId = requestIdString();
            if (requestInProgress)
                return null;

            requestInProgress = (options != null && options.verbose);
        }
        // The monitor registration and round trip run outside the lock, so they do not block other
        // callers.
        monitor.addPendingRequest(requestId, (options != null && options.debug));

        XmlNode response = sendRequest(requestId, node, options);
        monitor.removePendingRequest(requestId);
        return response;
    }

    /**
     * A one-way send with no id and no waiting. It is skipped when there is no writer, and node
     * listeners are told even when the write failed.
     */
    public void writeNode(XmlNode node) {
        if (outputWriter == null)
            return;
        try {
            synchronized (outputWriter) {
                outputWriter.writeNode(node);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + id + "] - write node to stream: " + node);
        }
        notifyNodeWritten(node);
    }

    /**
     * A null id is stored as an empty string, so holders never carry a null id into
     * findPendingRequest's comparison.
     */
    private ValidationHolder createPendingRequest(String requestId) {
        if (requestId == null)
            requestId = "";
        ValidationHolder holder = new ValidationHolder(requestId);
        pendingRequests.add(holder);
        return holder;
    }

    private void removePendingRequest(ValidationHolder holder) {
        if (holder == null)
            return;
        pendingRequests.removeIdentity(holder);
        holder.release();
    }

    /**
     * Linear scan under the list's lock; the first holder with a matching id wins, and a null id
     * finds nothing.
     */
    private ValidationHolder findPendingRequest(String requestId) {
        if (requestId == null)
            return null;
        synchronized (pendingRequests) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                ValidationHolder holder = (ValidationHolder) pendingRequests.get(i);
                if (holder.getHost().equals(requestId))
                    return holder;
            }
        }
        return null;
    }

    /**
     * Each holder is released before the list is emptied, which ends the wait of any sendRequest
     * polling it.
     */
    private void releasePendingRequests() {
        synchronized (pendingRequests) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                ( (ValidationHolder) pendingRequests.get(i)).release();
            }
            pendingRequests.clear();
        }
    }

    /**
     * Routes each node from the reader. A null node means the stream ended. With a request in
     * progress, only the waiting requests are released. Otherwise the connection closes, listeners
     * are told unless connect is still opening, and a Connection Lost event is reported with the
     * SERVER destination.
     */
    @Override
    public void consume(XmlNode node) {
        try {
            if (node == null) {
                if (requestInProgress)
                    releasePendingRequests();
                else {
                    disconnect();
                    if (!opening)
                        notifyDisconnected();

                    String message = "CVSXMLConnection (" + getAddress() + ") - connection had been lost at " + (new Date());
                    EventReporter.report("Connection Lost",
                                         getClass(), message, LogDestination.SERVER, (byte) 0,
                                         (byte) 0, (byte) 2);
                }

                return;
            }

            // Nodes without a code are dropped before node listeners see them.
            if (node.getCode() == null)
                return;
            notifyNodeRead(node);

            if (node.getCode().equals("response")) {
                // A response whose id has no pending holder, for example after a cancel or
                // timeout, is dropped.
                ValidationHolder holder = findPendingRequest(node.getAttribute("id"));
                if (holder == null)
                    return;
                holder.setResult(node);
                return;
            }

            if (node.getCode().equals("request")) {
                requestHandler.handleRequest(node);
                return;
            }

            // Other nodes go to the first CertificateFilter that accepts them; only when none does
            // are they queued for the dispatcher thread.
            CertificateFilter listener = findOnlineListener(node);
            if (listener != null) {
                if (listener.isRejected(node))
                    listener.reject(node);
                else if (context != null)
                    context.logMessage("online_quotes", node);
                listener.accept(node);
            } else {
                if (context != null)
                    context.logMessage("online_quotes", node);
                onlineDispatcher.enqueue(node);
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + id + "] - node received : " + node);
        }
    }

    public void addDisconnectListener(StateListener listener) {
        disconnectListeners.add(listener);
    }

    public void removeDisconnectListener(StateListener listener) {
        disconnectListeners.removeIdentity(listener);
    }

    /**
     * Calls onStart on each non-null StateListener; an exception from one is reported and the rest
     * are still called.
     */
    private void notifyDisconnected() {
        for (int i = 0; i < disconnectListeners.size(); i++) {
            StateListener listener = (StateListener) disconnectListeners.get(i);
            if (listener == null)
                continue;
            try {
                listener.onStart();
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "CVSXMLConnection[" + id + "] - disconnected: " + getAddress());
            }
        }
    }

    public void addNodeListener(ElementListener listener) {
        nodeListeners.add(listener);
    }

    public void removeNodeListener(ElementListener listener) {
        nodeListeners.removeIdentity(listener);
    }

    /**
     * Read nodes are reported through onElementRemoved, and written ones, below, through
     * onElementAdded.
     */
    private void notifyNodeRead(XmlNode node) {
        for (int i = 0; i < nodeListeners.size(); i++) {
            ElementListener listener = (ElementListener) nodeListeners.get(i);
            if (listener == null)
                continue;
            try {
                listener.onElementRemoved(node);
            } catch (Exception ignore) {
                ErrorReporter.report(ignore, getClass(), "CVSXMLConnection[" + id + "] - read(node): " + node);
            }
        }
    }

    private void notifyNodeWritten(XmlNode node) {
        for (int i = 0; i < nodeListeners.size(); i++) {
            ElementListener listener = (ElementListener) nodeListeners.get(i);
            if (listener == null)
                continue;
            try {
                listener.onElementAdded(node);
            } catch (Exception ignore) {
                ErrorReporter.report(ignore, getClass(), "CVSXMLConnection[" + id + "] - write(node): " + node);
            }
        }
    }

    /**
     * The same callback goes both to the dispatcher, for online nodes, and to the request handler,
     * for server requests.
     */
    public void addRequestListener(ValidationCallback listener) {
        onlineDispatcher.addListener(listener);
        requestHandler.addListener(listener);
    }

    public void removeRequestListener(ValidationCallback listener) {
        onlineDispatcher.removeListener(listener);
        requestHandler.removeListener(listener);
    }

    public HeartbeatMonitor getRequestMonitor() {
        return requestMonitor;
    }

    /**
     * Starts nothing: it writes the dispatcher's current backlog to a .que file in the log
     * directory. It does nothing when released, disconnected, without a socket or without a log
     * manager.
     */
    public void startDispatcher() {
        if (isReleased2())
            return;
        if ( (!connected) || (socket == null))
            return;
        if (context != null)
            onlineDispatcher.dumpQueueToFile(socket, context);
    }

    public void addOnlineListener(CertificateFilter listener) {
        onlineListeners.add(listener);
    }

    public void removeOnlineListener(CertificateFilter listener) {
        onlineListeners.removeIdentity(listener);
    }

    /**
     * Scans in registration order, skipping nulls, and returns the first filter whose isAccepted
     * is true, or null.
     */
    private CertificateFilter findOnlineListener(XmlNode node) {
        CertificateFilter found = null;
        for (int i = 0; i < onlineListeners.size(); i++) {
            CertificateFilter listener = (CertificateFilter) onlineListeners.get(i);
            if (listener == null)
                continue;
            if (listener.isAccepted(node)) {
                found = listener;
                break;
            }
        }
        return found;
    }

}
