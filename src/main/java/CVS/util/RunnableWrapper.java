/*
 * Adapts a plain Runnable into a RunnableTask, so NamedRunner can queue it with error reporting.
 */
package CVS.util;

import java.util.Objects;

class RunnableWrapper extends RunnableTask {
	
	final Runnable runnable;
	
	RunnableWrapper(NamedRunner runner, Runnable runnable) {
		this.runnable = runnable;
		Objects.requireNonNull(runner);
	}
	@Override
	protected void execute() {
		runnable.run();
	}

}
