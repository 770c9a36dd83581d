/*
 * Runs a reader thread over one socket to the Trade Technologies server. Each parsed FIX message
 * goes to one of two queues: the responses queue, read by waitForResponse and sendAndWait, or the
 * unsolicited queue, read by nextUnsolicited. Callers must call connect first, which opens the
 * socket and starts the thread. Before a reply is expected, callers register ids through
 * addOrderId, addCancelId or heartbeatRequests. The routing in doWork uses these ids to decide
 * whether an execution report or heartbeat answers a request. An IOException on the socket ends
 * the thread and reports the disconnect through the event dispatcher.
 */
package CVS.marketdata.cache;

import CVS.r.order.AccountDescriptor;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.codec.EventDispatcher;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.order.event.RequestState;
import CVS.order.event.StatusHolder;
import CVS.connection.ProxySettings;
import CVS.connection.auth.SocksSocket;
import CVS.contract.Contract;
import CVS.dom.connection.TradingSession;
import CVS.fix.codes.ExecType;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Reads messages from the Trade Technologies connection and queues them either
 * as responses to requests or as unsolicited messages.
 */
public final class TtReceptionist extends WorkerThread {

    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;
    /**
     * Both queues are guarded by their own monitors. The reader thread appends to them and
     * notifies, and caller threads remove from the head.
     */
    private final LinkedList responses = new LinkedList();
    private final LinkedList unsolicitedMessages = new LinkedList();

    private EventDispatcher eventSink = null;
    private SecurityStatusManager securityFilter;
    
    /**
     * Keys are test request ids, or the marker keys "syncReq" and "ID1". A heartbeat whose
     * TestReqID is a key is routed to responses and its key is removed. While "syncReq" is
     * present, security definitions are routed to responses as well.
     */
    public HashMap heartbeatRequests = new HashMap();

    /**
     * Set under closeLock by close() and by the reader's IOException handler. Once set, a
     * timed-out waitForResponse returns null instead of throwing.
     */
    private Boolean closed = Boolean.FALSE;
    private final Object closeLock = new Object();
    private FixLogger log = null;
    
    /**
     * Read in the IOException handler to choose how the disconnect is reported. If neither flag is
     * set, the loss is treated as unexpected and goes to the connection listener.
     */
    public boolean userLogout = false;
    public boolean serverInitiatedClose = false;
    /**
     * Client order ids whose cancelled or replaced execution reports count as replies. Each id is
     * removed when its report arrives, so it matches only once.
     */
    private Vector cancelOrderIds = new Vector();
    /**
     * Client order ids whose new, filled or partially filled execution report counts as a reply.
     * Like cancel ids, each is removed on its first match.
     */
    private Vector pendingOrderIds = new Vector();
    private TradingSession connectionListener;
    private ConnectionState status;
    private long lastActivityTime;
    
    public TtReceptionist(EventDispatcher eventSink, FixLogger log, TradingSession connectionListener) {
        super("TTReceptionist");
        this.log = log;
        this.lastActivityTime = System.currentTimeMillis();
        this.eventSink = eventSink;
        this.connectionListener = connectionListener;
    }
    
    public long getLastActivityTime() {
        synchronized (activityLock) {
            return lastActivityTime;
        }
    }

    /**
     * Uses a SOCKS socket when proxy settings are loaded and enabled, and a plain socket
     * otherwise. The streams must be assigned before start(), because the thread's doWork reads
     * from input straight away.
     */
    public void connect(String server, int port) throws IOException {
        ProxySettings p = ProxySettings.load();
        if ((p != null) && p.isEnabled()) {
            socket = new SocksSocket(server, port);
        } else {
        	socket = new Socket(server, port);
        }
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        start();
    }

    public boolean isConnected() {
        // Returns false before connect has been called.
        if (socket == null) {
            return false;
        } else {
            return socket.isConnected() && !socket.isClosed();
        }
    }

    public void close() throws IOException {
        // Sets closed before closing the socket. The reader's blocked read then fails, and any
        // waiter that times out sees closed and returns null.
        synchronized (closeLock) {
            closed = Boolean.TRUE;
            socket.close();
        }
    }

