/*
 * Content pane for PopupWindow that paints the window's current Tooltip, if there is one, in the
 * default plain font after the normal panel painting.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Graphics;
import java.util.Objects;

class PopupContentPanel extends ComponentPanel {

    final PopupWindow popup;

    PopupContentPanel(PopupWindow popup) {
        Objects.requireNonNull(popup);
        this.popup = popup;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if(popup.content != null) {
            popup.content.paint(g, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        }
    }

}
