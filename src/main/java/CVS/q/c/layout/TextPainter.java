package CVS.q.c.layout;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
*  Draws a single string with the desktop rendering hints and
*  restores the color, font and hints of the graphics afterwards.
*/
public class TextPainter
{

    /**
    *  Draws the text; if the text color equals the background color,
    *  an adjusted color is used so that the text stays visible.
    */
    public static void drawText(Graphics g, final String text,
                                final int textX, final int textY,
                                Color textColor, final Color background, final Font font)
    {
        // A null text draws nothing and leaves the graphics untouched. textColor must be non-null,
        // since equals is called on it.
        if(text == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Color _color = g2d.getColor();
        final Font origFont = g2d.getFont();

        // Only an exact match triggers the adjustment. A color close to the background is drawn as
        // given.
        if(textColor.equals(background)) {
            textColor = ColorUtil.adjustColor(textColor);
        }

        g2d.setColor(textColor);
        g2d.setFont(font);
        RenderingHintsCache ref = RenderingHintsCache.getInstance();
        Map tmp = ref.getHints(g2d);
        ref.setHints(g2d, ref.getDesktopHints());
        g2d.drawString(text, textX, textY);
        // Puts back the caller's hints, color and font, so drawing after this call is unaffected.
        ref.setHints(g2d, tmp);
        g2d.setColor(_color);
        g2d.setFont(origFont);
    }
}
