package CVS.workspace;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the link of a clicked advertisement.
 */
class LinkListener implements HyperlinkListener {

    final AdvertisementPanel owner;

    LinkListener(AdvertisementPanel owner) {
        this.owner = owner;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            owner.openLink(e.getURL() != null ? e.getURL().toString() : e.getDescription());
        }
    }
}
