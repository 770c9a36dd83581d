/*
 * Keeps one logical link to a server over two XmlConnection channels, one for the primary host and
 * one for the alternate, and routes requests to whichever channel is active. open picks the first
 * target from the settings and drives a StateMachine through connect attempts. updateActiveChannel
 * then maps the machine's state, 2 for primary or 4 for alternate, to the active channel and the
 * recorded last version. When the active channel reports a disconnect through its
 * ConnectionListener, handleDisconnect clears it and, if reconnect is enabled, queues a
 * ReconnectTask that runs reconnect on a separate context. Outcomes are posted as ConnectionEvents
 * and passed to the registered StateListeners, with syncLock guarding channel switching and
 * stateLock serializing disconnect handling.
 */
package CVS.connection;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.serverconfig.ConnectTarget;
import CVS.serverconfig.ServerSettings;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;
import CVS.util.RandomSource2;
import CVS.xml.XmlNode;

public class ServerConnection extends LifecycleObject {

    /**
     * Shared by all instances; each new connection takes the next value as its id, which appears
     * in log prefixes and event ids.
     */
    private static int instanceCounter = 0;
    private int connectionId = ++instanceCounter;
    private ServerSettings settings;
    private ObjectList listeners;
    private XmlConnection primaryChannel;
    private XmlConnection secondaryChannel;
    private XmlConnection activeChannel;
    /**
     * Created fresh by open and set to null by close. Its state (1 trying primary, 2 on primary, 3
     * trying alternate, 4 on alternate) decides which channel is active.
     */
    private StateMachine statusController;
    /**
     * Reset on open and on release; it records the result of each cached accepted connect per host
     * and decides whether that host may be kept.
     */
    private InvalidCertificateController sessionState;
    private boolean opened;
    /**
     * Volatile because handleDisconnect, the reconnect context and callers read and write these
     * flags from different threads, including inside polling loops.
     */
    private volatile boolean reconnectAllowed;
    private volatile boolean reconnecting;
    private LogManager log;
    /**
     * stateLock serializes handleDisconnect; syncLock guards activeChannel, the channels and the
     * state machine during open, close, reconnect and the switch after a disconnect.
     */
    private Object stateLock;
    private Object syncLock;
    private ConnectionListener primaryListener;
    private ConnectionListener secondaryListener;
    /**
     * Counts reconnects that completed successfully since construction or since the last
     * resetReconnectCount.
     */
    private int reconnectCount;

    /**
     * Both channels live for the object's whole life, and each gets its own ConnectionListener so
     * a disconnect reports which channel dropped. Nothing connects until open is called.
     */
    public ServerConnection(ServerSettings cfg, LogManager lm) {
        reconnectCount = 0;
        reconnecting = false;
        reconnectAllowed = false;
        opened = false;
        stateLock = new Object();
        syncLock = new Object();
        settings = cfg;
        log = lm;
        primaryChannel = new XmlConnection(lm);
        secondaryChannel = new XmlConnection(lm);
        activeChannel = null;
        statusController = null;
        sessionState = new InvalidCertificateController(lm, connectionId);
        primaryListener = new ConnectionListener(this, primaryChannel);
        secondaryListener = new ConnectionListener(this, secondaryChannel);
        primaryChannel.addDisconnectListener(primaryListener);
        secondaryChannel.addDisconnectListener(secondaryListener);
        listeners = new ObjectList(1);
    }

    

    @Override
    public void release() {
        // The body runs once. Detaching the channel listeners and clearing reconnectAllowed before
        // the channels are released keeps later channel notifications out of handleDisconnect and
        // stops reconnect loops at their next check. Taking syncLock waits for any open, close or
        // reconnect that holds it.
        if (isReleased2()) {
            return;
        }
        listeners.release();
        primaryChannel.removeDisconnectListener(primaryListener);
        secondaryChannel.removeDisconnectListener(secondaryListener);
        sessionState.reset();
        reconnectAllowed = false;
        synchronized (syncLock) {
            primaryChannel.release();
            secondaryChannel.release();
            activeChannel = null;
            settings = null;
        }
        super.release();
    }

    public void addListener(StateListener l) {
        listeners.add(l);
    }

    public void removeListener(StateListener l) {
        listeners.removeIdentity(l);
    }

