/*
 * Relays each action string from the picker button to the owning SymbolField's onAction, which
 * opens a picker for "button".
 */
package CVS.contract;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ButtonListener implements StringActionListener {
    final SymbolField owner;

    ButtonListener(SymbolField owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String str) {
        owner.onAction(str);
    }
}
