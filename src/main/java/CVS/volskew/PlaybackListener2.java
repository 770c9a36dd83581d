/*
 * Turns the crosshair's play, next and previous buttons on or off in response to named playback
 * events from the owner component.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class PlaybackListener2 implements StringActionListener {

	final VolComponent owner;

	PlaybackListener2(VolComponent owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String name) {

		// Play turns on all three buttons together.
		if (name.equals("Play")) {
			owner.getCrosshair().getPlayButton().setActive(true);
			owner.getCrosshair().getNextButton().setActive(true);
			owner.getCrosshair().getPreviousButton().setActive(true);
		}

		if (name.equals("Next")) {
			owner.getCrosshair().getNextButton().setActive(true);
		}

		if (name.equals("Previous")) {
			owner.getCrosshair().getPreviousButton().setActive(true);
		}

		if (name.equals("Next Disabled")) {
			owner.getCrosshair().getPreviousButton().setActive(false);
		}

		if (name.equals("Previous Disabled")) {
			owner.getCrosshair().getNextButton().setActive(false);
		}

		// Stop turns off all three buttons and also resets the source control to ErisSource.NONE,
		// the same reset VolSkewPanel.destroy performs.
		if (name.equals("Stop")) {
			owner.getCrosshair().getPlayButton().setActive(false);
			owner.getCrosshair().getNextButton().setActive(false);
			owner.getCrosshair().getPreviousButton().setActive(false);
			owner.getCrosshair().getController().getSourceControl()
					.setSource(ErisSource.NONE);
		}

	}
}
