/*
 * Keeps one authenticated websocket session to a logs server and sends XML requests over it, each
 * call blocking until its reply arrives. createConnection runs from a ConnectTask or a
 * ReconnectTask on the Logs Server context. It tries each configured server in order and logs in,
 * then sets the connected, loginCompleted and reconnectAllowed flags that senders poll. A request
 * registers a ValidationHolder under its id and writes a binary frame. It then sleeps in 5 ms
 * steps until onFrame fills the holder through the reply's id attribute, the holder is released,
 * or the tracker reports a timeout. Disconnects schedule reconnects, with a delay that grows with
 * each attempt until a login succeeds.
 */
package CVS.A.logs;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.connection.EventsThreadException;
import CVS.connection.ValidationHolder;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LogContext;
import CVS.util.LogManager;
import CVS.util.ThreadSupport;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.util.CharsetUtil;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class LogsServerClient extends LifecycleObject implements WebSocketListener
{
    /**
     * Server type of the current connection; null when the last server tried gave no connection.
     */
    private ServerType serverType;
    private ConnectionConfig config;
    private ChannelConnection connection;
    /**
     * Set once a login round ends, whether it succeeded or failed; waitUntilLoggedIn and
     * waitForConnection block until it is true, and it is never set back to false.
     */
    private AtomicBoolean loginCompleted;
    private AtomicBoolean connected;
    /**
     * Set by a close frame with code 4101; once it is true, isReconnectAllowed always returns
     * false.
     */
    private AtomicBoolean disconnectedByServer;
    private AtomicBoolean reconnectAllowed;
    private LogManager logSink;
    private LogContext logContext;
    /**
     * Index into RECONNECT_DELAYS; it grows by one on each reconnect and goes back to zero after a
     * successful login.
     */
    private AtomicInteger reconnectAttempts;
    private IdGenerator idGenerator;
    private RequestTracker requestTracker;
    private ResponseRegistry responseRegistry;
    private XmlParser2 xmlParser;
    /**
     * Time the last reconnect was scheduled; waitForConnection waits up to one second past it.
     */
    private long lastConnectAttemptTime = 0;

    /**
     * Seconds to wait before a reconnect, indexed by the attempt counter; counters past the end
     * reuse the last entry. Example: counter 3 waits 4 s.
     */
    private static final int[] RECONNECT_DELAYS = { 0, 1, 2, 4, 8, 16, 30 };

    LogsServerClient(LogManager logSink, LogContext logContext)
    {
        this.logSink = logSink;
        this.logContext = logContext;
        reconnectAttempts = new AtomicInteger(0);
        idGenerator = new IdGenerator();
        xmlParser = new XmlParser2();
        responseRegistry = new ResponseRegistry();
        requestTracker = new RequestTracker();
        connected = new AtomicBoolean(false);
        reconnectAllowed = new AtomicBoolean(false);
        disconnectedByServer = new AtomicBoolean(false);
        loginCompleted = new AtomicBoolean(false);
    }

    @Override
    protected void release()
    {
        // Repeated calls stop here, so each component is released only once.
        if (isReleased2())
            return;

        super.release();

        log("events", "Release - closing connection.");

        // Must run before the fields below are nulled, because disconnect reads connected and
        // responseRegistry without null checks.
        disconnect();

        if (requestTracker != null)
        {
            requestTracker.release();
            requestTracker = null;
        }

        if (responseRegistry != null)
        {
            responseRegistry.release();
            responseRegistry = null;
        }

        if (xmlParser != null)
        {
            xmlParser.release();
            xmlParser = null;
        }

        if (idGenerator != null)
        {
            idGenerator.release();
            idGenerator = null;
        }

        logSink = null;
        config = null;
        serverType = null;
        connected = null;
        reconnectAttempts = null;
        loginCompleted = null;
        reconnectAllowed = null;
        disconnectedByServer = null;
    }

    /**
     * Must be called before createConnection, which returns at once while config is null.
     */
    void setConfig(ConnectionConfig config)
    {
        this.config = config;
    }

    /**
     * Runs one full round of connecting and logging in, then decides whether to retry. Example:
     * the primary is reachable but its login replies status="error", so that connection is
     * released. ALTERNATE has no host, so it gives no connection. The primary's result then leaves
     * both connected and reconnectAllowed false, and no retry is scheduled.
     */
    final void createConnection()
    {
        if (isReleased2() || config == null)
            return;

        // A live session is kept, so a duplicate connect or reconnect task ends here instead of
        // replacing it.
        if (isConnected())
            return;

        try
        {
            log("events", "Creating new connection");

            // Cleared first, so isConnected reports false while the old connection is replaced and
            // the new login runs.
            connected.set(false);

            if (connection != null)
            {
                connection.release();
                connection = null;
            }

            ConnectionConfig config;
            LoginResult loginResult = null;

            config = this.config;

            // Tries servers in enum order, PRIMARY then ALTERNATE, and stops at the first that
            // authenticates; the connection of a server that failed is released at the top of the
            // next pass.
            for (ServerType st : ServerType.values())
            {
                if (connection != null)
                {
                    connection.release();
                    connection = null;
                }

                serverType = st;
                connection = connectToServer(config, serverType);
                if (connection != null)
                {
                    loginResult = performLogin(config);
                    if (loginResult != null && loginResult.authenticated)
                        break;
                }
            }

            // Leaves serverType null when the last server tried produced no connection.
            if (connection == null)
            {
                serverType = null;
            }

            // A null result means no server could be reached or the instance was released during
            // login. Unless released, that case is treated like a missing reply and a reconnect is
            // scheduled.
            if (loginResult != null)
            {
                connected.set(loginResult.authenticated);

                boolean needsRetry = false;

                if (connected.get())
                    resetReconnectCounter();
                else
                    needsRetry = loginResult.needsRetry;

                // A reply whose status is not ok turns further reconnects off; only a success or a
                // missing reply keeps them allowed.
                reconnectAllowed.set(loginResult.authenticated || loginResult.needsRetry);
                // Set after connected and reconnectAllowed, so threads woken by it see the final
                // state.
                loginCompleted.set(true);

                if (needsRetry)
                    scheduleReconnect();

                if(isConnected()) ConnectionManager.getInstance().refresh();
            }
            else if (!isReleased2())
            {
                completeFailedLogin();
            }
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass(), "Logs Server - create new connection");
            // The loginCompleted check keeps a second reconnect from being scheduled when the
            // exception came after the result had already been applied.
            if (!isReleased2() && !loginCompleted.get())
                completeFailedLogin();
        }
    }

    /**
     * Treats the round as failed but retryable: it allows reconnects, wakes threads waiting on
     * loginCompleted and schedules the next attempt.
     */
    private void completeFailedLogin()
    {
        if (isReleased2())
            return;

        reconnectAllowed.set(true);
        loginCompleted.set(true);
        scheduleReconnect();
    }

    /**
     * Returns null for a server type that has no host or no positive port, so createConnection
     * moves on to the next type; a failure in the constructor is reported and also gives null.
     */
    private ChannelConnection connectToServer(ConnectionConfig config, ServerType type)
    {
        try
        {
            if (config.getHost(type) == null || config.getPort(type) <= 0)
                return null;

            log("events", "Connecting to host:" + config.getHost(type) + " port:" + config.getPort(type) + " compression:" + config.getCompressed());

            return new ChannelConnection(config.getUrl(type), config.getCompressed(), this);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Logs Server - create new connection to: " + config.getUrl(type));
        }

        return null;
    }

    /**
     * needsRetry marks a missing reply (not sent, timed out or not parsable) and authenticated
     * marks an ok status, so a reply with any other status sets neither. Returns null if the
     * instance was released during the wait.
     */
    private LoginResult performLogin(ConnectionConfig config)
    {
        XmlNode node = buildLoginRequest(config);
        XmlNode response = authenticate(node);

        if (isReleased2())
        {
            log("events", "Perform Login - Instance has been released while waiting for the login response");
            return null;
        }
        else
        {
            LoginResult result = new LoginResult();
            result.needsRetry = response == null;
            result.authenticated = isStatusOk(response);
            return result;
        }
    }

    /**
     * sendRequestWithOptions passes a null prefix, so ordinary requests are sent with no prefix.
     */
    private String getRequestPrefix()
    {
        //put in front of authentication requests
        return "X";
    }

    /**
     * Builds a request element holding a login element with user, password, build version and
     * local address. Any exception, including the MD5 rejection or missing credentials, is
     * reported and gives null. authenticate turns that null into a null reply, which makes the
     * login retryable.
     */
    private XmlNode buildLoginRequest(ConnectionConfig config)
    {
        try
        {
            XmlNode loginNode = new XmlNode("login");

            //PASSWORD or KEYCLOAK TOKEN
            AuthConfig auth = config.getCredentials();
            // When the credentials carry a token configuration, the user name is the fixed value
            // KC and the access token is sent as the password CDATA.
            if(auth.getKeycloakConfig() != null)
            {
                loginNode.setAttribute("userName","KC");
                XmlNode passwordNode = new XmlNode("password");
                passwordNode.setCdata(auth.getKeycloakConfig().getAccessToken());
                loginNode.addChild(passwordNode);
            }
            else
            {
                loginNode.setAttribute("userName", auth.getRealm());
                if (auth.getClientId() != null)
                {
                    loginNode.setAttribute("firmId", auth.getClientId());
                }

                XmlNode passwordNode = new XmlNode("password");
                // Checked before the secret is set, so an MD5 secret never enters the request.
                if (auth.getServer() == HashScheme.MD5CRYPTED)
                    throw new Exception("Only bcrypt is allowed.");

                passwordNode.setCdata(auth.getSecret());

                // Only BCRYPTED credentials get version="2" on the password node; other schemes
                // send the password without it.
                if (auth.getServer() == HashScheme.BCRYPTED)
                    passwordNode.setAttribute("version", "2");

                loginNode.addChild(passwordNode);
            }

            //VERSION
            loginNode.setAttribute("version", ProductConfig.getBuildId());
            loginNode.setAttribute("versionType", ProductConfig.getVersionType().getValue());

            //IP
            loginNode.setAttribute("localIp", getLocalIp());

            //done
            return wrapRequest(loginNode);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass());
        }

        return null;
    }

    private String getLocalIp()
    {
        try
        {
            // Falls back to an empty localIp attribute when the local host cannot be resolved.
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass());
            return "";
        }
    }

    private XmlNode authenticate(XmlNode request)
    {
        // Gives the login a fresh id and sends it with authentication set. That skips
        // waitForConnection, which during the first login would wait on loginCompleted, a flag
        // this very login sets.
        if (request == null)
        {
            log("errors", "Authentication node is null.");
            return null;
        }

        // Only reported and logged; the call still blocks the calling thread until the reply
        // arrives.
        if (ThreadSupport.isOnEventThread())
        {
            ErrorReporter.report(new EventsThreadException(), getClass());
            log("errors", "Authentication Request in EVENTS Thread!");
        }

        try
        {
            String id = nextRequestId();
            request.setAttribute("id", id);

            RequestOptions options = new RequestOptions();
            options.authentication = true;

            return sendRequestInternal(id, request, getRequestPrefix(), options);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass());
        }

        return null;
    }

    public boolean isStatusOk(XmlNode response)
    {
        // True only for a status attribute equal to ok in any letter case; a null response or any
        // exception, such as one caused by a missing status, gives false.
        if (response == null)
            return false;

        try
        {
            String status = response.getAttribute("status");
            return status.equalsIgnoreCase("ok");
        }
        catch (Throwable ex)
        {
            return false;
        }
    }

    /* ============================ Requests ============================ */

    XmlNode wrapRequest(XmlNode node)
    {
        // Every request body is wrapped in a request element; for the login, the id attribute is
        // then set on this wrapper, not on the inner node.
        XmlNode request = new XmlNode("request");
        request.addChild(node);
        return request;
    }

    public String nextRequestId()
    {
        // Null after release, when idGenerator has been cleared.
        if (isReleased2() || idGenerator == null)
            return null;

        return idGenerator.next();
    }

    XmlNode sendRequest(XmlNode request)
    {
        return sendRequestWithOptions(request, null);
    }

    public XmlNode sendRequestWithOptions(XmlNode request, RequestOptions options)
    {
        // Gives each request a new id, and default options when none are passed; ordinary requests
        // get no prefix and must wait for a live session.
        if (request == null)
            return null;

        String id = nextRequestId();

        if (options == null)
            options = new RequestOptions();

        request.setAttribute("id", id);

        return sendRequestInternal(id, request, null, options);
    }

    private XmlNode sendRequestInternal(String id, XmlNode request, String prefix, RequestOptions options)
    {
        // Blocking round trip: registers a holder under the id, writes the frame and polls every 5
        // ms until onFrame sets the result, the holder is released, or the tracker times the id
        // out. It then unregisters the id and returns the reply or null.
        String message = request.toString();

        // An empty serialized request, or a released instance, sends nothing.
        if (message == null || message.length() == 0 || isReleased2())
            return null;

        if (prefix != null)
            message = prefix + message;

        if (ThreadSupport.isOnEventThread())
        {
            ErrorReporter.report(new EventsThreadException(), getClass());
            log("errors", "Request in EVENTS Thread!");
        }

        try
        {
            if (id == null)
                id = nextRequestId();

            if (options == null)
                options = new RequestOptions();

            if (options.logResponse)
                logElement("request_response", request);

            // Login runs before connected is set, so only requests that are not for authentication
            // wait for a live session and require one.
            if (!options.authentication)
            {
                waitForConnection();
                if (!isConnected())
                {
                    if (options.logResponse)
                        log("request_response", "Request " + id + " was not sent because we can't connect to the server. Response is NULL");

                    return null;
                }
            }
            else
            {
                log("events", "Sending authentication request.");
            }

            // Registered before the write, so a reply that arrives quickly already has a holder
            // for onFrame to fill.
            ValidationHolder holder = responseRegistry.register(id);
            // Read once into a local, because release() nulls the field while this thread may
            // still be polling.
            RequestTracker tracker = requestTracker;
            BinaryWebSocketFrame frame = toBinaryFrame(message);

            // The tracker decides when this id times out; waitForResponse is passed straight
            // through to it.
            tracker.track(id, options.waitForResponse);

            boolean sent = false;

            try
            {
                sent = writeFrame(frame);
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "Sending request");
                holder.release();
            }

            // A frame that was not written, or whose reply is not awaited, releases the holder, so
            // the loop below exits at once.
            if (!sent || options.skipReply)
                holder.release();

            boolean timedOut = false;

            // Example: no reply arrives and the tracker reports a timeout, so the holder is
            // released and timedOut is set; the call then returns null and logs the timeout.
            while (!holder.hasResult() && !holder.isReleased2())
            {
                if (!tracker.isTimedOut(id))
                {
                    try
                    {
                        Thread.sleep(5);
                    }
                    catch (Throwable ex)
                    {
                        //do nothing
                    }
                }
                else
                {
                    holder.release();
                    timedOut = true;
                    break;
                }
            }

            tracker.untrack(id);

            XmlNode response = null;

            // A released holder means there is no usable reply: the frame was not sent, its reply
            // was skipped, it timed out, or it could not be parsed.
            if (holder.isReleased2())
            {
                responseRegistry.unregister(id);

                if (options.authentication)
                    log("events", "Holder released for Authentication Request id:" + id);
                else
                    log("events", "Holder released for request id:" + id);
            }
            else
            {
                //get response
                response = holder.getResult();

                //clean up
                responseRegistry.unregister(id);

                // Released after the result is read, so both the registry entry and the holder are
                // gone before returning.
                holder.release();
            }

            if (timedOut)
                log("events", "Holder timeouted for req id:" + id);

            if (options.logResponse)
            {
                if (response != null)
                    logElement("request_response", response);
                else
                    log("request_response", "null");
            }

            return response;
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Logs server - make request " + id);
        }

        return null;
    }

    private boolean writeFrame(WebSocketFrame frame)
    {
        // True means only that the frame was handed to writeAndFlush; the future it returns is not
        // waited on.
        if (connection == null)
            return false;

        Channel channel = connection.getChannel();
        if (channel == null)
            return false;

        channel.writeAndFlush(frame);
        return true;
    }

    /* ============================ Websocket ============================ */

    private BinaryWebSocketFrame toBinaryFrame(String message)
    {
        // Encodes the text as UTF-8; null or empty text becomes an empty frame.
        ByteBuf buf = (message != null && !message.isEmpty()) ? Unpooled.copiedBuffer(message, CharsetUtil.UTF_8) : Unpooled.EMPTY_BUFFER;
        return new BinaryWebSocketFrame(buf);
    }

    private String frameToString(BinaryWebSocketFrame frame)
    {
        try
        {
            // Decodes the frame body as UTF-8; a failure gives null, which onFrame treats as
            // nothing to route.
            ByteBuf buffer = frame.content();
            return buffer.toString(CharsetUtil.UTF_8);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass());
        }

        return null;
    }

    /* ============================ Connection ============================ */

    public boolean waitUntilLoggedIn()
    {
        // Blocks in 10 ms steps until a login round ends or the instance is released, then reports
        // whether a session is live, not merely that the login ended.
        try
        {
            // Local copy, because release() may null the field during the wait.
            AtomicBoolean loginCompleted = this.loginCompleted;
            if(loginCompleted == null)
                return false;

            // Returns false at once, before login has completed, on a thread named Runner[Logs
            // Server]. If that thread is the one meant to run the connect task, waiting on it
            // could never end.
            if(!loginCompleted.get() && Thread.currentThread().getName().equals("Runner[Logs Server]"))
                return false;

            while (!loginCompleted.get() && !isReleased2())
                Thread.sleep(10);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass());
        }

        return isConnected();
    }

    /**
     * Waits for the first login round to end. It then waits up to one second past the last
     * scheduled reconnect while reconnects remain allowed. It gives no guarantee of a connection,
     * so the caller checks isConnected afterwards.
     */
    private void waitForConnection()
    {
        try
        {
            AtomicBoolean loginCompleted = this.loginCompleted;
            if(loginCompleted == null)
                return;

            while (!loginCompleted.get() && !isReleased2())
                Thread.sleep(10);

            // Example: with lastConnectAttemptTime 300 ms in the past, this loop waits at most
            // about 700 ms more.
            while (!isConnected() && isReconnectAllowed() && System.currentTimeMillis() < lastConnectAttemptTime + 1 * 1000)
            {
                Thread.sleep(10);
            }
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass());
        }
    }

    public void connectAsync()
    {
        if (isConnected())
            return;

        // Queues createConnection on the Logs Server context, so the caller does not block during
        // connect and login.
        ContextRegistry.getOrCreateInstance().getContext("Logs Server").submit(new ConnectTask(this));
    }

    private void scheduleReconnect()
    {
        // Nothing is queued once reconnects are disallowed; otherwise the time is recorded for
        // waitForConnection's one-second window and a ReconnectTask is queued.
        if (!isReconnectAllowed())
            return;

        lastConnectAttemptTime = System.currentTimeMillis();
        ContextRegistry.getOrCreateInstance().getContext("Logs Server").submit(new ReconnectTask(this));
    }

    final void reconnect()
    {
        // Runs on the Logs Server context: it picks a delay from the attempt counter, sleeps,
        // counts the attempt and starts a new connection round.
        if (isReleased2())
            return;

        if (ThreadSupport.isOnEventThread())
        {
            ErrorReporter.report(new EventsThreadException(), getClass());
            log("errors", "Reconnect in EVENTS Thread!");
        }

        //Don't reconnect if you are already connected
        if (isConnected())
            return;

        if (!isReconnectAllowed())
            return;

        try
        {
            int reconnectAttempts = getReconnectAttempts();

            int delay = 0;

            // Example: counter 2 waits 2 s, while counter 9 is past the seven entries and waits 30
            // s.
            if (reconnectAttempts >= RECONNECT_DELAYS.length)
                delay = RECONNECT_DELAYS[RECONNECT_DELAYS.length - 1];
            else
                delay = RECONNECT_DELAYS[reconnectAttempts];

            int delayMS = 1000 * delay;

            log("events", "Reconnect - Waiting " + delay + " seconds before connecting");

            if (delayMS > 0)
                Thread.sleep(delayMS);

            log("events", "Reconnect: " + incrementReconnectAttempts());

            //check again before initializing the connection
            if (isReconnectAllowed())
                createConnection();
            else
            {
                log("events", "No more reconnection is allowed");
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass());
        }
    }

    private int getReconnectAttempts()
    {
        // Gives 10 once release has cleared the counter; that index is past the table and selects
        // the 30-second delay.
        return reconnectAttempts == null ? 10 : reconnectAttempts.get();
    }

    private int incrementReconnectAttempts()
    {
        // Gives -1 once the counter has been cleared; the value is only used in a log line.
        if (reconnectAttempts != null)
            return reconnectAttempts.incrementAndGet();

        return -1;
    }

    /**
     * Called after a successful login, so the next drop reconnects with no delay.
     */
    private void resetReconnectCounter()
    {
        if (reconnectAttempts != null)
        {
            log("events", "Reset reconnect counter");
            reconnectAttempts.set(0);
        }
    }

    public boolean isReconnectAllowed()
    {
        // Needs all of these: not released, the reconnect flag set, no live session, and no 4101
        // close from the server; a cleared field counts as false.
        if (isReleased2())
            return false;

        boolean allowed = reconnectAllowed == null ? false : reconnectAllowed.get();
        boolean disconnectedByServer = this.disconnectedByServer == null ? false : this.disconnectedByServer.get();

        if (allowed && !isConnected() && !disconnectedByServer)
            return true;

        return false;
    }

    public void disableReconnection()
    {
        // Stops any further scheduling, and makes a pending reconnect skip its connect once its
        // delay ends; a session that is already open is left open.
        if (reconnectAllowed != null && reconnectAllowed.get())
        {
            log("events", "Disable reconnection");
            reconnectAllowed.set(false);
        }
    }

    private boolean isChannelActive()
    {
        // A null connection or a null channel counts as inactive.
        if (connection == null)
            return false;

        Channel channel = connection.getChannel();
        if (channel == null)
            return false;

        return channel.isActive();
    }

    public boolean isConnected()
    {
        // Needs both the login flag and an active channel, so a dropped channel already reads as
        // disconnected before onChannelInactive runs.
        if (isReleased2())
            return false;

        return (connected == null ? false : connected.get()) && isChannelActive();
    }

    public boolean hasPendingRequests()
    {
        // True while any holder is registered, meaning some request is still waiting for its
        // reply.
        if (isReleased2() || responseRegistry == null)
            return false;

        if (responseRegistry.size() == 0)
            return false;

        return true;
    }

    ServerStatus getStatus()
    {
        if (isConnected())
        {
            // Example: a live session with 16 registered requests reports OVERLOADED, and with 15
            // it reports ONLINE.
            if(responseRegistry.size() > 15)
                return ServerStatus.OVERLOADED;

            return ServerStatus.ONLINE;
        }

        return ServerStatus.OFFLINE;
    }

    private void sendPong()
    {
        // Answers only on a live session, so a ping that arrives during login gets no pong.
        if (!isConnected())
            return;

        PongWebSocketFrame frame = new PongWebSocketFrame();
        connection.getChannel().writeAndFlush(frame);
    }

    @Override
    public void onFrame(WebSocketFrame frame)
    {
        // Dispatches incoming frames by type. Binary frames carry XML replies that are routed by
        // their id attribute to the waiting sender. Any exception is reported here rather than
        // thrown back to the channel.
        try
        {
            if (frame == null)
                return;

            if (frame instanceof TextWebSocketFrame)
            {
                log("errors", "Text frame received, this is should not be send over a text frame");
            }
            else if (frame instanceof PingWebSocketFrame)
            {
                //answer the ping with a pong
                sendPong();
            }
            else if (frame instanceof CloseWebSocketFrame)
            {
                handleClose((CloseWebSocketFrame) frame);
            }
            else if (frame instanceof BinaryWebSocketFrame)
            {
                BinaryWebSocketFrame binaryFrame = (BinaryWebSocketFrame) frame;

                String response = frameToString(binaryFrame);
                if (response == null)
                    return;

                //Parse the response
                XmlNode node = xmlParser.parse(response);
                if (node != null)
                {
                    String id = node.getAttribute("id");
                    ValidationHolder holder = responseRegistry.lookup(id);
                    // A reply whose id has no holder, because it already timed out or is unknown,
                    // is dropped.
                    if (holder != null)
                        holder.setResult(node);
                }
                else
                {
                    log("errors", "Error converting response message to xml.\nResponse message=\n" + response);

                    // When the XML does not parse, the id is read from the raw text, so the sender
                    // is released at once instead of waiting for its timeout.
                    String id = extractId(response);
                    ValidationHolder holder = id == null ? null : responseRegistry.lookup(id);
                    if (holder != null)
                        holder.release();
                }
            }
            else if (frame instanceof PongWebSocketFrame)
            {
                log("errors", "Pong frame received, currently the client doesn't send Ping frames.");
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass());
        }
    }

    private void handleClose(CloseWebSocketFrame close)
    {
        try
        {
            //status 4101 stops any further reconnection
            if (close.statusCode() == 4101)
                disconnectedByServer.set(true);

            log("events", "Close connection - Received from server. Reason:\n" + close.reasonText());

            Thread.sleep(1000);

            disconnect();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Close Web Socket Frame Received");
        }
    }

    private void sendClose()
    {
        // Best effort: a missing channel is only logged and any error is reported, so disconnect
        // always goes on to release the connection.
        try
        {
            CloseWebSocketFrame frame = new CloseWebSocketFrame();
            if (writeFrame(frame))
                log("events", "Close Frame sent to the server");
            else
                log("events", "Faild to send Close Frame to the server");
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Sending close websocket frame");
        }
    }

    private String extractId(String response)
    {
        // Example: for the text <response id="12" status="ok"> it returns 12. It takes the first
        // id=" anywhere in the text, and returns null when either quote is missing.
        if (response == null || response.length() == 0)
            return null;

        //read the id attribute value straight from the raw text
        String searchKey = "id=\"";
        int index = response.indexOf(searchKey);
        if (index < 0)
            return null;

        int end = response.indexOf("\"", index + searchKey.length());
        if (end < 0)
            return null;

        return response.substring(index + searchKey.length(), end);
    }

    @Override
    public void onChannelInactive(ChannelHandlerContext ctx)
    {
        // A dropped channel goes through disconnect, which also schedules a reconnect unless the
        // instance has been released.
        log("events", "Channel Inactive - Disconnected");
        disconnect();
    }

    private void disconnect()
    {
        // Can run more than once for one drop (server close, then channel inactive); the close
        // frame and the release only happen while connection is non-null.
        connected.set(false);

        //clean up
        responseRegistry.clear();

        // The close frame is written before the release, since writeFrame needs this connection's
        // channel.
        if (connection != null)
        {
            sendClose();
            connection.release();
            connection = null;
        }

        if(!isReleased2()) scheduleReconnect();
    }

    @Override
    public void onConnected()
    {
        // Only logs; connected is set by createConnection after login, not by the handshake.
        if (isReleased2())
        {
            log("events", "Websocket Handshake completed - Instance was released during the handshake");
            return;
        }

        if (config != null)
            log("events", "Websocket Handshake completed - Successfully connected to: " + config.getUrl(serverType));
        else
            log("events", "Websocket Handshake completed - Something is not right the login info is NULL");
    }

    @Override
    public void onHandshakeFailed(WebSocketHandshakeException ex)
    {
        log("events", "Failed to connect: " + ex);
    }

    /* ============================ Logging ============================ */

    private void log(String source, String message)
    {
        // Does nothing after release, when logSink has been cleared.
        if (logSink != null)
            logSink.logWithLevel(source, message, logContext);
    }

    private void logElement(String source, XmlNode node)
    {
        if (logSink != null)
            logSink.logMessageWithLevel(source, node, logContext);
    }
}
