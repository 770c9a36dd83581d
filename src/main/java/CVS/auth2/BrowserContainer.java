/*
 * Fixed-size white Swing panel that hosts whatever component the embedded login shows, first a
 * wait pane and then the browser view. It relays page-loaded and page-failed notifications to its
 * KeycloakBridge. Each relay is wrapped so that an exception from the bridge or its listener is
 * logged instead of being thrown back to the caller.
 */
package CVS.auth2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JPanel;

class BrowserContainer extends JPanel implements Notifier {

    private PrefixedLogger logger;
    final KeycloakBridge owner;

    public BrowserContainer(final KeycloakBridge host, final int width, final int height, final PrefixedLogger slog) {
        super();
        owner = Objects.requireNonNull(host);
        logger = slog;
        // Minimum, maximum and preferred size are all set to the same width and height, so layouts
        // can neither stretch nor shrink the panel.
        final Dimension d = new Dimension(width, height);
        setMaximumSize(d);
        setMinimumSize(d);
        setPreferredSize(d);
        setBackground(Color.WHITE);
    }

    public void releaseLogger() {
        logger = null;
    }

    @Override
    public void showDialog(final Component c) {
        // A null component leaves the current content in place.
        if (c == null) return;
        try {
            // Only one child is shown at a time, filling the centre; revalidate and repaint make
            // the swap visible at once.
            removeAll();
            setLayout(new BorderLayout());
            add(c, BorderLayout.CENTER);
            revalidate();
            repaint();
        } catch (final Throwable ange) {
            logger.logError("Container - embed component", ange);
        }
    }

    @Override
    public void showMessage(final String url) {
        try {
            owner.notifyPageLoaded(url);
        } catch (final Throwable ange) {
            logger.logError("Container - event page loaded", ange);
        }
    }

    @Override
    public void showMessage(final String url, final String error) {
        try {
            owner.onPageFailed(url, error);
        } catch (final Throwable ange) {
            logger.logError("Container - event page failed: " + error, ange);
        }
    }
}
