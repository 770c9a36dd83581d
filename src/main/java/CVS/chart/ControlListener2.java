package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Shows the playback control's events on the playback panel. The control reports a start as
 * onPlay, a stop as onPause, a pause as onStepForward and a resume as onStepBack.
 */
class ControlListener2 extends LifecycleObject implements PlaybackListener2 {
	private PlaybackPanel panel;

	ControlListener2(PlaybackPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		panel = null;
		super.release();
	}

	@Override
	public void onPlay() {
		PlaybackPanel p = panel;
		if (p != null) {
			p.resume();
		}
	}

	@Override
	public void onPause() {
		PlaybackPanel p = panel;
		if (p != null) {
			p.pause();
		}
	}

	@Override
	public void onStepForward() {
		PlaybackPanel p = panel;
		if (p != null) {
			p.pauseToggleOnly();
		}
	}

	@Override
	public void onStepBack() {
		PlaybackPanel p = panel;
		if (p != null) {
			p.resumeToggleOnly();
		}
	}

	@Override
	public void onSpeedChanged(int value) {
		PlaybackPanel p = panel;
		if (p != null) {
			p.setSpeed(value);
		}
	}

	@Override
	public void onFrameChanged(int value) {
		PlaybackPanel p = panel;
		if (p != null) {
			p.setFrame(value);
		}
	}
}
