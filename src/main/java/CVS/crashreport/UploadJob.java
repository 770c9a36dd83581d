/*
 * Runs the manual log upload: it zips the chosen files into an archive, uploads it over SFTP, then
 * deletes the archive and any Spark.zip beside it, moving the progress listener through the ZIP
 * and DISPOSE states. It registers with UploadHub when built and unregisters on release, unless a
 * listener is still partway through an upload. In that case the upload methods unregister at their
 * end once the job has been released. The busy flag, set by cancel, makes the remaining zip and
 * upload steps return early.
 */
package CVS.crashreport;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.io.File;

public class UploadJob extends LifecycleObject
{

    private MessageSink owner;
    private UploadProgress listener;

    private boolean busy;
    private ArchiveTask zipTask;
    private SftpUploader uploadTask;
    private TechSupportPanel callback;
    /**
     * Result of the last uploadArchive run; it keeps its earlier value, false at first, when that
     * step is skipped.
     */
    private boolean uploadSucceeded;


    public UploadJob(MessageSink owner)
    {
        this.owner = owner;
        this.listener = null;
        this.busy = false;
        uploadSucceeded = false;
        this.zipTask = null;
        this.uploadTask = null;
        UploadHub.getInstance().addListener(this);
    }


    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }

        owner = null;

        if (zipTask != null)
        {
            zipTask.release();
            zipTask = null;
        }

        if (uploadTask != null)
        {
            uploadTask.release();
            uploadTask = null;
        }

        // A listener in any other state means an upload is still running; unregistering is then
        // left to the end of upload or uploadWithResult.
        boolean b = listener == null || listener.currentState() == UploadState.DISPOSE;
        if (b)
        {
            UploadHub.getInstance().removeListener(this);
            listener = null;
        }

        super.release();
    }


    public void cancel()
    {
        // busy becomes true only if a zip or upload is in progress; the running step stops through
        // its own cancel, and the later steps of upload see busy and return.
        busy = zipTask != null || uploadTask != null;
        if (zipTask != null)
        {
            zipTask.cancel();
        }
        if (uploadTask != null)
        {
            uploadTask.cancel();
        }
    }

    void setCallback(TechSupportPanel callback)
    {
        this.callback = callback;
    }

    /**
     * Steps run synchronously and in order on the calling thread; the archive is deleted whether
     * or not the upload succeeded.
     */
    public void upload(UploadProgress listener, String archivePath, ObjectListView files)
    {
        this.listener = listener;

        zipCrashFolder(files, archivePath, listener);
        uploadArchive(archivePath, listener);

        if (listener != null)
        {
            listener.enterState(UploadState.DISPOSE);
        }

        File crashLog = new File(archivePath);
        if (crashLog.exists())
        {
            crashLog.delete();
        }


        // Directory of the archive, including the trailing separator: for C:\tmp\logs.zip this is
        // C:\tmp\, so Spark.zip is looked for there. With no separator, lastIndexOf gives -1 and
        // the path is empty.
        String path = archivePath.substring
            (0, archivePath.lastIndexOf(File.separatorChar) + 1);
        File sparkLogs = new File(path + "Spark.zip");
        if (sparkLogs.exists() && !sparkLogs.delete())
        {
            // The new exception carries no cause; a failed delete is reported but does not stop
            // the job.
            ErrorReporter.report(new Exception(), this.getClass(),
                "INFO: Spark logs not deleted (after manual or automatic upload).");
        }


        if (listener != null)
        {
            listener.exitState(UploadState.DISPOSE);
        }

        // Cleared for the next call, whether or not cancel ran.
        busy = false;
        if (isReleased2())
        {
            UploadHub.getInstance().removeListener(this);
            listener = null;
        }
    }

    /**
     * Uploads the given files directly, with no zip step. While busy it returns false without
     * uploading, after telling the callback to disable retry.
     */
    public boolean uploadWithResult(UploadProgress listener, ObjectListView files)
    {
        if (busy)
        {
            if (callback != null)
            {
                callback.setRetryDisabled(busy);
            }
            return false;
        }

        this.listener = listener;

        this.uploadTask = new SftpUploader(this.owner, files, listener);
        boolean ok = this.uploadTask.uploadLogs();

        if (this.uploadTask != null)
        {
            this.uploadTask.release();
        }
        this.uploadTask = null;


        // DISPOSE is entered and left straight away, since this path has no archive to delete.
        if (listener != null)
        {
            listener.enterState(UploadState.DISPOSE);
        }

        if (listener != null)
        {
            listener.exitState(UploadState.DISPOSE);
        }

        busy = false;
        if (isReleased2())
        {
            UploadHub.getInstance().removeListener(this);
            listener = null;
        }

        return ok;
    }


    private void zipCrashFolder(ObjectListView files, String archivePath, UploadProgress listener)
    {
        if (busy)
        {
            return;
        }
        this.listener = listener;

        zipTask = new ArchiveTask(files, archivePath, listener);
        zipTask.zipFiles();
        if (zipTask != null)
        {
            zipTask.release();
        }
        zipTask = null;
    }


    private void uploadArchive(String zipPath, UploadProgress listener)
    {
        if (busy)
        {
            return;
        }

        this.listener = listener;

        uploadTask = new SftpUploader(owner, zipPath, listener);
        uploadSucceeded = uploadTask.uploadLogs();
        if (uploadTask != null)
        {
            uploadTask.release();
        }
        uploadTask = null;
    }


    public void finish()
    {
        if (listener != null)
        {
            listener.reset();
        }
    }

    public boolean isUploadSuccessful()
    {
        return uploadSucceeded;
    }


}
