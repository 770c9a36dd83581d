/*
 * Derives the highlight palette for table cells from a TableProperties source. initColors reads
 * eight named base colors, then blends each of three highlight backgrounds (normal, last and
 * ask/bid) with the odd-row background at weights 25, 50 and 75. It then picks a text color for
 * three cell states per background, choosing either that background's text color or the odd-row
 * text color. The blends must be computed before the text colors, because the choice tests the 50
 * and 75 blends for darkness. Getters expose the normal blends and text colors and the ask/bid
 * blends; release drops the source and most computed colors.
 */
package CVS.ui.options;

import java.awt.Color;

import CVS.LifecycleObject;
import CVS.util.ColorUtil;

public class HighlightColors extends LifecycleObject
{
    /**
     * Supplies base colors by name; only initColors reads it, so replacing it changes nothing
     * until initColors runs again.
     */
    private TableProperties colorSource;

    /**
     * Normal highlight background blended with the odd-row background at weights 75, 50 and 25;
     * filled by blendHighlightColors.
     */
    private Color highlightBlend75;
    private Color highlightBlend50;
    private Color highlightBlend25;
    /**
     * Text colors for cell states 2, 1 and 0 over the normal highlight; assigned by
     * chooseHighlightCells.
     */
    private Color cellColor2;
    private Color cellColor1;
    private Color cellColor0;

    /**
     * Same blends as above, built from the last-highlight background by blendLastHighlightColors.
     */
    private Color lastBlend75;
    private Color lastBlend50;
    private Color lastBlend25;
    /**
     * Text colors for states 2 to 0 over the last-highlight fill; assigned by
     * chooseLastHighlightCells.
     */
    private Color lastCellColor2;
    private Color lastCellColor1;
    private Color lastCellColor0;

    /**
     * Base colors read by initColors; every field here and above stays null until initColors runs.
     */
    private Color highlightBackground = null;
    private Color highlightText = null;
    private Color lastHighlightBackground = null;
    private Color lastHighlightText = null;
    private Color oddBackground = null;
    private Color oddText = null;
    private Color askBidBackground = null;
    private Color askBidText = null;

    /**
     * Ask/bid counterparts of the blends and state text colors, filled by blendAskBidColors and
     * chooseAskBidCells.
     */
    private Color askBidBlend75;
    private Color askBidBlend50;
    private Color askBidBlend25;
    private Color askBidCellColor2;
    private Color askBidCellColor1;
    private Color askBidCellColor0;


    public HighlightColors(TableProperties colorSource)
    {
        // Only stores the source; no color is read until initColors is called.
        this.colorSource = colorSource;
    }


    /**
     * Recomputes every derived color, so it can be called again after setColorSource or a change
     * in the source; the two ask/bid keys use spaces where the other keys use underscores and must
     * match the source exactly.
     */
    public void initColors()
    {
        this.highlightBackground = this.colorSource.getColor("Highlight_Background");
        this.highlightText = this.colorSource.getColor("Highlight_Text");
        this.lastHighlightBackground = this.colorSource.getColor("Highlight_Last_Background");
        this.lastHighlightText = this.colorSource.getColor("Highlight_Last_Text");
        this.oddBackground = this.colorSource.getColor("Odd_Background");
        this.oddText = this.colorSource.getColor("Odd_Text");
        this.askBidBackground = this.colorSource.getColor("Highlight Ask Bid Background");
        this.askBidText = this.colorSource.getColor("Highlight Ask Bid Text");

        blendHighlightColors();
        blendLastHighlightColors();
        chooseHighlightCells();
        chooseLastHighlightCells();
        blendAskBidColors();
        this.chooseAskBidCells();
    }

