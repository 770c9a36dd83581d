/*
 * Holds one piece of text that TextRowsPanel.addWords puts into a block, either a whole line or a
 * single word, along with the entry key it came from and its font and color, all fixed at
 * construction.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.ItemBase;

import java.awt.Color;
import java.awt.Font;

class WordEntry
extends ItemBase {
    private final String value;
    private final String key;
    private final Font font;
    private final Color color;

    /**
     * The parameter named key is stored as the font and the one named font as the color; callers
     * pass the font before the color.
     */
    WordEntry(TextRowsPanel item, String string2, String string3, Font key, Color font) {
        super(item);
        this.key = string2;
        this.value = string3;
        this.font = key;
        this.color = font;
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

    public String getKey() {
        return this.key;
    }
}