    public void addCancelId(String cancelId){
        cancelOrderIds.add(cancelId);
    }
    
    public void addOrderId(String orderId) {
        pendingOrderIds.add(orderId);
    }
    
    /**
     * Sends a request to Trade Technologies.
     */
    synchronized public void send(TtRequest request) throws IOException {
        // The method is synchronized so that messages from concurrent callers are written whole
        // and never interleaved. writeBytes writes only the low byte of each char.
        String message = request.encode();
        output.writeBytes(message);
        output.flush();
        
        // Replaces the FIX field separator (char 1) with '|' so the logged message is readable.
        log.logEntry(0, "TTRequest", message.replace((char)1, '|'));
    }

    /**
     * Gets the next incoming response.
     * 
     * @param timeout Time is milliseconds that will be waited for the
     * response.
     * @return null if the connection was closed and no response was received,
     * otherwise the response.
     */
    public FixResponse waitForResponse(TtRequest request, long timeout) throws SessionException, InterruptedException {
        // Used as a flag. A timeout on a security definition request still throws, but it does not
        // mark the connection disconnected.
        int securityDefRequest = 0;
        if((request!=null) && (request.getMsgType()==MsgType.SECURITY_DEFINITION_REQUEST) ) securityDefRequest = 1;
        
        FixResponse response;
        synchronized (responses) {
            /* Handle spurious calls to notify() */
            long endTime = System.currentTimeMillis();
            endTime += timeout;
            while (responses.isEmpty() && (endTime > System.currentTimeMillis())) {
                responses.wait(Math.max(1, endTime - System.currentTimeMillis()));
                // The reader notifies this queue after closing the socket, so a waiter stops at
                // once instead of sleeping until the deadline.
                if (socket.isClosed()) {
                    break;
                }
            }
            if (responses.isEmpty()) {
                // The RESPONSE_RECEIVED event fires on every path out of the wait, including
                // timeout, so listeners that track an outstanding request can clear it.
                eventSink.fireCommunicationEventOccurred(new StatusHolder(RequestState.RESPONSE_RECEIVED, null));
                
                if (closed) {
                    return null;
                }

                ConsoleLogger.println(" !!!!!!------!!!!!! timeout="+timeout+" for the request: "+request);
                StringBuffer disconnectReason = new StringBuffer();
                disconnectReason.append("An error occurred while loading data from the order entry server. \n");
                disconnectReason.append("The operation has timed out. The status of your operation \n");
                disconnectReason.append("cannot be determined by this program. You must call either \n");
                disconnectReason.append("your broker or help desk to determine the status of this \n");
                disconnectReason.append("operation. Your connection to the order entry server will be reset at this time. \n");
                
                log.logEntry(0, "Timeout out waiting for", (request==null?" multiple response request":request.toString()));
                if(securityDefRequest == 0) updateStatus(ConnectionState.DISCONNECTED, DisconnectReason.TIMEOUT, disconnectReason.toString());
                throw new SessionException(null, FeedSource.TT, ErrorCode.RESPONSE_TIMEOUT, null);
            }
            eventSink.fireCommunicationEventOccurred(new StatusHolder(RequestState.RESPONSE_RECEIVED, null));
            // Returns the oldest queued response. Callers rely on sendAndWait having emptied the
            // queue first, so this is the reply to their own request.
            response = (FixResponse)responses.removeFirst();
        }
        return response;
    }

    /**
     * Sends a request to Trade Technologies and waits for a response.
     */
    public FixResponse sendAndWait(TtRequest request, long timeout) throws
        SessionException, IOException, InterruptedException {
        // Drops leftover responses, such as late replies to timed-out requests, so the response
        // returned next is not a stale one.
        discardPendingResponses();
        send(request);
        String reqStr = "";
        try{ reqStr = request.toString(); } catch(Exception ex){}
        eventSink.fireCommunicationEventOccurred(new StatusHolder(RequestState.REQUEST_SENT, reqStr));
        return waitForResponse(request, timeout);
    }

    /**
     * Guards lastActivityTime, which the reader thread writes after every parsed message and other
     * threads read through getLastActivityTime.
     */
    private Object activityLock = new Object();
    
