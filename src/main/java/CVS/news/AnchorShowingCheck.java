package CVS.news;

import java.awt.Component;

/**
 * Ready while the anchor is still on screen, so notes waiting for the login frame are dropped once
 * that frame has gone.
 */
class AnchorShowingCheck implements ReadyCheck {
	private final Component anchor;

	AnchorShowingCheck(Component anchor) {
		this.anchor = anchor;
	}

	@Override
	public boolean isReady() {
		return anchor.isShowing();
	}
}
