package CVS.contentpanes;

import CVS.util.RunnableTask;
import CVS.workspace.ResourceDescriptor;

import java.util.Objects;

/**
 * Builds, on the Swing thread, the pane registered under a static name; the factory keeps it until it is opened.
 */
class ApiBase extends RunnableTask {

	final CVSModulesFactory owner;
	private final ResourceDescriptor frameInfo;

	ApiBase(CVSModulesFactory owner, ResourceDescriptor frameInfo) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.frameInfo = frameInfo;
	}

	@Override
	protected void execute() {
		owner.createFrame(frameInfo);
	}
}
