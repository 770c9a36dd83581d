/*
 * Relays change events from whatever model it is registered on to the tabbed pane's own
 * fireStateChanged, so the pane's listeners hear of them.
 */
package CVS.ComponentsV2;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageTabChangeListener implements Serializable, ChangeListener {
    final PageTabbedPane tabs;

    protected PageTabChangeListener(final PageTabbedPane pageTabbedPane) {
        super();
        this.tabs = pageTabbedPane;
    }

    @Override
    public void stateChanged(final ChangeEvent changeEvent) {
        tabs.fireStateChanged();
    }
}
