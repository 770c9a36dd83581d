/*
 * Tooltip that splits its text on newlines and draws each piece as a row in the plain default
 * font. setTipText measures the rows and stores the width and height in one Dimension.
 * getPreferredSize and getTipSize both hand out that same live object. paintComponent fills the
 * background when opaque, draws with the desktop rendering hints, then restores the saved hints.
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
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.border.Border;

public class MultiLineToolTip extends JToolTip {

    static final Color TIP_BACKGROUND = new Color(255, 255, 225);

    /**
     * Reused for every layout and never replaced, so a caller holding it sees later size changes.
     */
    private final Dimension size;
    private final List lines = new ArrayList();

    public MultiLineToolTip() {
        size = new Dimension();
        // Together with the 1 pixel line border this gives insets of 4 top and bottom and 6 left
        // and right.
        Border tipBorder = BorderFactory.createEmptyBorder(3, 5, 3, 5);
        setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.BLACK),
                        tipBorder));
        setBackground(TIP_BACKGROUND);
    }

    @Override
    protected void paintComponent(Graphics g) {

        //===========================================================================
        // set hints
        //===========================================================================
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map prev = cache.getHints(g2d);
        cache.setHints(g2d,  cache.getDesktopHints());

        // Each row's baseline is its top plus the font ascent, and rows step down by the full font
        // height.
        int y = getInsets().top;
        g2d.setColor(getForeground());
        for (int i = 0; i < lines.size(); ++i) {
            g2d.drawString((String) lines.get(i), getInsets().left,
                    y + fm.getAscent()
            );
            y += fm.getHeight();
        }
        cache.setHints(g2d, prev);
    }

    /**
     * Splits the text into lines and computes the preferred size from them.
     * 
     * @param text tip value
     */
    @Override
    public void setTipText(String text) {
        super.setTipText(text);
        lines.clear();
        // text must be non-null. split drops trailing empty pieces, so "a\n\n" gives one line, and
        // text made only of newlines gives none and a 0 by 0 size.
        Collection c = Arrays.asList(text.split("\n"));
        lines.addAll(c);
        int width = 0;
        int height = 0;
        if (lines.isEmpty()) {
            // no lines: zero size
        } else {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fm = getFontMetrics(font);
            int lineHeight = fm.getHeight();
            Insets insets = getInsets();

            //get width of longest item
            OptionalInt widestItem = lines.stream().mapToInt((atring) -> fm.stringWidth((String)atring)).max();
            if(widestItem.isPresent()){
                width = widestItem.getAsInt();
            } else {
                width = -1;
            }
            width += insets.left + insets.right;
            height = (lineHeight * lines.size()) + insets.top + insets.bottom;
            size.setSize(width, height);
        }
        size.setSize(width, height);
    }

    /**
     * get the preferred size of the component
     * 
     * @return The preferred size
     */
    @Override
    public Dimension getPreferredSize() {
        return size;
    }

    protected Dimension getTipSize() {
        return size;
    }
}
