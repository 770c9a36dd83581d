/*
 * Builds the bold caption shown above a filter section: a transparent panel holding one
 * left-anchored label, with one pixel of space above and three below. The label's font is the
 * given base font derived to its bold style.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderFactory {
    static JPanel createHeader(final String caption,
                               final Font baseFont) {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 0, 3, 0);
        c.anchor = GridBagConstraints.WEST;
        JLabel label = new JLabel(caption);
        Font f = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);
        label.setFont(f);
        panel.add(label, c);
        return panel;
    }

}
