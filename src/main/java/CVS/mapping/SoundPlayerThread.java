/*
 * Worker that plays queued SoundTasks one at a time. Each task is handed to the "Sound Player"
 * context to run. The thread waits until the task reports playing, lets it run for its duration or
 * to its end, then marks it finished so the task's own execute loop can release it. After 10
 * seconds with an empty queue it calls releasePlayer on its Element2 and exits. enqueue locks this
 * thread and then the queue, and the idle check locks Element2.class and then this thread.
 */
package CVS.mapping;

import CVS.collections.Queue2;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.WorkerThread;

import java.util.Iterator;

final class SoundPlayerThread extends WorkerThread
{
	private Queue2 queue = new Queue2();
	/**
	 * Updated on each enqueue and after each finished sound, so the 10-second idle limit counts
	 * from the later of the two.
	 */
	private long lastActivity = System.currentTimeMillis();
	final Element2 manager;

	public SoundPlayerThread( Element2 manager, String name )
	{
		super( name );
		if( manager == null ) {
			throw new NullPointerException();
		}		
		this.manager = manager;
	}
	@Override
	protected void doWork()
	{
		try {
			while( !isFinished() ) {
				// idle with an empty queue for 10 seconds: release the player and stop
				synchronized( Element2.class ) {
					synchronized( this ) {
						if( (queue.size() == 0) && (System.currentTimeMillis() - lastActivity >= 10000L) ) {
							manager.releasePlayer();
							break;
						}
					}
				}

				SoundTask localBasicSounds = null;
				synchronized( queue ) {
					localBasicSounds = (SoundTask) queue.pop();
				}
				if( localBasicSounds != null ) {
					// Blocks while the task's component is not visible, polling every 100 ms.
					localBasicSounds.waitUntilVisible();
					ContextRegistry localContext = ContextRegistry.getOrCreateInstance();
					final SoundTask task = localBasicSounds;
					localContext.getContext( "Sound Player" ).submit( new RunnableTask() {
						@Override
						protected void execute() {
							task.run();
						}
					} );
					// The thread waits here, with no time limit, until the task reports that it
					// has started.
					while( !localBasicSounds.isPlaying() ) {
						Thread.sleep(100L);
					}
					// Duration is in seconds, so 5 gives a window of 5000 ms, checked every 100
					// ms. Zero or less waits until playback ends on its own.
					int duration = localBasicSounds.getDuration() * 1000;
					
					if(duration > 0)
					{
						long t1 = System.currentTimeMillis();
						while( System.currentTimeMillis() - t1 < duration ) {
							Thread.sleep(100L);
							// The window ends early if playback stops or the task's component is
							// no longer showing. The sound is stopped only if it is still playing.
							if( !localBasicSounds.isPlaying() || !localBasicSounds.isComponentShowing() )
								break;
						}
						if(localBasicSounds.isPlaying())
							localBasicSounds.stop();
					} else {
						while( localBasicSounds.isPlaying() ) {
							Thread.sleep(100L);
						}
					}
					lastActivity = System.currentTimeMillis();
					// markFinished releases the task's execute loop, which then frees the player
					// or clip.
					localBasicSounds.markFinished();
				}
				Thread.sleep(100L);
			}
		} catch( InterruptedException ie ) {
			ErrorReporter.report( ie, getClass(), "Basic Sound Player thread" );
		}
		// Reached both on idle exit and on interrupt.
		queue.destroy();
	}
	public synchronized void enqueue( SoundTask basicSounds )
	{
		if( basicSounds == null )
			return;
		synchronized( queue ) {
			queue.push( basicSounds );
		}
		lastActivity = System.currentTimeMillis();
	}
	/**
	 * Matches a path exactly against every queued task. Tasks with a null path never match.
	 */
	private synchronized boolean isQueued( String path ) {
		Iterator it = queue.iterator();
		while( it.hasNext() ) {
			SoundTask localBasicSounds = (SoundTask) it.next();
			String mp3Path = localBasicSounds.getPath();
			if( (mp3Path != null) && ( mp3Path.equals( path )) ) {
				return true;
			}
		}
		return false;
	}
}