    /**
     * Each blend mixes the same two inputs with a different weight, giving three fills for the
     * three cell states.
     */
    private void blendHighlightColors()
    {
        this.highlightBlend25 = ColorUtil.blend(this.highlightBackground, this.oddBackground, 25);
        this.highlightBlend50 = ColorUtil.blend(this.highlightBackground, this.oddBackground, 50);
        this.highlightBlend75 = ColorUtil.blend(this.highlightBackground, this.oddBackground, 75);
    }
    private void blendLastHighlightColors()
    {
        this.lastBlend25 = ColorUtil.blend(this.lastHighlightBackground, this.oddBackground, 25);
        this.lastBlend50 = ColorUtil.blend(this.lastHighlightBackground, this.oddBackground, 50);
        this.lastBlend75 = ColorUtil.blend(this.lastHighlightBackground, this.oddBackground, 75);
    }
    private void blendAskBidColors()
    {
        this.askBidBlend25 = ColorUtil.blend(this.askBidBackground, this.oddBackground, 25);
        this.askBidBlend50 = ColorUtil.blend(this.askBidBackground, this.oddBackground, 50);
        this.askBidBlend75 = ColorUtil.blend(this.askBidBackground, this.oddBackground, 75);
    }


    /**
     * When both backgrounds share the same darkness, all three states use highlightText; when they
     * differ, state 0 keeps highlightText and states 1 and 2 depend on whether blend50 and blend75
     * are dark. Example: highlight dark, odd light, blend50 dark, blend75 light gives cellColor1
     * highlightText and cellColor2 oddText.
     */
    private void chooseHighlightCells()
    {
        boolean hbackgroundDark = ColorUtil.isDark(this.highlightBackground);
        boolean bbackgroundDark = ColorUtil.isDark(this.oddBackground);

        // The four branches cover every combination of the two flags, so all three fields are
        // always assigned.
        if (hbackgroundDark && bbackgroundDark)
        {
            this.cellColor0 = this.highlightText;
            this.cellColor1 = this.highlightText;
            this.cellColor2 = this.highlightText;
        }
        else if (!hbackgroundDark && !bbackgroundDark)
        {
            this.cellColor0 = this.highlightText;
            this.cellColor1 = this.highlightText;
            this.cellColor2 = this.highlightText;
        }
        else if (hbackgroundDark)
        {
            // Here the odd background is light; a blend that is still dark keeps highlightText, a
            // light one switches to oddText.
            this.cellColor0 = this.highlightText;

            if (ColorUtil.isDark(this.highlightBlend50)) this.cellColor1 = this.highlightText;
            else this.cellColor1 = this.oddText;

            if (ColorUtil.isDark(this.highlightBlend75)) this.cellColor2 = this.highlightText;
            else this.cellColor2 = this.oddText;
        }
        else if (bbackgroundDark)
        {
            // Here only the odd background is dark; a dark blend takes oddText and a light one
            // keeps highlightText, the reverse of the branch above.
            this.cellColor0 = this.highlightText;

            if (ColorUtil.isDark(this.highlightBlend50)) this.cellColor1 = this.oddText;
            else this.cellColor1 = this.highlightText;

            if (ColorUtil.isDark(this.highlightBlend75)) this.cellColor2 = this.oddText;
            else this.cellColor2 = this.highlightText;
        }
    }
    /**
     * Same rules as chooseHighlightCells, applied to the last-highlight background, text and
     * blends.
     */
    private void chooseLastHighlightCells()
    {
        boolean lastHBDark = ColorUtil.isDark(this.lastHighlightBackground);
        boolean lastBBDark = ColorUtil.isDark(this.oddBackground);

        if (lastHBDark && lastBBDark)
        {
            this.lastCellColor0 = this.lastHighlightText;
            this.lastCellColor1 = this.lastHighlightText;
            this.lastCellColor2 = this.lastHighlightText;
        }
        else if (!lastHBDark && !lastBBDark)
        {
            this.lastCellColor0 = this.lastHighlightText;
            this.lastCellColor1 = this.lastHighlightText;
            this.lastCellColor2 = this.lastHighlightText;
        }
        else if (lastHBDark)
        {
            this.lastCellColor0 = this.lastHighlightText;

            if (ColorUtil.isDark(this.lastBlend50)) this.lastCellColor1 = this.lastHighlightText;
            else this.lastCellColor1 = this.oddText;

            if (ColorUtil.isDark(this.lastBlend75)) this.lastCellColor2 = this.lastHighlightText;
            else this.lastCellColor2 = this.oddText;
        }
        else if (lastBBDark)
        {
            this.lastCellColor0 = this.lastHighlightText;

            if (ColorUtil.isDark(this.lastBlend50)) this.lastCellColor1 = this.oddText;
            else this.lastCellColor1 = this.lastHighlightText;

            if (ColorUtil.isDark(this.lastBlend75)) this.lastCellColor2 = this.oddText;
            else this.lastCellColor2 = this.lastHighlightText;
        }
    }
    /**
     * Same rules as chooseHighlightCells, applied to the ask/bid background, text and blends.
     */
    private void chooseAskBidCells()
    {
        boolean askBidBackgroundDark = ColorUtil.isDark(this.askBidBackground);
        boolean oddBackgroundDark = ColorUtil.isDark(this.oddBackground);

        if (askBidBackgroundDark && oddBackgroundDark)
        {
            this.askBidCellColor0 = this.askBidText;
            this.askBidCellColor1 = this.askBidText;
            this.askBidCellColor2 = this.askBidText;
        }
        else if (!askBidBackgroundDark && !oddBackgroundDark)
        {
            this.askBidCellColor0 = this.askBidText;
            this.askBidCellColor1 = this.askBidText;
            this.askBidCellColor2 = this.askBidText;
        }
        else if (askBidBackgroundDark)
        {
            this.askBidCellColor0 = this.askBidText;

            if (ColorUtil.isDark(this.askBidBlend50)) this.askBidCellColor1 = this.askBidText;
            else this.askBidCellColor1 = this.oddText;

            if (ColorUtil.isDark(this.askBidBlend75)) this.askBidCellColor2 = this.askBidText;
            else this.askBidCellColor2 = this.oddText;
        }
        else if (oddBackgroundDark)
        {
            this.askBidCellColor0 = this.askBidText;

            if (ColorUtil.isDark(this.askBidBlend50)) this.askBidCellColor1 = this.oddText;
            else this.askBidCellColor1 = this.askBidText;

            if (ColorUtil.isDark(this.askBidBlend75)) this.askBidCellColor2 = this.oddText;
            else this.askBidCellColor2 = this.askBidText;
        }
    }

