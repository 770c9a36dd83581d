package CVS.ExtensionsManager;

import CVS.ExtensionsManager.Windows.RegistryUtilities;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The log of the extensions manager. Once the folder of the logs is known it also goes to
 * extensions_manager.log there.
 */
public class LoggingUtility {

    private static final LoggingUtility instance = new LoggingUtility();

    public final Logger LOGGER = Logger.getLogger("ExtensionsManager");

    private String logsDir;

    private LoggingUtility() {
    }

    public static LoggingUtility getInstance() {
        return instance;
    }

    /** Adds the log file in that folder; later calls with the same folder do nothing. */
    public synchronized void setLogsDir(String dir) {
        if (dir == null || dir.equals(logsDir)) return;
        try {
            new File(dir).mkdirs();
            FileHandler handler = new FileHandler(new File(dir, "extensions_manager.log").getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
            logsDir = dir;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot write the log in " + dir, e);
        }
    }

    public void writeEvent(String message) {
        LOGGER.log(Level.INFO, message);
    }

    public void writeException(Throwable t) {
        LOGGER.log(Level.SEVERE, String.valueOf(t), t);
    }

    public void writeException(String message, Throwable t) {
        LOGGER.log(Level.SEVERE, message, t);
    }

    /** Logs each add-in the server offers with the version installed here. */
    public void logInstalledAddIns() {
        StringBuilder sb = new StringBuilder("Add-ins:");
        for (ExtensionsAPI.AddIn addIn : ExtensionsAPI.get().getAddIns()) {
            String installed = RegistryUtilities.getInstalledVersion(addIn.getId());
            sb.append("\n  ").append(addIn.getId()).append(": available ").append(addIn.getVersion())
                    .append(", installed ").append(installed == null ? "no" : installed);
        }
        writeEvent(sb.toString());
    }
}
