/*
 * Starts the content loading thread the first time an ancestor-added event arrives for the owner
 * panel.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import javax.swing.event.AncestorEvent;

class LoadOnAncestorListener extends AncestorListenerAdapter {

    /**
     * Starts true and is cleared on the first added event, so true means loading has not started
     * yet and every later event returns early.
     */
    private boolean loaded = true;
    final IndicatorBuilderPanel owner;

    LoadOnAncestorListener(IndicatorBuilderPanel owner) {
        this.owner = owner;
    }

    // Loads the content only the first time the component is shown
    @Override
    public void handleAdded(AncestorEvent event) {
        if (!loaded) {
            return;
        }
        loaded = false;
        // The loading thread is tied to the owner panel and gets the localized "Loading Content"
        // message from the General group as its name.
        final WaitingThread thread = new ContentLoadingThread(this, owner, Messages.getMessage("General", "Loading Content"));
        thread.start();
    }
}
