package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Asynchronous task which scrolls the list.
 */
class ScrollTick extends RunnableTask {

	/**
	 * The thread, which launches this task.
	 */
	final ScrollThread thread;
	
	/**
	 * Constructor.
	 * @param thread ScrollThread the tick's thread.
	 */
	ScrollTick(ScrollThread thread) {
		super();
		Objects.requireNonNull(thread);
		this.thread = thread;
	}

	/**
	 * Run scroll task.
	 */
	@Override
	public void execute() {
		// Each tick sends one scroll notification with the button's label.
		thread.owner.notifyListeners();
	}
	
}
