/*
 * Dialog lifecycle object that owns a browser registration and a scheduled task.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;

class ManagedDialog extends LifecycleObject
{
    private FlaggedBrowserDescriptor registration;
    private DialogTask task;

    @Override
    public void release()
    {
        // Makes release idempotent: a second call does nothing.
        if (isReleased2())
            return;

        // The task is cancelled first so that it cannot run closeRegistration after the dialog is
        // gone.
        task.cancelSafely();

        if (registration != null)
            closeRegistration();

        super.release();
    }

    public void closeRegistration()
    {
        BrowserHelper.cleanUpFor(registration);
        // Clearing the field keeps release from cleaning the same registration twice.
        registration = null;
    }
}
