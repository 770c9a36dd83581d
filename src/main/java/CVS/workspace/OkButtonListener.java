/*
 * Turns button action ids into close requests: only "Ok" asks the held details panel to close, and
 * every other id is ignored.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Closes the subscription details popup on "Ok".
 */
class OkButtonListener implements StringActionListener {
    final SubscriptionDetailsPanel panel;

    OkButtonListener(final SubscriptionDetailsPanel panel) {
        // A null panel fails here at construction rather than at the first click.
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final String id) {
        if (id.equals("Ok")) {
            panel.requestClose();
        }
    }
}
