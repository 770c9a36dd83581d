/*
 * Forwards each string action to the owning ShortcutsBar's selectCategory, so the action string
 * acts as a category key or a bar-type switch. The owner must be non-null.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ShortcutsBarActionListener implements StringActionListener {
    final ShortcutsBar owner;

    ShortcutsBarActionListener(final ShortcutsBar owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(final String category) {
        this.owner.selectCategory(category);
    }
}
