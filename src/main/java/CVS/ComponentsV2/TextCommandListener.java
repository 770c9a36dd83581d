/*
 * Relays each string command it receives, unchanged, to the protected onCommand of the
 * PopupContent given at construction.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class TextCommandListener implements StringActionListener {
    final PopupContent owner;

    TextCommandListener(PopupContent popup) {
        this.owner = Objects.requireNonNull(popup);
    }

    @Override
    public void actionPerformed(String command) {
        owner.onCommand(command);
    }
}
