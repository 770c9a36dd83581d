/*
 * Border that draws a bold text caption centred across its top and reserves room for it only in
 * the top inset. paintBorder and both getBorderInsets methods measure with the same font, so a
 * font set through setFont changes both the caption and the inset on the next paint or layout.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.Map;
import java.util.Objects;

import javax.swing.border.AbstractBorder;

public class LabelBorder extends AbstractBorder
{
    private Font font;
    public static final Color GRAY_COLOR=new Color(148, 148, 148);

    /**
     * One Insets object is reused and mutated on each call to getBorderInsets(Component), so every
     * caller gets the same instance.
     */
    private final Insets insets;
    private Color color;
    private final String text;

    public LabelBorder(String text)
    {
        this.text=Objects.requireNonNull(text);
        this.font= FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        insets=new Insets(0,0,0,0);
        color=GRAY_COLOR;
    }

    @Override
    public void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
    {
        final FontMetrics metrics=component.getFontMetrics(font);
        // Centres the text plus 2 pixels; for a width of 200 and text 60 wide, tx = x + (200 - 62)
        // / 2 = x + 69.
        final int tx=x+(width-(metrics.stringWidth(text)+2))/2;
        // The baseline sits one full line height below the top edge.
        final int ty=y+metrics.getHeight();
        g.setFont(font);
        g.setColor(color);
        RenderingHintsCache hintsCache=RenderingHintsCache.getInstance();
        Graphics2D g2=(Graphics2D) g;
        // Saves the current hints, draws with desktop text hints, then restores the saved hints so
        // later painting on this graphics is unaffected; the cast requires a Graphics2D.
        Map map=hintsCache.getHints((g2));
        hintsCache.setHints(g2,hintsCache.getDesktopHints());
        g.drawString(text,tx,ty);
        hintsCache.setHints(g2,map);
    }

    /**
     * Does not repaint; the new font takes effect on the next paint and insets query.
     */
    public void setFont(Font font)
    {
        this.font = font;
    }

    @Override
    public Insets getBorderInsets(Component component)
    {
        // Top inset is the font's line height plus 3 pixels; the other three sides stay 0.
        insets.top=component.getFontMetrics(font).getHeight()+3;
        return insets;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        // Only top is written; the caller's left, bottom and right values are kept as passed.
        insets.top=c.getFontMetrics(font).getHeight()+3;
        return insets;
    }
}
