package CVS.contract;

import CVS.util.ScheduledTask;

/** <b>Timer task expiring the owning settings cache record.</b>
  */

class ExpiryTask extends ScheduledTask
{
  final SettingsCache owner;

  ExpiryTask(SettingsCache owner)
  {
    this.owner = owner;
  }

  @Override
  public void execute()
  {
    // Cleared first so expire does not cancel the task that is running it.
    owner.expiryTask = null;
    owner.expire();
  }
}
