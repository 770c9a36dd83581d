/*
 * Timer task for a SoundNotifier: on each tick it checks the pending flag and, if it is set, plays
 * the sound event once through SoundsManager.
 */
package CVS.account.risk.monitor;

import CVS.mapping.SoundsManager;
import CVS.util.ScheduledTask;

import java.util.Objects;

//=================================================================
class SoundNotifierTask extends ScheduledTask
	{
	final SoundNotifier owner;

	//=================================================================
	SoundNotifierTask(SoundNotifier owner)
		{
      Objects.requireNonNull(owner);
		this.owner = owner;
		}
	
	//=================================================================
	@Override
	public void execute()
		{
		// The plain get is a cheap early exit; getAndSet below clears the flag atomically, so a
		// trigger racing with this tick either plays now or leaves the flag set for the next tick.
		if(!owner.pending.get())
			return;

		// several triggers between two ticks play the sound only once
		if( owner.pending.getAndSet(false) )		
			SoundsManager.getInstance().playEvent( owner.soundPlayer );
		}
	}
