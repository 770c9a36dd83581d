package CVS.workspace;

import CVS.crashreport.UploadJob;
import CVS.util.ProgressDialog;

import java.awt.Component;

/**
 * Runs the browser log upload off the event thread behind a progress dialog.
 */
class LogUploadThread extends ProgressDialog
{
    private final BrowserLogUploader owner;

    LogUploadThread(BrowserLogUploader owner, Component parent, UploadJob uploader)
    {
        super(parent, uploader);
        this.owner = owner;
    }

    @Override
    protected void doWork()
    {
        owner.handleUploadResult(this);
    }
}
