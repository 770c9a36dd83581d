/*
 * Task that stores a key, a row list and a colour phase, and on execute passes them to the owner's
 * applyRow, so that call runs whenever the task is executed rather than when it is created.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

class DeferredCall extends RunnableTask {
	private String key;

	private ObjectList item;

	private ColorRole phase;

	final RowModel owner;

	public DeferredCall(RowModel owner, String key, ObjectList item, ColorRole phase) {
		super();
		// Only owner is required; key, item and phase are passed through to applyRow as given,
		// including null.
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.key = key;
		this.item = item;
		this.phase = phase;
	}

	@Override
	public void execute() {
		owner.applyRow(key, item, phase);
	}
}
