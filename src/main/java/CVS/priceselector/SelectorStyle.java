/*
 * Builds the SelectorConfig that the panel passes to its window, from a font, two colours and an
 * optional alignment.
 */
package CVS.priceselector;

import java.awt.Color;
import java.awt.Font;

public class SelectorStyle {
    private SelectorConfig font;

    public SelectorStyle(Font font, Color foreground, Color background) {
        this.font = new SelectorConfig(font, foreground, background);
    }

    public SelectorStyle(Font font, Color foreground, Color background, Alignment alignment) {
        // A null alignment, which the controller's show calls pass, leaves the ladder alignment
        // null.
        LadderAlignment state = null;
        if(alignment == Alignment.LEFT) {
            state = LadderAlignment.LEFT;
        } else if(alignment == Alignment.RIGHT) {
            state = LadderAlignment.RIGHT;
        }

        this.font = new SelectorConfig(font, foreground, background, state);
    }

    SelectorConfig getFont() {
        return this.font;
    }
}
