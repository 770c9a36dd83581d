/*
 * Plays an MP3 file with JLayer's AdvancedPlayer and keeps the SoundTask playing flag in step
 * through Mp3PlaybackListener. execute plays the file, then waits until SoundPlayerThread marks
 * the task finished before releasing it. stop and cleanup act only on either side of that finished
 * mark.
 */
package CVS.mapping;

import CVS.util.ErrorReporter;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.player.advanced.AdvancedPlayer;

class Mp3SoundTask extends SoundTask
{
	private AdvancedPlayer player;

	public Mp3SoundTask( Element2 elem2, String mp3Path, Component component ) {
		super( elem2, mp3Path, component );
		if( elem2 == null ) {
			throw new NullPointerException();
		}		
	}
	@Override
	public void execute() {
		FileInputStream localFileInputStream = null;
		try {
			localFileInputStream = new FileInputStream( getPath() );
			BufferedInputStream bis = new BufferedInputStream( localFileInputStream );
			player = new AdvancedPlayer( bis );
			player.setPlayBackListener( new Mp3PlaybackListener(this) );

			// AdvancedPlayer.play decodes until the stream ends or stop is called, and only then
			// does the wait loop below run.
			player.play();

			while( !isFinished() ) {
				Thread.sleep( 100L );
			}
			// release runs cleanup, which closes the player.
			release();
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "Play MP3 sound" );
			if( localFileInputStream != null ) {
				try {
					localFileInputStream.close();
				} catch( IOException e ) {
				}
			}
		}
	}
	@Override
	public void stop() {
		// Stops only a sound that is still playing and not yet marked finished. Errors from the
		// player are ignored.
		if( (player != null) && (!isFinished()) ) {
			try {
				if( isPlaying() ) {
					player.stop();
				}
			}
			catch( Throwable localThrowable ) {
			}
			return;
		}
	}
	@Override
	public void cleanup() {
		if( (player != null) && (isFinished()) ) {
			// The listener is removed first so that stopping here raises no finish callback, which
			// is why the flag is then cleared by hand.
			player.setPlayBackListener( null );
			if( isPlaying() ) {
				player.stop();
				setPlaying( false );
			}
			player.close();
			player = null;
		}
	}	
}