    /**
     * Listeners learn of a disconnect through onStart, a reconnect through onUpdate and a failed
     * reconnect through onEnd. An exception from one listener is reported and the loop goes on.
     * Null entries are skipped, and so are all calls while notifications are suspended.
     */
    protected void notifyDisconnected(ServerAddress sa) {
        for (int i = 0; i < listeners.size(); i++) {
            StateListener l = (StateListener) listeners.get(i);
            if (l != null && notificationsEnabled) {
                try {
                    l.onStart();
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(), "CVSServerConnection[" + connectionId + "] - disconnected: " + sa);
                }
            }
        }
    }

    protected void notifyReconnected(ServerAddress sa) {
        for (int i = 0; i < listeners.size(); i++) {
            StateListener l = (StateListener) listeners.get(i);
            if (l != null && notificationsEnabled) {
                try {
                    l.onUpdate();
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(), "CVSServerConnection[" + connectionId + "] - reconnected: " + sa);
                }
            }
        }
    }

    protected void notifyUnableToReconnect() {
        for (int i = 0; i < listeners.size(); i++) {
            StateListener l = (StateListener) listeners.get(i);
            if (l != null && notificationsEnabled) {
                try {
                    l.onEnd();
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(), "CVSServerConnection[" + connectionId + "] - unableToReconnect");
                }
            }
        }
    }
    /**
     * Declared here, but as a field initializer it is set before the constructor body runs. It is
     * cleared only while handleDisconnect waits for a running reconnect, so listener calls made in
     * that window are dropped, not queued.
     */
    private boolean notificationsEnabled = true;

    protected void suspendNotifications() {
        notificationsEnabled = false;
    }

    protected void resumeNotifications() {
        notificationsEnabled = true;
    }

    protected void handleDisconnect(XmlConnection c) {
        if (isReleased2()) {
            return;
        }
        log.log("events", "CVSServerConnection[" + connectionId + "] - disconnected: " + c.getAddress());
        // The DISCONNECTED event is posted for either channel and names the still-active server;
        // only the active channel goes on to teardown and reconnect.
        StatusInfo info = new StatusInfo(getActiveServerName(), this.getActivePort());
        var cEvent = new ConnectionEvent(String.valueOf(connectionId), ConnectionState.DISCONNECTED, info);
        ConnectionEventHub.getInstance().postEvent(cEvent);
        if (activeChannel != c) {
            return;
        }
        // stateLock is held for the rest of the method, so a second disconnect waits here until
        // this one has queued or abandoned its reconnect.
        synchronized (stateLock) {
            if (reconnecting) {
                // wait up to a minute for a running reconnect to finish
                suspendNotifications();
                // Polls every 100 ms, so a 60000 ms timeout allows about 600 checks. Interruption
                // ends the wait early, and the reconnect is then claimed regardless of the other
                // thread.
                long start = System.currentTimeMillis();
                long timeout = 60000L;
                while (reconnecting && System.currentTimeMillis() - start < timeout) {
                    try {
                        Thread.sleep(100L);
                    } catch (Throwable th) {
                        break;
                    } // Exit loop on interruption
                }
                resumeNotifications();
                if (reconnecting) {
                    log.log("events", "CVSServerConnection[" + connectionId + "] - the wait for reconnecting threads timed out");
                }
            }
            // The reconnect is claimed before teardown so that the queued reconnect call, or a
            // later disconnect, sees one in progress.
            reconnecting = true;
            log.log("events", "CVSServerConnection[" + connectionId + "] - reconnecting");
            try {
                synchronized (syncLock) {
                    if (activeChannel != null && activeChannel.isConnected()) {
                        activeChannel.disconnect();
                    }
                    activeChannel = null;
                    // If close already nulled the state machine, this throws. The catch only logs,
                    // so listeners are not told of the disconnect, but the reconnectAllowed check
                    // below still runs.
                    statusController.reset();
                    updateActiveChannel();
                }
                notifyDisconnected(c.getAddress());
            }
            catch (Throwable th2) {
                log.log("events", "CVSServerConnection[" + connectionId + "] - set disconnected status");
            }
            // With reconnect disabled the connection counts as closed, and reconnecting is
            // released here because no task will clear it.
            if (!reconnectAllowed) {
                log.log("events", "CVSServerConnection[" + connectionId + "] - not allowed to reconnect");
                opened = false;
                settings.setLastVersion((byte) 0);
                reconnecting = false;
                return;
            }
            // syncLock is already released here, so the task's reconnect can take it on the SRV
            // Reconnect context; stateLock is released on return.
            ContextRegistry.getOrCreateInstance().getContext("SRV Reconnect").execute(new ReconnectTask(this));
            return;
        }
    }

    /**
     * Does nothing unless handleDisconnect set reconnecting. All attempts run under syncLock, so
     * the request methods block in getActiveChannel until reconnect finishes.
     */
    final void reconnect() {

        synchronized (syncLock) {
            if (!reconnecting) {
                return;
            }
            try {
                StateMachine sc_ = this.statusController;
                // A close during the wait nulls the state machine; with nothing to drive, the
                // attempt fails at once and posts UNABLE_TO_CONNECT for the primary address.
                if (sc_ == null) {
                    opened = false;
                    settings.setLastVersion((byte) 0);
                    notifyUnableToReconnect();
                    reconnecting = false;
                    this.log.log("events", "CVSServerConnection[" + connectionId + "] - unable to reconnect because there is no status controller");
                    StatusInfo info = new StatusInfo(settings.getPrimaryHost(), settings.getPrimaryPort());
                    var cEvent = new ConnectionEvent(String.valueOf(connectionId), ConnectionState.UNABLE_TO_CONNECT, info);
                    ConnectionEventHub.getInstance().postEvent(cEvent);
                    return;
                }
                // Server version 1 makes the alternate the first target; any other value starts
                // with the primary.
                boolean primaryFirst = (settings.getServerVersion() == 1) ? false : true;
                boolean connected = false;
                // Each cycle is one full pass over both hosts. With 3 cycles: fail, 2 left, wait;
                // fail, 1 left, wait; fail, 0 left, break with no final wait. A count of 0 makes
                // no attempt and goes straight to the failure branch.
                int retriesLeft = settings.getRetryCycles();
                while (reconnectAllowed && !connected && retriesLeft > 0) {
                    if (primaryFirst) {
                        connected = reconnectPrimaryThenSecondary();
                    } else {
                        connected = reconnectSecondaryThenPrimary();
                    }
                    // continue re-tests the loop condition, which now ends the loop because
                    // connected is true.
                    if (connected) {
                        continue;
                    }
                    retriesLeft--;
                    if (retriesLeft == 0) {
                        break;
                    }
                    try {
                        Thread.sleep(settings.getRetryCycleWait());
                    } catch (Throwable th) {
                    }
                }
                // Covers both running out of cycles and reconnect being disabled part-way; the
                // machine is reset, opened is cleared and listeners get onEnd.
                if (!reconnectAllowed || retriesLeft == 0) {
                    sc_.reset();
                    opened = false;
                    activeChannel = null;
                    settings.setLastVersion((byte) 0);
                    notifyUnableToReconnect();
                    reconnecting = false;
                    this.log.log("events", "CVSServerConnection[" + connectionId + "] - unable to reconnect");
                    StatusInfo info = new StatusInfo(settings.getPrimaryHost(), settings.getPrimaryPort());
                    var cEvent = new ConnectionEvent(String.valueOf(connectionId), ConnectionState.UNABLE_TO_CONNECT, info);
                    ConnectionEventHub.getInstance().postEvent(cEvent);
                    return;
                }
                // On success the state machine points at a connected server, so this makes its
                // channel active and applies the activity timeout.
                updateActiveChannel();
            } catch (Throwable ex) {
                this.log.log("errors", "CVSServerConnection[" + connectionId + "] - performe reconnection exception - " + ex.getMessage());
                reconnecting = false;
                return;
            }
            // Cleared here and in the catch, so a later disconnect does not wait on a stale flag.
            reconnecting = false;
        }
        // Counting, logging, the RECONNECTED event and onUpdate happen after syncLock is released,
        // so listeners can call request methods without blocking.
        reconnectCount++;
        this.log.log("events", "CVSServerConnection[" + connectionId + "] - reconnected: " + getCurrentState());
        StatusInfo info = new StatusInfo(getActiveServerName(), getActivePort());
        var cEvent = new ConnectionEvent(String.valueOf(connectionId), ConnectionState.RECONNECTED, info);
        ConnectionEventHub.getInstance().postEvent(cEvent);
        notifyReconnected(getCurrentState());
    }

    private ValidationOutcome connectChannel(XmlConnection c, String name, int port, boolean compressed) {
        return c.connect(name, port, compressed);
    }

    /**
     * Returns whether a host accepted. A second open closes first; close takes syncLock again,
     * which Java allows because monitors are reentrant. Each open creates a new state machine and
     * clears the session results.
     */
    public boolean open() {
        if (isReleased2()) {
            return false;
        }
        boolean flag;
        synchronized (syncLock) {
            boolean flag_ = false;
            log.log("events", "CVSServerConnection[" + connectionId + "] - opening");
            if (opened) {
                close();
            }
            sessionState.reset();
            int state = 0;
            statusController = new StateMachine();
            boolean startWithPrimary = true;
            // RANDOM flips a coin on every open, ALTERNATE starts with the secondary channel, and
            // any other target, null included, starts with the primary.
            if (settings.getFirstConnectTo() == ConnectTarget.RANDOM) {
                startWithPrimary = RandomSource2.getInstance().nextBoolean();
            } else if (settings.getFirstConnectTo() == ConnectTarget.ALTERNATE) {
                startWithPrimary = false;
            } else {
                startWithPrimary = true;
            }
            if (startWithPrimary) {
                flag_ = connectPrimaryThenSecondary();
            } else {
                flag_ = connectSecondaryThenPrimary();
            }
            // Runs even after a failure so the active channel and last version match whatever
            // state the attempts left.
            updateActiveChannel();
            if (flag_) {
                opened = true;
            }
            log.log("events", "CVSServerConnection[" + connectionId + "] - opened: " + getCurrentState());
            if (opened) {
                StatusInfo info = new StatusInfo(getActiveServerName(), getActivePort());
                ConnectionEvent cEvent = new ConnectionEvent(String.valueOf(connectionId), ConnectionState.OPENED, info);
                ConnectionEventHub.getInstance().postEvent(cEvent);
            }
            flag = flag_;
        }
        return flag;
    }

    /**
     * Tries the primary while the machine returns 1, then the alternate while it returns 3; the
     * result is the last attempt's acceptance. When an accepted connect is cached, its result is
     * recorded, and a host that is not allowed is dropped and toggled away from instead of
     * advanced. A NullPointerException in that bookkeeping ends with false. Attempts are 100 ms
     * apart.
     */
    private boolean connectPrimaryThenSecondary() {
        boolean flag = false;
        int state = 1;
        statusController.setState(state);
        while (state == 1) {
            String host_ = settings.getPrimaryHost();
            var vo_ = connectChannel(primaryChannel, host_,
                    settings.getPrimaryPort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        primaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (Throwable th_) {
            }
        }
        while (state == 3) {
            String host_ = settings.getAlternateHost();
            var vo_ = connectChannel(secondaryChannel, host_,
                    settings.getAlternatePort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        secondaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (Throwable th_) {
            }
        }
        return flag;
    }

    /**
     * Mirror of connectPrimaryThenSecondary that starts at state 3, and both of its loops also
     * stop once the object is released.
     */
    private boolean connectSecondaryThenPrimary() {
        boolean flag = false;
        int state = 3;
        statusController.setState(state);
        while (state == 3 && !isReleased2()) {
            String host_ = settings.getAlternateHost();
            var vo_ = connectChannel(secondaryChannel, host_,
                    settings.getAlternatePort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        secondaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (Throwable th_) {
            }
        }
        while (state == 1 && !isReleased2()) {
            String host_ = settings.getPrimaryHost();
            var vo_ = connectChannel(primaryChannel, host_,
                    settings.getPrimaryPort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        primaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (Throwable th_) {
            }
        }
        return flag;
    }

    /**
     * Reconnect form of the primary-first pass. It waits getRetryWait between attempts instead of
     * 100 ms and stops when reconnect is disabled or the object is released. Its first loop also
     * stops if release has nulled settings.
     */
    private boolean reconnectPrimaryThenSecondary() {
        boolean flag = false;
        int state = 1;
        statusController.setState(state);
        while (settings != null && reconnectAllowed && state == 1 && !isReleased2()) {
            String host_ = settings.getPrimaryHost();
            var vo_ = connectChannel(primaryChannel, host_,
                    settings.getPrimaryPort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        primaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(settings.getRetryWait());
            } catch (Throwable th_) {
            }
        }
        while (reconnectAllowed && state == 3 && !isReleased2()) {
            String host_ = settings.getAlternateHost();
            var vo_ = connectChannel(secondaryChannel, host_,
                    settings.getAlternatePort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        secondaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(settings.getRetryWait());
            } catch (Throwable th_) {
            }
        }
        return flag;
    }

    /**
     * Alternate-first counterpart of reconnectPrimaryThenSecondary with the same stop conditions,
     * except the settings check.
     */
    private boolean reconnectSecondaryThenPrimary() {
        boolean flag = false;
        int state = 3;
        statusController.setState(state);
        while (reconnectAllowed && state == 3 && !isReleased2()) {
            String host_ = settings.getAlternateHost();
            var vo_ = connectChannel(secondaryChannel, host_,
                    settings.getAlternatePort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        secondaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(settings.getRetryWait());
            } catch (Throwable th_) {
            }
        }
        while (reconnectAllowed && state == 1 && !isReleased2()) {
            String host_ = settings.getPrimaryHost();
            var vo_ = connectChannel(primaryChannel, host_,
                    settings.getPrimaryPort(), settings.isCompressed());
            flag = vo_.isAccepted();
            try {
                if (flag && vo_.isCached()) {
                    sessionState.recordResult(host_, vo_.getResult(), true);
                    if (!sessionState.isConnectionAllowed(host_)) {
                        primaryChannel.disconnect();
                        flag = false;
                        state = statusController.toggle();
                    } else {
                        state = statusController.advance(flag);
                    }
                } else {
                    state = statusController.advance(flag);
                }
            } catch (NullPointerException npe_) {
                return false;
            }
            try {
                Thread.sleep(settings.getRetryWait());
            } catch (Throwable th_) {
            }
        }
        return flag;
    }

    /**
     * Does nothing unless open. The address is captured before teardown so the log lines and the
     * CLOSED event name the server in use, or N/A and -1 when none was active.
     */
    public void close() {
        synchronized (syncLock) {
            if (!opened) {
                return;
            }
            try {
                ServerAddress sa = getCurrentState();
                log.log("events", "CVSServerConnection[" + connectionId + "] - closing: " + sa);
                opened = false;
                // Clearing both flags stops running reconnect loops at their next check and tells
                // a later handleDisconnect not to queue another task.
                reconnectAllowed = false;
                reconnecting = false;
                if (statusController != null) {
                    statusController.resetState();
                    // With the machine gone, updateActiveChannel below sets no active channel and
                    // last version 0, and a later reconnect fails at once.
                    statusController = null;
                }
                if (activeChannel != null) {
                    activeChannel.disconnect();
                    activeChannel = null;
                }
                updateActiveChannel();
                log.log("events", "CVSServerConnection[" + connectionId + "] - closed: " + sa);
                StatusInfo info = (sa != null) ? new StatusInfo(sa.getHost(), sa.getPort()) : new StatusInfo("N/A", -1);
                var cEvent = new ConnectionEvent(String.valueOf(connectionId), ConnectionState.CLOSED, info);
                ConnectionEventHub.getInstance().postEvent(cEvent);
            } catch (Throwable th) {
                ErrorReporter.report(th, getClass(), "CVSServerConnection -> close()");
            }
        }
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * Maps the machine's state to the active channel and records last version 1 for primary, 2 for
     * alternate and 0 otherwise. Every call in this class is made under syncLock.
     */
    protected void updateActiveChannel() {
        if (isReleased2()) {
            return;
        }
        try {
            if (statusController == null) {
                activeChannel = null;
                settings.setLastVersion((byte) 0);
            } else {
                // state 2: connected to the primary server, state 4: connected to the alternate server
                switch (statusController.getState()) {
                    case 2: {
                        activeChannel = primaryChannel;
                        settings.setLastVersion((byte) 1);
                        break;
                    }
                    case 4: {
                        activeChannel = secondaryChannel;
                        settings.setLastVersion((byte) 2);
                        break;
                    }
                    default:
                        activeChannel = null;
                        settings.setLastVersion((byte) 0);
                        break;
                }
            }
            if (activeChannel != null && activeChannel.getRequestMonitor() != null) {
                // Only when both the activity timeout is enabled and timeout is on does the
                // monitor get getActivityTimeout; otherwise it is just switched by the enabled
                // flag.
                if (settings.isActivityTimeoutEnabled() && settings.isTimeoutOn()) {
                    activeChannel.getRequestMonitor().configure(true, settings.getActivityTimeout());
                } else {
                    activeChannel.getRequestMonitor().setEnabled(settings.isActivityTimeoutEnabled());
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Reads under syncLock so callers never see a half-made switch. The channel is used after the
     * lock is dropped, so a concurrent close may disconnect it before the caller's call runs.
     */
    private XmlConnection getActiveChannel() {
        XmlConnection c_ = null;
        synchronized (syncLock) {
            c_ = activeChannel;
        }
        return c_;
    }

    public void flushActiveChannel() {
        XmlConnection c_ = getActiveChannel();
        if (c_ != null) {
            c_.resetRequestCounter();
        }
    }

    public String getActiveHost() {
        XmlConnection c_ = getActiveChannel();
        if (c_ != null) {
            return c_.requestIdString();
        }
        return null;
    }

    /**
     * Hands the text to the active channel's cancelRequest; it does nothing when no channel is
     * active.
     */
    public void sendCommand(String command) {
        XmlConnection c_ = getActiveChannel();
        if (c_ != null) {
            c_.cancelRequest(command);
        }
    }

    /**
     * Returns null both when no channel is active and when the channel itself returns null, so the
     * result alone cannot tell these apart.
     */
    public XmlNode sendRequest(String name, XmlNode request) {
        XmlConnection c_ = getActiveChannel();
        if (c_ != null) {
            return c_.request(name, request);
        }
        return null;
    }

    public XmlNode sendRequestWithOptions(String name, XmlNode request, Options options) {
        XmlConnection c_ = getActiveChannel();
        if (c_ != null) {
            return c_.requestWithOptions(name, request, options);
        }
        return null;
    }

    /**
     * Registered on both channels so the callback keeps working after a switch between primary and
     * alternate.
     */
    public void addCallback(ValidationCallback callback) {
        primaryChannel.addRequestListener(callback);
        secondaryChannel.addRequestListener(callback);
    }

    public void removeCallback(ValidationCallback callback) {
        primaryChannel.removeRequestListener(callback);
        secondaryChannel.removeRequestListener(callback);
    }

    public void enableReconnect() {
        reconnectAllowed = true;
    }

    public void disableReconnect() {
        reconnectAllowed = false;
    }

    public boolean isReconnectAllowed() {
        return reconnectAllowed;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public LogManager getLog() {
        return log;
    }

    /**
     * Reads activeChannel without syncLock. The value only feeds log text and listener error
     * messages, and any exception gives null.
     */
    private ServerAddress getCurrentState() {
        try {
            XmlConnection c_ = this.activeChannel;
            if (c_ == null) {
                return null;
            }
            return c_.getAddress();
        } catch (Throwable th_) {
            return null;
        }
    }

    /**
     * Returns the active channel's host address, or N/A when no channel is active or the call
     * throws.
     */
    public String getActiveUserName() {
        String cp = "N/A";
        try {
            XmlConnection c_ = this.activeChannel;
            if (c_ != null) {
                cp = c_.getHostAddress();
            }
        } catch (Throwable th_) {
        }
        return cp;
    }

    public String getActiveServerName() {
        String cp = "N/A";
        try {
            XmlConnection c_ = this.activeChannel;
            if (c_ != null) {
                cp = c_.getHostName();
            }
        } catch (Throwable th_) {
        }
        return cp;
    }

    public int getActivePort() {
        int cp = -1;
        try {
            XmlConnection c_ = this.activeChannel;
            if (c_ != null) {
                cp = c_.getPort();
            }
        } catch (Throwable th_) {
        }
        return cp;
    }

    /**
     * Starts the dispatcher on both channels, alternate first, whichever one is active; this is
     * skipped once released.
     */
    public void onWorkspaceSaved() {
        if (isReleased2()) {
            return;
        }
        if (secondaryChannel != null) {
            secondaryChannel.startDispatcher();
        }
        if (primaryChannel != null) {
            primaryChannel.startDispatcher();
        }
    }

    public void addOnlineListener(CertificateFilter listener) {
        primaryChannel.addOnlineListener(listener);
        secondaryChannel.addOnlineListener(listener);
    }

    public void removeEventListener(CertificateFilter listener) {
        primaryChannel.removeOnlineListener(listener);
        secondaryChannel.removeOnlineListener(listener);
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    /**
     * Only this call resets the counter; reconnect increments it once per successful reconnect.
     */
    public void resetReconnectCount() {
        reconnectCount = 0;
    }
}
