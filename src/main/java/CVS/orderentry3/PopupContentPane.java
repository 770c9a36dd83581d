/*
 * Content pane of a ClampedPopup that paints the popup's current tooltip over the normal panel
 * background.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Graphics;
import java.util.Objects;

class PopupContentPane extends ComponentPanel {

    final ClampedPopup     owner;
    
    PopupContentPane(final ClampedPopup u) {
        
        super();
        this.owner = Objects.requireNonNull(u);
       
    }
    
    /**
     * Reads the owner's content on every paint, so setContent or clear takes effect on the next
     * repaint.
     */
    @Override
    public void paintComponent(Graphics g) {
        
        super.paintComponent(g);
        if(owner.content!=null) {
            owner.content.paintContents(g);
        }
    }
}
