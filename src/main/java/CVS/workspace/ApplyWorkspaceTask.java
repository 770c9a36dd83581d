package CVS.workspace;

import CVS.util.RunnableTask;
import load.descriptors.Descriptor;

/**
 * Task that applies a descriptor to the content of an already open frame and sets its title.
 */
class ApplyWorkspaceTask extends RunnableTask {

    final AbstractContentPane content;
    final Descriptor descriptor;
    final String title;

    ApplyWorkspaceTask(final MobileDesktopFrameManager mobileAppDesktopFrameManager, final AbstractContentPane content, final Descriptor descriptor, String title) {

        // Only content, descriptor and title are kept by the task.
        super();
        this.content = content;
        this.descriptor = descriptor;
        this.title = title;
    }

    @Override
    protected void execute() {

        content.onAddAction(descriptor);
        content.setTitle(title);
    }
}
