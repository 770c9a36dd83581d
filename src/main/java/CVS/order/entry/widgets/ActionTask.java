package CVS.order.entry.widgets;

import CVS.util.LargeOperation;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Runs a preview command: "Submit" marks the ticket on the event thread and confirms the preview
 * to its window, "Cancel" dismisses it, and any other command (a field change) refreshes the form
 * from its fields and is handed on to the window.
 */
class ActionTask extends LargeOperation {

    final String command;
    private final Runnable markTicket;
    private final Runnable refresh;
    private final Consumer<Boolean> confirm;
    private final Consumer<String> forward;

    ActionTask(CancelReplaceDialog2 dialog, String command) {
        this(command, dialog::applyUserOrigin, dialog::refreshFields, dialog::setHostBusy, dialog.host::handleAction);
    }

    ActionTask(CancelReplacePanel panel, String command) {
        this(command, panel::markUserEdit, panel::refresh, panel::setSubmitting, panel.dialogHost::handleAction);
    }

    ActionTask(PreviewEQTContent content, String command) {
        this(command, content::getOrder, content::refresh, content::setStatusVisible, content.host::setTitle3);
    }

    ActionTask(String command, Runnable markTicket, Runnable refresh, Consumer<Boolean> confirm,
            Consumer<String> forward) {
        this.command = Objects.requireNonNull(command);
        this.markTicket = markTicket;
        this.refresh = refresh;
        this.confirm = confirm;
        this.forward = forward;
    }

    @Override
    public void prepare() {
        // Only a submitted ticket carries the user's edits onward.
        if ("Submit".equals(command)) {
            markTicket.run();
        }
    }

    @Override
    public void doWork() {
        // The command needs no work off the event thread; complete() dispatches it.
    }

    @Override
    public void complete() {
        if ("Submit".equals(command)) {
            confirm.accept(Boolean.TRUE);
        } else if ("Cancel".equals(command)) {
            confirm.accept(Boolean.FALSE);
        } else {
            refresh.run();
            forward.accept(command);
        }
    }
}
