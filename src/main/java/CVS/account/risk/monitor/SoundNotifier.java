/*
 * Coalesces alert sounds. trigger only raises the pending flag, and only while the notifier is not
 * released and sound is enabled in the AlertsSettings. A SoundNotifierTask, scheduled on its own
 * timer group at construction, plays the sound through soundPlayer when it finds the flag set.
 * release cancels the task and clears the flag.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.mapping.SoundEvent;
import CVS.util.RandomSource2;
import CVS.util.TimerRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

//=======================================================================
class SoundNotifier extends LifecycleObject
	{
	private final AlertsSettings settings;
	private final SoundNotifierTask timerTask;
	final SoundEvent soundPlayer;
	final AtomicBoolean pending;

	//=======================================================================
	public SoundNotifier(AlertsSettings settings, SoundEvent soundPlayer)
		{
		this.settings = settings;
		this.soundPlayer = soundPlayer;
		this.timerTask = new SoundNotifierTask(this);
		this.pending = new AtomicBoolean(false);

		String timerName ="ARM - Sound Notification - " + RandomSource2.getInstance().nextInt(1001);
		TimerRegistry.getInstance().getGroup(timerName).schedule(timerTask, 0, 500);
		
		}

	//=========================================================
	@Override
	protected void release()
		{
		if(isReleased2())
			return;

		timerTask.cancelSafely();
		pending.set(false);
		super.release();
		}

	//=========================================================
	public void trigger()
		{
		if(isReleased2())
			return;

		// Sound is checked at trigger time, so switching sound off blocks new triggers, but a flag
		// raised earlier still plays.
		if(!settings.isSound())
			return;

		pending.set(true);
		}
	}
