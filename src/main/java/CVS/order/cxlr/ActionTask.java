package CVS.order.cxlr;

import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Runs a button command of the cancel/replace preview: on "Submit" the ticket is prepared and the
 * preview confirmed to its window, "Cancel" dismisses it, and any other command is handed to the
 * window.
 */
class ActionTask extends LargeOperation {
    final CancelReplaceOrderPreview owner;
    final String command;

    ActionTask(CancelReplaceOrderPreview owner, String command) {
        this.owner = Objects.requireNonNull(owner);
        this.command = Objects.requireNonNull(command);
    }

    @Override
    public void prepare() {
        if ("Submit".equals(command)) {
            owner.prepareTicket();
        }
    }

    @Override
    public void doWork() {
        // The command needs no work off the event thread; complete() dispatches it.
    }

    @Override
    public void complete() {
        if ("Submit".equals(command)) {
            owner.setBusy(true);
        } else if ("Cancel".equals(command)) {
            owner.setBusy(false);
        } else {
            owner.host.handleAction(command);
        }
    }
}
