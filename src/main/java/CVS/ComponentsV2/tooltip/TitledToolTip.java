/*
 * Tooltip that paints the owning component's tooltip text itself. Text holding the "<->" marker is
 * split at its first occurrence into a plain title and, when the rest is non-empty, a bold
 * subtitle on the next row. Other text is drawn as one plain line centred vertically.
 * getPreferredSize measures the same split with a 5 pixel margin on each side, and paintBorder
 * draws a 1 pixel black frame.
 */
package CVS.ComponentsV2.tooltip;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JToolTip;

public class TitledToolTip extends JToolTip {

    protected void paintComponent(Graphics g) {

        //===========================================================================
        // set hints
        //===========================================================================
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        int ascent = fm.getAscent();
        int gap = fm.getHeight();
        Rectangle2D.Float r =
                new Rectangle2D.Float(0, 0, getWidth(), getHeight());
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map prev = cache.getHints(g2d);
        cache.setHints(g2d,  cache.getDesktopHints());
        // color tooltip background
        g2d.setColor(
                new Color(255, 255, 225));
        g2d.fill(r);

        // draw the text
        String txt = this.getComponent().getToolTipText();
        if (txt != null) {
            int idx = txt.indexOf("<->");

            g2d.setColor(Color.black);
            if (idx >= 0) {
                String title = txt.substring(0, txt.indexOf("<->"));

                // The title baseline sits 5 pixels plus the ascent below the top, and the subtitle
                // goes one plain line height lower.
                int y = ascent + 5;
                g2d.drawString(title, 5, y);

                // For "Name<->Size" the title is "Name" and, skipping the three marker characters,
                // the subtitle is "Size"; any later marker stays in the subtitle.
                String subTitle =
                        txt.substring(
                                (txt.indexOf("<->") + 3), txt.length());
                if (subTitle != null && !subTitle.equals("")) {
                    g2d.setFont(
                            FontFactory.deriveFontByStyle(g2d.getFont(), FontStyle.STYLE_BOLD));
                    g2d.drawString(subTitle, 5, y + gap);
                }
            } else {
                // Centres a single line: with height 26 and ascent 12 the baseline is (26 + 12) /
                // 2 = 19.
                int y = (getHeight() + ascent) / 2;
                g2d.drawString(txt, 5, y);
            }
        }
        cache.setHints(g2d, prev);

    }

    /**
     * get the preferred size of the component
     * 
     * @return The preferred size
     */
    public Dimension getPreferredSize() {
        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);

        FontMetrics fmPlain = getFontMetrics(plainFont);
        FontMetrics fmBold = getFontMetrics(boldFont);
        int gapPlain = fmPlain.getHeight();
        int gapBold = fmBold.getHeight();

        // Both getComponent and its tooltip text must be non-null here, as neither is checked.
        String txt = this.getComponent().getToolTipText();
        int idx = txt.indexOf("<->");
        int width = 0;

        // One plain row plus 5 pixels above and below; a non-empty subtitle adds one bold row.
        int height = gapPlain + 10;
        if (idx >= 0) {
            String title = txt.substring(0, idx);

            String subTitle = txt.substring((idx + 3), txt.length());
            if (subTitle != null && !subTitle.equals("")) {
                width =
                        fmPlain.stringWidth(title) > fmBold.stringWidth(subTitle)
                                ? fmPlain.stringWidth(title)
                                        : fmBold.stringWidth(subTitle);
                height += gapBold;
            } else
                width = fmPlain.stringWidth(title);
        } else
            width = fmPlain.stringWidth(txt);

        // Adds the 5 pixel left and right margins used when drawing.
        width += 10;

        return new Dimension(width, height);
    }

    protected void paintBorder(Graphics g) {
        g.setColor(Color.black);
        // The -1 keeps the right and bottom edges inside the component.
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

}
