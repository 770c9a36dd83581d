/*
 * First-column cell preset to bold, white, left-aligned text.
 */
package CVS.H.chart.overlay;

import java.awt.Color;

class HeaderCell2 extends LabelCell {
    public HeaderCell2(LabelTable owner) {
        super(owner, FontStyle.BOLD, Color.WHITE, Alignment.LEFT);
    }
}
