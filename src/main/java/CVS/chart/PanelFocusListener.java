/*
 * Highlights a panel while it holds focus and reports its overlay number to the host. focusGained
 * saves the panel's background, paints the panel and its children with FOCUS_COLOR, records the
 * panel name as active and passes the parsed number to the host. focusLost looks up the active
 * panel by name and puts the saved colour back.
 */
package CVS.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * class that listen for focus gained/lost event on a compent (panel) 
 */
class PanelFocusListener implements FocusListener {
    private Color savedBackground;
    final PanelFocusManager owner;

    PanelFocusListener(PanelFocusManager h) {
        super();
        Objects.requireNonNull(h);
        this.owner = h;
    }

    @Override
    public void focusGained(FocusEvent e) {
        JPanel p;
        int overlayNo;

        if (!(e.getSource() instanceof JPanel)) {
            return;
        }
        p = (JPanel) e.getSource();
        this.savedBackground = p.getBackground();
        this.applyBackground(p, PanelFocusManager.FOCUS_COLOR);
        this.owner.activePanelName = p.getName();
        // The first eleven characters are skipped without being checked, so "overlay_no_3" yields
        // 3; a non-numeric remainder throws NumberFormatException.
        overlayNo = Integer.parseInt(this.owner.activePanelName.substring("overlay_no_".length()));
        this.owner.host.setOverlayIndex(overlayNo);
        p.repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The panel is found through the stored active name, so this relies on focusGained having
        // run first for a registered panel.
        this.applyBackground(((PanelEntry) this.owner.panelsByName.get(this.owner.activePanelName)).panel, this.savedBackground);
        ((PanelEntry) this.owner.panelsByName.get(this.owner.activePanelName)).panel.repaint();
        this.savedBackground = null;
    }

    /**
     * Colours the container, its direct children, and the children of any child JPanel; deeper
     * levels keep their colour.
     */
    private void applyBackground(JPanel container, Color c) {
        int len;
        JPanel child;
        int j;
        Component childCtl;

        container.setBackground(c);
        len = container.getComponentCount();
        for (int i = 0; i < len; ++i) {
            Component ctl = container.getComponent(i);
            ctl.setBackground(c);
            if (!(ctl instanceof JPanel)) {
            } else if (((child = (JPanel) ctl).getComponentCount()) == 0) {
            } else {
                for (j = 0; j < child.getComponentCount(); ++j) {
                    childCtl = child.getComponent(j);
                    childCtl.setBackground(c);
                }
            }
        }
    }
}
