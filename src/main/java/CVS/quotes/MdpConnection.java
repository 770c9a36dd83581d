/*
 * Manages one market-data session. When the config is enabled, the constructor builds a failover
 * server description, a shared log, a client session and four data handlers: quotes, strategy
 * events, chart streams and depth-of-market. login connects, sends an XML login request and, on
 * success, starts a heartbeat and activates the handlers; logout and closeSession reverse these
 * steps. Client callbacks drive handleDisconnect, handleReconnect and handleConnectionLost, which
 * suspend the handlers and later refresh them. Every state change goes through setStatus, which
 * logs it and notifies listeners; status and loggedIn are the state most methods check. Login,
 * logout and re-login steps hold the object's monitor, so they cannot interleave.
 */
package CVS.quotes;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.PlatformType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.connection.Options;
import CVS.connection.ValidationContext;
import CVS.serverconfig.ConnectTarget;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.quotes.dom.DomMarketData;
import CVS.orderentry2.LiveOrderSession;
import CVS.util.Crypt;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager;
import CVS.util.LogManager2;
import CVS.util.MemoryTool;
import CVS.util.TextUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;

public class MdpConnection extends LifecycleObject implements AccountProfile, ConnectableQuoteSource {

    /**
     * Current connection state, assigned only by setStatus. It stays null when the config is
     * disabled, because the constructor returns before setting IDLE.
     */
    private ConnectionState status;
    private ProxiedSession mdpClient;
    private ServerConfig2 connectionParams;
    /**
     * Local helper process. connect starts it on Windows, and disconnect or a failed open stops
     * it.
     */
    private MdpProcess2 localServer;

    private MdpConfig session;
    private LogManager sharedResource;
    /**
     * Set only from a login result and cleared by every logout, disconnect or failure path.
     * Outside mobile, the request methods send nothing while it is false.
     */
    private boolean loggedIn = false;
    /**
     * Set when the endpoint host, label or adapter actually changes; close() then saves the config
     * through saveCredentials, which clears the flag.
     */
    private boolean profileChanged = false;
    /**
     * While true, handleDisconnect ignores client events. handleConnectedElsewhere sets it; reset
     * and close clear it.
     */
    private boolean closing;

    private CommodityMarketData quotes;
    private MdpStrategyDataSource events;
    private StockDataProvider charts;
    private DomMarketData orders;

    private SessionListener sessionListener;
    private MdpConnectionListener connectionListener;
    private MdpHeartbeatTask heartbeatTask;
    private RequestTracker requestTracker;
    /**
     * These three flags are true only during reset, close's registration and markDirty's
     * closeSession, respectively, and are reported by isReady, isClosed and isDirty.
     */
    private boolean retrying;
    private boolean connecting;
    private boolean unloading;
    private ObjectList statusListeners;

    /**
     * A disabled config returns at once and leaves every collaborator null. release and connect
     * check isEnabled, and the request methods check mdpClient for null, for this reason.
     */
    protected MdpConnection(MdpConfig coreSession) {
        this.session = coreSession;
        if(!session.isEnabled()) {
            return;
        }
        this.requestTracker = new RequestTracker(this);
        this.localServer = new MdpProcess2(session.getName(), requestTracker);
        this.connectionParams = new ServerConfig2();
        this.connectionParams.setRetryCycles(1);
        this.connectionParams.setRetryWait(10);
        this.connectionParams.setRetryCycleWait(10);
        // These server addresses are only initial values, because connect overwrites primary and
        // alternate on every attempt.
        final FailoverConfig current = coreSession.getServers();
        this.connectionParams.setPrimary(current.getPrimaryHost(),
                current.getPrimaryPort());
        this.connectionParams.setAlternate(current.getSecondaryHost(),
                current.getSecondaryPort());
        // Maps the load-balance mode: BALANCED gives RANDOM, PRIMARY gives PRIMARY, and any other
        // mode gives ALTERNATE.
        final ConnectTarget connectTo = current.getMode() == LoadBalanceMode.BALANCED ?
                ConnectTarget.RANDOM : (current.getMode() == LoadBalanceMode.PRIMARY ?
                ConnectTarget.PRIMARY : ConnectTarget.ALTERNATE);
        this.connectionParams.setFirstConnectTo(connectTo);
        // The log is keyed by the session name with six subcategories. It is shared with the
        // client session and removed from LogManager2 in release.
        final LogCategory category = new LogCategory(session.getName(),
                new String[]{ "request_response", "online_quotes", "read", "write", "errors", "events"});
        this.sharedResource = LogManager2.getInstance().lookupLog(category);
        this.mdpClient = new ProxiedSession(connectionParams, this.sharedResource);

        this.sessionListener = new SessionListener(this);
        this.connectionListener = new MdpConnectionListener(this);

        this.quotes = new CommodityMarketData(coreSession.getName());
        this.events = new MdpStrategyDataSource(coreSession.getName());
        this.charts = new StockDataProvider(coreSession.getName());
        this.orders = new DomMarketData(coreSession.getName());

        this.statusListeners = new ObjectList(1);

        // Changing from null logs nothing, because setStatus skips logging when the old value is
        // null. The listener list is still empty here.
        this.setStatus(ConnectionState.IDLE);
    }

