/*
 * Keeps the embedded browser's internal view sized to its content pane whenever an ancestor of the
 * pane moves, and reports any failure instead of throwing.
 */
package CVS.news.body;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.event.AncestorEvent;

class BodyHTMLPaneAncestorAdapter extends AncestorListenerAdapter {
    final BodyHTMLPane pane;

    BodyHTMLPaneAncestorAdapter(BodyHTMLPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void handleMoved(AncestorEvent e) {
        try {
            if (pane.browser != null) {
                Dimension d = pane.browser.getContentPane().getSize();
                // Skips zero or negative sizes; for example, a pane that has not yet been laid out
                // reports 0x0, and no resize is sent for it.
                if (d.width > 0 && d.height > 0) {
                    pane.browser.getInternalBrowser().resize(d.width, d.height);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "BodyHTMLPane.AncestorAdapter.adapter_ancestorMoved() - ");
        }
    }
}
