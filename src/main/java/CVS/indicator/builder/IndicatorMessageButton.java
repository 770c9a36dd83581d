/*
 * A bordered panel that shows a centred, localized "id_fix_it" label and paints a translucent
 * overlay whose colour depends on the highlighted flag. Its size is recomputed from the label text
 * and font metrics at construction and whenever a font of a different size is set. Failures while
 * painting or changing the font are reported through ErrorReporter instead of being thrown.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class IndicatorMessageButton extends DisposablePanel {
    /**
     * A 40% opaque source-over composite; the overlay is drawn in paintComponent, before Swing
     * paints the label child, so it tints only the background behind the label.
     */
    private static final Composite TRANSPARENCY =
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);

    private AutoSizeLabel button;
    private boolean highlighted;

    public IndicatorMessageButton() {
        button = new AutoSizeLabel(Messages.getMessage(
                "IndicatorBuilder", "id_fix_it"));
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Glue on both sides keeps the label horizontally centred in the X_AXIS box.
        add(Box.createHorizontalGlue());
        add(button);
        add(Box.createHorizontalGlue());
        setBorder(BorderFactory.createEtchedBorder());

        setSize2(preferredSize());
    }

    public void setHighlighted(boolean arg) {
        highlighted = arg;
    }

    public void setFont(Font f) {
        // setFont may be called before the constructor has assigned button, for example during
        // superclass construction, so it returns early until the label exists.
        if (button == null) return;

        try {
            Font cf = button.getFont();
            // Only a change of size triggers a resize; a font of the same size but a different
            // family or style is ignored. A null f throws inside the try and is reported.
            if ((cf == null) || (cf.getSize() != f.getSize())) {
                button.setFont(f);
                setSize2(preferredSize());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "IB - Message Button - " +
                    "update font");
        }
    }

    public Dimension preferredSize() {
        // A 20 by 20 default is used when there is no label or the label has no font.
        Dimension d = new Dimension(20, 20);
        if (button == null) return d;

        Font f = button.getFont();
        if (f != null) {
            FontMetrics fm = FallbackFont.getMetrics(f);
            // The horizontal padding is three widths of "W". For example, if "W" is 10 px wide and
            // the label text 60 px, the width is 60 + 30 = 90 and the height is the font's line
            // height.
            int ew = 3 * fm.stringWidth("W");
            int eh = fm.getHeight();

            d.width = fm.stringWidth(button.getText()) + ew;
            d.height = eh;
        }
        return d;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        try {
            if (highlighted) {
                paintTransparency(g, Color.WHITE);
            } else {
                paintTransparency(g, Color.LIGHT_GRAY);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "IB - Message Button - " +
                    "paint component");
        }
    }

    private void paintTransparency(Graphics g, Color bg) {
        try {
            // The previous composite is saved here and restored after the fill, so later painting
            // with the same Graphics is not left translucent.
            Graphics2D g2 = (Graphics2D) g;
            Composite c = g2.getComposite();
            g2.setComposite(TRANSPARENCY);

            g.setColor(bg);
            Insets margin = getInsets();
            // Fills only the area inside the border insets, so the etched border is left unshaded.
            g.fillRect(margin.left, margin.top,
                    getWidth() - margin.left - margin.right,
                    getHeight() - margin.top - margin.bottom);
            g2.setComposite(c);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "IB - Message Button - " +
                    "paint button transparency");
        }
    }
}
