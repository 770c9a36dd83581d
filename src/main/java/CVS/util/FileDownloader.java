/*
 * Copies the bytes at a URL into a local file and reports the outcome as a DownloadResult rather
 * than throwing. After release both fields are null, so download then returns a failure result.
 */
package CVS.util;

import CVS.LifecycleObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Simple utility that downloads a file
 * from the specified URL using {@link URL} object
 * and saves it to the local file system.
 */
public class FileDownloader extends LifecycleObject {

    private URL url;
    private File destination;

    public FileDownloader(URL url, File destination) {
        this.url = url;
        this.destination = destination;
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        url = null;
        destination = null;

        super.release();
    }

    public DownloadResult download() {
        if(url == null)
            return new DownloadResult(this, false, "URL not specified");

        if(destination == null)
            return new DownloadResult(this, false, "Destination not specified");

        String file_name = destination.getAbsolutePath();

        // The destination is opened after the URL stream and is overwritten, not appended to;
        // try-with-resources closes both streams even when the copy fails.
        try(
                BufferedInputStream in = new BufferedInputStream(url.openStream());
                FileOutputStream file = new FileOutputStream(file_name)
        ) {
            int buffer_size = 1024;
            byte data[] = new byte[buffer_size];
            int count;
            while ((count = in.read(data, 0, buffer_size)) != -1) {
                file.write(data, 0, count);
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "File - download from " + url);
            return new DownloadResult(this, false, e.getMessage());
        }

        return new DownloadResult(this, true, null);
    }
}