    /**
     * Checks for the responses from the server.
     */
    @Override
    public void doWork() {
        // We are fully connected.
        updateStatus(ConnectionState.CONNECTED, null, null);
        log.logEntry(2, "CommunicationDispatcher", "Started successfuly!");

        boolean pushToResponses;
        // The loop ends only through the IOException handler. Session exceptions and other
        // throwables are logged, and reading continues with the next message.
        mainloop:
        while (true) {
            try {
                FixResponse currentMessage = FixResponse.parse(input,log);

                //updating the activity timestamp..
                synchronized (activityLock) {
                    lastActivityTime = System.currentTimeMillis();
                }
                
                // If it is an unsolictied message add it to the unsolicited
                // queue, otherwise add it to the responses queue.
                pushToResponses = true;
                // Routing starts with the message marked as a reply, and each message type below
                // may mark it unsolicited. For example, a FILLED report for an id added with
                // addOrderId goes to responses once, but a second fill for the same id goes to the
                // unsolicited queue.
                MsgType msg = currentMessage.getMsgType();

                String cancelId = null;
                if (msg.matchesCode(MsgType.EXECUTION_REPORT.toString())) {
                    String execRep = currentMessage.getString(FixTag.TAG_EXEC_TYPE);
                    if (execRep.equals(ExecType.EXEC_TYPE_FILLED.toString()) ||
                        execRep.equals(ExecType.EXEC_TYPE_PARTIALLY_FILLED.toString()) ||
                        execRep.equals(ExecType.EXEC_TYPE_NEW.toString())) {
                        String orderId = currentMessage.getString(FixTag.TAG_CLIENT_ORDERID);
                        if (pendingOrderIds.contains(orderId)) {
                            pushToResponses = true;
                            pendingOrderIds.remove(orderId);
                        } else
                        {
                            pushToResponses = false;
                        }
                    } else if (execRep.equals(ExecType.EXEC_TYPE_CANCELLED.toString()) ||
                            execRep.equals(ExecType.EXEC_TYPE_REPLACED.toString()) ) {
                        if (currentMessage.hasTag(FixTag.TAG_CLIENT_ORDERID)) {
                            cancelId = currentMessage.getString(FixTag.TAG_CLIENT_ORDERID);
                        }
                        if (cancelOrderIds.contains(cancelId)) {
                            cancelOrderIds.remove(cancelId);
                        } else {
                            pushToResponses = false;
                        }
                    } else if (execRep.equals(ExecType.EXEC_TYPE_REJECTED.toString()) ||
                        currentMessage.getString(FixTag.TAG_EXEC_TRANS_TYPE).equals("3")) {
                        // Rejections stay in the responses queue.
                    } else {
                        pushToResponses = false;
                    }
                } else if (msg.equals(MsgType.HEARTBEAT)) {
                    String request = currentMessage.getString(FixTag.TAG_TEST_REQUESTID);
                    synchronized(heartbeatRequests) {
                        if (heartbeatRequests.containsKey(request)) {
                            heartbeatRequests.remove(request);
                        } else {
                            pushToResponses = false;
                        }
                    }
                } else if (msg.equals(MsgType.TEST_REQUEST)) {
                    pushToResponses = false;
                } else if (msg.equals(MsgType.SECURITY_DEFINITION)) {
                    // Unlike heartbeats, the "syncReq" key is not removed here, so every security
                    // definition goes to responses until the caller removes it.
                    pushToResponses = heartbeatRequests.containsKey("syncReq");
                } else if (msg.equals(MsgType.UD_POSITION_REPORT)) {
                    heartbeatRequests.containsKey("ID1");
                    pushToResponses = true;
                } else if (msg.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH)) {
                    pushToResponses = false;
                } else if (msg.equals(MsgType.SECURITY_STATUS)){
                    // A status update for a contract that securityFilter reports as subscribed
                    // goes to the feed. A status whose contract cannot be parsed, or is not
                    // subscribed, stays in responses.
                    Contract contract = TTSecurityUtils.parseContract(currentMessage);
                    if(contract != null && securityFilter.isSubscribed(contract)) pushToResponses = false;    
                } 
                // Placed after the chain, so snapshots always reach the responses queue whatever
                // the branches above decided.
                if(msg.equals(MsgType.MARKET_DATA_SNAPSHOT)) pushToResponses = true;

                if (pushToResponses) {
                    //it is a response to a solicited request
                    synchronized (responses) {
                        responses.addLast(currentMessage);
                        // A single notify is enough because each message is removed by one waiter.
                        responses.notify();
                    }
                } else {
                    //it is an unsolcited feed update
                    synchronized (unsolicitedMessages) {
                        unsolicitedMessages.addLast(currentMessage);
                        unsolicitedMessages.notify();
                    }
                }   
          } catch (SessionException e) {
                    log.logException(0, "TTReceptionist",e);
          } catch (IOException ioe) {
                ErrorReporter.report(ioe, getClass(), "TTReceptionist: IOException");
                synchronized (closeLock) {
                    // Marks the session closed before any waiter is woken, so a woken
                    // waitForResponse returns null instead of reporting a timeout.
                    closed = Boolean.TRUE;
                }
                if(userLogout) {
                    updateStatus(ConnectionState.DISCONNECTED, null, null);
                    log.logException(0, "TTReceptionist - disconnected", ioe);
                } else if (serverInitiatedClose) {
                    synchronized (responses) {
                        responses.notify();
                    }
                    updateStatus(ConnectionState.DISCONNECTED, DisconnectReason.SERVER_ACTION_UNKNOWN_REASON, null);
                    log.logException(0, "TTReceptionist - IOException", ioe);
                } else {
                    if (connectionListener != null) {
                        connectionListener.disconnect(DisconnectReason.CONNECTION_LOST);
                    } else {
                        updateStatus(ConnectionState.DISCONNECTED, DisconnectReason.CONNECTION_LOST, null);
                    }
                    log.logException(0, "TTReceptionist - IOException", ioe);
                }
                // Closes the socket and wakes every thread in waitForResponse. Those threads then
                // see the closed socket and leave their wait loop.
                if (socket.isConnected()) {
                    try {
                        socket.close();
                        synchronized (responses) {
                            responses.notifyAll();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log.logEntry(0, "TTReceptionist", "Terminating ... ");
                // Leaves the loop, which ends the reader thread. A new connection needs a new
                // instance, because connect starts this thread.
                break mainloop;
            } catch (Throwable ue) {
                log.logEntry(0, "TTReceptionist: unknown exception", 
                    ue.toString());
                ErrorReporter.report(ue, getClass(), "TTReceptionist: unknown exception");
            }
        }
    }

    /**
     * @returns The next unsolicited message received or waits till the next
     * one is received.
     */
    public FixResponse nextUnsolicited() throws InterruptedException {
        FixResponse response;
        synchronized (unsolicitedMessages) {
            // The loop re-checks the queue after each wake-up, so this blocks with no time limit
            // until a message is queued.
            while (unsolicitedMessages.isEmpty()) {
                unsolicitedMessages.wait();
            }
            response = (FixResponse)unsolicitedMessages.removeFirst();
        }
        return response;
    }

    /**
     * Must be set before a security status message arrives, because doWork consults it for every
     * such message whose contract parses.
     */
    public void setSecurityFilter(SecurityStatusManager securityFilter) {
        this.securityFilter = securityFilter;
    }

    private void discardPendingResponses() {
        synchronized(responses) {
            while (!responses.isEmpty()) {
                FixResponse message = (FixResponse)responses.removeFirst();
                ConsoleLogger.println("Disposed message: "+message.toString());
                log.logEntry(0, "TTReceptionist", "Disposed message: " +message.toString());
            }
        }
    }

    /**
     * Records the state and sends it with the account settings, or with null settings when there
     * is no connection listener.
     */
    private void updateStatus(ConnectionState status, DisconnectReason reason, String message) {
        this.status = status;
        eventSink.fireConnectionStatusUpdated(new AccountDescriptor(status, 
            reason, (connectionListener == null) ? null : connectionListener.getAccountSettings(),
                message));
    }
    
    ConnectionState getStatus() {
        return status;
    }
    
    void setStatus(ConnectionState status) {
        this.status = status;
    }

}
