/*
 * Puts the label in the centre and the button on the east side of a BorderLayout with a 5-pixel
 * horizontal gap. It pads the panel by 1 pixel, but 3 on the right.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class EastCellLayout implements CellLayout {

    @Override
    public void arrange(ComponentPanel panel, PipLabel label, RoundButtonFace button) {
        panel.setLayout(new BorderLayout(5, 0));
        panel.add(label, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
    }
}
