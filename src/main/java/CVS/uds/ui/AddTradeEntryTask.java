package CVS.uds.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Adds one entry to the UDS history on the "UDS" context.
 */
class AddTradeEntryTask extends RunnableTask {

	final UdsManager manager;
	private final UdsEntry entry;

	AddTradeEntryTask(UdsManager manager, UdsEntry entry) {
		this.manager = Objects.requireNonNull(manager);
		this.entry = entry;
	}

	@Override
	protected void execute() {
		manager.addEntry(entry);
	}
}
