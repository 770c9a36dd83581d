package CVS.ui.options;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Objects;

import javax.swing.JScrollBar;

/**
 * Keeps two scroll bars in step, each listener pointing at the other as its peer.
 */
class ScrollBarSyncListener implements AdjustmentListener {
    final OptionsView view;

    /**
     * Set while the peer is updating this listener's scroll bar.
     */
    private boolean syncing;
    // scroll bar watched by this listener
    private JScrollBar scrollBar;
    // peer listener whose scroll bar is kept in sync
    private ScrollBarSyncListener peer;

    ScrollBarSyncListener(OptionsView view, JScrollBar bar) {
        Objects.requireNonNull(view);
        this.view = view;
        this.scrollBar = bar;
        this.peer = null;
        syncing = false;
    }

    /**
     * Set's this listener's scroll peer
     *
     * @param bar peer listener to keep in sync
     */
    final void setPeer(ScrollBarSyncListener bar) {
        peer = bar;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        boolean lock = syncing;
        // syncing is set by the peer while it moves this bar, so that change is not sent back.
        if (lock) {
            return;
        }
        if (peer == null) {
            return;
        }
        // Claim the peer's lock
        peer.syncing = true;
        int value = evt.getValue();
        int minimum = scrollBar.getMinimum();
        int maximum = scrollBar.getMaximum();
        int visibleAmount = scrollBar.getVisibleAmount();
        // with mirrored columns the peer scrolls in the opposite direction
        view.mirrorColumns = view.viewConfig.getProperties().getBoolean("Mirror Columns Calls and Puts");
        if (view.mirrorColumns) {
            // Mirrored position within this bar's range. For min 0, max 1000, visible 200 and
            // value 300, the peer gets 500.
            int reverse = maximum - visibleAmount - minimum - value;
            peer.scrollBar.setValue(reverse);
        } else {
            // With a minimum of 0 the peer gets the same value.
            peer.scrollBar.setValue(minimum + value);
        }
        // Release peer lock
        peer.syncing = false;
    }
}
