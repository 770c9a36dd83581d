package CVS.chart;

import java.awt.Image;

/**
 * Play/pause cell of the playback panel. It shows the pause image while playing and the play image
 * while paused, and a click pauses or resumes the replay.
 */
class PlayToggleButton extends ImageCell {
	private final PlaybackPanel panel;
	private final Image playImage;
	private final Image pauseImage;
	private PlayState state;

	public PlayToggleButton(PlaybackPanel panel) {
		this(panel, panel.loadImage("Play"), panel.loadImage("Pause"));
	}

	private PlayToggleButton(PlaybackPanel panel, Image playImage, Image pauseImage) {
		super(panel, playImage, 30, 30);
		this.panel = panel;
		this.playImage = playImage;
		this.pauseImage = pauseImage;
		this.state = PlayState.PAUSE;
	}

	public void setState(PlayState state) {
		this.state = state;
		setImage(state == PlayState.RESUME ? pauseImage : playImage);
	}

	public PlayState getState() {
		return state;
	}

	@Override
	protected void onActivated() {
		// stepBack pauses the control and stepForward resumes it; the control's listener then sets
		// the state shown here.
		if (state == PlayState.RESUME) {
			panel.stepBack();
		} else {
			panel.stepForward();
		}
	}
}