    @Override
    protected void release() {
        // Guard against a second release, since the handlers and client must not be released
        // twice.
        if (isReleased2()) {
            return;
        }
        if (session.isEnabled()) {
            // A server logout is sent first, while the client and handlers still exist; logout
            // itself unloads the handlers and disconnects.
            if (loggedIn) {
                this.logout();
            }
            loggedIn = false;
            statusListeners.release();
            orders.release();
            quotes.release();
            events.release();
            charts.release();

            this.connectionListener = null;
            this.sessionListener = null;
            mdpClient.release();
            connectionParams.release();
            localServer.release();
            requestTracker = null;
            LogManager2.getInstance().removeLog(sharedResource);
            sharedResource = null;
        }
        // session is cleared in both the enabled and disabled cases, so the account accessors
        // return null afterwards.
        session = null;
        super.release();
    }

    /**
     * False after release (session is null), for a disabled config, or when the endpoint or its
     * network is missing.
     */
    public boolean isRxxUser() {
        if(session == null)
            return false;
        final GatewayRoute route = session.getEndpoint();
        final Network network = route == null ? null : route.getNetwork();
        return session.isEnabled() && network == Network.RXX;
    }

    /**
     * Returns true only when the client opens. Status moves CONNECTING → CONNECTED or
     * UNABLE_TO_CONNECT; a disabled config returns false without any status change.
     */
    private boolean connect() {
        if(!session.isEnabled()){
            return false;
        }
        setStatus(ConnectionState.CONNECTING);
        final FailoverConfig servers = session.getServers();
        String primaryHost = servers.getPrimaryHost();
        int primaryPort = servers.getPrimaryPort();

        String secondaryHost = servers.getSecondaryHost();
        int secondaryPort = servers.getSecondaryPort();

        boolean activeTimeout = true;

        // on Windows a local process is started and both hosts point to it
        if (localServer.isWindows()) {
            // Needs both a port range and an endpoint. start must return a positive port;
            // otherwise the configured servers are used with the activity timeout on.
            PortRange ports = session.getPorts();
            GatewayRoute route = session.getEndpoint();
            if (route != null && ports != null) {
                final File folder = new File(LogManager2.getInstance().getCurrentDirectory());
                final int localPort = localServer.start(route.getNetwork(), folder,
                        ports.getStart(), ports.getEnd());
                if (localPort > 0) {
                    // Example: start returns 5000, so primary and alternate both become
                    // localhost:5000 and the activity timeout is disabled.
                    primaryHost = secondaryHost = "localhost";
                    primaryPort = secondaryPort = localPort;
                    activeTimeout = false;
                }
            }
        }
        connectionParams.setPrimary(primaryHost, primaryPort);
        connectionParams.setAlternate(secondaryHost, secondaryPort);
        if (activeTimeout) {
            connectionParams.enableActivityTimeout();
        } else {
            connectionParams.disableActivityTimeout();
        }
        // Listeners are added before open so that events raised during open reach them. They are
        // removed again if open fails.
        mdpClient.addListener(sessionListener);
        mdpClient.addListener(connectionListener);
        boolean result = mdpClient.open();
        if (!result) {
            mdpClient.removeListener(connectionListener);
            mdpClient.removeListener(sessionListener);
            if (localServer.isWindows()) {
                localServer.stop();
            }
            setStatus(ConnectionState.UNABLE_TO_CONNECT);
        } else {
            setStatus(ConnectionState.CONNECTED);
        }
        return result;
    }

    /**
     * Only IDLE and DISCONNECTED are skipped. Any other state, such as UNABLE_TO_LOGIN after a
     * failed login, runs the full teardown and ends in DISCONNECTED.
     */
    private void disconnect() {
        final ConnectionState state = getState();
        if(state == ConnectionState.IDLE || state == ConnectionState.DISCONNECTED) {
            return;
        }
        setStatus(ConnectionState.DISCONNECTING);
        mdpClient.disconnect();
        mdpClient.close();
        mdpClient.removeListener(connectionListener);
        mdpClient.removeListener(sessionListener);
        if (localServer.isWindows()) {
            localServer.stop();
        }
        setStatus(ConnectionState.DISCONNECTED);
    }

