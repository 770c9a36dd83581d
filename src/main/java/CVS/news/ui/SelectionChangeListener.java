package CVS.news.ui;

import CVS.ComponentsV2.listener.ChangeListenerAdapter;

import java.util.Objects;

import javax.swing.event.ChangeEvent;

/**
 * Forwards each state change of the tabbed pane, such as a new selected tab, to the pane's
 * selection notification.
 */
class SelectionChangeListener extends ChangeListenerAdapter {

    final HeadlinesTabbedPane pane;

    SelectionChangeListener(HeadlinesTabbedPane pane) {
        super();

        /* assert */ Objects.requireNonNull(pane);

        this.pane = pane;
    }

    /**
     * Handle 'State changed' event.
     *
     * Notify selection changed.
     *
     * @param e event to handle.
     */
    @Override
    public void handleStateChanged(ChangeEvent e) {
        pane.notifySelectionChanged();
    }
}
