/*
 * Closes the owning QuotesPanel through requestClose when the button pane reports an action named
 * "Ok"; any other action name is ignored.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.StringActionListener;

class ConfirmAction implements StringActionListener {
    final QuotesPanel panel;

    ConfirmAction(QuotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String name) {
        if (name.equals("Ok")) {
            this.panel.requestClose();
        }
    }
}
