/*
 * Holds up, down and plus icons scaled to one font's icon size, plus white-tinted copies of each.
 * Lookups go by the same string used as the resource name. IconListPanel creates a new instance
 * whenever the tab font changes, because the sizes are fixed at construction.
 */
package CVS.options.view;

import CVS.IconLoader;
import CVS.ui.format.LayoutUtils;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class IconSet
{
    private final ImageIcon upIcon;
    private final ImageIcon downIcon;
    private final ImageIcon plusIcon;
    private final Icon upIconDisabled;
    private final Icon downIconDisabled;
    private final Icon plusIconDisabled;

    /**
     * All three icons use LayoutUtils.iconSize(f), and the tinted copies are derived from them, so
     * every icon in one set shares one size.
     */
    IconSet(Font f)
    {
        upIcon = IconLoader.loadIconScaled("up_small", LayoutUtils.iconSize(f));
        downIcon = IconLoader.loadIconScaled("down_small", LayoutUtils.iconSize(f));
        plusIcon = IconLoader.loadIconScaled("math_plus", LayoutUtils.iconSize(f));
        upIconDisabled = LayoutUtils.tintedWhiteIcon(upIcon);
        downIconDisabled = LayoutUtils.tintedWhiteIcon(downIcon);
        plusIconDisabled = LayoutUtils.tintedWhiteIcon(plusIcon);
    }

    public Icon iconFor(String status)
    {
        switch (status)
        {
            case "down_small":
                return downIcon;
            case "up_small":
                return upIcon;
            case "math_plus":
                return plusIcon;
            // An unrecognised key loads the "Warning" icon afresh on each call rather than using
            // one of the scaled icons.
            default:
                return IconLoader.loadIcon("Warning");
        }
    }

    /**
     * Uses the same keys and fallback as iconFor but returns the white-tinted copies.
     */
    public Icon disabledIconFor(String status)
    {
        switch (status)
        {
            case "down_small":
                return downIconDisabled;
            case "up_small":
                return upIconDisabled;
            case "math_plus":
                return plusIconDisabled;
            default:
                return IconLoader.loadIcon("Warning");
        }
    }
}
