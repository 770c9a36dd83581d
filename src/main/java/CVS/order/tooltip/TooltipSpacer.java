/*
 * Blank item of fixed size; updateSize reapplies the constructor dimensions, so font changes never
 * alter it.
 */
package CVS.order.tooltip;

import java.util.Objects;

public class TooltipSpacer extends TooltipItem
{
    private int width;
    private int height;

    public TooltipSpacer(Tooltip parent, int width, int height)
    {
        super(parent);
        Objects.requireNonNull(parent);
        this.width = width;
        this.height = height;
        setPreferredSize(width, height);
    }

    @Override
    public void updateSize()
    {
        setPreferredSize(width, height);
    }
}
