/*
 * Holds the text, a detail string, and the font and color of one entry that
 * TextRowsPanel.addStyledMessage adds to the current block. All four are set only in the
 * constructor and read through getters.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.ItemBase;

import java.awt.Color;
import java.awt.Font;

class MessageEntry
extends ItemBase {
    private final String text;
    private String detail;
    private Color color;
    private Font font;

    /**
     * The argument order differs from PairEntry and WordEntry: text, then detail, then font, then
     * color.
     */
    MessageEntry(TextRowsPanel item, String key, String string2, Font style, Color color) {
        super(item);
        this.text = key;
        this.detail = string2;
        this.color = color;
        this.font = style;
    }

    public String getText() {
        return this.text;
    }

    public Font getFont() {
        return this.font;
    }

    public Color getColor() {
        return this.color;
    }

    public String getDetail() {
        return this.detail;
    }
}
