/*
 * Runs the program and coordinates its whole session lifecycle: main parses arguments, builds the
 * single instance and calls start, which shows the login frame directly or hands off to the
 * extensions manager callback. A "Login" action starts a LoginThread; login() connects,
 * authenticates, checks the license agreement, then onLoggedIn starts per-session services and
 * LoggedInTask is queued on the event thread. logout and exit undo this through onLoggingOut and
 * onLoggedOut; logout returns to the login frame, while exit ends in shutdown, which releases
 * global singletons and ends the process. A byte status pushed to listeners through setStatus,
 * plus the SessionManager view, track each phase, and the login and workspaces frame fields decide
 * where dialogs and windows appear.
 */
package CVS;

import CVS.quotes.AuthConfig;
import CVS.quotes.ContractValidator;
import CVS.quotes.HashScheme;
import CVS.quotes.LoginResult;
import CVS.quotes.LoginStatus;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.A.logs.LogsServer;
import app.config.ServerConfig;
import app.config.ServerConfigManager;
import swing.ComponentsV2.Skins.Mac.CustomMacComboBoxUI;
import swing.ComponentsV2.Skins.Mac.CustomMacMenuItemUI;
import swing.ComponentsV2.Skins.Mac.CustomMacMenuUI;
import swing.ComponentsV2.Skins.Mac.CustomMacTextFieldUI;
import CVS.ComponentsV2.common.ComponentCache;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.util.BrowserHelper;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.CustomReleaseConfigurator;
import CVS.util.DateTime;
import CVS.util.DeadlockDetector;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.GcInvoker;
import CVS.util.InactivityMonitor;
import CVS.util.LogManager2;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;
import CVS.util.ThreadDumpMonitor;
import CVS.util.TimerRegistry;
import CVS.G.email.SmtpConfig;
import CVS.workspace.ApplicationIconsDialog;
import CVS.workspace.WorkspacesFrame;
import CVS.M.overlay.OverlayManager;
import CVS.M.panels.LayoutVersion;
import CVS.M.staticworkspace.StaticWorkspace;
import CVS.news.ReleaseNotes;
import CVS.connection.ConnectionEventHub;
import CVS.connection.SslSocketFactoryHolder;
import CVS.remote.certificates.TrustStore;
import CVS.collections.ObjectList;
import CVS.k.server.QelServer;
import CVS.auth2.ProviderRegistry;
import CVS.auth3.Environment;
import CVS.auth3.LoginFlowController;
import CVS.auth3.PasswordHashType;
import CVS.login.LoginFrame3;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.accountsummary.model.AccountTagRegistry;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.chart.ChartLifecycle;
import CVS.dde.DdePriceServer;
import CVS.icons.IconConfig;
import CVS.i18n.Messages;
import CVS.wizard.ConfigWizard;
import CVS.crypto2.FilterSwitch;
import CVS.sync.SyncService;
import CVS.web_support.CVSCustomRelease;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.openxml4j.util.ZipSecureFile;

/**
 * Also installed as the default uncaught exception handler for every thread by the constructor.
 */
