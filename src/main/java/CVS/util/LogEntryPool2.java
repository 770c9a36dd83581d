/*
 * Recycles Profiler objects for one LogManager. Obtain reuses a pooled one or builds a new one,
 * then attaches the writer. Release resets and stacks it, and drain resets every pooled one before
 * destroying the stack.
 */
package CVS.util;

import CVS.collections.ObjectStack;

import java.util.Objects;

class LogEntryPool2 {

	private ObjectStack pool;
	final LogManager log;

	public LogEntryPool2(LogManager manager) {
		Objects.requireNonNull(manager);
		this.log = manager;
		this.pool = new ObjectStack();
	}

	public synchronized void drain() {
		Profiler pooled;
		// Pop yields null once the stack is empty, which ends the loop.
		while ((pooled = (Profiler) this.pool.pop()) != null) {
			pooled.reset();
		}

		this.pool.destroy();
	}

	public synchronized Profiler obtain(SyncedLogWriter writer) {
		Profiler pooled = (Profiler) this.pool.pop();
		if (pooled == null) {
			pooled = new Profiler(this.log);
		}

		pooled.attach(writer);
		return pooled;
	}

	public synchronized void release(Profiler pooled) {
		pooled.reset();
		this.pool.push(pooled);
	}
}
