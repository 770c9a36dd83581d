/*
 * Holds one label/value pair that TextRowsPanel.addPair builds by splitting text after its first
 * ')', together with the color and font it is drawn with. Label and value are fixed, and only the
 * font can change later.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.ItemBase;

import java.awt.Color;
import java.awt.Font;

class PairEntry
extends ItemBase {
    private final String label;
    private final String value;
    private Color color;
    private Font font;

    PairEntry(TextRowsPanel item, Color color, Font font, String label, String string2) {
        super(item);
        this.color = color;
        this.font = font;
        this.label = label;
        this.value = string2;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public Font getFont() {
        return this.font;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * Called by TextRowsPanel.updateFonts2, which swaps the base font but keeps this entry's
     * current style.
     */
    public void setFont(Font font) {
        this.font = font;
    }
}
