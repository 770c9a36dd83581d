/*
 * One repeat step of a held scroll button: ScrollThread posts it to the event thread, where it
 * notifies the button's listeners.
 */
package CVS.ComponentsV2.scroll;

import CVS.util.RunnableTask;

import java.util.Objects;

class ScrollStepTask extends RunnableTask {
	
	final ScrollThread thread;
	
	ScrollStepTask(ScrollThread thread) {
		super();
		
		Objects.requireNonNull(thread);
		this.thread = thread;
	}

	@Override
	public void execute() {
		this.thread.button.notifyScrollListeners();
	}

}
