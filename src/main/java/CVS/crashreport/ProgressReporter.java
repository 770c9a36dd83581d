/*
 * Timer task that copies an ArchiveTask's current percentage to an optional progress listener each
 * time it runs; ArchiveTask schedules it every second while zipping and removes it when done.
 */
package CVS.crashreport;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ProgressReporter extends ScheduledTask
{
    private UploadProgress listener;
    final ArchiveTask owner;


    ProgressReporter(ArchiveTask owner, UploadProgress listener)
    {
        this.owner = Objects.requireNonNull(owner);
        this.listener = listener;
    }


    @Override
    public void execute()
    {
        if (listener != null)
        {
            listener.setProgress(owner.getProgress());
        }
    }
}
