/*
 * Bold button that opens the actions-by-other-users dialog and labels itself with the size of the
 * account filter in OrderEntrySettings. The label is set at construction and refreshed after the
 * dialog reports a save. The button listens to its own fire events and stops listening on dispose.
 */
package CVS.orderentry.notifications;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

class OtherUsersActionsButton extends ComponentButton implements StringActionListener {
    OtherUsersActionsButton() {
        super("usernames");
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        updateLabel();
        addFireListener(this);
    }

    @Override // CVS.ComponentsV2.ComponentButton
    public void dispose() {
        removeFireListener(this);
        super.dispose();
    }

    @Override // CVS.ComponentsV2.listener.StringActionListener
    public void actionPerformed(String action) {
        // Each click builds a fresh dialog. isSaved is read once showPopupOnTop returns, and the
        // dialog is destroyed whether or not it saved.
        NotificationsFromOtherUsersDialog dialog = new NotificationsFromOtherUsersDialog();
        dialog.setTitle(Messages.getMessage("OrderEntry", "Actions by other users"));
        dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        if (dialog.isSaved()) {
            updateLabel();
        }
        dialog.destroy();
    }

    private void updateLabel() {
        try {
            int size = OrderEntrySettings.getInstance().getAccountFilter().size();
            // An empty filter shows the localized "All"; otherwise the label shows the count, so
            // three accounts show "3". Errors are reported and leave the previous label unchanged.
            if (size == 0) {
                setText(Messages.getMessage("OrderEntry", "All"));
            } else {
                setText("" + size);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
