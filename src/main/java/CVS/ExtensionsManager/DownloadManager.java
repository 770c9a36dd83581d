package CVS.ExtensionsManager;

import CVS.ExtensionsManager.ExtensionsManager.IEnvironment;
import CVS.ExtensionsManager.Windows.RegistryUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Downloads the packages of the add-ins into the cache folder, one file per add-in version, so a
 * version is fetched once. In the background it fetches, at each interval, the new versions of
 * the add-ins installed here, ready to be installed without waiting.
 */
public class DownloadManager {

    /** Told how a download goes; the download stops when it is canceled. */
    public interface Progress {

        void started(int lengthKilobytes);

        void advanced(int doneKilobytes);

        boolean isCanceled();
    }

    private static final DownloadManager instance = new DownloadManager();

    private IEnvironment environment;
    private Timer timer;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void setEnvironment(IEnvironment environment) {
        this.environment = environment;
    }

    private synchronized IEnvironment environment() {
        if (environment == null) throw new IllegalStateException("The extensions environment is not set");
        return environment;
    }

    /** Runs the background download from that date on, then every interval; a second call replaces the first. */
    public synchronized void scheduleBackgroundTask(Date start, long repeatMillis) {
        if (timer != null) timer.cancel();
        timer = new Timer("EM-background-download", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                downloadUpdates();
            }
        }, start, repeatMillis);
        LoggingUtility.getInstance().writeEvent("Background download from " + start + " every " + repeatMillis / 60000L + " min");
    }

    /** Fetches the catalogue anew and downloads the versions newer than the installed ones. */
    void downloadUpdates() {
        try {
            ExtensionsAPI api = ExtensionsAPI.get();
            api.loadServerSettings(environment(), false);
            if (!api.wasServerConnectionEstablished()) return;
            for (ExtensionsAPI.AddIn addIn : api.getAddIns()) {
                String installed = RegistryUtilities.getInstalledVersion(addIn.getId());
                if (installed != null && !installed.equals(addIn.getVersion())) {
                    download(addIn, null);
                }
            }
        } catch (Throwable t) {
            LoggingUtility.getInstance().writeException("Background download failed", t);
        }
    }

    /** Where the package of that add-in version is kept. */
    public File getCachedFile(ExtensionsAPI.AddIn addIn) {
        String path = addIn.getUrl().getPath();
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        return new File(environment().getCacheDirPath(), addIn.getId() + "-" + addIn.getVersion() + extension);
    }

    /**
     * The package of that add-in version, downloaded unless the cache has it already.
     *
     * @param progress told of the download, or null
     */
    public File download(ExtensionsAPI.AddIn addIn, Progress progress) throws IOException {
        File file = getCachedFile(addIn);
        if (file.isFile()) return file;
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        URLConnection connection = addIn.getUrl().openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        try {
            if (connection instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " from " + addIn.getUrl());
            }
            long length = connection.getContentLengthLong();
            if (progress != null) progress.started(length < 0 ? 0 : (int) (length / 1024));
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (progress != null && progress.isCanceled()) throw new IOException("Download canceled");
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null) progress.advanced((int) (done / 1024));
                }
            }
            if (length >= 0 && done != length) throw new IOException("Download of " + addIn.getUrl() + " ended after " + done + " of " + length + " bytes");
            if (!part.renameTo(file)) throw new IOException("Cannot write " + file);
            LoggingUtility.getInstance().writeEvent("Downloaded " + addIn.getUrl() + " to " + file);
            return file;
        } finally {
            part.delete();
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }
}
