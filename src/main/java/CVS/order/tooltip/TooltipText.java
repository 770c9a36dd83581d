/*
 * One line of text with left and right padding. Its preferred width is the padding plus the string
 * width in the tooltip's current font. Its height is the font height plus baselineOffset.
 * updateSize runs at construction, in setText and before each Tooltip layout, so the size follows
 * font shrinking.
 */
package CVS.order.tooltip;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import java.util.Objects;

public class TooltipText extends TooltipItem
{
    final Tooltip owner;
    private String text;
    private int leftPadding;
    private int rightPadding;
    private int baselineOffset;
    private int textHeight;

    public TooltipText(Tooltip parent, String text)
    {
        // The default padding is 10 pixels on each side with no baseline offset.
        this(parent, text, 10, 10, 0);
    }

    public TooltipText(Tooltip parent, String text, int leftPadding, int rightPadding, int baselineOffset)
    {
        super(parent);
        this.baselineOffset = 0;
        textHeight = 0;
        Objects.requireNonNull(parent);
        owner = parent;
        this.text = text;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.baselineOffset = baselineOffset;
        updateSize();
    }

    public TooltipText(Tooltip parent, String text, int leftPadding, int rightPadding)
    {
        this(parent, text, leftPadding, rightPadding, 0);
    }

    public void setText(String text)
    {
        this.text = text;
        updateSize();
    }

    public String getText()
    {
        return text;
    }

    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;
        g.setColor(getForeground());
        g.setFont(owner.getFont());
        Rectangle bounds = getBounds();
        int px = bounds.x + leftPadding;
        // Places the baseline with the text block centred vertically. For example, with y=0,
        // height 20 and a textHeight of 14, py = 14 + 3 = 17.
        int py = bounds.y + textHeight + ((bounds.height - textHeight) >> 1);
        if(baselineOffset != 0)
            py = py - baselineOffset + 3;
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map prevHints = cache.getHints(g2d);
        // The desktop rendering hints apply only to this drawString and are restored afterwards.
        cache.setHints(g2d, cache.getDesktopHints());
        g.drawString(text, px, py);
        cache.setHints(g2d, prevHints);
    }

    @Override
    public void updateSize()
    {
        FontMetrics fontMetrics = FallbackFont.getMetrics(owner.getFont());
        int tw = fontMetrics.stringWidth(text);
        textHeight = fontMetrics.getHeight() + baselineOffset;
        setPreferredSize(leftPadding + tw + rightPadding, textHeight);
    }
}
