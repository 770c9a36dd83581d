/*
 * Connects an MP3 player's start and finish events to the owning Mp3SoundTask's playing flag,
 * which SoundPlayerThread polls.
 */
package CVS.mapping;

import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;

class Mp3PlaybackListener extends PlaybackListener
{
	final Mp3SoundTask task;
	
	Mp3PlaybackListener( Mp3SoundTask paramMp3SoundTask )
	{
		if( paramMp3SoundTask == null ) {
			throw new NullPointerException();
		}		
		this.task = paramMp3SoundTask;
	}
	public void playbackStarted( PlaybackEvent paramPlaybackEvent ) {
		this.task.setPlaying( true );
	}

	public void playbackFinished( PlaybackEvent paramPlaybackEvent ) {
		this.task.setPlaying( false );
	}
}
