/*
 * Uploads browser logs as a large operation for a MaintenancePane: prepare disables the pane's
 * upload button, doWork creates an uploader bound to the pane, uploads and releases it, and
 * complete re-enables the button.
 */
package CVS.M.panels;

import CVS.util.LargeOperation;
import CVS.workspace.BrowserLogUploader;

import java.util.Objects;

class MaintenancePaneTask extends LargeOperation {
    final MaintenancePane pane;

    MaintenancePaneTask(MaintenancePane owner) {
        super();
        Objects.requireNonNull(owner);
        pane = owner;
    }

    @Override
    public void prepare() {
        pane.disableUploadButton();
    }


    @Override
    public void doWork() {
        BrowserLogUploader uploader = new BrowserLogUploader(pane);
        uploader.upload();
        uploader.release();
    }


    @Override
    public void complete() {
        pane.enableUploadButton();
    }
}
