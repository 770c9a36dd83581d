/*
 * Lazily created single audio state that starts at volume 1.0, disabled and not ready, with a
 * PlaybackLock and an empty list. getSharedInstance goes through getInstance, so both return the
 * same object.
 */
package CVS.mapping;

import java.util.ArrayList;

class AudioState
{
	private static volatile AudioState instance;
	private double volume;
	private boolean enabled;
	private PlaybackLock lock;
	private ArrayList queue;
	private boolean ready;
	
	private AudioState() {
		this.volume = 1.0D;
		this.enabled = false;
		this.lock = new PlaybackLock();
		this.queue = new ArrayList();
		this.ready = false;
	}
	static AudioState getInstance() {
		if (instance == null) {
			instance = new AudioState();
		}
		return instance;
	}
	static AudioState getSharedInstance() {
		if (instance == null) {
			instance = AudioState.getInstance();
		}
		return instance;
	}
	public void enable() {
		enabled = true;
	}
}
