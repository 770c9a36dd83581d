/*
 * Observer handed to ExtensionsManagerFacade.install. It logs each operation and task event and
 * turns progress into "name...N%" text for an optional StringListener. On failure it marks the
 * config name failed in MdpConfigManager and shows an install-failed message.
 * MdpConfigManager.installExtensions polls isFinished, which taskStopped sets, and releases the
 * observer afterwards.
 */
package CVS.quotes;

import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.LifecycleObject;
import CVS.util.EventReporter;
import CVS.util.LogDestination;

import java.util.HashMap;
import java.util.Objects;

class InstallObserver extends LifecycleObject implements ITaskObserver
{
  final MdpConfigManager owner;
  private IJob job;
  private boolean finished;
  private boolean canceled;
  private String label;
  private StringListener callback;
  private int taskLength;
  private int taskProgress;
  /**
   * Empty until operationStarted, so progress reported before that reads "...N%".
   */
  private String operationName;


  public InstallObserver(MdpConfigManager owner, String label, StringListener callback)
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.label = label;
    this.callback = callback;
    this.finished = false;
    this.operationName = "";
  }


  /**
   * Clearing the callback turns any later progress report into a no-op.
   */
  public void release()
  {
    if (this.isReleased2())
      return;

    this.job = null;
    this.callback = null;
    super.release();
  }


  public void setRestartText(String text)
  {
  }


  public void cancel()
  {
    this.canceled = true;
  }


  public boolean isCanceled()
  {
    return this.canceled;
  }


  public void setJob(IJob job)
  {
    this.job = job;
  }


  public IJob getJob()
  {
    return this.job;
  }


  public void operationStarted(int index, String title)
  {
    EventReporter.report("MDP [" + this.label + "] init - operation started: " + title, this.getClass(),
        LogDestination.LOCAL);
    this.operationName = title;
    this.reportProgress();
  }


  public void operationStopped(int index, String title)
  {
    EventReporter.report("MDP [" + this.label + "] init - operation stopped: " + title, this.getClass(),
        LogDestination.LOCAL);
  }


  /**
   * The mark lets LoginOperation skip its own login-failure message for this name.
   */
  public void operationFailed(int index, String title)
  {
    EventReporter.report("MDP [" + this.label + "] init - operation failed: " + title, this.getClass(),
        LogDestination.LOCAL);
    this.owner.markFailed(this.label);
    HashMap params = new HashMap(1);
    params.put("src", this.label);
    MdpMessages.showMessage(new MdpMessage("id_err_install_failed", params, true));
  }


  public void taskStarted()
  {
    EventReporter.report("MDP [" + this.label + "] init - task started", this.getClass(), LogDestination.LOCAL);
  }


  public void taskStopped()
  {
    EventReporter.report("MDP [" + this.label + "] init - task stopped", this.getClass(), LogDestination.LOCAL);
    this.finished = true;
  }


  /**
   * Values below 0 or above taskLength are dropped. taskLength starts at 0, so before
   * setTaskLength only 0 is accepted.
   */
  public void taskProgress(int progress)
  {
    if (progress < 0)
      return;

    if (progress > this.taskLength)
      return;

    this.taskProgress = progress;
    this.reportProgress();
  }


  /**
   * A negative length is clamped to 0.
   */
  public void setTaskLength(int length)
  {
    this.taskLength = Math.max(length, 0);
  }


  public boolean isFinished()
  {
    return this.finished;
  }


  /**
   * Below the length, the percentage uses integer division: progress 3 of 8 gives 300 / 8 = 37,
   * sent as "name...37%". At or past the length, only the operation name is sent.
   */
  private void reportProgress()
  {
    if (this.callback != null)
    {
      if (this.taskProgress < this.taskLength)
      {
        int progress = this.taskLength == 0 ? 100 : this.taskProgress * 100 / this.taskLength;
        this.callback.onMessage(this.operationName + "..." + progress + "%");
      }
      else
      {
        this.callback.onMessage(this.operationName);
      }

    }
  }
}
