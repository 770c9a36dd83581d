/*
 * Base for one queued sound: a file path, an optional component that must be visible before
 * playback and may stop it once hidden, and a duration in seconds. The playing and finished flags
 * are volatile because the playback thread writes them while SoundPlayerThread polls them.
 */
package CVS.mapping;

import CVS.util.SafeTask;

import java.awt.Component;

abstract class SoundTask extends SafeTask
{
	private String path;
	/**
	 * Seconds to play. Zero, the default, means play to the end.
	 */
	private int duration;
	private volatile boolean playing;
	private volatile boolean finished;
	private Component component;
	
	public SoundTask( Element2 elem2, String path, Component component ) {
		if( elem2 == null ) {
			throw new NullPointerException();
		}
		this.path = path;
		this.component = component;
	}
	@Override
	public void release() {
		// release is idempotent, so repeated calls do nothing after the first.
		if( isReleased2() ) {
			return;
		}
		super.release();

		setPlaying( false );

		// cleanup sees the flag already cleared, then the path and component are dropped.
		cleanup();

		path = null;
		component = null;
	}
	public void setDuration( int duration ) {
		this.duration = duration;
	}
	public int getDuration() {
		return duration;
	}
	protected void setPlaying( boolean playing ) {
		this.playing = playing;
	}
	public boolean isPlaying() {
		return playing;
	}
	public String getPath() {
		return path;
	}
	public void markFinished() {
		finished = true;
	}
	protected boolean isFinished() {
		return finished;
	}
	public boolean isComponentShowing() {
		// A task with no component counts as showing, and this includes a task after release.
		return component == null ? true : component.isShowing();
	}
	protected void waitUntilVisible() {
		if( component == null ) {
			return;
		}
		while( !component.isVisible() ) {
			try {
				Thread.sleep( 100 );
			}
			catch( Throwable localThrowable) {
				// An interrupt ends the wait early, and playback goes ahead.
				return;
			}
		}
	}
	public abstract void stop();
	public abstract void cleanup();
}
