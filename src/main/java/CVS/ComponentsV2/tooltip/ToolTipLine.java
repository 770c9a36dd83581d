/*
 * Immutable pair of a line's text and the font ListToolTip draws it in.
 */
package CVS.ComponentsV2.tooltip;

import java.awt.Font;

public class ToolTipLine {
    private final String text;
    private final Font font;

    public ToolTipLine(String text, Font info) {
        this.text = text;
        this.font = info;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }
}
