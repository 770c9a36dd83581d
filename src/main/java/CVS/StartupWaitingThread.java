/*
 * Waiting thread shown at startup that runs the manager's initialization off the caller's thread
 * and acts as its task observer, turning job and operation events into its status message. setJob
 * attaches a job and takes its length, and taskProgress appends a percentage to the message, but
 * only while operation 1 is current. Operation start, stop and fail events replace the message. If
 * initialization throws, the facade is marked disabled and the listener's failure path runs.
 */
package CVS;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.ExtensionsManager.LoggingUtility;
import CVS.i18n.Messages;

import java.util.Objects;

class StartupWaitingThread extends WaitingThread implements ITaskObserver
{
    private int taskLength;
    private int progress;
    private int state;

    private IJob job;
    final ExtensionsManagerFacade owner;

    public StartupWaitingThread(ExtensionsManagerFacade owner)
    {
        super(Messages.getMessage("General", "starting_up_extensions_manager")); //translate messages
        Objects.requireNonNull(owner);
        this.owner = owner;
        enableLogo();
        this.setName("EM-STARTUP-WaitingThread");
    }

    @Override
    public void doWork()
    {
        try
        {
            // Manager is non-null here because startInitThread starts this thread only while the
            // facade is enabled.
            owner.manager.initAtStartup(this);
        } catch (Throwable t)
        {
            LoggingUtility.getInstance().writeException("EM initialization FAILED in QST. EM is NOT available.", t);
            // Enabled is cleared before notifying, so a callback that checks isEnabled already
            // sees the facade as unavailable.
            owner.enabled = false;
            owner.listener.onInitFail(t);
        }
    }

    public void taskStarted()
    {
    }

    public void taskStopped()
    {
    }

    public void taskProgress(int value)
    {
        // Values outside 0..taskLength are ignored. For example, value 50 with length 200 gives
        // (50 * 100) / 200 = 25 percent.
        if (value < 0 || value > taskLength)
            return;
        // calculate the percentage and then set it
        int percent = (int) (((double) value * 100.0) / ((double) taskLength));
        // Progress is stored even when the percentage is not displayed.
        progress = value;
        // the percentage is only shown for operation 1
        if (state != 1)
            return;
        String message = this.getMessage();
        if (message != null)
        {
            // Text from the first "..." onward is replaced, so "Downloading...25%" becomes
            // "Downloading...30%". A message that begins with "..." keeps only the new percentage.
            int cutPoint = message.indexOf("...");
            if (cutPoint >= 0)
                message = message.substring(0, cutPoint);
            this.setMessage(message + "..." + percent + "%");
        }
    }

    /**
     * Sets the task's length.
     */
    public void setTaskLength(int taskLength)
    {
        this.taskLength = taskLength;
    }

    public void operationStarted(int operationId, String message)
    {
        // The id becomes the state that taskProgress checks, and progress restarts from zero for
        // the new operation.
        this.state = operationId;
        progress = 0;
        if (message != null && message.length() > 0)
            this.setMessage(message);
        else
            this.setMessage("...");
    }

    public void operationStopped(int operationId, String message)
    {
        if (message != null && message.length() > 0)
            this.setMessage(message);
        else
            this.setMessage("...");
    }

    public void operationFailed(int operationId, String message)
    {
        if (message != null && message.length() > 0)
            this.setMessage(Messages.getMessage("General", "operation_failed") + ": " + message);
        else
            this.setMessage("...");
    }

    public void setRestartText(String message)
    {
        // do nothing
    }

    public IJob getJob()
    {
        return job;
    }

    public void setJob(IJob job)
    {
        // The previous job is detached first so it stops reporting to this observer.
        if (this.job != null)
        {
            this.job.detachGUI();
            this.job = null;
        }
        this.job = job;
        // Length comes from the new job, or 0 when the job is cleared, and bounds the values
        // taskProgress accepts.
        this.taskLength = job != null ? job.getJobLength() : 0;
        this.progress = 0;
        if (job != null)
            job.attachGUI(this);
    }

    public void cancel()
    {
        // Does nothing when no job is attached.
        if (job != null)
            job.cancel();
    }

    public boolean isCanceled()
    {
        return job.canceled();
    }
}
