package CVS.stocks.search;

import CVS.ComponentsV2.listener.TextListener;

import java.util.Objects;

/**
 * Tells the exchange shortcuts bar when a shortcut was chosen, so it passes the selected group on
 * to its listeners.
 */
class GroupShortcutListener implements TextListener {

    final ExchangeShortcutsBar owner;

    GroupShortcutListener(ExchangeShortcutsBar owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onText(String text) {
        // Only the completed selection matters.
    }

    @Override
    public void onPair(String tag, String value, boolean textVisible) {
        // Only the completed selection matters.
    }

    @Override
    public void onDone() {
        owner.notifyIfValid(owner.getGroupType(), owner.getGroupName());
    }
}
