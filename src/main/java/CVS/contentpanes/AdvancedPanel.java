package CVS.contentpanes;

import CVS.util.RunnableTask;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;

import java.util.Objects;

/**
 * Builds an online pane of a restored workspace on the Swing thread and gives it its saved title.
 */
class AdvancedPanel extends RunnableTask {

	final CVSModulesFactory owner;
	private final ResourceDescriptor frameInfo;
	private final String title;

	AdvancedPanel(CVSModulesFactory owner, ResourceDescriptor frameInfo, String title) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.frameInfo = frameInfo;
		this.title = title;
	}

	@Override
	protected void execute() {
		AbstractContentPane pane = owner.createFrame(frameInfo);
		if (pane != null)
			pane.setTitle(title);
	}
}
