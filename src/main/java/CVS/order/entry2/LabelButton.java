/*
 * Bold, black, padded text heading for a menu; the text is set on the button too so getText
 * returns it, and as a MenuMarker it is dropped when items are saved.
 */
package CVS.order.entry2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

class LabelButton extends AbstractButton implements MenuMarker {
    public LabelButton(String text) {
        super();
        JLabel b = new JLabel(text);
        this.setText(text);
        b.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        b.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        b.setForeground(Color.BLACK);
        add(b, "Center");
    }
}
