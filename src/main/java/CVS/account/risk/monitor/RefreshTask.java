package CVS.account.risk.monitor;

import CVS.util.ScheduledTask;

import java.util.Objects;

//=================================================================
class RefreshTask extends ScheduledTask
	{
	long interval;

	final AccountRiskMonitorPanel owner;

	//=================================================================
	public RefreshTask(AccountRiskMonitorPanel owner, long interval)
		{
      Objects.requireNonNull(owner);
		this.owner = owner;
		this.interval = interval;
		}

	//=================================================================
	@Override
	public void execute()
		{
		// When emailing is disabled the tick is skipped, but the timer keeps running and resumes
		// work when emailing is enabled again.
		if(!owner.settings.isSendEmailEnabled())
         return;

		owner.buildMenus();
		}
	}
