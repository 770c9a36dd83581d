/*
 * Forwards every action event's command string to the owning DrawGroup's onMenuAction.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;

class CommandActionListener
        extends ActionListenerAdapter {
    final DrawGroup owner;

    CommandActionListener(DrawGroup popup) {
        super();
        this.owner = popup;
    } // ()

    @Override
    public void handleAction(ActionEvent e) {
        owner.onMenuAction(e.getActionCommand());
    } // handleAction()

}
