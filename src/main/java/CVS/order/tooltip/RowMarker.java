package CVS.order.tooltip;

import CVS.ComponentsV2.effects.PixelSprite;
import CVS.ComponentsV2.effects.PixelSpriteGroup;

/**
 * The small marker at the start of a tooltip row: one vertical bar more than its type, so rows of
 * different kinds (price precision, electronic or pit execution) are told apart at a glance. The
 * tooltip paints it in its text color.
 */
public class RowMarker extends PixelSpriteGroup
{
    /** One bar: two pixels wide, seven high. */
    private static final byte[][] BAR = {
        { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }
    };

    public RowMarker(byte type)
    {
        int bars = Math.max(0, type) + 1;
        for (int i = 0; i < bars; i++)
            add(new PixelSprite(BAR), i * 3, 0);
    }
}
