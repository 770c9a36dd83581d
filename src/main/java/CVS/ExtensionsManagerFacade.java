/*
 * Lazily created single instance that wraps the extensions manager. Construction reads
 * ExtensionsConfig and builds the listener; the manager is created only when a server address
 * exists and the config's enabled flag is true. Otherwise, or on any error, enabled ends false and
 * manager stays null. Operations that use the manager return early when disabled, so manager is
 * reached only once it was built. Callers set a callback, then call startInitThread, whose thread
 * runs startup initialization; results come back through ExtensionsListener to the callback, and a
 * startup failure clears enabled. A callback set after initialization finishes is not notified.
 */
package CVS;

import CVS.ExtensionsManager.ExtensionsAPI;
import CVS.ExtensionsManager.ExtensionsManager;
import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.LoggingUtility;
import CVS.ExtensionsManager.Windows.RegistryUtilities;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.awt.Component;

public class ExtensionsManagerFacade
{
    ExtensionsManager manager;
    ExtensionsConfig environment;
    InitCallback callback;
    ExtensionsListener listener;
    boolean enabled;

    private static ExtensionsManagerFacade instance = null;

    private ExtensionsManagerFacade()
    {
        enabled = false;

        try
        {
            // Enabled is set first so that each early return and the catch block must turn it off
            // explicitly.
            enabled = true;

            listener = new ExtensionsListener(this);
            environment     = new ExtensionsConfig(this);

            // The address is checked before the enabled flag, so a missing address produces the
            // address message even when the config also disables the manager.
            if (environment.getServerAddress() == null)
            {
                enabled = false;

                ConsoleLogger.println("[EM] Server Address is null. The ExtensionsManager will be unavailable. Please check the settings\\config_extensions.xml file.");
                return;
            } else if (!environment.enabled)
            {
                enabled = false;
                ConsoleLogger.println("[EM] The ExtensionsManager is disabled for this distribution.");
                return;
            }

            // Environment and listener are attached right after creation, before startInitThread
            // can run initialization.
            manager = new ExtensionsManager();
            manager.setEnvironment(environment);
            manager.setListener(listener);
        } catch (Throwable t)
        {
            enabled = false;

            ErrorReporter.report(t, ExtensionsManagerFacade.class, "Exception on initializing Extensions Manager module");
        }
    }

    public static ExtensionsManagerFacade getInstance()
    {
        if (instance == null)
            instance = new ExtensionsManagerFacade();

        return instance;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void startInitThread()
    {
        // When disabled, no thread is started and no callback will ever fire.
        if (!isEnabled())
            return;
        try
        {
            StartupWaitingThread startupWaitingThread = new StartupWaitingThread(this);
            startupWaitingThread.start();
        }
        catch (Throwable t)
        {
            // Failures creating or starting the thread are only logged, so enabled stays true.
            LoggingUtility.getInstance().writeException(t);
        }
    }

    public void showDialog(Component component, Boolean updatesAvailable)
    {
        if (!isEnabled())
            return;
        manager.showDialog(component, updatesAvailable);
    }

    public void install(String addInID, ITaskObserver observer)
    {
        if (!isEnabled())
            return;

        // A null id or observer is ignored without any notice to the caller.
        if (addInID != null && observer != null )
            manager.install(addInID, observer);
    }

    /**
     * Return true if the addin is installed and still supported by the server.
     * <br/>
     * When the manager is not enabled only the registry is checked. Otherwise, if the server connection
     * was not established yet, a connection attempt is made first (loadServerSettings with offline mode off).
     * Without a server connection, or in offline mode, false is returned.
     * @param addinId The unique addin ID.
     * @return true if the addin is installed, false otherwise.
     */
    public boolean isInstalled(final String addinId)
    {
        if (addinId == null || addinId.length() == 0)
            return false;

        // In this branch manager is null, so only the registry can be consulted.
        if (!isEnabled())
        {
            return RegistryUtilities.isInstalledInRegistry(addinId);
        }

        try
        {
            // On anything other than Windows the answer is false before any server contact.
            if (!OperatingSystem.detect().equals(OperatingSystem.WINDOWS))
                return false;

            // At most one connection attempt is made per call, and only when no connection exists
            // yet.
            if (!ExtensionsAPI.get().wasServerConnectionEstablished())
            {
                LoggingUtility.getInstance().writeEvent(getClass().getSimpleName() + ".isInstalled(" + addinId + "). Server connection NOT established yet. Trying to connect server now.");
                ExtensionsAPI.get().loadServerSettings(environment, false);

                LoggingUtility.getInstance().logInstalledAddIns();
            }

            // The connection state is read again because the attempt above may have failed.
            if (!ExtensionsAPI.get().wasServerConnectionEstablished() || ExtensionsAPI.get().isOfflineMode())
            {
                final String message = getClass().getSimpleName() + ".isInstalled(" + addinId +"). Could not check if the addin with id=" + addinId + " is installed because the server connection could not be established.";
                LoggingUtility.getInstance().writeEvent(message);
                return false;
            }

            // Both conditions are required: present in the registry and still supported according
            // to the server.
            return RegistryUtilities.isInstalledInRegistry(addinId) && ExtensionsAPI.get().isInstalledAddinStillSupported(addinId);
        }
        catch (Throwable t)
        {
            // Any failure is reported and treated as not installed.
            ErrorReporter.report(t, getClass());
            return false;
        }
    }

    public void setCallback(InitCallback callback)
    {
        if (!isEnabled())
            return;
        this.callback = callback;
    }
}
