/*
 * Plays a WAV file through a Java Sound Clip, and uses the clip's START and STOP line events to
 * drive the SoundTask playing flag. execute starts the clip, then waits until SoundPlayerThread
 * marks the task finished before releasing it. stop and cleanup act only on either side of that
 * finished mark.
 */
package CVS.mapping;

import CVS.util.ErrorReporter;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

class WavSoundTask extends SoundTask
	implements LineListener
{
	private Clip clip;

	public WavSoundTask( Element2 elem2, String wavPath, Component component )
	{
		super( elem2, wavPath, component );
		if( elem2 == null ) {
			throw new NullPointerException();
		}		
	}

	@Override
	public void execute() {
		AudioInputStream localAudioInputStream = null;
		try {
			localAudioInputStream = AudioSystem.getAudioInputStream( new File( getPath() ) );
			clip = AudioSystem.getClip();
			// The listener is attached before open and start so that the START event is not
			// missed.
			clip.addLineListener( this );
			clip.open( localAudioInputStream );
			// Clip.start returns at once, and playback continues on the clip's own thread.
			clip.start();

			while( !isFinished() ) {
				Thread.sleep(100L);
			}
			// release runs cleanup, which closes the clip.
			release();
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "Play WAV sound" );
			if( clip != null ) {
				clip.close();
			}
		} finally {
			// The input stream is closed on both success and failure.
			if( localAudioInputStream != null ) {
				try {
					localAudioInputStream.close();
				} catch( IOException e ) {
				}
			}
		}
	}
	@Override
	public void update( LineEvent paramLineEvent ) {
		// Other line events, such as OPEN and CLOSE, leave the flag unchanged.
		if( paramLineEvent.getType() == LineEvent.Type.STOP ) {
			setPlaying(false);
		} else if( paramLineEvent.getType() == LineEvent.Type.START ) {
			setPlaying(true);
		}
	}
	@Override
	public void stop() {
		if( (clip != null) && (!isFinished()) ) {
			try {
				if( isPlaying() ) {
					// Stopping the clip fires STOP, which clears the playing flag through update.
					// Errors are ignored.
					clip.stop();
				}
			}
			catch( Throwable localThrowable ) {
			}
			return;
		}
	}
	@Override
	public void cleanup() {
		if( (clip != null) && (isFinished()) ) {
			// The listener is removed before stopping, so the flag is cleared here by hand.
			clip.removeLineListener( this );
			if( isPlaying() ) {
				clip.stop();
				setPlaying(false);
			}
			if( clip.isOpen() ) {
				clip.close();
			}
			clip = null;
		}
	}
}
