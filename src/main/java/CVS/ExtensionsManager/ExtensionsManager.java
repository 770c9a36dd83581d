package CVS.ExtensionsManager;

import CVS.ExtensionsManager.Jobs.IJob;
import CVS.ExtensionsManager.Jobs.InstallJob;
import CVS.ExtensionsManager.Windows.RegistryUtilities;

import java.awt.Component;
import java.util.List;

/**
 * The add-in manager: at start it reads the catalogue of the add-in server and, when the
 * distribution allows it, updates the installed add-ins; on request it installs an add-in, telling
 * an observer how the task goes, and shows the dialog of the add-ins.
 */
public class ExtensionsManager {

    /** Operation of reaching the server and reading its catalogue. */
    public static final int OPERATION_CONNECT = 0;
    /** Operation of downloading a package; its progress is told in kilobytes. */
    public static final int OPERATION_DOWNLOAD = 1;
    /** Operation of installing a downloaded package. */
    public static final int OPERATION_INSTALL = 2;

    /**
     * Follows a task of the manager: taskStarted, then for each operation operationStarted and
     * operationStopped (or operationFailed), and taskStopped at the end in every case.
     */
    public interface ITaskObserver {

        void taskStarted();

        void taskStopped();

        /** The progress of the running operation, against the task length. */
        void taskProgress(int value);

        void setTaskLength(int length);

        void operationStarted(int operationId, String message);

        void operationStopped(int operationId, String message);

        void operationFailed(int operationId, String message);

        /** The text that asks the user to restart once an update is installed. */
        void setRestartText(String text);

        IJob getJob();

        void setJob(IJob job);

        /** Asks the task to stop. */
        void cancel();

        boolean isCanceled();

        void release();
    }

    /** Told how the start of the manager ended. */
    public interface IListener {

        /** @param updatesAvailable whether add-ins were updated, so the terminal must restart */
        void onInitComplete(boolean updatesAvailable);

        void onInitFail(Throwable t);
    }

    /** Where the manager works and what the distribution allows. */
    public interface IEnvironment {

        /** The ids of the add-ins of this distribution; null for all that the server offers. */
        List getAvailableExtensionsList();

        /** The URL of the server's catalogue. */
        String getServerAddress();

        /** The folder of the downloaded packages and unpacked add-ins. */
        String getCacheDirPath();

        String getLogsDirPath();

        /** The version of the terminal. */
        String getVersion();

        /** The operating system's key. */
        String getOS();

        /** Whether installed add-ins are updated at start. */
        boolean isAutoUpdateEnabled();

        boolean isBackgroundDownloadEnabled();
    }

    private IEnvironment environment;
    private IListener listener;

    public synchronized void setEnvironment(IEnvironment environment) {
        this.environment = environment;
        LoggingUtility.getInstance().setLogsDir(environment.getLogsDirPath());
        DownloadManager.getInstance().setEnvironment(environment);
    }

    public synchronized void setListener(IListener listener) {
        this.listener = listener;
    }

    synchronized IEnvironment getEnvironment() {
        if (environment == null) throw new IllegalStateException("The extensions environment is not set");
        return environment;
    }

    /**
     * Reads the server's catalogue and, with auto-update on, installs the new versions of the
     * installed add-ins; then tells the listener whether any was. Runs on the calling thread; a
     * failure is thrown.
     */
    public void initAtStartup(ITaskObserver observer) {
        IEnvironment env = getEnvironment();
        ExtensionsAPI api = ExtensionsAPI.get();
        boolean updated = false;
        observer.taskStarted();
        try {
            observer.operationStarted(OPERATION_CONNECT, "Connecting to the extensions server");
            api.loadServerSettings(env, false);
            LoggingUtility.getInstance().logInstalledAddIns();
            observer.operationStopped(OPERATION_CONNECT, api.wasServerConnectionEstablished()
                    ? "Connected to the extensions server" : "Working offline");
            if (api.wasServerConnectionEstablished() && env.isAutoUpdateEnabled()) {
                for (ExtensionsAPI.AddIn addIn : api.getAddIns()) {
                    String installed = RegistryUtilities.getInstalledVersion(addIn.getId());
                    if (installed != null && !installed.equals(addIn.getVersion()) && runJob(addIn, observer)) {
                        updated = true;
                    }
                }
            }
        } finally {
            observer.taskStopped();
        }
        IListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) l.onInitComplete(updated);
    }

    /**
     * Installs the latest version of the add-in on a thread of its own and returns at once; the
     * observer hears taskStopped when it ends, installed, up to date or failed.
     */
    public void install(String addinId, ITaskObserver observer) {
        IEnvironment env = getEnvironment();
        Thread thread = new Thread(() -> {
            ExtensionsAPI api = ExtensionsAPI.get();
            observer.taskStarted();
            try {
                if (!api.wasServerConnectionEstablished()) {
                    observer.operationStarted(OPERATION_CONNECT, "Connecting to the extensions server");
                    api.loadServerSettings(env, false);
                    observer.operationStopped(OPERATION_CONNECT, "");
                }
                ExtensionsAPI.AddIn addIn = api.getAddIn(addinId);
                if (!api.wasServerConnectionEstablished()) {
                    observer.operationFailed(OPERATION_CONNECT, "The extensions server cannot be reached");
                } else if (addIn == null) {
                    observer.operationFailed(OPERATION_CONNECT, "The add-in " + addinId + " is not available");
                } else if (addIn.getVersion().equals(RegistryUtilities.getInstalledVersion(addinId))) {
                    LoggingUtility.getInstance().writeEvent(addinId + " " + addIn.getVersion() + " is installed already");
                } else {
                    runJob(addIn, observer);
                }
            } catch (Throwable t) {
                LoggingUtility.getInstance().writeException("Installing " + addinId + " failed", t);
                observer.operationFailed(OPERATION_CONNECT, String.valueOf(t.getMessage()));
            } finally {
                observer.taskStopped();
            }
        }, "EM-install-" + addinId);
        thread.setDaemon(true);
        thread.start();
    }

    private boolean runJob(ExtensionsAPI.AddIn addIn, ITaskObserver observer) {
        InstallJob job = new InstallJob(addIn, getEnvironment().getCacheDirPath());
        observer.setJob(job);
        job.attachGUI(observer);
        try {
            return job.run();
        } finally {
            job.detachGUI();
        }
    }

    /**
     * Shows the add-ins with their installed and available versions, where the user installs them.
     *
     * @param checkForUpdates whether the server's catalogue is read anew first
     */
    public void showDialog(Component parent, Boolean checkForUpdates) {
        if (Boolean.TRUE.equals(checkForUpdates) || !ExtensionsAPI.get().wasServerConnectionEstablished()) {
            ExtensionsAPI.get().loadServerSettings(getEnvironment(), false);
        }
        new ExtensionsDialog(this, parent).setVisible(true);
    }
}
