/*
 * Wraps one setContentPane call on an ExternalFrame2 as a deferred task. Only the owner is
 * null-checked; the content pane is passed through unchecked.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class ApplyContentTask extends RunnableTask {

    final AbstractContentPane content;
    final ExternalFrame2 owner;

    ApplyContentTask(ExternalFrame2 owner, AbstractContentPane content) {
        this.content = content;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.setContentPane(content);
    }

}
