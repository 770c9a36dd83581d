/*
 * Manages the stock-quote server link: it loads host settings and login credentials, opens and
 * closes an underlying CVS.connection.ServerConnection, logs in with XML requests and follows
 * server redirects. The package-level hooks handleDisconnect, handleReconnect and
 * handleUnableToReconnect fan events out to registered QuoteSink objects, while dispatchNode and
 * dispatchRequest pass incoming XML to ValidationCallback listeners. Every state change goes
 * through setStatus, which logs it and notifies StateListener2 listeners. Nearly all behaviour
 * sits behind FeatureGate.isDisabledQ(). When that returns false, the connection, lists and
 * settings are never created, and most methods return null, false, 0 or an empty string.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.PlatformType;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.connection.Options;
import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.net.InetAddress;

class ServerConnection extends LifecycleObject implements ConnectableQuoteSource {
    public static final String SERVER_CONFIG_PATH;
    public static final String LOGIN_CONFIG_PATH;
    /**
     * Set true only by a successful loginInternal. It is cleared at the start of every login
     * attempt, by logout and by handleDisconnect, and requests are refused while it is false.
     */
    private boolean loggedIn;
    /**
     * True while handleReconnect runs; performLogin passes it to loginInternal, which then sends
     * reconnected="true".
     */
    private boolean reconnecting;
    /**
     * True while reset is reconnecting, and isReady reports it.
     */
    private boolean restarting;
    /**
     * Set around the connect call made for a server redirect, so that connect skips reloading
     * saved settings.
     */
    private boolean redirecting;
    private ServerConfig2 serverSettings;
    private Credentials loginSettings;
    private CVS.connection.ServerConnection connection;
    /**
     * QuoteSink objects that are told about disconnects, reconnects and failed reconnects.
     */
    private ObjectList serverApis;
    private ServerEventAdapter connectionListener;
    /**
     * ValidationCallback listeners served by dispatchNode and dispatchRequest; the next list
     * receives every setStatus change.
     */
    private ObjectList nodeListeners;
    private ObjectList statusListeners;
    /**
     * Null until the constructor's first setStatus, which is why that first transition is not
     * logged.
     */
    private ConnectionState status;

    public ServerConnection() {
        super();
        // With the gate off, only the status is set and every other field stays null.
        if(FeatureGate.isDisabledQ()) {
            this.serverSettings = new ServerConfig2(SERVER_CONFIG_PATH);
            this.loadSettings();

            // Mobile platforms skip reading credentials here; loginInternal loads them again
            // before each login anyway.
            if(!ProductConfig.getPlatformType().getValue().equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue()))
                this.loadLoginSettings();

            // The adapter is registered as a callback for the object's lifetime, but added as a
            // listener only while connect or reconnect holds the link open.
            this.connection = new CVS.connection.ServerConnection(this.serverSettings, LogManager2.getInstance().getLog(LogCategory.STOCKS));
            this.connectionListener = new ServerEventAdapter(this);
            this.connection.addCallback(this.connectionListener);
            this.serverApis = new ObjectList(1);
            this.nodeListeners = new ObjectList(1);
            this.statusListeners = new ObjectList(1);
        }

        // Must run after the lists exist because setStatus walks statusListeners; since status is
        // still null, IDLE is set without a log line.
        this.setStatus(ConnectionState.IDLE);
    }

    public void release() {
        if(this.isReleased2())
            return;
        // Releases the three listener lists, detaches the adapter and releases the connection; the
        // guard above makes repeat calls no-ops.
        if(FeatureGate.isDisabledQ()) {
            this.nodeListeners.release();
            this.serverApis.release();
            this.statusListeners.release();
            this.connection.removeCallback(this.connectionListener);
            this.connectionListener = null;
            this.connection.release();
        }
        super.release();
    }

    public String getName() {
        // Null while the link is reconnecting, otherwise the connection's active host.
        if(FeatureGate.isDisabledQ())
            return (this.connection.isReconnecting() ? null : this.connection.getActiveHost());
        else
            return null;
    }

    public void setName(String name) {
        if(FeatureGate.isDisabledQ()) {
            // Ignored during reconnection; otherwise the name is sent to the connection as a
            // command.
            if(this.connection.isReconnecting())
                return;

            this.connection.sendCommand(name);
        }
    }

    /**
     * Synchronized, so concurrent callers of this variant send one at a time; both request methods
     * return null unless logged in and not reconnecting.
     */
    public synchronized XmlNode requestQuoteWith(String action, XmlNode data, Options options) {
        if(FeatureGate.isDisabledQ()) {
            if(this.connection.isReconnecting() || !this.loggedIn)
                return null;

            return this.connection.sendRequestWithOptions(action, data, options);
        } else
            return null;
    }

    public XmlNode requestQuote(String action, XmlNode data) {
        if(FeatureGate.isDisabledQ()) {
            if(this.connection.isReconnecting() || !this.loggedIn)
                return null;

            return this.connection.sendRequest(action, data);
        } else
            return null;
    }

    public XmlNode parseQuote(XmlNode target) {
        // Wraps the given node as the only child of a new "request" element.
        XmlNode request = new XmlNode("request");
        request.addChild(target);
        return request;
    }

    public XmlNode formatQuote(XmlNode response) {
        // The first child of the response is the payload; any throwable, such as from a null
        // response, yields null instead.
        try {
            return (XmlNode)response.getChildren().firstElement();
        } catch(Throwable e) {
            return null;            
        }
    }

    public boolean isQuoteValid(XmlNode response) {
        // Only a status attribute equal to "ok" counts; a null response or any exception while
        // reading it gives false.
        try {
            return response.getAttribute("status").equals("ok");
        } catch(Throwable e) {
            return false;
        }
    }

    public boolean isEnabled() {
        // Needs both an open connection and a completed login, and is false when the gate left the
        // connection null.
        return (this.connection == null ? false : this.connection.isOpen() && this.loggedIn);
    }

    public boolean isReady() {
        // True while reset or handleReconnect is running, or while the connection itself is
        // reconnecting.
        return this.restarting || this.reconnecting || (this.connection == null ? false : this.connection.isReconnecting());
    }

    public void reset() {
        if(FeatureGate.isDisabledQ()) {
            // restarting stays true for the whole reconnect so that isReady reports it; catching
            // every Throwable ensures it is cleared even if reconnect throws.
            this.restarting = true;

            try {
                this.reconnect();
            } catch(Throwable e) {
                ErrorReporter.report(e, this.getClass(), "restart");
            }

            this.restarting = false;
        }
    }

    public String getDisplayName() {
        if(FeatureGate.isDisabledQ()) {
            ServerConfig2 serverSettings = this.getServerSettings();

            // lastVersion picks the active server: 1 means primary and 2 alternate, and any other
            // value falls through to the empty string.
            if(serverSettings.getLastVersion() == 1)
                return serverSettings.getPrimaryHost();
            else if(serverSettings.getLastVersion() == 2)
                return serverSettings.getAlternateHost();
        }
        return "";
    }

    public int getCode() {
        if(FeatureGate.isDisabledQ()) {
            ServerConfig2 serverSettings = this.getServerSettings();

            // Same selection as getDisplayName: port of the primary for 1 and of the alternate for
            // 2, otherwise 0.
            if(serverSettings.getLastVersion() == 1)
                return serverSettings.getPrimaryPort();
            else if(serverSettings.getLastVersion() == 2)
                return serverSettings.getAlternatePort();
        }
        return 0;
    }

    public ServerConfig2 getServerSettings() {
        return this.serverSettings;
    }

    private void loadSettings() {
        if(FeatureGate.isDisabledQ())
            this.serverSettings.load();
    }

    private void closeSettings() {
        if(FeatureGate.isDisabledQ())
            this.serverSettings.save();
    }

    private void loadLoginSettings() {
        if(FeatureGate.isDisabledQ()) {
            // Starts from a fresh Credentials on each call, so values from an earlier load are not
            // kept when no source supplies new ones.
            this.loginSettings = new Credentials();
            String platformType = ProductConfig.getPlatformType().getValue();
            String onlinePlatTypeVal = PlatformType.PLATFORM_TYPE_MOBILE.getValue();
            String bdsPlatTypeVal = PlatformType.PLATFORM_TYPE_ONLINE.getValue();
            // Platforms other than mobile and online read credentials from LOGIN_CONFIG_PATH. If
            // that is absent they fall back to settings/login.cvs in the working folder, where the
            // password comes from ServerAPI rather than the file.
            if(!platformType.equals(onlinePlatTypeVal) && !platformType.equals(bdsPlatTypeVal)) {
                XmlFile xml = new XmlFile(LOGIN_CONFIG_PATH, true);
                XmlNode node = xml.load();
                if(node != null) {
                    this.loginSettings = Credentials.fromXml(node);
                } else {
                    XmlFile fileLoginXml = new XmlFile((CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "login.cvs"), true);
                    XmlNode fileLoginNode = fileLoginXml.load();
                    if(fileLoginNode != null) {
                        this.loginSettings = Credentials.fromXml(fileLoginNode);
                        this.loginSettings.password = ServerAPI.getInstance().getPassword();
                    }
                }
            } else {
                // Mobile and online platforms take firm id, user name and password straight from
                // the ServerAPI singleton.
                ServerAPI serverAPI = ServerAPI.getInstance();
                this.loginSettings.firmId = serverAPI.getFirmId();
                this.loginSettings.userName = serverAPI.getUserName();
                this.loginSettings.password = serverAPI.getPassword();
            }
        }
    }

    public boolean connect() {
        boolean result = false;

        if(FeatureGate.isDisabledQ()) {
            this.setStatus(ConnectionState.CONNECTING);
            // While following a redirect, loginInternal has just put the redirect address into
            // serverSettings, so the reload is skipped.
            if(!this.redirecting)
                this.loadSettings();
            // The listener is attached before open and detached again if open fails, so a failed
            // attempt leaves no listener behind.
            this.connection.addListener(this.connectionListener);
            result = this.connection.open();
            if(result) {
                this.setStatus(ConnectionState.CONNECTED);
            } else {
                this.connection.removeListener(this.connectionListener);
                this.setStatus(ConnectionState.UNABLE_TO_CONNECT);
            }
        }

        return result;
    }

    public void disconnect() {
        if(FeatureGate.isDisabledQ()) {
            ConnectionState status = this.getState();
            // Nothing to do when never connected or already down, which also keeps setStatus from
            // emitting DISCONNECTING.
            if(status == ConnectionState.IDLE || status == ConnectionState.DISCONNECTED)
                return;

            this.setStatus(ConnectionState.DISCONNECTING);

            // Reconnect is disabled before closing; handleDisconnect chooses between DISCONNECTED
            // and RECONNECTING from isReconnectAllowed.
            this.connection.disableReconnect();
            this.connection.close();
            this.connection.removeListener(this.connectionListener);

            this.setStatus(ConnectionState.DISCONNECTED);
        }
    }

    public void reconnect() {
        if(FeatureGate.isDisabledQ()) {
            // Always runs the full close-then-open cycle, even when not connected, moving through
            // DISCONNECTING, DISCONNECTED and RECONNECTING before the new open.
            this.setStatus(ConnectionState.DISCONNECTING);

            this.loadSettings();
            this.connection.disableReconnect();
            this.connection.close();
            this.connection.removeListener(this.connectionListener);

            this.setStatus(ConnectionState.DISCONNECTED);

            this.setStatus(ConnectionState.RECONNECTING);

            this.connection.addListener(this.connectionListener);
            this.connection.open();
            this.connection.enableReconnect();

            // Success is judged by isOpen: an open link goes through handleReconnect and a login,
            // otherwise the listener is removed and UNABLE_TO_CONNECT is set.
            if(this.connection.isOpen()) {
                this.handleReconnect();
            } else {
                this.connection.removeListener(this.connectionListener);
                this.setStatus(ConnectionState.UNABLE_TO_CONNECT);
            }
        }
    }

    public void addStockQuotesApi(QuoteSink api) {
        if(FeatureGate.isDisabledQ())
            this.serverApis.add(api);
    }

    public void removeStockQuotesApi(QuoteSink api) {
        // Removal is by identity, so an equal but distinct object stays registered.
        if(FeatureGate.isDisabledQ())
            this.serverApis.removeIdentity(api);
    }

    public void addNodeListener(ValidationCallback ls) {
        if(FeatureGate.isDisabledQ())
            this.nodeListeners.add(ls);
    }

    public void removeNodeListener(ValidationCallback ls) {
        if(FeatureGate.isDisabledQ())
            this.nodeListeners.removeIdentity(ls);
    }

    final void handleDisconnect() {
        if(FeatureGate.isDisabledQ()) {
            // Passes through DISCONNECTED and UNLOADING so state listeners see both, and clears
            // loggedIn so requests are refused until a new login.
            this.setStatus(ConnectionState.DISCONNECTED);
            this.setStatus(ConnectionState.UNLOADING);
            this.loggedIn = false;

            for(int i = 0; i < this.serverApis.size(); i++) {
                QuoteSink ls = (QuoteSink)this.serverApis.get(i);
                if(ls == null)
                    continue;

                // Each sink's exception is reported and the loop goes on, so one failing sink does
                // not stop the others; null entries are skipped.
                try {
                    ls.onStart();
                } catch(Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Server / StockQuotesServerAPI - disconnected");
                }
            }

            // Ends in RECONNECTING only if the connection still allows reconnecting, otherwise in
            // DISCONNECTED.
            if(this.connection == null || !this.connection.isReconnectAllowed())
                this.setStatus(ConnectionState.DISCONNECTED);              
            else
                this.setStatus(ConnectionState.RECONNECTING);               
        }
    }

    final void handleReconnect() {
        if(FeatureGate.isDisabledQ()) {
            this.setStatus(ConnectionState.RECONNECTED);
            // The flag makes performLogin send reconnected="true" and makes isReady report true
            // until the end of this method.
            this.reconnecting = true;

            try {
                // A successful login passes through LOGGING_IN, LOGGED_IN, LOADING and RUNNING
                // inside performLogin, then RELOADING while the sinks get onUpdate, and RUNNING
                // again.
                if(!this.performLogin()) {
                    // A refused login drops the link and writes the user name to the events log.
                    this.disconnect();
                    String text = "Invalid user name and password when reconnected to server : " + this.loginSettings.userName;
                    this.connection.getLog().log("events", text);
                } else {
                    this.setStatus(ConnectionState.RELOADING);

                    for(int i = 0; i < this.serverApis.size(); i++) {
                        QuoteSink ls = (QuoteSink)this.serverApis.get(i);
                        if(ls == null)
                            continue;

                        try {
                            ls.onUpdate();
                        } catch(Exception e) {
                            ErrorReporter.report(e, this.getClass(), "Server / StockQuotesServerAPI - reconnected");
                        }
                    }

                    this.setStatus(ConnectionState.RUNNING);
                }
            } catch(Throwable e) {
                ErrorReporter.report(e, this.getClass(), "reconnected");
            }

            // Reached after every outcome because the outer catch takes any Throwable.
            this.reconnecting = false;
        }
    }

    final void handleUnableToReconnect() {
        if(FeatureGate.isDisabledQ()) {
            this.setStatus(ConnectionState.UNABLE_TO_CONNECT);
            String text = "Unable to reconnect to server : " + this.serverSettings.getPrimaryHost() + ":" + this.serverSettings.getPrimaryPort();
            this.connection.getLog().log("events", text);

            // Sinks get onEnd; a failing sink is reported without stopping the loop.
            for(int i = 0; i < this.serverApis.size(); i++) {
                QuoteSink ls = (QuoteSink)this.serverApis.get(i);
                if(ls == null)
                    continue;

                try {
                    ls.onEnd();
                } catch(Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Server / StockQuotesServerAPI - unableToReconnect");
                }
            }
        }
    }

    final void dispatchNode(XmlNode node) {
        if(FeatureGate.isDisabledQ()) {
            // Delivers the node to each listener through onValidated; null entries are skipped and
            // exceptions are reported per listener.
            for(int i = 0; i < this.nodeListeners.size(); i++) {
                ValidationCallback ls = (ValidationCallback)this.nodeListeners.get(i);
                if(ls == null)
                    continue;

                try {
                    ls.onValidated(node);
                } catch(Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Server / StockQuotesServerAPI - nodeReceived");
                }
            }
        }
    }

    final void dispatchRequest(XmlNode node, ValidationContext meta) {
        if(FeatureGate.isDisabledQ()) {
            // Same fan-out as dispatchNode, but calls onValidationWithContext with the request
            // context.
            for(int i = 0; i < this.nodeListeners.size(); i++) {
                ValidationCallback ls = (ValidationCallback)this.nodeListeners.get(i);
                if(ls == null)
                    continue;

                try {
                    ls.onValidationWithContext(node, meta);
                } catch(Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Server / StockQuotesServerAPI - requestReceived");
                }
            }
        }
    }

    public boolean performLogin() {
        if(FeatureGate.isDisabledQ()) {
            // LOADING then RUNNING are reported only after a successful login; a failure leaves
            // whatever state loginInternal set.
            boolean ok = this.loginInternal(this.reconnecting);
            if(ok) {
                this.setStatus(ConnectionState.LOADING);
                this.setStatus(ConnectionState.RUNNING);
            }
            return ok;
        } else
            return false;
    }

    private boolean loginInternal(boolean reconnected) {
        // Cleared first so every early return leaves the object logged out.
        this.loggedIn = false;

        if(FeatureGate.isDisabledQ()) {
            // Credentials are reloaded on every attempt, including the repeat after a redirect.
            this.loadLoginSettings();
            if(!this.connection.isOpen())
                return false;

            // All three credential fields must be present; if any is missing, the attempt fails
            // without touching the status.
            if(this.loginSettings.userName == null || this.loginSettings.password == null || this.loginSettings.firmId == null)
                return false;

            this.setStatus(ConnectionState.LOGGING_IN);

            XmlNode request = new XmlNode("request");
            XmlNode login = new XmlNode("login");
            login.setAttribute("userName", this.loginSettings.userName.trim());

            XmlNode password = new XmlNode("password");
            // The password goes as CDATA in a child element, trimmed and lower-cased; user name
            // and firm id are only trimmed.
            password.setCdata(this.loginSettings.password.trim().toLowerCase());
            login.addChild(password);
            login.setAttribute("firmId", this.loginSettings.firmId.trim());
            login.setAttribute("type", "ACTIVECVS");
            login.setAttribute("version", ProductConfig.getFullVersion());

            // The local address is best effort: if it cannot be resolved, the attribute is simply
            // left off.
            try {
                login.setAttribute("localIp", InetAddress.getLocalHost().getHostAddress());
            } catch(Throwable e) {
            }

            if(reconnected)
                login.setAttribute("reconnected", "true");
            else
                login.setAttribute("reconnected", "false");

            // primaryHost and primaryPort always report the primary entry, while serverHost and
            // serverPort below report the alternate when lastVersion is 2 and the primary for any
            // other value.
            login.setAttribute("primaryHost", this.serverSettings.getPrimaryHost());
            login.setAttribute("primaryPort", String.valueOf(this.serverSettings.getPrimaryPort()));

            String serverHost = this.serverSettings.getPrimaryHost();
            int serverPort = this.serverSettings.getPrimaryPort();

            if(this.serverSettings.getLastVersion() == 2) {
                serverHost = this.serverSettings.getAlternateHost();
                serverPort = this.serverSettings.getAlternatePort();
            }

            login.setAttribute("serverHost", serverHost);
            login.setAttribute("serverPort", String.valueOf(serverPort));

            request.addChild(login);           

            // Automatic reconnect is off during the login exchange unless a reconnect is under
            // way; it is turned back on only after a successful login.
            if(!this.connection.isReconnecting()) {
                this.connection.disableReconnect();
            }

            this.connection.flushActiveChannel();

            XmlNode response = this.connection.sendRequest(this.connection.getActiveHost(), request);
            // No response means UNABLE_TO_LOGIN without closing the link, while a non-ok status
            // also disconnects.
            if(response == null) {
                this.loggedIn = false;
                this.setStatus(ConnectionState.UNABLE_TO_LOGIN);
            } else {
                if(response.getAttribute("status").equals("ok")) {
                    XmlNode redirect = response.getChild("redirect");
                    if(redirect != null) {
                        // The server sent us elsewhere: connect to the given address, then restore the saved settings
                        this.loggedIn = false;

                        // The active index is saved before disconnecting so it can be put back
                        // after the temporary switch.
                        byte activeIndex = this.serverSettings.getLastVersion();
                        this.disconnect();

                        boolean ok = false;
                        try {
                            String redirectIp = redirect.getAttribute("ip");
                            // A missing or malformed port makes parseInt throw; the catch logs it
                            // and the redirect counts as failed.
                            int redirectPort = Integer.parseInt(redirect.getAttribute("port"));
                            boolean permanent = false;

                            if(redirect.getAttribute("permanent") != null) {
                                // Boolean.valueOf is true only for "true" in any letter case, so
                                // any other text means a one-off redirect.
                                permanent = Boolean.valueOf(redirect.getAttribute("permanent")).booleanValue();
                            }

                            String originalPrim = this.serverSettings.getPrimaryHost();
                            String originalAlt = this.serverSettings.getAlternateHost();
                            int originalPrimPort = this.serverSettings.getPrimaryPort();
                            int originalAltPort = this.serverSettings.getAlternatePort();
                            // connect always uses the primary entry here. Example: with the
                            // alternate active (2) and a redirect to host R port 9000, the link
                            // opens to R:9000, then primary, alternate and lastVersion 2 are
                            // restored.
                            this.serverSettings.setLastVersion((byte)1);
                            this.serverSettings.setPrimary(redirectIp, redirectPort);          
                            this.redirecting = true;
                            // The finally clears redirecting even if connect throws.
                            try {
                                ok = this.connect();
                            } finally {
                                this.redirecting = false;
                            }
                            this.serverSettings.setPrimary(originalPrim, originalPrimPort);
                            this.serverSettings.setAlternate(originalAlt, originalAltPort);
                            this.serverSettings.setLastVersion(activeIndex);

                            // A permanent redirect overwrites the entry that was active (1
                            // primary, 2 alternate), and the settings are then saved.
                            if(permanent) {
                                if(activeIndex == 1)
                                    this.serverSettings.setPrimary(redirectIp, redirectPort);
                                else if(activeIndex == 2)
                                    this.serverSettings.setAlternate(redirectIp, redirectPort);

                                this.closeSettings();
                            }
                        } catch(Throwable e) {
                            this.connection.getLog().log("events", "error fetching the redirected server attributes:" + e.getLocalizedMessage());
                            ok = false;
                        }

                        // On success the login is repeated over the new link with the same
                        // reconnected flag, so a further redirect is followed the same way.
                        if(ok)
                            return this.loginInternal(reconnected);
                        else
                            return false;
                    } else {
                        // Only this branch sets loggedIn; reconnect is re-enabled once the login
                        // is confirmed.
                        this.loggedIn = true;
                        this.connection.enableReconnect();
                        this.setStatus(ConnectionState.LOGGED_IN);
                    }
                } else {
                    this.loggedIn = false;
                    this.setStatus(ConnectionState.UNABLE_TO_LOGIN);
                    this.disconnect();
                }
            }
        }
        return this.loggedIn;
    }

    public void logout() {
        if(!this.loggedIn)
            return;

        if(FeatureGate.isDisabledQ()) {
            this.setStatus(ConnectionState.LOGGING_OUT);
            // loggedIn is cleared and reconnect disabled before the logout request, so the request
            // methods already return null while it is sent.
            this.loggedIn = false;

            this.connection.disableReconnect();

            XmlNode request = new XmlNode("request");
            request.addChild(new XmlNode("logout"));

            Options options = new Options();
            options.verbose = true;

            this.connection.sendRequestWithOptions(this.connection.getActiveHost(), request, options);

            // The response is not examined; LOGGED_OUT is set whatever the server answers.
            this.setStatus(ConnectionState.LOGGED_OUT);
        }
    }

    public void addStateListener(StateListener2 ls) {
        if(FeatureGate.isDisabledQ())
            this.statusListeners.add(ls);
    }

    public void removeStateListener(StateListener2 ls) {
        if(FeatureGate.isDisabledQ())
            this.statusListeners.removeIdentity(ls);
    }

    private void setStatus(ConnectionState status) {
        // Repeating the current state is a no-op, so listeners only see real transitions.
        if(status == this.status)
            return;

        ConnectionState old = this.status;
        // The field is updated even with the gate off; only logging and notification are gated.
        this.status = status;

        if(FeatureGate.isDisabledQ()) {
            // The first transition, from null, is not logged, but listeners still receive null as
            // the old state.
            if(old != null)
                DataSourcesLogger.logText("EQT - Server Status: [" + old + "] -> [" + status + "]");

            for(int i = 0; i < this.statusListeners.size(); i++) {
                StateListener2 ls = (StateListener2)this.statusListeners.get(i);

                // A listener that throws is reported and the remaining listeners are still
                // notified.
                try {
                    ls.onStateChanged(old, status);
                } catch(Throwable e) {
                    ErrorReporter.report(e, this.getClass(), "notify the server status change listeners");
                }
            }
        }
    }

    public ConnectionState getState() {
        return this.status;
    }

    static {
        // Both files live in the application's settings folder, and these paths are fixed once
        // when the class loads.
        SERVER_CONFIG_PATH = CVSApplication.getSettingsFolder() + "stocks_server.xml";
        LOGIN_CONFIG_PATH = CVSApplication.getSettingsFolder() + "stocks_login.xml";
    }
}
