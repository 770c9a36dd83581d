package CVS.contentpanes;

import CVS.util.RunnableTask;
import CVS.workspace.ResourceDescriptor;

import java.util.Objects;

/**
 * Builds, on the Swing thread, the pane of the new type under the given name; the factory keeps it until it is opened.
 */
class SyncAdapter extends RunnableTask {

	final CVSModulesFactory owner;
	private final ResourceDescriptor frameInfo;

	SyncAdapter(CVSModulesFactory owner, ResourceDescriptor frameInfo) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.frameInfo = frameInfo;
	}

	@Override
	protected void execute() {
		owner.createFrame(frameInfo);
	}
}
