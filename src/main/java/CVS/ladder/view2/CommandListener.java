/*
 * Passes ladder commands to the view's display timer, whether they arrive as a plain string or as
 * an ActionEvent's action command. Both paths first move focus to the contract field and start the
 * timer, so a change to one method belongs in the other as well.
 */
package CVS.ladder.view2;

import java.awt.event.ActionEvent;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

class CommandListener extends ActionListenerAdapter implements StringActionListener {

    final PriceLadderPane view;

    CommandListener(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    public void actionPerformed(String command) {
        view.contractField.requestFocus();
        view.startDisplayTimer();
        view.displayTimer.handleCommand(command);
    }

    @Override
    public void handleAction(ActionEvent e) {
        view.contractField.requestFocus();
        view.startDisplayTimer();
        view.displayTimer.handleCommand(e.getActionCommand());
    }

}
