/*
 * Task that creates the owner's browser and then queues buildLayout as a separate later task, so
 * the layout is built only after createBrowser has returned.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class ReloadTask extends RunnableTask {

    final BodyHTMLPane owner;

    ReloadTask(BodyHTMLPane owner) {
        super();

        /* assert */ Objects.requireNonNull(owner);

        this.owner=owner;
    }

    @Override
    protected void execute() {
        owner.createBrowser();

        SwingUtils.invokeLater(() -> owner.buildLayout());
    }
}
