package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Scrolls an ItemListView when one of its scroll buttons fires; the command is the button's label.
 */
class ScrollButtonListener implements StringActionListener {
    final ItemListView owner;

    ScrollButtonListener(ItemListView owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.scrollByButton(command);
    }
}
