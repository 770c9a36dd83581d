package CVS.order.entry.widgets;

/**
 * The ActionTask of the classic cancel/replace dialog.
 */
class LargeActionTask extends ActionTask {

    LargeActionTask(CancelReplaceDialog dialog, String command) {
        super(command, dialog::applyUserOrigin, dialog::applyChanges, dialog::setHostVisible, dialog.dialogHost::handleAction);
    }
}
