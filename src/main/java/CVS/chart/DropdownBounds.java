/*
 * Rectangle that positionBelow recomputes from a callout label's text and the owning callout's
 * font. It places itself just under the given entry bounds and keeps their x.
 */
package CVS.chart;

import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

/** Bounds placed directly below another rectangle,
  * sized to fit the label's text.
*/
class DropdownBounds extends Rectangle
{
    private MeasureLabel entry;
    final CalloutAnnotation owner;

    public DropdownBounds(
        CalloutAnnotation owner,
        MeasureLabel entry )
    {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
        this.entry = entry;
    }

    public void positionBelow(
        Graphics g,
        Rectangle entryBounds )
    {
        // The renderer comes from EmphasisManager with a null key; the width follows the entry's
        // text and format character in the owner's font.
        TextRenderer tr = EmphasisManager.getInstance().getRenderer( null );

        int width = tr.measureWidth(
                        entry.getText(),
                        owner.font,
                        false,
                        entry.getFormatChar() );

        // The height has a floor of 12 pixels: a measured height of 10 gives 12, and 15 gives 15.
        // For entry bounds at y 20 with height 30, the rectangle starts at y 51.
        int height = Math.max( 12, tr.measureHeight( owner.font ));

        // one pixel below the given bounds
        setBounds( entryBounds.x,
                   entryBounds.y + entryBounds.height + 1,
                   width,
                   height );
    }

}
