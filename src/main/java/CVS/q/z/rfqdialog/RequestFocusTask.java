/*
 * Moves keyboard focus into the panel's entry fields; PlaceRfqPanel queues it with invokeLater
 * from beforeShow.
 */
package CVS.q.z.rfqdialog;

import CVS.util.RunnableTask;

import java.util.Objects;

class RequestFocusTask extends RunnableTask {

    final PlaceRfqPanel panel;

    RequestFocusTask(PlaceRfqPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.entry.requestFocus();
    }
}
