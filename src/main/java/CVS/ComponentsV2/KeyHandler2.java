package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Action listener behavior for handling the ENTER press event or ESC press event made over this
 * combobox
 *
 */
class KeyHandler2 implements StartStopListener {
    final SearchableComboBox combo;

    KeyHandler2(final SearchableComboBox combo) {
        this.combo = Objects.requireNonNull(combo);
    }

    /**
     * Event when the Enter key was pressed.
     */
    @Override
    public void onStart() {
        // Enter commits the highlighted item, or just highlights the first item while the popup is
        // open.
        this.combo.onEnterPressed();
    }

    /**
     * Event when the Escape key was pressed or error is triggered by filter mecanism.
     */
    @Override
    public void onStop() {
        // Escape, or a no-match error, clears the editor as a reset.
        this.combo.onNoMatches();
    }

}