    /**
     * Like every getter here, returns null before initColors runs and after release.
     */
    public Color getHighlightBlend75()
    {
        return highlightBlend75;
    }

    public Color getHighlightBlend50()
    {
        return highlightBlend50;
    }

    public Color getHighlightBlend25()
    {
        return highlightBlend25;
    }

    /**
     * HighlightController.refreshColors copies the three state colors into its list through these
     * getters.
     */
    public Color getCellColor2()
    {
        return cellColor2;
    }

    public Color getCellColor1()
    {
        return cellColor1;
    }

    public Color getCellColor0()
    {
        return cellColor0;
    }

    /**
     * Read by HighlightController.updateAskBidColors to fill its ask/bid list for states 0 to 2.
     */
    public Color getAskBidBlend75()
    {
        return askBidBlend75;
    }

    public Color getAskBidBlend50()
    {
        return askBidBlend50;
    }

    public Color getAskBidBlend25()
    {
        return askBidBlend25;
    }

    /**
     * Does not recompute anything; call initColors afterwards for the new source to take effect.
     */
    public void setColorSource(TableProperties colorSource)
    {
        this.colorSource = colorSource;
    }

    @Override
    public void release()
    {
        // Second and later calls return here, so the clearing below runs once.
        if(isReleased2())
            return;

        colorSource = null;

        highlightBlend75 = null;
        highlightBlend50 = null;
        highlightBlend25 = null;
        cellColor2 = null;
        cellColor1 = null;
        cellColor0 = null;

        lastBlend75 = null;
        lastBlend50 = null;
        lastBlend25 = null;
        lastCellColor2 = null;
        lastCellColor1 = null;
        lastCellColor0 = null;

        highlightBackground = null;
        highlightText = null;
        lastHighlightBackground = null;
        lastHighlightText = null;
        oddBackground = null;
        oddText = null;

        askBidBlend75 = null;
        askBidBlend50 = null;
        askBidBlend25 = null;
        askBidCellColor2 = null;
        askBidCellColor1 = null;
        askBidCellColor0 = null;

        super.release();
    }
}
