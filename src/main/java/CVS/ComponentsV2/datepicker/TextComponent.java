/*
 * Selectable item that paints a text string centered in its bounds over the base box. paint first
 * lets SelectableItem draw the background and shape, then picks a text color from the theme by
 * state, with hover taking precedence over highlight and selection. It draws the text with desktop
 * rendering hints and restores the previous hints afterward. A bold flag makes the text bold only
 * while the pointer is over it.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class TextComponent extends SelectableItem {

    private String text;
    private boolean bold;

    public TextComponent(PropertyContainer theme) {
        this(theme, null);
    }

    public TextComponent(PropertyContainer theme, String text) {
        this(theme, text, false);
    }

    public TextComponent(PropertyContainer theme, String text, boolean bold) {
        super(theme);
        this.text = text;
        this.bold = bold;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Color fg;
        Color bg;

        // Hovered and selected items both use mouseOverFgColor, while highlighted ones use
        // selectionFgColor over the oval that the base paint draws.
        if (isMouseOver()) {
            fg = getColor("mouseOverFgColor");
            bg = getColor("mouseOverBgColor");
        } else if (isHighlighted()) {
            fg = getColor("selectionFgColor");
        } else if (isSelected()) {
            fg = getColor("mouseOverFgColor");
            bg = getColor("bgColor");
        } else {
            fg = getColor("fgColor");
            bg = getColor("bgColor");
        }

        g.setColor(fg);

        // With no font set, the Graphics keeps whatever font it already has.
        if (getFont() != null) {
            if (bold && isMouseOver()) {
                g.setFont(FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD));
            } else {
                g.setFont(getFont());
            }
        }
        if (text != null) {
            // Turn on render hints

            RenderingHintsCache c = RenderingHintsCache.getInstance();
            Graphics2D g2 = (Graphics2D) g;
            Map old = c.getHints(g2);
            c.setHints(g2, c.getDesktopHints());
            FontMetrics fm = g2.getFontMetrics();
            int w = fm.stringWidth(text);
            int h = fm.getHeight();

            // Centers the text in both directions: a 30x20 item with text 20 wide and 14 high
            // gives offsets 5 and 3, and the baseline is then placed ascent pixels below the top
            // of the centered text box.
            w = (getWidth() - w) >> 1;
            h = (getHeight() - h) >> 1;

            int x = getX() + w;
            int y = getY() + h + fm.getAscent();

            g2.drawString(text, x, y);

            c.setHints(g2, old);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getPreferredWidth(FontMetrics fm) {
        // A null metrics object throws, and any throwable falls back to the base size taken from
        // the bounds; otherwise 5 is added to the measured size.
        try {
            return fm.stringWidth(text) + 5;
        } catch (Throwable t) {
            return super.getPreferredWidth(fm);
        }
    }

    @Override
    public int getPreferredHeight(FontMetrics fm) {
        try {
            return fm.getHeight() + 5;
        } catch (Throwable t) {
            return super.getPreferredHeight(fm);
        }
    }
}
