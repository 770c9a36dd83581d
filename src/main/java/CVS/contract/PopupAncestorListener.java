package CVS.contract;

import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Hides the history popup when its field moves or leaves the window.
 */
class PopupAncestorListener implements AncestorListener {
    final ValuePopup popup;

    PopupAncestorListener(ValuePopup popup) {
        this.popup = Objects.requireNonNull(popup);
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        popup.scheduleHide();
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        popup.onAncestorMoved();
    }
}