    @Override
    public String getName() {
        // Returns the client's session id, or null when the client is absent or not open.
        // sendWithSession and the login and logout requests use this id.
        if(mdpClient == null)
            return null;
        if(!mdpClient.isOpen()){
            return null;
        }
        return mdpClient.getSessionId();
    }

    @Override
    public void setName(final String name) {
        // Has no effect unless the client exists and is open.
        if(mdpClient == null)
            return;
        if(!mdpClient.isOpen()) {
            return;
        }
        mdpClient.setSessionId(name);
    }

    @Override
    public XmlNode requestQuoteWith(String commodity, XmlNode request, Options options) {
        if(mdpClient == null){
            return null;
        }
        // on mobile the request is sent regardless of the session state
        if (AppVersion.getPlatformType().getValue().equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue()))
            return mdpClient.sendRequestWithOptions(commodity, request, options);

        if(!mdpClient.isOpen() || !loggedIn) {
            return null;
        }
        return mdpClient.sendRequestWithOptions(commodity, request, options);
    }

    public XmlNode sendWithSession(final XmlNode xnRequest) {
        // Uses the session id as the first argument. When the client is not open this is null; on
        // mobile the request is still sent.
        return requestQuote(getName(), xnRequest);
    }

    @Override
    public XmlNode requestQuote(String commodity, XmlNode request) {
        if(mdpClient == null) {
            return null;
        }
        // on mobile the request is sent regardless of the session state
        if (AppVersion.getPlatformType().getValue().equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue()))
            return mdpClient.sendRequest(commodity, request);

        if(!mdpClient.isOpen() || !loggedIn) {
            return null;
        }
        return mdpClient.sendRequest(commodity, request);
    }

    @Override
    public XmlNode parseQuote(final XmlNode xnQuote) {
        // Wraps the given node as the only child of a new "request" element. sendHeartbeat builds
        // its "hb" request this way.
        final XmlNode xnRequest = new XmlNode("request");
        xnRequest.addChild(xnQuote);
        return xnRequest;
    }

    @Override
    public XmlNode formatQuote(final XmlNode xnAnswer) {
        XmlNode xnResult;
        try {
            // Any Throwable, for example from a null answer or an answer without children, yields
            // null instead of propagating.
            xnResult = (XmlNode) (xnAnswer.getChildren().firstElement());
        } catch (Throwable ex) {
            xnResult = null;
        }
        return xnResult;
    }

    @Override
    public boolean isQuoteValid(final XmlNode xnAnswer) {
        boolean result;
        try {
            // True only when the status attribute is exactly "ok". A null answer or a missing
            // attribute throws and gives false, which logout relies on when the response is null.
            result = xnAnswer.getAttribute("status").equals("ok");
        } catch (Throwable ex) {
            result = false;
        }
        return result;
    }

    public MdpConfig getSession(){
        return session;
    }

    @Override
    public String getAccountId() {
        if(session == null){
            return null;
        }
        if(session.getEndpoint() != null){
            // The account id is the endpoint host, the same field setAccountName writes.
            return session.getEndpoint().getHost();
        }
        return null;
    }

    @Override
    public void setAccountName(String accountName) {
        if(session == null){
            return;
        }
        if(session.getEndpoint() != null){
            if(session.getEndpoint().getHost() != null){
                // profileChanged is set only on a real change. Passing null replaces a non-null
                // host, while null over a null host changes nothing.
                if(!session.getEndpoint().getHost().equals(accountName)){
                    session.getEndpoint().setHost(accountName);
                    profileChanged = true;
                }
            } else if(accountName != null){
                session.getEndpoint().setHost(accountName);
                profileChanged = true;
            }
        }
    }

    @Override
    public String getAccountName() {
        if(session == null){
            return null;
        }
        if(session.getEndpoint() != null){
            // Returns the endpoint label, the field setAccountCode writes.
            return session.getEndpoint().getLabel();
        }
        return null;
    }

    @Override
    public AdapterOption getOwner() {
        if(session == null){
            return null;
        }
        if(session.getEndpoint() != null) {
            final Adapter adapter = session.getEndpoint().getAdapter();
            if (adapter != null) {
                // Looks up the option named after the endpoint's adapter within the adapter type
                // found for the endpoint's network.
                final AdapterType account = getPrimaryRecord();
                return account.getOption(adapter.getName());
            }
        }
        return null;
    }

    @Override
    public void setOwner(final AdapterOption owner) {
        final GatewayRoute route = session.getEndpoint();
        if(session != null && route != null) {
            // The adapter is resolved from the network's endpoint list by the owner's name, and
            // the profile is marked for saving.
            route.resolveAdapter(route.getNetwork().getEndpoints().findPoint(owner.getName()));
            profileChanged = true;
        }
    }

    @Override
    public void setAccountCode(String accountNumber) {
        if(session == null){
            return;
        }
        if(session.getEndpoint() != null){
            // Same pattern as setAccountName, applied to the endpoint label.
            if(session.getEndpoint().getLabel() != null){
                if(!session.getEndpoint().getLabel().equals(accountNumber)){
                    session.getEndpoint().setLabel(accountNumber);
                    profileChanged = true;
                }
            } else if(accountNumber != null) {
                session.getEndpoint().setLabel(accountNumber);
                profileChanged = true;
            }
        }
    }

    private void saveCredentials() {
        // Writes the whole session config to the market API table. Only close() calls this.
        ServerAPI.getInstance().getMarketAPI().getTable().updateConfig(session);
        profileChanged = false;
    }

    @Override
    public AdapterType getPrimaryRecord() {
        if(session == null){
            return null;
        }
        if(session.getEndpoint() != null){
            if(session.getEndpoint().getNetwork() != null){
                // The adapter type is found by the network name; the result is null when the
                // session, endpoint or network is missing.
                return AdapterType.findByName(session.getEndpoint().getNetwork().getName());
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        ConnectionState status = this.status;
        // True from a successful login through loading and running. Connecting, unloading,
        // disconnected and failure states all return false.
        return status == ConnectionState.LOGGED_IN || status == ConnectionState.LOADING
                || status == ConnectionState.RELOADING || status == ConnectionState.RUNNING;
    }

    @Override
    public String getDisplayName() {
        // An empty name and port 0 when the config is disabled and no client exists.
        return mdpClient != null ? mdpClient.getActiveServerName() : "";
    }

    @Override
    public int getCode() {
        return mdpClient != null ? mdpClient.getActivePort() : 0;
    }

    //synchronized call:
    MdpResult login() {
        // The monitor is held across connect, login and data loading. A failed login disconnects,
        // so status goes UNABLE_TO_LOGIN → DISCONNECTING → DISCONNECTED.
        synchronized (this) {
            if (connect()) {
                final MdpResult result = performLogin(false);
                loggedIn = result.isSuccess();
                if (loggedIn) {
                    loadSessionData();
                } else {
                    this.disconnect();
                }
                return result;
            }
            // Reached only when connect failed, leaving status UNABLE_TO_CONNECT.
            return new MdpResult(false, Messages.getMessage("MDP", "id_cannot_connect"));
        }
    }

    //Synchronized call:
    private MdpResult performLogin(final boolean onReconnect) {
        setStatus(ConnectionState.LOGGING_IN);
        final GatewayRoute route = session.getEndpoint();
        if (route != null) {

            // Any open client is disconnected and its session reset before the login request is
            // built and sent.
            if (mdpClient.isOpen()) {
                mdpClient.disconnect();
            }
            mdpClient.resetSession();

            MdpResult result = null;
            if (route.getEndpoint() == ConfigType.ORDER_ENTRY) {
                // With no host or label stored on an order-entry endpoint, credentials come from
                // the order-entry account settings.
                if (route.getHost() == null || route.getLabel() == null) {
                    final LiveOrderSession liveOrderSession = new LiveOrderSession();
                    final ObjectListView accounts = liveOrderSession.getServers();
                    for (int i = 0; i < accounts.size(); i++) {
                        AccountSettings account = (AccountSettings) accounts.get(i);
                        // Only accounts of this feed source are tried, in list order, stopping at
                        // the first success. If none succeeds, result keeps the last failure.
                        if (account.getMode() == FeedSource.CQG) {
                            final String userName = account.getString(AccountSettings.usernameKey);
                            final String password = account.getString(AccountSettings.passwordKey);
                            result = sendLoginRequest(onReconnect, session.getName(), route.getNetwork().getVendor(),
                                    userName, password, route.getAdapter().getName());
                            if (result.isSuccess()) {
                                break;
                            }
                        }
                    }
                    // Released before result is inspected, so every path out of this branch frees
                    // the session.
                    liveOrderSession.release();
                    // result is still null only if no account matched the feed source; the
                    // provider goes into the message.
                    if (result == null) {
                        setStatus(ConnectionState.UNABLE_TO_LOGIN);
                        final HashMap arguments = new HashMap(1);
                        arguments.put("provider", route.getNetwork());
                        return new MdpResult(false, Messages.getMessage("MDP", "id_no_oe_for_provider", arguments));
                    }
                } else {
                    result = sendLoginRequest(onReconnect, session.getName(), route.getNetwork().getVendor(), route.getHost(), route.getLabel(), route.getAdapter().getName());
                }
            } else {
                result = sendLoginRequest(onReconnect, session.getName(), route.getNetwork().getVendor(), route.getHost(), route.getLabel(), route.getAdapter().getName());
            }
            if (result.isSuccess()) {
                // The client session starts only after a successful login; status then becomes
                // LOGGED_IN.
                mdpClient.startSession();
                setStatus(ConnectionState.LOGGED_IN);
            } else {
                setStatus(ConnectionState.UNABLE_TO_LOGIN);
            }
            return result;
        }
        setStatus(ConnectionState.UNABLE_TO_LOGIN);
        return new MdpResult(false, Messages.getMessage("MDP", "id_no_credentials"));
    }

    private MdpResult sendLoginRequest(final boolean onReconnect, final String name, final String dataSource, final String user, final String pass, final String connectionPoint) {

        // Missing credentials are rejected locally and no request is sent.
        if(user == null){
            return new MdpResult(false, Messages.getMessage("MDP", "id_invalid_user_name"));
        }
        if(pass == null){
            return new MdpResult(false, Messages.getMessage("MDP", "id_invalid_password"));
        }

        try {
            final XmlNode root = new XmlNode("request");
            final XmlNode login = new XmlNode("login");
            login.setAttribute("mdpId", name);
            login.setAttribute("provider", dataSource);
            login.setAttribute("userName", user);
            final XmlNode password = new XmlNode("password");
            final String key = "LOGIN_KEY_PLACEHOLDER";
            final String[] illegal = new String[]{"]]>"};
            // The CDATA terminator "]]>" is given to Crypt as an illegal sequence, because the
            // encrypted password is placed in a CDATA section, where that sequence would end the
            // section.
            Crypt crypt = new Crypt(illegal);
            password.setCdata(crypt.encrypt(key, pass));
            login.addChild(password);
            login.setAttribute("language", AppVersion.getLanguage().toString());
            login.setAttribute("OE_version", AppVersion.getApiVersion());
            login.setAttribute("type", "ACTIVECVS");
            login.setAttribute("platform", AppVersion.getPlatformType().getValue());
            login.setAttribute("version", AppVersion.getFullVersion());
            login.setAttribute("versionType", AppVersion.getVersionType().getValue());
            login.setAttribute("buildType", AppVersion.getBuildType().getValue());
            login.setAttribute("buildDate", AppVersion.getReleaseDate());
            login.setAttribute("connectionPoint", connectionPoint);
            login.setAttribute("news-protocol", AppVersion.getSchemaVersion());
            login.setAttribute("charts-protocol", AppVersion.getDefaultQuotesVersion());
            login.setAttribute("quotes-protocol", "2.0");
            login.setAttribute("javaVersion", System.getProperty("java.version"));
            // Each diagnostic attribute has its own try, so a failure only leaves that attribute
            // out and the login still goes ahead.
            try{
                login.setAttribute("cpuNr",
                        String.valueOf(Runtime.getRuntime().availableProcessors()));
            }catch(Throwable ex) {
                ex.printStackTrace();
            }
            try{
                // Integer division in megabytes. Example: 2147483648 bytes gives "2048MB".
                final long total = MemoryTool.getMaxMemory() /(1024 * 1024);
                login.setAttribute("maximumMemory", total + "MB");
            }catch(Throwable ex) {
                ex.printStackTrace();
            }
            try {
                login.setAttribute("localIp", InetAddress.getLocalHost().getHostAddress());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // true when called from handleReconnect or registerToServer, false from login.
            if (onReconnect) {
                login.setAttribute("reconnected", "true");
            } else {
                login.setAttribute("reconnected", "false");
            }
            login.setAttribute("primaryHost", connectionParams.getPrimaryHost());
            login.setAttribute("primaryPort", String.valueOf(connectionParams.getPrimaryPort()));
            String serverHost = connectionParams.getPrimaryHost();
            int serverPort = connectionParams.getPrimaryPort();
            // When the last version is 2, the alternate server is reported as serverHost;
            // otherwise the primary is reported.
            if(connectionParams.getLastVersion() == 2) {
                serverHost = connectionParams.getAlternateHost();
                serverPort = connectionParams.getAlternatePort();
            }
            login.setAttribute("serverHost", serverHost);
            login.setAttribute("serverPort", String.valueOf(serverPort));
            root.addChild(login);
            final String mdpId = mdpClient.getSessionId();
            final XmlNode result = mdpClient.sendRequest(mdpId, root);
            if (result == null) {
                return new MdpResult(false, Messages.getMessage("MDP", "id_no_response_at_login"));
            }
            // A response without a status attribute throws here and ends in the outer catch as an
            // exception-at-login failure.
            if (result.getAttribute("status").equals("ok")) {
                return new MdpResult(true, Messages.getMessage("MDP", "id_logged_in"));
            }
            String error;
            final XmlNode status = result.getChild("message");
            final String err = status == null ? null : status.getAttribute("err");
            // With no message child or no err attribute, a fixed invalid-credentials text is
            // returned.
            if(err == null) {
                error = "Invalid username or password";
            } else {
                error = TextUtils.copyString(err);
            }
            return new MdpResult(false, error);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
            final HashMap arguments = new HashMap(1);
            arguments.put("exception", ex.getMessage());
            return new MdpResult(false, Messages.getMessage("MDP", "id_exception_at_login", arguments));
        }
    }



    boolean logout() {
        boolean result = false;
        try {
            // Set before the loggedIn check, so a call with no active login still leaves status
            // LOGGING_OUT and returns false.
            setStatus(ConnectionState.LOGGING_OUT);
            synchronized (this) {
                if(!loggedIn){
                    return false;
                }
                // Handlers are unloaded and the client disconnected before the logout request goes
                // out. The return value is isQuoteValid of the response, false when it is null.
                unloadSessionData();
                mdpClient.disconnect();
                loggedIn = false;
                final XmlNode root = new XmlNode("request");
                root.addChild(new XmlNode("logout"));
                XmlNode result2 = null;
                final String mdpId = mdpClient.getSessionId();
                final Options options = new Options();
                options.verbose = true;
                result2 = mdpClient.sendRequestWithOptions(mdpId, root, options);
                setStatus(ConnectionState.LOGGED_OUT);
                this.disconnect();
                result = isQuoteValid(result2);
            }
        } catch (Throwable ex) {
            // On any failure the object is still treated as logged out: loggedIn is cleared,
            // status becomes LOGGED_OUT and the result is false.
            ErrorReporter.report(ex, this.getClass(), "logout from MDP");
            loggedIn = false;
            setStatus(ConnectionState.LOGGED_OUT);
            result = false;
        }
        return result;
    }


    /**
     * Called when the client reports that the link dropped. Handlers are suspended or reset rather
     * than released, so handleReconnect can refresh the same subscriptions.
     */
    final void handleDisconnect() {
        // Ignored after handleConnectedElsewhere, so that teardown is not followed by the suspend
        // sequence again.
        if (closing) {
            return;
        }
        loggedIn = false;
        // Passing through DISCONNECTED and then UNLOADING lets listeners see both transitions
        // before the final state.
        this.setStatus(ConnectionState.DISCONNECTED);
        this.setStatus(ConnectionState.UNLOADING);
        stopHeartbeat();
        quotes.suspendSubscriptions();
        events.disposeStale();
        charts.resetAll();
        orders.resetAllLevels();
        // Ends in RECONNECTING when the client is retrying by itself, and DISCONNECTED otherwise.
        if (mdpClient == null || !mdpClient.isReconnecting()) {
            setStatus(ConnectionState.DISCONNECTED);
        } else {
            setStatus(ConnectionState.RECONNECTING);
        }
    }

    /**
     * The login is sent with reconnected="true". On failure the connection is torn down and no
     * handler is refreshed.
     */
    final void handleReconnect() {
        setStatus(ConnectionState.RECONNECTED);
        synchronized (this) {
            loggedIn = performLogin(true).isSuccess();
            if (!loggedIn) {
                disconnect();
                return;
            }
        }
        // Refreshing runs outside the monitor; order books come first, then quotes, events and
        // chart streams, before the heartbeat restarts.
        setStatus(ConnectionState.RELOADING);
        orders.refreshAllLevels();
        quotes.refreshSubscriptions();
        events.refreshSubscriptions();
        charts.refreshStreams();
        startHeartbeat();
        setStatus(ConnectionState.RUNNING);
    }

    /**
     * After closing the session, asks the user whether to retry. A yes runs reset on a separate
     * worker thread; a no leaves the connection disconnected.
     */
    final void handleConnectionLost() {
        this.setStatus(ConnectionState.UNABLE_TO_CONNECT);
        closeSession();
        final HashMap arguments = new HashMap(1);
        arguments.put("src", session.getName());
        if (MdpMessages.confirm(Messages.getMessage("MDP", "id_err_cannot_reconnect_to_server", arguments))) {
            new MdpReconnectThread(this, session.getName() + " - reconnect").start();
        } else {
            loggedIn = false;
            disconnect();
        }
    }

    final void handleConnectedElsewhere() {
        // Set before closeSession so that the client disconnect events it causes are ignored by
        // handleDisconnect; it stays set until reset or close.
        closing = true;
        closeSession();
        final HashMap arguments = new HashMap(2);
        arguments.put("src", session.getName());
        arguments.put("user", session.getEndpoint().getHost());
        MdpMessages.showMessage(new MdpMessage("id_err_connected_from_smw_else", arguments, false));
    }


    void noop(int type) {
    }

    /**
     * Used only after a first login. The heartbeat starts and each handler activates before status
     * becomes RUNNING.
     */
    private void loadSessionData() {
        setStatus(ConnectionState.LOADING);
        startHeartbeat();
        quotes.activate();
        events.resumePending();
        charts.clearPendingRegistrations();
        orders.flushReservations();
        setStatus(ConnectionState.RUNNING);
    }

    /**
     * Unlike handleDisconnect, this releases all handler data instead of suspending it; logout is
     * its only caller.
     */
    private void unloadSessionData() {
        stopHeartbeat();
        quotes.deactivate();
        events.releaseAll();
        charts.releaseAll();
        orders.releaseAll();
    }

    /**
     * A message goes to the first handler that claims it, so the order of checks decides routing:
     * book events, quotes, strategy events, charts, then the server-API handlers by message code.
     * Unclaimed messages are dropped.
     */
    final void dispatchMessage(XmlNode xnResponse) {
        final String type = xnResponse.getCode();

        if(orders.isBookEvent(xnResponse)){
            orders.onBookEvent(xnResponse);
        } else if(quotes.isForSubscribedCommodity(xnResponse) == true) {
            quotes.dispatchUpdate(xnResponse);
        } else if(events.isLinkedUpdate(xnResponse)){
            events.dispatchUpdate(xnResponse);
        } else if(charts.isSubscribedUpdate(xnResponse) == true) {
            charts.dispatchUpdate(xnResponse);
        } else if (ServerAPI.getInstance().getContractsHandler().isTradingMonthsCommand(type)) {
            ServerAPI.getInstance().getContractsHandler().handleServerMessage(xnResponse);
        } else if (ServerAPI.getInstance().getTradeHandler().isBtTopic(xnResponse.getCode())) {
            ServerAPI.getInstance().getTradeHandler().enqueue(xnResponse);
        }
        else if (ServerAPI.getInstance().getRfqHandler().supportsType(xnResponse.getCode())) {
            ServerAPI.getInstance().getRfqHandler().bufferUpdate(xnResponse);
        }
    }

    void ignoreResult(XmlNode response, ValidationContext context) {
    }



    private void startHeartbeat() {
        // Cancelling any existing task first keeps at most one heartbeat scheduled per connection.
        if (heartbeatTask != null) {
            heartbeatTask.cancelSafely();
        }
        heartbeatTask = new MdpHeartbeatTask(this);
        TimerRegistry.getInstance().getGroup("SRV").attachRepeating(heartbeatTask, 60_000L, 60_000L);
    }

    private void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancelSafely();
            heartbeatTask = null;
        }
    }

    /**
     * Failures are reported and not rethrown, so no exception leaves the timer task.
     */
    final void sendHeartbeat() {
        try{
            sendWithSession(parseQuote(new XmlNode("hb")));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "send hb to MDP");
        }
    }

    @Override
    public DataSetAccess getSettings() {
        // getSettings returns the quotes handler and getLimits the chart handler.
        return quotes;
    }

    public MdpService getEvents() {
        return events;
    }

    @Override
    public MdpDataProvider getLimits() {
        return charts;
    }

    public DomMarketData getOrders() {
        return orders;
    }

    @Override
    public MdpFactory getHistory() {
        // No history factory exists for this source; callers always get null.
        return null;
    }

    void closeSession(){
        // The client is disconnected even when not logged in. The logout sequence below runs only
        // for an active login.
        mdpClient.disconnect();
        if(loggedIn){
            try {
                setStatus(ConnectionState.UNLOADING);
                // Handlers are suspended and reset, as in handleDisconnect, so reset can later
                // refresh them through registerToServer.
                quotes.suspendSubscriptions();
                events.disposeStale();
                charts.resetAll();
                orders.resetAllLevels();
                setStatus(ConnectionState.LOGGING_OUT);
                synchronized (this) {
                    stopHeartbeat();
                    loggedIn = false;
                    final XmlNode root = new XmlNode("request");
                    root.addChild(new XmlNode("logout"));
                    final String mdpId = mdpClient.getSessionId();
                    final Options options = new Options();
                    options.verbose = true;
                    // The response is not checked; status becomes LOGGED_OUT either way.
                    mdpClient.sendRequestWithOptions(mdpId, root, options);
                    setStatus(ConnectionState.LOGGED_OUT);
                    this.disconnect();
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, this.getClass(), "Exception in: MDP Server API -> unregisterFromServer");
                // loggedIn is forced false even when the logout sequence failed partway.
                loggedIn = false;
            }
        }
    }

    /**
     * Same refresh sequence as handleReconnect, but it opens the connection first and does not
     * pass through RECONNECTED. A connect failure leaves UNABLE_TO_CONNECT; only Exceptions are
     * caught, not Errors.
     */
    void registerToServer() {

        try {
            if (connect()) {
                synchronized (this) {
                    loggedIn = performLogin(true).isSuccess();
                    if (!loggedIn) {
                        this.disconnect();
                        // A failed login also clears retrying, so isReady reports false at once.
                        retrying = false;
                        return;
                    }
                }
                setStatus(ConnectionState.RELOADING);
                orders.refreshAllLevels();
                quotes.refreshSubscriptions();
                events.refreshSubscriptions();
                charts.refreshStreams();
                startHeartbeat();
                setStatus(ConnectionState.RUNNING);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, this.getClass(), "Exception in: MDP Server API -> registerToServer");
        }
    }

    @Override
    public boolean isReady() {
        // Returns retrying, but false once status reaches RUNNING or a failure state. So it is
        // true only while reset is in progress and has not reached a final state.
        return status != ConnectionState.RUNNING
                && status != ConnectionState.UNABLE_TO_CONNECT
                && status != ConnectionState.UNABLE_TO_LOGIN
                ? retrying : false;
    }

    @Override
    public void reset() {
        // closing is cleared so that later disconnect events are handled again. closeSession
        // followed by registerToServer forms the full reconnect cycle run by MdpReconnectThread.
        this.retrying = true;
        this.closing = false;
        closeSession();
        this.registerToServer();
        this.retrying = false;
    }

    @Override
    public boolean isClosed() {
        // Mirrors isReady, using the connecting flag that close sets during registration.
        return status != ConnectionState.RUNNING
                && status != ConnectionState.UNABLE_TO_CONNECT
                && status != ConnectionState.UNABLE_TO_LOGIN
                ? connecting : false;
    }

    @Override
    public void close() {
        this.closing = false;
        // The profile is saved even when the state check below returns early.
        if (profileChanged) {
            saveCredentials();
        }
        // Registration runs only from a resting state (IDLE, DISCONNECTED or a failure), never
        // while a connection is active or in progress.
        if(status != ConnectionState.IDLE
                && status != ConnectionState.DISCONNECTED
                && status != ConnectionState.UNABLE_TO_CONNECT
                && status != ConnectionState.UNABLE_TO_LOGIN) {
            return;
        }
        connecting = true;
        this.registerToServer();
        connecting = false;
    }

    @Override
    public boolean isDirty() {
        // Reports unloading, the flag that is true only while markDirty's closeSession runs,
        // except when status is DISCONNECTED.
        return status == ConnectionState.DISCONNECTED ? false : unloading;
    }

    @Override
    public void markDirty() {
        // Acts only in the active states that isEnabled accepts. In any other state the call does
        // nothing.
        if(status == ConnectionState.LOGGED_IN || status == ConnectionState.RUNNING
                || status == ConnectionState.LOADING || status == ConnectionState.RELOADING) {
            unloading = true;
            closeSession();
            unloading = false;
        }
    }

    @Override
    public void addStateListener(StateListener2 listener) {
        statusListeners.add(listener);
    }

    @Override
    public void removeStateListener(StateListener2 listener) {
        // Removes by identity, so a listener that equals another but is a different object stays
        // registered.
        statusListeners.removeIdentity(listener);
    }

    private void setStatus(final ConnectionState newValue) {
        // Setting the same state twice notifies no one. handleDisconnect still sends DISCONNECTED,
        // UNLOADING, DISCONNECTED, because each value differs from the one before it.
        if (newValue == status) {
            return;
        }
        final ConnectionState oldValue = status;
        // Updated before notification, so getState called inside a listener already returns the
        // new value.
        status = newValue;
        if(oldValue != null) {
            DataSourcesLogger.logText((session == null ? "MDP" : session.getName()) + " - Server Status: [" + oldValue + "] -> [" + status + "]");
        }
        for (int i = 0; i < statusListeners.size(); i++) {
            final StateListener2 listener = (StateListener2) statusListeners.get(i);
            try{
                listener.onStateChanged(oldValue, newValue);
            }catch(Throwable ex) {
                // Each listener's failure is reported on its own, so the listeners after it are
                // still notified.
                ErrorReporter.report(ex, this.getClass(), "notify the server status change listeners");
            }
        }
    }

    @Override
    public ConnectionState getState() {
        return status;
    }
}
