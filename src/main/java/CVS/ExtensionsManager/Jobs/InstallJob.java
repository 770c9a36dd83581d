package CVS.ExtensionsManager.Jobs;

import CVS.ExtensionsManager.DownloadManager;
import CVS.ExtensionsManager.ExtensionsAPI;
import CVS.ExtensionsManager.ExtensionsManager;
import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.LoggingUtility;
import CVS.ExtensionsManager.Windows.RegistryUtilities;
import CVS.OperatingSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs one add-in version: downloads its package (operation 1), then installs it (operation
 * 2). A zip package is unpacked into the add-in's folder under the cache folder; a Windows
 * installer (.msi or .exe) is run and waited for; any other file stays in the cache. The version is
 * then recorded as installed.
 */
public class InstallJob implements IJob, DownloadManager.Progress {

    private final ExtensionsAPI.AddIn addIn;
    private final File cacheDir;
    private volatile ITaskObserver gui;
    private volatile boolean canceled;
    private volatile int length;

    public InstallJob(ExtensionsAPI.AddIn addIn, String cacheDirPath) {
        this.addIn = addIn;
        this.cacheDir = new File(cacheDirPath);
    }

    @Override
    public void attachGUI(ITaskObserver observer) {
        gui = observer;
    }

    @Override
    public void detachGUI() {
        gui = null;
    }

    @Override
    public int getJobLength() {
        return length;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean canceled() {
        return canceled;
    }

    @Override
    public void started(int lengthKilobytes) {
        length = lengthKilobytes;
        ITaskObserver g = gui;
        if (g != null) g.setTaskLength(lengthKilobytes);
    }

    @Override
    public void advanced(int doneKilobytes) {
        ITaskObserver g = gui;
        if (g != null) g.taskProgress(doneKilobytes);
    }

    @Override
    public boolean isCanceled() {
        ITaskObserver g = gui;
        return canceled || (g != null && g.isCanceled());
    }

    /** Downloads and installs; false when a step failed, after telling the observer. */
    public boolean run() {
        int operation = ExtensionsManager.OPERATION_DOWNLOAD;
        String name = addIn.getId() + " " + addIn.getVersion();
        try {
            started(operation, "Downloading " + name);
            File file = DownloadManager.getInstance().download(addIn, this);
            stopped(operation, "Downloaded " + name);
            if (isCanceled()) throw new IOException("Installation canceled");

            operation = ExtensionsManager.OPERATION_INSTALL;
            started(operation, "Installing " + name);
            install(file);
            RegistryUtilities.setInstalledVersion(addIn.getId(), addIn.getVersion());
            LoggingUtility.getInstance().writeEvent("Installed " + name);
            stopped(operation, "Installed " + name);
            return true;
        } catch (Throwable t) {
            LoggingUtility.getInstance().writeException("Installing " + name + " failed", t);
            ITaskObserver g = gui;
            if (g != null) g.operationFailed(operation, t.getMessage() == null ? t.toString() : t.getMessage());
            return false;
        }
    }

    private void started(int operation, String message) {
        ITaskObserver g = gui;
        if (g != null) g.operationStarted(operation, message);
    }

    private void stopped(int operation, String message) {
        ITaskObserver g = gui;
        if (g != null) g.operationStopped(operation, message);
    }

    private void install(File file) throws IOException, InterruptedException {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".zip")) {
            unzip(file, new File(cacheDir, addIn.getId()));
        } else if (name.endsWith(".msi") || name.endsWith(".exe")) {
            if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
                throw new IOException(file.getName() + " installs on Windows only");
            }
            ProcessBuilder installer = name.endsWith(".msi")
                    ? new ProcessBuilder("msiexec", "/i", file.getPath(), "/passive")
                    : new ProcessBuilder(file.getPath());
            int exit = installer.inheritIO().start().waitFor();
            if (exit != 0) throw new IOException(file.getName() + " ended with code " + exit);
        }
    }

    private static void unzip(File zip, File target) throws IOException {
        target.mkdirs();
        String root = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("Bad entry in " + zip + ": " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    Files.copy((InputStream) in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
