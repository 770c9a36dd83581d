/*
 * A JLabel that can pin its size: setFixedSize gives the same value as minimum, maximum and
 * preferred size, and setFixedWidth or setFixedHeight set one axis while keeping the other from
 * each current size. autoSize fixes the label at its measured text width, but at least 100 pixels,
 * and 20 pixels high. Constructors without a font argument use the plain default font.
 */
package CVS.ComponentsV2;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

import CVS.util.ErrorReporter;

public class AutoSizeLabel extends JLabel {
    private String name;

    public AutoSizeLabel(final String s) {
        super(s);
        this.name = null;
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public AutoSizeLabel(final String s, final Font font) {
        super(s);
        this.name = null;
        this.setFont(font);
    }

    public AutoSizeLabel(final String name, final String s) {
        super(s);
        this.name = name;
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public AutoSizeLabel(final String name, final String s, final Icon icon, final int n) {
        super(s, icon, n);
        this.name = name;
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public void setFixedSize(final Dimension dimension) {
        this.setMinimumSize(dimension);
        this.setMaximumSize(dimension);
        this.setPreferredSize(dimension);
    }

    public void setFixedSize(final int n, final int n2) {
        this.setFixedSize(new Dimension(n, n2));
    }

    public void setFixedWidth(final int n) {
        this.setMinimumSize(new Dimension(n, this.getMinimumSize().height));
        this.setMaximumSize(new Dimension(n, this.getMaximumSize().height));
        this.setPreferredSize(new Dimension(n, this.getPreferredSize().height));
    }

    public void setFixedHeight(final int n) {
        this.setMinimumSize(new Dimension(this.getMinimumSize().width, n));
        this.setMaximumSize(new Dimension(this.getMaximumSize().width, n));
        this.setPreferredSize(new Dimension(this.getPreferredSize().width, n));
    }

    public int getPreferredWidth() {
        // Text 60 pixels wide gives 100; text 140 pixels wide gives 140.
        return Math.max(100, this.getTextWidth());
    }

    public int getTextWidth() {
        int stringWidth = 0;
        try {
            // A null text is measured as the string "null".
            stringWidth = this.getFontMetrics(this.getFont()).stringWidth(String.valueOf(this.getText()));
        } catch (final Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }
        return stringWidth;
    }

    public int getDefaultHeight() {
        return 20;
    }

    public void autoSize() {
        this.setFixedSize(this.getPreferredWidth(), this.getDefaultHeight());
    }
}
