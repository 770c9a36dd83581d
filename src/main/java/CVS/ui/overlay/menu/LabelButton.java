/*
 * Draws one ListItem's value as a borderless row in its own font and serves as a reusable row of
 * DropdownList, where setItem swaps the item without any resize. Its height comes from the font
 * ascent, at least 16, plus 8 pixels, while its width is set from outside and kept by updateSize.
 */
package CVS.ui.overlay.menu;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.q.c.layout.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

public class LabelButton extends Region
{
    private Rectangle textBounds;
    private ListItem item;
    private Font font;

    public LabelButton(final ListItem item)
    {
        this.item = item;
        font = FontFactory.deriveFontBySize(FontFactory.getDefaultUiFont(),
                                                    12.0F);

        // Placeholder size until updateSize runs; setLocation moves it 4 pixels in from the left
        // edge.
        textBounds = new Rectangle(0, 0, 40, 20);
    }

    @Override
    public void release()
    {
        if(isReleased()) {
            return;
        }
        super.release();
        item = null;
        textBounds = null;
        font = null;
    }

    public ListItem getItem()
    {
        return item;
    }

    public void setItem(final ListItem item)
    {
        this.item = item;
    }

    @Override
    protected boolean shouldPaintBorder()
    {
        return false;
    }

    @Override
    public void paint(final Graphics g)
    {
        // A disabled label draws nothing, not even its background.
        if(!isEnabled()) {
            return;
        }
        super.paint(g);

        final Graphics2D g2 = (Graphics2D) g;

        Font _font = g2.getFont();
        Color _color = g2.getColor();

        g2.setColor(getOutlineColor());

        g2.setFont(font);

        RenderingHintsCache ref = RenderingHintsCache.getInstance();

        Map tmp = ref.getHints(g2);
        ref.setHints(g2, ref.getDesktopHints());

        // The baseline sits on the bottom of the text area; font, color and hints are restored
        // afterwards.
        g2.drawString(item.getValue(), textBounds.x,
                      textBounds.y + textBounds.height);

        ref.setHints(g2, tmp);

        g2.setFont(_font);
        g2.setColor(_color);
    }

    @Override
    public void setLocation(final int x, final int y)
    {
        super.setLocation(x, y);
        textBounds.setLocation(x + 4, y);
    }

    public void setFont(final Font f)
    {
        // The equality test runs before the null test and relies on font being non-null; a null
        // argument fails the equality test and then returns at the null check, so the current font
        // is kept.
        if(font.equals(f)) {
            return;
        }

        if(f == null) {
            return;
        }

        font = f;

        updateSize();
    }

    public void updateSize()
    {
        // Example: ascent 12 gives h = 16, a label 24 tall and a text area 16 tall; ascent 20
        // gives a label 28 tall.
        final int h = Math.max(16,
                               FallbackFont.getMetrics(font).getAscent());
        final int w = getWidth();

        setSize(w, h + 8);
        textBounds.setSize(w, h);
    }
}
