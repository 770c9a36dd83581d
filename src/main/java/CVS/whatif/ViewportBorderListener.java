/*
 * Keeps the right padding of panels in a scroll pane's viewport in step with its vertical
 * scrollbar, reapplying the border on each viewport change.
 */
package CVS.whatif;

import CVS.ComponentsV2.ComponentPanel;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportBorderListener implements ChangeListener {

    private JScrollPane scrollPane;

    public ViewportBorderListener(WhatIfPanel owner, JScrollPane scrollPane) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.scrollPane = scrollPane;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof JViewport) {
            JViewport viewport = (JViewport) e.getSource();
            for (int i = 0; i < viewport.getComponentCount(); i++) {
                if (viewport.getComponent(i) instanceof ComponentPanel) {
                    ComponentPanel c = (ComponentPanel) viewport.getComponent(i);
                    // A visible vertical scrollbar gets a 25 px right inset, a hidden one 5 px;
                    // the left inset is 5 px either way.
                    if (scrollPane.getVerticalScrollBar().isVisible()) {
                        c.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 25));
                    } else {
                        c.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
                    }

                    c.revalidate();
                    c.repaint();
                }
            }
        }
    }

}
