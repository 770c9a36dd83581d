package CVS.orderentry.settings;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Implements behavior for updating the state of the OrderEntrySettingsPane when a change
 * is detected.
 *
 */
class PaneChangeListener implements CheckListener {

    /** Parent pane. */
    final OrderEntrySettingsPane pane;

    /**
     * Create a new PaneChangeListener object.
     */
    PaneChangeListener(OrderEntrySettingsPane pane) {

        super();

        // A pane is required because every check event is forwarded to it.
        Objects.requireNonNull(pane);

        this.pane = pane;
    }

    @Override
    public void checkPerformed(String s, boolean flag) {

        // Any change of the display checkbox recomputes enablement; the id and flag are not
        // needed.
        pane.updateEnablements();
    }

}
