/*
 * Runnable task that calls save on its IconConfig when the context runs it.
 */
package CVS.icons;

import CVS.util.RunnableTask;

class SaveConfigTask extends RunnableTask {

	final IconConfig owner;

	SaveConfigTask(IconConfig owner) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.save();
	}

}
