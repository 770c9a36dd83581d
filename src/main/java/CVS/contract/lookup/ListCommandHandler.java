package CVS.contract.lookup;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Runs the Space key ("selection": toggles the focused row) and the selection menu's commands on
 * a SelectableList.
 */
class ListCommandHandler implements StringActionListener {
    final SelectableList owner;

    ListCommandHandler(SelectableList owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("selection")) {
            int index = this.owner.getLeadSelectionIndex();
            if (index >= 0 && index < this.owner.getModel().getSize()) {
                this.owner.selectIndex(index, false);
            }
        } else if (command.equals("select_all")) {
            this.owner.selectAllItems();
        } else if (command.equals("unselect_all")) {
            this.owner.clearSelectedItems();
        } else if (command.equals("invert_selection")) {
            this.owner.invertSelection();
        }
    }
}
