package CVS.q.u.v.bws;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.dom.connection.ContingentOrderInfo;

/**
 * Listener of the group controls: button commands go to the panel's handleAction, a new combo
 * selection becomes the group the monitor shows and updates the buttons.
 */
class GroupButtonListener
        implements StringActionListener, ValueListener {

    final GroupControlsPanel panel;

    GroupButtonListener(GroupControlsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String command) {
        panel.handleAction(command);
    }

    /**
     * The combo sends its selected item here when the selection changes: the monitor then shows
     * the orders and positions of that group.
     */
    @Override
    public void putObject(String name, Object value) {
        ContingentOrderInfo group = (ContingentOrderInfo) value;
        panel.context.getModel().getQuotes().setSelectedItem(group);
        panel.context.getModel().refresh();
        panel.updateButtons(group);
    }

    @Override
    public void putString(String name, String value) {
        // the combo is not editable
    }

    @Override
    public void putBoolean(String name, boolean value) {
        // popup visibility is of no interest
    }
}
