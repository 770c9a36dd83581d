/*
 * Re-installs an ExternalFrame's content as its opaque content pane and validates the frame. Focus
 * is restored only when the frame is active. Does nothing once the frame is closed.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class ShowFrameTask extends RunnableTask {

    final ExternalFrame frame;

    ShowFrameTask(ExternalFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public void execute() {
        if(frame.closed) {
            return;
        }

        frame.content.setOpaque(true);
        frame.setContentPane(frame.content);
        frame.validate();

        if(frame.isActive()) {
            frame.content.restoreFocus();
        }
    }

}
