/*
 * Turns string button actions from the frame limit dialog's button pane into a result: "Ok" marks
 * the dialog confirmed, "Cancel" marks it unconfirmed, both hide the dialog, and any other string
 * is ignored.
 */
package CVS.M.frame;

import CVS.ComponentsV2.listener.StringActionListener;

class DialogActionListener implements StringActionListener {
    final FrameLimitDialog dialog;

    DialogActionListener(FrameLimitDialog dialog) {
        if (dialog == null)
            throw new NullPointerException();

        this.dialog = dialog;
    }

    public void actionPerformed(String action) {
        if (action.equals("Cancel")) {
            dialog.confirmed = false;
            dialog.setVisible(false);
        } else if (action.equals("Ok")) {
            dialog.confirmed = true;
            dialog.setVisible(false);
        }
    }
}
