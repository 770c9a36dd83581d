/*
 * Single-line text field fixed at 155 pixels wide and the default font size plus 6 high, filtering
 * its input through SequenceDocument into hyphen-separated digits.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JTextField;

public class SequenceField extends JTextField {

    public SequenceField() {
        super();
        this.setLayout(new BorderLayout());
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        Dimension d = new Dimension(155, FontFactory.getInstance().resolveDefaultSize() + 6);
        this.setPreferredSize(d);
        this.setMaximumSize(d);
        this.setMinimumSize(d);
        this.setDocument(new SequenceDocument());
        this.setToolTipText("Enter sequence e.g. 3-5-12-9");
    }
}
