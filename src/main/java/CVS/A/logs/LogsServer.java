package CVS.A.logs;

import CVS.LifecycleObject;
import CVS.connection.EventsThreadException;
import CVS.crypto2.FilterSwitch;
import CVS.collections.ObjectList;
import CVS.quotes.AuthConfig;
import CVS.quotes.LoadKey;
import CVS.util.LogManager2;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogCategory;
import CVS.util.LogContext;
import CVS.util.LogManager;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A process-wide, reference-counted singleton for the logs server connection. Every acquire needs
 * a matching releaseInstance, and the last release tears down the connection.
 */
public class LogsServer extends LifecycleObject {
    private LogManager logger;
    /**
     * The log state is fixed once, when the field is initialised from FilterSwitch.
     */
    private LogContext logState = resolveState();
    private LogsServerClient connection;
    private boolean loggedIn;

    private static volatile LogsServer instance = null;
    private static AtomicInteger refCount = new AtomicInteger();

    private LogsServer() {
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
        if (connection != null) {
            connection.release();
            connection = null;
        }
        logger = null;
    }

    /**
     * Does nothing when no reference is held. Otherwise it holds a temporary reference so the
     * instance cannot be torn down midway, and hands the blocking wait to a background context.
     */
    public static void disconnect() {
        if (refCount.get() <= 0) {
            return;
        }
        LogsServer server = acquire();
        LogsServerClient connection = server.connection;
        if (connection != null) {
            DisconnectTask task = new DisconnectTask(connection);
            // Reconnection is turned off before the disconnect task is queued, so the client stays
            // down while it drains.
            connection.disableReconnection();
            ContextRegistry.getOrCreateInstance().getContext("Logs Server - Disconnect").submit(task);
        }
        releaseInstance(server);
    }

    /**
     * Creates the instance on first use and resets the count to zero, then counts one more holder.
     */
    public static synchronized LogsServer acquire() {
        if (instance == null) {
            synchronized (LogsServer.class) {
                if (instance == null) {
                    instance = new LogsServer();
                    refCount.set(0);
                }
            }
        }
        refCount.incrementAndGet();
        return instance;
    }

