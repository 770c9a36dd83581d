/*
 * Shows a warning with a don't-show-again checkbox over the active window. A ticked box hands the
 * message key to MdpMessages.disableMessage.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.CheckedMessageWindow;
import CVS.ComponentsV2.dialogs.IconType;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class MdpDisableableMessageTask extends RunnableTask {

    final MdpMessage message;

    MdpDisableableMessageTask(MdpMessage msg) {
        this.message = msg;
    }

    @Override
    public void execute() {
        // Ticking the checkbox stores the message id so it is not shown again
        CheckedMessageWindow cmb = new CheckedMessageWindow(IconType.Warning,
                message.getText(), true,
                Messages.getMessage("MDP", "id_dont_show_again"),
                false);
        cmb.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("General", "Warning"), true);

        // The checkbox is read before destroy, while the window still holds its state.
        if (cmb.isChecked()) {
            MdpMessages.disableMessage(message.getKey());
        }
        cmb.destroy();
    }
}
