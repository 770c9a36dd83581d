/*
 * Worker thread started by IconButton on each press; every 100 ms it checks the button's pressed
 * flag and fires the action if it is still set.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.WorkerThread;

import java.util.Objects;

class PressWatcher extends WorkerThread {

    final IconButton button;

    PressWatcher(IconButton button, String header) {
	super(header);
	Objects.requireNonNull(button);
	this.button = button;
    }

    @Override
    public void doWork() {
	while (button.pressed) {
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException exc) {
	    }
	    // The flag is checked again after the sleep, so a release during the wait fires no extra
	    // action.
	    if (button.pressed) {
		button.fireAction();
	    }
	}
    }

}
