package CVS.ComponentsV2;

import CVS.ComponentsV2.shortcuts.ToggleListener;

import java.util.Objects;

/**
 * Tells the bar when one of its categories is expanded or collapsed.
 */
class CategoryListener implements ToggleListener {
    final ShortcutsBar owner;

    CategoryListener(final ShortcutsBar owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void toggled(final boolean newState) {
        this.owner.onCategoryToggled();
    }
}