public class CVSApplication
        implements Thread.UncaughtExceptionHandler {
    /**
     * Assigned once by main; static accessors such as getActiveWindow check for null because it is
     * unset before main runs.
     */
    private static volatile CVSApplication instance = null;
    /**
     * Values set in this class: 0 after disconnect, failed login or logout; 1 when logged in or
     * reloaded; 2 while logging out or exiting; 3 while logging in and after a reconnect.
     */
    private byte state;
    /**
     * Holds ByteEventListener entries; notifyStatus iterates it while holding its monitor.
     */
    private ObjectList listeners;
    LoginFrame3 loginFrame;
    WorkspacesFrame workspacesFrame;
    /**
     * Created only at a login where a provisioning feature is present; logout and exit release it
     * and null it.
     */
    private ScheduledLogout autoLogout;
    /**
     * Holds the WeekendLogout created at every successful login; getWeekendLogout reads its
     * scheduled time.
     */
    private WeekendLogout mainFrame;
    /**
     * Last graphics configuration captured from a frame before it was hidden or at the Login
     * action; getGraphicsConfiguration falls back to it when no frame is visible.
     */
    private GraphicsConfiguration defaultGraphicsConfig;
    /**
     * Becomes true after the first logout, so every later login rotates the logs first.
     */
    private boolean loggedOut;
    /**
     * While true, getActiveWindow2 answers null so no dialog anchors on a window.
     */
    private boolean dialogsBlocked;
    private boolean modalDisabled;
    /**
     * Empty until main runs; main sets it to user.dir or a valid -workingFolder value and always
     * appends a separator.
     */
    private static String workingFolder = "";
    /**
     * Copied from the login frame's session flag during login, before the frame is discarded.
     */
    private boolean authenticated;
    /**
     * Counts completed Desktop_Logout actions only; exit does not change it.
     */
    private int logoutCount = 0;
    /**
     * Started at login with the session's inactivity setting, stopped at logging out and released
     * at shutdown.
     */
    private InactivityMonitor resources;
    SessionManager statusView;
    /**
     * Set by logout and never cleared, so every login frame shown after a logout is told to log
     * out.
     */
    private boolean loggingOut;
    /**
     * Icon set whose resources are loaded; login reloads them when the saved icon config no longer
     * matches.
     */
    private LayoutVersion iconType;
    /**
     * Overlay bound to the current login frame; released when that frame is hidden.
     */
    private OverlayManager frameListener;
    private ConnectionListener connectionListener;
    private FrameListener frameListenerField;
    /**
     * A new thread is created for each Login action; shutdown releases the current one.
     */
    LoginThread loginThread;

    /**
     * Arguments are matched by prefix, so "-dontRedirectERRx" also sets its flag; a null entry is
     * skipped and unknown arguments are ignored.
     */
    public static void main(String args[]) {
        boolean dontRedirectErr = false;
        boolean dontRedirectOut = false;
        workingFolder = System.getProperty("user.dir");
        for (int index = 0; index < args.length; index++) {
            String arg = args[index];
            if (arg == null) {
                continue;
            }
            if (arg.startsWith("-workingFolder=")) {
                String arg_chunk = arg.substring("-workingFolder=".length(), arg.length());
                // Quotes are removed anywhere in the value, so -workingFolder="C:\data" yields
                // C:\data before normalization.
                arg_chunk = arg_chunk.replace("\"", "");
                arg_chunk = FilenameUtils.normalize(arg_chunk);
                File folder = new File(arg_chunk);
                // A path that does not exist or is a file leaves the previous value; with several
                // -workingFolder arguments the last valid one wins.
                if (folder.exists() && folder.isDirectory()) {
                    workingFolder = folder.getPath();
                }
            } else if (arg.startsWith("-dontRedirectERR")) {
                dontRedirectErr = true;
            } else if (arg.startsWith("-dontRedirectOUT")) {
                dontRedirectOut = true;
            }
        }
        // The trailing separator lets getSettingsFolder concatenate directly: "/home/u" becomes
        // "/home/u/", then "/home/u/settings/".
        workingFolder = workingFolder.trim();
        workingFolder = workingFolder + File.separator;
        // Assigned before start() so that code run during startup can reach the application
        // through getInstance().
        instance = new CVSApplication(dontRedirectErr, dontRedirectOut);
        instance.start(args);
        // The log filter always reads its setting. Only development, test or Eclipse builds may
        // keep it switched off; every other build switches it back on.
        FilterSwitch.getInstance().reload();
        if (!ProductConfig.isDevelOrTest() && ProductConfig.getBuildType() != BuildType.BUILD_TYPE_ECLIPSE) {
            FilterSwitch.getInstance().enableLogging();
        }
        try {
            // The user.home correction applies only when the VM name and the OS name both match
            // exactly.
            String vmname = System.getProperty("java.vm.name");
            String osname = System.getProperty("os.name");
            if (vmname.equals("Excelsior JET") && (osname.equals("Windows 7") ||
                    osname.equals("Windows Vista"))) {
                ConsoleLogger.println("Fixing \"user.home\" property for Excelsior JET");
                ConsoleLogger.println("before fix: user.home = "
                        + System.getProperty("user.home"));
                // Runs after start() has returned, so anything read from user.home inside
                // start() saw the old value. If USERPROFILE is unset, setProperty throws, and the
                // catch below reports it.
                System.setProperty("user.home", System.getenv("USERPROFILE"));
                ConsoleLogger.println("after fix: user.home = "
                        + System.getProperty("user.home"));
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, CVSApplication.class,
                    "Attepting to set user.home for Excelsior JET");
        }
        ConsoleLogger.println("Started in: " + workingFolder);
    }

    /**
     * Null until main has assigned the instance.
     */
    public static CVSApplication getInstance() {
        return instance;
    }

    /**
     * Order matters: system properties go in first, ProductConfig is loaded before the first log
     * lines, which print its build id and release date, and before the console-or-servlet test for
     * the deadlock detector.
     */
    private CVSApplication(boolean dontRedirectERR, boolean dontRedirectOUT) {
        loggedOut = false;
        configureSystemProperties();
        this.statusView = SessionManager.getInstance();
        state = 0;
        listeners = new ObjectList();
        authenticated = false;
        ProductConfig.loadConfig();
        LogManager2.initialize(dontRedirectERR, dontRedirectOUT);
        ConsoleLogger.println("GUI started at " + new DateTime());
        ConsoleLogger.println("Version: " + ProductConfig.getBuildId()
                + " from: " + ProductConfig.getReleaseDate());
        TimerRegistry.getOrCreateInstance();
        ContextRegistry.getInstance();
        // The trust store is configured before the default SSL socket factory is installed and
        // before ServerAPI is created, so the first connection already uses both.
        TrustStore.getInstance().configureTrustStore();
        SslSocketFactoryHolder.installDefaultSocketFactory();
        connectionListener = new ConnectionListener(this);
        ServerAPI.createInstance().addListener(connectionListener);
        frameListenerField = new FrameListener(this);
        resources = new InactivityMonitor();
        loginThread = null;
        if (!ProductConfig.isConsoleOrServlet()) DeadlockDetector.start();
        Thread.setDefaultUncaughtExceptionHandler(this);
        loggingOut = false;
        try {
            // POI rejects zip entries whose compressed-to-uncompressed ratio is below this value;
            // 0.001 accepts entries that expand up to 1000 times. Throwable is caught so a linkage
            // error from POI cannot stop construction.
            ZipSecureFile.setMinInflateRatio(0.001);
        } catch (Throwable ex) {
            System.err.print("Exception: " + ex.getMessage());
        }
    }

    /**
     * Console and servlet builds only record an event; no look and feel, icons or login frame are
     * set up.
     */
    void start(String args[]) {
        if (ProductConfig.isConsoleOrServlet()) {
            EventReporter.report("-console only version started",
                    getClass());
        } else {
            // Blocks until ApplicationStartupTask has run on the event thread, so the look and
            // feel below is set after it.
            SwingUtils.invokeAndWait(new ApplicationStartupTask(this));
            try {
                UIManager.setLookAndFeel(UIManager
                        .getSystemLookAndFeelClassName());
                // On macOS, combo boxes, text fields, menus and the three menu item kinds get
                // custom delegates; components created afterwards use them.
                OperatingSystem os = OperatingSystem.detect();
                if (os == OperatingSystem.MAC) {
                    UIDefaults defaults = UIManager.getDefaults();
                    defaults.put("ComboBoxUI", CustomMacComboBoxUI.class
                            .getName());
                    defaults.put("TextFieldUI", CustomMacTextFieldUI.class
                            .getName());
                    UIManager.getDefaults().put("MenuItemUI",
                            CustomMacMenuItemUI.class.getName());
                    UIManager.getDefaults().put("RadioButtonMenuItemUI",
                            CustomMacMenuItemUI.class.getName());
                    UIManager.getDefaults().put("CheckBoxMenuItemUI",
                            CustomMacMenuItemUI.class.getName());
                    UIManager.getDefaults().put("MenuUI",
                            CustomMacMenuUI.class.getName());
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(),
                        "Set the platform specific look & feel");
            }
            // Custom release settings and icon resources are applied before any login frame
            // exists.
            CustomReleaseConfigurator.applyConfiguration();
            initIconType();
            LoginFlowController.getInstance().enableLogging();
            OperatingSystem os = OperatingSystem.detect();
            // macOS always shows the login frame here; elsewhere, with the extensions manager
            // enabled, this method returns without showing it and leaves that to the
            // ExtensionUpdateListener path.
            if (os == OperatingSystem.MAC) {
                showLoginFrame();
            } else {
                if (ExtensionsManagerFacade.getInstance().isEnabled()) {
                    ExtensionsManagerFacade.getInstance().setCallback(new ExtensionUpdateListener(this, args));
                    ExtensionsManagerFacade.getInstance().startInitThread();
                } else {
                    showLoginFrame();
                }
            }
        }
    }

    /**
     * Three cases: new icons disabled loads V2021; enabled on a first installation loads V2024 and
     * saves it as chosen; otherwise the saved config value is loaded. A failure is reported and
     * iconType keeps its old value.
     */
    private void initIconType() {
        try {
            if (FeatureGate.isNewIconsEnabled()) {
                if (FirstRunChecker.isFirstInstallation()) {
                    IconLoader.initResources(LayoutVersion.V2024);
                    // Saving V2024 also marks the selection dialog as shown, so showIconSelection
                    // returns early on this installation.
                    applyIconType(LayoutVersion.V2024);
                    iconType = LayoutVersion.V2024;
                } else {
                    IconConfig iconsCfg = IconConfig.getInstance();
                    LayoutVersion type = LayoutVersion.fromValue(iconsCfg
                            .getIconsType());
                    IconLoader.initResources(type);
                    iconType = type;
                }
            } else {
                IconLoader.initResources(LayoutVersion.V2021);
                iconType = LayoutVersion.V2021;
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "Resources - load config file for icon types");
        }
    }

    /**
     * Turns off message lookups in Log4j 2 and remote codebase loading in the CORBA naming
     * provider; set before anything logs or connects.
     */
    private void configureSystemProperties() {
        try {
            System.setProperty("log4j2.formatMsgNoLookups", "true");
            System.setProperty("com.sun.jndi.cosnaming.object.trustURLCodebase", "false");
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Releases in a fixed order and then ends the process with status 0, so it never returns
     * normally.
     */
    void shutdown() {
        if (loginFrame != null) hideLoginFrame();

        DeadlockDetector.stop();
        if (loginThread != null) {
            loginThread.release();
            loginThread = null;
        }
        ComponentCache.release();
        resources.release();
        // The listener is detached before ServerAPI is released, so no connection event reaches
        // this application during teardown.
        ServerAPI.getInstance().removeListener(connectionListener);
        ServerAPI.releaseInstance();
        TimerRegistry.shutdown();
        ContextRegistry.reset();
        // Log files are closed near the end so the earlier steps can still write to them.
        LogManager2.closeAll();
        SmtpConfig.resetInstance();
        ProductConfig.reset();
        listeners.clear();
        exitProcess(0);
    }

    public void addListener(ByteEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ByteEventListener listener) {
        // Removes by identity, so an equal but distinct listener object stays registered.
        listeners.removeIdentity(listener);
    }

    /**
     * Each listener is called in list order; an exception from one is reported and the next
     * listener still runs.
     */
    private void notifyStatus(byte status) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ByteEventListener listener = (ByteEventListener) listeners
                        .get(i);
                // The size is sampled before the call; with listeners A, B, C, if B removes
                // itself, size drops from 3 to 2 and i goes back to 1, so C, now at index 1, is
                // not skipped.
                int count = listeners.size();
                try {
                    listener.onEvent(status);
                } catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(),
                            "CVSAplication - statusChanged");
                }
                // a listener that removed itself shifts the rest down by one
                if (count > listeners.size()) {
                    i--;
                }
            }
        }
    }

    public byte getStatus() {
        return state;
    }

    /**
     * The field is set before notifying, so a listener calling getStatus sees the new value.
     */
    private void setStatus(byte status) {
        state = status;
        notifyStatus(state);
    }

    /**
     * Unknown action strings are ignored; "Exit" goes straight to shutdown, while "Desktop_Exit"
     * first logs out of the server through exit.
     */
    void handleAction(String action) {
        if (action.equals("Exit"))
        {
            shutdown();
        } else if (action.equals("Login")) {
            try {
                // Captured so windows opened later can use the screen the login frame was on.
                defaultGraphicsConfig = loginFrame
                        .getGraphicsConfiguration();
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(),
                        "CVSApplication - default gc at login");
            }
            loginThread = new LoginThread(this);
            loginThread.start();
        } else if (action.equals("Desktop_Logout")) {
            logout();
            // Incremented only after logout has returned, including when a step inside logout
            // failed.
            logoutCount++;
        } else if (action.equals("Desktop_Exit")) {
            exit();
        }
    }

    /**
     * Uses status 3, the same value as logging in; the sync service is started only if it is not
     * already running.
     */
    final void onReconnected() {
        if (workspacesFrame != null) workspacesFrame.refreshWorkspace();
        setStatus((byte) 3);
        statusView.updateState(ConnectionState.RECONNECTED);
        if (!SyncService.getInstance().isRunning()) SyncService.getInstance().start();
    }

    final void onReloaded() {
        if (workspacesFrame != null) workspacesFrame.refreshFrames();
        setStatus((byte) 1);
        statusView.updateState(ConnectionState.RELOADED);
    }

    final void onWorkspaceSaved() {
        if (workspacesFrame != null) workspacesFrame.refreshAllFrames();
    }

    final void onDisconnected() {
        setStatus((byte) 0);
        statusView.updateState(ConnectionState.DISCONNECTED);
        // Reloads the host configuration and reapplies overrides so the next connection starts
        // from the saved addresses.
        resetOrderEntrySettings();
        if (workspacesFrame != null) workspacesFrame.refreshWorkspace();
    }

    final void onReconnectFailed() {
        setStatus((byte) 0);
        statusView.updateMessage("Unable to reconnect to server");
    }

    /**
     * Blocks the caller until ErrorDialogTask has run on the event thread.
     */
    void showMessage(String msg) {
        SwingUtils.invokeAndWait(new ErrorDialogTask(this, msg));
    }

    /**
     * Runs WarningMessageTask on its own thread, so the caller does not wait.
     */
    final void showError(String msg) {
        WarningMessageTask task = new WarningMessageTask(this, msg);
        task.start();
    }

    /**
     * Deliberately empty; such messages are ignored.
     */
    final void onEmptyMessage(String data) {
    }

    /**
     * The login frame takes precedence; between hiding one frame and creating the other, null is
     * returned.
     */
    final JFrame getActiveFrame() {
        if (loginFrame != null) return loginFrame;
        if (workspacesFrame != null) return workspacesFrame;
        return null;
    }

    /**
     * Runs only when the contract validator has the feature. Up to three live order entry logins
     * are tried: two with different flags, then one after the wizard completes its "Order Entry"
     * step. Any throwable is reported and login continues.
     */
    private void checkBillable() {
        try {
            ContractValidator valid = ContractValidator.getInstance();
            if (valid.hasFeature()) {
                // A null setting makes the Boolean unboxing throw, which the outer catch reports,
                // skipping the rest of the check.
                boolean skipByUser = (Boolean) OrderEntrySettings.getInstance()
                        .getValue("Don't prompt for order entry connection");
                Provisioning provisioning = Provisioning.getInstance();
                // When this provisioning feature is present the user's "don't prompt" choice is
                // ignored; for example, a stored true becomes false and the prompt and warning can
                // still appear.
                if (provisioning.hasFeature(3458764513820541952L)) {
                    skipByUser = false;
                }
                OrderEntryAPI oeApi =
                        OrderEntryAPI.getInstance();
                if (oeApi != null) {
                    if (!oeApi.isLiveOnline()) {
                        oeApi.loginLive(false, true, true, false);
                    }
                    if (!oeApi.isLiveOnline()) {
                        oeApi.loginLive(false, false, true, true);
                    }
                    // The prompt and wizard appear only in GUI builds, when the user has not opted
                    // out and both earlier attempts left the live connection offline.
                    if (!skipByUser && !oeApi.isLiveOnline() && !ProductConfig.isConsoleOrServlet()) {
                        SwingUtils
                                .invokeAndWait(new ConnectionRequiredTask(this));
                        ConfigWizard config = new ConfigWizard(false);
                        config.run(false);
                        if (ConfigWizard.isCompleted("Order Entry")) {
                            oeApi.loginLive(false, false, false, false);
                        }
                        config.release();
                    }
                }
                // A null API counts as offline.
                boolean oeActive = oeApi != null ? oeApi
                        .isLiveOnline() : false;
                if (!oeActive) {
                    valid.refreshEnabled();
                    // With both features present, an offline order entry connection ends the
                    // application through exit, which shuts the process down from inside the login
                    // flow.
                    if (provisioning.hasFeature(3458764513820549120L) &&
                            provisioning.hasFeature(3458764513820541952L)) {
                        exit();
                    } else if (!skipByUser && !ProductConfig.isConsoleOrServlet()) {
                        SwingUtils.invokeAndWait(new NoConnectionWarningTask(this));
                    }
                } else {
                    // Online: the enabled state is reset and live data reloaded.
                    valid.resetEnabled();
                    oeApi.reloadLive();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "check transaction billable");
        }
    }

    /**
     * Runs the login steps in order and returns early on connection failure or rejected
     * credentials; the caller must have a visible login frame because it is used throughout.
     */
    final void login() {
        // After an earlier logout, logs are rotated so each session writes to fresh files.
        if (loggedOut) {
            LogManager2.getInstance().rotate();
            DebugLogger.moveToNewLogs();
        }
        setStatus((byte) 3);
        statusView.updateState(ConnectionState.LOGGING_IN);
        loginFrame.setVisible(false);

        // Picks up an icon type saved since the resources were last loaded, such as one chosen in
        // the icons dialog.
        if (iconType != IconConfig.getInstance().getIconsTypeEnum()) {
            initIconType();
        }

        ServerAPI session = ServerAPI.getInstance();
        // Enabled on every login; logout and exit disable it again.
        ConnectionEventHub.getInstance().enable();
        if (loginThread != null) {
            loginThread.setMessage(Messages
                    .getMessage("General", "connect_message") + "...");
        }
        ServerConfig2 hostConfig = session.getHostConfig();
        // Overrides are applied before the connection attempt so it uses the UAT or developer
        // address.
        overrideQserverSettings(hostConfig);
        // On failure the message is built as the localized text followed by " host:port", using
        // the primary host and port, and shown later on the event thread.
        if (!session.loginWithCurrentCredentials()) {
            String host = hostConfig.getPrimaryHost();
            int port = hostConfig.getPrimaryPort();
            StringBuffer sb = new StringBuffer();
            sb.append(Messages.getMessage("General",
                    "connect_failed_message"));
            sb.append(" ");
            sb.append(host);
            sb.append(":");
            sb.append(port);
            SwingUtils.invokeLater(new ConnectionFailedTask(this, sb));
            return;
        }
        if (loginThread != null) {
            loginThread.setMessage(Messages.getMessage("General",
                    "check_identity_message"));

        }
        LoginProgressListener listener = new LoginProgressListener(this,
                loginThread);
        LoginResult result = null;

        // License info takes precedence; otherwise only BCRYPTED settings select bcrypt and any
        // other hash type falls back to MD5CRYPTED.
        AuthConfig authConfig = null;
        if (loginFrame.getLicenseInfo() != null) {
            authConfig = new AuthConfig(loginFrame.getLicenseInfo());
        } else {
            PasswordHashType hsSettings = loginFrame.getSettings();
            HashScheme scheme = HashScheme.MD5CRYPTED;
            if (hsSettings == PasswordHashType.BCRYPTED) {
                scheme = HashScheme.BCRYPTED;
            }
            authConfig = new AuthConfig(scheme,
                    loginFrame.getSubtitle(),
                    loginFrame.getProductName(),
                    loginFrame.getVersionText(),
                    loginFrame.getHelpUrl());
        }
        result = session.login(authConfig, listener);
        // The progress listener is released whether the login succeeded or not.
        listener.release();
        if (!result.isSuccess()) {
            session.disconnect();
            loginFrame.setVisible(true);
            setStatus((byte) 0);
            statusView.updateMessage(result.getMessage());
            // A missing verification code resets the login form; the acknowledgement dialog blocks
            // until dismissed.
            if (result.getStatus() == LoginStatus.VERIFICATION_CODE_MISSING) {
                loginFrame.reset();
            }
            if (result.needsAcknowledgement()) {
                SwingUtils.invokeAndWait(new LoginFailureTask(this, result));
            }
            return;
        }
        if (loginThread != null) {
            loginThread.setMessage(Messages.getMessage("General",
                    "check_licence_message") + "...");
        }
        // The agreement state is reloaded on every login, so it follows the last stored answer.
        GuiStatus guiStatus = GuiStatus.getInstance();
        guiStatus.load();
        if (!guiStatus.isAgreed()) {
            LicenseAgreement license = new LicenseAgreement(this);
            SwingUtils.invokeAndWait(new LicenseTask(this, license));
            if (!license.accepted) {
                guiStatus.setAgreed(false);
                session.logout();
                session.disconnect();
                LogsServer.disconnect();
                onLoggedOut();
                setStatus((byte) 0);
                statusView
                        .updateMessage("The user does not agreed to the license specifications");
                // A refused license ends the process with status 0; the return after it is only
                // reached if exitProcess returns.
                exitProcess(0);
                return;
            }
            guiStatus.setAgreed(true);
        }
        // Both monitors are stopped again in onLoggedOut.
        GcInvoker.start();
        ThreadDumpMonitor.start();
        // Read before hideLoginFrame, which nulls loginFrame; moving this line below that call
        // would throw.
        boolean nolicense = loginFrame.isSessionActive();
        authenticated = nolicense;
        // onLoggedIn runs after the login frame is gone and while the status is still 3; listeners
        // see 1 only once all session services have been started.
        hideLoginFrame();
        onLoggedIn();
        // The scheduled logout is created only with this provisioning feature; WeekendLogout is
        // created on every login.
        if (Provisioning.getInstance().hasFeature(6917529027909517312L)) {
            ConsoleLogger.println("LOGGED IN: schedule the auto-logout");
            autoLogout = new ScheduledLogout();
        }
        mainFrame = new WeekendLogout();
        ConsoleLogger
                .println("LOGGED IN: launch the main frame");
        setStatus((byte) 1);
        statusView.updateState(ConnectionState.LOGGED_IN);
        // First installations skip the dialog because initIconType already saved V2024 and marked
        // it shown.
        if (FeatureGate.isNewIconsEnabled()) {
            if (!FirstRunChecker.isFirstInstallation()) {
                showIconSelection();
            }
        }
        // The session flag read above is passed to LoggedInTask, which runs later on the event
        // thread.
        SwingUtils.invokeLater(new LoggedInTask(this, nolicense));
    }

    /**
     * Host and port are applied to both primary and alternate only when the host is non-empty and
     * the port is all digits; "8443" is used, while "84a3" or "" leaves the config unchanged. A
     * digit string too long for an int makes parseInt throw, which is reported here.
     */
    private void overrideUatServer(ServerConfig2 config) {
        try {
            CVS.auth3.AuthConfig settings = CVS.auth3.AuthConfig.getInstance();
            String host = settings.getServerHost();
            String port = settings.getServerPort();
            boolean hasHost = host != null && !host.isEmpty();
            boolean hasPort = port != null && !port.isEmpty() && port.matches("\\d+");
            if (hasHost && hasPort) {
                config.setPrimary(host, Integer.parseInt(port));
                config.setAlternate(host, Integer.parseInt(port));
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "Override with UAT server info");
        }
    }

    /**
     * Returns at once when the dialog was already shown, which applyIconType records.
     */
    final void showIconSelection() {
        try {
            IconConfig iconsCfg = IconConfig.getInstance();
            if (iconsCfg.isDialogShown())
                return;
            // Off the event thread it posts ApplicationShutdownTask and waits; only on the event
            // thread is the dialog built here.
            if (!SwingUtils.isOnEventThread()) {
                SwingUtils.invokeAndWait(new ApplicationShutdownTask(this));
            } else {
                ApplicationIconsDialog dialog = new ApplicationIconsDialog();
                dialog.showPopupOnTop(loginFrame, true);
                LayoutVersion selectedType = dialog.getSelectedVersion();
                // The choice is saved and marked shown; resources are reloaded here for every
                // choice except V2024.
                applyIconType(selectedType);
                if (selectedType != LayoutVersion.V2024) IconLoader.initResources(selectedType);
                dialog.release();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "Show icons selection dialog at startup");
        }
    }

    /**
     * Persists the icon type and the shown flag together, so the selection dialog is not offered
     * again.
     */
    private void applyIconType(LayoutVersion type) {
        IconConfig iconsCfg = IconConfig.getInstance();
        iconsCfg.setIconsType(type.getValue());
        iconsCfg.setDialogShown(true);
        iconsCfg.save();
    }

    /**
     * Status 2 is published before any teardown; the steps inside the try run in order, and a
     * throw skips the rest of them but not the lines after the catch.
     */
    private void logout() {
        setStatus((byte) 2);
        statusView.updateState(ConnectionState.LOGGING_OUT);
        // Stays true, so every later showLoginFrame calls logout on the new frame.
        loggingOut = true;
        ConnectionEventHub.getInstance().disable();
        try {
            if (autoLogout != null) {
                autoLogout.release();
                autoLogout = null;
            }
            // Session timers are released before services stop, so neither fires during teardown.
            if (mainFrame != null) {
                mainFrame.release();
                mainFrame = null;
            }
            onLoggingOut();
            hideWorkspacesFrame();
            ServerAPI session = ServerAPI.getInstance();
            // Subscriptions are reset before the server logout; exit skips this step.
            session.resetSubscriptions();
            session.logout();
            session.disconnect();
            LogsServer.disconnect();
            onLoggedOut();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "application logout");
        }
        // Runs even if the teardown above threw, so the user always gets the login frame back with
        // status 0.
        LoginFlowController.getInstance().enableLogging();
        showLoginFrame();
        setStatus((byte) 0);
        statusView.updateState(ConnectionState.LOGGED_OUT);
        // Makes the next login rotate the logs.
        loggedOut = true;
    }

    /**
     * Same teardown as logout, without resetting subscriptions or returning to the login frame; it
     * ends in shutdown, which terminates the process.
     */
    private void exit() {
        setStatus((byte) 2);
        statusView.updateState(ConnectionState.LOGGING_OUT);
        ConnectionEventHub.getInstance().disable();
        try {
            if (autoLogout != null) {
                autoLogout.release();
                autoLogout = null;
            }
            if (mainFrame != null) {
                mainFrame.release();
                mainFrame = null;
            }
            onLoggingOut();
            hideWorkspacesFrame();
            ServerAPI session = ServerAPI.getInstance();
            session.logout();
            session.disconnect();
            LogsServer.disconnect();
            onLoggedOut();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "application exit");
        }
        setStatus((byte) 0);
        statusView.updateState(ConnectionState.LOGGED_OUT);
        shutdown();
    }

    /**
     * Modal dialogs are re-enabled and the splash runs while ProtocolSelectTask runs on the event
     * thread; the lines after it use loginFrame, so that task must leave it set, or the catch
     * reports the failure.
     */
    final void showLoginFrame() {
        CVSCustomRelease.initialize();
        try {
            enableModalDialogs();
            SplashScreen.getInstance().start();
            SwingUtils.invokeAndWait(new ProtocolSelectTask(this));
            loginFrame.addListener(frameListenerField);
            loginFrame.setVisible(true);
            // After any earlier logout the new frame is put into its logged-out state.
            if (loggingOut) loginFrame.logout();
            SplashScreen.getInstance().stop();
            frameListener = new OverlayManager(loginFrame);
            ReleaseNotes.show(loginFrame, false);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "show login frame");
        }
    }

    /**
     * The screen is captured before hiding so later windows open on the same display; nulling the
     * field makes getActiveFrame and getActiveWindow2 fall through to the workspaces frame.
     */
    private void hideLoginFrame() {
        try {
            if (loginFrame == null) {
                return;
            }
            if (frameListener != null) frameListener.release();
            defaultGraphicsConfig = loginFrame.getGraphicsConfiguration();
            loginFrame.setVisible(false);
            loginFrame.removeListener(frameListenerField);
            loginFrame.markDisposed();
            loginFrame = null;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "hide login frame");
        }
    }

    /**
     * Off the event thread it posts ApplicationInitTask asynchronously and returns; on it, the
     * current login frame is discarded and a new one shown.
     */
    public void onLoginFrameRequested() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ApplicationInitTask(this));
            return;
        }
        hideLoginFrame();
        showLoginFrame();
    }

    /**
     * A new frame is built on each call; if open throws, the field still refers to the new frame.
     */
    void showWorkspacesFrame(boolean demoMode) {
        try {
            ApplicationMessageListener messageListener = new ApplicationMessageListener(this);
            workspacesFrame = new WorkspacesFrame(messageListener, CVSModulesFactory.getInstance());
            workspacesFrame.addStatusListener(frameListenerField);
            workspacesFrame.open(demoMode);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "show workspaces frame");
        }
    }

    /**
     * Graphics configuration is saved and the listener detached first; the inner catch lets the
     * field be nulled even when releasing the frame or module factory fails.
     */
    private void hideWorkspacesFrame() {
        try {
            if (workspacesFrame == null) {
                return;
            }
            defaultGraphicsConfig = workspacesFrame
                    .getGraphicsConfiguration();
            workspacesFrame.removeStatusListener(frameListenerField);
            try {
                workspacesFrame.releaseFrame();
                CVSModulesFactory.releaseInstance();
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(),
                        "release workspaces frame");
            }
            workspacesFrame = null;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "hide workspaces frame");
        }
    }

    /**
     * Synchronized so the blocked flag and frame fields are read together.
     */
    public synchronized Component getActiveWindow2() {
        if (dialogsBlocked) {
            return null;
        }
        KeyboardFocusManager manager =
                KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The focus manager's active window is only non-null while this application has focus.
        Component window = manager.getActiveWindow();
        if (window != null) {
            Component cWindow = window;
            Component parent = cWindow.getParent();
            // Climbs to the top-level ancestor; the checks below test that ancestor but the active
            // window itself is returned.
            for (; parent != null; parent = cWindow.getParent()) {
                cWindow = parent;
            }
            if (cWindow.isShowing() && cWindow.isVisible()) {
                if (cWindow instanceof Dialog || cWindow instanceof Frame) {
                    return window;
                }
            }
            // When an active window exists but its top ancestor is hidden or is not a Dialog or
            // Frame, the answer is null and the frames below are not tried.
            return null;
        }
        // Reached only without an active window: the visible workspaces frame is preferred, then
        // the visible login frame, otherwise null.
        if (workspacesFrame != null && workspacesFrame.isVisible()) {
            return workspacesFrame;
        }
        if (loginFrame != null && loginFrame.isVisible()) {
            return loginFrame;
        }
        return window;
    }

    /**
     * The window dialogs open over; the same as getActiveWindow2. The static form serves callers
     * that reach it through the class.
     */
    public Component getMainFrame() {
        return getActiveWindow2();
    }

    /**
     * Another alias of getActiveWindow2, so it also answers null while dialogs are blocked.
     */
    public Component getMainWindow() {
        return getActiveWindow2();
    }

    /**
     * Null before main has created the instance.
     */
    public static Component getActiveWindow() {
        return (instance == null) ? null : instance.getActiveWindow2();
    }

    /**
     * Affects only getActiveWindow2; the modal flag is separate.
     */
    public void blockDialogs() {
        dialogsBlocked = true;
    }

    public void unblockDialogs() {
        dialogsBlocked = false;
    }

    /**
     * Called by the workspaces frame once it is built and once it is on screen. In between, no
     * dialog anchors on the half-built desktop: getActiveWindow2 answers null.
     */
    public void onDesktopCreated() {
        blockDialogs();
    }

    public void onDesktopShown() {
        unblockDialogs();
    }

    /**
     * Cleared on every showLoginFrame; only set through disableModalDialogs.
     */
    public boolean isModalDisabled() {
        return modalDisabled;
    }

    public void enableModalDialogs() {
        modalDisabled = false;
        EventReporter.report("Enable modal dialogs.", getClass());
    }

    public void disableModalDialogs() {
        modalDisabled = true;
        EventReporter.report("Disable modal dialogs.", getClass());
    }

    /**
     * Starts session services in order; a throw at any step is reported and skips the remaining
     * steps, but login still completes.
     */
    private void onLoggedIn() {
        try {
            if (loginThread != null) {
                loginThread.setMessage(Messages.getMessage("General",
                        "configure_servers_message") + "...");
            }
            LoginFlowController.getInstance().onLoggedIn();
            CustomReleaseConfigurator.configureLocalBrowserForPdf();
            if (FeatureGate.hasActiveAccount()) {
                ConsoleLogger.println("LOGGED IN: create OE API instance");
                // The order entry API is created before checkBillable, which looks it up and skips
                // the live login when it is null.
                OrderEntryAPI.createInstance();
                OrderEntryController.getInstance().startListening();
            }
            ConsoleLogger.println("LOGGED IN: check transaction billable");
            // May end the process through exit when order entry is required and offline.
            checkBillable();

            ConsoleLogger.println("LOGGED IN: run config wizard if necessary");
            if (!ProductConfig.isConsoleOrServlet()) {
                ConfigWizard config = new ConfigWizard(false);
                config.runIfNeeded();
                config.release();
            }
            if (FeatureGate.hasActiveAccount()) {
                ConsoleLogger
                        .println("LOGGED IN: launch the thread to init the paper trading");
                // The paper trading setup runs on its own thread so login does not wait for it.
                SessionRefreshTask task = new SessionRefreshTask(this,
                        "Init Paper Trading Thread");
                task.start();
            }

            ConsoleLogger.println("LOGGED IN: create the tools manager");
            ToolbarSettings.createInstance();
            ConsoleLogger.println("LOGGED IN: load the flagship contracts, start the external source");
            ContractValidator.getInstance().loadFlagships();
            // The same feature test guards stopping the QEL server in onLoggingOut, so it is
            // stopped only where it was started.
            if (Provisioning.getInstance().hasFeature(4611686018427387906L)) {
                ConsoleLogger.println("LOGGED IN: start the QEL server");
                QelServer.getInstance().startServer();
            }
            ConsoleLogger.println("LOGGED IN: start the DDE server");
            DdePriceServer.start();
            ConsoleLogger.println("LOGGED IN: init charts at login");
            ChartLifecycle.onLogin();
            ConsoleLogger
                    .println("LOGGED IN: init the static workspaces");
            StaticWorkspace.getInstance().loadConfig();
            // Started last, with the inactivity value from the current session state.
            resources.onLogin(ServerAPI.getInstance().getSessionState().getInactivity());
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "run when logged in");
        }
    }

    /**
     * Stops the session services, mostly in reverse of onLoggedIn; Provisioning is destroyed only
     * later in onLoggedOut, so the feature tests here still see the login's features.
     */
    private void onLoggingOut() {
        try {
            resources.onLogout();
            ConsoleLogger.println("LOGGING OUT: dispose charts when logging out");
            ChartLifecycle.onLogout();
            ConsoleLogger.println("LOGGING OUT: stop the DDE server");
            DdePriceServer.stop();
            if (Provisioning.getInstance().hasFeature(4611686018427387906L)) {
                ConsoleLogger.println("LOGGED OUT: stop the QEL server");
                QelServer.getInstance().stopServer();
            }
            if (FeatureGate.hasActiveAccount()) {
                ConsoleLogger.println("LOGGING OUT: release the OE API");
                OrderEntryController.getInstance().stopListening();
                OrderEntryAPI.destroyInstance();
            }
            ConsoleLogger.println("LOGGING OUT: release the tools manager");
            ToolbarSettings.release();
            ContractValidator.getInstance().shutdown();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "run when logging out");
        }
    }

    /**
     * Clears per-session registries and caches so the next login starts fresh; runs on logout,
     * exit and license refusal.
     */
    private void onLoggedOut() {
        try {
            ProviderRegistry.getInstance().releaseAll();
            BrowserHelper.cleanUp();
            ConsoleLogger.println("LOGGED OUT: dispose charts when logged out");
            ChartLifecycle.placeholder();
            ConsoleLogger.println("LOGGED OUT: reset the server settings");
            // The host config is reloaded from storage and its versions reset, dropping overrides
            // applied at login.
            ServerAPI.getInstance().getHostConfig().load();
            ServerAPI.getInstance().getHostConfig().resetVersions();
            SmtpConfig.resetInstance();
            TrustStore.destroyInstance();
            AccountTagRegistry.clearInstance();
            TemplateRegistry.reset();
            ConsoleLogger
                    .println("LOGGED OUT: clean up the data format patterns");
            PatternDateFormat.clearCaches();
            LoginFlowController.getInstance().onLoggedOut();
            ConsoleLogger.println("LOGGED OUT: release provisionig features");
            // Provisioning is destroyed after the login flow controller has been told of the
            // logout.
            Provisioning.destroy();
            ThreadDumpMonitor.stop();
            ConsoleLogger.println("LOGGED OUT: run the GC");
            GcInvoker.stop();
            // The collection runs last, after references have been dropped by the steps above.
            GcInvoker.collect();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "run when logged out");
        }
    }

    /**
     * Despite its name, it only reloads the host configuration and reapplies the server overrides;
     * onDisconnected calls it.
     */
    private void resetOrderEntrySettings() {
        ServerAPI session = ServerAPI.getInstance();
        ServerConfig2 config = session.getHostConfig();
        config.load();
        overrideQserverSettings(config);
    }

    public int getLogoutCount() {
        return logoutCount;
    }

    public JFrame getLoginFrame() {
        return loginFrame;
    }

    public WorkspacesFrame getWorkspacesFrame() {
        return workspacesFrame;
    }

    /**
     * Precedence: a visible workspaces frame, then a visible login frame, then the last saved
     * configuration, then the screen helper's; when both frames are visible the workspaces frame
     * wins because it is checked later.
     */
    public GraphicsConfiguration getGraphicsConfiguration() {
        GraphicsConfiguration gc = defaultGraphicsConfig;
        try {
            Component frame = loginFrame;
            if (frame != null && frame.isVisible())
                gc = frame.getGraphicsConfiguration();
            Component fr = workspacesFrame;
            if (fr != null && fr.isVisible())
                gc = fr.getGraphicsConfiguration();
        } catch (Throwable ex) {
            ErrorReporter
                    .report(
                            ex,
                            getClass(),
                            "GUI - obtain the default graphics configuration");
        }
        // Null only when no frame is visible and none was captured, such as before the first login
        // frame is hidden.
        if (gc == null) {
            try {
                gc = ScreenHelper.getInstance().getConfiguration();
            } catch (Throwable ex) {
                ErrorReporter
                        .report(
                                ex,
                                getClass(),
                                "GUI - obtain the default graphics configuration when gc is null");
            }
        }
        return gc;
    }

    public static String getWorkingFolder() {
        return workingFolder;
    }

    /**
     * With working folder "/home/u/" this gives "/home/u/settings/".
     */
    public static String getSettingsFolder() {
        return workingFolder + "settings"
                + File.separator;
    }

    /**
     * The folder of the config_*.xml files; the same as getSettingsFolder.
     */
    public static String getConfigDirectory() {
        return getSettingsFolder();
    }

    public static String getConfigPath() {
        return getSettingsFolder();
    }

    /**
     * Debug output is on in development and test builds, as DEBUG_MODE in
     * overrideQserverSettings.
     */
    public static boolean isDebugMode() {
        return ProductConfig.isDevelOrTest();
    }

    public static boolean isDebugLogEnabled() {
        return ProductConfig.isDevelOrTest();
    }

    /**
     * Uses the location of the code holding this class, decoding only %20; "/opt/app/lib/app.jar"
     * gives "/opt/app/lib/". Requires main to have created the instance.
     */
    public static String getInstallFolder() {
        String path = instance
                .getClass()
                .getProtectionDomain()
                .getCodeSource()
                .getLocation()
                .getPath()
                .replaceAll("%20", " ");
        File jar = new File(path);
        return jar.getParent() + File.separator;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * System.exit does not return normally.
     */
    public static void exitProcess(int status) {
        System.exit(status);
    }

    /**
     * Reports the throwable with the thread name and a final true flag; the thread still ends.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ErrorReporter
                .report(e, getClass(), "uncaught exception in thread " + t.getName(), true);
    }

    public static boolean isGuiMode() {
        if (ProductConfig.isConsoleOrServlet()) {
            return false;
        }
        return true;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Null while logged out, since the WeekendLogout is released at logout.
     */
    public DateTime getWeekendLogout() {
        DateTime logoutAt = null;
        try {
            WeekendLogout current = mainFrame;
            if (current != null) {
                logoutAt = current.getScheduledTime();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "GUI - next wekend logout");
        }
        return logoutAt;
    }

    /**
     * UAT settings are applied first and the developer override second, so in a development or
     * test build with both set, the ServerConfigManager address, port and compression win.
     */
    private void overrideQserverSettings(ServerConfig2 hostConfig) {
        try {
            if (LoginFlowController.getInstance().getEnvironment() == Environment.UAT) {
                overrideUatServer(hostConfig);
            }
            final boolean DEBUG_MODE = ProductConfig.isDevelOrTest();
            // development and test builds use an overridden server address when one is set
            if (DEBUG_MODE && ServerConfigManager.isOverridden()) {
                ServerConfig config = ServerConfigManager.getInstance()
                        .getConfig();
                hostConfig.setPrimary(config.getAddress(), config.getPort());
                hostConfig.setAlternate(config.getAddress(), config.getPort());
                hostConfig.setCompressed(config.getCompression().booleanValue());
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "Override qserver settings");
        }
    }

    /**
     * Whether a restart waits for the next logoff. Nothing in this build asks for one.
     */
    public boolean isRestartPending() {
        return false;
    }


    // Whether settings files are saved to the server by several threads. Nothing in this build sets it.
    private static boolean parallelSaveEnabled = false;

    /**
     * Always false, since nothing in this class changes the field.
     */
    public static boolean isParallelSaveEnabled() {
        return parallelSaveEnabled;
    }

}