    public static synchronized void releaseInstance(LogsServer ref) {
        // A reference to an earlier instance is ignored so that it cannot lower the current count.
        if (ref != instance) {
            return;
        }
        int count = refCount.decrementAndGet();
        // Only the last holder releases the instance; the next acquire then creates a fresh one.
        if (count > 0) {
            return;
        }
        synchronized (LogsServer.class) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    /**
     * Steps run in this order: extract the servers, stop if the devel disable switch is set, then
     * let the testing override replace the config. The connection is replaced only when some URL
     * exists, and the old one is released first.
     */
    public void init(XmlNode loginInfo, AuthConfig credentials) {
        try {
            ConnectionConfig config = extractLoginInfo(loginInfo, credentials);
            if (config != null) {
                if (logger == null) {
                    // The logger is created only once there is something to log.
                    logger = LogManager2.getInstance().getLog(LogCategory.LOGS_SERVER);
                }
                logEvent("events", "Login info extracted from qserver");
                EventReporter.report("LogsServer - Login info extracted from qserver", getClass());
            } else {
                EventReporter.report("LogsServer - No login info received from qserver", getClass());
            }
            if (TestingConfigOverride.isForceDisableLogsServer()) {
                EventReporter.report("Logs Server is disabled by the user, only on devel", getClass());
                if (logger != null) {
                    logEvent("events", "Logs server is disable by the user, only on devel");
                }
                return;
            }
            if (TestingConfigOverride.isOverrideQserverConfig()) {
                if (logger == null) {
                    logger = LogManager2.getInstance().getLog(LogCategory.LOGS_SERVER);
                }
                if (config == null) {
                    logEvent("events", "No login info received from qserver");
                }
                EventReporter.report("LogsServer - Override logs server config", getClass());
                logEvent("events", "Override logs server config");
                ConnectionConfig testConfig = TestingConfigOverride.getInstance().getOverrideConfig();
                if (testConfig != null) {
                    config = testConfig;
                    // The override config takes the credentials passed in with the login.
                    config.setCredentials(credentials);
                    logEvent("events", "Override test config loaded");
                    if (TestingConfigOverride.isAllowInsecureCertificates()) {
                        logEvent("events", "Insecure certificates are allowed");
                    } else {
                        logEvent("events", "Insecure certificates are not allowed");
                    }
                } else {
                    logEvent("events", "Can't override test config");
                }
            }
            if (config == null) {
                return;
            }
            // Without either URL, the existing connection is kept unchanged.
            if (config.getUrl(ServerType.PRIMARY) == null && config.getUrl(ServerType.ALTERNATE) == null) {
                return;
            }
            LogsServerClient oldConnection = connection;
            if (oldConnection != null) {
                oldConnection.release();
            }
            connection = new LogsServerClient(logger, logState);
            connection.setConfig(config);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
            logEvent("errors", "Exception at init");
        }
    }

    /**
     * Returns false without login info unless the testing override is on. A client that is not yet
     * connected falls back to waitUntilLoggedIn.
     */
    public boolean isConnected() {
        if (!hasLoginInfo() && !TestingConfigOverride.isOverrideQserverConfig()) {
            return false;
        }
        if (connection == null) {
            return false;
        }
        if (connection.isConnected()) {
            return true;
        }
        return connection.waitUntilLoggedIn();
    }

    /**
     * The first logging_server child becomes the primary and the last becomes the alternate. An
     * unparseable port leaves 0 for that server, and loggedIn records whether any entry was found.
     */
    private ConnectionConfig extractLoginInfo(XmlNode loginInfo, AuthConfig credentials) {
        if (loginInfo == null || credentials == null) {
            return null;
        }
        ObjectList serverList = new ObjectList(2);
        try {
            Vector children = loginInfo.getChildren();
            for (Object child : children) {
                XmlNode childNode = (XmlNode) child;
                if (childNode.getCode().equals("logging_server")) {
                    serverList.add(childNode);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logs Server - extract login info");
        }
        if (serverList.size() == 0) {
            serverList.release();
            loggedIn = false;
            return null;
        }
        String primaryHost = null;
        int primaryPort = 0;
        try {
            XmlNode primaryNode = (XmlNode) serverList.first();
            primaryHost = primaryNode.getAttribute("host");
            primaryPort = Integer.parseInt(primaryNode.getAttribute("port"));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logs Server - extract primary from login info");
        }
        String alternateHost = null;
        int alternatePort = 0;
        try {
            if (serverList.size() > 1) {
                // With three or more entries, the middle ones are ignored.
                XmlNode alternateNode = (XmlNode) serverList.last();
                alternateHost = alternateNode.getAttribute("host");
                alternatePort = Integer.parseInt(alternateNode.getAttribute("port"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logs Server - extract alternate from login info");
        }
        serverList.release();
        ConnectionConfig config = new ConnectionConfig();
        config.setServer(ServerType.PRIMARY, primaryHost, primaryPort);
        config.setServer(ServerType.ALTERNATE, alternateHost, alternatePort);
        // Servers taken from the login info always use compression.
        config.setCompressed(Boolean.valueOf(true));
        config.setCredentials(credentials);
        loggedIn = true;
        return config;
    }

    private boolean hasLoginInfo() {
        return loggedIn;
    }

    /**
     * Only starts an asynchronous connect; nothing is sent here.
     */
    public void flushLogs() {
        if (connection != null) {
            connection.connectAsync();
        }
    }

    public ServerStatus getStatus() {
        if (isReleased2()) {
            return ServerStatus.OFFLINE;
        }
        // A client that is not logged in reports OFFLINE, not its own status.
        if (isConnected() && connection != null) {
            return connection.getStatus();
        }
        return ServerStatus.OFFLINE;
    }

    public boolean sendLogs(XmlNode logs) {
        return sendLogs(logs, true);
    }

    /**
     * Returns true only when a response came back with an OK status, or, when no response is
     * awaited, once the request has been sent.
     */
    public boolean sendLogs(XmlNode logs, boolean awaitResponse) {
        if (!isConnected()) {
            return false;
        }
        try {
            XmlNode request = connection.wrapRequest(logs);
            if (!awaitResponse) {
                RequestOptions options = new RequestOptions();
                options.skipReply = true;
                connection.sendRequestWithOptions(request, options);
                return true;
            }
            XmlNode response = connection.sendRequest(request);
            if (response == null) {
                return false;
            }
            return connection.isStatusOk(response);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logs - send the logs to server");
        }
        return false;
    }

    public XmlNode loadFile(LoadKey key) {
        Object ignored = null;
        // A call from the event thread is reported as an error, but the load still goes ahead.
        if (SwingUtils.isOnEventThread()) {
            Exception exception = new EventsThreadException();
            ErrorReporter.report(exception, getClass());
        }
        try {
            if (key == null) {
                return null;
            }
            if (!isConnected()) {
                return null;
            }
            XmlNode loadRequest = new XmlNode("load");
            // userId is sent only when the key has a suffix; common carries isAutoLoad as "true"
            // or "false".
            if (key.getSuffix() != null) {
                loadRequest.setAttribute("userId", key.getSuffix());
            }
            loadRequest.setAttribute("id", key.getName());
            loadRequest.setAttribute("common", String.valueOf(key.isAutoLoad()));
            XmlNode envelope = new XmlNode("request");
            envelope.addChild(loadRequest);
            RequestOptions options = new RequestOptions();
            options.waitForResponse = true;
            XmlNode response = connection.sendRequestWithOptions(envelope, options);
            if (response == null) {
                return null;
            }
            return extractResponse(response);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return null;
    }

    // Unwraps a single child of a "response" node
    private XmlNode extractResponse(XmlNode response) {
        XmlNode result = null;
        try {
            // Returns null when the status is not OK; a response with zero or several children is
            // returned whole.
            if (connection.isStatusOk(response)) {
                result = response;
                if (result.getCode().equalsIgnoreCase("response")) {
                    Vector children = result.getChildren();
                    if (children.size() == 1) {
                        result = (XmlNode) children.firstElement();
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return result;
    }

    /**
     * Null content is refused. From the event thread, a clone is saved later on the SRV context
     * and true is returned before the outcome is known.
     */
    public boolean saveFile(LoadKey key, XmlNode content) {
        try {
            if (key == null) {
                return false;
            }
            if (content == null) {
                Exception exception = new Exception("Empty Content");
                ErrorReporter.report(exception, getClass(), "saving file : " + key.getName(), LogCategory.LOGS_SERVER);
                return false;
            }
            // Never block the event thread; save asynchronously instead
            if (SwingUtils.isOnEventThread()) {
                // EventTask calls saveFile again with this clone once the SRV context runs it.
                EventTask task = new EventTask(this, key, (XmlNode) content.clone());
                ContextRegistry.getOrCreateInstance().getContext("SRV").submit(task);
                return true;
            }
            if (!isConnected()) {
                // Without a connection, the save falls back to ConnectionManager.
                return ConnectionManager.getInstance().save(key, content);
            }
            XmlNode payload = new XmlNode("save");
            payload.setAttribute("id", key.getName());
            payload.setAttribute("common", String.valueOf(key.isAutoLoad()));
            if (key.getSuffix() != null) {
                payload.setAttribute("userId", key.getSuffix());
            }
            payload.addChild(content);
            XmlNode request = new XmlNode("request");
            request.addChild(payload);
            RequestOptions options = new RequestOptions();
            options.waitForResponse = true;
            XmlNode response = connection.sendRequestWithOptions(request, options);
            if (response == null) {
                // With no response, the save also falls back to ConnectionManager.
                return ConnectionManager.getInstance().save(key, content);
            }
            return connection.isStatusOk(response);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return false;
    }

    /**
     * Unlike saveFile there is no fallback: no connection or no response gives false.
     */
    public boolean uploadFile(String fileName, XmlNode content) {
        try {
            if (content == null) {
                Exception exception = new Exception("Empty Content");
                ErrorReporter.report(exception, getClass(), "uploading file : " + fileName, LogCategory.CBOX);
                return false;
            }
            if (!isConnected()) {
                return false;
            }
            XmlNode uploadNode = new XmlNode("upload");
            uploadNode.setAttribute("id", fileName);
            uploadNode.addChild(content);
            XmlNode request = new XmlNode("request");
            request.addChild(uploadNode);
            RequestOptions options = new RequestOptions();
            options.waitForResponse = true;
            XmlNode response = connection.sendRequestWithOptions(request, options);
            if (response == null) {
                return false;
            }
            return connection.isStatusOk(response);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return false;
    }

    private LogContext resolveState() {
        FilterSwitch config = FilterSwitch.getInstance();
        if (config.isEnabled()) {
            return LogContext.ON;
        }
        return LogContext.OFF;
    }

    /**
     * Messages are dropped while no logger exists.
     */
    private void logEvent(String flag, String message) {
        if (logger == null) {
            return;
        }
        logger.logWithLevel(flag, message, logState);
    }
}
