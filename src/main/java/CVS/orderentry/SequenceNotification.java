/*
 * Swing-side task built by the dispatcher to show one popup, with its title, over the parent
 * component supplied by the order entry notificator. The owner is null-checked but not kept.
 */
package CVS.orderentry;

import CVS.ComponentsV2.PopupContent;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class SequenceNotification extends RunnableTask {
    final PopupContent target;
    final String title;

    SequenceNotification(NotificationDispatcher owner, PopupContent target, String title) {
        super();
        this.target = target;
        this.title = title;
        Objects.requireNonNull(owner);
    }

    @Override // CVS.util.RunnableTask
    protected void execute() {
        Component c = OrderEntryNotificator.getInstance().getParentComponent(false);
        this.target.showPopupTitled(c, this.title, true);
    }
}
