/*
 * Wraps one setContentPane call on an ExternalFrame as a deferred task. Only the frame is
 * null-checked; the content pane is passed through unchecked.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class ShowContentTask extends RunnableTask {

    final AbstractContentPane content;
    final ExternalFrame frame;

    ShowContentTask(ExternalFrame frame, AbstractContentPane content) {
        this.content = content;
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public void execute() {
        frame.setContentPane(content);
    }

}
