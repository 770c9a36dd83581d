/*
 * Tooltip with a gray line border, 4-pixel inner padding and a white background.
 */
package ui.table.header;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.border.Border;

public class HeaderToolTip extends JToolTip {

    public HeaderToolTip() {
        Border ext = BorderFactory.createLineBorder(Color.GRAY);
        Border inner = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        setBorder(BorderFactory.createCompoundBorder(ext, inner));
        setBackground(Color.WHITE);
    }

}
