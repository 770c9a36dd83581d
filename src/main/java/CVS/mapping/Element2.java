package CVS.mapping;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.util.HashMap;

/**
 * Process-wide sound player. Each sound becomes a wav or mp3 task that one player thread plays in
 * turn; the thread stops itself after 10 idle seconds and the next sound starts a new one.
 */
final class Element2
{
	private static final Element2 instance = new Element2();

	private SoundPlayerThread player;
	/** the last task of each sound name, as the callers gave it */
	private final HashMap<String, SoundTask> tasks = new HashMap<String, SoundTask>();

	private Element2() {
	}

	static Element2 getInstance() {
		return instance;
	}

	public void play( String name ) {
		play( name, 0, null );
	}

	public void play( String name, Component component ) {
		play( name, 0, component );
	}

	/**
	 * Queues the sound. A positive duration cuts it after that many seconds; the task also stops
	 * when the component is hidden. Names that resolve to no wav or mp3 file are ignored.
	 */
	public void play( String name, int duration, Component component ) {
		String path = resolvePath( name );
		if( path == null ) {
			return;
		}
		SoundTask task = path.toLowerCase().endsWith( ".mp3" )
			? new Mp3SoundTask( this, path, component )
			: new WavSoundTask( this, path, component );
		task.setDuration( duration );
		synchronized( tasks ) {
			tasks.put( name, task );
		}
		synchronized( Element2.class ) {
			if( player == null || player.isFinished() ) {
				player = new SoundPlayerThread( this, "Sound Player" );
				player.start();
			}
			player.enqueue( task );
		}
	}

	/**
	 * True while the last sound queued under this name has not finished.
	 */
	public boolean isPlaying( String name ) {
		synchronized( tasks ) {
			SoundTask task = tasks.get( name );
			if( task == null ) {
				return false;
			}
			if( task.isFinished() ) {
				tasks.remove( name );
				return false;
			}
			return true;
		}
	}

	/**
	 * Called by the idle player thread, under the class lock, just before it ends.
	 */
	void releasePlayer() {
		player = null;
	}

	/**
	 * File path of a sound: a file or settings path, else a sound bundled with the application.
	 */
	private static String resolvePath( String name ) {
		if( name == null || name.length() == 0 ) {
			return null;
		}
		String uri = ( name.startsWith( "settings/sounds/" ) || new File( name ).isFile() )
			? SoundFiles.toAudioUri( name )
			: SoundFiles.loadApplicationSound( name );
		return uri == null ? null : new File( URI.create( uri ) ).getAbsolutePath();
	}
}
