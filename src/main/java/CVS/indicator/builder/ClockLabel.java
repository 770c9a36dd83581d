package CVS.indicator.builder;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of a toolbar's buttons to the toolbar's listeners.
 */
class ClockLabel implements StringActionListener {

	final IconToolBar toolbar;

	ClockLabel(IconToolBar toolbar) {
		this.toolbar = Objects.requireNonNull(toolbar);
	}

	@Override
	public void actionPerformed(String command) {
		toolbar.fireAction(command);
	}
}
