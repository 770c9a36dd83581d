/*
 * Gives focus to the registered panel that owns the component where the mouse was released;
 * components missing from ownerByComponent are ignored.
 */
package CVS.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * a class that listen for mouse release event on a compent (panel) 
 */
class PanelClickListener extends MouseAdapter {
    final PanelFocusManager owner;

    PanelClickListener(PanelFocusManager h) {
        super();
        Objects.requireNonNull(h);
        this.owner = h;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Container cnt;
        Component source;

        source = e.getComponent();
        // The map sends each registered panel and every nested child of it to that top panel.
        cnt = (Container) this.owner.ownerByComponent.get(source);
        if (cnt == null) {
            return;
        }
        cnt.requestFocusInWindow();
    }
}
