/*
 * Carries a priority and the shared AudioState. dispatch enables that state only when a lock has
 * been set, and the constructor sets the lock to null.
 */
package CVS.mapping;

public class SoundRequest
{
	private PlaybackLock lock;
	private byte priority;
	private AudioState state;
	
	protected SoundRequest( byte priority ) {
		this.state = AudioState.getSharedInstance();
		this.lock = null;
		this.priority = priority;
	}
	public void dispatch() {
		if (lock != null)
			state.enable();
	}
}
