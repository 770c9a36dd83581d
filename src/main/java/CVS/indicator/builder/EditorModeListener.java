package CVS.indicator.builder;

import CVS.autocomplete.ByteListener;

import java.util.Objects;

/**
 * Listens for changes reported by the editor.
 */
class EditorModeListener implements ByteListener {

    final IndicatorEditor owner;

    EditorModeListener(IndicatorEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Refreshes the toolbar and the action menu when the editor reports a change.
     * @param opcode Type of modification.
     */
    @Override
    public void accept(final byte opcode) {
        // The opcode is ignored. Every reported change refreshes both the toolbar and the menu.
        owner.updateToolbarState();
        owner.updateActionState();
    }
}
